/*
 * A TrackerException subclass whose single constructor takes no message.
 */
package smx.tracker;

public class NoDataAvailableException extends TrackerException {

   public NoDataAvailableException(){}

}
