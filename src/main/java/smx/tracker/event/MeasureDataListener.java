/*
 * Callback for MeasureDataEvents; CypherDeviceTest checks that these arrive during a blocking
 * point read.
 */
package smx.tracker.event;

public interface MeasureDataListener extends java.util.EventListener
{
    public void dataAvailable(MeasureDataEvent e);
}
