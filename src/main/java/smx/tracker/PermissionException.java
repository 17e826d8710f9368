/*
 * A TrackerException subclass; CypherDeviceTest expects it from factoryConnect on a user
 * connection.
 */
package smx.tracker;

public class PermissionException extends TrackerException {

   public PermissionException(String s){
      super(s);
   }

}
