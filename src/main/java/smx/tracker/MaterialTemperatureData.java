package smx.tracker;

/**
 * A material temperature measurement: the average of the material temperature
 * sensors in use.
 */
public class MaterialTemperatureData {

	/**
	 * Both values are kept exactly as given, with no range check, and neither can change after
	 * construction.
	 */
	private double temperature;

	private int sensorCount;

	/**
	 * @param temperature
	 *            the average temperature of the sensors.
	 * @param sensorCount
	 *            the number of sensors the average was taken over.
	 */
	public MaterialTemperatureData(double temperature, int sensorCount) {
		this.temperature = temperature;
		this.sensorCount = sensorCount;
	}

	/** Returns the average temperature of the sensors. */
	public double getTemperature() {
		return temperature;
	}

	/** Returns the number of sensors the average was taken over. */
	public int getSensorCount() {
		return sensorCount;
	}

}
