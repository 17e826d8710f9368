package smx.tracker.event;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import smx.tracker.MeasureCfg;
import smx.tracker.NullContinueTrigger;
import smx.tracker.NullFilter;
import smx.tracker.NullStartTrigger;
import smx.tracker.Tracker;

/**
 * Native listeners registered the way a native host program does it, against the stand-in host
 * library target/libnativehost.so (built from stubs/jni/nativehost.c before the tests run): each
 * event must reach nativeEventHandler with its listener's peer value. Runs in the repository root
 * (temp.dat) on the Keystone simulator, without initialize().
 */
public class NativeHostTest
{
    /** The "EventClass peer" lines recorded by the library, one per event. */
    private static native String received();

    @Test
    public void eventsReachTheNativeSideWithTheirPeers() throws Exception
    {
        // System.load accepts only an absolute path, which is why the relative name is resolved
        // first.
        System.load(new File("target/libnativehost.so").getAbsolutePath());

        NativeConnectListener connect = new NativeConnectListener();
        NativeCommandCompleteListener commandComplete = new NativeCommandCompleteListener();
        NativeBusyListener busy = new NativeBusyListener();
        NativeMeasureDataListener measureData = new NativeMeasureDataListener();
        // Each listener gets a distinct peer value, so every recorded line shows which listener
        // carried the event.
        connect.setPeerPtr(101);
        commandComplete.setPeerPtr(102);
        busy.setPeerPtr(103);
        measureData.setPeerPtr(104);

        Tracker tracker = new Tracker("TrackerKeystoneSim");
        tracker.setBlocking(true);
        tracker.addConnectListener(connect);
        tracker.addCommandCompleteListener(commandComplete);
        tracker.addBusyListener(busy);
        tracker.addMeasureDataListener(measureData);

        tracker.connect("127.0.0.1", "user", "");
        tracker.startMeasurePoint(new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new NullContinueTrigger()));
        assertEquals(3, tracker.readMeasurePointData(3).length);
        tracker.stopMeasurePoint();
        tracker.disconnect();

        // A blocking call returns before its CommandComplete and Busy events are fired.
        TreeSet lines = new TreeSet();
        TreeSet expected = new TreeSet(Arrays.asList(new String[] {
            "ConnectEvent 101", "CommandCompleteEvent 102", "BusyEvent 103", "MeasureDataEvent 104"}));
        // received() returns every line recorded so far. The TreeSet ignores order and collapses
        // repeats, such as one MeasureDataEvent per point, and polling continues for up to 5 s
        // because the events arrive late.
        for (long end = System.currentTimeMillis() + 5000;
             !lines.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(50))
            lines = new TreeSet(Arrays.asList(received().split("\n")));
        assertEquals(expected, lines);
    }
}
