package smx.tracker;

/** The class SimplePointPairData is a data class 
 * describing a pair of spherical points in the 
 * tracker coordinate system. For the definition of
 * spherical angles and the tracker coordinate system,
 * refer to the tracker manual.
 */
public class SimplePointPairData {

  // These values are stored internally in the following order:
  // Azimuth1, Zenith1, Distance1, Azimuth2, Zenith2, Distance2

  private double[] values;

  /**
   * None of the six values is checked.
   */
  public SimplePointPairData(double azim1,
      double zenith1, double distance1,
      double azim2, double zenith2, double distance2) {
    // The getters below and getFirstPoint/getSecondPoint depend on this layout: indices 0-2 hold
    // the first point and 3-5 the second.
    this.values = new double[6];
    values[0] = azim1;
    values[1] = zenith1;
    values[2] = distance1;
    values[3] = azim2;
    values[4] = zenith2;
    values[5] = distance2;
  }

  /**
   * Gets the azimuth of the first point
   * @return The azimuth of the first point
   */
  public double getFirstPointAzimuth() {
    return values[0];
  }

  /**
   * Gets the zenith of the first point
   * @return The zenith of the first point
   */
  public double getFirstPointZenith() {
    return values[1];
  }

  /**
   * Gets the distance of the first point
   * @return The distance of the first point
   */
  public double getFirstPointDistance() {
    return values[2];
  }

  /**
   * Gets the azimuth of the second point
   * @return The azimuth of the second point
   */
  public double getSecondPointAzimuth() {
    return values[3];
  }

  /**
   * Gets the zenith of the second point
   * @return The zenith of the second point
   */
  public double getSecondPointZenith() {
    return values[4];
  }

  /**
   * Gets the distance of the second point
   * @return The distance of the second point
   */
  public double getSecondPointDistance() {
    return values[5];
  }

  /**
   * A new array is returned on each call, for example {azim1, zenith1, distance1}. Changing it
   * does not affect this object.
   */
  double[] getFirstPoint() {
    return new double[] {values[0], values[1], values[2]};
  }

  /**
   * This returns a new {azim2, zenith2, distance2} array on each call.
   */
  double[] getSecondPoint() {
    return new double[] {values[3], values[4], values[5]};
  }


}
