/*
 * A TrackerException subclass that is always built with a caller's message.
 */
package smx.tracker;

public class TrackingStateException extends TrackerException {

   public TrackingStateException(String s){
      super(s);
   }

}
