package smx.tracker;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * One connected and initialized Tracker per simulator, shared by every test of the JVM: the
 * simulators' initialize waits 30 s. Both simulators are started together on first use. The
 * simulators read temp.dat from the working directory (the repository root).
 */
final class SimTrackers {

  static final String[] SIMS = { "TrackerKeystoneSim", "TrackerVectorSim" };

  /** The TRACKER address in temp.dat. */
  static final String ADDRESS = "127.0.0.1";

  /**
   * Indexed like SIMS. A null ready[0] means the simulators are not started yet.
   */
  private static final FutureTask[] ready = new FutureTask[SIMS.length];

  private SimTrackers() {
  }

  /** A new, unconnected, blocking Tracker on the simulator. */
  static Tracker create(String sim) throws TrackerException {
    Tracker tracker = new Tracker(sim);
    tracker.setBlocking(true);
    return tracker;
  }

  /** The shared connected, initialized and blocking Tracker on the simulator. */
  static Tracker get(String sim) throws Exception {
    FutureTask task;
    synchronized (ready) {
      // Starts every simulator on the first call, so their 30 s initialize waits overlap instead
      // of adding up.
      if (null == ready[0])
        for (int i = 0; i < SIMS.length; i++) {
          final String name = SIMS[i];
          ready[i] = new FutureTask(new Callable() {
            public Object call() throws Exception {
              Tracker tracker = create(name);
              tracker.connect(ADDRESS, "user", "");
              tracker.initialize();
              return tracker;
            }
          });
          Thread thread = new Thread(ready[i], "init " + name);
          // Daemon threads, so an unfinished initialize cannot keep the JVM alive after the tests.
          thread.setDaemon(true);
          thread.start();
        }
      // An unknown name gives index -1 and an ArrayIndexOutOfBoundsException.
      task = ready[java.util.Arrays.asList(SIMS).indexOf(sim)];
    }
    try {
      return (Tracker) task.get();
    } catch (ExecutionException e) {
      // Rethrows the original cause, such as a TrackerException. The FutureTask keeps the failure,
      // so every later call for that simulator throws it again.
      throw (Exception) e.getCause();
    }
  }
}
