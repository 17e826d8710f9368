/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class InterfaceBusyException extends TrackerException {

   public InterfaceBusyException(String s){
      super(s);
   }

}
