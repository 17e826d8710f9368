// Stand-in for the tracker-hosted application Closure
// (smx.tracker.appskeystone.closure.Closure), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.appskeystone.closure;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for Closure: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class Closure extends TrackerApp {

  public Closure(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("Closure: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
