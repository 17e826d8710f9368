package smx.tracker;

/**
 * The base of the asynchronous messages a tracker sends: Alarm, Change,
 * Diagnostic and Status.
 */
public abstract class AsyncMsg {
}
