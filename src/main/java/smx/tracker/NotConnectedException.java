/*
 * A TrackerException subclass whose single constructor takes no message.
 */
package smx.tracker;

public class NotConnectedException extends TrackerException {

   public NotConnectedException(){}

}
