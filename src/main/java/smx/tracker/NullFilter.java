package smx.tracker;

/**
 * A filter that returns every sample unchanged.
 */
public class NullFilter extends Filter {
}
