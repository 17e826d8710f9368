package smx.tracker;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** Runs each test of a subclass once on each simulator. */
@RunWith(Parameterized.class)
public abstract class SimTest {

  /**
   * Values from the simulators come back exactly, so the tolerance only absorbs rounding.
   */
  static final double EPS = 1e-9;

  @Parameters(name = "{0}")
  public static Object[] sims() {
    return SimTrackers.SIMS;
  }

  @Parameter
  public String sim;

  /**
   * Long enough for the first test to wait out the shared 30 s initialize.
   */
  @Rule
  public Timeout timeout = new Timeout(100, TimeUnit.SECONDS);

  boolean keystone() {
    // Every name other than "TrackerKeystoneSim" counts as Vector.
    return "TrackerKeystoneSim".equals(sim);
  }

  /** The shared initialized Tracker of this simulator. */
  Tracker tracker() throws Exception {
    return SimTrackers.get(sim);
  }

  /** The shared Tracker, pointing at the target in its home nest (az 0, ze 3pi/4, 0.14 m). */
  Tracker homed() throws Exception {
    Tracker tracker = tracker();
    tracker.home(false);
    return tracker;
  }

  static void assertPoint(double az, double ze, double distance, int status, MeasurePointData p) {
    // Angles and distance are checked to 1e-6, and the status exactly.
    assertEquals(az, p.azimuth(), 1e-6);
    assertEquals(ze, p.zenith(), 1e-6);
    assertEquals(distance, p.distance(), 1e-6);
    assertEquals(status, p.status());
  }
}
