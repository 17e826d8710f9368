package smx.tracker;

/**
 * Changes in alarm state are provided via this class.
 * 
 */
public class Alarm extends AsyncMsg {	
	private int alarmNumber;
	private double timeStamp;
	private boolean state;
	/**
	 * Stored as given. Null means the tracker sent no specific data.
	 */
	private String trackerSpecifics;
	private int id;

	/**
	 * State comes before timeStamp here. Change and Diagnostic take timeStamp straight after code,
	 * so check the argument order when building one of these.
	 */
	public Alarm(int alarmNumber,boolean state, double timeStamp, int id, String trackerSpecifics) {
		this.alarmNumber = alarmNumber;
		this.timeStamp = timeStamp;
		this.state = state;
		this.id = id;
		this.trackerSpecifics = trackerSpecifics;
	}
	
	public int getAlarmNumber() {
		return this.alarmNumber;
	}
	
	public double getTimeStamp() {
		return timeStamp;
	}

	public boolean getState() {
		return state;
	}

	/**
	 * Gets the ID of the target that reported the code.
	 * 
	 * @return the ID of the target sending the message.
	 */
	public int getID() {
		return id;
	}

	/**
	 * Returns specific information unique to the tracker providing this
	 * diagnoistic. This information can be used to determine the devices status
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
	
}
