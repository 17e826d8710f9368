/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class DoubleFaultException extends TrackerException {

   public DoubleFaultException(String s){
      super(s);
   }

}
