/*
 * Forwards each MeasureDataEvent from dataAvailable to the native nativeEventHandler along with
 * peerPtr, which stays 0 until setPeerPtr is first called.
 */
package smx.tracker.event;

public class NativeMeasureDataListener implements MeasureDataListener, NativeListener
{
    public NativeMeasureDataListener()
    {
        return;
    }

    public void dataAvailable(MeasureDataEvent e)
    {
        nativeEventHandler(e, peerPtr);
    }

    public void setPeerPtr(long someInt)
    {
        peerPtr = someInt;
    }

    public native void nativeEventHandler(java.util.EventObject e, long someInt);

    private long peerPtr = 0;
}
