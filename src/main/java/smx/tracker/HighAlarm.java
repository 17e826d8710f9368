package smx.tracker;

/**
 * HighAlarm - AlarmType that reports an alarm when a value rises above a set point.
 * 
 */
public class HighAlarm extends AlarmType {

	/**
	 * Set once at construction. There is no setter, so changing it needs a new alarm type.
	 */
	private double setPoint;

	/**
	 * Creates a new alarm type.
	 * 
	 * @param setPoint
	 *            the value above which the alarm is reported.
	 */
	public HighAlarm(double setPoint) {
		this.setPoint = setPoint;
	}

	public double getSetPoint() {
		return setPoint;
	}

}
