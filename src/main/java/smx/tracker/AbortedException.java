/*
 * A TrackerException subtype with no message and only a no-argument constructor.
 */
package smx.tracker;

public class AbortedException extends TrackerException {

   public AbortedException(){}

}
