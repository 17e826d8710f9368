/*
 * Drives the shared tracker through initializing, homing, moving, searching, aborting and motor
 * and tracking switches, and checks each new position with a single point measurement. The
 * expected angles and distances come from the nests that the class comment lists. measure pairs
 * startMeasurePoint with stopMeasurePoint in finally, because a measurement left running would
 * make every later start on the shared tracker throw.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Initializing, homing, moving, searching and aborting on the shared initialized Tracker of each
 * simulator, with temp.dat's nests N1 (az 0, ze pi/2, 2 m) and N2 (az pi/2, ze pi/2, 3 m), and the
 * blocked target of N4.
 */
public class MotionJobTest extends SimTest {

  /**
   * Null filter, start trigger and continue trigger, so a single read returns the point the
   * tracker is aimed at.
   */
  static final MeasureCfg CFG = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(),
      new NullContinueTrigger());

  /**
   * Returns one point, or null when none is produced, and always stops the point measurement, even
   * when the read throws.
   */
  static MeasurePointData measure(Tracker tracker) throws TrackerException {
    tracker.startMeasurePoint(CFG);
    try {
      return tracker.readMeasurePointData();
    } finally {
      tracker.stopMeasurePoint();
    }
  }

  @Test
  public void initializesAndHomes() throws Exception {
    Tracker tracker = tracker();
    // Returns true even though SimTrackers has already initialized this tracker.
    assertTrue(tracker.readyToInitialize(false));
    assertTrue(tracker.initialized());
    assertTrue(tracker.motorsOn());
    tracker.home(false);
    assertTrue(tracker.targetPresent());
    assertTrue(tracker.targetLocationValid());
    assertFalse(tracker.backsightOrientation());
    assertPoint(0, Math.PI * 3 / 4, 0.14, 0, measure(tracker));
  }

  @Test
  public void togglesTheSightOrientation() throws Exception {
    Tracker tracker = homed();
    tracker.toggleSightOrientation();
    assertTrue(tracker.backsightOrientation());
    // In backsight the same home target reads as azimuth π and zenith −3π/4, the negated 3π/4.
    assertPoint(Math.PI, -Math.PI * 3 / 4, 0.14, 0, measure(tracker));
    tracker.toggleSightOrientation();
    assertFalse(tracker.backsightOrientation());
  }

  @Test
  public void movesOntoATargetAndSearchesForOne() throws Exception {
    Tracker tracker = tracker();
    tracker.move(0, Math.PI / 2, 2.0, false);
    assertTrue(tracker.targetPresent());
    assertPoint(0, Math.PI / 2, 2.0, 0, measure(tracker));

    // 0.05 rad in azimuth past N2, so no target is present and the point comes back with status 2
    // instead of 0.
    tracker.move(Math.PI / 2 + 0.05, Math.PI / 2, 3.0, false);
    assertFalse(tracker.targetPresent());
    assertEquals(2, measure(tracker).status());
    // A search of radius 0.5 at 3 m covers the 0.05 rad offset, locks onto N2 and measures exactly
    // at its coordinates.
    tracker.search(0.5, 3.0);
    assertTrue(tracker.targetPresent());
    assertPoint(Math.PI / 2, Math.PI / 2, 3.0, 0, measure(tracker));

    // Azimuth −π/2 at 3 m lies on none of the nests listed, so a search of radius 0.1 throws
    // NoTargetException.
    tracker.move(-Math.PI / 2, Math.PI / 2, 3.0, false);
    try {
      tracker.search(0.1, 3.0);
      fail();
    } catch (NoTargetException e) {
    }
    assertFalse(tracker.targetPresent());
  }

  @Test
  public void seesTheNestsFromTheConnectedTracker() throws Exception {
    // temp.dat's second tracker stands at (1, 0.5, 0): N1 (2, 0, 0) lies at (1, -0.5, 0) from it.
    Tracker tracker = tracker();
    // Reconnects as the second tracker; finally connects back to ADDRESS so the other tests keep
    // the shared setup.
    tracker.disconnect();
    tracker.connect("127.0.0.3", "user", "");
    try {
      // atan2(−0.5, 1) ≈ −0.4636 rad and hypot(1, 0.5) ≈ 1.118 m.
      tracker.move(Math.atan2(-0.5, 1), Math.PI / 2, Math.hypot(1, 0.5), false);
      assertTrue(tracker.targetPresent());
      assertPoint(Math.atan2(-0.5, 1), Math.PI / 2, Math.hypot(1, 0.5), 0, measure(tracker));
    } finally {
      tracker.disconnect();
      tracker.connect(SimTrackers.ADDRESS, "user", "");
    }
  }

  @Test
  public void neitherMoveNorSearchFindsABlockedTarget() throws Exception {
    // N4 (0, -2, -1) holds SMR4, blocked in temp.dat.
    Tracker tracker = tracker();
    // N4 is 2 m out horizontally and 1 m down, so its zenith is π/2 + atan(1/2) = π − atan(2) ≈
    // 2.034 rad and its distance is √5 ≈ 2.236 m.
    tracker.move(-Math.PI / 2, Math.PI - Math.atan(2), Math.sqrt(5), false);
    assertFalse(tracker.targetPresent());
    try {
      tracker.search(0.1, Math.sqrt(5));
      fail();
    } catch (NoTargetException e) {
    }
    assertFalse(tracker.targetPresent());
  }

  @Test
  public void abortCutsInitializeSmartShort() throws Exception {
    final Tracker tracker = tracker();
    // Waits until the tracker reports busy so that the abort lands during initializeSmart, then
    // waits 300 ms more.
    Thread aborter = new Thread() {
      public void run() {
        try {
          while (!tracker.busy())
            Thread.sleep(10);
          Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        tracker.abort();
      }
    };
    aborter.start();
    long start = System.currentTimeMillis();
    tracker.initializeSmart();
    aborter.join();
    // Finishing within 10 s, far less than the 30 s the simulators' initialize waits, shows that
    // the abort cut it short.
    assertTrue(System.currentTimeMillis() - start < 10000);
    assertTrue(tracker.initialized());
    assertFalse(tracker.targetPresent());
  }

  @Test
  public void switchesMotorsAndTracking() throws Exception {
    Tracker tracker = tracker();
    // With the motors off, home is refused with MotorStateException; motors and tracking are
    // switched back on so later tests find both on.
    tracker.changeMotorState(false);
    assertFalse(tracker.motorsOn());
    try {
      tracker.home(false);
      fail();
    } catch (MotorStateException e) {
    }
    tracker.changeMotorState(true);
    assertTrue(tracker.motorsOn());
    tracker.changeTrackingState(false);
    assertFalse(tracker.trackingOn());
    tracker.changeTrackingState(true);
    assertTrue(tracker.trackingOn());
  }

  @Test
  public void refusesSlewing() throws Exception {
    Tracker tracker = tracker();
    try {
      tracker.startSlew(0.1, 0.1);
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    try {
      tracker.stopSlew();
      fail();
    } catch (UnsupportedFeatureException e) {
    }
  }
}
