/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class DistanceSetException extends TrackerException {

   public DistanceSetException(String s){
      super(s);
   }

}
