/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class BadCommandException extends TrackerException {

   public BadCommandException(String s){
      super(s);
   }

}
