/*
 * Routes exceptions and errors to a PrintStackTrace instance created by reflection on first use;
 * when that class or its no-argument constructor cannot be used, printing does nothing.
 */
package smx.tracker;

import java.lang.reflect.InvocationTargetException;

/** Prints exceptions through smx.tracker.PrintStackTrace
 *  when that class can be loaded.
 */
public class PrintException {

  static PrintStackTrace printStackTrace = null;
  static boolean printStackTraceExists = false;

  public static void getPrintStackTrace() {
    if (printStackTrace == null && !printStackTraceExists) {
      // Set before the attempt, so loading is tried at most once even when it fails.
      printStackTraceExists = true;
      java.lang.reflect.Constructor printStackTraceConstructor;
      try {
        Class psc = Class.forName("smx.tracker.PrintStackTrace");
        printStackTraceConstructor = psc.getConstructor((java.lang.Class[])null);
        // Any reflective failure below leaves printStackTrace null.
        printStackTrace = (PrintStackTrace) printStackTraceConstructor.newInstance((java.lang.Object[])null);
      } catch(InvocationTargetException ex) {
      } catch(IllegalArgumentException ex) {
      } catch(IllegalAccessException ex) {
      } catch(InstantiationException ex) {
      } catch(SecurityException ex) {
      } catch(NoSuchMethodException ex) {
      } catch(ClassNotFoundException ex) {
      }
    }
  }

  public static void print(Exception e){
    getPrintStackTrace();
    if(printStackTrace != null) printStackTrace.print(e);
  }

  public static void print(Error e){
    getPrintStackTrace();
    if(printStackTrace != null) printStackTrace.print(e);
  }

}
