package smx.tracker;

/**
 * DeviationAlarm - AlarmType that reports an alarm whens a value deviates by a
 * certain amount from a certain expected value.
 * 
 */
public class DeviationAlarm extends AlarmType {

	private double setPoint;

	private double deviation;

	/**
	 * Creates a new alarm type.
	 * 
	 * @param setPoint
	 *            setpoint the input signal is compared to
	 * @param deviation
	 *            absolute values of acceptable deviation from the expected
	 *            value.
	 */
	public DeviationAlarm(double setPoint, double deviation) {
		// Zero and negatives are rejected, so the band is never empty. For example, setPoint 20
		// with deviation 0.5 spans 19.5 to 20.5.
		if (deviation <= 0)
			throw new IllegalArgumentException(
					"Deviation must be greater than 0");
		// There are no setters, so both values are fixed after construction.
		this.setPoint = setPoint;
		this.deviation = deviation;
	}

	public double getSetPoint() {
		return setPoint;
	}

	public double getDeviation() {
		return deviation;
	}

}
