/*
 * Part of the stand-in tracker device (stub, not part of the library): one FTP control
 * connection of the imitated tracker controller. It speaks the FTP subset the smx.ftp client
 * uses (USER, PASS, TYPE, PASV, STOR, RETR, ABOR, QUIT) and hands every other command
 * word to TrackerDevice.command. Control lines are read on while an endless RETR streams.
 */
package smx.stub.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

class FtpSession implements Runnable
{
   private final TrackerDevice dev;
   private final Socket ctrl;
   private InputStream in;
   private OutputStream out;
   private String user;
   private boolean loggedIn;
   private ServerSocket pasv;
   private Sender stream;
   private volatile boolean closed;

   /** Tag list of the last \data\single.arg (per connection). */
   String[] tagList;
   /** Measurement argument files stored through this connection: path -> MeasureArg. */
   final Map measureArgs = new HashMap();

   FtpSession(TrackerDevice dev, Socket ctrl)
   {
      this.dev = dev;
      this.ctrl = ctrl;
   }

   public void run()
   {
      try
      {
         in = ctrl.getInputStream();
         out = ctrl.getOutputStream();
         reply("220 Tracker stand-in (" + dev.getFamily() + ") ready");
         String line;
         while (!closed && (line = readLine()) != null)
         {
            if (line.length() > 0)
               handle(line);
         }
      } catch (IOException e)
      {
      } finally
      {
         close();
      }
   }

   void close()
   {
      if (closed) return;
      closed = true;
      Sender s = stream;
      stream = null;
      if (s != null) s.halt();
      closePasv();
      try { ctrl.close(); } catch (IOException e) { }
      dev.sessionClosed(this);
   }

   /** Reads one control line; drops CR and Telnet bytes (IAC IP/DM before ABOR). */
   private String readLine() throws IOException
   {
      StringBuffer sb = new StringBuffer();
      int c;
      while ((c = in.read()) != '\n')
      {
         if (c < 0) return sb.length() > 0 ? sb.toString() : null;
         if (c >= 0x20 && c < 0x7f) sb.append((char)c);
      }
      return sb.toString().trim();
   }

   void reply(String line) throws IOException
   {
      synchronized (out)
      {
         out.write(TrackerDevice.bytes(line + "\r\n"));
         out.flush();
      }
   }

   /**
    * TYPE gets a 200 reply for any argument, and every transfer sends the bytes unchanged, whereas
    * FTP's TYPE A calls for line-end conversion.
    */
   private void handle(String line) throws IOException
   {
      int sp = line.indexOf(' ');
      String verb = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
      String arg = sp < 0 ? "" : line.substring(sp + 1).trim();

      if (verb.equals("USER"))
      {
         user = arg;
         loggedIn = false;
         reply("331 Password required for " + arg);
      }
      else if (verb.equals("PASS"))
      {
         loggedIn = user != null && dev.userKnown(user);
         reply(loggedIn ? "230 User logged in" : "530 Login incorrect");
      }
      else if (verb.equals("QUIT"))
      {
         reply("221 Goodbye");
         close();
      }
      else if (!loggedIn)
         reply("530 Not logged in");
      else if (verb.equals("TYPE"))
         reply("200 " + verb + " set to " + arg);
      else if (verb.equals("PASV"))
      {
         closePasv();
         pasv = new ServerSocket(0, 1, ctrl.getLocalAddress());
         byte[] a = ctrl.getLocalAddress().getAddress();
         int p = pasv.getLocalPort();
         reply("227 Entering Passive Mode (" + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255) + ","
            + (a[3] & 255) + "," + (p / 256) + "," + (p % 256) + ")");
      }
      else if (verb.equals("STOR"))
         stor(arg);
      else if (verb.equals("RETR"))
         retr(arg);
      else if (verb.equals("ABOR"))
         abor();
      else
      {
         String r = dev.command(this, line);
         if (r == null)                          // a command that runs until ABOR
         {
            while ((line = readLine()) != null && !line.toUpperCase().startsWith("ABOR"))
               ;
            reply("426 " + verb + " aborted");
            r = "226 Abort successful";
         }
         reply(r);
      }
   }

   private boolean dataReady()
   {
      return pasv != null;
   }

   private Socket openData() throws IOException
   {
      if (pasv == null)
         throw new IOException("no data connection");
      try
      {
         pasv.setSoTimeout(10000);
         return pasv.accept();
      } finally
      {
         closePasv();
      }
   }

   private void closePasv()
   {
      if (pasv != null)
         try { pasv.close(); } catch (IOException e) { }
      pasv = null;
   }

   private void stor(String path) throws IOException
   {
      if (!dataReady())
      {
         reply("425 Use PASV first");
         return;
      }
      reply("150 Opening data connection for " + path);
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      Socket d = null;
      try
      {
         d = openData();
         InputStream di = d.getInputStream();
         byte[] buf = new byte[4096];
         int n;
         while ((n = di.read(buf)) > 0)
            data.write(buf, 0, n);
      } catch (IOException e)
      {
         reply("426 Data connection failed");
         return;
      } finally
      {
         if (d != null) try { d.close(); } catch (IOException e) { }
      }
      reply(dev.store(this, path, data.toByteArray()));
   }

   private void retr(String path) throws IOException
   {
      if (!dataReady())
      {
         reply("425 Use PASV first");
         return;
      }
      if (dev.isStream(path))
      {
         String argPath = path.toLowerCase().indexOf("bknd") >= 0 ? "\\data\\bkndmeas.arg" : "\\data\\measure.arg";
         TrackerDevice.MeasureArg m = dev.measureArg(this, argPath);
         if (m == null)
         {
            closePasv();
            reply("550 No measure configuration");
            return;
         }
         reply("150 Opening data connection for " + path);
         Sender s = new Sender(dev, this, Sender.STREAM);
         s.arg = m;
         try
         {
            s.socket = openData();
         } catch (IOException e)
         {
            reply("425 Cannot open data connection");
            return;
         }
         stream = s;
         s.start();
         return;
      }
      byte[] data = dev.retrieve(this, path);
      if (data == null)
      {
         closePasv();
         reply("550 " + path + ": no such file");
         return;
      }
      reply("150 Opening data connection for " + path + " (" + data.length + " bytes)");
      Socket d = null;
      try
      {
         d = openData();
         OutputStream o = d.getOutputStream();
         o.write(data);
         o.flush();
      } catch (IOException e)
      {
         reply("426 Data connection failed");
         return;
      } finally
      {
         if (d != null) try { d.close(); } catch (IOException e) { }
      }
      reply("226 Transfer complete");
   }

   private void abor() throws IOException
   {
      Sender s = stream;
      stream = null;
      if (s != null)
      {
         s.halt();
         reply("426 Transfer aborted");
         reply("226 Abort successful");
      }
      else
         reply("226 No transfer to abort");
   }
}
