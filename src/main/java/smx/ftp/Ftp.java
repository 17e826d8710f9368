package smx.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * A plain FTP client over sockets. It logs in with USER and PASS, uses TYPE I, and opens every
 * data connection in passive mode (PASV). Uploads run sendStart, the send methods, then sendEnd;
 * downloads run receiveStart, the receive methods, then receiveEnd. Any other line goes raw over the
 * control connection through command. Lines end with CRLF. The port is 21 unless the system property
 * <code>smx.ftp.port</code> gives another.
 * <p>
 * A new Ftp is unconnected and its values go big-endian. One operation runs at a time; a call made
 * while another runs throws FtpBusyException. abort, sendAbort and receiveAbort are meant for
 * another thread and never throw it.
 */
public class Ftp {

   /** Timeout in ms for replies and data when the caller gives none. */
   private static final int TIMEOUT = 10000;

   private Socket control;
   private InputStream controlIn;
   private OutputStream controlOut;
   private Socket data;
   private InputStream dataIn;
   private OutputStream dataOut;
   private boolean upload;          // the open transfer is a STOR
   private volatile boolean dataAborted; // the last transfer was ended by sendAbort or receiveAbort
   private boolean littleEndian;
   /**
    * busy is read and written only under this object's monitor (enter, leave, connect). It makes a
    * second call fail at once instead of waiting.
    */
   private boolean busy;
   private boolean waiting;         // command waits for its reply; guarded by outLock
   private boolean abortSent;       // abort sent ABOR during that wait; guarded by outLock
   private String lastResponse = "";
   private int lastCode;
   /**
    * Lock order is replyLock, then outLock, never the reverse. abort takes only outLock, so it can
    * write ABOR while command holds replyLock waiting for its reply.
    */
   private Object replyLock = new Object();   // held while reading replies or changing the data connection
   private Object outLock = new Object();     // held while writing to the control connection

   /** Byte order of the typed send and receive methods: true little-endian, false (default) big-endian. */
   public void setDataOrientation(boolean littleEndian) {
      this.littleEndian = littleEndian;
   }

   /**
    * Opens the control connection, reads the 220 greeting, logs in (USER, then PASS on 331, 230
    * expected) and sets TYPE I (200). Throws FtpAlreadyConnectedException if connected, FtpIOException if
    * the socket fails, FtpNoResponseException on a 10 s reply timeout, FtpException on another reply.
    */
   public void connect(String host, String user, String password) throws FtpException {
      // Same monitor as enter, but the connection check is reversed: connect needs control to be
      // null.
      synchronized (this) {
         if (control != null)
            throw new FtpAlreadyConnectedException();
         if (busy)
            throw new FtpBusyException();
         busy = true;
      }
      try {
         Socket s = new Socket();
         try {
            s.connect(new InetSocketAddress(host, Integer.getInteger("smx.ftp.port", 21).intValue()), TIMEOUT);
            controlIn = new BufferedInputStream(s.getInputStream());
            controlOut = s.getOutputStream();
         } catch (IOException e) {
            try { s.close(); } catch (IOException e2) {}
            throw new FtpIOException(e.toString());
         }
         // Set before the greeting is read: readReply sets its timeout on control, and close in
         // the catch below closes it again.
         control = s;
         try {
            synchronized (replyLock) {
               if (readReply(TIMEOUT) != 220)
                  throw new FtpException("Unexpected greeting: " + lastResponse);
               int code = request("USER " + user, TIMEOUT);
               // A 230 straight after USER logs in without sending PASS.
               if (code == 331)
                  code = request("PASS " + password, TIMEOUT);
               if (code != 230)
                  throw new FtpException("Login failed: " + lastResponse);
               if (request("TYPE I", TIMEOUT) != 200)
                  throw new FtpException("TYPE I failed: " + lastResponse);
            }
         } catch (FtpException e) {
            // Any failure after the socket opened leaves the Ftp unconnected, so connect can be
            // called again.
            close();
            throw e;
         }
      } finally {
         leave();
      }
   }

   /**
    * Sends QUIT, reads its reply (2 s) and closes the connections, also when it throws
    * FtpNotConnectedException, FtpBusyException, FtpIOException or FtpNoResponseException.
    */
   public void disconnect() throws FtpException {
      enter();
      try {
         synchronized (replyLock) {
            // Its reply code is not checked; a failure here still reaches close below.
            request("QUIT", 2000);
         }
      } finally {
         close();
         leave();
      }
   }

   /**
    * Sends a line as it is over the control connection and returns the code of its reply. Throws
    * FtpAbortedException if abort was called meanwhile, FtpNoResponseException after timeoutMs,
    * FtpNotConnectedException, FtpBusyException, FtpIOException.
    */
   public int command(String line, int timeoutMs) throws FtpException {
      int code = 0;
      enter();
      try {
         synchronized (replyLock) {
            // Drops a late reply to an earlier ABOR, so the reply read below belongs to this line.
            drainReplies();
            // waiting is set in the same outLock block as the write, so abort either finds no wait
            // or sends ABOR after this line.
            synchronized (outLock) {
               write(line);
               waiting = true;
               abortSent = false;
            }
            try {
               code = readReply(timeoutMs);
            } catch (FtpNoResponseException e) {
               // A timeout after ABOR counts as the abort, not as a missing reply.
               if (!abortSent)
                  throw e;
            } finally {
               // Once waiting is false, abort no longer changes abortSent, so the check below
               // reads its final value.
               synchronized (outLock) { waiting = false; }
            }
            if (abortSent) {
               // A failure here is dropped; a reply still unread is dropped by drainReplies before
               // the next line.
               try { readReply(TIMEOUT); } catch (FtpException e) {}   // the reply to ABOR
               throw new FtpAbortedException();
            }
         }
      } finally {
         leave();
      }
      return code;
   }

   /**
    * Sends a line as it is over the control connection without waiting; read the reply later with
    * responseOnly. Throws FtpNotConnectedException, FtpBusyException, FtpIOException.
    */
   public void commandOnly(String line) throws FtpException {
      enter();
      try {
         synchronized (replyLock) {
            drainReplies();
            synchronized (outLock) { write(line); }
         }
      } finally {
         leave();
      }
   }

   /**
    * Waits up to timeoutMs for the next reply and returns its code. Throws FtpNoResponseException
    * on timeout, FtpNotConnectedException, FtpBusyException, FtpIOException.
    */
   public int responseOnly(int timeoutMs) throws FtpException {
      enter();
      try {
         synchronized (replyLock) {
            return readReply(timeoutMs);
         }
      } finally {
         leave();
      }
   }

   /**
    * Called from another thread while command waits: sends ABOR, and that command then reads the
    * reply to ABOR and throws FtpAbortedException. Does nothing when no command waits.
    * @throws FtpException FtpNotConnectedException or FtpIOException.
    */
   public void abort() throws FtpException {
      // No enter here: abort must run while command holds busy.
      controlSocket();
      synchronized (outLock) {
         // At most one ABOR per wait.
         if (!waiting || abortSent)
            return;
         abortSent = true;
         write("ABOR");
      }
   }

   /** Returns the last reply line read, for example "556 1B text" ("" before any reply). */
   public String getLastResponse() throws FtpException {
      return lastResponse;
   }

   /** Returns the local address of the control connection; FtpNotConnectedException when closed. */
   public InetAddress getIPAddress() throws FtpException {
      return controlSocket().getLocalAddress();
   }

   /** Returns the address of the server; FtpNotConnectedException when closed. */
   public InetAddress getRemoteIPAddress() throws FtpException {
      return controlSocket().getInetAddress();
   }

   /**
    * Starts an upload: PASV, data connection, STOR. Returns the reply code: 150 (or 125) when the
    * transfer is open; any other code (also a PASV reply other than 227) leaves none open. Throws
    * FtpNoResponseException, FtpIOException, FtpNotConnectedException, FtpBusyException.
    */
   public int sendStart(String remotePath) throws FtpException {
      return start("STOR " + remotePath);
   }

   /**
    * Sends a text line and CRLF on the data connection. Throws FtpIOException, FtpAbortedException
    * (transfer aborted by another thread), FtpNotConnectedException, FtpBusyException.
    */
   public void sendLine(String line) throws FtpException {
      send((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
   }

   /** Sends one byte; throws as sendLine. */
   public void sendByte(byte b) throws FtpException {
      send(new byte[] { b });
   }

   /** Sends the low 16 bits in the data orientation; throws as sendLine. */
   public void sendUnsignedShort(int v) throws FtpException {
      send(toBytes(v, 2));
   }

   /** Sends the low 32 bits in the data orientation; throws as sendLine. */
   public void sendUnsignedInt(long v) throws FtpException {
      send(toBytes(v, 4));
   }

   /** Sends an 8-byte IEEE-754 double in the data orientation; throws as sendLine. */
   public void sendDouble(double v) throws FtpException {
      send(toBytes(Double.doubleToLongBits(v), 8));
   }

   /** Sends the whole array; throws as sendLine. */
   public void sendBuffer(byte[] buffer) throws FtpException {
      send(buffer);
   }

   /** sendEnd(int) with the standard 10 s timeout; returns the final reply code, 226 when OK. */
   public int sendEnd() throws FtpException {
      return sendEnd(TIMEOUT);
   }

   /**
    * Ends the open transfer: flushes an upload or drains a download, closes the data connection and
    * reads the final reply. Without an open transfer (never opened, refused by the start reply, or
    * ended by an abort) it returns the last reply code read, without I/O.
    * @param timeoutMs the longest wait for the reply.
    * @return the final reply code, 226 when OK.
    * @throws FtpException FtpNoResponseException, FtpIOException, FtpNotConnectedException, FtpBusyException.
    */
   public int sendEnd(int timeoutMs) throws FtpException {
      enter();
      try {
         synchronized (replyLock) {
            // For example, after sendStart returned 550 it returns 550 again.
            if (data == null)
               return lastCode;
            try {
               // A download is read to its end before the data connection closes.
               if (upload)
                  dataOut.flush();
               else
                  while (dataIn.read(new byte[4096]) >= 0)
                     ;
            } catch (IOException e) {
               // the reply tells whether the transfer went through
            } finally {
               // The data connection closes before the final reply is read: an upload ends only
               // when the server sees that close.
               closeData();
            }
            return readReply(timeoutMs);
         }
      } finally {
         leave();
      }
   }

   /**
    * Aborts the open transfer (upload or download), also from another thread: sends ABOR, closes the
    * data connection and reads two replies without checking them: the end of the transfer (426, or
    * 226 if it had finished) and the reply to ABOR. Does nothing without an open transfer. A data
    * read or write still running then throws FtpAbortedException.
    * @throws FtpException FtpNotConnectedException, FtpIOException, FtpNoResponseException.
    */
   public void sendAbort() throws FtpException {
      // Not guarded by enter, so it runs while another thread is inside a data read or write. It
      // waits for replyLock while a reply is being read.
      controlSocket();
      synchronized (replyLock) {
         if (data == null)
            return;
         // Set before the close, so a read or write that fails because of it throws
         // FtpAbortedException, not FtpIOException. It stays set until the next start.
         dataAborted = true;
         try {
            synchronized (outLock) { write("ABOR"); }
         } finally {
            closeData();
         }
         readReply(TIMEOUT);   // the end of the transfer, 426 (or 226 if it had finished)
         readReply(TIMEOUT);   // the reply to ABOR, 226 (or 225)
      }
   }

   /** Starts a download: PASV, data connection, RETR; returns and throws as sendStart. */
   public int receiveStart(String remotePath) throws FtpException {
      return start("RETR " + remotePath);
   }

   /**
    * Reads a text line (LF or CRLF ended); returns it without its end, or null at the end of the data.
    * Throws FtpNoResponseException on a 10 s timeout, FtpIOException, FtpAbortedException (transfer
    * aborted by another thread), FtpNotConnectedException, FtpBusyException.
    */
   public String receiveLine() throws FtpException {
      enter();
      try {
         InputStream in = dataIn();
         ByteArrayOutputStream line = new ByteArrayOutputStream();
         int c;
         while ((c = in.read()) >= 0 && c != '\n')
            line.write(c);
         // A last line without LF is returned, and only the next call returns null. For example,
         // "ab" then the end gives "ab", then null.
         if (c < 0 && line.size() == 0)
            return null;
         String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
         // Only one CR right before the LF is removed; ISO-8859-1 turns each byte into one char.
         if (s.endsWith("\r"))
            s = s.substring(0, s.length() - 1);
         return s;
      } catch (IOException e) {
         throw dataFailure(e);
      } finally {
         leave();
      }
   }

   /** Reads one byte; throws as receiveLine, and FtpIOException at the end of the data. */
   public byte receiveByte() throws FtpException {
      return receive(1)[0];
   }

   /** Reads 2 bytes in the data orientation (0 to 65535); throws as receiveByte. */
   public int receiveUnsignedShort() throws FtpException {
      // fromBytes masks each byte, so the value is never negative: ff ff gives 65535.
      return (int) fromBytes(receive(2));
   }

   /** Reads 4 bytes in the data orientation (0 to 4294967295); throws as receiveByte. */
   public long receiveUnsignedInt() throws FtpException {
      // ff ff ff ff gives 4294967295, not -1.
      return fromBytes(receive(4));
   }

   /** Reads an 8-byte IEEE-754 double in the data orientation; throws as receiveByte. */
   public double receiveDouble() throws FtpException {
      return Double.longBitsToDouble(fromBytes(receive(8)));
   }

   /** Reads and drops n bytes; throws as receiveByte. */
   public void receiveSkip(int n) throws FtpException {
      receive(n);
   }

   /**
    * Reads at least one byte, at most buffer.length; returns the count, -1 at the end of the data.
    * Throws as receiveLine.
    */
   public int receiveBuffer(byte[] buffer) throws FtpException {
      enter();
      try {
         // An empty buffer returns 0; a timeout on the data connection throws
         // FtpNoResponseException.
         return dataIn().read(buffer);
      } catch (IOException e) {
         throw dataFailure(e);
      } finally {
         leave();
      }
   }

   /**
    * Ends a download: reads and drops the rest of the data, then as sendEnd(int) with a 10 s timeout;
    * returns the final reply code, 226 when OK.
    */
   public int receiveEnd() throws FtpException {
      return sendEnd(TIMEOUT);
   }

   /** Aborts the open transfer, the same as sendAbort. */
   public void receiveAbort() throws FtpException {
      sendAbort();
   }

   /**
    * control is read once, so a close from another thread between the check and the return cannot
    * yield null.
    */
   private Socket controlSocket() throws FtpException {
      Socket s = control;
      if (s == null)
         throw new FtpNotConnectedException();
      return s;
   }

   /**
    * busy is a flag, not a lock: a second caller fails with FtpBusyException instead of blocking.
    */
   private synchronized void enter() throws FtpException {
      if (control == null)
         throw new FtpNotConnectedException();
      if (busy)
         throw new FtpBusyException();
      busy = true;
   }

   private synchronized void leave() {
      busy = false;
   }

   // PASV, data connection, then the transfer command.
   private int start(String line) throws FtpException {
      enter();
      try {
         synchronized (replyLock) {
            // Only one transfer is open at a time.
            if (data != null)
               throw new FtpBusyException();
            int code = request("PASV", TIMEOUT);
            if (code != 227)
               return code;
            String r = lastResponse;
            // The last two numbers in the parentheses give the port: "(h1,h2,h3,h4,19,137)" gives
            // 19*256+137 = 5001. The four address numbers are not used; the data connection goes
            // to the server of the control connection.
            String[] f = r.substring(r.indexOf('(') + 1, r.indexOf(')')).split(",");
            int port = Integer.parseInt(f[4].trim()) * 256 + Integer.parseInt(f[5].trim());
            Socket s = new Socket();
            try {
               s.connect(new InetSocketAddress(control.getInetAddress(), port), TIMEOUT);
               // This timeout bounds each read on the data connection; dataFailure turns its
               // expiry into FtpNoResponseException.
               s.setSoTimeout(TIMEOUT);
               // In passive mode the data connection is open before the transfer command goes out.
               code = request(line, TIMEOUT);
               if (code == 150 || code == 125) {
                  dataIn = new BufferedInputStream(s.getInputStream());
                  dataOut = new BufferedOutputStream(s.getOutputStream());
                  upload = line.startsWith("STOR");
                  dataAborted = false;
                  data = s;
               }
            } catch (IOException e) {
               throw new FtpIOException(e.toString());
            } finally {
               // The socket stays open only when it became the open transfer; a refusal or failure
               // closes it.
               if (data != s)
                  try { s.close(); } catch (IOException e) {}
            }
            return code;
         }
      } catch (RuntimeException e) {
         throw new FtpException("Bad PASV reply: " + lastResponse);
      } finally {
         leave();
      }
   }

   private void send(byte[] b) throws FtpException {
      enter();
      try {
         // Read once, since sendAbort may clear dataOut from another thread.
         OutputStream out = dataOut;
         if (out == null)
            throw noTransfer();
         out.write(b);
      } catch (IOException e) {
         throw dataFailure(e);
      } finally {
         leave();
      }
   }

   private byte[] receive(int n) throws FtpException {
      enter();
      try {
         InputStream in = dataIn();
         byte[] b = new byte[n];
         int off = 0;
         while (off < n) {
            int r = in.read(b, off, n - off);
            // The bytes read so far are lost.
            if (r < 0)
               throw new FtpIOException("End of data");
            off += r;
         }
         return b;
      } catch (IOException e) {
         throw dataFailure(e);
      } finally {
         leave();
      }
   }

   private InputStream dataIn() throws FtpException {
      InputStream in = dataIn;
      if (in == null)
         throw noTransfer();
      return in;
   }

   /**
    * After sendAbort every data call throws FtpAbortedException until the next start.
    */
   private FtpException noTransfer() {
      if (dataAborted)
         return new FtpAbortedException();
      return new FtpIOException("No open transfer");
   }

   private FtpException dataFailure(IOException e) {
      if (dataAborted)
         return new FtpAbortedException();
      if (e instanceof SocketTimeoutException)
         return new FtpNoResponseException();
      return new FtpIOException(e.toString());
   }

   private byte[] toBytes(long v, int n) {
      byte[] b = new byte[n];
      for (int i = 0; i < n; i++)
         b[littleEndian ? i : n - 1 - i] = (byte) (v >>> (8 * i));
      return b;
   }

   private long fromBytes(byte[] b) {
      long v = 0;
      for (int i = 0; i < b.length; i++)
         v = (v << 8) | (b[littleEndian ? b.length - 1 - i : i] & 0xff);
      return v;
   }

   // Sends a line and reads its reply; the caller holds replyLock.
   private int request(String line, int timeoutMs) throws FtpException {
      drainReplies();
      // Under outLock, so the line cannot interleave with an ABOR from abort.
      synchronized (outLock) { write(line); }
      return readReply(timeoutMs);
   }

   private void write(String line) throws FtpException {
      try {
         controlOut.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
         controlOut.flush();
      } catch (IOException e) {
         throw new FtpIOException(e.toString());
      }
   }

   // Drops replies that nobody waits for (a late reply to ABOR); the caller holds replyLock.
   private void drainReplies() throws FtpException {
      try {
         // available counts only bytes already arrived; a reply still on the way is not dropped.
         while (controlIn.available() > 0)
            readReply(TIMEOUT);
      } catch (IOException e) {
         throw new FtpIOException(e.toString());
      }
   }

   // Reads one reply, multi-line ("xyz-" ... "xyz ") included; the caller holds replyLock.
   private int readReply(int timeoutMs) throws FtpException {
      try {
         // The timeout holds for each read, so a multi-line reply can take longer in all.
         control.setSoTimeout(timeoutMs);
         String line = readLine();
         // For example, "211-" lines run up to the first line starting "211 ". The lines between
         // are skipped, and lastResponse is that last line.
         if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            while (!line.startsWith(end))
               line = readLine();
         }
         // A line under three chars, or not starting with a number, throws FtpException("Bad
         // reply") below.
         lastCode = Integer.parseInt(line.substring(0, 3));
         lastResponse = line;
         return lastCode;
      } catch (SocketTimeoutException e) {
         throw new FtpNoResponseException();
      } catch (IOException e) {
         throw new FtpIOException(e.toString());
      } catch (RuntimeException e) {
         throw new FtpException("Bad reply");
      }
   }

   private String readLine() throws IOException {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      int c;
      // CR is dropped wherever it stands. The end of the stream throws IOException, which callers
      // see as FtpIOException.
      while ((c = controlIn.read()) != '\n') {
         if (c < 0)
            throw new IOException("Connection closed");
         if (c != '\r')
            line.write(c);
      }
      return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
   }

   private void closeData() {
      Socket s = data;
      // The fields are cleared before the close, so a data call on another thread finds no
      // transfer.
      data = null;
      dataIn = null;
      dataOut = null;
      if (s != null)
         try { s.close(); } catch (IOException e) {}
   }

   private void close() {
      // The data connection closes first, then the control connection.
      closeData();
      Socket s = control;
      control = null;
      controlIn = null;
      controlOut = null;
      if (s != null)
         try { s.close(); } catch (IOException e) {}
   }

}
