/*
 * Drives the Tracker API with the "TrackerVector" driver against a TrackerDevice started with the
 * "vector" personality. One Tracker, connected and initialized in class setup, is shared by most
 * tests: connection checks, motion, searches, measurement streams, one-time tags, async messages,
 * weather, files, alarms, application jars, LEDs, gestures and video. Tests that change device
 * state write it back, since the device and the shared tracker carry state from test to test. Many
 * checks read the beam position directly through one-time tags with pointing() instead of starting
 * a measurement stream.
 */
package smx.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import smx.stub.device.TrackerDevice;
import smx.tracker.event.AlarmEvent;
import smx.tracker.event.AlarmListener;
import smx.tracker.event.BkndMeasureDataEvent;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.ChangeEvent;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.DiagnosticEvent;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.MeasureDataEvent;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.StatusEvent;
import smx.tracker.event.StatusListener;
import smx.tracker.event.VideoDataEvent;
import smx.tracker.event.VideoDataListener;

/**
 * TrackerVector's jobs through Tracker, against the stand-in device with the Vector personality
 * (stubs/java/smx/stub/device). One connected and initialized Tracker is shared by the class.
 */
public class VectorDeviceTest {

  @Rule
  public Timeout timeout = Timeout.seconds(60);

  private static TrackerDevice device;
  private static Tracker tracker;

  @BeforeClass
  public static void startDevice() throws Exception {
    device = TrackerDevice.start("vector", 0, null);
    // Published before the Tracker is built and connected, so later reads of smx.ftp.port see this
    // device's port.
    System.setProperty("smx.ftp.port", "" + device.getPort());
    tracker = new Tracker("TrackerVector");
    // Only the foreground stream is set blocking here; the background and factory tests turn on
    // blocking for their own streams.
    tracker.setBlocking(true);
    tracker.connect("127.0.0.1", "user", "");
    tracker.initialize();
  }

  @AfterClass
  public static void stopDevice() throws Exception {
    if (tracker != null)
      tracker.disconnect();
    device.stop();
  }

  private static MeasureCfg cfg(Filter filter) {
    // No start and no continue trigger; measuresForegroundPointsAndTags builds its own MeasureCfg
    // when it needs an interval trigger.
    return new MeasureCfg(1, filter, new NullStartTrigger(), new NullContinueTrigger());
  }

  private static Object[] read(DataTag tag) throws TrackerException {
    // Wraps a single tag and returns the one-element result array.
    return tracker.readOneTimeData(new DataTag[] { tag });
  }

  @Test
  public void identifiesTheVectorAndConnects() throws Exception {
    // Built from an address, the Tracker finds its type from the device before connecting.
    Tracker other = new Tracker("127.0.0.1");
    assertEquals("TrackerVector", other.getTrackerType());
    other.setBlocking(true);
    other.connect("127.0.0.1", "user", "");
    assertTrue(other.connected());
    // A "user" login grants standard privilege but not admin privilege.
    assertTrue(other.standardPrivilege());
    assertFalse(other.adminPrivilege());
    assertEquals("V01000123456", other.getSerialNumber());
    try {
      other.connect("127.0.0.1", "user", "");
      fail();
    } catch (AlreadyConnectedException e) {
    }
    other.disconnect();
    assertFalse(other.connected());
    // the probe finds no Cypher here
    Tracker cypher = new Tracker("TrackerCypher");
    cypher.setBlocking(true);
    try {
      cypher.connect("127.0.0.1", "user", "");
      fail();
    } catch (TrackerException e) {
      // The refusal quotes the type the device reports, and the failed connect leaves the Tracker
      // not connected.
      assertTrue(e.getMessage().indexOf("\"TrackerVector\"") > 0);
    }
    assertFalse(cypher.connected());
  }

  @Test
  public void initializesHomesAndReportsTheWarmupState() throws Exception {
    assertTrue(tracker.initialized());
    // initializeSmart on a tracker that is already initialized leaves it initialized, with warm-up
    // wait state 0.
    tracker.initializeSmart();
    assertTrue(tracker.initialized());
    assertEquals(0, tracker.smartWarmupWaitState());
    // warming up: the rest of the warm-up (thermal init time minus \diagnose\time.dat) is graded
    tracker.writeOneTimeData(new DataTag[] { new DataTagUnsigned32("system.smart_warmup.state") },
        new Object[] { new Long(1) });
    try {
      assertEquals(3, tracker.smartWarmupWaitState());
    } finally {
      // Warm-up state 0 is written back in finally so later tests see an idle warm-up.
      tracker.writeOneTimeData(new DataTag[] { new DataTagUnsigned32("system.smart_warmup.state") },
          new Object[] { new Long(0) });
    }
    tracker.home(false);
    // After homing, the zenith read through the one-time tags is π/2.
    assertEquals(Math.PI / 2, pointing()[1], 1e-5);
    // The two-argument home returns true here.
    assertTrue(tracker.home(false, false));
    assertFalse(tracker.backsightOrientation());
    tracker.toggleSightOrientation();
    assertTrue(tracker.backsightOrientation());
    // The second toggle puts the tracker back in front-sight orientation.
    tracker.toggleSightOrientation();
  }

  @Test
  public void movesSearchesAndSlews() throws Exception {
    tracker.move(0.5, 1.5, 3.0, false);
    double[] at = pointing();
    assertEquals(0.5, at[0], 1e-5);
    assertEquals(1.5, at[1], 1e-5);
    assertEquals(3.0, at[2], 1e-4);
    // With true as the last argument the move is relative: azimuth 0.5 + 0.1 = 0.6 and distance
    // 3.0 + 0.5 = 3.5.
    tracker.move(0.1, -0.1, 0.5, false, true);
    at = pointing();
    assertEquals(0.6, at[0], 1e-5);
    assertEquals(3.5, at[2], 1e-4);
    tracker.search(0.01);
    tracker.search(1.2, 1.4);
    tracker.search(0.01, 2000);
    tracker.search(0.01, 2.0, 2000);
    try {
      // search(0.01, 2000) succeeds but search(0.01, 500) is refused, so a second argument of 500
      // is out of range.
      tracker.search(0.01, 500);
      fail();
    } catch (TrackerException e) {
    }
    tracker.comboSearch();
    tracker.startSlew(0.5, -0.5);
    tracker.stopSlew();
    try {
      // startSlew(0.5, -0.5) runs but the three-argument slew with 3.0 is refused.
      tracker.startSlew(3.0, 0.0, 1.0);
      fail();
    } catch (TrackerException e) {
    }
    // Leaves the beam at (0.5, 1.4, 2.5), the point the later measurement tests use.
    tracker.move(0.5, 1.4, 2.5, false);
  }

  @Test
  public void abortsASearchThatFindsNoTarget() throws Exception {
    DataTag[] state = { new DataTagUnsigned32("target.state") };
    // target.state 0 gives the search no target to find, so it keeps running until aborted. The
    // finally block writes back 2, the value readsAndWritesOneTimeData expects.
    tracker.writeOneTimeData(state, new Object[] { new Long(0) });
    // A one-element array lets the anonymous thread hand back its exception, since a local it
    // captures must be final.
    final Object[] result = new Object[1];
    Thread t = new Thread() {
      public void run() {
        try {
          tracker.search(0.01);
        } catch (Exception e) {
          result[0] = e;
        }
      }
    };
    try {
      t.start();
      // The half-second wait and the isAlive check make sure abort reaches a search that is still
      // running.
      Thread.sleep(500);
      assertTrue(t.isAlive());
      tracker.abort();
      // join has a 5 s limit, so a search that ignores the abort fails the assert below instead of
      // holding the test until its timeout.
      t.join(5000);
    } finally {
      tracker.writeOneTimeData(state, new Object[] { new Long(2) });
    }
    // The message is the thread's outcome, "null" if the search returned normally.
    assertTrue(String.valueOf(result[0]), result[0] instanceof AbortedException);
  }

  private static double[] pointing() throws TrackerException {
    // Reads corrected azimuth, zenith and distance as one-time tags and unboxes them, so no
    // measurement stream is needed.
    Object[] v = tracker.readOneTimeData(new DataTag[] { new DataTagDouble("target.corrected.azimuth.value"),
        new DataTagDouble("target.corrected.zenith.value"), new DataTagDouble("target.corrected.distance.value") });
    return new double[] { ((Double) v[0]).doubleValue(), ((Double) v[1]).doubleValue(), ((Double) v[2]).doubleValue() };
  }

  @Test
  public void switchesMotorsAndTracking() throws Exception {
    tracker.changeMotorState(false);
    assertFalse(tracker.motorsOn());
    tracker.changeMotorState(true);
    assertTrue(tracker.motorsOn());
    tracker.changeTrackingState(false);
    assertFalse(tracker.trackingOn());
    tracker.changeTrackingState(true);
    assertTrue(tracker.trackingOn());
    // With tracking back on, the target counts as present.
    assertTrue(tracker.targetPresent());
  }

  @Test
  public void changesDistanceModeAndTargetType() throws Exception {
    // Unlike the 4xxx driver, this one accepts UserSpecifiedDistance and ADMOnly and refuses
    // InterferometerOnly.
    tracker.changeDistanceMeasureMode(new UserSpecifiedDistance());
    assertTrue(tracker.distanceMeasureMode() instanceof UserSpecifiedDistance);
    tracker.changeDistanceMeasureMode(new ADMOnly());
    assertTrue(tracker.distanceMeasureMode() instanceof ADMOnly);
    try {
      tracker.changeDistanceMeasureMode(new InterferometerOnly());
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    tracker.changeTargetType(new SMRTargetType(0.0222));
    assertEquals(0.0222, ((SMRTargetType) tracker.targetType()).getDiameter(), 1e-4);
    tracker.changeTargetType(new MirrorTargetType());
    assertTrue(tracker.targetType() instanceof MirrorTargetType);
    // The 0.0381 SMR is put back for the later tests.
    tracker.changeTargetType(new SMRTargetType(0.0381));
  }

  @Test
  public void measuresForegroundPointsAndTags() throws Exception {
    final List events = new ArrayList();
    MeasureDataListener l = new MeasureDataListener() {
      public void dataAvailable(MeasureDataEvent e) {
        events.add(e);
      }
    };
    tracker.move(0.5, 1.4, 2.5, false);
    // The listener is added before the stream starts, so events for the first samples reach it.
    tracker.addMeasureDataListener(l);
    tracker.startMeasurePoint(cfg(new NullFilter()));
    assertTrue(tracker.measureInProgress());
    MeasurePointData[] p = tracker.readMeasurePointData(5);
    // The stream is stopped before the listener is removed, and the last of the five samples is
    // the one checked.
    tracker.stopMeasurePoint();
    tracker.removeMeasureDataListener(l);
    assertEquals(5, p.length);
    assertEquals(0.5, p[4].azimuth(), 1e-5);
    assertEquals(1.4, p[4].zenith(), 1e-5);
    assertEquals(2.5, p[4].distance(), 1e-4);
    assertEquals(MeasurePointData.DATA_ACCURATE, p[4].status());
    assertFalse(events.isEmpty());

    tracker.startMeasurePoint(cfg(new StdDevFilter()));
    MeasurePointData sd = tracker.readMeasurePointData();
    tracker.stopMeasurePoint();
    // A StdDevFilter stream returns statistics with its samples.
    assertNotNull(sd.statistics());

    // A tag stream with AverageFilter and a 100.0 interval trigger; air temperature comes back as
    // a Double and target.state as a Long.
    tracker.startMeasure(new MeasureCfg(1, new AverageFilter(), new NullStartTrigger(), new IntervalTrigger(100.0)), new DataTag[] { new DataTagDouble("weather.current.air_temperature.value"),
        new DataTagUnsigned32("target.state") });
    MeasureData[] d = tracker.readMeasureData(3);
    tracker.stopMeasure();
    assertEquals(3, d.length);
    // Delta 0 requires the exact value the device reports.
    assertEquals(20.5, ((Double) d[2].getDataElement(0)).doubleValue(), 0);
    assertEquals(new Long(2), d[2].getDataElement(1));
    assertFalse(tracker.measureInProgress());
  }

  @Test
  public void measuresBackgroundPointsAndTags() throws Exception {
    final List events = new ArrayList();
    BkndMeasureDataListener l = new BkndMeasureDataListener() {
      public void dataAvailable(BkndMeasureDataEvent e) {
        events.add(e);
      }
    };
    tracker.addBkndMeasureDataListener(l);
    // Setup made only the foreground stream blocking, so this test turns it on for the background
    // stream before reading counts; the setting stays on for the shared tracker.
    tracker.setBkndMeasureBlocking(true);
    tracker.startBkndMeasurePoint(cfg(new NullFilter()));
    assertTrue(tracker.bkndMeasureInProgress());
    MeasurePointData[] p = tracker.readBkndMeasurePointData(4);
    tracker.stopBkndMeasurePoint();
    tracker.removeBkndMeasureDataListener(l);
    assertEquals(4, p.length);
    assertFalse(events.isEmpty());
    tracker.startBkndMeasure(cfg(new NullFilter()), new DataTag[] { new DataTagDouble("weather.current.humidity.value") });
    MeasureData[] d = tracker.readBkndMeasureData(2);
    tracker.stopBkndMeasure();
    assertEquals(41.0, ((Double) d[1].getDataElement(0)).doubleValue(), 0);
    assertFalse(tracker.bkndMeasureInProgress());
  }

  @Test
  public void measuresFactoryBackgroundPoints() throws Exception {
    // Factory background blocking is switched on here for the same reason, before the count-based
    // reads.
    tracker.setFactoryBkndMeasureBlocking(true);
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
    // One tag of each width. The defaults read back as 1013.25, 2, 0 and 0, typed Double, Long,
    // Integer and Short.
    DataTag[] tags = { new DataTagDouble("weather.config.air_pressure.manual"), new DataTagUnsigned32("target.state"),
        new DataTagUnsigned16("target.corrected.azimuth.status"), new DataTagUnsigned8("system.orientation") };
    Object[] v = tracker.readOneTimeData(tags);
    assertEquals(new Double(1013.25), v[0]);
    assertEquals(new Long(2), v[1]);
    assertEquals(new Integer(0), v[2]);
    assertEquals(new Short((short) 0), v[3]);
    DataTag[] w = { new DataTagDouble("alarm.config.1.setpoint") };
    tracker.writeOneTimeData(w, new Object[] { new Double(12.5) });
    assertEquals(new Double(12.5), tracker.readOneTimeData(w)[0]);
    try {
      // An unknown tag fails with PermissionException.
      read(new DataTagDouble("no.such.tag"));
      fail();
    } catch (PermissionException e) {
    }
  }

  @Test
  public void reportsAsyncMessagesAndHistories() throws Exception {
    final List got = new ArrayList();
    StatusListener s = new StatusListener() {
      public void statusChanged(StatusEvent e) {
        // Every listener goes through add, which locks the list, because the calls come from
        // driver threads.
        add(got, e.getStatus());
      }
    };
    AlarmListener a = new AlarmListener() {
      public void alarmChanged(AlarmEvent e) {
        add(got, e.getAlarm());
      }
    };
    ChangeListener c = new ChangeListener() {
      public void changeOccurred(ChangeEvent e) {
        add(got, e.getChange());
      }
    };
    DiagnosticListener d = new DiagnosticListener() {
      public void diagnosticReported(DiagnosticEvent e) {
        add(got, e.getDiagnostic());
      }
    };
    tracker.addStatusListener(s);
    tracker.addAlarmListener(a);
    tracker.addChangeListener(c);
    tracker.addDiagnosticListener(d);
    tracker.startAsync();
    assertTrue(tracker.asyncStarted());
    // Waits up to 10 s for the first four messages the device sends unprompted.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end && got.size() < 4)
      Thread.sleep(50);
    // Async is stopped and every listener removed, so the shared tracker keeps none of them.
    tracker.stopAsync();
    tracker.removeStatusListener(s);
    tracker.removeAlarmListener(a);
    tracker.removeChangeListener(c);
    tracker.removeDiagnosticListener(d);
    assertFalse(tracker.asyncStarted());
    assertTrue(got.size() >= 4);
    // The messages arrive in the order status, alarm, change, diagnostic.
    assertTrue(got.get(0) instanceof Status);
    assertTrue(got.get(1) instanceof Alarm);
    assertTrue(got.get(2) instanceof Change);
    assertTrue(got.get(3) instanceof Diagnostic);

    // The histories stay readable after stopAsync: two statuses, one alarm and one diagnostic.
    assertEquals(2, tracker.statusHistory().length);
    assertEquals(1, tracker.alarmHistory().length);
    assertEquals(1, tracker.diagnosticHistory().length);
  }

  private static void add(List l, Object o) {
    // Locks on the list itself, so adds from different driver threads do not overlap.
    synchronized (l) {
      l.add(o);
    }
  }

  @Test
  public void measuresLevelTemperaturesAndWeather() throws Exception {
    LevelData level = tracker.measureLevel();
    assertEquals(0.0000121, level.getRx(), 1e-12);
    assertEquals(-0.0000087, level.getRy(), 1e-12);
    MaterialTemperatureData m = tracker.measureMaterialTemperature();
    assertEquals(20.2, m.getTemperature(), 1e-9);
    // The material temperature comes from one sensor, while four external sensors are reported.
    assertEquals(1, m.getSensorCount());
    assertEquals(4, tracker.numExternalTempSensors());
    assertEquals(20.1, tracker.measureExternalTempSensor(1), 1e-9);
    WeatherInformation w = tracker.getWeatherInfo();
    assertEquals(20.5, w.getAirTemperature(), 1e-9);
    tracker.changeAirTemperatureToManual(18.0);
    tracker.changeAirPressureToManual(700.0);
    tracker.changeHumidityToManual(55.0);
    w = tracker.getWeatherInfo();
    // Source 2 marks a manual value and source 1, further down, a hardware value.
    assertEquals(2, w.getAirTemperatureSource());
    assertEquals(2, w.getAirPressureSource());
    assertEquals(2, w.getHumiditySource());
    Object[] manual = tracker.readOneTimeData(new DataTag[] { new DataTagDouble("weather.config.air_temperature.manual"),
        new DataTagDouble("weather.config.air_pressure.manual"), new DataTagDouble("weather.config.humidity.manual") });
    assertEquals(new Double(18.0), manual[0]);
    assertEquals(new Double(700.0), manual[1]);
    // Humidity is set as 55.0 but stored as 0.55, so the driver writes the percentage divided by
    // 100.
    assertEquals(new Double(0.55), manual[2]);
    try {
      // A humidity of 101 percent is refused.
      tracker.changeHumidityToManual(101.0);
      fail();
    } catch (TrackerException e) {
    }
    // All three sources go back to hardware so later tests read measured weather.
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
    File dir = Files.createTempDirectory("vector").toFile();
    File out = new File(dir, "out.bin");
    byte[] content = new byte[3000];
    // (byte) i repeats the values 0 to 255 across the 3000 bytes.
    for (int i = 0; i < content.length; i++)
      content[i] = (byte) i;
    FileOutputStream o = new FileOutputStream(out);
    o.write(content);
    o.close();
    // Both calls take the local path first and the device path second: writeFile uploads and
    // readFile downloads.
    tracker.writeFile(out.getPath(), "\\user\\copy.bin");
    File back = new File(dir, "back.bin");
    tracker.readFile(back.getPath(), "\\user\\copy.bin");
    assertArrayEquals(content, Files.readAllBytes(back.toPath()));
    try {
      // Reading a device file that does not exist throws a TrackerException.
      tracker.readFile(back.getPath(), "\\user\\none.bin");
      fail();
    } catch (TrackerException e) {
    }
  }

  @Test
  public void configuresAlarms() throws Exception {
    tracker.changeAlarmCfg(2, new HighAlarm(30.0));
    AlarmType t = tracker.alarmCfg(2);
    assertTrue(t instanceof HighAlarm);
    assertEquals(30.0, ((HighAlarm) t).getSetPoint(), 0);
    // Alarm 2 is set back to NullAlarm so no alarm stays configured.
    tracker.changeAlarmCfg(2, new NullAlarm());
    assertTrue(tracker.alarmCfg(2) instanceof NullAlarm);
  }

  @Test
  public void keepsTheApplicationJarItDownloads() throws Exception {
    // The device serves the jar that capability.dat names; loading an application downloads it.
    File jar = File.createTempFile("vector", ".jar");
    JarOutputStream o = new JarOutputStream(new FileOutputStream(jar));
    o.putNextEntry(new ZipEntry("vector.txt"));
    o.write(1);
    o.close();
    // setProperty returns the previous value, which the finally block restores, or removes the
    // property if there was none. The property is set only while isSelfCompensationNoUICapable
    // runs.
    String old = System.setProperty("smx.stub.appsJar", jar.getPath());
    try {
      tracker.isSelfCompensationNoUICapable();
    } finally {
      if (old == null)
        System.clearProperty("smx.stub.appsJar");
      else
        System.setProperty("smx.stub.appsJar", old);
    }
    // The downloaded jar is kept after the call: getJarFile finds the entry written above, and
    // returns null for a name that was never downloaded.
    JarFile j = tracker.getJarFile("apps.jar");
    assertNotNull(j.getEntry("vector.txt"));
    assertEquals(null, tracker.getJarFile("none.jar"));
  }

  @Test
  public void connectsForTheFactory() throws Exception {
    // A Tracker of its own, so the factory login leaves the shared connection alone.
    Tracker f = new Tracker("TrackerVector");
    f.setBlocking(true);
    f.connect("127.0.0.1", "factory", "");
    assertTrue(f.factoryPrivilege());
    // factoryDisconnect followed by factoryConnect leaves the Tracker connected, and disconnect
    // closes it at the end.
    f.factoryDisconnect();
    f.factoryConnect("127.0.0.1", "factory", "");
    assertTrue(f.connected());
    f.disconnect();
  }

  @Test
  public void drivesLedsGesturesAndCameras() throws Exception {
    assertTrue(tracker.videoCapable());
    assertTrue(tracker.gesturesCapable());
    tracker.changeLedState(1, 2);
    // Gesture recognition is turned on and then off, so the tracker ends with it off.
    tracker.changeGestureState(true);
    assertTrue(tracker.gestureRecognitionOn());
    tracker.changeGestureState(false);
    assertFalse(tracker.gestureRecognitionOn());
    tracker.resetCameras();
    tracker.searchUsingCamera();
  }

  @Test
  public void streamsVideo() throws Exception {
    final List frames = new ArrayList();
    VideoDataListener l = new VideoDataListener() {
      public void dataAvailable(VideoDataEvent e) {
        add(frames, e);
      }
    };
    tracker.addVideoDataListener(l);
    // The frame size read back is 80 × 60 = 4800, the product of the second and third VideoCfg
    // values.
    tracker.startVideo(new VideoCfg(10, 80, 60, VideoCfg.CAMERA_ON_LEFT_IN_FS));
    VideoData[] v = tracker.readVideoData();
    tracker.stopVideo();
    tracker.removeVideoDataListener(l);
    assertTrue(v.length >= 1);
    assertEquals(VideoData.VIDEO_TYPE, v[0].getDataType());
    assertEquals(80 * 60, v[0].getSize());
    // The device's frame data starts with two bytes that differ by exactly 3.
    assertEquals(3, v[0].getData()[1] - v[0].getData()[0]);
    // The listener gets at least one frame event, added under the list's lock by add.
    assertFalse(frames.isEmpty());
  }
}
