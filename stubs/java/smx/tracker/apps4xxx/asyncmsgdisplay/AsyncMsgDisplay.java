// Stand-in for the tracker-hosted application AsyncMsgDisplay
// (smx.tracker.apps4xxx.asyncmsgdisplay.AsyncMsgDisplay), a separate application
// that is not part of this project. It only shows its name and the units it was started with.
package smx.tracker.apps4xxx.asyncmsgdisplay;

import javax.swing.JFrame;
import javax.swing.JLabel;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for AsyncMsgDisplay: a panel with one label, "name: length, angular, pressure, temperature
 * units".
 */
public class AsyncMsgDisplay extends TrackerApp {

  public AsyncMsgDisplay(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
    add(new JLabel("AsyncMsgDisplay: " + lengthUnits.getSymbol() + ", " + angularUnits.getSymbol()
                   + ", " + pressureUnits.getSymbol() + ", " + temperatureUnits.getSymbol()));
  }
}
