/*
 * Builds a blocking Tracker around a dynamic-proxy TrackerInterface that records each call's
 * method name and arguments. It then checks that slew and LED calls reach the driver in order and
 * with the expected arguments.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Tracker calls that the simulators refuse, handed through the command thread to a driver that
 * records what it is asked.
 */
public class CommandHandOnTest {

  @Test
  public void handsSlewAndLedCommandsToTheDriver() throws Exception {
    final List calls = new ArrayList();
    TrackerInterface driver = (TrackerInterface) Proxy.newProxyInstance(
        TrackerInterface.class.getClassLoader(), new Class[] { TrackerInterface.class },
        new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            // Each entry is the method name with its arguments in list form; calls with no
            // arguments record only the name.
            calls.add(method.getName() + (null == args ? "" : Arrays.asList(args).toString()));
            return null;
          }
        });
    Tracker tracker = new Tracker(driver);
    tracker.setBlocking(true);
    tracker.startSlew(0.1, 0.2, 0.3);
    tracker.startSlew(0.1, 0.2);
    tracker.stopSlew();
    tracker.changeLedState(5, 2);
    // changeLedState(5, 2) must reach the driver as [2, 5], so Tracker passes the two arguments in
    // the reverse order.
    assertEquals("[startSlew[0.1, 0.2, 0.3], startSlew[0.1, 0.2], stopSlew, changeLedState[2, 5]]",
        calls.toString());
  }
}
