/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class HardwareNotInstalledException extends TrackerException {

   public HardwareNotInstalledException(String s){
      super(s);
   }

}
