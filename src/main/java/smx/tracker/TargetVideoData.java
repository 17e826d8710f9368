package smx.tracker;

/** 
 * The TargetVideoData class encapsulates
 * data collected on the tracking device using
 * a TargetVideoSensor.
 */
public class TargetVideoData {
  private double time;
  private Object[] data;

  /**
   * Package-private. The caller's array is kept as is, with no copy and no null check.
   */
  TargetVideoData(double time, Object[] data) {
    this.time = time;
    this.data = data;
  }


  /** Gets the time stamp of the data
   *
   * @return  Time stamp in seconds
   */
  public double time() {
    return time;
  }

  /** Gets the data part of the data
   *
   * @return An array of data values.
   */
  public Object[] getData() {
    // This returns the stored array itself, so element changes are visible to every holder.
    return data;
  }


  /** Gets a data part (data value) of the measurement
   *
   * @return A data value, the specific value is determined by <i>index</i>.
   */
  public Object getDataElement(int index) {
    // The index must be in 0..getNumDataElements()-1, or ArrayIndexOutOfBoundsException is thrown.
    return data[index];
  }


  /** Gets the number of data in the measured data part
   * @return The number of elements in the data part
   */
  public int getNumDataElements() {
    return data.length;
  }

}
