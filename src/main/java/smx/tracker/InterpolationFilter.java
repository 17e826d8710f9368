package smx.tracker;

/**
 * A filter that returns observations linearly interpolated between samples.
 */
public class InterpolationFilter extends Filter {
}
