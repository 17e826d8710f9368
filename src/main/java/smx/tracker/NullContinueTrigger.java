package smx.tracker;

/**
 * A continue trigger that returns each observation as soon as it is complete,
 * with no wait in between.
 */
public class NullContinueTrigger extends ContinueTrigger {
}
