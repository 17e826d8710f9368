/*
 * A TrackerException subclass that is always built with a caller's message.
 */
package smx.tracker;

public class MotorStateException extends TrackerException {

   public MotorStateException(String s){
      super(s);
   }

}
