/*
 * A TrackerException subclass whose single constructor takes no message.
 */
package smx.tracker;

public class NoResponseException extends TrackerException {

   public NoResponseException(){}

}
