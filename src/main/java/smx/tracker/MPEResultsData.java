package smx.tracker;

/**
 * The result of checking a measured error against its maximum permissible
 * error (MPE).
 */
public class MPEResultsData {

	private double measuredError;

	private double mpe;

	private double ratio;

	private boolean withinMPE;

	/**
	 * @param measuredError
	 *            the error that was measured.
	 * @param mpe
	 *            the maximum permissible error.
	 * @param ratio
	 *            measuredError / mpe.
	 * @param withinMPE
	 *            true if measuredError does not exceed mpe.
	 */
	public MPEResultsData(double measuredError, double mpe, double ratio,
			boolean withinMPE) {
		// Nothing is recomputed, so the caller keeps ratio and withinMPE consistent. For example,
		// 0.012 against mpe 0.020 gives ratio 0.6 and withinMPE true.
		this.measuredError = measuredError;
		this.mpe = mpe;
		this.ratio = ratio;
		this.withinMPE = withinMPE;
	}

	/** Returns the error that was measured. */
	public double getMeasuredError() {
		return measuredError;
	}

	/** Returns the maximum permissible error. */
	public double getMPE() {
		return mpe;
	}

	/** Returns the measured error divided by the maximum permissible error. */
	public double getRatio() {
		return ratio;
	}

	/** Returns true if the measured error does not exceed the maximum permissible error. */
	public boolean isWithinMPE() {
		return withinMPE;
	}

}
