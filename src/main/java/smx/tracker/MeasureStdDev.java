package smx.tracker;

/** The MeasureStdDev class contains the standard deviations
 * from one measurement point. 
 */
public class MeasureStdDev extends MeasureStats {

  private Object[] deviations;

  /**
   * The caller's array is kept as is, with no copy and no null check.
   */
  MeasureStdDev(Object[] deviations) {
    this.deviations = deviations;
  }

  /** Gets the standard deviations for the measurement
   *
   * @return  An array of the standard deviations
   */
  public Object[] getDeviations() {
    // This returns the stored array itself, so element changes are visible to every holder.
    return deviations;
  }



  /** Gets the standard deviation of one of the elements of the
   * measurement.
   *
   * @return  The standard deviations of the element that is specified
   * by <i>index</i>.
   */
  public Object getDeviation(int index) {
    // The index must be in 0..getNumElements()-1, or ArrayIndexOutOfBoundsException is thrown.
    return deviations[index];
  }


  /** Gets the number of standard deviations in the measurement point
   * @return The number of elements measured at one measurement point
   */
  public int getNumElements() {
    return deviations.length;
  }


}
