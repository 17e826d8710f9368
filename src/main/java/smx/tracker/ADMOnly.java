package smx.tracker;

/**
 * Distance is measured by the absolute distance meter (ADM) alone.
 */
public class ADMOnly extends DistanceMode {
}
