/*
 * A TrackerException subtype carrying no message, built only through its no-argument constructor.
 */
package smx.tracker;

public class AlreadyConnectedException extends TrackerException {

   public AlreadyConnectedException(){}

}
