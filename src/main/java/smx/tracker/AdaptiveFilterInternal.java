package smx.tracker;

/**
 * This class allows users of the library to filter incoming TrackerOutput.Measurements
 * based on the Status of the Target that the request is issued to.
 */
public class AdaptiveFilterInternal extends AdaptiveFilter {
	// Fields
	private int statusMask;

	/**
	 * Creates a new AdaptiveFilterInternal with a Spatial Distance of Measure
	 * and an StatusMask
	 * 
	 * @param sdm
	 *            the maximum distance between measurements. The filter is of a
	 *            vector type.
	 * @param statusMask
	 *            the status mask to use.
	 */
	public AdaptiveFilterInternal(double sdm, int statusMask) {
		// super(sdm) runs setSdm, so a negative sdm throws before the mask is stored.
		super(sdm);
		setStatusMask(statusMask);
	}

	/**
	 * Returns the StatusMask of the AdaptiveFilterInternal
	 * 
	 * @return The StatusMask being used.
	 */
	public int getStatusMask() {
		return statusMask;
	}

	/**
	 * Sets the Status Mask for the AdaptiveFilterInternal. The StatusMask describes
	 * the position in the Status fields that the filter looks when it sends a message.
	 * 
	 * @param statusMask
	 *            the status mask to use.
	 */
	public void setStatusMask(int statusMask) {
		// Any int is stored as given. The mask is not checked against any range.
		this.statusMask = statusMask;
	}

	/**
	 * @param filter
	 *            the AdaptiveFilterInternal to compare to.
	 * @return True if the filter is equivalent to this one, else false.
	 */
	public boolean equals(Filter filter) {
		if (null == filter) {
			return false;
		} else if (!(filter instanceof AdaptiveFilterInternal)) {
			return false;
		} else {
			// The argument must itself be an AdaptiveFilterInternal, and both sdm and mask must
			// match. A plain AdaptiveFilter never equals one from this side.
			return (((AdaptiveFilterInternal) filter).getSdm() == this.getSdm())
					&& (((AdaptiveFilterInternal) filter).statusMask == this.statusMask);
		}
	}
}
