package smx.tracker;

/**
 * A filter that returns the average of the samples of each observation.
 */
public class AverageFilter extends Filter {
}
