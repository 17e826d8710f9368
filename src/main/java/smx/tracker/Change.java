package smx.tracker;

/**
 * Changes provided by the tracker, such as a change from stationary mode to
 * moving mode.
 */
public class Change extends AsyncMsg {
	// Public static fields
	public static final int UNKNOWN = 0;
	/**
	 * Codes reuse the same small integers as Diagnostic codes. Compare a code only against the
	 * constants of its own message class.
	 */
	public static final int SIGHT_ORIENTATION = 1;
	public static final int TRACKING_MODE = 2;
	public static final int DISTANCE_MODE = 3;
	public static final int TARGET_TYPE = 4;

	// Fields
	private int code;
	private double timeStamp;
	private int id;
	/**
	 * Null when the tracker sent no specific data.
	 */
	private String trackerSpecifics;
	/**
	 * Untyped. What it holds depends on code, so callers must cast by code. Null means there is no
	 * data.
	 */
	private Object relatedData;

	/**
	 * Creates a change message with the specified information.
	 */
	public Change(int code, double timeStamp, int id,
			String trackerSpecifics, Object relatedData) {
		// Stored as given. Codes outside the constants above are kept unchanged.
		this.code = code;
		this.timeStamp = timeStamp;
		this.id = id;
		this.trackerSpecifics = trackerSpecifics;
		this.relatedData = relatedData;
	}

	/**
	 * Returns the code associated with this change.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the time of the change provided by the tracker. This value can be
	 * used to warp within a Tracker's buffer.
	 * 
	 * @return the timeStamp of when the message was sent
	 * @see TrackerInterface#warp(double)
	 */
	public double getTimeStamp() {
		// A double, matching the parameter of TrackerInterface.warp.
		return timeStamp;
	}

	/**
	 * Gets the ID of the target that reported the code
	 * 
	 * @return the ID of the target sending the message.
	 */
	public int getID() {
		return id;
	}

	/**
	 * Returns specific information unique to the tracker providing this
	 * diagnostic. This information can be used to determine the devices status
	 * or it can be ignored. The format of this info is up to the specific
	 * implementation. It can be any number of bytes. If you are trying to
	 * implement an opperation over a Heterogeneous set of tracker this
	 * information should be ignored. Some trackers do not respond with this
	 * info. In this case, null is returned. Tracker specific information should
	 * be agreed upon in advance.
	 * 
	 * @return null indicates that this information is not present. Hex nibbles
	 *         of data are returned in Strings if the data is present. each
	 *         octet will appear in the string as 2 hex digits e.g. "0b". The
	 *         width of the string (in chars) will always be a multiple of two.
	 */
	public String getTrackerSpecifics() {
		return trackerSpecifics;
	}

	/**
	 * Returns data related to this Code. The form of this data depends on the
	 * Code of the Object. The Code field specifies the type explicitly.
	 * 
	 * @return null if there is no data
	 */
	public Object getRelatedData() {
		return relatedData;
	}

}
