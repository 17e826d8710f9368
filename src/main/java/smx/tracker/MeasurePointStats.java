package smx.tracker;

/**
 * The base of the statistics returned with a measurement point.
 * 
 * @see MeasurePointStdDev
 */
public abstract class MeasurePointStats {
}
