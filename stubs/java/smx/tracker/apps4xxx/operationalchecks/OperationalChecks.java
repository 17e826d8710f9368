// Stand-in for the tracker-hosted application OperationalChecks
// (smx.tracker.apps4xxx.operationalchecks.OperationalChecks), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.apps4xxx.operationalchecks;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for OperationalChecks: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class OperationalChecks extends TrackerApp {

  public OperationalChecks(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("OperationalChecks: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
