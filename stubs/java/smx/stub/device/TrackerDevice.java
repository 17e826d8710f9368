/*
 * Stand-in for a laser tracker device (stub, not part of the library).
 *
 * It stands in for the tracker controller that the drivers in smx.tracker talk to: an FTP
 * server with virtual files and tracker command words, UDP and TCP senders for measurements,
 * messages and video, and an answer to the network search. It is a plain imitation written from
 * what the drivers send and read; it does no real measuring. One personality per family
 * (4xxx, keystone, vector, cypher) decides which tags it serves, so that Tracker.identifyType
 * names the matching driver.
 *
 * Start: java -cp target/classes smx.stub.device.TrackerDevice <family> <port> [serial]
 * In-process: TrackerDevice.start(family, 0, null) ... getPort() ... stop().
 * The application jar it serves (capability.dat names it) is read from -Dsmx.stub.appsJar,
 * default target/stub-apps.jar relative to the working directory.
 */
package smx.stub.device;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

public class TrackerDevice implements Runnable
{
   public static final int F4XXX = 0;
   public static final int KEYSTONE = 1;
   public static final int VECTOR = 2;
   public static final int CYPHER = 3;
   static final String[] FAMILIES = { "4xxx", "keystone", "vector", "cypher" };

   /** Tag types as the drivers number them: 1 U8, 2 U16, 3 U32, 4 Double. */
   static final int U8 = 1, U16 = 2, U32 = 3, DBL = 4;

   /** Tags whose value follows the pointing: index / 4 = axis (az, vertical, distance); index % 4 == 3 = 4xxx units. */
   private static final String[] POINTING_TAGS = {
      "target.corrected.azimuth.value", "position_device.azimuth_encoder.reading.value", "servo.data.azimuth.command_pos", "az_corrected.output",
      "target.corrected.zenith.value", "position_device.zenith_encoder.reading.value", "servo.data.zenith.command_pos", "el_corrected.output",
      "target.corrected.distance.value", "position_device.adm.reading.value", "target_camera.diag.center_smr.estimated_distance.value", "dist_corrected.output" };

   /** Tags served by Keystone, Vector and Cypher: name:type[:value]. */
   private static final String KVC_TAGS =
      "fine_level.tilt.rx.value:4:0.0000121 fine_level.tilt.ry.value:4:-0.0000087 fine_level.tilt.rz.value:4:0.0000033 " +
      "fine_level.tilt.rx.status:2 fine_level.tilt.ry.status:2 fine_level.tilt.rz.status:2 " +
      "position_device.adm.reading.status:2 position_device.adm.state:3:1 position_device.adm.velocity_comp_flag:3 " +
      "position_device.azimuth_encoder.compensation.index_offset.time.value:3:1000 " +
      "position_device.azimuth_encoder.compensation.index_offset.value:4:0.00012 position_device.azimuth_encoder.reading.status:2 " +
      "position_device.zenith_encoder.compensation.index_offset.time.value:3:1000 " +
      "position_device.zenith_encoder.compensation.index_offset.value:4:-0.00009 position_device.zenith_encoder.reading.status:2 " +
      "position_device.interferometer.laser_control.state:3:2 position_device.psd.raw.a.status:2 " +
      "position_device.psd.reading.intensity.value:4:0.8 " +
      "servo.compensation.azimuth.ip.value:3 servo.compensation.azimuth.iv.value:4:0.001 servo.compensation.azimuth.ref.value:4:0.002 " +
      "servo.compensation.zenith.ip.value:3 servo.compensation.zenith.iv.value:4:0.001 servo.compensation.zenith.ref.value:4:0.002 " +
      "servo.index_latched.azimuth.value:3:1 servo.index_latched.zenith.value:3:1 servo.motor_state.current:3:0 servo.tracking_mode:3:1 " +
      "system.aa_check.result.value:3 system.aa_check.time.value:3:1000 system.adm_alignment.value:3 " +
      "system.adm_check.result.value:3 system.adm_check.time.value:3:1000 system.aim_it.result.value:3 system.aim_it.time.value:3:1000 " +
      "system.distance_mode:3:1 system.orientation:3 system.power.button.value:3 " +
      "system.quick_comp.result.value:3 system.quick_comp.time.value:3:1000 " +
      "system.serial_num.status:2 system.serial_num.value:3:123456 system.serial_type.status:2 system.serial_type.value:3:3 " +
      "system.smart_warmup.state:3 system.spec.adm.offset.status:2 system.spec.adm.offset.value:4:0.000012 " +
      "system.spec.adm.scale.status:2 system.spec.adm.scale.value:4:0.000001 system.spec.ifm.offset.status:4 " +
      "system.spec.transverse.offset.status:2 system.spec.transverse.offset.value:4:0.000003 " +
      "system.spec.transverse.scale.status:2 system.spec.transverse.scale.value:4:0.000002 " +
      "system.thermal_init.time.value:3:1800 system.version.mcu_firmware.num.value:3:16973824 " +
      "system.zero_correct.time.status:2 system.zero_correct.time.value:3:10 " +
      "target.corrected.azimuth.status:2 target.corrected.zenith.status:2 target.corrected.distance.status:2 " +
      "target.state:3:2 target.type:3:0 " +
      "target_camera.compensation.scale_factor.value:4:1.0 target_camera.compensation.tracking_center_x.value:4:320 " +
      "target_camera.compensation.tracking_center_y.value:4:240 target_camera.diag.camera_state:3:1 " +
      "target_camera.diag.center_smr.x.value:4:321.5 target_camera.diag.center_smr.y.value:4:239.5 " +
      "target_camera.diag.pixel_avg.left:3:100 target_camera.diag.pixel_avg.right:3:100 target_camera.diag.system_ready:3:1 " +
      "target_camera.diag.tgt_count.left:3:1 target_camera.diag.tgt_count.registered:3:1 target_camera.diag.tgt_count.right:3:1 " +
      "target_camera.gesture_mode:3 target_camera.smartlock_search_radius_from_center_distance:4:0.05 " +
      "target_camera.use_smartlock_on_beam_break:3 " +
      "weather.config.air_pressure.manual:4:1013.25 weather.config.air_pressure.source:3 " +
      "weather.config.air_temperature.manual:4:20.0 weather.config.air_temperature.source:3 " +
      "weather.config.humidity.manual:4:40.0 weather.config.humidity.source:3 " +
      "weather.current.air_pressure.status:2 weather.current.air_pressure.value:4:1013.25 " +
      "weather.current.air_temperature.status:2 weather.current.air_temperature.value:4:20.5 " +
      "weather.current.ext_material.count:3:1 weather.current.ext_material.status:2 weather.current.ext_material.value:4:20.2 " +
      "weather.current.humidity.status:2 weather.current.humidity.value:4:41.0";

   /** Tags served by the 4xxx (besides the numbered temperature tags). */
   private static final String F4XXX_TAGS =
      "firmware_rev.int_output:3:1795 adm_state.int_output:3:1 adm_auto_adjust.int_output:3:0 lev_pos_cal.status:2 " +
      "shutter_state.int_output:3:1 laser.int_output:3:2 motor_state.int_output:3:0 control_mode.int_output:3:1 " +
      "target_state.int_output:3:2 target.int_output:3:0 fb_sight_mode.int_output:3:0 " +
      "last_meas_level_rx.output:4:1.5 last_meas_level_ry.output:4:-2.25 " +
      "ambient_temp.output:4:20.5 ambient_temp.status:2 air_pressure.output:4:760.0 air_pressure.status:2 " +
      "humidity.output:4:41.0 humidity.status:2 az_corrected.status:2 el_corrected.status:2 dist_corrected.status:2";

   /** The stand-in applications of stubs/ that capability.dat names (K/V/C), all in one jar. */
   static final String APPS_JAR = "stub-apps.jar";
   private static final String APPS =
      "Closure, smx.tracker.appskeystone.closure.Closure, \"" + APPS_JAR + "\"\r\n" +
      "CompIT, smx.tracker.appskeystone.compit.CompIT, \"" + APPS_JAR + "\"\r\n" +
      "Diagnostics, smx.tracker.appskeystone.diagnostics.Diagnostics, \"" + APPS_JAR + "\"\r\n" +
      "HealthChecks, smx.tracker.appskeystone.healthchecks.HealthChecks, \"" + APPS_JAR + "\"\r\n";

   /** Target names of the "target" command, at their target.type code. */
   private static final String[] TARGET_NAMES = { "smr_1_1/2", "mirror", "smr_1/2", "smr_7/8", "smr_user",
      "smr_1_1/2_windowed", "smr_7/8_windowed" };

   final int family;
   final String serial;
   private final ServerSocket server;
   private final Random random = new Random();
   private final long startTime = System.currentTimeMillis();
   private volatile boolean running = true;

   /** name -> double[] {type, value} */
   private final Map tags = new HashMap();
   /** normalised device path -> byte[] */
   private final Map files = new HashMap();
   /** normalised arg file path -> MeasureArg */
   private final Map measureArgs = new HashMap();
   /** key ("measure", "bknd1", "async", "video", ...) -> Sender */
   private final Map senders = new HashMap();
   private final List sessions = new ArrayList();
   private Sender[] search;
   /** Pointing: azimuth (rad), vertical angle (rad; zenith for K/V/C, elevation for 4xxx), distance (m). */
   private final double[] pos = { 0.5, 1.4, 2.5 };
   private int messageId = 0x100;

   /** Parsed measurement argument file. */
   static class MeasureArg
   {
      String[] tags;
      boolean stddev;
      int periodMs;
   }

   // Start and stop ---------------------------------------------------------------------------

   public static void main(String[] args) throws IOException, InterruptedException
   {
      if (args.length < 2)
      {
         System.err.println("usage: TrackerDevice <4xxx|keystone|vector|cypher> <port> [serial]");
         System.exit(2);
      }
      TrackerDevice dev = start(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
      System.out.println("TrackerDevice " + args[0] + " listening on port " + dev.getPort());
      while (true)
         Thread.sleep(60000);          // the server threads are daemons
   }

   /** Starts a device on 127.0.0.1 (all addresses when a serial number is given); port 0 picks a free port. */
   public static TrackerDevice start(String family, int port, String serial) throws IOException
   {
      int f = -1;
      for (int i = 0; i < FAMILIES.length; i++)
         if (FAMILIES[i].equalsIgnoreCase(family)) f = i;
      if (f < 0)
         throw new IllegalArgumentException("unknown family " + family);
      TrackerDevice dev = new TrackerDevice(f, port, serial);
      Thread t = new Thread(dev, "TrackerDevice " + family);
      t.setDaemon(true);
      t.start();
      return dev;
   }

   private TrackerDevice(int family, int port, String serial) throws IOException
   {
      this.family = family;
      this.serial = serial;
      server = new ServerSocket();
      server.setReuseAddress(true);
      server.bind(serial == null ? new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port) : new InetSocketAddress(port));
      loadTags();
      loadFiles();
      if (serial != null)
      {
         int[] ports = { 54000, 4000 };
         search = new Sender[2];
         for (int i = 0; i < 2; i++)
         {
            search[i] = new Sender(this, null, Sender.SEARCH);
            search[i].searchPort = ports[i];
            search[i].start();
         }
      }
   }

   public int getPort()
   {
      return server.getLocalPort();
   }

   public String getFamily()
   {
      return FAMILIES[family];
   }

   public void stop()
   {
      running = false;
      try { server.close(); } catch (IOException e) { }
      for (int i = 0; search != null && i < search.length; i++)
         search[i].halt();
      List l;
      synchronized (this) { l = new ArrayList(sessions); }
      for (int i = 0; i < l.size(); i++)
         ((FtpSession)l.get(i)).close();
      synchronized (this)
      {
         for (Iterator it = senders.values().iterator(); it.hasNext(); )
            ((Sender)it.next()).halt();
         senders.clear();
      }
   }

   public void run()
   {
      while (running)
      {
         try
         {
            Socket s = server.accept();
            FtpSession session = new FtpSession(this, s);
            synchronized (this) { sessions.add(session); }
            Thread t = new Thread(session, "TrackerDevice session");
            t.setDaemon(true);
            t.start();
         } catch (IOException e)
         {
            if (running) e.printStackTrace();
         }
      }
   }

   synchronized void sessionClosed(FtpSession session)
   {
      sessions.remove(session);
      for (Iterator it = senders.values().iterator(); it.hasNext(); )
      {
         Sender s = (Sender)it.next();
         if (s.owner == session)
         {
            s.halt();
            it.remove();
         }
      }
   }

   boolean userKnown(String user)
   {
      return "user".equalsIgnoreCase(user) || "admin".equalsIgnoreCase(user)
         || "factory".equalsIgnoreCase(user) || "supervis".equalsIgnoreCase(user);
   }

   // Tags -------------------------------------------------------------------------------------

   private void loadTags()
   {
      if (family == F4XXX)
      {
         addTags(F4XXX_TAGS);
         for (int n = 1; n <= 8; n++)
         {
            addTag("air_temp_" + n + ".input_selector", U8, 0);
            addTag("air_temp_" + n + ".point", U16, 0);
            addTag("mat_temp_" + n + ".input_selector", U8, 0);
            addTag("mat_temp_" + n + ".point", U16, 0);
            addTag("mat_temp_" + n + ".output", DBL, 20.0 + n / 10.0);
            addTag("mat_temp_" + n + ".status", U16, 0);
            addTag("temp_input_" + n + ".output", DBL, 20.0 + n / 10.0);
            addTag("temp_input_" + n + ".status", U16, 0);
            addTag("temp_alarm_" + n + ".input_selector", U8, 0);
            addTag("temp_alarm_" + n + ".alarm_type", U8, 0);
            addTag("temp_alarm_" + n + ".point", U16, 0);
            addTag("temp_alarm_" + n + ".setpoint", DBL, 0);
            addTag("temp_alarm_" + n + ".tolerance", DBL, 0);
         }
      }
      else
      {
         addTags(KVC_TAGS);
         String[] axes = { "azimuth", "zenith" };
         for (int a = 0; a < 2; a++)
            for (int h = 1; h <= 3; h++)
            {
               addTag("position_device." + axes[a] + "_encoder.head" + h + ".input.sin.value", DBL, 0.5);
               addTag("position_device." + axes[a] + "_encoder.head" + h + ".input.cos.value", DBL, 0.5);
            }
         for (int n = 1; n <= 8; n++)
         {
            addTag("alarm." + n + ".type", U32, 0);
            addTag("alarm." + n + ".setpoint", DBL, 0);
            addTag("alarm." + n + ".deviation", DBL, 0);
            addTag("alarm.config." + n + ".enabled", U32, 0);
            addTag("alarm.config." + n + ".dbindex", U32, 0);
            addTag("alarm.config." + n + ".type", U32, 0);
            addTag("alarm.config." + n + ".setpoint", DBL, 0);
            addTag("weather.device.temperature.ext" + n + ".type", U32, 0);
            addTag("weather.device.temperature.ext" + n + ".reading.value", DBL, 20.0 + n / 10.0);
            addTag("weather.device.temperature.ext" + n + ".reading.status", U16, 0);
         }
         for (int n = 1; n <= 2; n++)
         {
            addTag("system.power.battery" + n + ".percent_remaining.value", U32, 90);
            addTag("system.power.battery" + n + ".percent_remaining.status", U16, 0);
            addTag("system.power.battery" + n + ".alarm1.value", U32, 0);
            addTag("system.power.battery" + n + ".alarm2.value", U32, 0);
            addTag("system.power.battery" + n + ".alarm1.status", U16, 0);
            addTag("system.power.battery" + n + ".alarm2.status", U16, 0);
         }
         // Personality: the probe tags of Tracker.identifyType (os_init: Cypher; case temperature: Vector and Cypher).
         if (family == CYPHER)
            addTag("system.os_init.time.value", U32, 30);
         if (family == VECTOR || family == CYPHER)
            addTag("case_temperature.16.reading.value", DBL, 28.5);
         if (family == VECTOR || family == CYPHER)
         {
            setTag("system.serial_type.value", 0x0F);        // wireless, ADM, video, gestures
            setTag("system.distance_mode", 3);               // ADM only
         }
         if (family == KEYSTONE)
         {
            setTag("system.version.mcu_firmware.num.value", 0x05040000L);
            setTag("system.serial_type.value", 0x43);        // IFM, ADM, adaptive filter
         }
      }
      for (int i = 0; i < POINTING_TAGS.length; i++)
         if ((i % 4 == 3) == (family == F4XXX))
            addTag(POINTING_TAGS[i], DBL, 0);
      if (serial != null && family != F4XXX)
      {
         try { setTag("system.serial_num.value", Long.parseLong(serial.replaceAll("[^0-9]", ""))); }
         catch (NumberFormatException e) { }
      }
   }

   private void addTags(String list)
   {
      StringTokenizer st = new StringTokenizer(list);
      while (st.hasMoreTokens())
      {
         String[] p = st.nextToken().split(":");
         addTag(p[0], Integer.parseInt(p[1]), p.length > 2 ? Double.parseDouble(p[2]) : 0);
      }
   }

   private void addTag(String name, int type, double value)
   {
      tags.put(name, new double[] { type, value });
   }

   synchronized boolean hasTag(String name)
   {
      return tags.containsKey(name);
   }

   synchronized void setTag(String name, double value)
   {
      double[] t = (double[])tags.get(name);
      if (t != null) t[1] = value;
   }

   synchronized double tagValue(String name)
   {
      // Pointing tags are synthetic: the value is the commanded pose plus Gaussian noise with a
      // sigma of 2e-7 rad for angles and 2e-6 m for distance, and a real tracker would measure it
      // instead.
      for (int i = 0; i < POINTING_TAGS.length; i++)
      {
         if (!POINTING_TAGS[i].equals(name)) continue;
         int axis = i / 4;
         double v = pos[axis] + random.nextGaussian() * (axis == 2 ? 2e-6 : 2e-7);
         if (i % 4 != 3) return v;
         return axis == 2 ? v * 1e6 : Math.toDegrees(v) * 3600.0;
      }
      return ((double[])tags.get(name))[1];
   }

   synchronized int tagType(String name)
   {
      return (int)((double[])tags.get(name))[0];
   }

   ByteBuffer buffer(int size)
   {
      return ByteBuffer.allocate(size).order(family == F4XXX ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
   }

   /** Puts one 8-byte slot. */
   static void putSlot(ByteBuffer b, int type, double v)
   {
      switch (type)
      {
      case U8: b.put((byte)(long)v); b.put(new byte[7]); break;
      case U16: b.putShort((short)(long)v); b.put(new byte[6]); break;
      case U32: b.putInt((int)(long)v); b.putInt(0); break;
      default: b.putDouble(v);
      }
   }

   static double getSlot(ByteBuffer b, int type)
   {
      double v;
      switch (type)
      {
      case U8: v = b.get() & 0xff; b.position(b.position() + 7); break;
      case U16: v = b.getShort() & 0xffff; b.position(b.position() + 6); break;
      case U32: v = b.getInt() & 0xffffffffL; b.position(b.position() + 4); break;
      default: v = b.getDouble();
      }
      return v;
   }

   /** Values of a tag list in 8-byte slots (\data\singlbin.dat). */
   byte[] readTags(String[] names)
   {
      ByteBuffer b = buffer(8 * names.length);
      for (int i = 0; i < names.length; i++)
         putSlot(b, tagType(names[i]), tagValue(names[i]));
      return b.array();
   }

   /** Stores slots written to \data\singlbin.dat; the pointing tags are read-only. */
   void writeTags(String[] names, byte[] data)
   {
      ByteBuffer b = buffer(data.length);
      b.put(data);
      b.flip();
      for (int i = 0; i < names.length && b.remaining() >= 8; i++)
         setTag(names[i], getSlot(b, tagType(names[i])));
   }

   /** One measurement record: time, one slot per tag, with stddev a second set of slots. */
   byte[] record(MeasureArg arg)
   {
      int n = arg.tags.length;
      int sd = arg.stddev ? n : 0;
      ByteBuffer b = buffer(8 + 8 * (n + sd));
      long now = System.currentTimeMillis();
      b.putInt((int)(now / 1000));
      b.putInt((int)(now % 1000) * 1000);
      for (int i = 0; i < n; i++)
         putSlot(b, tagType(arg.tags[i]), tagValue(arg.tags[i]));
      for (int i = 0; i < sd; i++)
      {
         int t = tagType(arg.tags[i]);
         putSlot(b, t, t == DBL ? (family == F4XXX ? 0.5 : 1e-6) * (1 + random.nextDouble()) : 0);    // arc-seconds/um or rad/m
      }
      return b.array();
   }

   // Files ------------------------------------------------------------------------------------

   static String norm(String path)
   {
      String p = path.trim().replace('/', '\\').toLowerCase();
      return p.startsWith("\\") ? p : "\\" + p;
   }

   private void loadFiles()
   {
      String x = family == F4XXX ? " x" : "";        // the 4xxx parsers skip a token after the letter
      long t = startTime - 3600000;
      putText("\\message\\stathst.dat", "S" + x + " 02 on " + time(t) + " 1\r\nS" + x + " 04 off " + time(t + 1000) + " 2\r\n");
      putText("\\message\\alarmhst.dat", "A" + x + " 2 off " + time(t + 2000) + " 3\r\n");
      putText("\\message\\eventhst.dat", "E" + x + " 02 1 " + time(t + 3000) + " 4\r\n");
      putText("\\message\\diaghst.dat", "D" + x + " 02 0 0 1 " + time(t + 4000) + " 5\r\n");
      if (family != F4XXX)
         putText("\\signatur\\capability.dat", "[APPS]\r\n" + APPS + "[OPTIONAL HARDWARE]\r\nIFM = 1\r\nADM = 1\r\nLEVEL = 1\r\n\r\n");
   }

   private void putText(String path, String text)
   {
      files.put(path, bytes(text));
   }

   static byte[] bytes(String s)
   {
      try { return s.getBytes("ISO-8859-1"); } catch (UnsupportedEncodingException e) { return s.getBytes(); }
   }

   /** The application jar the build makes from the stand-ins (-Dsmx.stub.appsJar, default target/stub-apps.jar); null (550) if unreadable. */
   static byte[] appsJar()
   {
      try
      {
         return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("smx.stub.appsJar", "target/stub-apps.jar")));
      } catch (IOException e)
      {
         return null;
      }
   }

   /** True for the endless 4xxx measurement files. */
   boolean isStream(String path)
   {
      String p = norm(path);
      return family == F4XXX && (p.equals("\\data\\measure.dat") || p.equals("\\data\\bkndmeas.dat"));
   }

   /** Content of a RETR, or null (550). */
   synchronized byte[] retrieve(FtpSession s, String path)
   {
      String p = norm(path);
      if (p.equals("\\data\\singlbin.dat"))
         return s.tagList == null ? null : readTags(s.tagList);
      if (p.equals("\\" + APPS_JAR) && family != F4XXX)
         return appsJar();
      if (p.equals("\\diagnose\\time.dat") && family != F4XXX)
         return bytes("time = " + (1000 + (System.currentTimeMillis() - startTime) / 1000) + "\r\n");
      return (byte[])files.get(p);
   }

   /** Handles the data of a STOR and returns the final reply. */
   synchronized String store(FtpSession s, String path, byte[] data)
   {
      String p = norm(path);
      if (p.equals("\\data\\single.arg"))
      {
         List names = lines(data);
         s.tagList = null;
         for (int i = 0; i < names.size(); i++)
            if (!hasTag((String)names.get(i)))
               return "550 unknown tag " + names.get(i);
         s.tagList = (String[])names.toArray(new String[names.size()]);
         return "226 tag list stored";
      }
      if (p.equals("\\data\\singlbin.dat"))
      {
         if (s.tagList == null)
            return "550 no tag list";
         writeTags(s.tagList, data);
         return "226 tags written";
      }
      if (p.startsWith("\\data\\") && p.endsWith(".arg"))
      {
         MeasureArg arg = new MeasureArg();
         List l = lines(data);
         List names = new ArrayList();
         int nsamps = 1;
         arg.periodMs = 0;
         for (int i = 0; i < l.size(); i++)
         {
            String line = (String)l.get(i);
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String val = line.substring(eq + 1).trim();
            try
            {
               if (key.equals("tag") || key.equals("point"))
               {
                  if (!hasTag(val))
                     return "550 unknown tag " + val;
                  names.add(val);
               }
               else if (key.equals("filter"))
                  arg.stddev = val.equals("stddev");
               else if (key.equals("nsamps"))
                  nsamps = Integer.parseInt(val);
               else if (key.equals("obsrate") && Double.parseDouble(val) > 0)
                  arg.periodMs = (int)(1000 / Double.parseDouble(val));
            } catch (NumberFormatException e)
            {
               return "501 bad value " + line;
            }
         }
         if (arg.periodMs == 0) arg.periodMs = nsamps;
         arg.periodMs = Math.max(2, Math.min(50, arg.periodMs));
         arg.tags = (String[])names.toArray(new String[names.size()]);
         measureArgs.put(p, arg);
         s.measureArgs.put(p, arg);
      }
      files.put(p, data);
      return "226 transfer complete";
   }

   synchronized MeasureArg measureArg(FtpSession s, String path)
   {
      MeasureArg a = (MeasureArg)s.measureArgs.get(norm(path));
      return a != null ? a : (MeasureArg)measureArgs.get(norm(path));
   }

   static List lines(byte[] data)
   {
      List l = new ArrayList();
      StringTokenizer st = new StringTokenizer(new String(data, 0, data.length, java.nio.charset.Charset.forName("ISO-8859-1")), "\r\n");
      while (st.hasMoreTokens())
      {
         String s = st.nextToken().trim();
         if (s.length() > 0) l.add(s);
      }
      return l;
   }

   /** Message time: seconds with three decimals. */
   static String time(long ms)
   {
      String f = "00" + ms % 1000;
      return ms / 1000 + "." + f.substring(f.length() - 3);
   }

   // Messages ---------------------------------------------------------------------------------

   /** The n-th async text line: status, alarm, change, diagnostic in turn. */
   synchronized String message(int n)
   {
      String x = family == F4XXX ? " x" : "";
      String t = " " + time(System.currentTimeMillis()) + " " + Integer.toHexString(messageId++);
      switch (n % 4)
      {
      case 0: return "S" + x + " 01 on" + t;
      case 1: return "A" + x + " 1 on" + t;
      case 2: return "E" + x + " 01 0" + t;
      default: return "D" + x + " 01 0 0 1" + t;
      }
   }

   // Commands ---------------------------------------------------------------------------------

   /** Answers a command word that is no FTP verb; returns the reply line. */
   String command(FtpSession s, String line)
   {
      StringTokenizer st = new StringTokenizer(line);
      String word = st.nextToken().toLowerCase();
      List a = new ArrayList();
      while (st.hasMoreTokens())
      {
         String tok = st.nextToken();
         if (!tok.equals("?")) a.add(tok);            // 4xxx "fr <el> ?": adjust the ADM too
      }
      try
      {
         if (family == F4XXX)
            return command4xxx(s, word, a);
         return commandKvc(s, word, a);
      } catch (RuntimeException e)
      {
         return "501 bad arguments";
      }
   }

   private String command4xxx(FtpSession s, String word, List a)
   {
      if (word.equals("calibrate"))
      {
         setTag("motor_state.int_output", 1);
         setTag("control_mode.int_output", 0);
      }
      else if (word.equals("servo"))
      {
         String v = (String)a.get(0);
         if (v.equals("on") || v.equals("off")) setTag("motor_state.int_output", v.equals("on") ? 1 : 0);
         else setTag("control_mode.int_output", v.equals("track") ? 0 : 1);
      }
      else if (word.equals("moveto"))
      {
         double p1 = num(a.get(0)), p2 = num(a.get(1)), p3 = num(a.get(2));
         boolean relative = a.contains("r");
         if (a.contains("c4"))
         {
            double h = Math.sqrt(p1 * p1 + p2 * p2);
            moveTo(Math.atan2(p2, p1), Math.atan2(p3, h), Math.sqrt(h * h + p3 * p3), relative);
         }
         else
            moveTo(p1, p2, p3, relative);         // horizontal, vertical, distance
      }
      else if (word.equals("home"))
         home();
      else if (word.equals("backsight"))
         setTag("fb_sight_mode.int_output", 1 - (int)tagValue("fb_sight_mode.int_output"));
      else if (word.equals("fr"))
         moveTo(num(a.get(0)), a.size() > 1 ? num(a.get(1)) : 0, 0, true);
      else if (word.equals("statconn"))
      {
         Sender old = removeSender("async");
         if (old != null) old.halt();
         Sender snd = new Sender(this, s, Sender.TCP_ASYNC);
         snd.address = address((String)a.get(0));
         try
         {
            snd.open();
         } catch (IOException e)
         {
            return "556 45 connect failed";
         }
         putSender("async", snd);
         snd.start();
         return "228 status connection open";
      }
      return "200 OK";
   }

   private String commandKvc(FtpSession s, String word, List a)
   {
      if (word.equals("init"))
      {
         setTag("servo.motor_state.current", 1);
         setTag("servo.tracking_mode", 0);
      }
      else if (word.equals("motors"))
         setTag("servo.motor_state.current", a.get(0).equals("on") ? 1 : 0);
      else if (word.equals("tracking"))
         setTag("servo.tracking_mode", a.get(0).equals("on") ? 0 : 1);
      else if (word.equals("dist_mode"))
      {
         String m = (String)a.get(0);
         setTag("system.distance_mode", m.equals("user") ? 0 : m.equals("ifm") ? 1 : m.equals("ifm/adm") ? 2 : 3);
      }
      else if (word.equals("target"))
      {
         int code = -1;
         for (int i = 0; i < TARGET_NAMES.length; i++)
            if (TARGET_NAMES[i].equals(a.get(0))) code = i;
         if (code < 0)
            return "501 unknown target";
         setTag("target.type", code);
      }
      else if (word.equals("move"))
         moveTo(num(a.get(0)), num(a.get(1)), num(a.get(2)), a.contains("r"));
      else if (word.equals("moveaxis") || (word.startsWith("force_gesture") && !(num(a.get(0)) == -1 && num(a.get(1)) == -1)))
         moveTo(num(a.get(0)), num(a.get(1)), a.contains("--distance") ? num(a.get(a.indexOf("--distance") + 1)) : 0, false);
      else if (word.equals("configure_alarm") && family == CYPHER)
      {
         String n = "alarm.config." + a.get(0) + ".";             // enable <tag> high|low <setpoint>, or disable
         boolean on = a.get(1).equals("enable");
         setTag(n + "enabled", on ? 1 : 0);
         setTag(n + "type", !on ? 0 : a.get(3).equals("high") ? 1 : 2);
         setTag(n + "setpoint", on ? num(a.get(4)) : 0);
      }
      else if (word.equals("slew"))
         moveTo(num(a.get(0)), num(a.get(1)), 0, false);
      else if (word.equals("gesture_ctrl"))
         setTag("target_camera.gesture_mode", a.get(0).equals("on") ? 1 : 0);
      else if (word.equals("fr") && tagValue("target.state") != 2)
         return null;                            // no target to find: the search runs until ABOR (FtpSession)
      else if (word.equals("fr"))
         moveTo(num(a.get(0)), a.size() > 1 ? num(a.get(1)) : tagValue("target.corrected.zenith.value"), 0, false);
      else if (word.equals("home"))
         home();
      else if (word.equals("backsight"))
         setTag("system.orientation", 1 - (int)tagValue("system.orientation"));
      else if (word.equals("measure") || word.equals("bkndmeasure"))
      {
         String key = "measure", arg = "\\data\\measure.arg";
         if (word.equals("bkndmeasure"))
         {
            key = "bknd" + a.remove(0);
            arg = "\\data\\bkndmeas" + key.substring(4) + ".arg";
         }
         Sender old = removeSender(key);
         if (old != null) old.halt();
         if (a.isEmpty())
            return "200 stopped";
         MeasureArg m = measureArg(s, arg);
         if (m == null)
            return "550 no measure configuration";
         return startSender(s, key, Sender.UDP_MEASURE, (String)a.get(0), m) ? "200 measuring" : "425 cannot send";
      }
      else if (word.equals("asyncmsg"))
      {
         Sender old = removeSender("async");
         if (old != null) old.halt();
         if (a.isEmpty())
            return "228 async stopped";
         return startSender(s, "async", Sender.UDP_ASYNC, (String)a.get(0), null) ? "228 async started" : "556 45 cannot send";
      }
      else if ((word.equals("video") && family == VECTOR) || (word.equals("target_data") && family == CYPHER))
      {
         Sender old = removeSender("video");
         if (old != null) old.halt();
         if (a.isEmpty())
            return "200 stopped";
         return startSender(s, "video", Sender.TCP_VIDEO, (String)a.get(0), null) ? "222 video started" : "425 cannot connect";
      }
      return "200 OK";
   }

   private boolean startSender(FtpSession s, String key, int kind, String hostPort, MeasureArg arg)
   {
      Sender snd = new Sender(this, s, kind);
      snd.address = address(hostPort);
      snd.arg = arg;
      try
      {
         snd.open();
      } catch (IOException e)
      {
         return false;
      }
      putSender(key, snd);
      snd.start();
      return true;
   }

   private synchronized void putSender(String key, Sender s)
   {
      senders.put(key, s);
   }

   private synchronized Sender removeSender(String key)
   {
      return (Sender)senders.remove(key);
   }

   private static double num(Object o)
   {
      return Double.parseDouble(((String)o).replace("?", ""));
   }

   /** Parses the address form h1,h2,h3,h4,p1,p2 of the measure, asyncmsg and video commands. */
   static InetSocketAddress address(String hp)
   {
      String[] p = hp.split(",");
      int port = Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim());
      return new InetSocketAddress(p[0].trim() + "." + p[1].trim() + "." + p[2].trim() + "." + p[3].trim(), port);
   }

   /**
    * The new pose takes effect at once, and the distance changes only when dist is positive or the
    * move is relative. A real tracker needs time to slew there.
    */
   private synchronized void moveTo(double az, double vertical, double dist, boolean relative)
   {
      pos[0] = relative ? pos[0] + az : az;
      pos[1] = relative ? pos[1] + vertical : vertical;
      if (dist > 0)
         pos[2] = relative ? pos[2] + dist : dist;
      else if (relative)
         pos[2] = Math.max(0.2, pos[2] + dist);
   }

   private synchronized void home()
   {
      pos[0] = 0.0174533;
      pos[1] = family == F4XXX ? 0.001 : Math.PI / 2;       // level (elevation) or horizontal (zenith)
      pos[2] = 0.21;
   }

   /** The address a search answer names: the local IPv4 address nearest to the asker. */
   static String localAddressFor(InetAddress asker)
   {
      try
      {
         String best = null;
         String a = asker.getHostAddress();
         for (java.util.Enumeration e = java.net.NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
         {
            java.net.NetworkInterface ni = (java.net.NetworkInterface)e.nextElement();
            for (java.util.Enumeration ad = ni.getInetAddresses(); ad.hasMoreElements(); )
            {
               InetAddress ia = (InetAddress)ad.nextElement();
               if (!(ia instanceof java.net.Inet4Address) || ia.isLoopbackAddress()) continue;
               String s = ia.getHostAddress();
               if (s.equals(a)) return s;
               if (best == null || s.substring(0, s.lastIndexOf('.')).equals(a.substring(0, a.lastIndexOf('.'))))
                  best = s;
            }
         }
         return best != null ? best : a;
      } catch (IOException e)
      {
         return asker.getHostAddress();
      }
   }
}
