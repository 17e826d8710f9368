/*
 * Callback for VideoDataEvents; CypherDeviceTest counts them while video streams.
 */
package smx.tracker.event;

public interface VideoDataListener extends java.util.EventListener
{
    public void dataAvailable(VideoDataEvent e);
}
