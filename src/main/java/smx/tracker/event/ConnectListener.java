/*
 * Callback that receives each ConnectEvent through connectionChanged.
 */
package smx.tracker.event;

public interface ConnectListener extends java.util.EventListener
{
    public void connectionChanged(ConnectEvent e);
}
