/*
 * Exercises the Tracker measurement calls on the shared tracker from SimTest: foreground and
 * background point measurements, tag measurements and one-time data. Each test starts a
 * measurement with a configuration from cfg, reads records and stops it. The tracker is shared by
 * every test, so each test stops what it started and puts back listeners, the event rate,
 * background blocking and any one-time value it changed. A second start while a measurement runs
 * is refused, so a measurement left running would break the tests that follow.
 */
package smx.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import smx.tracker.event.BkndMeasureDataEvent;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.MeasureDataEvent;
import smx.tracker.event.MeasureDataListener;

/**
 * Foreground, background and tag measurements and one-time data on the shared initialized
 * Tracker of each simulator, pointing at the target in its home nest.
 */
public class MeasureJobTest extends SimTest {

  /**
   * Zenith of the target in the home nest that homed() points at: 3π/4 ≈ 2.356 rad, at 0.14 m
   * distance and azimuth 0.
   */
  static final double HOME_ZE = Math.PI * 3 / 4;

  /**
   * Two double tags, used both as one-time data and as the per-record data of a tag measurement;
   * WEATHER[0] alone is written in readsAndWritesOneTimeData.
   */
  static final DataTag[] WEATHER = { new DataTagDouble("Weather.Device.Air Pressure.Reading"),
      new DataTagDouble("Weather.Device.Temperature.Ext1.Raw") };

  /**
   * Fixes the first argument at 1 and the start trigger to NullStartTrigger, so the tests vary
   * only the filter and the continue trigger.
   */
  static MeasureCfg cfg(Filter filter, ContinueTrigger trigger) {
    return new MeasureCfg(1, filter, new NullStartTrigger(), trigger);
  }

  @Test
  public void measuresPointsInTheForeground() throws Exception {
    Tracker tracker = homed();
    tracker.startMeasurePoint(cfg(new NullFilter(), new NullContinueTrigger()));
    assertTrue(tracker.measureInProgress());
    // Asking for 3 must return exactly 3 points, each at the home target with status 0.
    MeasurePointData[] points = tracker.readMeasurePointData(3);
    assertEquals(3, points.length);
    for (int i = 0; i < points.length; i++)
      assertPoint(0, HOME_ZE, 0.14, 0, points[i]);
    // A start while a measurement is in progress is refused with InterfaceBusyException rather
    // than replacing the running one.
    try {
      tracker.startMeasurePoint(cfg(new NullFilter(), new NullContinueTrigger()));
      fail();
    } catch (InterfaceBusyException e) {
    }
    // Stopping clears measureInProgress, which leaves the shared tracker free for the next start.
    tracker.stopMeasurePoint();
    assertFalse(tracker.measureInProgress());
  }

  @Test
  public void deliversPointsToAMeasureDataListener() throws Exception {
    final Tracker tracker = homed();
    // Raw lists filled on the listener's thread; points is also the monitor that the test thread
    // waits on.
    final List points = new ArrayList();
    // Holds read failures from the listener's thread so that they show up in the assertion at the
    // end instead of being lost.
    final List errors = new ArrayList();
    MeasureDataListener listener = new MeasureDataListener() {
      public void dataAvailable(MeasureDataEvent e) {
        try {
          // Reads as many points as the event reports, which empties what that event announced.
          MeasurePointData[] data = tracker.readMeasurePointData(e.getNumMeasurements());
          synchronized (points) {
            points.addAll(java.util.Arrays.asList(data));
            // Wakes the wait loop below after each batch.
            points.notifyAll();
          }
        } catch (TrackerException x) {
          errors.add(x);
        }
      }
    };
    // Restored to 1 in finally so that later tests on the shared tracker see that rate.
    tracker.setMeasureEventRate(2);
    tracker.addMeasureDataListener(listener);
    try {
      // The interval trigger keeps producing points on its own, so events arrive without any read
      // from the test thread.
      tracker.startMeasurePoint(cfg(new NullFilter(), new IntervalTrigger(0.01)));
      synchronized (points) {
        // Loops because batches can arrive in any size and wakeups can be spurious; the Timeout
        // rule of SimTest bounds the wait.
        while (points.size() < 6)
          points.wait();
      }
      tracker.stopMeasurePoint();
    } finally {
      tracker.removeMeasureDataListener(listener);
      tracker.setMeasureEventRate(1);
    }
    // Comparing with "[]" makes a failure print the collected exceptions.
    assertEquals("[]", errors.toString());
    // Index 5 is the sixth point, the last one the loop waited for.
    assertPoint(0, HOME_ZE, 0.14, 0, (MeasurePointData) points.get(5));
  }

  @Test
  public void acceptsEachTriggerAndFilterOfTheSimulators() throws Exception {
    Tracker tracker = homed();
    // Four filters times two triggers gives eight start, read and stop cycles, each expected to
    // hit the home target.
    Filter[] filters = { new NullFilter(), new AverageFilter(), new StdDevFilter(),
        new AdaptiveFilter(0.0001) };
    ContinueTrigger[] triggers = { new NullContinueTrigger(), new IntervalTrigger(0.01) };
    for (int f = 0; f < filters.length; f++)
      for (int t = 0; t < triggers.length; t++) {
        tracker.startMeasurePoint(cfg(filters[f], triggers[t]));
        assertPoint(0, HOME_ZE, 0.14, 0, tracker.readMeasurePointData());
        tracker.stopMeasurePoint();
      }
    // An external trigger is accepted; the simulators never fire it and give empty records.
    tracker.startMeasurePoint(cfg(new NullFilter(), new ExternalContinueTrigger()));
    // With an external trigger no record is produced, so the one-point read returns null.
    assertNull(tracker.readMeasurePointData());
    tracker.stopMeasurePoint();
    // A distance trigger fires only when the SimulatorAPI application moves a nest.
    tracker.startMeasurePoint(cfg(new NullFilter(), new DistanceTrigger(0.25)));
    // Gives the distance trigger 100 ms to fire; with no nest moved, nothing is available.
    Thread.sleep(100);
    assertEquals(0, tracker.availableMeasurements());
    tracker.stopMeasurePoint();

    // Anonymous subclasses are types the simulators do not know, so starting with either one
    // throws UnsupportedFeatureException.
    ContinueTrigger otherTrigger = new ContinueTrigger() {
    };
    Filter otherFilter = new Filter() {
    };
    try {
      tracker.startMeasurePoint(cfg(new NullFilter(), otherTrigger));
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    try {
      tracker.startMeasurePoint(cfg(otherFilter, new NullContinueTrigger()));
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    // The refused starts leave no measurement running.
    assertFalse(tracker.measureInProgress());
  }

  @Test
  public void measuresPointsInTheBackgroundWithAListener() throws Exception {
    Tracker tracker = homed();
    // One-element array used as a counter that the anonymous listener can change, and as the
    // monitor for the wait below.
    final int[] events = new int[1];
    BkndMeasureDataListener listener = new BkndMeasureDataListener() {
      public void dataAvailable(BkndMeasureDataEvent e) {
        synchronized (events) {
          // Adds the number of measurements each event reports, not the number of events.
          events[0] += e.getNumMeasurements();
          events.notifyAll();
        }
      }
    };
    // Set for this test only and reset to false in finally.
    tracker.setBkndMeasureBlocking(true);
    tracker.addBkndMeasureDataListener(listener);
    try {
      tracker.startBkndMeasurePoint(cfg(new NullFilter(), new IntervalTrigger(0.01)));
      assertTrue(tracker.bkndMeasureInProgress());
      // A background measurement does not count as a foreground one.
      assertFalse(tracker.measureInProgress());
      synchronized (events) {
        while (events[0] < 3)
          events.wait();
      }
      // The buffer holds at least the three measurements the listener has already been told about.
      assertTrue(tracker.availableBkndMeasurements() >= 3);
      MeasurePointData[] points = tracker.readBkndMeasurePointData(3);
      // points[2] is the third point read; it must still be the home target.
      assertPoint(0, HOME_ZE, 0.14, 0, points[2]);
      tracker.stopBkndMeasurePoint();
      assertFalse(tracker.bkndMeasureInProgress());
    } finally {
      tracker.removeBkndMeasureDataListener(listener);
      tracker.setBkndMeasureBlocking(false);
    }
  }

  @Test
  public void measuresTags() throws Exception {
    Tracker tracker = tracker();
    // Reads the tag values before the measurement so that they can be compared with the values
    // carried by the records.
    Object[] once = tracker.readOneTimeData(WEATHER);
    tracker.startMeasure(cfg(new NullFilter(), new NullContinueTrigger()), WEATHER);
    MeasureData[] records = tracker.readMeasureData(2);
    tracker.stopMeasure();
    assertEquals(2, records.length);
    // The second record's data equals the one-time values, so the tag values do not change during
    // the measurement.
    assertArrayEquals(once, records[1].getData());
  }

  @Test
  public void readersCheckTheMeasurementType() throws Exception {
    // A point measurement is running, so the tag reader finds no records and stopMeasure rejects
    // the type; the reverse is then checked with a tag measurement.
    Tracker tracker = tracker();
    tracker.startMeasurePoint(cfg(new NullFilter(), new NullContinueTrigger()));
    try {
      tracker.readMeasureData(1);
      fail();
    } catch (NoDataAvailableException e) {
    }
    try {
      tracker.stopMeasure();
      fail();
    } catch (MeasureTypeException e) {
    }
    tracker.stopMeasurePoint();
    tracker.startMeasure(cfg(new NullFilter(), new NullContinueTrigger()), WEATHER);
    try {
      tracker.readMeasurePointData(1);
      fail();
    } catch (NoDataAvailableException e) {
    }
    tracker.stopMeasure();
  }

  @Test
  public void readsAndWritesOneTimeData() throws Exception {
    Tracker tracker = tracker();
    DataTag[] tag = { WEATHER[0] };
    // The old value is written back at the end because the shared tracker keeps one-time data
    // across tests.
    Object[] old = tracker.readOneTimeData(tag);
    tracker.writeOneTimeData(tag, new Object[] { new Double(987.5) });
    assertEquals(new Double(987.5), tracker.readOneTimeData(tag)[0]);
    tracker.writeOneTimeData(tag, old);

    // An unknown tag makes both the read and the write throw NoDataAvailableException.
    DataTag[] unknown = { new DataTagDouble("no.such.tag") };
    try {
      tracker.readOneTimeData(unknown);
      fail();
    } catch (NoDataAvailableException e) {
    }
    try {
      tracker.writeOneTimeData(unknown, new Object[] { new Double(1) });
      fail();
    } catch (NoDataAvailableException e) {
    }
  }
}
