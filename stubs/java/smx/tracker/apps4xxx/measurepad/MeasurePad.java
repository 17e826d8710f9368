// Stand-in for the tracker-hosted application MeasurePad
// (smx.tracker.apps4xxx.measurepad.MeasurePad), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.apps4xxx.measurepad;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for MeasurePad: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class MeasurePad extends TrackerApp {

  public MeasurePad(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("MeasurePad: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
