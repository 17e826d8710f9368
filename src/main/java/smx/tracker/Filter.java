package smx.tracker;

/**
 * The base of the filters a measurement applies to the samples of one
 * observation.
 * 
 * @see MeasureCfg
 */
public abstract class Filter {

	/**
	 * Filters without parameters are equal when they are of the same class;
	 * filters with parameters override this to compare them too.
	 * 
	 * @param filter
	 *            the filter to be compared to.
	 * @return True if the filters are equal, else false.
	 */
	public boolean equals(Filter filter) {
		// The classes must match exactly, so a subclass never equals its parent. Null gives false.
		return null != filter && filter.getClass() == getClass();
	}
}
