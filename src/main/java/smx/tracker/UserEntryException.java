/*
 * A TrackerException subclass that is always built with a caller's message.
 */
package smx.tracker;

public class UserEntryException extends TrackerException {

   public UserEntryException(String s){
      super(s);
   }

}
