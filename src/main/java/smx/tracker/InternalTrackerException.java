/*
 * A TrackerException subtype that can be built either without a message or with one.
 */
package smx.tracker;

public class InternalTrackerException extends TrackerException {

   public InternalTrackerException(){}

   public InternalTrackerException(String s){
      super(s);
   }

}
