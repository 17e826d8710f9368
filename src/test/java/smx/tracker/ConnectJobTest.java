/*
 * Checks a Tracker's connection lifecycle for the type supplied by the inherited sim field.
 * Construction reports that type and a fixed version. Connecting to SimTrackers.ADDRESS grants
 * standard privilege only and fires one connect event, and disconnecting fires another. A wrong
 * address or a second connect is refused, and privilege, application and measurement calls fail
 * both before the first connect and after a disconnect.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import smx.tracker.event.ConnectEvent;
import smx.tracker.event.ConnectListener;

/** Creating a driver, connecting and disconnecting, on a fresh Tracker of each simulator. */
public class ConnectJobTest extends SimTest {

  @Test
  public void createsTheDriverByClassName() throws Exception {
    Tracker tracker = new Tracker(sim);
    assertEquals(sim, tracker.getTrackerType());
    VersionInfo v = tracker.version();
    assertEquals("5.0.2.3 vRelease", v.majorNumber() + "." + v.minorNumber() + "."
        + v.minorMinorNumber() + "." + v.buildNumber() + " " + v.specialStr());
  }

  @Test
  public void connectsAndDisconnectsWithEvents() throws Exception {
    Tracker tracker = SimTrackers.create(sim);
    // Records isConnected of each event in arrival order. The final "[true, false]" therefore
    // demands exactly two events: connect first, then disconnect.
    final List events = new ArrayList();
    tracker.addConnectListener(new ConnectListener() {
      public void connectionChanged(ConnectEvent e) {
        events.add(Boolean.valueOf(e.isConnected()));
      }
    });
    tracker.connect(SimTrackers.ADDRESS, "user", "");
    assertTrue(tracker.connected());
    assertTrue(tracker.standardPrivilege());
    assertFalse(tracker.adminPrivilege());
    assertFalse(tracker.factoryPrivilege());
    assertEquals("Simulator", tracker.getSerialNumber());
    tracker.disconnect();
    assertFalse(tracker.connected());
    assertEquals("[true, false]", events.toString());
  }

  @Test
  public void refusesAnUnknownAddressAndASecondConnect() throws Exception {
    Tracker tracker = SimTrackers.create(sim);
    try {
      // A refused address must throw ConnectFailedException and leave the tracker disconnected, so
      // the following connect to the proper address still succeeds.
      tracker.connect("127.0.0.2", "user", "");
      fail();
    } catch (ConnectFailedException e) {
    }
    assertFalse(tracker.connected());
    tracker.connect(SimTrackers.ADDRESS, "user", "");
    try {
      // A second connect throws AlreadyConnectedException without dropping the existing
      // connection, which the next assertion confirms.
      tracker.connect(SimTrackers.ADDRESS, "user", "");
      fail();
    } catch (AlreadyConnectedException e) {
    }
    assertTrue(tracker.connected());
    tracker.disconnect();
  }

  @Test
  public void refusesPrivilegesAndMeasurementsWhileDisconnected() throws Exception {
    Tracker tracker = SimTrackers.create(sim);
    assertRefusesPrivilegesAndMeasurements(tracker);
    tracker.connect(SimTrackers.ADDRESS, "user", "");
    tracker.disconnect();
    assertRefusesPrivilegesAndMeasurements(tracker);
  }

  /**
   * Shared by both states in the test above. Privilege and application queries must throw
   * NotConnectedException, while starting a measurement may throw any TrackerException. Afterwards
   * no measurement may be in progress and reading point data must report none available.
   */
  static void assertRefusesPrivilegesAndMeasurements(Tracker tracker) throws Exception {
    try {
      tracker.standardPrivilege();
      fail();
    } catch (NotConnectedException e) {
    }
    try {
      tracker.availableApplications();
      fail();
    } catch (NotConnectedException e) {
    }
    try {
      tracker.startMeasurePoint(new MeasureCfg(1, new NullFilter(), new NullStartTrigger(),
          new NullContinueTrigger()));
      fail();
    } catch (TrackerException e) {
    }
    assertFalse(tracker.measureInProgress());
    try {
      tracker.readMeasurePointData(1);
      fail();
    } catch (NoDataAvailableException e) {
    }
  }
}
