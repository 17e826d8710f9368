package smx.tracker;

/**
 * The base of the triggers that start a measurement.
 * 
 * @see MeasureCfg
 */
public abstract class StartTrigger {

	/**
	 * @param trigger
	 *            the trigger type to be compared to.
	 * @return True if the triggers are of the same class, else false.
	 */
	public boolean equals(StartTrigger trigger) {
		// Only the class is compared, so two triggers of the same class are always equal. Null
		// gives false.
		return null != trigger && trigger.getClass() == getClass();
	}
}
