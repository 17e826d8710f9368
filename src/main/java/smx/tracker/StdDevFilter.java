package smx.tracker;

/**
 * A filter that returns the average of the samples of each observation together
 * with their standard deviations.
 */
public class StdDevFilter extends Filter {
}
