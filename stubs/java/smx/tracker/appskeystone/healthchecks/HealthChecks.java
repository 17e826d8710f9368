// Stand-in for the tracker-hosted application HealthChecks
// (smx.tracker.appskeystone.healthchecks.HealthChecks), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.appskeystone.healthchecks;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for HealthChecks: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class HealthChecks extends TrackerApp {

  public HealthChecks(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("HealthChecks: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
