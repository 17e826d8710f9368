/*
 * Callback that receives each StatusEvent through statusChanged.
 */
package smx.tracker.event;

public interface StatusListener extends java.util.EventListener
{
    public void statusChanged(StatusEvent e);
}
