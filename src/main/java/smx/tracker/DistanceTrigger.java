package smx.tracker;

/**
 * This trigger returns a measurement whenever a target crosses a plane as
 * determined by a distance in a particular direction. The plane determined by
 * this trigger is perpendicular to the z axis.
 */
public class DistanceTrigger extends ContinueTrigger {
	private double distance;

	/**
	 * Create a Distance Trigger with the specified z coordinate.
	 * 
	 * @param distance
	 *            the trigger plane in the z direction.
	 */
	public DistanceTrigger(double distance) {
		// Goes through setDistance so the constructor rejects the same values.
		setDistance(distance);
	}

	/**
	 * Returns the distance at which this Trigger would send a trigger
	 * 
	 * @return the trigger plane in the z direction.
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * Sets the position of the trigger specified. The trigger plane is
	 * perpendicular to the z axis.
	 * 
	 * @param position
	 *            the trigger plane in the z direction.
	 * @throws IllegalArgumentException
	 *             trigger positions must be greater than 0.
	 */
	public void setDistance(double position) {
		// Zero is rejected along with negatives, unlike the sdm of AdaptiveFilter where 0 is
		// allowed.
		if (position <= 0) {
			throw new IllegalArgumentException();
		}
		this.distance = position;
	}

	/**
	 * @param trigger
	 *            the trigger type to be compared to.
	 * @return True if the triggers are equal, else false.
	 */
	public boolean equals(ContinueTrigger trigger) {
		if (null == trigger) {
			return false;
		} else if (!(trigger instanceof DistanceTrigger)) {
			return false;
		} else {
			// Exact double comparison, so a trigger built from 0.1 + 0.2 does not equal one at
			// 0.3. The instanceof test also admits subclasses.
			return ((DistanceTrigger) trigger).distance == this.distance;
		}
	}
}
