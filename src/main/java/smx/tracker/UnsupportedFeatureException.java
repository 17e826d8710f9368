/*
 * A TrackerException subclass that can be thrown with or without a message.
 */
package smx.tracker;

public class UnsupportedFeatureException extends TrackerException {

   public UnsupportedFeatureException(){}

   public UnsupportedFeatureException(String s){
      super(s);
   }

}
