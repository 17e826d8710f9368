package smx.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import smx.tracker.event.ApplicationEvent;
import smx.tracker.event.ApplicationListener;

/**
 * Tracker applications on a freshly connected (not initialized) blocking Tracker of each
 * simulator: started into a container of the test's own or into their own frame, changed,
 * stopped, and the simulators' SimulatorAPI application changing the simulation. The applications
 * are Swing panels, so these tests need a display (xvfb-run -a mvn -B test on a machine without
 * one).
 */
public class AppTest extends SimTest {

  /**
   * Each event() waits at most 10 s, so a hung application fails the test instead of stalling the
   * build.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  private Tracker tracker;
  private JFrame window;
  private JPanel container;
  /** "name started" / "name stopped", one per ApplicationEvent received. */
  private final LinkedBlockingQueue events = new LinkedBlockingQueue();

  @BeforeClass
  public static void needsADisplay() {
    // Failing here names the cause once for the class, rather than a HeadlessException from every
    // JFrame.
    assertFalse("the application tests open windows and need a display: run them under"
        + " xvfb-run -a mvn -B test", GraphicsEnvironment.isHeadless());
  }

  @Before
  public void connect() throws Exception {
    // A new tracker for each test. It is connected but not initialized, which is all the
    // applications need.
    tracker = SimTrackers.create(sim);
    tracker.connect(SimTrackers.ADDRESS, "user", "");
    tracker.addApplicationListener(new ApplicationListener() {
      public void stateChanged(ApplicationEvent e) {
        events.add(e.getAppName() + (e.isAppRunning() ? " started" : " stopped"));
      }
    });
    window = new JFrame("AppTest");
    container = new JPanel();
    // This label stays as the container's first child, so every component count below is 1 plus
    // the applications added.
    container.add(new JLabel("the program's own label"));
    window.getContentPane().add(container);
    window.setSize(900, 500);
    window.setVisible(true);
  }

  @After
  public void disconnect() throws Exception {
    // This is null, not an empty array, when nothing is running, hence the check. Anything a
    // failed test left running is stopped before disconnecting.
    String[] started = tracker.startedApplications();
    for (int i = 0; null != started && i < started.length; i++)
      tracker.stopApplication(started[i]);
    tracker.disconnect();
    // The window is null when connect threw before it was made.
    if (null != window)
      window.dispose();
  }

  /** The next application event; fails after 10 s. */
  private String event() throws InterruptedException {
    // The listener may run on another thread; the blocking queue hands its strings over and bounds
    // the wait.
    String e = (String) events.poll(10, TimeUnit.SECONDS);
    assertTrue("no application event within 10 s", null != e);
    return e;
  }

  /** Runs r on the Swing event thread and waits for it (and for what was queued before it). */
  private static void onEdt(Runnable r) throws Exception {
    // This must not be called from the event thread, where invokeAndWait throws an Error. With
    // NOTHING it just flushes the Swing work queued earlier.
    SwingUtilities.invokeAndWait(r);
  }

  private static final Runnable NOTHING = new Runnable() {
    public void run() {
    }
  };

  /** The first component of the class under c; with text, a button, label or list showing it. */
  private static Component find(Container c, Class type, String text) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      Component child = children[i];
      // A null text matches any component of the type. The search goes depth first, so a match
      // nested in an earlier child wins over a later sibling.
      if (type.isInstance(child) && (null == text
          || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
          || (child instanceof JLabel && text.equals(((JLabel) child).getText()))
          || (child instanceof JComboBox && -1 != indexOf((JComboBox) child, text))))
        return child;
      if (child instanceof Container) {
        Component found = find((Container) child, type, text);
        if (null != found)
          return found;
      }
    }
    return null;
  }

  private static int indexOf(JComboBox box, String item) {
    for (int i = 0; i < box.getItemCount(); i++)
      if (item.equals(box.getItemAt(i)))
        return i;
    return -1;
  }

  private static Frame frameTitled(String title) {
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++)
      if (title.equals(frames[i].getTitle()) && frames[i].isDisplayable())
        return frames[i];
    return null;
  }

  private MeasurePointData measure() throws TrackerException {
    // One sample, no filter and an immediate start: exactly one point per read.
    tracker.startMeasurePoint(new MeasureCfg(1, new NullFilter(), new NullStartTrigger(),
        new NullContinueTrigger()));
    try {
      return tracker.readMeasurePointData();
    } finally {
      // Stopping in finally means a failed read leaves no measurement running for the next call.
      tracker.stopMeasurePoint();
    }
  }

  @Test
  public void listsTheApplicationsAndStartsEachOfThem() throws Exception {
    String[] names = tracker.availableApplications();
    // The simulators list exactly these nine, in this order.
    assertArrayEquals(new String[] { "SimulatorAPI", "TrackerPad", "CompIT", "HealthChecks4xxx",
        "MeasurePad", "Diagnostics4xxx", "Closure", "HealthChecksKeystone",
        "DiagnosticsKeystone" }, names);
    // A fresh connection has nothing running, which is reported as null.
    assertNull(tracker.startedApplications());
    for (int i = 0; i < names.length; i++) {
      tracker.startApplication(names[i], "", window, container, 30);
      assertEquals(names[i] + " started", event());
    }
    assertArrayEquals(names, tracker.startedApplications());
    onEdt(NOTHING);
    // Each start adds one component next to the program's label: 1 + 9 = 10.
    assertEquals(1 + names.length, container.getComponentCount());
  }

  @Test
  public void startsIntoTheProgramsContainerAndStops() throws Exception {
    // The last argument is a timeout in seconds, not a position in the container.
    tracker.startApplication("TrackerPad", "-uLength=mm,1000", window, container, 30);
    assertEquals("TrackerPad started", event());
    TrackerApp app = (TrackerApp) find(container, TrackerApp.class, null);
    assertSame(container, app.getParent());
    assertTrue(app.isShowing());
    assertArrayEquals(new String[] { "TrackerPad" }, tracker.startedApplications());
    // The simulators report no exit codes: 4, UNSUPPORTED.
    assertEquals(4, tracker.applicationExitCode("TrackerPad"));
    try {
      tracker.startApplication("TrackerPad", "", window, container, 30);
      fail();
    } catch (ApplicationFailedException e) {
      // The second start is refused, and the first instance keeps running.
      assertEquals("Application already running", e.getMessage());
    }

    tracker.stopApplication("TrackerPad");
    assertEquals("TrackerPad stopped", event());
    // The panel is removed on the event thread, so that is flushed before checking.
    onEdt(NOTHING);
    assertNull(app.getParent());
    assertEquals(1, container.getComponentCount());
    assertNull(tracker.startedApplications());
  }

  @Test
  public void startsInItsOwnFrameAndIsClosed() throws Exception {
    tracker.startApplicationFrame("MeasurePad", "-uLength=mm,1000");
    assertEquals("MeasurePad started", event());
    onEdt(NOTHING);
    Frame frame = frameTitled("MeasurePad");
    assertTrue(frame.isShowing());
    // Only the length unit was given; the others keep rad, mmHg and °C.
    assertTrue(null != find(frame, JLabel.class, "MeasurePad: mm, rad, mmHg, \u00B0C"));
    tracker.stopApplicationFrame("MeasurePad");
    assertEquals("MeasurePad stopped", event());
    onEdt(NOTHING);
    assertFalse(frame.isDisplayable());

    // Closing the window, as a user does, stops the application too.
    tracker.startApplicationFrameAlwaysOnTop("TrackerPad", "");
    assertEquals("TrackerPad started", event());
    onEdt(NOTHING);
    final Frame top = frameTitled("TrackerPad");
    assertTrue(top.isShowing());
    onEdt(new Runnable() {
      public void run() {
        // WINDOW_CLOSING is sent on the event thread, as a user's click on close would be.
        top.dispatchEvent(new WindowEvent(top, WindowEvent.WINDOW_CLOSING));
      }
    });
    assertEquals("TrackerPad stopped", event());
    onEdt(NOTHING);
    assertFalse(top.isDisplayable());
    assertNull(tracker.startedApplications());
  }

  @Test
  public void changesTheUnitsOfARunningApplication() throws Exception {
    tracker.startApplication("TrackerPad", "-uLength=mm,1000 -uTemperature=F,1.8,32", window,
        container, 30);
    assertEquals("TrackerPad started", event());
    TrackerApp app = (TrackerApp) find(container, TrackerApp.class, null);
    assertEquals("mm", app.lengthUnits.getSymbol());
    assertEquals("F", app.temperatureUnits.getSymbol());
    // Only the units named change, so temperature stays F.
    tracker.modifyApplication("TrackerPad", "-uLength=in,39.37007874 -uAngular=deg,57.29578");
    assertEquals("in", app.lengthUnits.getSymbol());
    assertEquals("deg", app.angularUnits.getSymbol());
    assertEquals("F", app.temperatureUnits.getSymbol());
    // A dash followed only by a space names no parameter.
    tracker.modifyApplication("TrackerPad", "-uLength=mm,1000 - ");
    assertEquals("mm", app.lengthUnits.getSymbol());
  }

  /**
   * Starts SimulatorAPI. Just connected, the tracker holds no target: "Current" points it at
   * SMR2's nest N2 (x y z 0 3 0), "Unblock" lets it see SMR2 there.
   */
  private Container simulatorApiAtSmr2() throws Exception {
    tracker.startApplication("SimulatorAPI", "", window, container, 30);
    assertEquals("SimulatorAPI started", event());
    final Container app = (Container) find(container, TrackerApp.class, null);
    onEdt(new Runnable() {
      public void run() {
        ((JComboBox) find(app, JComboBox.class, "SMR2")).setSelectedItem("SMR2");
        ((AbstractButton) find(app, AbstractButton.class, "Current")).doClick();
        ((AbstractButton) find(app, AbstractButton.class, "Unblock")).doClick();
      }
    });
    // SMR2 at (0, 3, 0): azimuth π/2 along +y, zenith π/2 (level), distance 3.
    assertPoint(Math.PI / 2, Math.PI / 2, 3.0, 0, measure());
    return app;
  }

  /** "Move nest" puts N2 at x y z. */
  private static void moveN2(final Container app, final String x, final String y,
      final String z) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        ((JComboBox) find(app, JComboBox.class, "N2")).setSelectedItem("N2");
        Container row = find(app, JLabel.class, "Nest position").getParent();
        // This relies on the layout: the row's second child holds the x, y and z fields in that
        // order.
        Component[] xyz = ((Container) row.getComponent(1)).getComponents();
        ((JTextField) xyz[0]).setText(x);
        ((JTextField) xyz[1]).setText(y);
        ((JTextField) xyz[2]).setText(z);
        ((AbstractButton) find(app, AbstractButton.class, "Move nest")).doClick();
      }
    });
  }

  @Test
  public void simulatorApiChangesTheNextMeasuredPoint() throws Exception {
    Container app = simulatorApiAtSmr2();
    // The tracker follows the target when its nest moves, its range too.
    moveN2(app, "0", "-2", "0");
    // N2 at (0, −2, 0) gives azimuth −π/2 and distance 2.
    assertPoint(-Math.PI / 2, Math.PI / 2, 2.0, 0, measure());
  }

  @Test
  public void distanceTriggerGivesPointsAlongTheNestsMove() throws Exception {
    Container app = simulatorApiAtSmr2();
    // N2 moves 1 m along x: the points lie on that line, 0.25 m apart.
    tracker.startMeasurePoint(new MeasureCfg(1, new NullFilter(), new NullStartTrigger(),
        new DistanceTrigger(0.25)));
    try {
      moveN2(app, "1", "3", "0");
      // The nest moves only after the measurement has started, so point 0 is still at (0, 3, 0).
      MeasurePointData[] points = tracker.readMeasurePointData(3);
      // Point i lies at (0.25·i, 3, 0). For i = 2 that is azimuth atan2(3, 0.5) ≈ 1.406 and
      // distance √9.25 ≈ 3.041.
      for (int i = 0; i < 3; i++)
        assertPoint(Math.atan2(3, 0.25 * i), Math.PI / 2, Math.hypot(0.25 * i, 3), 0, points[i]);
    } finally {
      tracker.stopMeasurePoint();
    }
  }
}
