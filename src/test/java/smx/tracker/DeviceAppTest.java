/*
 * Exercises applications, no-UI compensation runs and accuracy checks on three drivers, each bound
 * to its own TrackerDevice and connected once for the whole class. The smx.ftp.port system
 * property decides which device a new FTP connection reaches, so use(dev) must run before
 * connecting and before any call that opens a connection. All tests share the static drivers and
 * devices, so a test that changes tags or blocking mode puts them back before it ends. Application
 * frames are located through Frame.getFrames after the Swing event queue has been flushed.
 */
package smx.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import smx.stub.device.TrackerDevice;
import smx.tracker.appskeystone.closure.Closure;

/**
 * Applications, no-UI compensation runs (the CompIT stand-in) and accuracy checks through
 * TrackerKeystone, TrackerVector and TrackerCypher against the stand-in device, which names the
 * stand-in applications in its capability.dat and serves their jar (target/stub-apps.jar, made by
 * the build). One connected, blocking Tracker per family. Frames need a display: xvfb-run.
 */
public class DeviceAppTest {

  /**
   * Bounds every test at 60 seconds, so a polling loop such as awaitStop cannot hang the build.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * File name of the application jar the devices serve and the build writes under target/.
   */
  private static final String JAR = "stub-apps.jar";
  /**
   * Exit codes read from applicationExitCode("CompIT"): 0 after a run that finished normally and 1
   * after an abort.
   */
  private static final int CLOSED = 0, CANCELLED = 1;
  private static TrackerDevice keystoneDev, vectorDev, cypherDev;
  private static Tracker keystone, vector, cypher;
  /** Downloaded-jar files (TrackerKeystone's "jar_cachefi" prefix) in the temporary folder before the test. */
  private static List oldJars;

  /**
   * The temporary-folder jars are listed before anything connects, so the download check later
   * counts only files created during this run.
   */
  @BeforeClass
  public static void connect() throws Exception {
    oldJars = keystoneJars();
    keystoneDev = TrackerDevice.start("keystone", 0, null);
    vectorDev = TrackerDevice.start("vector", 0, null);
    cypherDev = TrackerDevice.start("cypher", 0, null);
    keystone = connect("TrackerKeystone", keystoneDev);
    vector = connect("TrackerVector", vectorDev);
    cypher = connect("TrackerCypher", cypherDev);
  }

  /**
   * The device is selected before the Tracker is built and connected. Blocking mode is switched
   * off only inside the abort test, which switches it back on in its finally block.
   */
  private static Tracker connect(String type, TrackerDevice dev) throws TrackerException {
    use(dev);
    Tracker t = new Tracker(type);
    t.setBlocking(true);
    t.connect("127.0.0.1", "user", "");
    return t;
  }

  /** New FTP connections (connect, TrackerVector's start-up time read) go to this device. */
  private static void use(TrackerDevice dev) {
    System.setProperty("smx.ftp.port", "" + dev.getPort());
  }

  @AfterClass
  public static void disconnect() {
    Tracker[] t = { keystone, vector, cypher };
    TrackerDevice[] d = { keystoneDev, vectorDev, cypherDev };
    for (int i = 0; i < t.length; i++) {
      try {
        if (t[i] != null) {
          use(d[i]);
          t[i].disconnect();
        }
      }
      catch (TrackerException e) {
      }
      if (d[i] != null)
        d[i].stop();
    }
  }

  /**
   * listFiles returns null when the folder cannot be read, in which case the result is simply
   * empty.
   */
  private static List keystoneJars() {
    List l = new ArrayList();
    File[] f = new File(System.getProperty("java.io.tmpdir")).listFiles();
    for (int i = 0; f != null && i < f.length; i++)
      if (f[i].getName().startsWith("jar_cachefi"))
        l.add(f[i]);
    return l;
  }

  /**
   * The empty invokeAndWait waits until events already queued on the Swing thread have run, so a
   * frame just shown or disposed is reflected in getFrames. Returns the first visible
   * TrackerAppFrame with the given title, or null if none exists.
   */
  private static TrackerAppFrame frame(String title) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
    Frame[] f = Frame.getFrames();
    for (int i = 0; i < f.length; i++)
      if (f[i] instanceof TrackerAppFrame && title.equals(f[i].getTitle()) && f[i].isVisible())
        return (TrackerAppFrame)f[i];
    return null;
  }

  /**
   * Polls every 50 ms until startedApplications returns null, which means no application is
   * running any more; the test timeout stops it if that never happens.
   */
  private static void awaitStop(Tracker t) throws Exception {
    while (t.startedApplications() != null)
      Thread.sleep(50);
  }

  private static void writeTag(Tracker t, String tag, long value) throws TrackerException {
    t.writeOneTimeData(new DataTag[] { new DataTagUnsigned32(tag) }, new Object[] { new Long(value) });
  }

  @Test
  public void listsNoApplicationsBeforeConnecting() throws Exception {
    // Every type, including Tracker4xxx, must refuse to list applications before a connection
    // exists.
    String[] types = { "Tracker4xxx", "TrackerKeystone", "TrackerVector", "TrackerCypher" };
    for (int i = 0; i < types.length; i++) {
      try {
        new Tracker(types[i]).availableApplications();
        fail(types[i]);
      } catch (NotConnectedException e) {
      }
    }
  }

  @Test
  public void keystoneStartsAnApplicationInAFrameFromTheJarTheDeviceServed() throws Exception {
    List names = Arrays.asList(keystone.availableApplications());
    // containsAll means the device may offer further applications beyond these four.
    assertTrue(names.toString(), names.containsAll(Arrays.asList(
      new String[] { "Closure", "CompIT", "Diagnostics", "HealthChecks" })));

    // The "-uLength=mm,1000" argument is what makes Closure's lengthUnits symbol "mm", as checked
    // below.
    keystone.startApplicationFrame("Closure", "-uLength=mm,1000");
    TrackerAppFrame f = frame("Closure");
    assertNotNull("no frame titled Closure", f);
    Component app = f.getAppPanel().getComponent(0);
    assertTrue(app instanceof Closure);
    assertEquals("mm", ((Closure)app).lengthUnits.getSymbol());
    assertArrayEquals(new String[] { "Closure" }, keystone.startedApplications());

    // the driver downloaded the served jar into the temporary folder and opened it from there
    byte[] served = Files.readAllBytes(new File("target/" + JAR).toPath());
    // Jars that existed before the class started are removed, so only a byte-identical file
    // created during the run satisfies the check.
    List jars = keystoneJars();
    jars.removeAll(oldJars);
    boolean found = false;
    for (int i = 0; i < jars.size(); i++)
      found |= Arrays.equals(served, Files.readAllBytes(((File)jars.get(i)).toPath()));
    assertTrue("no downloaded copy of " + JAR + " in " + jars, found);

    // Stopping the application must dispose its frame, and startedApplications then returns null
    // rather than an empty array.
    keystone.stopApplication("Closure");
    assertEquals(null, frame("Closure"));
    assertEquals(null, keystone.startedApplications());
  }

  @Test
  public void selfCompensationRunsWithoutUIOnKeystoneOnly() throws Exception {
    // Of the three no-UI runs, Keystone supports only self compensation, and its quick
    // compensation throws UnsupportedFeatureException.
    assertTrue(keystone.isSelfCompensationNoUICapable());
    assertFalse(keystone.isQuickCompensationNoUICapable());
    assertFalse(keystone.isAACNoUICapable());
    try {
      keystone.runNoUIQuickCompensation();
      fail("quick compensation on Keystone");
    }
    catch (UnsupportedFeatureException e) {
    }
    // Vector and Cypher report the capability, but Tracker runs a self compensation on Keystone only
    assertTrue(vector.isSelfCompensationNoUICapable());
    try {
      vector.runNoUISelfCompensation();
      fail("self compensation on Vector");
    }
    catch (UnsupportedFeatureException e) {
    }

    // No CompIT frame may appear for a no-UI run. The result text is then checked by its prefix
    // "SelfCompensation- 3:" and its suffix "@ within MPE".
    keystone.runNoUISelfCompensation();
    assertEquals(null, frame("CompIT"));
    awaitStop(keystone);
    assertEquals(CLOSED, keystone.applicationExitCode("CompIT"));
    String result = keystone.applicationResults("SelfCompensation").getResult();
    assertTrue(result, result.startsWith("SelfCompensation- 3:") && result.endsWith("@ within MPE"));
  }

  /** Quick compensation and AAC in its three forms, on one driver; returns the failure or null. */
  private static Throwable runQuickAndAAC(Tracker t, TrackerDevice dev) {
    try {
      assertTrue(t.isQuickCompensationNoUICapable());
      assertTrue(t.isAACNoUICapable());
      assertTrue(t.isNoUIAACWithCompensationOptionSupported());
      // Whole seconds since the epoch. The quick-compensation result time must not be earlier than
      // this moment.
      long start = System.currentTimeMillis() / 1000;

      t.runNoUIQuickCompensation();
      assertEquals(CLOSED, t.applicationExitCode("CompIT"));
      ApplicationResults r = t.applicationResults("QuickComp");
      assertEquals("Pass", r.getResult());
      assertEquals("3:within MPE", r.getDetails());
      assertTrue(r.getRawMeasurements(), r.getRawMeasurements().startsWith("3:"));
      assertTrue(r.getTime() >= start);

      // Each AAC form in turn: index 0 runs with no points, index 1 with two points separated by
      // ';', and index 2 with one point plus all four compensation options. The count in the
      // details follows the point count: 3 for the default run, then 2, then 1.
      String[] points = { null, "0.4, 1.5, 2.5; 1.0, 1.4, 3.5", "2, 2, 1" };
      String[] details = { "3:within MPE", "2:within MPE", "1:within MPE" };
      for (int i = 0; i < points.length; i++) {
        if (i == 0)
          t.runNoUIAAC();
        else if (i == 1)
          t.runNoUIAAC(points[i]);
        else
          t.runNoUIAACWithCompensationOption(points[i], true, true, true, true);
        assertEquals(CLOSED, t.applicationExitCode("CompIT"));
        r = t.applicationResults("AngularAccuracy");
        assertEquals("Pass", r.getResult());
        assertEquals(details[i], r.getDetails());
      }
      return null;
    }
    catch (Throwable e) {
      return e;
    }
  }

  /**
   * Cypher runs concurrently on a second thread while Vector runs here. After join, Vector's
   * failure is rethrown first, then Cypher's.
   */
  @Test(timeout = 90000)
  public void quickCompensationAndAACRunWithoutUIOnVectorAndCypher() throws Throwable {
    final Throwable[] cypherFailure = new Throwable[1];
    Thread onCypher = new Thread(new Runnable() {
      public void run() {
        cypherFailure[0] = runQuickAndAAC(cypher, cypherDev);
      }
    });
    onCypher.start();
    Throwable vectorFailure = runQuickAndAAC(vector, vectorDev);
    onCypher.join();
    if (vectorFailure != null)
      throw vectorFailure;
    if (cypherFailure[0] != null)
      throw cypherFailure[0];
    // each AAC run recorded its pass on the tracker
    use(vectorDev);
    assertTrue(vector.didAACPassSinceInitialization());
    assertTrue(cypher.didAACPassSinceInitialization());
    JarFile jar = vector.getJarFile(JAR);
    assertNotNull(jar);
    // getJarFile returns the copy the driver downloaded, which lives under java.io.tmpdir.
    assertTrue(jar.getName(), jar.getName().startsWith(System.getProperty("java.io.tmpdir")));
    assertNotNull(cypher.getJarFile(JAR).getEntry("smx/tracker/appskeystone/compit/CompIT.class"));
  }

  @Test
  public void didAACPassSinceInitializationFollowsTheLastAACAndTheInitialization() throws Exception {
    // Keystone does not support this query at all, so it must throw rather than answer false.
    try {
      keystone.didAACPassSinceInitialization();
      fail("didAACPassSinceInitialization on Keystone");
    }
    catch (UnsupportedFeatureException e) {
    }
    long now = System.currentTimeMillis() / 1000;
    Tracker[] t = { vector, cypher };
    TrackerDevice[] d = { vectorDev, cypherDev };
    // For each of Vector and Cypher, result 0 counts as a pass and 1 as a fail. A pass with time
    // 1000 precedes initialization, while a pass at the current time follows it. Setting
    // system.zero_correct.time.status to 1 makes even a fresh pass read false. Every tag ends on
    // the passing, initialized values so later tests see that state.
    for (int i = 0; i < t.length; i++) {
      use(d[i]);
      // passed, but before the tracker was initialized (10 s after power-on)
      writeTag(t[i], "system.aa_check.result.value", 0);
      writeTag(t[i], "system.aa_check.time.value", 1000);
      assertFalse(t[i].didAACPassSinceInitialization());
      writeTag(t[i], "system.aa_check.time.value", now);
      assertTrue(t[i].didAACPassSinceInitialization());
      writeTag(t[i], "system.aa_check.result.value", 1);
      assertFalse(t[i].didAACPassSinceInitialization());
      writeTag(t[i], "system.aa_check.result.value", 0);
      // not initialized
      t[i].writeOneTimeData(new DataTag[] { new DataTagUnsigned16("system.zero_correct.time.status") },
                            new Object[] { new Integer(1) });
      assertFalse(t[i].didAACPassSinceInitialization());
      t[i].writeOneTimeData(new DataTag[] { new DataTagUnsigned16("system.zero_correct.time.status") },
                            new Object[] { new Integer(0) });
    }
  }

  @Test
  public void accuracyChecksUseThePointsAndTheTrackersSpecification() throws Exception {
    Tracker[] t = { keystone, vector, cypher };
    for (int i = 0; i < t.length; i++) {
      // Reads the tracker's own MPE specification so the expected values below scale with whatever
      // each device reports.
      Object[] spec = t[i].readOneTimeData(new DataTag[] {
        new DataTagDouble("system.spec.adm.offset.value"), new DataTagDouble("system.spec.adm.scale.value"),
        new DataTagDouble("system.spec.transverse.offset.value"),
        new DataTagDouble("system.spec.transverse.scale.value") });
      double admOffset = ((Double)spec[0]).doubleValue(), admScale = ((Double)spec[1]).doubleValue();
      double trOffset = ((Double)spec[2]).doubleValue(), trScale = ((Double)spec[3]).doubleValue();

      // distance: |d1 - d2| against offset + d1 * scale
      double mpe = admOffset + 3.0 * admScale;
      MPEResultsData r = t[i].checkADMAgainstIFM(new SimplePointPairData(0.1, 1.2, 3.0, 0.4, 1.3, 3.0 - 0.5 * mpe));
      assertEquals(0.5 * mpe, r.getMeasuredError(), 1e-12);
      assertEquals(mpe, r.getMPE(), 1e-15);
      assertEquals(0.5, r.getRatio(), 1e-6);
      assertTrue(r.isWithinMPE());
      r = t[i].checkADMAgainstIFM(new SimplePointPairData(0.1, 1.2, 3.0, 0.1, 1.2, 3.0 + 2 * mpe));
      assertFalse(r.isWithinMPE());

      // angle: the distance between the two points against 2 * (offset + d1 * scale)
      mpe = 2 * (trOffset + 2.0 * trScale);
      double dAz = 0.5 * mpe / 2.0;        // at zenith pi/2 an azimuth step moves the point d * dAz
      r = t[i].checkAngularAccuracyError(new SimplePointPairData(0.7, Math.PI / 2, 2.0, 0.7 + dAz, Math.PI / 2, 2.0));
      assertEquals(0.5 * mpe, r.getMeasuredError(), 1e-9 * mpe);
      assertEquals(mpe, r.getMPE(), 1e-15);
      assertTrue(r.isWithinMPE());
      r = t[i].checkAngularAccuracyError(new SimplePointPairData(0.7, Math.PI / 2, 2.0, 0.7, Math.PI / 2 + 4 * dAz, 2.0));
      assertEquals(2.0, r.getRatio(), 1e-6);
      assertFalse(r.isWithinMPE());
    }
  }

  @Test
  public void abortEndsTheRunningCompensationAsCancelled() throws Exception {
    // Vector and Cypher are made non-blocking, so their runs return while still waiting for the
    // target. Keystone's run also returns here while waiting.
    Tracker[] t = { keystone, vector, cypher };
    // no target: each run waits for it until aborted
    for (int i = 0; i < t.length; i++)
      writeTag(t[i], "target.state", 0);
    vector.setBlocking(false);
    cypher.setBlocking(false);
    try {
      keystone.runNoUISelfCompensation();
      vector.runNoUIQuickCompensation();
      cypher.runNoUIAAC();
      // Aborting a run of the wrong kind returns false and leaves the run going. While a run is in
      // progress, Vector reports 0 percent and Cypher an exit code of 2.
      assertFalse(vector.abortNoUIAAC());
      assertFalse(cypher.abortNoUIQuickCompensation());
      assertFalse(keystone.abortNoUIAAC());
      assertEquals(0, vector.applicationPercentComplete("CompIT"));
      assertEquals(2, cypher.applicationExitCode("CompIT"));

      // The matching abort returns true. Each run then stops with exit code CANCELLED, and
      // Keystone's result text ends in "- aborted".
      assertTrue(keystone.abortNoUISelfCompensation());
      assertTrue(vector.abortNoUIQuickCompensation());
      assertTrue(cypher.abortNoUIAAC());
      for (int i = 0; i < t.length; i++) {
        awaitStop(t[i]);
        assertEquals(CANCELLED, t[i].applicationExitCode("CompIT"));
      }
      assertTrue(keystone.applicationResults("SelfCompensation").getResult().endsWith("- aborted"));
    }
    finally {
      // Blocking mode and target.state are restored even after a failure, and any run still going
      // is waited out, so the shared drivers are left as the other tests expect.
      vector.setBlocking(true);
      cypher.setBlocking(true);
      for (int i = 0; i < t.length; i++) {
        awaitStop(t[i]);
        writeTag(t[i], "target.state", 2);
      }
    }
  }
}
