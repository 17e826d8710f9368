// Stand-in for the tracker-hosted application ExeCompIT
// (smx.tracker.apps4xxx.execompit.ExeCompIT), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.apps4xxx.execompit;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for ExeCompIT: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 * Tracker4xxx starts it as "CompIT" and as "ADMComp", with the application name and the tracker's
 * dotted IP address as extra constructor arguments; the label shows the name it was started as.
 */
public class ExeCompIT extends TrackerApp {

  public ExeCompIT(String parms, Tracker trk, JFrame frame, String appName, String ipAddress) {
    super(parms, trk, frame);
    add(new JLabel(appName + " (ExeCompIT): " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
