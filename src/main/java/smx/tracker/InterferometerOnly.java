package smx.tracker;

/**
 * Distance is measured by the interferometer alone; it must be set at a known
 * position (home) first.
 */
public class InterferometerOnly extends DistanceMode {
}
