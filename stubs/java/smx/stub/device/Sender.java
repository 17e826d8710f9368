/*
 * Part of the stand-in tracker device (stub, not part of the library): the background senders
 * of the imitated tracker. Measurement records by UDP (Keystone, Vector, Cypher) or inside an
 * endless RETR (4xxx), async messages by UDP (text for Keystone/Vector, binary for Cypher) or by
 * the 4xxx status connection, video and target frames by TCP, and the answers to the network
 * search.
 */
package smx.stub.device;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Enumeration;

class Sender extends Thread
{
   static final int UDP_MEASURE = 0;
   static final int STREAM = 1;
   static final int UDP_ASYNC = 2;
   static final int TCP_ASYNC = 3;
   static final int TCP_VIDEO = 4;
   static final int SEARCH = 5;

   final TrackerDevice dev;
   final FtpSession owner;
   final int kind;
   InetSocketAddress address;
   TrackerDevice.MeasureArg arg;
   Socket socket;
   int searchPort;
   private DatagramSocket udp;
   private volatile boolean running = true;

   Sender(TrackerDevice dev, FtpSession owner, int kind)
   {
      super("TrackerDevice sender " + kind);
      setDaemon(true);
      this.dev = dev;
      this.owner = owner;
      this.kind = kind;
   }

   /** Opens the socket before the command is answered, so a failure can be replied. */
   void open() throws IOException
   {
      if (kind == TCP_ASYNC || kind == TCP_VIDEO)
      {
         socket = new Socket();
         socket.connect(address, 2000);
      }
      else
         udp = new DatagramSocket();
   }

   void halt()
   {
      running = false;
      closeAll();
      interrupt();
   }

   private void closeAll()
   {
      if (socket != null) try { socket.close(); } catch (IOException e) { }
      if (udp != null) udp.close();
   }

   public void run()
   {
      try
      {
         switch (kind)
         {
         case UDP_MEASURE:
            while (running)
            {
               byte[] r = dev.record(arg);
               udp.send(new DatagramPacket(r, r.length, address));
               Thread.sleep(arg.periodMs);
            }
            break;
         case STREAM:
            OutputStream o = socket.getOutputStream();
            while (running)
            {
               o.write(dev.record(arg));
               o.flush();
               Thread.sleep(arg.periodMs);
            }
            break;
         case UDP_ASYNC:
         case TCP_ASYNC:
            for (int n = 0; running; n++)
            {
               if (n >= 4)
                  Thread.sleep(2000);          // a few at once, then now and then
               sendMessage(n);
            }
            break;
         case TCP_VIDEO:
            for (int n = 0; running; n++)
            {
               sendFrame(n);
               Thread.sleep(100);
            }
            break;
         case SEARCH:
            answerSearch();
            break;
         }
      } catch (IOException e)
      {
      } catch (InterruptedException e)
      {
      } finally
      {
         closeAll();
      }
   }

   private void sendMessage(int n) throws IOException
   {
      if (kind == TCP_ASYNC)
      {
         OutputStream o = socket.getOutputStream();
         o.write(TrackerDevice.bytes(dev.message(n) + "\n"));
         o.flush();
         return;
      }
      byte[] b;
      if (dev.family == TrackerDevice.CYPHER)
      {
         // u16 code | u8 param1 | u8 param2 (1 = on) | 8 bytes: int + 4 pad when param1 == 1, else double
         ByteBuffer bb = ByteBuffer.allocate(12);
         if (n % 3 == 2)
         {
            bb.putShort((short)1).put((byte)1).put((byte)1).putInt(1).putInt(0);
         }
         else
            bb.putShort((short)3).put((byte)0).put((byte)1).putDouble(21.5 + n % 10 / 10.0);
         b = bb.array();
      }
      else
         b = TrackerDevice.bytes(dev.message(n) + "\n");
      udp.send(new DatagramPacket(b, b.length, address));
   }

   /** Frame: u32 marker, u32 length, u32 time, payload (big-endian). */
   private void sendFrame(int n) throws IOException
   {
      byte[] payload;
      int marker;
      if (dev.family == TrackerDevice.CYPHER)
      {
         marker = 0x12345679;
         // The target data is made up rather than read from a camera: x steps by 0.1 over five
         // frames, y is fixed, and the distance is the noisy pointing value.
         payload = TrackerDevice.bytes("targets=1 x=" + (321.5 + n % 5 * 0.1) + " y=239.5 distance="
            + dev.tagValue("target.corrected.distance.value") + "\n");
      }
      else
      {
         marker = 0x12345678;
         payload = new byte[80 * 60];                // 8-bit grey image, a moving gradient
         for (int i = 0; i < payload.length; i++)
            payload[i] = (byte)((i % 80) * 3 + n);
      }
      ByteBuffer bb = ByteBuffer.allocate(12 + payload.length);
      bb.putInt(marker).putInt(payload.length).putInt((int)(System.currentTimeMillis() & 0x7fffffffL)).put(payload);
      OutputStream o = socket.getOutputStream();
      o.write(bb.array());
      o.flush();
   }

   /** Answers the search queries of Tracker.findTracker on one multicast group. */
   private void answerSearch() throws IOException
   {
      InetAddress group = InetAddress.getByName(searchPort == 54000 ? "239.0.0.40" : "224.0.0.40");
      MulticastSocket ms = new MulticastSocket(searchPort);
      udp = ms;
      boolean joined = false;
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
      {
         NetworkInterface ni = (NetworkInterface)e.nextElement();
         try
         {
            if (!ni.isUp() || ni.isLoopback() || !ni.supportsMulticast()) continue;
            ms.joinGroup(new InetSocketAddress(group, searchPort), ni);
            joined = true;
         } catch (IOException ex)
         {
         }
      }
      if (!joined)
         ms.joinGroup(group);
      while (running)
      {
         DatagramPacket p = new DatagramPacket(new byte[512], 512);
         ms.receive(p);
         String q = new String(p.getData(), 0, p.getLength(), "ISO-8859-1").trim();
         String ip = TrackerDevice.localAddressFor(p.getAddress());
         String answer = null;
         if (q.startsWith("TrackerV2 network command"))
         {
            // "TrackerV2 network response" <serial> <f1> <f2> <f3> <ip> ...: field 0 serial, field 4 address
            String nic = q.substring(q.lastIndexOf(' ') + 1);
            answer = "TrackerV2 network response " + dev.serial + " " + nic + " ok static " + ip + " end";
         }
         else if (q.startsWith("Tracker IP Address Identification"))
         {
            // 16-character fields after a 16-character header: 0 address, 2 the serial as a dotted 32-bit value
            long s;
            try { s = Long.parseLong(dev.serial.replaceAll("[^0-9]", "")); } catch (NumberFormatException ex) { continue; }
            String dotted = ((s >> 24) & 255) + "." + ((s >> 16) & 255) + "." + ((s >> 8) & 255) + "." + (s & 255);
            answer = pad("Tracker IP Resp") + pad(ip) + pad("") + pad(dotted) + pad("WIFI_OFF");
         }
         if (answer == null)
            continue;
         byte[] b = TrackerDevice.bytes(answer);
         try
         {
            InetAddress local = InetAddress.getByName(ip);
            if (local instanceof Inet4Address)
               ms.setInterface(local);
            ms.send(new DatagramPacket(b, b.length, group, searchPort));
         } catch (IOException ex)
         {
         }
         ms.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
      }
   }

   private static String pad(String s)
   {
      StringBuffer sb = new StringBuffer(s);
      while (sb.length() < 16) sb.append(' ');
      return sb.toString();
   }
}
