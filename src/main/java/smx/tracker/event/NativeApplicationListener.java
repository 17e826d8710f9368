/*
 * Passes each ApplicationEvent from stateChanged to the native nativeEventHandler with peerPtr,
 * which has no initializer and so is 0 until setPeerPtr sets it.
 */
package smx.tracker.event;

public class NativeApplicationListener implements ApplicationListener, NativeListener
{
    public NativeApplicationListener()
    {
        return;
    }
    
    public void stateChanged(ApplicationEvent e)
    {
        nativeEventHandler(e, peerPtr);
    }

    public void setPeerPtr(long someInt)
    {
        peerPtr = someInt;
    }
    
    public native void nativeEventHandler(java.util.EventObject e, long someInt);
    
    private long peerPtr;
}
