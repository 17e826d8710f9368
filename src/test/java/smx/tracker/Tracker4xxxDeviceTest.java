/*
 * Drives the Tracker API with the "Tracker4xxx" driver against a TrackerDevice started locally
 * with the "4xxx" personality. Class setup builds one connected and initialized Tracker that most
 * tests share, and sets all three of its measurement streams (foreground, background and factory
 * background) to blocking. A few tests open a Tracker of their own to check connection and async
 * life cycles. The device's port goes into the smx.ftp.port system property before connecting, so
 * file transfers reach the same device. The shared tracker carries state from test to test and
 * JUnit fixes no test order, so tests that change the device put it back, mostly in finally
 * blocks.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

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

/** Tracker4xxx jobs through Tracker, against the stand-in device (4xxx personality). */
public class Tracker4xxxDeviceTest {

  /**
   * Each test fails once it runs past 30 seconds, so a blocking read or a wait that never ends
   * fails the test instead of stalling the build.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(30);

  /**
   * Started once for the class and stopped in disconnectAndStopDevice; the port the tracker uses
   * is read back from it with getPort.
   */
  private static TrackerDevice device;
  private static Tracker tracker;

  @BeforeClass
  public static void startDeviceAndConnect() throws Exception {
    device = TrackerDevice.start("4xxx", 0, null);
    // Set before the Tracker is built and connected, so any later read of smx.ftp.port sees this
    // device's port.
    System.setProperty("smx.ftp.port", "" + device.getPort());
    tracker = new Tracker("Tracker4xxx");
    // The tests read fixed counts of samples from all three streams and index into the full
    // arrays, so each stream is made blocking here once for the whole class.
    tracker.setBlocking(true);
    tracker.setBkndMeasureBlocking(true);
    tracker.setFactoryBkndMeasureBlocking(true);
    tracker.connect("127.0.0.1", "user", "");
    // Initialization happens once here; initializesHomesAndTurnsToBacksight only checks that it
    // took.
    tracker.initialize();
  }

  @AfterClass
  public static void disconnectAndStopDevice() throws Exception {
    // The null checks cover a setup that failed before one of the fields was assigned.
    if (tracker != null)
      tracker.disconnect();
    if (device != null)
      device.stop();
  }

  private static MeasureCfg cfg(Filter filter) {
    // Uses no start trigger and a 200 interval continue trigger, with the caller's filter.
    return new MeasureCfg(1, filter, new NullStartTrigger(), new IntervalTrigger(200));
  }

  /** One foreground point, as azimuth, vertical angle, distance. */
  private static double[] onePoint() throws Exception {
    // The foreground stream holds the control connection, so it is stopped in finally even when
    // the read throws; otherwise later commands would get InterfaceBusyException.
    tracker.startMeasurePoint(cfg(new NullFilter()));
    try {
      MeasurePointData d = tracker.readMeasurePointData();
      return new double[] {d.azimuth(), d.zenith(), d.distance()};
    } finally {
      tracker.stopMeasurePoint();
    }
  }

  /**
   * Writes az_corrected.status; movesAndSearches writes 2 so that targetLocationValid reports
   * false and a search really runs, then writes 0 to undo it.
   */
  private static void setAzimuthStatus(int status) throws Exception {
    tracker.writeOneTimeData(new DataTag[] {new DataTagUnsigned16("az_corrected.status")},
        new Object[] {new Integer(status)});
  }

  @Test
  public void identifiesTheTypeConnectsAndDisconnects() throws Exception {
    // Built from an address rather than a type name, the Tracker learns its type from the device
    // before any connect.
    Tracker t = new Tracker("127.0.0.1");
    assertEquals("Tracker4xxx", t.getTrackerType());
    t.setBlocking(true);
    t.connect("127.0.0.1", "admin", "");
    assertTrue(t.connected());
    // Logging in as "admin" grants admin privilege but not factory privilege.
    assertTrue(t.adminPrivilege());
    assertFalse(t.factoryPrivilege());
    assertEquals("4xxx", t.getSerialNumber());
    // A second connect on a connected Tracker throws AlreadyConnectedException instead of
    // reconnecting.
    try {
      t.connect("127.0.0.1", "admin", "");
      fail();
    } catch (AlreadyConnectedException e) {
    }
    t.disconnect();
    assertFalse(t.connected());
    try {
      // A driver for another type is refused. The message quotes the type the device reports, and
      // indexOf > 0 checks that the quoted name appears after the message start.
      Tracker k = new Tracker("TrackerKeystone");
      k.setBlocking(true);
      k.connect("127.0.0.1", "user", "");
      fail();
    } catch (TrackerException e) {
      assertTrue(e.getMessage().indexOf("\"Tracker4xxx\"") > 0);
    }
  }

  @Test
  public void initializesHomesAndTurnsToBacksight() throws Exception {
    assertTrue(tracker.readyToInitialize(true));
    assertTrue(tracker.initialized());
    // home(false) moves to the device's home position, whose coordinates the next three asserts
    // check through a foreground point.
    tracker.home(false);
    double[] p = onePoint();
    assertEquals(0.0174533, p[0], 1e-5);
    assertEquals(0.001, p[1], 1e-5);
    assertEquals(0.21, p[2], 1e-4);
    assertFalse(tracker.backsightOrientation());
    // Toggling twice puts the tracker back in front-sight orientation for the later tests.
    tracker.toggleSightOrientation();
    assertTrue(tracker.backsightOrientation());
    tracker.toggleSightOrientation();
    assertFalse(tracker.backsightOrientation());
  }

  @Test
  public void movesAndSearches() throws Exception {
    // The four-argument move takes absolute azimuth, zenith and distance, and the point read back
    // matches them.
    tracker.move(1.0, 0.3, 3.0, false);
    double[] p = onePoint();
    assertEquals(1.0, p[0], 1e-5);
    assertEquals(0.3, p[1], 1e-5);
    assertEquals(3.0, p[2], 1e-4);
    // Through this five-argument form, the values 2.0, 0.0, 0.0 read back as azimuth 0, zenith 0
    // and distance 2.0, so it does not take its first value as an azimuth.
    tracker.move(2.0, 0.0, 0.0, false, false);
    p = onePoint();
    assertEquals(0.0, p[0], 1e-5);
    assertEquals(0.0, p[1], 1e-5);
    assertEquals(2.0, p[2], 1e-4);
    try {
      // A raw command whose operands are not numbers is rejected with BadCommandException.
      tracker.command("moveto x y z a c3", 1000);
      fail();
    } catch (BadCommandException e) {
    }

    // A search runs only while the target location is not valid.
    assertTrue(tracker.targetLocationValid());
    // The location is valid, so this search leaves the beam where it was, and the azimuth stays at
    // the 0.0 left by the previous move.
    tracker.search(0.5, 0.5);
    assertEquals(0.0, onePoint()[0], 1e-5);
    // Status 2 makes the location invalid, so the searches below move the beam; the finally block
    // writes 0 back even if an assert fails.
    setAzimuthStatus(2);
    try {
      assertFalse(tracker.targetLocationValid());
      tracker.search(0.1, 0.2);
      p = onePoint();
      assertEquals(0.1, p[0], 1e-5);
      assertEquals(0.2, p[1], 1e-5);
      // Starting from the (0.1, 0.2) that search(0.1, 0.2) left, the one-argument search must
      // change azimuth plus zenith by 0.05 in total; the assert checks only that sum, not how it
      // is split.
      tracker.search(0.05);
      double[] q = onePoint();
      assertEquals(0.05, q[0] - p[0] + q[1] - p[1], 1e-5);
    } finally {
      setAzimuthStatus(0);
    }
    // Once the status is back at 0, the target counts as present again.
    assertTrue(tracker.targetPresent());
  }

  @Test
  public void switchesMotorsAndTracking() throws Exception {
    // Each switch goes off and then back on, so the shared tracker ends with motors and tracking
    // on; measuresPointsInForegroundBackgroundAndFactoryBackground asserts motorsOn at its end.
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
    assertTrue(tracker.levelCapable());
    // This mode sets adm_auto_adjust.int_output to 1, read back as a Long as every
    // DataTagUnsigned32 value is.
    tracker.changeDistanceMeasureMode(new InterferometerSetByADM());
    assertTrue(tracker.distanceMeasureMode() instanceof InterferometerSetByADM);
    assertEquals(new Long(1), tracker.readOneTimeData(
        new DataTag[] {new DataTagUnsigned32("adm_auto_adjust.int_output")})[0]);
    tracker.move(0.5, 0.4, 2.5, false);
    tracker.changeDistanceMeasureMode(new InterferometerOnly());
    assertTrue(tracker.distanceMeasureMode() instanceof InterferometerOnly);
    // ADMOnly is refused with UnsupportedFeatureException even though admCapable reports true.
    try {
      tracker.changeDistanceMeasureMode(new ADMOnly());
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    tracker.changeTargetType(new SMRTargetType(0.0127));
    assertEquals(0.0127, ((SMRTargetType) tracker.targetType()).getDiameter(), 1e-9);
    tracker.changeTargetType(new MirrorTargetType());
    assertTrue(tracker.targetType() instanceof MirrorTargetType);
    // A 0.05 diameter is accepted but reads back as 0.0, while 0.0127 and 0.0381 come back
    // unchanged.
    tracker.changeTargetType(new SMRTargetType(0.05));
    assertEquals(0.0, ((SMRTargetType) tracker.targetType()).getDiameter(), 1e-9);
    assertEquals(5, tracker.availableTargetType().length);
    // Ending on a 0.0381 SMR puts the target type back for the later tests.
    tracker.changeTargetType(new SMRTargetType(0.0381));
    assertEquals(0.0381, ((SMRTargetType) tracker.targetType()).getDiameter(), 1e-9);
  }

  @Test
  public void measuresPointsInForegroundBackgroundAndFactoryBackground() throws Exception {
    // Synchronized because the listeners run on driver threads while the test thread reads the
    // list at the end.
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
      tracker.move(0.5, 0.4, 2.5, false);
      // Background streams first: the foreground stream holds the control connection.
      tracker.startBkndMeasurePoint(cfg(new NullFilter()));
      // The three streams use different filters; only the foreground one uses StdDevFilter, so
      // only its samples carry statistics.
      tracker.startFactoryBkndMeasurePoint(cfg(new AverageFilter()));
      tracker.startMeasurePoint(cfg(new StdDevFilter()));
      assertTrue(tracker.measureInProgress());
      assertTrue(tracker.bkndMeasureInProgress());
      assertTrue(tracker.factoryBkndMeasureInProgress());
      // Each blocking read returns three samples. All of them point at the (0.5, 0.4, 2.5) set by
      // the move, though each stream is checked on a different coordinate.
      MeasurePointData[] f = tracker.readMeasurePointData(3);
      MeasurePointData[] b = tracker.readBkndMeasurePointData(3);
      MeasurePointData[] x = tracker.readFactoryBkndMeasurePointData(3);
      for (int i = 0; i < 3; i++) {
        assertEquals(0.5, f[i].azimuth(), 1e-5);
        assertEquals(0.4, b[i].zenith(), 1e-5);
        assertEquals(2.5, x[i].distance(), 1e-4);
        assertEquals(MeasurePointData.DATA_ACCURATE, f[i].status());
      }
      assertTrue(f[0].statistics() instanceof MeasurePointStdDev);
      // A positive azimuth standard deviation requires spread among the samples the filter
      // combines.
      assertTrue(((MeasurePointStdDev) f[0].statistics()).azimuthStdDev() > 0);
      // Sample times do not go backwards within the foreground stream.
      assertTrue(f[1].time() >= f[0].time());
      // The control connection carries the foreground stream: other commands wait for its end.
      try {
        tracker.motorsOn();
        fail();
      } catch (InterfaceBusyException e) {
      }
    } finally {
      // All streams are stopped and all listeners removed in finally, so later tests on the shared
      // tracker neither hit InterfaceBusyException nor feed these lists.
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
    // The event list is the failure message, so a failure shows which stream kinds did deliver.
    assertTrue(events.toString(), events.contains("fg") && events.contains("bg") && events.contains("fb"));
    // After the foreground stream stops, the control connection answers commands again.
    assertTrue(tracker.motorsOn());
  }

  @Test
  public void measuresTags() throws Exception {
    // One tag of each width; values come back typed by tag class as Double, Long, Integer and
    // Short.
    DataTag[] tags = {new DataTagDouble("humidity.output"), new DataTagUnsigned32("target_state.int_output"),
        new DataTagUnsigned16("dist_corrected.status"), new DataTagUnsigned8("mat_temp_2.input_selector")};
    tracker.startMeasure(cfg(new NullFilter()), tags);
    try {
      // Reads two samples and checks the second, the latest one taken.
      MeasureData[] d = tracker.readMeasureData(2);
      assertEquals(4, d[1].getNumDataElements());
      // 41.0 is the same humidity that getWeatherInfo reports in
      // measuresLevelTemperaturesAndWeather.
      assertEquals(41.0, ((Double) d[1].getDataElement(0)).doubleValue(), 1e-9);
      assertEquals(2L, ((Long) d[1].getDataElement(1)).longValue());
      assertEquals(0, ((Integer) d[1].getDataElement(2)).intValue());
      assertEquals(0, ((Short) d[1].getDataElement(3)).intValue());
    } finally {
      tracker.stopMeasure();
    }
    // The same tag set runs as a background stream once the foreground one has stopped.
    tracker.startBkndMeasure(cfg(new NullFilter()), tags);
    try {
      assertEquals(2L, ((Long) tracker.readBkndMeasureData(1)[0].getDataElement(1)).longValue());
    } finally {
      tracker.stopBkndMeasure();
    }
  }

  @Test
  public void readsAndWritesOneTimeDataLittleEndian() throws Exception {
    // 1795 = 0x0703 reads right only in the byte order Tracker4xxx selects (little-endian).
    assertEquals(new Long(0x0703), tracker.readOneTimeData(
        new DataTag[] {new DataTagUnsigned32("firmware_rev.int_output")})[0]);
    DataTag[] tags = {new DataTagDouble("temp_alarm_5.setpoint"), new DataTagUnsigned32("control_mode.int_output"),
        new DataTagUnsigned16("temp_alarm_5.point"), new DataTagUnsigned8("temp_alarm_5.alarm_type")};
    // The current values are saved so that the writes below can be undone at the end.
    Object[] old = tracker.readOneTimeData(tags);
    // Each value uses the boxed type of its tag; 0xAB cast to short is 171, which fits an unsigned
    // 8-bit tag.
    tracker.writeOneTimeData(tags, new Object[] {new Double(18.25), new Long(0x10203), new Integer(0x1234),
        new Short((short) 0xAB)});
    Object[] v = tracker.readOneTimeData(tags);
    assertEquals(new Double(18.25), v[0]);
    assertEquals(new Long(0x10203), v[1]);
    assertEquals(new Integer(0x1234), v[2]);
    assertEquals(new Short((short) 0xAB), v[3]);
    tracker.writeOneTimeData(tags, old);
    try {
      // An unknown tag name fails with PermissionException.
      tracker.readOneTimeData(new DataTag[] {new DataTagDouble("no.such.tag")});
      fail();
    } catch (PermissionException e) {
    }
    // After the failed read, the connection still answers and control_mode holds the value written
    // back from old.
    assertEquals(old[1], tracker.readOneTimeData(new DataTag[] {tags[1]})[0]);
  }

  @Test
  public void deliversAsyncMessagesAndHistories() throws Exception {
    // A connection of its own: its disconnect after stopAsync is part of the job.
    Tracker t = new Tracker("Tracker4xxx");
    t.setBlocking(true);
    t.connect("127.0.0.1", "user", "");
    final List got = Collections.synchronizedList(new ArrayList());
    // Each listener records one letter per message kind; change messages add their code so that
    // particular changes can be looked for.
    t.addStatusListener(new StatusListener() {
      public void statusChanged(smx.tracker.event.StatusEvent e) {
        got.add("S");
      }
    });
    t.addAlarmListener(new AlarmListener() {
      public void alarmChanged(smx.tracker.event.AlarmEvent e) {
        got.add("A");
      }
    });
    t.addChangeListener(new ChangeListener() {
      public void changeOccurred(smx.tracker.event.ChangeEvent e) {
        got.add("C" + e.getChange().getCode());
      }
    });
    t.addDiagnosticListener(new DiagnosticListener() {
      public void diagnosticReported(smx.tracker.event.DiagnosticEvent e) {
        got.add("D");
      }
    });
    t.startAsync();
    try {
      assertTrue(t.asyncStarted());
      // Waits up to 100 × 50 ms = 5 s for at least four messages that the device sends unprompted.
      for (int i = 0; i < 100 && got.size() < 4; i++)
        Thread.sleep(50);
      // A target change made through this driver is reported by the driver itself.
      t.changeTargetType(new MirrorTargetType());
      // Waits up to 5 s more for the target type change that the driver reports.
      for (int i = 0; i < 100 && !got.contains("C" + Change.TARGET_TYPE); i++)
        Thread.sleep(50);
      // Puts the 0.0381 SMR back before the async session ends.
      t.changeTargetType(new SMRTargetType(0.0381));
    } finally {
      // Stopped in finally so the async thread ends even when an assert inside fails.
      t.stopAsync();
    }
    assertFalse(t.asyncStarted());
    // The TRACKING_MODE change must arrive unprompted, since this test makes no tracking change.
    assertTrue(got.toString(), got.contains("S") && got.contains("A") && got.contains("D")
        && got.contains("C" + Change.TRACKING_MODE) && got.contains("C" + Change.TARGET_TYPE));
    // Histories stay readable after stopAsync: two statuses with the first in state true, one
    // alarm (number 2, state false) and one diagnostic.
    Status[] st = t.statusHistory();
    assertEquals(2, st.length);
    assertTrue(st[0].getState());
    Alarm[] al = t.alarmHistory();
    assertEquals(1, al.length);
    assertEquals(2, al[0].getAlarmNumber());
    assertFalse(al[0].getState());
    assertEquals(1, t.diagnosticHistory().length);
    // A stop while the async thread waits in a read leaves it able to stop again and to disconnect.
    for (int i = 0; i < 3; i++) {
      t.startAsync();
      // Sleeps of 0, 100 and 200 ms make each stop land at a different point of the async thread's
      // work.
      Thread.sleep(100 * i);
      t.stopAsync();
      assertFalse(t.asyncStarted());
    }
    // Disconnecting while async is still running ends the connection, and connected then reports
    // false.
    t.startAsync();
    t.disconnect();
    assertFalse(t.connected());
  }

  @Test
  public void measuresLevelTemperaturesAndWeather() throws Exception {
    LevelData l = tracker.measureLevel();
    // The expected level angles are 1.5/3600 and −2.25/3600 degrees in radians; 1.5/3600 degrees
    // is about 7.27e-6 rad.
    assertEquals(Math.toRadians(1.5 / 3600), l.getRx(), 1e-12);
    assertEquals(Math.toRadians(-2.25 / 3600), l.getRy(), 1e-12);
    MaterialTemperatureData m = tracker.measureMaterialTemperature();
    assertEquals(20.45, m.getTemperature(), 1e-9);
    assertEquals(8, m.getSensorCount());
    assertEquals(8, tracker.numExternalTempSensors());
    assertTrue(tracker.externalTempTypeChangeable());
    // Sensor 3 starts as NullExtTemp; the finally block returns it to that type.
    assertTrue(tracker.externalTempType(3) instanceof NullExtTemp);
    tracker.changeExternalTempType(3, new AirExtTemp());
    try {
      assertTrue(tracker.externalTempType(3) instanceof AirExtTemp);
      // Once sensor 3 is an air sensor, it reads 20.3.
      assertEquals(20.3, tracker.measureExternalTempSensor(3), 1e-9);
      tracker.changeExternalTempType(3, new MaterialExtTemp());
      assertTrue(tracker.externalTempType(3) instanceof MaterialExtTemp);
    } finally {
      tracker.changeExternalTempType(3, new NullExtTemp());
    }
    assertTrue(tracker.externalTempType(3) instanceof NullExtTemp);
    // Measuring a sensor of type NullExtTemp fails with InternalDeviceFailureException.
    try {
      tracker.measureExternalTempSensor(3);
      fail();
    } catch (InternalDeviceFailureException e) {
    }
    WeatherInformation w = tracker.getWeatherInfo();
    assertEquals(20.5, w.getAirTemperature(), 1e-9);
    assertEquals(760.0, w.getAirPressure(), 1e-9);
    assertEquals(41.0, w.getHumidity(), 1e-9);
  }

  @Test
  public void writesAndReadsFiles() throws Exception {
    // A fresh temporary directory keeps the upload source and the download target apart. The files
    // are deleted before the directory because File.delete fails on a directory that still has
    // entries.
    File dir = Files.createTempDirectory("t4xxx12").toFile();
    File out = new File(dir, "out.bin");
    File in = new File(dir, "in.bin");
    // The low byte of i*7 over 3000 bytes gives content in which a shifted or cut-short copy fails
    // Arrays.equals.
    byte[] data = new byte[3000];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) (i * 7);
    FileOutputStream fo = new FileOutputStream(out);
    fo.write(data);
    fo.close();
    try {
      // Device paths use backslashes. Both calls take the local path first and the device path
      // second: writeFile uploads and readFile downloads.
      tracker.writeFile(out.getPath(), "\\user\\test.bin");
      tracker.readFile(in.getPath(), "\\user\\test.bin");
      assertTrue(Arrays.equals(data, Files.readAllBytes(in.toPath())));
      try {
        // Reading a device file that does not exist fails with PermissionException.
        tracker.readFile(in.getPath(), "\\user\\missing.bin");
        fail();
      } catch (PermissionException e) {
      }
    } finally {
      in.delete();
      out.delete();
      dir.delete();
    }
  }

  @Test
  public void changesAlarmConfiguration() throws Exception {
    // Alarm 2 takes a deviation alarm; alarms 2 and 3 are set back to NullAlarm at the end, so
    // later tests see no alarm configured.
    tracker.changeAlarmCfg(2, new DeviationAlarm(21.0, 1.5));
    DeviationAlarm d = (DeviationAlarm) tracker.alarmCfg(2);
    assertEquals(21.0, d.getSetPoint(), 1e-9);
    assertEquals(1.5, d.getDeviation(), 1e-9);
    tracker.changeAlarmCfg(3, new HighAlarm(30.0));
    assertEquals(30.0, ((HighAlarm) tracker.alarmCfg(3)).getSetPoint(), 1e-9);
    // Changing alarm 3 from high to low replaces its whole configuration, as the cast to LowAlarm
    // shows.
    tracker.changeAlarmCfg(3, new LowAlarm(15.0));
    assertEquals(15.0, ((LowAlarm) tracker.alarmCfg(3)).getSetPoint(), 1e-9);
    tracker.changeAlarmCfg(2, new NullAlarm());
    tracker.changeAlarmCfg(3, new NullAlarm());
    assertTrue(tracker.alarmCfg(2) instanceof NullAlarm);
    try {
      // Alarm 9 is beyond what the device supports, so alarmCfg throws
      // UnsupportedFeatureException.
      tracker.alarmCfg(9);
      fail();
    } catch (UnsupportedFeatureException e) {
    }
  }

  private static Frame frameTitled(String title) {
    // Returns the first displayable frame with the title, or null; a null makes the caller's
    // isShowing check fail with a NullPointerException.
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++)
      if (title.equals(frames[i].getTitle()) && frames[i].isDisplayable())
        return frames[i];
    return null;
  }

  private static boolean hasLabel(Container c, String prefix) {
    // Searches the component tree depth first for a JLabel whose text starts with the prefix. A
    // JLabel is itself a Container, so a label that does not match still has its children
    // searched.
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++)
      if ((children[i] instanceof JLabel && ((JLabel) children[i]).getText().startsWith(prefix))
          || (children[i] instanceof Container && hasLabel((Container) children[i], prefix)))
        return true;
    return false;
  }

  @Test
  public void startsItsApplicationsInFrames() throws Exception {
    List names = Arrays.asList(tracker.availableApplications());
    // The device offers ten applications, including the two named here.
    assertEquals(10, names.size());
    assertTrue(names.contains("ADMComp") && names.contains("OperationalChecks"));
    tracker.startApplicationFrame("TrackerPad", "");
    tracker.startApplicationFrame("ADMComp", "");
    try {
      // invokeAndWait on an empty task returns only after the events queued before it have run, so
      // the frames shown by the start calls can be checked with isShowing.
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
        }
      });
      assertTrue(frameTitled("TrackerPad").isShowing());
      assertTrue(frameTitled("ADMComp").isShowing());
      // ADMComp runs the CompIT class, told its own name and the tracker's address.
      assertTrue(hasLabel(frameTitled("ADMComp"), "ADMComp (ExeCompIT): "));
      // startedApplications lists the applications in the order they were started.
      assertEquals(Arrays.asList(new String[] {"TrackerPad", "ADMComp"}),
          Arrays.asList(tracker.startedApplications()));
      try {
        // An unknown name fails with ApplicationFailedException and is not added to the started
        // list.
        tracker.startApplicationFrame("NoSuchApp", "");
        fail();
      } catch (ApplicationFailedException e) {
      }
    } finally {
      // Both frames are stopped in finally; once none is running, startedApplications returns null
      // rather than an empty array.
      tracker.stopApplicationFrame("TrackerPad");
      tracker.stopApplicationFrame("ADMComp");
    }
    assertNull(tracker.startedApplications());
  }
}
