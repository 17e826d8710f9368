/*
 * Callback that receives each FactoryBkndMeasureDataEvent through dataAvailable.
 */
package smx.tracker.event;

public interface FactoryBkndMeasureDataListener extends java.util.EventListener
{
    public void dataAvailable(FactoryBkndMeasureDataEvent e);
}
