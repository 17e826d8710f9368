package smx.tracker;

/**
 * LowAlarm - AlarmType that reports an alarm when a value falls below a set point.
 * 
 */
public class LowAlarm extends AlarmType {

	/**
	 * Set once at construction. There is no setter, so changing it needs a new alarm type.
	 */
	private double setPoint;

	/**
	 * Creates a new alarm type.
	 * 
	 * @param setPoint
	 *            the value below which the alarm is reported.
	 */
	public LowAlarm(double setPoint) {
		this.setPoint = setPoint;
	}

	public double getSetPoint() {
		return setPoint;
	}

}
