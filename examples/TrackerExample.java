import smx.tracker.*;

/**
 * Connects to a tracker, initializes and homes it, measures a few points, reads a few tags and
 * disconnects.
 *
 *   java -cp target/classes examples/TrackerExample.java TrackerKeystoneSim 127.0.0.1
 *
 * The first argument is a driver class name, a tracker's IP address or its serial number; the
 * second is the address to connect to.
 */
public class TrackerExample {

  public static void main(String[] args) throws TrackerException {
    // With no arguments it runs against the simulator driver on the local host.
    String driver = args.length > 0 ? args[0] : "TrackerKeystoneSim";
    String address = args.length > 1 ? args[1] : "127.0.0.1";

    Tracker tracker = new Tracker(driver);
    tracker.setBlocking(true);
    tracker.connect(address, "user", "");
    System.out.println("Connected to " + tracker.getTrackerType() + " " + tracker.getSerialNumber());
    tracker.initialize();
    tracker.home(false);

    MeasureCfg cfg = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new NullContinueTrigger());
    tracker.startMeasurePoint(cfg);
    // Up to five points; the loop below goes by points.length, not by the count asked for.
    MeasurePointData[] points = tracker.readMeasurePointData(5);
    tracker.stopMeasurePoint();
    for (int i = 0; i < points.length; i++) {
      System.out.println("point " + i + ": az " + points[i].azimuth() + " zen " + points[i].zenith()
          + " dist " + points[i].distance() + " status " + points[i].status());
    }

    DataTag[] tags = { new DataTagDouble("Weather.Device.Air Pressure.Reading"),
                       new DataTagDouble("Weather.Device.Temperature.Ext1.Raw") };
    // The loop takes values[i] as the reading of tags[i].
    Object[] values = tracker.readOneTimeData(tags);
    for (int i = 0; i < tags.length; i++) {
      System.out.println(tags[i].getName() + " = " + values[i]);
    }

    tracker.disconnect();
  }
}
