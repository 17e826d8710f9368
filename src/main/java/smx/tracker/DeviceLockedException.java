/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class DeviceLockedException extends TrackerException {

   public DeviceLockedException(String s){
      super(s);
   }

}
