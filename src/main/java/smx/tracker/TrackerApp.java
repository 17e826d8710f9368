/*
 * Holds a tracker reference, a host frame and four unit conversions (length, angular, pressure,
 * temperature), each starting at its default symbol with ratio 1 and no offset. The constructor
 * and modifyParameters pass a parameter string to parseParameters, which splits it on '-' and
 * hands each piece starting with 'u' to parseParameter. parseParameter routes the piece by name to
 * one of four setters, and each setter replaces its conversion only when every field parses and
 * passes its checks. stop clears the references and wakes any thread waiting on appExitLock.
 */
package smx.tracker;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

import smx.utility.UnitsConversion;

public class TrackerApp extends JPanel {

  /**
   * Used both as the conversion ratio of the defaults and as the lowest decimal-place count a
   * derived value may take.
   */
  private static final int ONE = 1;

  protected Tracker trk = null;
  protected JFrame frame = null;
  private static final String LENGTH_UNIT = "m";
  private static final int LENGTH_PLACES = 8;
  private static final String ANGULAR_UNIT = "rad";
  private static final int ANGULAR_PLACES = 7;
  private static final String PRESSURE_UNIT = "mmHg";
  private static final int PRESSURE_PLACES = 2;
  private static final String TEMPERATURE_UNIT = "\u00B0C";
  private static final int TEMPERATURE_PLACES = 2;

  /**
   * Ratio 1 and both offsets 0; in setTemperatureUnits the fourth argument receives the parsed
   * offset.
   */
  protected UnitsConversion lengthUnits =
  new UnitsConversion(LENGTH_UNIT, ONE, 0.0, 0.0, LENGTH_PLACES);
  protected UnitsConversion angularUnits =
  new UnitsConversion(ANGULAR_UNIT, ONE, 0.0, 0.0, ANGULAR_PLACES);
  protected UnitsConversion pressureUnits =
  new UnitsConversion(PRESSURE_UNIT, ONE, 0.0, 0.0, PRESSURE_PLACES);
  protected UnitsConversion temperatureUnits =
  new UnitsConversion(TEMPERATURE_UNIT, ONE, 0.0, 0.0, TEMPERATURE_PLACES);

  /**
   * Expects "symbol,ratio[,places]", for example "mm,1000" or "mm,1000,5". An empty symbol, a
   * ratio of zero or less, a place count below 1, a missing ratio or a non-numeric field returns
   * early or lands in a catch, and lengthUnits keeps its old value.
   */
  private void setLengthUnits(String str) {
    try {

      StringTokenizer st = new StringTokenizer(str, ",");

      String symbol = st.nextToken().trim();
      if (0 == symbol.length()) return;

      double conversionRatio = Double.parseDouble(st.nextToken().trim());
      if (conversionRatio <= 0.0) return;

      int decimalPlaces;
      try {
        decimalPlaces = Integer.parseInt(st.nextToken().trim());
        if (decimalPlaces < 1) return;
      }
      catch (NoSuchElementException dp) {
        // The place count is derived only when the third field is absent; a third field that is
        // present but not numeric throws NumberFormatException to the outer catch, so the whole
        // setting is dropped.
        decimalPlaces =
        Math.max(ONE, UnitsConversion.calculateDecimalPlaces(ONE, LENGTH_PLACES, conversionRatio));
      }

      lengthUnits = new UnitsConversion(symbol, conversionRatio, 0.0, 0.0, decimalPlaces);

    }
    catch (NoSuchElementException e) {
      return;
    }
    catch (NumberFormatException e) {
      return;
    }
    return;
  }

  /**
   * Same format and rejection rules as setLengthUnits, with the derived place count based on
   * ANGULAR_PLACES.
   */
  private void setAngularUnits(String str) {

    try {

      StringTokenizer st = new StringTokenizer(str, ",");

      String symbol = st.nextToken().trim();
      if (0 == symbol.length()) return;

      double conversionRatio = Double.parseDouble(st.nextToken().trim());
      if (conversionRatio <= 0.0) return;

      int decimalPlaces;
      try {
        decimalPlaces = Integer.parseInt(st.nextToken().trim());
        if (decimalPlaces < 1) return;
      }
      catch (NoSuchElementException dp) {
        decimalPlaces =
        Math.max(ONE, UnitsConversion.calculateDecimalPlaces(ONE, ANGULAR_PLACES, conversionRatio));
      }

      angularUnits = new UnitsConversion(symbol, conversionRatio, 0.0, 0.0, decimalPlaces);

    }
    catch (NoSuchElementException e) {
      return;
    }
    catch (NumberFormatException e) {
      return;
    }
    return;
  }

  /**
   * Same format and rejection rules as setLengthUnits, with the derived place count based on
   * PRESSURE_PLACES.
   */
  private void setPressureUnits(String str) {

    try {

      StringTokenizer st = new StringTokenizer(str, ",");

      String symbol = st.nextToken().trim();
      if (0 == symbol.length()) return;

      double conversionRatio = Double.parseDouble(st.nextToken().trim());
      if (conversionRatio <= 0.0) return;

      int decimalPlaces;
      try {
        decimalPlaces = Integer.parseInt(st.nextToken().trim());
        if (decimalPlaces < 1) return;
      }
      catch (NoSuchElementException dp) {
        decimalPlaces =
        Math.max(ONE, UnitsConversion.calculateDecimalPlaces(ONE, PRESSURE_PLACES, conversionRatio));
      }

      pressureUnits = new UnitsConversion(symbol, conversionRatio, 0.0, 0.0, decimalPlaces);

    }
    catch (NoSuchElementException e) {
      return;
    }
    catch (NumberFormatException e) {
      return;
    }
    return;
  }

  /**
   * Expects "symbol,ratio,offset[,places]". The offset is required, so "F,1.8" fails at the third
   * nextToken and temperatureUnits stays unchanged. The offset itself is not range-checked.
   */
  private void setTemperatureUnits(String str) {

    try {

      StringTokenizer st = new StringTokenizer(str, ",");

      String symbol = st.nextToken().trim();
      if (0 == symbol.length()) return;

      double conversionRatio = Double.parseDouble(st.nextToken().trim());
      if (conversionRatio <= 0.0) return;

      double conversionOffset = Double.parseDouble(st.nextToken().trim());

      int decimalPlaces;
      try {
        decimalPlaces = Integer.parseInt(st.nextToken().trim());
        if (decimalPlaces < 1) return;
      }
      catch (NoSuchElementException dp) {
        decimalPlaces =
        Math.max(ONE, UnitsConversion.calculateDecimalPlaces(ONE, TEMPERATURE_PLACES, conversionRatio));
      }

      temperatureUnits = new UnitsConversion(symbol, conversionRatio, 0.0, conversionOffset, decimalPlaces);

    }
    catch (NoSuchElementException e) {
      return;
    }
    catch (NumberFormatException e) {
      return;
    }
    return;
  }

  /**
   * For "uLength = mm,1000", the name is "Length" and the value is "mm,1000". Names are matched by
   * prefix in a fixed order, so "LengthX" also selects length units. An '=' in the first position
   * makes substring(1, 0) throw, and the piece is ignored.
   */
  private void parseParameter(String str) {
    try {
      int separatorIndex = str.indexOf("=");
      if (-1 == separatorIndex) return;

      // The first character is the parameter kind prefix.
      String name = str.substring(1, separatorIndex).trim();
      String value = str.substring(separatorIndex + 1).trim();

      if (name.startsWith("Length")) {
        setLengthUnits(value);
        return;
      }
      if (name.startsWith("Angular")) {
        setAngularUnits(value);
        return;
      }
      if (name.startsWith("Pressure")) {
        setPressureUnits(value);
        return;
      }
      if (name.startsWith("Temperature")) {
        setTemperatureUnits(value);
        return;
      }
      return;
    }
    catch (IndexOutOfBoundsException e) {
      return;
    }
  }

  /**
   * With returnDelims set, "-uLength=mm,1000 -uAngular=deg,2" yields "-", "uLength=mm,1000 ", "-",
   * "uAngular=deg,2". Any text before the first '-' is skipped. The loop exits only when nextToken
   * runs out and throws NoSuchElementException.
   */
  private void parseParameters(String str) {

    if (null == str) return;
    try {

      // Separate parameters by '-' and record the delimiter.
      StringTokenizer st = new StringTokenizer(str, "-", true);

      while (true) {

        // Skip to the next '-' delimiter.
        if (st.nextToken().equals("-")) {

          // Skip consecutive '-' delimiters.
          String token;
          // After the last of a run of dashes, the token is a parameter. The outer loop's next
          // nextToken then reads the following '-'.
          do {
            token = st.nextToken();
          }
          while (token.equals("-"));

          // Only 'u'nits parameters are parsed.
          String param = token.trim();
          if (param.startsWith("u")) {
            parseParameter(param);
          }
        }
      }
    }
    catch (NoSuchElementException e) {
      return;
    }
  }

  /**
   * Leaves trk and frame null and all units at their defaults.
   */
  public TrackerApp() {
  }

  public TrackerApp(String parms, Tracker Trk, JFrame Frame) {
    // 0 means not stopped; stop sets it to 1.
    appExitLock[0] = 0;
    trk = Trk;
    frame = Frame;
    parseParameters(parms);
  }

  /**
   * Re-parses onto the current conversions, so kinds not named in parms keep their present values.
   */
  public synchronized void modifyParameters(String parms) {
    parseParameters(parms);
  }

  public void waitUntilStable() {
  }

  /**
   * notifyAll must run while holding appExitLock's monitor, or it throws
   * IllegalMonitorStateException; the flag is set first so woken waiters see 1.
   */
  public void stop() {
    trk = null;
    frame = null;
    synchronized (appExitLock) {
      appExitLock[0] = 1;
      appExitLock.notifyAll();
    }
  }

  /**
   * A one-element array serving as both the monitor and the stopped flag for stop.
   */
  int [] appExitLock = new int [1];
  public void abortApp() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public int applicationExitCode() throws TrackerException {
    // Always 4, whatever the application's state.
    return 4;
  }

  public ApplicationResults applicationResults() throws TrackerException {
    return new ApplicationResults("Unknown result",0L);
  }
  
  //
  // Percent complete
  //
  public int applicationPercentComplete() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }
}
