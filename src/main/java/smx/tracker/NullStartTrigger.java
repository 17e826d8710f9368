package smx.tracker;

/**
 * A start trigger that starts the measurement at once.
 */
public class NullStartTrigger extends StartTrigger {
}
