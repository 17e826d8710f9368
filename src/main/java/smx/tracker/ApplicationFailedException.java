/*
 * A TrackerException subtype whose one constructor hands its description to the superclass.
 */
package smx.tracker;

public class ApplicationFailedException extends TrackerException {

   public ApplicationFailedException(String s){
      super(s);
   }

}
