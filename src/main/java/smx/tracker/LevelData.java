package smx.tracker;

/**
 * The tilt of the tracker as measured by its level: rotations about the x, y
 * and z axes in radians.
 */
public class LevelData {

	private double rx;

	private double ry;

	private double rz;

	/**
	 * @param rx
	 *            rotation about the x axis in radians.
	 * @param ry
	 *            rotation about the y axis in radians.
	 * @param rz
	 *            rotation about the z axis in radians.
	 */
	public LevelData(double rx, double ry, double rz) {
		// Angles are stored as given, without range check or normalisation. There are no setters,
		// so a LevelData never changes.
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
	}

	/** Returns the rotation about the x axis in radians. */
	public double getRx() {
		return rx;
	}

	/** Returns the rotation about the y axis in radians. */
	public double getRy() {
		return ry;
	}

	/** Returns the rotation about the z axis in radians. */
	public double getRz() {
		return rz;
	}

}
