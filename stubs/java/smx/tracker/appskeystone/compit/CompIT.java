// Stand-in for the tracker-hosted application CompIT
// (smx.tracker.appskeystone.compit.CompIT), a separate application
// that is not part of this project. With a user interface it only shows its name and the units it
// was started with. Started with the no-UI arguments Tracker passes (-a SELF_COMP_NO_UI,
// QUICK_COMP_NO_UI or AAC_NO_UI) it runs a short plain course through the Tracker it is given,
// reports percent complete, an exit code and results, and stops itself.
package smx.tracker.appskeystone.compit;

import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.ApplicationResults;
import smx.tracker.DataTag;
import smx.tracker.DataTagDouble;
import smx.tracker.DataTagUnsigned32;
import smx.tracker.MPEResultsData;
import smx.tracker.SimplePointPairData;
import smx.tracker.Tracker;
import smx.tracker.TrackerException;

/**
 * Stand-in for CompIT: a panel with one label, "name: length, angular, pressure, temperature
 * units". A no-UI run stays invisible and, on a thread of its own, waits until the start command
 * has finished, then for each point (the caller's -UserPoints, else three fixed ones) waits for
 * the target, moves there, reads the position and checks it against the point with
 * checkAngularAccuracyError. A quick compensation or AAC run records its result and time in the
 * tracker's result tags. The run ends with exit code 0 (closed), or 1 (cancelled) when aborted or
 * when a tracker call fails, and with results "&lt;name&gt;- &lt;points&gt;:&lt;worst error&gt; @
 * within MPE|outside MPE"; then it calls stopApplication("CompIT").
 */
public class CompIT extends CompITBase {

  private static final String[] MODES = { "SELF_COMP_NO_UI", "QUICK_COMP_NO_UI", "AAC_NO_UI" };
  private static final String[] RESULT_NAMES = { "SelfCompensation", "QuickComp", "AngularAccuracy" };
  private static final String[] RESULT_TAGS = { null, "system.quick_comp", "system.aa_check" };
  /** Azimuth, zenith (radians) and distance (metres) of the points of a run without user points. */
  private static final double[][] COURSE = { { 0.3, 1.5, 2.0 }, { 1.2, 1.3, 3.0 }, { 2.1, 1.6, 4.0 } };
  private static final DataTag[] POSITION = {
    new DataTagDouble("target.corrected.azimuth.value"),
    new DataTagDouble("target.corrected.zenith.value"),
    new DataTagDouble("target.corrected.distance.value") };

  private int mode = -1;
  private double[][] points = COURSE;
  private volatile boolean aborted = false;
  private volatile int percentComplete = 0;
  private volatile int exitCode = 4;
  private volatile ApplicationResults results = new ApplicationResults("Unknown result", 0L);

  public CompIT(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("CompIT: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
    for (int i = 0; i < MODES.length && null != parms; i++)
      if (-1 != parms.toUpperCase(Locale.ENGLISH).indexOf(MODES[i]))
        mode = i;
    if (-1 == mode)
      return;
    int at = parms.indexOf("-UserPoints ");
    if (-1 != at)
      points = userPoints(parms.substring(at + "-UserPoints ".length()));
    setVisible(false);
    exitCode = 2;
    Thread course = new Thread(new Runnable() {
      public void run() {
        runCourse();
      }
    }, "CompIT no-UI run");
    course.setDaemon(true);
    course.start();
  }

  public boolean isQuickCompNoUICapable() {
    return true;
  }

  public boolean isAACNoUICapable() {
    return true;
  }

  public boolean isNoUICompCalCapable() {
    return true;
  }

  /** "x, y, z[, ...];...@flags": the first three values of each point. */
  private static double[][] userPoints(String text) {
    String[] rows = text.substring(0, text.indexOf('@')).split(";");
    double[][] p = new double[rows.length][3];
    for (int i = 0; i < rows.length; i++) {
      String[] v = rows[i].split(",");
      for (int j = 0; j < 3; j++)
        p[i][j] = Double.parseDouble(v[j].trim());
    }
    return p;
  }

  private void runCourse() {
    Tracker tracker = trk;
    String name = RESULT_NAMES[mode];
    try {
      // the start command holds the tracker until it has returned this application
      while (tracker.busy())
        Thread.sleep(50);
      double worst = 0;
      boolean pass = true;
      for (int i = 0; i < points.length && !aborted; i++) {
        while (!aborted && !tracker.targetPresent())
          Thread.sleep(200);
        if (aborted)
          break;
        double[] p = points[i];
        tracker.move(p[0], p[1], p[2], false);
        Object[] m = tracker.readOneTimeData(POSITION);
        MPEResultsData mpe = tracker.checkAngularAccuracyError(new SimplePointPairData(
          ((Double)m[0]).doubleValue(), ((Double)m[1]).doubleValue(), ((Double)m[2]).doubleValue(),
          p[0], p[1], p[2]));
        worst = Math.max(worst, mpe.getMeasuredError());
        pass = pass && mpe.isWithinMPE();
        percentComplete = 100 * (i + 1) / points.length;
      }
      long time = System.currentTimeMillis() / 1000;
      if (aborted) {
        results = new ApplicationResults(name + "- aborted", time);
        exitCode = 1;
      }
      else {
        if (null != RESULT_TAGS[mode])
          tracker.writeOneTimeData(new DataTag[] {
            new DataTagUnsigned32(RESULT_TAGS[mode] + ".result.value"),
            new DataTagUnsigned32(RESULT_TAGS[mode] + ".time.value") },
            new Object[] { new Long(pass ? 0 : 1), new Long(time) });
        results = new ApplicationResults(name + "- " + points.length + ":" + worst + " @ "
                                         + (pass ? "within MPE" : "outside MPE"), time);
        exitCode = 0;
      }
    }
    catch (TrackerException e) {
      results = new ApplicationResults(name + "- " + e.getMessage(), System.currentTimeMillis() / 1000);
      exitCode = 1;
    }
    catch (InterruptedException e) {
      exitCode = 1;
    }
    try {
      tracker.stopApplication("CompIT");
    }
    catch (TrackerException e) {
    }
  }

  public void abortApp() throws TrackerException {
    aborted = true;
  }

  public int applicationExitCode() throws TrackerException {
    return exitCode;
  }

  public ApplicationResults applicationResults() throws TrackerException {
    return results;
  }

  public int applicationPercentComplete() throws TrackerException {
    return percentComplete;
  }
}
