package smx.tracker;

/**
 * A continue trigger that returns an observation on each external digital input.
 */
public class ExternalContinueTrigger extends ContinueTrigger {
}
