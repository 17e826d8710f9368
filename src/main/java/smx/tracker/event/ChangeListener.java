/*
 * Callback that receives each ChangeEvent through changeOccurred.
 */
package smx.tracker.event;

public interface ChangeListener extends java.util.EventListener
{
    public void changeOccurred(ChangeEvent e);
}
