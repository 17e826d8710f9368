package smx.tracker;

/**
 * A start trigger that starts the measurement on an external digital input.
 */
public class ExternalStartTrigger extends StartTrigger {
}
