// Stand-in for the base class of the tracker-hosted application CompIT, a separate application
// that is not part of this project. The drivers look for isSelfCompNoUICapable on CompIT's
// superclass to learn that a self compensation can run without a user interface.
package smx.tracker.appskeystone.compit;

import javax.swing.JFrame;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * Stand-in for CompIT's base class: a TrackerApp that can run a self compensation without a
 * user interface.
 */
public class CompITBase extends TrackerApp {

  public CompITBase(String parms, Tracker trk, JFrame frame) {
    super(parms, trk, frame);
  }

  public boolean isSelfCompNoUICapable() {
    return true;
  }
}
