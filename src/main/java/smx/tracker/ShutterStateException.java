/*
 * A TrackerException subclass that is always built with a caller's message.
 */
package smx.tracker;

public class ShutterStateException extends TrackerException {

   public ShutterStateException(String s){
      super(s);
   }

}
