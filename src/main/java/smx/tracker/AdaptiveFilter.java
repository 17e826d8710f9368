package smx.tracker;

/**
 * An Adaptive filter that reduces the stability of the tracking system. This
 * type of filter is set by providing a maximum distance between
 * TrackerOutput.Measurements. The Tracker filters all TrackerOutput.Measurements that are
 * within this distance from each other based on the TrackerOutput.Buffer Status. When the
 * tracker is not buffering records, a strict adaptive filtering is applied. As
 * the Tracker's buffer saturates, the filter is scaled to be less sensitive to
 * reported position changes. This reduces the number and distribution of
 * TrackerOutput.Measurements.
 * 
 * @see Filter
 * @see ContinueTrigger
 * @see Request#send(Sink, TrackerInterface, Target, Filter)
 *      Request.send(Sink, TrackerInterface, int, Filter)
 */
public class AdaptiveFilter extends Filter {
	// Fields
	private double sdm;

	/**
	 * Creates a new AdaptiveFilter with a Spatial Distance of Measure
	 * 
	 * @param sdm
	 *            the maximum distance between measurements. The filter is of a
	 *            vector type.
	 */
	public AdaptiveFilter(double sdm) {
		// Goes through setSdm so the constructor applies the same non-negative check. A negative
		// value throws before the object can be used.
		setSdm(sdm);
	}

	/**
	 * Returns the Spatial Distance of Measure of the AdaptiveFilter
	 * 
	 * @return The maximum distance between measurements.
	 */
	public double getSdm() {
		return sdm;
	}

	/**
	 * Sets the Spatial Distance of Measure (SDM) for the AdaptiveFilter. The
	 * sdm describes the maximum distance between returned measurement positions
	 * assuming the Tracker's buffer is not in use.
	 * 
	 * @param sdm
	 *            the maximum distance between measurements.
	 */
	public void setSdm(double sdm) {
		// Zero is accepted. Only negative distances are rejected.
		if (sdm < 0) {
			throw new IllegalArgumentException();
		}
		this.sdm = sdm;
	}

	/**
	 * @param filter
	 *            the AdaptiveFilter to compare to.
	 * @return True if the filter is equivalent to this one, else false.
	 */
	public boolean equals(Filter filter) {
		if (null == filter) {
			return false;
		} else if (!(filter instanceof AdaptiveFilter)) {
			return false;
		} else {
			// The instanceof test also admits subclasses. So an AdaptiveFilterInternal with the
			// same sdm compares equal from this side, whatever its status mask.
			return ((AdaptiveFilter) filter).sdm == this.sdm;
		}
	}
}
