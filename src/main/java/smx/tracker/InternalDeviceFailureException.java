/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class InternalDeviceFailureException extends TrackerException {

   public InternalDeviceFailureException(String s){
      super(s);
   }

}
