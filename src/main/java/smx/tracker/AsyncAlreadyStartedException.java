/*
 * A TrackerException subtype with only a no-argument constructor, so it carries no message.
 */
package smx.tracker;

public class AsyncAlreadyStartedException extends TrackerException {

   public AsyncAlreadyStartedException(){}

}
