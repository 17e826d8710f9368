// Stand-in for the tracker-hosted application StartupChecks
// (smx.tracker.apps4xxx.startupchecks.StartupChecks), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.apps4xxx.startupchecks;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for StartupChecks: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class StartupChecks extends TrackerApp {

  public StartupChecks(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("StartupChecks: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
