package smx.tracker;

/**
 * The configuration of a measurement: how many samples make up one
 * observation, which filter is applied to them, and which triggers start the
 * measurement and return the following observations.
 * 
 * @see Filter
 * @see StartTrigger
 * @see ContinueTrigger
 */
public class MeasureCfg {
	/**
	 * All four parts are kept as given and never change afterwards; none is checked, so a null
	 * filter or trigger is handed on to whoever reads it. One sample with the Null filter and
	 * triggers gives one plain point per read.
	 */
	private int samplesPerObservation;

	private Filter filter;

	private StartTrigger startTrigger;

	private ContinueTrigger continueTrigger;

	/**
	 * Creates a new measurement configuration.
	 * 
	 * @param samplesPerObservation
	 *            the number of samples combined into one observation.
	 * @param filter
	 *            the filter applied to the samples.
	 * @param startTrigger
	 *            the trigger that starts the measurement.
	 * @param continueTrigger
	 *            the trigger that returns each following observation.
	 */
	public MeasureCfg(int samplesPerObservation, Filter filter,
			StartTrigger startTrigger, ContinueTrigger continueTrigger) {
		this.samplesPerObservation = samplesPerObservation;
		this.filter = filter;
		this.startTrigger = startTrigger;
		this.continueTrigger = continueTrigger;
	}

	/** Returns the number of samples combined into one observation. */
	public int getSamplesPerObservation() {
		return samplesPerObservation;
	}

	/** Returns the filter applied to the samples. */
	public Filter getFilter() {
		return filter;
	}

	/** Returns the trigger that starts the measurement. */
	public StartTrigger getStartTrigger() {
		return startTrigger;
	}

	/** Returns the trigger that returns each following observation. */
	public ContinueTrigger getContinueTrigger() {
		return continueTrigger;
	}
}
