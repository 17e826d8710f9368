package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The network search behind new Tracker("serial number") and connect(): Tracker.findTracker
 * queries fixed multicast groups on every non-loopback interface, so it cannot run on 127.0.0.1.
 * This test makes two network namespaces joined by a veth pair on a test subnet that exists only
 * inside them (needs root and the ip command of iproute2), starts the stand-in device in one
 * and a JVM running SearchMain in the other, so no packet leaves this machine. Two namespaces,
 * because the search and the device both bind the search ports and answers also come by unicast.
 */
public class SearchTest {

  private static final String NS_SEARCH = "smx-search-a";
  private static final String NS_DEVICE = "smx-search-b";
  private static final String SERIAL = "S15042";
  private static File dir;
  private static Process device;

  @BeforeClass
  public static void setUp() throws Exception {
    // Fails before anything is made, so dir stays null and tearDown returns at once.
    if (!"root".equals(System.getProperty("user.name")))
      fail("SearchTest must run as root: it creates network namespaces with 'ip netns'");
    try {
      ip("-V");
    } catch (IOException e) {
      fail("SearchTest needs the ip command (Debian package iproute2): " + e.getMessage());
    }
    // Clears what an aborted earlier run left behind. Otherwise 'ip netns add' exits nonzero and
    // the check in ip() fails.
    deleteNamespaces();
    dir = Files.createTempDirectory("searchtest").toFile();
    ip("netns", "add", NS_SEARCH);
    ip("netns", "add", NS_DEVICE);
    // The pair is created in this namespace and each end is then moved into its own namespace.
    // Until then, the names exist outside both namespaces.
    ip("link", "add", "smxsrch0", "type", "veth", "peer", "name", "smxsrch1");
    ip("link", "set", "smxsrch0", "netns", NS_SEARCH);
    ip("link", "set", "smxsrch1", "netns", NS_DEVICE);
    String[][] sides = { { NS_SEARCH, "smxsrch0", "10.215.15.1/24" }, { NS_DEVICE, "smxsrch1", "10.215.15.2/24" } };
    for (int i = 0; i < sides.length; i++) {
      String[] s = sides[i];
      ip("-n", s[0], "addr", "add", s[2], "dev", s[1]);
      ip("-n", s[0], "link", "set", "lo", "up");
      ip("-n", s[0], "link", "set", s[1], "up");
      // The namespaces have no default route. Sends to the multicast groups need this route to
      // leave by the veth end.
      ip("-n", s[0], "route", "add", "224.0.0.0/4", "dev", s[1]);
    }
    File out = new File(dir, "device.out");
    device = spawn(NS_DEVICE, out, "smx.stub.device.TrackerDevice", "keystone", "21", SERIAL);
    // Allows the device 15 s to print "listening". A device process that has already ended fails
    // at once instead of using up the wait.
    long end = System.currentTimeMillis() + 15000;
    while (!read(out).contains("listening")) {
      if (!device.isAlive() || System.currentTimeMillis() > end)
        fail("the device did not start: " + read(out));
      Thread.sleep(100);
    }
  }

  @AfterClass
  public static void tearDown() throws Exception {
    if (dir == null)
      return;                     // not root or no ip command: nothing was made
    if (device != null) {
      // Stops the device before its namespace is deleted. A process that ignores destroy is killed
      // after 5 s.
      device.destroy();
      if (!device.waitFor(5, TimeUnit.SECONDS))
        device.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
    }
    deleteNamespaces();
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++)
      files[i].delete();
    dir.delete();
  }

  @Test(timeout = 60000)
  public void findsIdentifiesAndConnectsBySerialNumber() throws Exception {
    String out = search(SERIAL);
    // The type line must be followed directly by "connected", so a type that is found but fails to
    // connect does not pass.
    assertTrue(out, out.contains("type TrackerKeystone\nconnected\n"));
  }

  @Test(timeout = 60000)
  public void unknownSerialNumberIsNotFound() throws Exception {
    String out = search("S99999");
    // Only the start is checked, so the rest of the TrackerException text may change.
    assertTrue(out, out.startsWith("error Failed to identify tracker type from serial number# \"S99999\"."));
  }

  /** Runs SearchMain in the search namespace and returns what it printed. */
  private static String search(String serial) throws Exception {
    File out = new File(dir, "search-" + serial + ".out");
    Process p = spawn(NS_SEARCH, out, "smx.tracker.SearchMain", serial);
    // 45 s stays under the 60 s test timeout, so a hanging search fails with its output instead of
    // a bare timeout.
    if (!p.waitFor(45, TimeUnit.SECONDS)) {
      p.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
      fail("the search did not end within 45 s: " + read(out));
    }
    return read(out);
  }

  private static Process spawn(String ns, File out, String main, String... args) throws IOException {
    // Uses this JVM's java and class path, so the child finds SearchMain and the device classes.
    // Stderr goes into the same file as stdout.
    String[] head = { "ip", "netns", "exec", ns, System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), main };
    String[] cmd = new String[head.length + args.length];
    System.arraycopy(head, 0, cmd, 0, head.length);
    System.arraycopy(args, 0, cmd, head.length, args.length);
    return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
  }

  private static void ip(String... args) throws Exception {
    String[] cmd = new String[args.length + 1];
    cmd[0] = "ip";
    System.arraycopy(args, 0, cmd, 1, args.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    if (!p.waitFor(10, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      fail("timed out: ip " + String.join(" ", args));
    }
    String out = new String(p.getInputStream().readAllBytes());
    // A nonzero exit fails with the full command and its output in the message.
    assertEquals("ip " + String.join(" ", args) + ": " + out, 0, p.exitValue());
  }

  /** Deletes the namespaces (with the veth pair in them) and a veth pair left outside them. */
  private static void deleteNamespaces() throws Exception {
    // Any of these may not exist, so exit codes and output are ignored. The link delete covers a
    // pair made at setUp before its ends were moved into the namespaces.
    String[][] cmds = { { "ip", "netns", "delete", NS_SEARCH }, { "ip", "netns", "delete", NS_DEVICE },
        { "ip", "link", "delete", "smxsrch0" } };
    for (int i = 0; i < cmds.length; i++)
      new ProcessBuilder(cmds[i]).redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor(10, TimeUnit.SECONDS);
  }

  private static String read(File f) throws IOException {
    // A file the child has not created yet reads as empty, so the wait loops simply keep polling.
    return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
  }
}
