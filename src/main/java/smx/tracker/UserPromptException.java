/*
 * A TrackerException subclass that is always built with a caller's message.
 */
package smx.tracker;

public class UserPromptException extends TrackerException {

   public UserPromptException(String s){
      super(s);
   }

}
