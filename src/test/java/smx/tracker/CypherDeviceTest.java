/*
 * Exercises Tracker end to end against a local TrackerDevice started with the "cypher"
 * personality. One static Tracker is connected and initialized in startDevice and shared by every
 * test, so any test that changes device state with write restores it in a finally block. Otherwise
 * a later test would see the altered state, and JUnit does not promise an order. The helpers cfg,
 * read, write and pointing shorten the one-sample measure configurations, single-tag one-time
 * reads and writes, and the corrected-direction reads the assertions use. Some tests build their
 * own Tracker so they can connect, reboot or log in differently without disturbing the shared one.
 */
package smx.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import smx.stub.device.TrackerDevice;
import smx.tracker.event.AlarmEvent;
import smx.tracker.event.AlarmListener;
import smx.tracker.event.MeasureDataEvent;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.VideoDataEvent;
import smx.tracker.event.VideoDataListener;

/**
 * TrackerCypher's jobs through Tracker, against the stand-in device with the Cypher personality
 * (stubs/java/smx/stub/device). One connected and initialized Tracker is shared by the class.
 */
public class CypherDeviceTest {

  /**
   * Applies to each test on its own. rebootsAndReconnects needs most of it, since the driver waits
   * 30 s before it reconnects.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * Started once for the class and stopped in stopDevice after the shared tracker disconnects.
   */
  private static TrackerDevice device;
  /**
   * Shared by every test. Tests change device state through it, so each test must restore what it
   * changes.
   */
  private static Tracker tracker;

  @BeforeClass
  public static void startDevice() throws Exception {
    // The port argument 0 is passed through unchanged, and the port the device reports is read
    // back with getPort on the next line.
    device = TrackerDevice.start("cypher", 0, null);
    // Set before the Tracker is constructed, and left set for the rest of the JVM.
    System.setProperty("smx.ftp.port", "" + device.getPort());
    // Constructed from a type name; identifiesTheCypherAndConnects shows that an address also
    // yields the type "TrackerCypher".
    tracker = new Tracker("TrackerCypher");
    // All three modes are set to blocking, so the foreground, background and factory-background
    // reads return data that the assertions use right after each call.
    tracker.setBlocking(true);
    tracker.setBkndMeasureBlocking(true);
    tracker.setFactoryBkndMeasureBlocking(true);
    tracker.connect("127.0.0.1", "user", "");
    // Done once here; tests that need the tracker homed or pointed somewhere move it themselves.
    tracker.initialize();
  }

  @AfterClass
  public static void stopDevice() throws Exception {
    // Null when construction or setup failed before the assignment, in which case there is nothing
    // to disconnect.
    if (tracker != null)
      tracker.disconnect();
    device.stop();
  }

  /**
   * Builds a configuration with one sample per observation, the given filter, and triggers that
   * start at once and pass on each observation as soon as it is ready.
   */
  private static MeasureCfg cfg(Filter filter) {
    return new MeasureCfg(1, filter, new NullStartTrigger(), new NullContinueTrigger());
  }

  /**
   * Reads a single tag and unwraps the one-element result array.
   */
  private static Object read(DataTag tag) throws TrackerException {
    return tracker.readOneTimeData(new DataTag[] { tag })[0];
  }

  /**
   * Writes a single value. The value's wrapper class must fit the tag: Double for double tags,
   * Long for unsigned 32, Integer for unsigned 16.
   */
  private static void write(DataTag tag, Object value) throws TrackerException {
    tracker.writeOneTimeData(new DataTag[] { tag }, new Object[] { value });
  }

  /**
   * Reads the three corrected values in one request and returns them as {azimuth, zenith,
   * distance}.
   */
  private static double[] pointing() throws TrackerException {
    Object[] v = tracker.readOneTimeData(new DataTag[] { new DataTagDouble("target.corrected.azimuth.value"),
        new DataTagDouble("target.corrected.zenith.value"), new DataTagDouble("target.corrected.distance.value") });
    return new double[] { ((Double) v[0]).doubleValue(), ((Double) v[1]).doubleValue(), ((Double) v[2]).doubleValue() };
  }

  @Test
  public void identifiesTheCypherAndConnects() throws Exception {
    // Uses a separate Tracker built from an address, so this test's logins and disconnects leave
    // the shared tracker alone.
    Tracker other = new Tracker("127.0.0.1");
    assertEquals("TrackerCypher", other.getTrackerType());
    other.setBlocking(true);
    other.connect("127.0.0.1", "admin", "");
    assertTrue(other.connected());
    // An admin login gives admin privilege but not factory privilege.
    assertTrue(other.adminPrivilege());
    assertFalse(other.factoryPrivilege());
    assertEquals("V20000123456", other.getSerialNumber());
    try {
      // A second connect on a Tracker that is already connected is refused.
      other.connect("127.0.0.1", "admin", "");
      fail();
    } catch (AlreadyConnectedException e) {
    }
    other.disconnect();
    assertFalse(other.connected());
    try {
      // An unknown user is refused, and the Tracker stays disconnected after the failure.
      other.connect("127.0.0.1", "nobody", "");
      fail();
    } catch (ConnectFailedException e) {
    }
    assertFalse(other.connected());
  }

  @Test
  public void initializesHomesAndReportsTheWarmupState() throws Exception {
    // Runs on the already initialized shared tracker, and leaves it initialized and ready with
    // wait state 0.
    tracker.initializeSmart();
    assertTrue(tracker.initialized());
    assertTrue(tracker.readyToInitialize(false));
    assertEquals(0, tracker.smartWarmupWaitState());
    // warming up: thermal init time 1800 s minus os init time 30 s, scaled by 1.024, is 1812 s
    DataTag warmup = new DataTagUnsigned32("system.smart_warmup.state");
    // Writing warm-up state 1 makes readyToInitialize false and smartWarmupWaitState 2, and
    // initialize(false) then fails. The finally block puts state 0 back.
    write(warmup, new Long(1));
    try {
      assertFalse(tracker.readyToInitialize(false));
      assertEquals(2, tracker.smartWarmupWaitState());
      try {
        tracker.initialize(false);
        fail();
      } catch (TrackerException e) {
      }
    } finally {
      write(warmup, new Long(0));
    }
    // Homing points the beam at azimuth 0.0174533, zenith pi/2 and distance 0.21, checked within
    // 1e-4.
    tracker.home(false);
    assertArrayEquals(new double[] { 0.0174533, Math.PI / 2, 0.21 }, pointing(), 1e-4);
    assertTrue(tracker.home(false, false));
    assertFalse(tracker.backsightOrientation());
    // Toggles the sight orientation twice, so the shared tracker ends up front-sight again.
    tracker.toggleSightOrientation();
    assertTrue(tracker.backsightOrientation());
    tracker.toggleSightOrientation();
  }

  @Test
  public void movesSearchesAndSlews() throws Exception {
    // An absolute move: pointing reads back exactly the three values given.
    tracker.move(0.5, 1.5, 3.0, false);
    assertArrayEquals(new double[] { 0.5, 1.5, 3.0 }, pointing(), 1e-4);
    // The fifth argument true makes this move relative. Added to the previous position, (0.5, 1.5,
    // 3.0) plus (0.1, -0.1, 0.5) gives (0.6, 1.4, 3.5).
    tracker.move(0.1, -0.1, 0.5, false, true);
    assertArrayEquals(new double[] { 0.6, 1.4, 3.5 }, pointing(), 1e-4);
    tracker.search(1.2);
    tracker.search(1.2, 1.4);
    // The two-argument form with 2000 succeeds here, while the same call with 500 below throws.
    tracker.search(1.2, 2000);
    tracker.search(1.2, 1.4, 2000);
    assertTrue(tracker.targetPresent());
    try {
      tracker.search(1.2, 500);
      fail();
    } catch (TrackerException e) {
    }
    // without a target the search runs until it is aborted
    DataTag state = new DataTagUnsigned32("target.state");
    // Target state 0 leaves the device without a target. The finally block restores 2, the value
    // the other tests read from target.state.
    write(state, new Long(0));
    final Object[] outcome = new Object[1];
    // search blocks, so it runs on its own thread. The test thread stays free to call abort, and
    // the thread stores either "found" or the exception it caught.
    Thread search = new Thread() {
      public void run() {
        try {
          tracker.search(1.2);
          outcome[0] = "found";
        } catch (Exception e) {
          outcome[0] = e;
        }
      }
    };
    try {
      search.start();
      // Polls busy() first so that abort is not sent before the search command is running, then
      // allows 300 ms more.
      while (!tracker.busy())
        Thread.sleep(10);
      Thread.sleep(300);
      tracker.abort();
      search.join();
    } finally {
      write(state, new Long(2));
    }
    // The aborted search must end in an AbortedException; the message shows what arrived instead,
    // such as "found".
    assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof AbortedException);
    tracker.startSlew(0.5, -0.5);
    tracker.stopSlew();
    tracker.startSlew(0.5, -0.5, 2.0);
    tracker.stopSlew();
    try {
      // A slew with a first rate of 3.0 is refused, while 0.5 is accepted above.
      tracker.startSlew(3.0, 0.0, 1.0);
      fail();
    } catch (TrackerException e) {
    }
  }

  @Test
  public void searchesWithTheCameras() throws Exception {
    // the camera sees the SMR at (321.5, 239.5), the tracking center is (320, 240), 1 rad a pixel
    tracker.move(1.0, 1.4, 2.0, false);
    // Per the comment above, the camera offset is 1.5 pixels in x and -0.5 in y at 1 rad per
    // pixel.
    tracker.searchUsingCamera();
    double[] at = pointing();
    // The x offset is divided by sin(zenith) to turn it into azimuth: 1.0 - 1.5 / sin(1.4) is
    // about 1.0 - 1.522 = -0.522. The y offset moves the zenith by 0.5, from 1.4 to 0.9.
    assertEquals(1.0 - 1.5 / Math.sin(1.4), at[0], 1e-4);
    assertEquals(1.4 - 0.5, at[1], 1e-4);
    // with a nominal direction and tolerances the beam is turned there and checked
    tracker.comboSearch(0.8, 1.3, 2.5, 0.01, 0.01, false);
    assertArrayEquals(new double[] { 0.8, 1.3, 2.5 }, pointing(), 1e-4);
    // With only tolerances given, the beam stays where the previous comboSearch left it, so the
    // azimuth is still 0.8.
    tracker.comboSearch(0.01, 0.01, false);
    assertEquals(0.8, pointing()[0], 1e-4);
    tracker.comboSearch(0.9, 1.2, 2.0, true);
    tracker.comboSearch();
    assertTrue(tracker.targetPresent());
  }

  @Test
  public void switchesMotorsAndTracking() throws Exception {
    // Each switch is turned back on before the test ends, so the shared tracker keeps motors on,
    // tracking on and a target present.
    tracker.changeMotorState(false);
    assertFalse(tracker.motorsOn());
    tracker.changeMotorState(true);
    assertTrue(tracker.motorsOn());
    tracker.changeTrackingState(false);
    assertFalse(tracker.trackingOn());
    tracker.changeTrackingState(true);
    assertTrue(tracker.trackingOn());
    assertTrue(tracker.targetPresent());
  }

  @Test
  public void changesDistanceModeAndTargetType() throws Exception {
    assertTrue(tracker.distanceMeasureMode() instanceof ADMOnly);
    tracker.changeDistanceMeasureMode(new UserSpecifiedDistance());
    assertTrue(tracker.distanceMeasureMode() instanceof UserSpecifiedDistance);
    tracker.changeDistanceMeasureMode(new ADMOnly());
    assertTrue(tracker.distanceMeasureMode() instanceof ADMOnly);
    try {
      // InterferometerSetByADM is refused with UnsupportedFeatureException, while ADMOnly and
      // UserSpecifiedDistance are accepted.
      tracker.changeDistanceMeasureMode(new InterferometerSetByADM());
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    tracker.changeTargetType(new SMRTargetType(0.0222));
    // The diameter reads back as 0.022225, not the 0.0222 that was set, within 1e-6.
    assertEquals(0.022225, ((SMRTargetType) tracker.targetType()).getDiameter(), 1e-6);
    tracker.changeTargetType(new WindowedSMRTargetType(0.0381));
    assertTrue(tracker.targetType() instanceof WindowedSMRTargetType);
    tracker.changeTargetType(new MirrorTargetType());
    assertTrue(tracker.targetType() instanceof MirrorTargetType);
    // Puts back a 0.0381 SMR, so later tests measure with that target type.
    tracker.changeTargetType(new SMRTargetType(0.0381));
    assertEquals(0.0381, ((SMRTargetType) tracker.targetType()).getDiameter(), 1e-6);
  }

  @Test
  public void measuresForegroundPointsAndTags() throws Exception {
    final List events = new ArrayList();
    // The listener is removed right after the read, so it collects only events from this point
    // measurement.
    MeasureDataListener l = new MeasureDataListener() {
      public void dataAvailable(MeasureDataEvent e) {
        events.add(e);
      }
    };
    tracker.addMeasureDataListener(l);
    tracker.startMeasurePoint(cfg(new NullFilter()));
    assertTrue(tracker.measureInProgress());
    // Blocks until five observations have arrived.
    MeasurePointData[] p = tracker.readMeasurePointData(5);
    tracker.stopMeasurePoint();
    tracker.removeMeasureDataListener(l);
    assertEquals(5, p.length);
    // With the tracker standing still, the last point's distance equals the current corrected
    // distance.
    assertEquals(pointing()[2], p[4].distance(), 1e-4);
    assertEquals(MeasurePointData.DATA_ACCURATE, p[4].status());
    // Events reach the listener even though data is also read in blocking mode.
    assertFalse(events.isEmpty());

    tracker.startMeasurePoint(cfg(new StdDevFilter()));
    MeasurePointData sd = tracker.readMeasurePointData();
    tracker.stopMeasurePoint();
    // With StdDevFilter, the point carries statistics.
    assertNotNull(sd.statistics());

    // Data elements come back in the order of the tag array: index 0 is the Double air temperature
    // (20.5 here) and index 1 is the Long target state.
    tracker.startMeasure(cfg(new NullFilter()), new DataTag[] { new DataTagDouble("weather.current.air_temperature.value"),
        new DataTagUnsigned32("target.state") });
    MeasureData[] d = tracker.readMeasureData(3);
    tracker.stopMeasure();
    assertEquals(3, d.length);
    assertEquals(20.5, ((Double) d[2].getDataElement(0)).doubleValue(), 0);
    assertEquals(new Long(2), d[2].getDataElement(1));
    // Both stop calls leave no foreground measurement running.
    assertFalse(tracker.measureInProgress());
  }

  @Test
  public void measuresBackgroundPointsAndTags() throws Exception {
    // Same pattern as the foreground test, through the background calls. The reads block because
    // setBkndMeasureBlocking was set in startDevice.
    tracker.startBkndMeasurePoint(cfg(new NullFilter()));
    assertTrue(tracker.bkndMeasureInProgress());
    MeasurePointData[] p = tracker.readBkndMeasurePointData(4);
    tracker.stopBkndMeasurePoint();
    assertEquals(4, p.length);
    tracker.startBkndMeasure(cfg(new NullFilter()), new DataTag[] { new DataTagDouble("weather.current.humidity.value") });
    MeasureData[] d = tracker.readBkndMeasureData(2);
    tracker.stopBkndMeasure();
    // The background tag read returns 41.0 for humidity.
    assertEquals(41.0, ((Double) d[1].getDataElement(0)).doubleValue(), 0);
    assertFalse(tracker.bkndMeasureInProgress());
  }

  @Test
  public void measuresFactoryBackgroundPointsAndTags() throws Exception {
    // Factory-background counterparts of the calls above. setFactoryBkndMeasureBlocking makes the
    // reads block.
    tracker.startFactoryBkndMeasurePoint(cfg(new NullFilter()));
    assertTrue(tracker.factoryBkndMeasureInProgress());
    MeasurePointData[] p = tracker.readFactoryBkndMeasurePointData(3);
    tracker.stopFactoryBkndMeasurePoint();
    assertEquals(3, p.length);
    tracker.startFactoryBkndMeasure(cfg(new NullFilter()), new DataTag[] { new DataTagUnsigned32("target.state") });
    MeasureData[] d = tracker.readFactoryBkndMeasureData(2);
    tracker.stopFactoryBkndMeasure();
    assertEquals(new Long(2), d[1].getDataElement(0));
    assertFalse(tracker.factoryBkndMeasureInProgress());
  }

  @Test
  public void readsAndWritesOneTimeData() throws Exception {
    DataTag[] tags = { new DataTagDouble("weather.config.air_pressure.manual"), new DataTagUnsigned32("target.state"),
        new DataTagUnsigned16("target.corrected.azimuth.status"), new DataTagUnsigned8("system.orientation") };
    // The value types follow the tag types: double gives Double, unsigned 32 gives Long, unsigned
    // 16 gives Integer, and unsigned 8 gives Short.
    Object[] v = tracker.readOneTimeData(tags);
    assertEquals(new Double(1013.25), v[0]);
    assertEquals(new Long(2), v[1]);
    assertEquals(new Integer(0), v[2]);
    assertEquals(new Short((short) 0), v[3]);
    DataTag w = new DataTagDouble("alarm.config.3.setpoint");
    // A written double reads back unchanged.
    write(w, new Double(12.5));
    assertEquals(new Double(12.5), read(w));
    try {
      // An unknown tag name makes the read throw.
      read(new DataTagDouble("no.such.tag"));
      fail();
    } catch (TrackerException e) {
    }
  }

  @Test
  public void reportsBinaryAsyncAlarmsAndHistories() throws Exception {
    final List alarms = new ArrayList();
    // Alarm numbers are added under the list's lock because events arrive on a thread other than
    // the test's.
    AlarmListener a = new AlarmListener() {
      public void alarmChanged(AlarmEvent e) {
        synchronized (alarms) {
          alarms.add(new Integer(e.getAlarm().getAlarmNumber()));
        }
      }
    };
    tracker.addAlarmListener(a);
    // the first four datagrams come at once: codes 3, 3, 1, 3 (1 = battery 1, 3 = external sensor 1)
    tracker.startAsync();
    assertTrue(tracker.asyncStarted());
    // Waits for at least four alarms, giving up quietly after 10 s; the contains check below
    // decides whether the test passes.
    waitFor(alarms, 4);
    tracker.stopAsync();
    assertFalse(tracker.asyncStarted());
    assertTrue(alarms.toString(), alarms.contains(new Integer(1)) && alarms.contains(new Integer(3)));
    // code 3 counts only while the external sensor reads without error
    DataTag sensor = new DataTagUnsigned16("weather.device.temperature.ext1.reading.status");
    // Status 1 on external sensor 1 suppresses code 3, so only battery alarm 1 should arrive. The
    // status is reset to 0 and the listener removed even if waiting fails.
    write(sensor, new Integer(1));
    alarms.clear();
    try {
      tracker.startAsync();
      waitFor(alarms, 1);
      // Leaves 300 ms for further datagrams, so that a code 3 would show up in the exact "[1]"
      // check.
      Thread.sleep(300);
      tracker.stopAsync();
    } finally {
      write(sensor, new Integer(0));
      tracker.removeAlarmListener(a);
    }
    assertEquals("[1]", alarms.toString());

    // The expected history lengths are 2 for status, 1 for alarms and 1 for diagnostics.
    assertEquals(2, tracker.statusHistory().length);
    assertEquals(1, tracker.alarmHistory().length);
    assertEquals(1, tracker.diagnosticHistory().length);
  }

  /**
   * Polls every 20 ms until the list holds n items or 10 s pass. It returns without failing on
   * timeout, so callers must assert the size themselves.
   */
  private static void waitFor(List l, int n) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end && l.size() < n)
      Thread.sleep(20);
  }

  @Test
  public void measuresLevelTemperaturesAndWeather() throws Exception {
    LevelData level = tracker.measureLevel();
    assertEquals(0.0000121, level.getRx(), 1e-12);
    assertEquals(-0.0000087, level.getRy(), 1e-12);
    MaterialTemperatureData m = tracker.measureMaterialTemperature();
    assertEquals(20.2, m.getTemperature(), 1e-9);
    // The device reports four external sensors; sensor 1 has type NullExtTemp and reads 20.1.
    assertEquals(4, tracker.numExternalTempSensors());
    assertTrue(tracker.externalTempType(1) instanceof NullExtTemp);
    assertEquals(20.1, tracker.measureExternalTempSensor(1), 1e-9);
    WeatherInformation w = tracker.getWeatherInfo();
    assertEquals(20.5, w.getAirTemperature(), 1e-9);
    tracker.changeAirTemperatureToManual(18.0);
    tracker.changeAirPressureToManual(700.0);
    tracker.changeHumidityToManual(55.0);
    w = tracker.getWeatherInfo();
    // Each source reads 2 after a manual value is set, and 1 after the switch back to hardware
    // below.
    assertEquals(2, w.getAirTemperatureSource());
    assertEquals(2, w.getAirPressureSource());
    assertEquals(2, w.getHumiditySource());
    // Manual humidity is given in percent but stored as a fraction: 55.0 becomes 0.55.
    assertEquals(new Double(0.55), read(new DataTagDouble("weather.config.humidity.manual")));
    try {
      // A manual pressure of 700.0 is accepted above, but 1000.0 is rejected.
      tracker.changeAirPressureToManual(1000.0);
      fail();
    } catch (TrackerException e) {
    }
    // Switches all three sources back to hardware so the shared tracker reports live weather
    // again.
    tracker.changeAirTemperatureToHardware();
    tracker.changeAirPressureToHardware();
    tracker.changeHumidityToHardware();
    w = tracker.getWeatherInfo();
    assertEquals(1, w.getAirTemperatureSource());
    assertEquals(1, w.getAirPressureSource());
    assertEquals(1, w.getHumiditySource());
  }

  @Test
  public void writesAndReadsFiles() throws Exception {
    File dir = Files.createTempDirectory("cypher").toFile();
    File out = new File(dir, "out.bin");
    // 3000 bytes holding each index cast to a byte, so the round trip is checked across a
    // repeating pattern larger than any single byte value.
    byte[] content = new byte[3000];
    for (int i = 0; i < content.length; i++)
      content[i] = (byte) i;
    FileOutputStream o = new FileOutputStream(out);
    o.write(content);
    o.close();
    // Copies the local file to the device path, then reads it back into a second local file for a
    // byte-by-byte comparison.
    tracker.writeFile(out.getPath(), "\\user\\copy.bin");
    File back = new File(dir, "back.bin");
    tracker.readFile(back.getPath(), "\\user\\copy.bin");
    assertArrayEquals(content, Files.readAllBytes(back.toPath()));
    try {
      // Reading a device file that does not exist throws.
      tracker.readFile(back.getPath(), "\\user\\none.bin");
      fail();
    } catch (TrackerException e) {
    }
    // an application's jar is read from the device when the application starts
    assertNull(tracker.getJarFile("stub-apps.jar"));
    // Starting Closure loads its jar, which must then hold the Closure class. The finally block
    // stops the application again.
    tracker.startApplicationFrame("Closure", "-uLength=mm,1000");
    try {
      assertNotNull(tracker.getJarFile("stub-apps.jar").getEntry("smx/tracker/appskeystone/closure/Closure.class"));
    } finally {
      tracker.stopApplicationFrame("Closure");
    }
  }

  @Test
  public void configuresAlarms() throws Exception {
    tracker.changeAlarmCfg(1, new HighAlarm(80.9));
    AlarmType t = tracker.alarmCfg(1);
    assertTrue(t instanceof HighAlarm);
    // The set point reads back without its fraction: 80.9 becomes 80.0, and 12.5 below becomes
    // 12.0.
    assertEquals(80.0, ((HighAlarm) t).getSetPoint(), 0);
    tracker.changeAlarmCfg(3, new LowAlarm(12.5));
    t = tracker.alarmCfg(3);
    assertTrue(t instanceof LowAlarm);
    assertEquals(12.0, ((LowAlarm) t).getSetPoint(), 0);
    // Both configured alarms are reset to NullAlarm before the end of the test.
    tracker.changeAlarmCfg(1, new NullAlarm());
    assertTrue(tracker.alarmCfg(1) instanceof NullAlarm);
    tracker.changeAlarmCfg(3, new NullAlarm());
    try {
      // Alarm 4 cannot be configured and throws UnsupportedFeatureException.
      tracker.changeAlarmCfg(4, new NullAlarm());
      fail();
    } catch (UnsupportedFeatureException e) {
    }
  }

  @Test
  public void connectsForTheFactory() throws Exception {
    // A separate Tracker, because the factory login closes its connection.
    Tracker f = new Tracker("TrackerCypher");
    f.setBlocking(true);
    f.connect("127.0.0.1", "user", "");
    try {
      // A factory connect while already connected as a user is refused with PermissionException.
      f.factoryConnect("127.0.0.1", "user", "");
      fail();
    } catch (PermissionException e) {
    }
    // the factory password is checked by a login of its own, then the connection is closed
    f.factoryDisconnect("password");
    assertFalse(f.connected());
    // The factory login succeeds with the "factory" user and the password that factoryDisconnect
    // accepted.
    f.factoryConnect("127.0.0.1", "factory", "password");
    assertTrue(f.connected());
    assertEquals(new Long(2), f.readOneTimeData(new DataTag[] { new DataTagUnsigned32("target.state") })[0]);
    f.factoryDisconnect("password");
    assertFalse(f.connected());
  }

  @Test
  public void drivesLedsGesturesAndCameras() throws Exception {
    // The device reports wireless, video and gesture support, so the calls below are expected to
    // succeed.
    assertTrue(tracker.wirelessCapable());
    assertTrue(tracker.videoCapable());
    assertTrue(tracker.gesturesCapable());
    tracker.changeLedState(1, 2);
    tracker.changeGestureState(true);
    assertTrue(tracker.gestureRecognitionOn());
    // Gesture recognition is switched off again before the test ends.
    tracker.changeGestureState(false);
    assertFalse(tracker.gestureRecognitionOn());
    tracker.resetCameras();
  }

  @Test
  public void streamsTargetData() throws Exception {
    final List events = new ArrayList();
    // The list is filled under its lock because events arrive on another thread.
    VideoDataListener l = new VideoDataListener() {
      public void dataAvailable(VideoDataEvent e) {
        synchronized (events) {
          events.add(e);
        }
      }
    };
    tracker.addVideoDataListener(l);
    // Streams at the four settings given: 10, 640, 480 and CAMERA_ON_LEFT_IN_FS.
    tracker.startVideo(new VideoCfg(10, 640, 480, VideoCfg.CAMERA_ON_LEFT_IN_FS));
    // Waits for at least two events, up to 10 s, before the stream is read and stopped.
    waitFor(events, 2);
    VideoData[] v = tracker.readVideoData();
    tracker.stopVideo();
    tracker.removeVideoDataListener(l);
    assertTrue(events.size() >= 2);
    assertEquals(VideoData.TARGET_TYPE, v[0].getDataType());
    // Target-type data carries text that starts with the number of targets and then their x
    // coordinates.
    assertTrue(new String(v[0].getCharData()).startsWith("targets=1 x="));
  }

  @Test
  public void reportsBatteriesAndThePowerButton() throws Exception {
    // Battery 1 reports 90 percent charge, and battery 2 reports state 1 until its alarm value is
    // set.
    assertEquals(90, tracker.batteryChargeRemaining(1));
    assertEquals(1, tracker.batteryState(2));
    // Alarm value 0x90 on battery 2 changes its state from 1 to 2; the value is reset to 0 right
    // after the check.
    write(new DataTagUnsigned32("system.power.battery2.alarm1.value"), new Long(0x90));
    assertEquals(2, tracker.batteryState(2));
    write(new DataTagUnsigned32("system.power.battery2.alarm1.value"), new Long(0));
    // battery 2 taken out
    DataTag status = new DataTagUnsigned16("system.power.battery2.percent_remaining.status");
    // Status 1 makes battery 2 report state 4, and reading its charge then throws
    // InternalDeviceFailureException. The finally block restores status 0.
    write(status, new Integer(1));
    try {
      assertEquals(4, tracker.batteryState(2));
      tracker.batteryChargeRemaining(2);
      fail();
    } catch (InternalDeviceFailureException e) {
    } finally {
      write(status, new Integer(0));
    }
    tracker.changePowerButtonState(true);
    assertTrue(tracker.powerButtonState());
    // Switching the power button on stores 2 in system.power.button.value.
    assertEquals(new Long(2), read(new DataTagUnsigned32("system.power.button.value")));
    tracker.changePowerButtonState(false);
    assertFalse(tracker.powerButtonState());
  }

  @Test
  public void switchesFollowMe() throws Exception {
    assertTrue(tracker.isFollowMeCapable());
    assertFalse(tracker.isFollowMeOn());
    tracker.changeFollowMeState(true);
    assertTrue(tracker.isFollowMeOn());
    tracker.changeFollowMeState(false);
    assertFalse(tracker.isFollowMeOn());
    // The search radius starts at 0.05 and accepts 0.2, but 21.0 is rejected.
    assertEquals(0.05, tracker.getFollowMeSearchRadius(), 0);
    tracker.changeFollowMeSearchRadius(0.2);
    assertEquals(0.2, tracker.getFollowMeSearchRadius(), 0);
    try {
      tracker.changeFollowMeSearchRadius(21.0);
      fail();
    } catch (TrackerException e) {
    }
    // firmware 1.1 has no follow-me
    DataTag firmware = new DataTagUnsigned32("system.version.mcu_firmware.num.value");
    // Keeps the current firmware value so the finally block can put it back.
    Object was = read(firmware);
    // Per the comment above, this value stands for firmware 1.1; with it, follow-me reports
    // neither capable nor on.
    write(firmware, new Long(0x01010000L));
    try {
      assertFalse(tracker.isFollowMeCapable());
      assertFalse(tracker.isFollowMeOn());
    } finally {
      write(firmware, was);
    }
  }

  @Test
  public void rebootsAndReconnects() throws Exception {
    // the driver waits 30 s before it reconnects
    Tracker r = new Tracker("TrackerCypher");
    r.setBlocking(true);
    r.connect("127.0.0.1", "user", "");
    // Returns only once the driver has reconnected, so the tracker is connected and sees its
    // target right afterwards.
    r.reboot();
    assertTrue(r.connected());
    assertTrue(r.targetPresent());
    r.disconnect();
  }
}
