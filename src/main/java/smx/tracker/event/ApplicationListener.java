/*
 * Callback for ApplicationEvents; AppTest uses its events to see applications start and stop.
 */
package smx.tracker.event;

public interface ApplicationListener extends java.util.EventListener
{
    public void stateChanged(ApplicationEvent e);
}
