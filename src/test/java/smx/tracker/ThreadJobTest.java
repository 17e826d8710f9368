/*
 * Checks how the Tracker runs commands on its command thread: completion and busy events,
 * exclusive access for one thread, non-blocking commands whose replies wait in a buffer, and the
 * asynchronous output thread. Because the tracker is shared, each test removes its listeners,
 * clears exclusive access, turns blocking back on and stops async output in finally. Listener
 * calls arrive on the command thread, so the tests poll with awaitSize instead of checking at
 * once.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import smx.tracker.event.BusyEvent;
import smx.tracker.event.BusyListener;
import smx.tracker.event.CommandCompleteEvent;
import smx.tracker.event.CommandCompleteListener;

/**
 * Events of the command thread, exclusive access, non-blocking commands and asynchronous output
 * on the shared initialized Tracker of each simulator.
 */
public class ThreadJobTest extends SimTest {

  /** Waits until the list holds n entries; events fire on the command thread after the reply. */
  static void awaitSize(List list, int n) throws InterruptedException {
    // Polls at most 200 times 10 ms, about 2 s; the message lists the entries if the count never
    // matches.
    for (int i = 0; i < 200 && list.size() < n; i++)
      Thread.sleep(10);
    assertEquals(list.toString(), n, list.size());
  }

  /** Runs motorsOn() on another thread and returns what it threw, or null. */
  static Throwable motorsOnFromAnotherThread(final Tracker tracker) throws InterruptedException {
    // The array carries the throwable out of the thread; join makes sure it is written before it
    // is read.
    final Throwable[] thrown = new Throwable[1];
    Thread other = new Thread() {
      public void run() {
        try {
          tracker.motorsOn();
        } catch (Throwable t) {
          thrown[0] = t;
        }
      }
    };
    other.start();
    other.join();
    return thrown[0];
  }

  @Test
  public void firesCommandCompleteAndBusyEvents() throws Exception {
    Tracker tracker = tracker();
    final List complete = new ArrayList();
    final List busy = new ArrayList();
    CommandCompleteListener completeListener = new CommandCompleteListener() {
      public void commandComplete(CommandCompleteEvent e) {
        // Records null for a command that succeeded, or the exception the command failed with.
        complete.add(e.getRelatedException());
      }
    };
    BusyListener busyListener = new BusyListener() {
      public void stateChanged(BusyEvent e) {
        busy.add(Boolean.valueOf(e.getCommandState()));
      }
    };
    tracker.addCommandCompleteListener(completeListener);
    tracker.addBusyListener(busyListener);
    try {
      tracker.measureMaterialTemperature();
      awaitSize(complete, 1);
      assertNull(complete.get(0));
      try {
        tracker.changeAirTemperatureToHardware();
        fail();
      } catch (UnsupportedFeatureException e) {
        awaitSize(complete, 2);
        // The listener receives the same exception instance that the caller caught.
        assertSame(e, complete.get(1));
      }
      tracker.motorsOn();
      awaitSize(busy, 6);
      // Three commands give three busy pairs of true then false, but the complete count stays 2
      // after motorsOn.
      assertEquals("[true, false, true, false, true, false]", busy.toString());
      assertEquals(2, complete.size());
    } finally {
      tracker.removeCommandCompleteListener(completeListener);
      tracker.removeBusyListener(busyListener);
    }
  }

  @Test
  public void exclusiveAccessLocksOutOtherThreads() throws Exception {
    Tracker tracker = tracker();
    tracker.setExclusiveAccess();
    try {
      assertTrue(tracker.exclusiveAccessSet());
      assertTrue(tracker.exclusiveAccessForCurrentThread());
      // Other threads see the tracker as busy, while the owning thread does not and can still run
      // commands.
      assertTrue(tracker.busy());
      assertFalse(tracker.busyForCurrentThread());
      assertTrue(tracker.motorsOn());
      // A command from another thread is refused with InterfaceBusyException while exclusive
      // access is set.
      assertTrue(motorsOnFromAnotherThread(tracker) instanceof InterfaceBusyException);
    } finally {
      tracker.clearExclusiveAccess();
    }
    assertFalse(tracker.exclusiveAccessSet());
    // After clearing, the other thread runs the same command without an exception.
    assertNull(motorsOnFromAnotherThread(tracker));
  }

  @Test
  public void nonBlockingCommandsLeaveTheirReplyBuffered() throws Exception {
    Tracker tracker = tracker();
    tracker.setBlocking(false);
    try {
      // A non-blocking command returns null at once; its reply is buffered once the tracker stops
      // being busy.
      assertNull(tracker.measureMaterialTemperature());
      while (tracker.busy())
        Thread.sleep(10);
      assertEquals(20.0, tracker.readBufferedMaterialTemperature().getTemperature(), EPS);
      try {
        // The first read empties the buffer, so a second read throws NoDataAvailableException.
        tracker.readBufferedMaterialTemperature();
        fail();
      } catch (NoDataAvailableException e) {
      }
    } finally {
      tracker.setBlocking(true);
    }
  }

  @Test
  public void startsAndStopsAsyncOutputWithoutSpinning() throws Exception {
    Tracker tracker = tracker();
    ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    // Baseline CPU use of async threads that already exist, taken before async output starts, so
    // only the extra use is measured.
    long idle = asyncCpuNanosIn1s(bean);
    tracker.startAsync();
    try {
      assertTrue(tracker.asyncStarted());
      try {
        tracker.startAsync();
        fail();
      } catch (AsyncAlreadyStartedException e) {
      }
      long used = asyncCpuNanosIn1s(bean) - idle;
      // 200 ms of CPU in one second is under a fifth of a core, so the async thread must be
      // waiting and not spinning.
      assertTrue("async output used " + used / 1000000 + " ms of CPU in 1 s", used < 200000000L);
    } finally {
      tracker.stopAsync();
    }
    assertFalse(tracker.asyncStarted());
  }

  /** CPU time used in the next second by all async threads of the JVM. */
  static long asyncCpuNanosIn1s(ThreadMXBean bean) throws InterruptedException {
    long sum = 0;
    // Pass −1 subtracts each async thread's CPU time before the sleep and pass +1 adds it after,
    // leaving the CPU used during that second; Math.max turns the −1 reported for a thread that is
    // not alive, or when CPU timing is off, into 0.
    for (int pass = -1; pass <= 1; pass += 2) {
      for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
        Thread thread = (Thread) i.next();
        if ("Async Thread".equals(thread.getName()))
          sum += pass * Math.max(0, bean.getThreadCpuTime(thread.getId()));
      }
      if (pass < 0)
        Thread.sleep(1000);
    }
    return sum;
  }
}
