/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class ConnectFailedException extends TrackerException {

   public ConnectFailedException(String s){
      super(s);
   }

}
