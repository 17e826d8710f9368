/*
 * JUnit tests that drive the Tracker API of the TrackerKeystone driver against a TrackerDevice
 * started with the "keystone" personality. The class starts one device and one shared Tracker
 * connection once for all tests; most tests reuse that connection. Tests that change device state
 * through one-time data writes (laser state, target state, status bits) put it back, mostly in
 * finally blocks, so the next test sees a ready tracker. The helpers cfg, onePoint and
 * onePointData build the common measurement configuration and take a single foreground point. Each
 * test is cut off after 30 seconds by the Timeout rule.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import smx.stub.device.TrackerDevice;
import smx.tracker.event.AlarmListener;
import smx.tracker.event.BkndMeasureDataEvent;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.FactoryBkndMeasureDataEvent;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataEvent;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.StatusListener;

/** TrackerKeystone jobs through Tracker, against the stand-in device (keystone personality). */
public class KeystoneDeviceTest {

  /**
   * Guards against blocking reads or searches that never return, so a hung call fails the test
   * rather than the whole run.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(30);

  /**
   * Shared by all tests and stopped in disconnectAndStopDevice.
   */
  private static TrackerDevice device;
  /**
   * Shared connection, logged in as "user", so it has standard but not admin privilege, as
   * refusesUnknownUsersOtherDriverTypesAndBadCommands checks.
   */
  private static Tracker tracker;

  @BeforeClass
  public static void startDeviceAndConnect() throws Exception {
    device = TrackerDevice.start("keystone", 0, null);
    // Set before the Tracker is built or connected so that file transfers reach this device; the
    // port is read back from the device rather than fixed here.
    System.setProperty("smx.ftp.port", "" + device.getPort());
    tracker = new Tracker("TrackerKeystone");
    // Blocking mode on all three measurement channels makes each read call wait for data instead
    // of returning early.
    tracker.setBlocking(true);
    tracker.setBkndMeasureBlocking(true);
    tracker.setFactoryBkndMeasureBlocking(true);
    tracker.connect("127.0.0.1", "user", "");
    tracker.initialize();
  }

  @AfterClass
  public static void disconnectAndStopDevice() throws Exception {
    // The null checks keep cleanup from throwing when setup failed part way.
    if (tracker != null)
      tracker.disconnect();
    if (device != null)
      device.stop();
  }

  /**
   * All measurements here share this configuration and differ only in the filter.
   */
  private static MeasureCfg cfg(Filter filter) {
    return new MeasureCfg(1, filter, new NullStartTrigger(), new IntervalTrigger(200));
  }

  @Test
  public void identifiesTheTypeConnectsAndDisconnects() throws Exception {
    // The Tracker is built from an address instead of a type name, and getTrackerType must still
    // report the device's type.
    Tracker t = new Tracker("127.0.0.1");
    assertEquals("TrackerKeystone", t.getTrackerType());
    t.setBlocking(true);
    t.connect("127.0.0.1", "admin", "");
    assertTrue(t.connected());
    assertTrue(t.standardPrivilege());
    assertTrue(t.adminPrivilege());
    assertFalse(t.factoryPrivilege());
    assertEquals("Y02000123456", t.getSerialNumber());
    // A second connect on a live connection has to throw AlreadyConnectedException rather than
    // reconnect.
    try {
      t.connect("127.0.0.1", "admin", "");
      fail();
    } catch (AlreadyConnectedException e) {
    }
    // Disconnect must succeed while async messages are started and a foreground measurement is
    // still running.
    t.startAsync();
    t.startMeasurePoint(cfg(new NullFilter()));
    t.disconnect();
    assertFalse(t.connected());
    // After disconnect, privilege queries throw NotConnectedException instead of returning false.
    try {
      t.adminPrivilege();
      fail();
    } catch (NotConnectedException e) {
    }
  }

  @Test
  public void refusesUnknownUsersOtherDriverTypesAndBadCommands() throws Exception {
    Tracker t = new Tracker("TrackerKeystone");
    t.setBlocking(true);
    // An unknown user makes connect throw ConnectFailedException and leaves the Tracker
    // disconnected.
    try {
      t.connect("127.0.0.1", "nobody", "");
      fail();
    } catch (ConnectFailedException e) {
    }
    assertFalse(t.connected());
    // A driver type that does not match the device is refused, and the message names the device's
    // real type in quotes; indexOf > 0 also requires that it is not at the start of the message.
    Tracker other = new Tracker("Tracker4xxx");
    other.setBlocking(true);
    try {
      other.connect("127.0.0.1", "user", "");
      fail();
    } catch (TrackerException e) {
      assertTrue(e.getMessage(), e.getMessage().indexOf("\"TrackerKeystone\"") > 0);
    }
    assertTrue(tracker.standardPrivilege());
    assertFalse(tracker.adminPrivilege());
    try {
      // Runs on the shared connection; a command the device does not accept raises
      // BadCommandException.
      tracker.command("target bogus", 1);
      fail();
    } catch (BadCommandException e) {
    }
  }

  @Test
  public void initializesAndHomes() throws Exception {
    assertTrue(tracker.readyToInitialize(true));
    assertTrue(tracker.initialized());
    DataTag[] laser = {new DataTagUnsigned32("position_device.interferometer.laser_control.state")};
    // Unsigned32 tags take Long values here, Unsigned16 tags take Integer and Double tags take
    // Double. Laser state 1 makes the tracker report not ready.
    tracker.writeOneTimeData(laser, new Object[] {new Long(1)});
    try {
      assertFalse(tracker.readyToInitialize(true));
      tracker.initialize();
      fail();
    } catch (TrackerException e) {
      assertEquals("Tracker is not ready.", e.getMessage());
    } finally {
      // Restores laser state 2 even when an assertion fails, so later tests can initialize.
      tracker.writeOneTimeData(laser, new Object[] {new Long(2)});
    }
    tracker.initialize();
    assertTrue(tracker.motorsOn());
    // After homing, onePoint must return the fixed home azimuth, zenith and distance asserted
    // below.
    tracker.home(false);
    double[] p = onePoint();
    assertEquals(0.0174533, p[0], 1e-5);
    assertEquals(Math.PI / 2, p[1], 1e-5);
    assertEquals(0.21, p[2], 1e-4);
  }

  @Test
  public void movesSearchesAndAborts() throws Exception {
    tracker.move(1.0, 1.5, 3.0, false);
    double[] p = onePoint();
    assertEquals(1.0, p[0], 1e-5);
    assertEquals(1.5, p[1], 1e-5);
    assertEquals(3.0, p[2], 1e-4);
    // The fifth argument makes the move relative to the last position: 1.0+0.1=1.1, 1.5-0.1=1.4,
    // 3.0+0.5=3.5.
    tracker.move(0.1, -0.1, 0.5, false, true);
    p = onePoint();
    assertEquals(1.1, p[0], 1e-5);
    assertEquals(1.4, p[1], 1e-5);
    assertEquals(3.5, p[2], 1e-4);
    tracker.search(0.7, 1.2);
    p = onePoint();
    assertEquals(0.7, p[0], 1e-5);
    assertEquals(1.2, p[1], 1e-5);
    // The one-argument search is only checked on azimuth.
    tracker.search(0.2);
    assertEquals(0.2, onePoint()[0], 1e-5);
    DataTag[] state = {new DataTagUnsigned32("target.state")};
    // Target state 0 takes the target away, so the next search cannot finish on its own and must
    // be aborted.
    tracker.writeOneTimeData(state, new Object[] {new Long(0)});
    assertFalse(tracker.targetPresent());
    // A one-element array lets the anonymous thread hand back either the word "found" or the
    // exception it caught.
    final Object[] outcome = new Object[1];
    Thread search = new Thread() {
      public void run() {
        try {
          tracker.search(0.3, 1.2);
          outcome[0] = "found";
        } catch (Exception e) {
          outcome[0] = e;
        }
      }
    };
    search.start();
    // Waits until the device reports the search as running, so abort is not sent before there is
    // anything to abort.
    while (!tracker.busy())
      Thread.sleep(10);
    Thread.sleep(300);
    tracker.abort();
    search.join();
    // Restores target state 2 before asserting, so a failed assertion does not leave the target
    // missing.
    tracker.writeOneTimeData(state, new Object[] {new Long(2)});
    assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof AbortedException);
    assertTrue(tracker.targetPresent());
    assertTrue(tracker.targetLocationValid());
  }

  @Test
  public void switchesMotorsAndTracking() throws Exception {
    // Each state is switched off and back on, leaving motors and tracking on for later tests.
    tracker.changeMotorState(false);
    assertFalse(tracker.motorsOn());
    tracker.changeMotorState(true);
    assertTrue(tracker.motorsOn());
    tracker.changeTrackingState(false);
    assertFalse(tracker.trackingOn());
    tracker.changeTrackingState(true);
    assertTrue(tracker.trackingOn());
  }

  @Test
  public void changesDistanceModeAndTargetType() throws Exception {
    assertTrue(tracker.interferometerCapable());
    assertTrue(tracker.admCapable());
    // Because the tracker is not ADM-only capable, ADMOnly mode is refused with
    // UnsupportedFeatureException below.
    assertFalse(tracker.admOnlyCapable());
    tracker.changeDistanceMeasureMode(new InterferometerSetByADM());
    assertTrue(tracker.distanceMeasureMode() instanceof InterferometerSetByADM);
    tracker.changeDistanceMeasureMode(new InterferometerOnly());
    assertTrue(tracker.distanceMeasureMode() instanceof InterferometerOnly);
    try {
      tracker.changeDistanceMeasureMode(new ADMOnly());
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    tracker.changeTargetType(new SMRTargetType(0.0127));
    assertEquals(0.0127, ((SMRTargetType) tracker.targetType()).getDiameter(), 1e-9);
    tracker.changeTargetType(new WindowedSMRTargetType(0.022225));
    assertEquals(0.022225, ((WindowedSMRTargetType) tracker.targetType()).getDiameter(), 1e-9);
    tracker.changeTargetType(new MirrorTargetType());
    assertTrue(tracker.targetType() instanceof MirrorTargetType);
    // The device offers seven target types.
    assertEquals(7, tracker.availableTargetType().length);
    // Sets an SMR target again at the end, so the shared connection is not left on a mirror
    // target.
    tracker.changeTargetType(new SMRTargetType(0.0381));
  }

  /** One foreground point, as azimuth, zenith, distance. */
  private static double[] onePoint() throws Exception {
    MeasurePointData d = onePointData();
    return new double[] {d.azimuth(), d.zenith(), d.distance()};
  }

  /**
   * Starts a foreground measurement, blocks for one point and stops in finally, so a failed read
   * does not leave a measurement running that would clash with the next start.
   */
  private static MeasurePointData onePointData() throws Exception {
    tracker.startMeasurePoint(cfg(new NullFilter()));
    try {
      return tracker.readMeasurePointData();
    } finally {
      tracker.stopMeasurePoint();
    }
  }

  @Test
  public void ratesPointsByTheirStatusBits() throws Exception {
    DataTag[] status = {new DataTagUnsigned16("target.corrected.azimuth.status"),
        new DataTagUnsigned16("target.corrected.distance.status")};
    try {
      // Azimuth status 0 with distance status 2 rates the point DATA_INACCURATE; azimuth status 1
      // rates it DATA_ERROR; both 0 give DATA_ACCURATE.
      tracker.writeOneTimeData(status, new Object[] {new Integer(0), new Integer(2)});
      assertEquals(MeasurePointData.DATA_INACCURATE, onePointData().status());
      tracker.writeOneTimeData(status, new Object[] {new Integer(1), new Integer(2)});
      assertEquals(MeasurePointData.DATA_ERROR, onePointData().status());
    } finally {
      // Clears both status bits even on failure, since other tests expect accurate points.
      tracker.writeOneTimeData(status, new Object[] {new Integer(0), new Integer(0)});
    }
    assertEquals(MeasurePointData.DATA_ACCURATE, onePointData().status());
  }

  @Test
  public void measuresPointsInForegroundBackgroundAndFactoryBackground() throws Exception {
    // Synchronized because the listeners may add entries from another thread while the test thread
    // reads the list.
    final List events = Collections.synchronizedList(new ArrayList());
    MeasureDataListener fg = new MeasureDataListener() {
      public void dataAvailable(MeasureDataEvent e) {
        events.add("fg");
      }
    };
    BkndMeasureDataListener bg = new BkndMeasureDataListener() {
      public void dataAvailable(BkndMeasureDataEvent e) {
        events.add("bg");
      }
    };
    FactoryBkndMeasureDataListener fb = new FactoryBkndMeasureDataListener() {
      public void dataAvailable(FactoryBkndMeasureDataEvent e) {
        events.add("fb");
      }
    };
    tracker.addMeasureDataListener(fg);
    tracker.addBkndMeasureDataListener(bg);
    tracker.addFactoryBkndMeasureDataListener(fb);
    try {
      // All three channels then run at the same position, so each can be checked against 0.5, 1.4
      // and 2.5.
      tracker.move(0.5, 1.4, 2.5, false);
      tracker.startBkndMeasurePoint(cfg(new NullFilter()));
      tracker.startFactoryBkndMeasurePoint(cfg(new AverageFilter()));
      // Only the foreground channel uses StdDevFilter, which is why only f[0] is checked for
      // MeasurePointStdDev statistics.
      tracker.startMeasurePoint(cfg(new StdDevFilter()));
      assertTrue(tracker.measureInProgress());
      assertTrue(tracker.bkndMeasureInProgress());
      assertTrue(tracker.factoryBkndMeasureInProgress());
      MeasurePointData[] f = tracker.readMeasurePointData(3);
      MeasurePointData[] b = tracker.readBkndMeasurePointData(3);
      MeasurePointData[] x = tracker.readFactoryBkndMeasurePointData(3);
      for (int i = 0; i < 3; i++) {
        assertEquals(0.5, f[i].azimuth(), 1e-5);
        assertEquals(1.4, b[i].zenith(), 1e-5);
        assertEquals(2.5, x[i].distance(), 1e-4);
        assertEquals(MeasurePointData.DATA_ACCURATE, f[i].status());
      }
      assertTrue(f[0].statistics() instanceof MeasurePointStdDev);
      assertTrue(((MeasurePointStdDev) f[0].statistics()).azimuthStdDev() > 0);
      assertTrue(f[1].time() >= f[0].time());
    } finally {
      // Stops every channel and removes every listener even on failure, so later tests start with
      // no measurement in progress.
      tracker.stopMeasurePoint();
      tracker.stopBkndMeasurePoint();
      tracker.stopFactoryBkndMeasurePoint();
      tracker.removeMeasureDataListener(fg);
      tracker.removeBkndMeasureDataListener(bg);
      tracker.removeFactoryBkndMeasureDataListener(fb);
    }
    assertFalse(tracker.measureInProgress());
    assertFalse(tracker.bkndMeasureInProgress());
    assertFalse(tracker.factoryBkndMeasureInProgress());
    // Only asks that each channel fired at least once, not how often.
    assertTrue(events.contains("fg") && events.contains("bg") && events.contains("fb"));
  }

  @Test
  public void measuresTags() throws Exception {
    DataTag[] tags = {new DataTagDouble("weather.current.air_temperature.value"),
        new DataTagUnsigned32("target.state"), new DataTagUnsigned16("target.corrected.distance.status")};
    // The values in each MeasureData come back in the order of the tags: air temperature 20.5,
    // target state 2, distance status 0.
    tracker.startMeasure(cfg(new NullFilter()), tags);
    try {
      MeasureData[] d = tracker.readMeasureData(2);
      assertEquals(3, d[1].getNumDataElements());
      assertEquals(20.5, ((Double) d[1].getDataElement(0)).doubleValue(), 1e-9);
      assertEquals(2L, ((Long) d[1].getDataElement(1)).longValue());
      assertEquals(0, ((Integer) d[1].getDataElement(2)).intValue());
    } finally {
      tracker.stopMeasure();
    }
    tracker.startBkndMeasure(cfg(new NullFilter()), tags);
    try {
      // One background record is enough to check that the Long target state comes back as 2.
      assertEquals(2L, ((Long) tracker.readBkndMeasureData(1)[0].getDataElement(1)).longValue());
    } finally {
      tracker.stopBkndMeasure();
    }
  }

  @Test
  public void readsAndWritesOneTimeData() throws Exception {
    DataTag[] tags = {new DataTagDouble("weather.config.air_temperature.manual"),
        new DataTagUnsigned32("target_camera.gesture_mode"), new DataTagUnsigned16("system.serial_num.status")};
    // Each value's wrapper type matches its tag type, and readOneTimeData returns the same types.
    tracker.writeOneTimeData(tags, new Object[] {new Double(18.25), new Long(7), new Integer(0)});
    Object[] v = tracker.readOneTimeData(tags);
    assertEquals(new Double(18.25), v[0]);
    assertEquals(new Long(7), v[1]);
    assertEquals(new Integer(0), v[2]);
    try {
      // An unknown tag raises PermissionException.
      tracker.readOneTimeData(new DataTag[] {new DataTagDouble("no.such.tag")});
      fail();
    } catch (PermissionException e) {
    }
    // A read of a single tag returns the value written above together with the others.
    assertEquals(new Long(7), tracker.readOneTimeData(new DataTag[] {tags[1]})[0]);
  }

  @Test
  public void deliversAsyncMessagesAndHistories() throws Exception {
    final List got = Collections.synchronizedList(new ArrayList());
    StatusListener s = new StatusListener() {
      public void statusChanged(smx.tracker.event.StatusEvent e) {
        got.add("S" + e.getStatus().getCode() + e.getStatus().getState());
      }
    };
    AlarmListener a = new AlarmListener() {
      public void alarmChanged(smx.tracker.event.AlarmEvent e) {
        got.add("A" + e.getAlarm().getAlarmNumber() + e.getAlarm().getState());
      }
    };
    ChangeListener c = new ChangeListener() {
      public void changeOccurred(smx.tracker.event.ChangeEvent e) {
        got.add("C" + e.getChange().getCode() + e.getChange().getRelatedData());
      }
    };
    DiagnosticListener d = new DiagnosticListener() {
      public void diagnosticReported(smx.tracker.event.DiagnosticEvent e) {
        got.add("D" + e.getDiagnostic().getCode());
      }
    };
    tracker.addStatusListener(s);
    tracker.addAlarmListener(a);
    tracker.addChangeListener(c);
    tracker.addDiagnosticListener(d);
    tracker.startAsync();
    try {
      assertTrue(tracker.asyncStarted());
      // Polls every 50 ms for at most 100 rounds (about 5 seconds), stopping as soon as four
      // messages have arrived.
      for (int i = 0; i < 100 && got.size() < 4; i++)
        Thread.sleep(50);
    } finally {
      tracker.stopAsync();
      tracker.removeStatusListener(s);
      tracker.removeAlarmListener(a);
      tracker.removeChangeListener(c);
      tracker.removeDiagnosticListener(d);
    }
    assertFalse(tracker.asyncStarted());
    // Each entry is a prefix letter followed by code and state, so "A1true" means alarm 1 switched
    // on.
    assertTrue(got.toString(), got.contains("S" + Status.MEASURING + true) && got.contains("A1true")
        && got.contains("C" + Change.TRACKING_MODE + true) && got.contains("D" + Diagnostic.INTERNAL_FAILURE));
    // The histories are checked after async messages have stopped; each holds exactly the entries
    // asserted below.
    Status[] st = tracker.statusHistory();
    assertEquals(2, st.length);
    assertEquals(Status.NEED_DISTANCE_RESET, st[0].getCode());
    assertTrue(st[0].getState());
    assertEquals(Status.LASER_NOT_LOCKED, st[1].getCode());
    assertFalse(st[1].getState());
    Alarm[] al = tracker.alarmHistory();
    assertEquals(1, al.length);
    assertEquals(2, al[0].getAlarmNumber());
    assertFalse(al[0].getState());
    Diagnostic[] dg = tracker.diagnosticHistory();
    assertEquals(1, dg.length);
    assertEquals(Diagnostic.INTERNAL_FAILURE, dg[0].getCode());
  }

  @Test
  public void measuresLevelTemperaturesAndWeather() throws Exception {
    assertTrue(tracker.levelCapable());
    LevelData l = tracker.measureLevel();
    assertEquals(0.0000121, l.getRx(), 1e-12);
    assertEquals(-0.0000087, l.getRy(), 1e-12);
    assertEquals(0.0000033, l.getRz(), 1e-12);
    MaterialTemperatureData m = tracker.measureMaterialTemperature();
    assertEquals(20.2, m.getTemperature(), 1e-9);
    assertEquals(1, m.getSensorCount());
    assertEquals(8, tracker.numExternalTempSensors());
    assertFalse(tracker.externalTempTypeChangeable());
    assertTrue(tracker.externalTempType(3) instanceof NullExtTemp);
    // Sensor 3 reads 20.3, while index 9 lies outside the eight sensors and raises
    // UnsupportedFeatureException.
    assertEquals(20.3, tracker.measureExternalTempSensor(3), 1e-9);
    try {
      tracker.measureExternalTempSensor(9);
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    WeatherInformation w = tracker.getWeatherInfo();
    assertEquals(20.5, w.getAirTemperature(), 1e-9);
    assertEquals(1013.25, w.getAirPressure(), 1e-9);
    assertEquals(41.0, w.getHumidity(), 1e-9);
    // The manual value is written to the same tag that readsAndWritesOneTimeData sets, and the
    // source becomes 2; returning to hardware makes it 1.
    tracker.changeAirTemperatureToManual(19.0);
    assertEquals(2, tracker.getWeatherInfo().getAirTemperatureSource());
    assertEquals(new Double(19.0), tracker.readOneTimeData(
        new DataTag[] {new DataTagDouble("weather.config.air_temperature.manual")})[0]);
    try {
      // A manual air temperature of 61.0 is refused, while 19.0 above is accepted.
      tracker.changeAirTemperatureToManual(61.0);
      fail();
    } catch (TrackerException e) {
    }
    tracker.changeAirTemperatureToHardware();
    assertEquals(1, tracker.getWeatherInfo().getAirTemperatureSource());
  }

  @Test
  public void writesAndReadsFiles() throws Exception {
    File dir = Files.createTempDirectory("keystone10").toFile();
    File out = new File(dir, "out.bin");
    File in = new File(dir, "in.bin");
    byte[] data = new byte[3000];
    // The pattern keeps the low byte of i*7, for example i=40 gives 280, stored as 24, so the file
    // is not one repeated byte.
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) (i * 7);
    FileOutputStream fo = new FileOutputStream(out);
    fo.write(data);
    fo.close();
    // Device paths use backslashes; the round trip must return the exact bytes that were written.
    tracker.writeFile(out.getPath(), "\\user\\test.bin");
    tracker.readFile(in.getPath(), "\\user\\test.bin");
    assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(in.toPath())));
    try {
      // Reading a file that is not on the device raises PermissionException.
      tracker.readFile(in.getPath(), "\\user\\missing.bin");
      fail();
    } catch (PermissionException e) {
    }
    in.delete();
    out.delete();
    dir.delete();
  }

  @Test
  public void changesAlarmConfiguration() throws Exception {
    // Each alarm index keeps its own configuration, and alarmCfg returns it with the same type and
    // values.
    tracker.changeAlarmCfg(2, new DeviationAlarm(21.0, 1.5));
    DeviationAlarm d = (DeviationAlarm) tracker.alarmCfg(2);
    assertEquals(21.0, d.getSetPoint(), 1e-9);
    assertEquals(1.5, d.getDeviation(), 1e-9);
    tracker.changeAlarmCfg(3, new LowAlarm(15.0));
    assertEquals(15.0, ((LowAlarm) tracker.alarmCfg(3)).getSetPoint(), 1e-9);
    // NullAlarm replaces the earlier LowAlarm on index 3.
    tracker.changeAlarmCfg(3, new NullAlarm());
    assertTrue(tracker.alarmCfg(3) instanceof NullAlarm);
  }
}
