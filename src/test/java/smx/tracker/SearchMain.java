package smx.tracker;

/**
 * Spawned by SearchTest inside a network namespace: creates a Tracker from the serial number in
 * args[0] (a network search, then the type probe), connects without arguments and disconnects.
 * Prints "type &lt;class&gt;" and "connected", or "error &lt;TrackerException text&gt;".
 */
public class SearchMain {

  public static void main(String[] args) {
    try {
      Tracker tracker = new Tracker(args[0]);
      System.out.println("type " + tracker.getTrackerType());
      tracker.setBlocking(true);
      tracker.connect();
      System.out.println("connected");
      tracker.disconnect();
    } catch (TrackerException e) {
      System.out.println("error " + e.getText());
    }
    // The exit code is 0 even after an error, because SearchTest reads only the printed lines.
    // System.exit also ends any threads the Tracker left running, so the JVM cannot hang past the
    // search.
    System.exit(0);
  }
}
