/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class CommunicationException extends TrackerException {

   public CommunicationException(String s){
      super(s);
   }

}
