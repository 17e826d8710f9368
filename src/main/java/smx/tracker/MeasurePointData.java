package smx.tracker;

/**
 * The MeasurePointData class encapsulates all the 
 * data collected on the tracking device
 * on each measurement point.
 * For the meaning of the fields refer to the SMX programmerguide.
 *
 * @see    Tracker
 * @see    TrackerInterface
 * @see    MovementModel
 */
public class MeasurePointData {


  private double time;
  private double azimuth;
  private double zenith;
  private double distance;
  private int status;
  private MeasurePointStats statistics;

  /**
   * Package-private, so only classes in smx.tracker create these. The statistics object is stored
   * as given and is not checked for null.
   */
  MeasurePointData(double time, double azimuth, double zenith, double distance, int status,
      MeasurePointStats statistics) {

    // Any status outside DATA_ACCURATE..DATA_ERROR (0..2) is rejected, so status() always returns
    // one of the three constants. The non-short-circuit | evaluates both comparisons but gives the
    // same result as ||.
    if (status < DATA_ACCURATE | status > DATA_ERROR)
      throw new IllegalArgumentException();

    this.time = time;
    this.azimuth = azimuth;
    this.zenith = zenith;
    this.distance = distance;
    this.status = status;
    this.statistics = statistics;
  }


  /**
   * These three values bound the range check in the constructor. A new status above DATA_ERROR
   * would be rejected until that check is widened.
   */
  public static final int DATA_ACCURATE = 0;
  public static final int DATA_INACCURATE = 1;
  public static final int DATA_ERROR = 2;


  /** Gets the time stamp of the measurement
   *
   * @return  Time stamp in seconds
   */
  public double time() {
    return time;
  }


  /** Gets the azimuth stored in the MeasurePointData class
   *
   * @return  Azimuth measured in seconds
   */
  public double azimuth() {
    return azimuth;
  }


  /** Gets the zenith stored in the MeasurePointData class
   *
   * @return  Zenith measured in seconds
   */
  public double zenith() {
    return zenith;
  }


  /** Gets the distance stored in the MeasurePointData class
   *
   * @return  Distance measured in millimeters
   */
  public double distance() {
    return distance;
  }


  /** Gets the status of the measurement
   *
   * @return  An integer which stores the returncode 
   * for the point measurement. If the measurement 
   * went OK (the measured data is valid), the status will be 
   * DATA_ACCURATE. If the measurement yielded 
   * inaccurate data it will be DATA_INACCURATE. If 
   * an exception took place, the status will be DATA_ERROR
   * and the actual error code is stored in the statistics object as errorcode.
   */
  public int status() {
    return status;
  }


  /** Gets the statistics object of the measurement
   *
   * @return  A MeasurePointStats object which either
   * contains standard deviations for the azimuth, zenith and
   * distance of the measurement or an error code if
   * the measurement failed.
   */
  public MeasurePointStats statistics() {
    return statistics;
  }


}
