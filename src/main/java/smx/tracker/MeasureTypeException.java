/*
 * A TrackerException subclass whose single constructor takes no message.
 */
package smx.tracker;

public class MeasureTypeException extends TrackerException {

   public MeasureTypeException(){}

}
