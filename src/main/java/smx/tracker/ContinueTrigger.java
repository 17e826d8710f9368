package smx.tracker;

/**
 * The base of the triggers that return the observations of a measurement after
 * it has started.
 * 
 * @see MeasureCfg
 */
public abstract class ContinueTrigger {

	/**
	 * Triggers without parameters are equal when they are of the same class;
	 * triggers with parameters override this to compare them too.
	 * 
	 * @param trigger
	 *            the trigger type to be compared to.
	 * @return True if the triggers are equal, else false.
	 */
	public boolean equals(ContinueTrigger trigger) {
		// The classes must match exactly, so a subclass never equals its parent. Null gives false.
		return null != trigger && trigger.getClass() == getClass();
	}
}
