/*
 * Declares storing a long peer value and handling an event together with it.
 */
package smx.tracker.event;

public interface NativeListener 
{
    public void setPeerPtr(long peerMe);

    public void nativeEventHandler(java.util.EventObject e, long peerPtr);
}
