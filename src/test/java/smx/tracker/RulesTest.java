/*
 * Tests rules that need no simulator: version string parsing and the Java version check, both
 * reached through reflection on private methods, and the unit parameters that a TrackerApp parses
 * from its argument string. It does not extend SimTest, so it runs once and not once per
 * simulator.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Version parsing and the unit parameters of tracker applications. */
public class RulesTest {

  /**
   * Calls the private parseVersion and joins its fields as "major.minor.minorMinor.build special",
   * so each case is a single string comparison.
   */
  static String parseVersion(String text) throws Exception {
    Method parse = Tracker.class.getDeclaredMethod("parseVersion", new Class[] { String.class });
    parse.setAccessible(true);
    VersionInfo v = (VersionInfo) parse.invoke(new Tracker(new TrackerKeystoneSim()),
        new Object[] { text });
    return v.majorNumber() + "." + v.minorNumber() + "." + v.minorMinorNumber() + "."
        + v.buildNumber() + " " + v.specialStr();
  }

  @Test
  public void parsesVersionStrings() throws Exception {
    assertEquals("5.0.2.3 vRelease", parseVersion("Driver_v5.0.2.3"));
    // A non-numeric build part such as "rc" comes out as 9999, while a non-numeric third part such
    // as "x" leaves the build at 0.
    assertEquals("3.1.4.9999 Alpha", parseVersion("a3.1.4.rc"));
    assertEquals("1.2.0.0 Beta", parseVersion("b1.2.x"));
    // An empty string yields all zeros and an empty special string.
    assertEquals("0.0.0.0 ", parseVersion(""));
  }

  @Test
  public void readsTheJavaVersionOfEveryNumberingScheme() throws Exception {
    Method atLeast16 = TrackerKeystone.class.getDeclaredMethod("javaVersionAtLeast16",
        new Class[0]);
    atLeast16.setAccessible(true);
    // Covers the old "1.x" scheme and the single-number one; only 1.5 is below 1.6, so the others
    // are expected true.
    String[] versions = { "1.5.0_22", "1.6.0", "1.8.0_392", "9", "17.0.21", "21-ea" };
    boolean[] expected = { false, true, true, true, true, true };
    // java.version is JVM-wide, so it is saved and restored in finally for every other test.
    String saved = System.getProperty("java.version");
    try {
      for (int i = 0; i < versions.length; i++) {
        System.setProperty("java.version", versions[i]);
        assertEquals(versions[i], Boolean.valueOf(expected[i]),
            atLeast16.invoke(new TrackerKeystone(), new Object[0]));
      }
    } finally {
      System.setProperty("java.version", saved);
    }
  }

  @Test
  public void takesUnitParametersThatParseAndKeepTheOthers() throws Exception {
    // Symbol, ratio and decimal places for length; symbol, ratio and offset for temperature. The
    // TrackerApp is created through an anonymous subclass.
    TrackerApp app = new TrackerApp("-uLength=mm,1000,3 -uAngular=deg,57.29578"
        + " -uPressure=kPa,0.133322 -uTemperature=F,1.8,32", null, null) {
    };
    assertEquals("mm", app.lengthUnits.getSymbol());
    assertEquals(1000, app.lengthUnits.getRatio(), 0);
    assertEquals(3, app.lengthUnits.getDecimalPlaces());
    assertEquals("deg", app.angularUnits.getSymbol());
    assertEquals("kPa", app.pressureUnits.getSymbol());
    assertEquals("F", app.temperatureUnits.getSymbol());
    assertEquals(32, app.temperatureUnits.getConversionOffset(), 0);

    // A ratio not above 0, places below 1, a missing symbol and a temperature without offset
    // each leave the unit as it was.
    app.modifyParameters("-uLength=in,0 -uAngular=rad,1,0 -uPressure=,2 -uTemperature=C,1");
    // Each symbol is still the one set by the constructor.
    assertEquals("mm", app.lengthUnits.getSymbol());
    assertEquals("deg", app.angularUnits.getSymbol());
    assertEquals("kPa", app.pressureUnits.getSymbol());
    assertEquals("F", app.temperatureUnits.getSymbol());
  }
}
