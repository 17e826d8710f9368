import java.io.File;
import smx.tracker.*;
import smx.tracker.event.*;

/**
 * Stands in for the native host program that embeds this library: it loads the host's JNI
 * library (stubs/jni/nativehost.c), registers the eleven Native*Listener classes on a Tracker,
 * each with its own peer value, runs a few commands and a point measurement on the simulator, and
 * prints the "EventClass peer" lines the native side received.
 *
 *   javac -d target/examples -cp target/classes examples/NativeHostExample.java
 *   java -cp target/classes:target/examples -Dnativehost.lib=target/libnativehost.so NativeHostExample
 *
 * Run it from the repository root (temp.dat). It is compiled, not run from source: the source
 * launcher gives this class its own class loader, and the listeners' native methods bind only to
 * libraries loaded through theirs.
 */
public class NativeHostExample {

  /** The lines recorded by the native side, one per event. */
  private static native String received();

  /**
   * Returns the listener it was given, so the peer value is set inside the registration
   * expression. Each listener gets its own value, 1 to 11, so the printed lines show which one
   * received an event.
   */
  private static NativeListener peer(NativeListener listener, long peer) {
    listener.setPeerPtr(peer);
    return listener;
  }

  public static void main(String[] args) throws TrackerException {
    // System.load takes only an absolute path, hence getAbsolutePath. The listeners' native
    // methods need this library loaded before any of them can run.
    System.load(new File(System.getProperty("nativehost.lib", "target/libnativehost.so")).getAbsolutePath());

    Tracker tracker = new Tracker("TrackerKeystoneSim");
    tracker.setBlocking(true);
    tracker.addConnectListener((ConnectListener)peer(new NativeConnectListener(), 1));
    tracker.addMeasureDataListener((MeasureDataListener)peer(new NativeMeasureDataListener(), 2));
    tracker.addCommandCompleteListener((CommandCompleteListener)peer(new NativeCommandCompleteListener(), 3));
    tracker.addBusyListener((BusyListener)peer(new NativeBusyListener(), 4));
    tracker.addBkndMeasureDataListener((BkndMeasureDataListener)peer(new NativeBkndMeasureDataListener(), 5));
    tracker.addDiagnosticListener((DiagnosticListener)peer(new NativeDiagnosticListener(), 6));
    tracker.addStatusListener((StatusListener)peer(new NativeStatusListener(), 7));
    tracker.addAlarmListener((AlarmListener)peer(new NativeAlarmListener(), 8));
    tracker.addChangeListener((ChangeListener)peer(new NativeChangeListener(), 9));
    tracker.addApplicationListener((ApplicationListener)peer(new NativeApplicationListener(), 10));
    tracker.addVideoDataListener((VideoDataListener)peer(new NativeVideoDataListener(), 11));

    tracker.connect("127.0.0.1", "user", "");
    tracker.initialize();
    tracker.home(false);
    MeasureCfg cfg = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new NullContinueTrigger());
    tracker.startMeasurePoint(cfg);
    MeasurePointData[] points = tracker.readMeasurePointData(3);
    tracker.stopMeasurePoint();
    System.out.println("read " + points.length + " points");
    tracker.disconnect();

    // Read once, after disconnect; it prints every line the native side has recorded by then.
    System.out.print(received());
  }
}
