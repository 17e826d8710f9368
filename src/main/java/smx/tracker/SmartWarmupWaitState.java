/*
 * Integer codes for the smart warm-up wait state, DONE (0) through QUICK (4).
 */
package smx.tracker;

public class SmartWarmupWaitState {

  public static final int DONE     = 0;
  public static final int EXTENDED = 1;
  public static final int LONG     = 2;
  public static final int SHORT    = 3;
  public static final int QUICK    = 4;

}
