package smx.tracker;

/**
 * provides application specific results
 * 
 */
public class ApplicationResults {
	private String result;

	private String details;

	/**
	 * Time is a long here, while the asynchronous messages carry a double timeStamp.
	 */
	private long time;

	/**
	 * Stays null until setRawMeasurements is called. Only code in smx.tracker can set it.
	 */
	private String rawMeasurements;

	public ApplicationResults(String result, long time) {
		this.result = result;
		this.time = time;
		// The two-argument form sets details to an empty string rather than null.
		this.details = "";
	}

	public ApplicationResults(String result, String details, long time) {
		this.result = result;
		this.time = time;
		this.details = details;
	}

	/**
	 * Retrieve the app results
	 * 
	 * @return app results
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Returns the time associated with these results.
	 * 
	 * @return The time associated with these results.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Get detailed result information
	 * 
	 * @return details
	 */
	public String getDetails() {
		return details;
	}

	void setRawMeasurements(String rawMeasurements) {
		this.rawMeasurements = rawMeasurements;
	}

	/**
	 * Raw measurements associated with the application results. This may be
	 * used to reprocess the measurements if the application is misconfigured.
	 * 
	 * @return The measurement buffer used to generate the application results
	 */
	public String getRawMeasurements() {
		return this.rawMeasurements;
	}
}
