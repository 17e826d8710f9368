package smx.tracker;

/**
 * The base of the ways the tracker measures distance.
 */
public abstract class DistanceMode {
}
