/*
 * Callback that receives each BkndMeasureDataEvent through dataAvailable.
 */
package smx.tracker.event;

public interface BkndMeasureDataListener extends java.util.EventListener
{
    public void dataAvailable(BkndMeasureDataEvent e);
}
