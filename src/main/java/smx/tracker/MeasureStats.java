package smx.tracker;

/**
 * The base of the statistics returned with a measurement.
 * 
 * @see MeasureStdDev
 */
public abstract class MeasureStats {
}
