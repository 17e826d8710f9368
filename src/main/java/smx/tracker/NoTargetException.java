/*
 * A TrackerException subclass that is always built with a caller's message.
 */
package smx.tracker;

public class NoTargetException extends TrackerException {

   public NoTargetException(String s){
      super(s);
   }

}
