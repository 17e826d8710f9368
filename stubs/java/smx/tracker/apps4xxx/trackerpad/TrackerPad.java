// Stand-in for the tracker-hosted application TrackerPad
// (smx.tracker.apps4xxx.trackerpad.TrackerPad), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.apps4xxx.trackerpad;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for TrackerPad: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class TrackerPad extends TrackerApp {

  public TrackerPad(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("TrackerPad: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
