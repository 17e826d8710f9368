// Stand-in for the tracker-hosted application CompIT
// (smx.tracker.appskeystone.compit.CompIT), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.appskeystone.compit;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for CompIT: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class CompIT extends TrackerApp {

  public CompIT(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("CompIT: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
