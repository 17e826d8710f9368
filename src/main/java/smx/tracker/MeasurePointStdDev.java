package smx.tracker;

/** The MeasurePointStdDev class contains the standard deviations
 * from a measurement point.
 */
public class MeasurePointStdDev extends MeasurePointStats {


  private double azimuthStdDev;
  private double zenithStdDev;
  private double distanceStdDev;

 
  /**
   * Package-private. The three deviations are stored as given; negative or NaN values are not
   * rejected.
   */
  MeasurePointStdDev(double azimuthStdDev,
      double zenithStdDev, 
      double distanceStdDev) {
    this.azimuthStdDev = azimuthStdDev;
    this.zenithStdDev = zenithStdDev;
    this.distanceStdDev = distanceStdDev;
  }


  /** Gets the azimuth standard deviation for the measurement
   *
   * @return  Azimuth standard deviation
   */
  public double azimuthStdDev() {
    return azimuthStdDev;
  }


  /** Gets the zenith standard deviation for the measurement
   *
   * @return  Zenith standard deviation
   */
  public double zenithStdDev() {
    return zenithStdDev;
  }


  /** Gets the distance standard deviation for the measurement
   *
   * @return  Distance standard deviation
   */
  public double distanceStdDev() {
    return distanceStdDev;
  }

}
