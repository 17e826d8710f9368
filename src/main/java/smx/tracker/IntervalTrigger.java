package smx.tracker;

/**
 * This trigger returns a measurement at a fixed time interval.
 */
public class IntervalTrigger extends ContinueTrigger {
	private double observationRate;

	/**
	 * Create an Interval Trigger with the specified interval.
	 * 
	 * @param observationRate
	 *            the time between two observations in seconds, e.g. 0.004 for
	 *            250 observations per second.
	 */
	public IntervalTrigger(double observationRate) {
		// No check is made, so zero or negative intervals are stored as given.
		this.observationRate = observationRate;
	}

	/**
	 * Returns the time between two observations.
	 * 
	 * @return the interval in seconds.
	 */
	public double getObservationRate() {
		return observationRate;
	}

	/**
	 * @param trigger
	 *            the trigger type to be compared to.
	 * @return True if the triggers are equal, else false.
	 */
	public boolean equals(ContinueTrigger trigger) {
		// Intervals must be equal doubles under ==. instanceof lets IntervalTrigger subclasses
		// match too, and null gives false.
		return trigger instanceof IntervalTrigger
				&& ((IntervalTrigger) trigger).observationRate == this.observationRate;
	}
}
