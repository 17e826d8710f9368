package smx.tracker;

/** 
 * The MeasureData class encapsulates all the 
 * data collected on the tracking device
 * on each measurement point.
 *<p>
 * Currently, the information contained in a MeasureData object includes the time stamp of the
 * measurement in seconds, measured azimuth, zenith and
 * distance, statistical information provided for the measurement 
 * (either a {@link smx.tracker.MeasurePointStdDev MeasurePointStdDev} 
 * object or an errorcode identifying the reason the measurement failed), 
 * and as many additional measured info objects as requested in
 * the tracking device command MM. Additional measured info
 * can be an MLR, MLW, AFMSP, or ATRSP object. The exact objects
 * in each MeasureData object are controlled by the tracking device
 * command MM.
 */
public class MeasureData {
  private double time;
  private Object[] data;
  private MeasureStats stats;

  /**
   * Package-private, so only classes in smx.tracker build these. The array and stats object are
   * kept as given, with no copy and no null check.
   */
  MeasureData(double time, Object[] data, MeasureStats stats) {
    this.time = time;
    this.data = data;
    this.stats = stats;
  }


  /** Gets the time stamp of the measurement
   *
   * @return  Time stamp in seconds
   */
  public double time() {
    return time;
  }

  /** Gets the data part of the measurement
   *
   * @return An array of measured values. The order in which the values 
   * are returned depend on the TrackingDevice command MM. By default the 
   * order is Azimuth, Zenith, Distance.
   */
  public Object[] getData() {
    // This returns the stored array itself. A caller that changes an element changes it for every
    // later reader of this object.
    return data;
  }


  /** Gets a data part (measured value) of the measurement
   *
   * @return A measured value, the specific value is determined by <i>index</i>.
   */
  public Object getDataElement(int index) {
    // The index must lie in 0..getNumDataElements()-1, or ArrayIndexOutOfBoundsException is
    // thrown.
    return data[index];
  }


  /** Gets the number of data in the measured data part 
   * @return The number of elements measured at one measurement point
   */
  public int getNumDataElements() {
    return data.length;
  }


  /** Gets the statistical information of the measurement point
   *
   * @return A {@link smx.tracker.MeasureStats MeasureStats} object.
   */
  public MeasureStats statistics() {
    return stats;
  }

}
