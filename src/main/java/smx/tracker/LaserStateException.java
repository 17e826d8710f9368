/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class LaserStateException extends TrackerException {

   public LaserStateException(String s){
      super(s);
   }

}
