/*
 * A TrackerException subclass that is always built with a caller's message.
 */
package smx.tracker;

public class RequestException extends TrackerException {

   public RequestException(String s){
      super(s);
   }

}
