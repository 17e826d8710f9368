/*
 * Callback that receives each BusyEvent through stateChanged.
 */
package smx.tracker.event;

public interface BusyListener extends java.util.EventListener
{
    public void stateChanged(BusyEvent e);
}
