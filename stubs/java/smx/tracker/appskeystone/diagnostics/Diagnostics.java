// Stand-in for the tracker-hosted application Diagnostics
// (smx.tracker.appskeystone.diagnostics.Diagnostics), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.appskeystone.diagnostics;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for Diagnostics: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class Diagnostics extends TrackerApp {

  public Diagnostics(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("Diagnostics: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
