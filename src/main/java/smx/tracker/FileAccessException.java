/*
 * A TrackerException subtype whose single constructor hands its message string to
 * TrackerException.
 */
package smx.tracker;

public class FileAccessException extends TrackerException {

   public FileAccessException(String s){
      super(s);
   }

}
