/*
 * Drives one tracker controller through an Ftp session held in _$11719. Commands go out through
 * trackerCommand and _$11995, and reply codes become TrackerException subclasses through _$11997,
 * _$11998 and _$12019. One-time tag reads and writes first upload the tag names to
 * \data\single.arg, then move the values through \data\singlbin.dat in fixed 8-byte slots. A
 * streamed measurement uploads an .arg configuration, cached per channel so an unchanged one is
 * not resent, then gives the controller a local UDP port and decodes datagrams on read. Tracker
 * applications are listed from the controller's capability file and a local Apps.txt, then loaded
 * from jars by JarClassLoader.
 */
package smx.tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;

public class TrackerVector implements TrackerInterface
{
    /**
     * Object used to communicate with the tracker controller.
     */
    private Ftp _$11719 = null;
    /**
     * List of application records.
     */
    private LinkedList _$11720 = null;

    /**
     * Local base directory of tracker applications.
     */
    private String _$11721 = "";

    /**
     * Foreground measurement channel. _$11722 holds the type ids of the configured tags. _$11723
     * is true for a continuous startMeasure stream and false for a startMeasurePoint stream.
     * _$11724 is set while a read runs, and _$11725 is the filter that decides the datagram size.
     * The ids and the filter change only when the configuration was actually resent.
     */
    private int[] _$11722 = null;
    private boolean _$11723 = false;
    private boolean _$11724 = false;
    private Filter _$11725 = null;

    /**
     * Background channel one, filled by _$12058 with index false. _$11726 holds the type ids and
     * _$11727 is set while a read runs. _$11728 is true for tag streams and false for point
     * streams, and _$11729 is the filter. The read flag lets _$12068 refuse a second concurrent
     * reader with InterfaceBusyException.
     */
    private int[] _$11726 = null;
    private boolean _$11727 = false;
    private boolean _$11728 = false;
    private Filter _$11729 = null;

    /**
     * Factory background channel, used by _$12058 when index is true, laid out like the fields
     * above. _$11730 holds the type ids, _$11731 marks a read in progress, _$11732 is the stream
     * mode and _$11733 the filter.
     */
    private int[] _$11730 = null;
    private boolean _$11731 = false;
    private boolean _$11732 = false;
    private Filter _$11733 = null;

    // flag for only allowing one command at a time
    private boolean _$11734 = false;

    /**
     * UDP sockets, one per stream. _$11735 serves the foreground measure and is opened by _$12008.
     * _$11736 serves background channel one and _$11738 the factory channel; _$12064 hands both
     * over. _$11737 serves asynchronous messages from startAsync, and a non-null _$11737 is what
     * _$8180 reports as async running.
     */
    private DatagramSocket _$11735 = null;
    private DatagramSocket _$11736 = null;
    private DatagramSocket _$11737 = null;
    private DatagramSocket _$11738 = null;

    /**
     * Last datagram packet for each socket, in the same order as the sockets above; the stop
     * methods null them.
     */
    private DatagramPacket _$11739 = null;
    private DatagramPacket _$11740 = null;
    private DatagramPacket _$11741 = null;
    private DatagramPacket _$11742 = null;

    private final int _$11743 = 5000;

    /**
     * Receive buffers behind the packets: _$10975 foreground, _$11744 background channel one,
     * _$11745 async, _$11746 factory channel. Each read allocates a fresh buffer sized for the
     * expected datagram.
     */
    private byte[] _$10975 = null;

    private byte[] _$11744 = null;

    private byte[] _$11745 = null;

    private byte[] _$11746 = null;

    /**
     * _$11747 wraps the latest async datagram as text. _$11748 is true while readAsyncMsg is
     * inside its receive loop. While _$11749 is true, readAsyncMsg leaves the loop and waits on
     * this object in its finally block. startAsync clears both flags.
     */
    private BufferedReader _$11747 = null;
    private boolean _$11748 = false;
    private boolean _$11749 = false;

    /**
     * Privilege level, 0, 1 or 2, chosen by _$11960 from the user name. The privilege queries test
     * it with >=, so a level 2 session also reports admin and standard privilege.
     */
    private int _$11750 = 0; // default is generic user

    private static final int _$11757 = 1;
    private static final int _$11758 = 2;
    private static final int _$11759 = 3;
    private static final int _$11760 = 4;
    /**
     * Privilege values stored in _$11750, in order: user, admin, then factory or supervis. _$11973
     * resets the level to the first.
     */
    private static final int _$11761 = 0;
    private static final int _$11762 = 1;
    private static final int _$11763 = 2;
    private static final int _$11764 = 0;
    private static final int _$11765 = 1;

    // Default measurement input tags
    private DataTag[] _$11766 = new DataTag[6]; // az, ze, dist, and 3 statuses

    /**
     * Running flags: _$8121 for the foreground measure, _$8124 for background channel one, _$8127
     * for the factory channel. Only _$8121 makes _$11996 report busy, so commands and one-time
     * reads still work while a background stream runs.
     */
    private boolean _$8121 = false;
    private boolean _$8124 = false;
    private boolean _$8127 = false;

    // cached measure configurations, tags and ids
    private MeasureCfg _$11767 = null;
    /**
     * Three cache sets compared by _$11978: this one for the foreground stream, _$11770 to _$11772
     * for background channel one, and _$11773 to _$11775 for the factory channel. A set matches
     * only while its MeasureCfg is non-null, so nulling the configs forces the next start to
     * resend its configuration.
     */
    private DataTag[] _$11768 = null;
    private int[] _$11769 = null;

    private MeasureCfg _$11770 = null;
    private DataTag[] _$11771 = null;
    private int[] _$11772 = null;

    private MeasureCfg _$11773 = null;
    private DataTag[] _$11774 = null;
    private int[] _$11775 = null;

    /**
     * Packed firmware version read by home(boolean, boolean). It stays 0 until that method runs,
     * so _$12744 then logs it as 0.0.0.0.
     */
    private long _$11776 = 0;

    /**
     * A class loader enabling access to tracker applications.
     */
    private JarClassLoader _$11778 = null;
    /**
     * Cache of open JarFile objects keyed by the jar name from the app record.
     * JarClassLoader.loadJars fills it, and findClass and getResourceAsStream search it. _$11988
     * closes every entry and empties the map.
     */
    private Map _$11779 = Collections.synchronizedMap(new HashMap(500));

    /**
     * Factory reconnect gates. factoryDisconnect sets _$4924 and clears _$4923; factoryConnect
     * requires _$4924 and then swaps the two.
     */
    private boolean _$4923 = false;
    private boolean _$4924 = false;

    /**
     * Number of alarms and external temperature sensors; the alarm and sensor methods accept
     * indices from 1 to this value.
     */
    private int _$12717 = 4;

    ArrayList tmpDownloadedJarsPath = new ArrayList(10);  // downloaded jar files; deleted when the connection is reset

    /**
     * Digit source for randomJarName.
     */
    Random generator = new Random();

    /**
     * Name of the app record that mirrors a running compensation application. startApplication
     * sets it from the heir text, and it stays empty until then.
     */
    private String _$12718 = "";

    // maps the device's diagnostic code to the Diagnostic type
    private static final int[] _$11784 =
    {0,
     8, 8, 8, 8, 8, 1, 4, 5, 8, 8,
     3, 6, 8
    };

    // maps the device's event code to the Change type
    private static final int[] _$11785 =
    {0, 2, 1, 4, 3};

    // maps the device's status code to the Status type
    private static final int[] _$11786 =
    {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22, 23, 24};

    private static final int _$11787 = 1200;

    /**
     * Value returned by sampleRate.
     */
    private static final int _$11788 = 1024;

    private static final int _$11894 = 15000; // minimum command timeout

    private static final double _$11895 = 900.0;

    private static final double _$11896 = 225.0;

    private static final double _$11897 = 60.0;

    private static final double _$11898 = -20.0;

    private static final double _$11899 = 100.0;

    private static final double _$11900 = 0.0;

    /**
     * Upper bounds used by smartWarmupWaitState, in the units readThermalInitTime returns. A value
     * above 2700 gives 1, above 1200 gives 2, above 300 gives 3, and above 0 gives 4.
     */
    private static int _$12724 = 2700;

    private static int _$12725 = 1200;

    private static int _$12726 = 300;

    private static int _$12727 = 0;

    /**
     * Set once the first started application has fixed the local flag.
     */
    private boolean _$12105 = false;

    /**
     * Source, local or tracker, that the current JarClassLoader was set up for. startApplication
     * replaces the loader when a record asks for the other source.
     */
    private boolean _$12106 = false;

    /**
     * _$12867 sets these when video starts and _$12876 clears them; readVideoData returns null
     * while videoInProgress is false.
     */
    boolean generalVideoFlag = false;
    boolean videoInProgress = false;
    private VideoCfg _$12874 = null;
    /**
     * Video connection: _$12879 is the listening socket and _$12878 the socket the controller
     * connected back on. _$12880 and _$12881 are the streams readVideoData creates from it on
     * first use. _$12877 closes and nulls all four.
     */
    private Socket _$12878;
    private ServerSocket _$12879;
    private InputStream _$12880;
    private DataInputStream _$12881;

    /**
     * Specification terms loaded once by _$12928: _$12196 and _$12197 are the ADM offset and
     * scale, _$12200 and _$12201 the transverse offset and scale. _$12195 is set only when all
     * four statuses were 0.
     */
    private boolean _$12195 = false;
    private double _$12196 = 0;
    private double _$12197 = 0;
    private double _$12200 = 0;
    private double _$12201 = 0;

    boolean printed_once = false;

    // combo fine search related declarations
    final double MINIMUM_PSD_REQUIRED_TO_SAY_WE_ARE_ON_THE_TARGET = .1;
    final double COMBO_SPIRAL_RADIUS_WHEN_DISTANCE_IS_NOT_KNOWN = .007;
    final double COMBO_SPIRAL_RADIUS_WITH_KNOWN_DISTANCE = .007;
    private final int _$12962 = 10000;
    final double TIGHT_TOLERANCE = 0.005;
    final double WIDE_TOLERANCE = 0.02;
    final int FAR_FROM_CENTER_X_PIXEL = 400;
    final int FAR_FROM_CENTER_Y_PIXEL = 250;
    final double TOO_FAR_FROM_SEARCH_LOCATION_FOR_SPIRAL = .003;


    /**
     * Writer for the combo search log. While it is null, logData only echoes to the console, and
     * only when _$12813 is set.
     */
    PrintWriter combo_search_log_writer = null;
    int combo_writer_step = 1;

    /**
     * Static, so the log location dialog appears once per JVM rather than once per instance.
     */
    static boolean showed_once = false;

    private final int _$12975 = 4;

    final double azFactor = .0003665;
    final double zeFactor = -.0003665;

    final double TIGHT_TOLERANCE_2_AZ = .006;
    final double WIDE_TOLERANCE_2_AZ = .01;
    final double TIGHT_TOLERANCE_2 = .0035;
    final double WIDE_TOLERANCE_2 = .007;
    final int FAR_FROM_CENTER_X_PIXEL_2 = 300;
    final int FAR_FROM_CENTER_Y_PIXEL_2 = 100;

    private final int _$13008 = 3500;

    /**
     * Address returned by Tracker.checkAndGetIPAddress in connect; readStartupTime opens its
     * second session to it.
     */
    private String _$8117 = null;

    /**
     * When set, _$10160 also prints every message to standard output.
     */
    private boolean _$12813 = false;

    /**
     * Builds the default point tags as value/status pairs for corrected azimuth, zenith and
     * distance. startMeasurePoint streams exactly these, and _$12043 decodes each datagram
     * assuming this order: double, 16-bit, double, 16-bit, double, 16-bit.
     */
    public TrackerVector()
    {
        _$11766[0] = new DataTagDouble("target.corrected.azimuth.value");
        _$11766[1] = new DataTagUnsigned16("target.corrected.azimuth.status");

        _$11766[2] = new DataTagDouble("target.corrected.zenith.value");
        _$11766[3] = new DataTagUnsigned16("target.corrected.zenith.status");

        _$11766[4] = new DataTagDouble("target.corrected.distance.value");
        _$11766[5] = new DataTagUnsigned16("target.corrected.distance.status");
    }

    /**
     * Connects in two stages. First comes the Ftp login, then the tracker type probe (_$12740),
     * the privilege from the user name (_$11960) and the application list (loadCapabilities). If
     * any second-stage step fails, the session is closed, _$11973 resets all state, and a
     * ConnectFailedException is thrown. Any other TrackerException is replaced by a generic
     * message. The method is synchronized, so two connects cannot race on _$11719.
     */
    public synchronized void connect(String host, String username, String password)
    throws TrackerException
    {
        String ip = null;

        ConnectFailedException ftpError = null;

        if (null != _$11719)
        {
            throw new AlreadyConnectedException();
        }

        ip = Tracker.checkAndGetIPAddress(host, "TrackerVector");

        _$11719 = new Ftp();

        try
        {
            _$11719.connect(ip, username, password);

            // Kept for readStartupTime, which opens its own session to the same address.
            _$8117 = ip;

            // A fresh loader for each connection; _$11973 drops it again.
            _$11778 = new JarClassLoader();
        }
        catch (FtpException error)
        {
            // Clearing the reference keeps a later connect from being rejected as already
            // connected.
            _$11719 = null;
            throw new ConnectFailedException(error.toString());
        }

        try
        {
            _$12740();
            _$11960(username);
            loadCapabilities();
        }
        catch (ConnectFailedException error)
        {
            ftpError = error;
        }
        catch (TrackerException error)
        {
            ftpError = new ConnectFailedException("Could not obtain needed info");
        }

        if (null != ftpError)
        {
            try
            {
                _$11719.disconnect();
            }
            catch (FtpException other)
            {
                // ignore
            }

            // Resets state after the failed stage, including the privilege level and the loader,
            // so the instance looks as if it never connected.
            _$11973();

            throw ftpError;
        }
    }

    /**
     * True only when both arrays exist, have the same length and hold the same names at each
     * position. Tag types are compared separately by _$11976 on the id arrays. Order matters: {a,
     * b} against {b, a} gives false.
     */
    private boolean _$11974(DataTag[] tags1, DataTag[] tags2)
    {
        if (tags1 == null || tags2 == null)
        {
            return false;
        }
        if (tags1.length != tags2.length)
        {
            return false;
        }
        for (int i = 0; i < tags2.length; ++i)
        {
            if (!tags1[i].getName().equals(tags2[i].getName()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares type id arrays element by element; null on either side or a length difference gives
     * false.
     */
    private boolean _$11976(int[] ids1, int[] ids2)
    {
        if (ids1 == null || ids2 == null)
        {
            return false;
        }
        if (ids1.length != ids2.length)
        {
            return false;
        }
        for (int i = 0; i < ids2.length; ++i)
        {
            if (ids1[i] != ids2[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a measurement configuration unless the cache for the chosen channel already holds an
     * equal one. isAlt false picks the foreground cache; isAlt true picks background channel one,
     * or the factory channel when isAlt2 is also true. Returns null when nothing was sent,
     * otherwise the type ids; callers keep their previous ids and filter on null. Type ids are
     * computed first, so an unknown tag class throws before anything reaches the controller.
     */
    private Object _$11978(MeasureCfg cfg, DataTag[] tags, boolean isAlt,
                           boolean isAlt2, Ftp conn, String optFilterName) throws TrackerException
    {
        Object ids = null;
        MeasureCfg matchCfg = null;
        DataTag[] matchTags = null;
        int[] matchIds = null;
        if (isAlt)
        {
            if (isAlt2)
            {
                matchCfg = _$11773;
                matchTags = _$11774;
                matchIds = _$11775;
            }
            else
            {
                matchCfg = _$11770;
                matchTags = _$11771;
                matchIds = _$11772;
            }
        }
        else
        {
            matchCfg = _$11767;
            matchTags = _$11768;
            matchIds = _$11769;
        }

        // first check if our requested configuration is same as the cached one
        ids = _$11986(tags);
        int[] idArray = (int[])ids;
        // All five parts must match: tag names, type ids, both triggers, the filter and samples
        // per observation. Trigger and filter equality is whatever their equals methods define.
        if (null != matchCfg && _$11974(matchTags, tags) && _$11976(matchIds, idArray) &&
                matchCfg.getContinueTrigger().equals(cfg.getContinueTrigger()) &&
                cfg.getFilter().equals(matchCfg.getFilter()) &&
                matchCfg.getStartTrigger().equals(cfg.getStartTrigger()) &&
                matchCfg.getSamplesPerObservation() ==
                cfg.getSamplesPerObservation())
        {
            return null;
        }

        // not the same config - so we really need to send new config to tracker
        _$11987(conn, cfg, tags, optFilterName);

        // config is successfully sent if control gets here 

        // now set new values as cached items
        MeasureCfg newCfg = new MeasureCfg(
            cfg.getSamplesPerObservation(), cfg.getFilter(),
            cfg.getStartTrigger(), cfg.getContinueTrigger());


        // The cache keeps new DataTag objects with the same classes and names. They are built only
        // after the upload succeeded, so a failed upload leaves the old cache in place.
        DataTag[] newTags = new DataTag[tags.length];

        for (int i = 0; i < tags.length; ++i)
        {
            if (tags[i] instanceof DataTagDouble)
            {
                newTags[i] = new DataTagDouble(tags[i].getName());
            }
            else if (tags[i] instanceof DataTagUnsigned16)
            {
                newTags[i] = new DataTagUnsigned16(tags[i].getName());
            }
            else if (tags[i] instanceof DataTagUnsigned32)
            {
                newTags[i] = new DataTagUnsigned32(tags[i].getName());
            }
            else if (tags[i] instanceof DataTagUnsigned8)
            {
                newTags[i] = new DataTagUnsigned8(tags[i].getName());
            }
            else
            {
                throw new TrackerException("Unknown DataTag type passed");
            }
        }

        // The id array from _$11986 is stored as is; it was built fresh for this call.
        int[] newIds = idArray;

        if (isAlt)
        {
            if (isAlt2)
            {
                _$11773 = newCfg;
                _$11774 = newTags;
                _$11775 = newIds;
            }
            else
            {
                _$11770 = newCfg;
                _$11771 = newTags;
                _$11772 = newIds;
            }
        }
        else
        {
            _$11767 = newCfg;
            _$11768 = newTags;
            _$11769 = newIds;
        }

        return ids;
    }

    /**
     * Maps the login name, ignoring case, to a privilege level: user to 0, admin to 1, factory or
     * supervis to 2. Any other name, such as Guest, throws ConnectFailedException, which connect
     * turns into a disconnect and reset.
     */
    private void _$11960(String username) throws TrackerException
    {
        if (username.equalsIgnoreCase("user"))
        {
            _$11750 = _$11761;
        }
        else if (username.equalsIgnoreCase("admin"))
        {
            _$11750 = _$11762;
        }
        else if (username.equalsIgnoreCase("factory") ||
                 username.equalsIgnoreCase("supervis"))
        {
            _$11750 = _$11763;
        }
        else
        {
            throw new ConnectFailedException("Invalid user name");
        }
    }

    /**
     * Always reports 1024 without contacting the controller.
     */
    public int sampleRate()
    throws TrackerException
    {
        return _$11788;
    }

    // Closes the cached JarFile objects and deletes downloaded temp jars.
    private void _$11988()
    {
        // Each cached jar is closed separately. A failing close is printed and the loop goes on,
        // so one bad entry does not keep the others open.
        Iterator jarIt = _$11779.values().iterator();
        ZipFile tmpJar = null;

        while (jarIt.hasNext())
        {
            tmpJar = (JarFile) jarIt.next();

            try
            {
                tmpJar.close();
            }
            catch (Exception e)
            {
                PrintException.print(e);
            }
        }
        _$11779.clear();

        // Temporary jars downloaded by loadJars are deleted. Paths that are already gone are
        // skipped, and the list is emptied either way.
        if (tmpDownloadedJarsPath.size() > 0)
        {
            File tempJarFile = null;
            String tmpStr = "";

            for (int i = 0; i < tmpDownloadedJarsPath.size(); i++)
            {
                tmpStr = (String) tmpDownloadedJarsPath.get(i);
                tempJarFile = new File(tmpStr);
                if (tempJarFile.exists())
                {
                    tempJarFile.delete();
                }
            }
            tmpDownloadedJarsPath.clear();
        }
    }

    /**
     * Returns every connection-bound field to its initial value without talking to the controller.
     * This covers the Ftp reference, the jar cache and loader, all measurement and async sockets,
     * packets and flags, the privilege level and the configuration caches. Callers close the
     * session first where they can.
     */
    private void _$11973()
    throws TrackerException
    {
        _$11719 = null;

        // Runs before the loader is dropped, so the jars it read from are closed and temporary
        // copies deleted.
        _$11988();
        _$11778 = null;

        _$11722 = null;
        _$11723 = false;
        _$11724 = false;
        _$11725 = null;

        _$11726 = null;
        _$11727 = false;
        _$11728 = false;
        _$11729 = null;

        _$11730 = null;
        _$11731 = false;
        _$11732 = false;
        _$11733 = null;

        // flag for only allowing one command at a time
        _$11734 = false;

        _$11735 = null;
        _$11736 = null;
        _$11737 = null;
        _$11738 = null;

        _$11739 = null;
        _$11740 = null;
        _$11741 = null;
        _$11742 = null;

        _$10975 = null;
        _$11744 = null;
        _$11745 = null;
        _$11746 = null;

        _$11747 = null;

        _$11748 = false;
        _$11749 = false;
        _$11750 = _$11761;
        _$8121 = false;
        _$8124 = false;
        _$8127 = false;
        _$11767 = null;
        _$11768 = null;
        _$11770 = null;
        _$11771 = null;
        _$11773 = null;
        _$11774 = null;
    }

    /**
     * Does nothing when not connected. clearIdleApps runs first and throws InterfaceBusyException
     * while any application is running, before the session is touched. A disconnect that fails
     * with an I/O or no-response error still resets local state. Any other FtpException becomes
     * DisconnectFailedException and leaves the connection in place.
     */
    public void disconnect()
    throws TrackerException
    {
        if (! _$10692())
        {
            return;
        }
        try
        {
            clearIdleApps();

            _$11719.disconnect();

            _$11973();
        }
        catch (FtpIOException error)
        {
            _$11973();
        }
        catch (FtpNoResponseException error)
        {
            _$11973();
        }
        catch (FtpException error)
        {
            throw new DisconnectFailedException();
        }
    }

    /**
     * Connected only means an Ftp object is held; no traffic is exchanged.
     */
    private boolean _$10692()
    {
        return null != _$11719;
    }

    /**
     * True while a foreground measurement started by _$12005 is running.
     */
    private boolean _$11993()
    {
        return _$8121;
    }

    /* Sends a raw command to the tracker; the timeout is raised
       to at least 15000.
     */
    public void trackerCommand(String cmd, int flags) throws TrackerException
    {
        // For example, changeMotorState asks for 6000 and changeTargetType for 1000; both run with
        // 15000. Callers that need a shorter limit, such as search, call _$11995 directly.
        if (flags < _$11894)
        {
            flags = _$11894;
        }

        _$11995(cmd, flags);
    }

    /**
     * Runs one command and expects reply 200. The busy check and the in-flight flag are set
     * together under the lock, so two callers cannot both pass. The command itself runs outside
     * the lock, which lets the synchronized abort() get in and see the flag. The flag is cleared
     * in finally after success, an error reply or an FtpException alike.
     */
    private void _$11995(String cmd, int flags) 
    throws TrackerException
    {
        int code = 0;

        synchronized (this)
        {
            _$11996();

            _$11734 = true;
        }

        try
        {
            code = _$11719.command(cmd, flags);

            // Any code other than 200 is mapped through _$11997 using the controller's last
            // response text.
            if (code != 200)
            {
                throw _$11997(_$11719, code);
            }
        }
        catch (FtpException error)
        {
            throw _$11998(error);
        }
        finally
        {
            synchronized (this)
            {
                _$11734 = false;
            }
        }
    }

    public void initialize() throws TrackerException
    {
        initialize(true);
    }

    /**
     * Before init, _$12742 records whether both encoders reported status bit 0x20. The init
     * command then runs with a three-minute limit. Only if the bit was set on both encoders does
     * _$12743 run the line jump step and verify the result. With itrCal true, readyToInitialize
     * always answers true; with false, it refuses while smart warmup is in progress.
     */
    public void initialize(boolean itrCal) throws TrackerException
    {
        if (! readyToInitialize(itrCal))
        {
            throw new TrackerException("Tracker is not ready.");
        }

        boolean encodersWereGood = _$12742();

        // 3 minutes
        trackerCommand("init", 180000);

        if (encodersWereGood)
        {
            _$12743();
        }

        return;
    }

    /**
     * Any exception from _$12744 is printed and swallowed, including its latch failure, so the
     * outcome rests only on _$12745. The method returns when motors are on and the PSD and encoder
     * statuses are clear, and otherwise throws "Failed to initialize tracker".
     */
    private void _$12743() throws TrackerException
    {
        try
        {
            _$12744();
        }
        catch (Exception e)
        {
            PrintException.print(e);
        }

        if (_$12745())
        {
            return;
        }

        throw new TrackerException("Failed to initialize tracker");
    }

    /**
     * Reads both encoder reading statuses in one transfer. Bit 0x20 is
     * StatusBits.DATA_NOT_INITIALIZED, and the result is true only when both statuses carry it.
     * For example, 0x0021 and 0x0020 give true; 0x0020 and 0x0001 give false.
     */
    private boolean _$12742() 
    throws TrackerException
    {
        DataTag[] feedbackRequest = new DataTag[2];

        feedbackRequest[0] = new DataTagUnsigned16(
            "position_device.azimuth_encoder.reading.status");
        feedbackRequest[1] = new DataTagUnsigned16(
            "position_device.zenith_encoder.reading.status");

        Object[] feedback = readOneTimeData(feedbackRequest);

        int azStatus = ((Integer) feedback[0]).intValue();
        int zeStatus = ((Integer) feedback[1]).intValue();

        // true only if both encoder statuses have bit 0x20 set
        return 0 != (0x0020 & azStatus) && 0 != (0x0020 & zeStatus);
    }


	/**
	 * Runs the encoder line jump compensation from background measurement data
	 * taken while slewing both axes across their index latches.
	 */
	private void _$12744() throws TrackerException
	{
		// Working limits: at most 25000 samples are kept and at most 25 consecutive empty reads
		// are tolerated. The start point lies numberOfTurns·2π/countsPerRev = 4π/8192 ≈ 0.001534
		// radians before each reference.
		int numberOfTurns = 2;
		int maximumDataPoints = 25000;
		int countsPerRev = 8192;
		final double TWOPI = (Math.PI * 2.0);
		int maxTries = 25;
		// If this tag cannot be read, the method returns before anything moves, and _$12743 then
		// goes straight to its verification.
		boolean sifCorrectionsFound = true;
		
		// check that the compensation values can be read
		try
		{
			readOneTimeData(new DataTag[]
					 {						
						new DataTagDouble("servo.compensation.azimuth.ref.value")
					});
		}
		catch (TrackerException e)
		{
			sifCorrectionsFound = false;
		}
		// check value
		if (!sifCorrectionsFound)
		{
			return;
		}
		
		Object[] latchIndexArray = null;
		Object[] latchValue1Array = null;
		Object[] latchValue2Array = null;
		Object[] latchValue3Array = null;
		Object[] latchValue4Array = null;
		Object[] latchValue5Array = null;
		Object[] latchValue6Array = null;
		Object[] encoderPositionArray = null;
		Object[] servoCommandPosArray = null;
		Object[] latchIndexArray1 = null;
		Object[] latchValue1Array1 = null;
		Object[] latchValue2Array1 = null;
		Object[] latchValue3Array1 = null;
		Object[] latchValue4Array1 = null;
		Object[] latchValue5Array1 = null;
		Object[] latchValue6Array1 = null;
		Object[] encoderPositionArray1 = null;
		Object[] servoCommandPosArray1 = null;
		Object[] refArray = null;
		
		String dirName = null;
		String fileName = null;
		PrintWriter pw = null;
		
		// Collected MeasureData samples in arrival order; index i of every derived array below
		// refers to sample i.
		ArrayList data = new ArrayList(maximumDataPoints);

		try
		{
			try
			{
				dirName = "StartupChecks";
				fileName = "StartupChecksLog";
				_$12776(dirName + "\\" + fileName + ".txt");			
				_$10160(pw, "");
				_$10160(pw, "Initialize Driver " + new Date().toString());
			}
			catch (Exception e)
			{
			}	
			
			// _$11776 is refreshed only by home(boolean, boolean); before that call it is 0 and
			// the log shows MCU 0.0.0.0.
			int[] mcuVersionNumber = convertToVersionNumber(_$11776);
			
			String mcuVersionString = "MCU " + mcuVersionNumber[0] + "." +
											   mcuVersionNumber[1] + "." +
											   mcuVersionNumber[2] + "." +
											   mcuVersionNumber[3];
			mcuVersionString += " Driver " + "Driver_v5.0.2.3";								 
			_$10160(pw, mcuVersionString);

			Object[] compensationValues = readOneTimeData(new DataTag[]
																  {   
																	new DataTagUnsigned32("servo.compensation.azimuth.ip.value"),
																	new DataTagDouble("servo.compensation.azimuth.iv.value"),
																	new DataTagDouble("servo.compensation.azimuth.ref.value"),
																	new DataTagUnsigned32("servo.compensation.zenith.ip.value"),
																	new DataTagDouble("servo.compensation.zenith.iv.value"),
																	new DataTagDouble("servo.compensation.zenith.ref.value")
																});
																
			// Each value is unboxed by its tag type and the six are summed. A total of exactly 0
			// ends the method from inside the try, so the finally block still stops the stream and
			// slew and sends "debug off enc".
			if ( ((Long)compensationValues[0] + (Double)compensationValues[1] + (Double)compensationValues[2] +
                     (Long)compensationValues[3] + (Double)compensationValues[4] + (Double)compensationValues[5]) == 0)
			{
				_$10160(pw, "Encoder Line jump compensation has not been run on this tracker. Cannot execute line jump in driver");
				return;	
			}

			// Puts the controller in encoder debug mode; the finally block always switches it off
			// again.
			trackerCommand("debug on enc",180000);


			Object[] getLineJumpOffset = readOneTimeData(new DataTag[]
																	 {   
																	new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
																	new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value")
																	 });
			
			// log offset values
			if (pw != null)
			{
				double azIndexOffset = (Double)getLineJumpOffset[0];
				double zeIndexOffset = (Double)getLineJumpOffset[1];
				_$10160(pw, "Az Offset: " + azIndexOffset + " Ze Offset: " + zeIndexOffset);
			}
			
			// read ref values
			Object[] refValues = readOneTimeData(new DataTag[]
																	 {   
																		new DataTagDouble("servo.compensation.azimuth.ref.value"),
																		new DataTagDouble("servo.compensation.zenith.ref.value")
																														
																	 });
			

			// compute new goal position
			double azRefDeltaETen6 = (Double)refValues[0];
			double azGoToInEnc = 0;
	
			double zeRefDeltaETen6 = (Double)refValues[1];
			double zeGoToInEnc = 0;
			
			// Goal = ref − 2·2π/8192 ≈ ref − 0.0015340. With an azimuth ref of 1.0, the axis is
			// sent to about 0.998466, so the positive slew that follows starts short of the
			// reference.
			azGoToInEnc = azRefDeltaETen6 - (numberOfTurns * TWOPI) / countsPerRev;	
			zeGoToInEnc = zeRefDeltaETen6 - (numberOfTurns * TWOPI) / countsPerRev;	

			_$10160(pw, "Az ref: " + azRefDeltaETen6 + " Ze ref: " + zeRefDeltaETen6);
			

			// Absolute move ("a") of both axes to the computed goals.
			String command = "moveaxis " + azGoToInEnc + " " + zeGoToInEnc + " a" ;
			_$10160(pw, command);
			trackerCommand(command,180000);
			
			// set up background measure of latch and encoder data
			DataTag[] measureTags = new DataTag[] 
					{   
						new DataTagUnsigned32("servo.index_latched.azimuth.value"),		// az latch
						new DataTagDouble("position_device.azimuth_encoder.reading.value"),		// az encoder reading
						new DataTagDouble("position_device.azimuth_encoder.head1.input.sin.value"),	// az head 1 sin
						new DataTagDouble("position_device.azimuth_encoder.head1.input.cos.value"),	// az head 1 cos
						new DataTagDouble("position_device.azimuth_encoder.head2.input.sin.value"),	// az head 2 sin
						new DataTagDouble("position_device.azimuth_encoder.head2.input.cos.value"),	// az head 2 cos
						new DataTagDouble("position_device.azimuth_encoder.head3.input.sin.value"),	// az head 3 sin
						new DataTagDouble("position_device.azimuth_encoder.head3.input.cos.value"),	// az head 3 cos	
						
						
						new DataTagUnsigned32("servo.index_latched.zenith.value"),	// ze latch
						new DataTagDouble("position_device.zenith_encoder.reading.value"),		// ze encoder reading
						new DataTagDouble("position_device.zenith_encoder.head1.input.sin.value"),	// ze head 1 sin
						new DataTagDouble("position_device.zenith_encoder.head1.input.cos.value"),	// ze head 1 cos
						new DataTagDouble("position_device.zenith_encoder.head2.input.sin.value"),	// ze head 2 sin
						new DataTagDouble("position_device.zenith_encoder.head2.input.cos.value"),	// ze head 2 cos
						new DataTagDouble("position_device.zenith_encoder.head3.input.sin.value"),	// ze head 3 sin
						new DataTagDouble("position_device.zenith_encoder.head3.input.cos.value"),		// ze head 3 cos
												
						new DataTagDouble("servo.data.azimuth.command_pos"),
						new DataTagDouble("servo.data.zenith.command_pos")

					};
			
			// One sample per observation, no filtering, no start trigger, and the next observation
			// on a 0.004 interval trigger.
			Filter returnAllFilter = new NullFilter();
			MeasureCfg fullReportCfg = new MeasureCfg(1, returnAllFilter, new NullStartTrigger(), 
							   									new IntervalTrigger(0.004));		
		
			// Started on the factory background channel, which does not make _$11996 busy, so the
			// slew command and one-time reads below still work.
			startFactoryBkndMeasure (fullReportCfg, measureTags);
			
			// slew axes to find latch position
			command = "slew 0.00005 0.00005 100"; 
			// Slow slew of both axes; samples are collected while it runs.
			trackerCommand(command,180000);
			_$10160(pw, "Executed slew");
			
			// track leading and trailing latch edges of both axes
			boolean azLeadingEdgePositiveFound = false;
			boolean azTrailingEdgePositiveFound = false;
			
			boolean zeLeadingEdgePositiveFound = false;
			boolean zeTrailingEdgePositiveFound = false;

			boolean dataCaptured = false;
			
			// counter counts consecutive reads that end in NoDataAvailableException and resets on
			// every sample. azAndZeZeroLatchCount counts consecutive samples with both latches at
			// 0 once all four edges are seen.
			int counter = 0;
			int azAndZeZeroLatchCount = 0;				
			
			int i;
			MeasureData[] returnMsmtData = null;

			// The loop stops when 1001 consecutive samples show both latches clear after all edges
			// were seen, or when more than 25000 samples are held. After 26 consecutive empty
			// reads it returns instead. Example: if the last edge appears at sample 4000 and the
			// latches stay 0, capture ends about 1000 samples later.
			while (!dataCaptured)
			{
				if (counter > maxTries)
				{
					_$10160(pw, "Initialize failed. Could not obtain background data");
					return;
				}
				try
				{
	
					returnMsmtData = readFactoryBkndMeasureData (1);
					
				}
	
				catch (NoDataAvailableException e)
				{
					counter++;
					continue;									
				}	
				counter = 0;

				data.add(returnMsmtData[0]);
				
				// Element 0 is the azimuth latch and element 8 the zenith latch. A leading edge is
				// the first sample with latch 1, and a trailing edge is the first 0 after it;
				// later pulses change nothing.
				long azimuthLatchState = (Long)(returnMsmtData[0].getDataElement(0));
				long zeLatchState = (Long)(returnMsmtData[0].getDataElement(8));
			
				// keep track of leading and trailing edges
				if ((azimuthLatchState == 1) && !azLeadingEdgePositiveFound)
				{
					azLeadingEdgePositiveFound = true;

					_$10160(pw, "azLeadingEdgeFound");
				}
				if ((azimuthLatchState == 0) && azLeadingEdgePositiveFound && 
												!azTrailingEdgePositiveFound)
				{
					azTrailingEdgePositiveFound = true;

					_$10160(pw, "azTrailingEdgeFound");
				}
				if ((zeLatchState == 1) && !zeLeadingEdgePositiveFound)
				{
					zeLeadingEdgePositiveFound = true;

					_$10160(pw, "zeLeadingEdgeFound");
				}
				if ((zeLatchState == 0) && zeLeadingEdgePositiveFound & !zeTrailingEdgePositiveFound)
				{
					zeTrailingEdgePositiveFound = true;

					_$10160(pw, "zeTrailingEdgeFound");
				}
			
				if (azLeadingEdgePositiveFound & azTrailingEdgePositiveFound & 
						zeLeadingEdgePositiveFound & zeTrailingEdgePositiveFound)
				{
					
					// Any sample with a latch set restarts the quiet count, so only an unbroken
					// run counts.
					if ((azimuthLatchState == 0) && (zeLatchState == 0))
					{
						azAndZeZeroLatchCount++;
					}
					else
					{
						azAndZeZeroLatchCount = 0;	// always set it to zero
					}
				
					if (azAndZeZeroLatchCount > 1000)
						dataCaptured = true;
				}
				// Hard cap on the number of samples held. Leaving here with an edge still missing
				// leads to the latch failure below.
				if(data.size() > maximumDataPoints)
				{
					break;
				}
			}
			
			// call stop measure
			
			stopFactoryBkndMeasure();
			_$10160(pw, "stopMeasure");
			
			// The finally block repeats the stop, debug off and slew 0 sequence. The repeated stop
			// finds the channel idle and does nothing, since _$12073 acts only on a running
			// stream.
			trackerCommand("debug off enc",180000);
			trackerCommand("slew 0 0 0",180000);
			_$10160(pw, "stop slew");			
			
			// wait 2 secs
			try 
			{
				// Two-second pause after stopping the slew; an interrupt only shortens it.
				Thread.sleep(2000);
			} 
			catch (InterruptedException ee) 
			{

			}			
			
			// The check below tests the edge flags, not dataCaptured, so a capture that hit the
			// sample cap is still computed when all four edges were seen.
			_$10160(pw, "save data");

			
			// if data was captured the calculate the line Jump 
			if (azLeadingEdgePositiveFound & azTrailingEdgePositiveFound & 
				zeLeadingEdgePositiveFound & zeTrailingEdgePositiveFound)
			{
				// set up arrays
				long[] azLatchIndexArrayLong = new long[data.size()];
				double[] azEncReadingArray = new double[data.size()];
				double[] azHead1SinArray = new double[data.size()];
				double[] azHead1CosArray = new double[data.size()];	
				double[] azHead2SinArray = new double[data.size()];
				double[] azHead2CosArray = new double[data.size()];	
				double[] azHead3SinArray = new double[data.size()];
				double[] azHead3CosArray = new double[data.size()];	

				long[] zeLatchIndexArrayLong = new long[data.size()];
				double[] zeEncReadingArray = new double[data.size()];
				double[] zeHead1SinArray = new double[data.size()];
				double[] zeHead1CosArray = new double[data.size()];	
				double[] zeHead2SinArray = new double[data.size()];
				double[] zeHead2CosArray = new double[data.size()];	
				double[] zeHead3SinArray = new double[data.size()];
				double[] zeHead3CosArray = new double[data.size()];	
				double[] azServoCommandArray = new double[data.size()];
				double[]zeServoCommandArray = new double[data.size()];		
				
				// now fill arrays
				for (i = 0; i < data.size(); i ++)
				{
					// Tag order per sample: 0 azimuth latch, 1 azimuth reading, 2 to 7 azimuth
					// head sin/cos, 8 zenith latch, 9 zenith reading, 10 to 15 zenith heads, 16
					// and 17 commanded positions. A running index k covers the first 16 elements,
					// and the last two are read by fixed index.
					MeasureData lineJumpMeasureData = (MeasureData)data.get(i);
					
					int k = 0;
					
					azLatchIndexArrayLong[i] = (Long)lineJumpMeasureData.getDataElement(k++);
					azEncReadingArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead1SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead1CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead2SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead2CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead3SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead3CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeLatchIndexArrayLong[i] = (Long)lineJumpMeasureData.getDataElement(k++);
					zeEncReadingArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead1SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead1CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead2SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead2CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead3SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead3CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azServoCommandArray[i] = (Double)lineJumpMeasureData.getDataElement(16);
					zeServoCommandArray[i] = (Double)lineJumpMeasureData.getDataElement(17);	
				}

				// calculate line jump here
				// read in values
				
				Object[] lineJumpValues = readOneTimeData(new DataTag[]
						 {   
							new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
							new DataTagDouble("servo.compensation.azimuth.ref.value"),
							new DataTagDouble("servo.compensation.azimuth.iv.value"),
							new DataTagUnsigned32("servo.compensation.azimuth.ip.value")
						});

				// The current offset, ref, iv and ip are read fresh for the calculation rather
				// than reusing the earlier reads.
				_$10160(pw, "Values being sent to math Az");
				_$10160(pw, "Index Offset " + lineJumpValues[0] + " Az ref " + lineJumpValues[1] + " Az iv " + lineJumpValues[2] + " Az ip " + lineJumpValues[3]);
				
				// EncoderInitializationKernel returns the new azimuth index offset from the stored
				// values and the collected arrays; the zenith call below does the same for the
				// other axis.
				double indexOffsetAz = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse
																	("azimuth", pw,
																	(Double)lineJumpValues[0],
																	(Double)lineJumpValues[1],
																	(Double)lineJumpValues[2],
																	(int)((Long)lineJumpValues[3]).longValue(),
																	azEncReadingArray,
																	azLatchIndexArrayLong,	
																	azHead1SinArray,
																	azHead1CosArray,
																	azHead2SinArray,
																	azHead2CosArray,
																	azHead3SinArray,
																	azHead3CosArray,
																	azServoCommandArray);


	            lineJumpValues = readOneTimeData(new DataTag[]
						 {   
							new DataTagDouble("position_device.zenith_encoder." +
											   "compensation.index_offset.value"),
							new DataTagDouble("servo.compensation.zenith.ref.value"),
							new DataTagDouble("servo.compensation.zenith.iv.value"),
							new DataTagUnsigned32("servo.compensation.zenith.ip.value")
						});

				_$10160(pw, "Values being sent to math Ze");
				_$10160(pw, "Index Offset " + lineJumpValues[0] + " Ze ref " + lineJumpValues[1] + " Ze iv " + lineJumpValues[2] + " Ze ip " + lineJumpValues[3]);

				double indexOffsetZe = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse
																	("zenith", pw,
																	(Double)lineJumpValues[0],
																	(Double)lineJumpValues[1],
																	(Double)lineJumpValues[2],
																	(int)((Long)lineJumpValues[3]).longValue(),
																	zeEncReadingArray,
																	zeLatchIndexArrayLong,
																	zeHead1SinArray,
																	zeHead1CosArray,
																	zeHead2SinArray,
																	zeHead2CosArray,
																	zeHead3SinArray,
																	zeHead3CosArray,
																	zeServoCommandArray);
						
				// set new line jump values
				DataTag[] lineJumpDataValues = new DataTag[] 
				{   
					new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
					new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
					new DataTagUnsigned32("position_device.azimuth_encoder.compensation.index_offset.time.value"),
					new DataTagUnsigned32("position_device.zenith_encoder.compensation.index_offset.time.value")
				};								
				
				// Motors go off before the new offsets are written and back on afterwards. If the
				// write fails, they are turned back on first and the failure is reported as a
				// TrackerException.
				_$10160(pw, "Turn motors off before writing values");
				changeMotorState(false);
				_$10160(pw, "Update new Values");					
				// Timestamp in whole seconds since the epoch, written alongside both offsets.
				long timeInSec = (long)(System.currentTimeMillis() / 1000);
				_$10160(pw, "New Az Offset: " + indexOffsetAz + " New Ze Offset: " + indexOffsetZe + " timestamp: " + timeInSec);
				try
				{
					writeOneTimeData(lineJumpDataValues, new Object[] {new Double(indexOffsetAz), new Double(indexOffsetZe), new Long(timeInSec), new Long(timeInSec)});
					_$10160(pw, "Updated new Values");	
				}
				catch (TrackerException ee)
				{
					/* if the values cannot be written turn the motors back on and throw exception*/
					_$10160(pw, "Failed to update new Values");
					changeMotorState(true);	
					throw new TrackerException ("Failed to write new Line Jump Correction values");
				}

				_$10160(pw, "Turning motors on");				
				changeMotorState(true);					
				
			}
			else
			{
				_$10160(pw, "Initialize failed, Failed to find latch");
				throw new TrackerException ("Initialize failed, Failed to find latch");
			}
			
		}
		finally
		{	
			// Runs on every exit, including the early returns. It stops the factory stream, leaves
			// encoder debug mode, stops the slew, drops the samples and closes the writer if one
			// exists. If one of these commands fails, its exception replaces any exception already
			// in flight.
			_$10160(pw, "in finally");
			stopFactoryBkndMeasure();
			
			trackerCommand("debug off enc",180000);
			trackerCommand("slew 0 0 0",180000);
			
			data.clear();

			if(pw != null)
			{
				pw.flush();
				pw.close();
			}

			
			latchIndexArray = null;
			latchValue1Array = null;
			latchValue2Array = null;
			latchValue3Array = null;
			latchValue4Array = null;
			latchValue5Array = null;
			latchValue6Array = null;
			encoderPositionArray = null;
			servoCommandPosArray = null;
			latchIndexArray1 = null;
			latchValue1Array1 = null;
			latchValue2Array1 = null;
			latchValue3Array1 = null;
			latchValue4Array1 = null;
			latchValue5Array1 = null;
			latchValue6Array1 = null;
			encoderPositionArray1 = null;
			servoCommandPosArray1 = null;
			refArray = null;
			

		}
	}	
	
	/**
	 * Console echo, active only when _$12813 is set.
	 */
	private void _$10160(String msg)
	{
		if (this._$12813)
		{
			System.out.println(msg);
		}
	}

	/**
	 * Writes to pw when it is non-null, then echoes through the single-argument form, so a null
	 * writer still allows the console echo.
	 */
	private void _$10160(PrintWriter pw, String msg)
	{
		if (pw != null)
		{	
			pw.println(msg);
		}	
		_$10160(msg);
	}	
		
	
	/**
	 * Writes the collected measurement data to linejump.csv in the working directory,
	 * renaming an existing file first.
	 */
	
	private void _$12814(DataTag[] tags, ArrayList data)
	{
		// Output goes to linejump.csv in the working directory. An existing file is first renamed
		// by appending the current millisecond count and ".csv" to its name, and the writer then
		// opens in append mode. The header is TimeStamp followed by each tag name, every field
		// followed by a comma; each row holds the sample time and its Double, Integer and Long
		// elements. An IOException is swallowed.
		String CVSDELIM = ",";
		String saveFileDir = System.getProperty("user.dir");		
		String lineJumpFileName = "\\linejump.csv";

		try 
		{
			File f = null;
			f = new File(saveFileDir + lineJumpFileName);
			if(f.exists())
			{
				String tempString = Long.toString(System.currentTimeMillis());
				tempString = saveFileDir + lineJumpFileName + tempString + ".csv";
				File f2 = new File(tempString);
				if(f.exists())
				{
					f.renameTo(f2);
				}
			}

			PrintWriter pw = new PrintWriter(new FileWriter(saveFileDir + lineJumpFileName, true), false);


			if (pw != null)
			{
				String header = "TimeStamp" + CVSDELIM;
				int i;
				for(i = 0; i < tags.length; i ++)
				{
					header += tags[i].getName() + CVSDELIM;
				}
				pw.println(header);
				for(i = 0; i< data.size(); i ++)
				{
					String msg = "";				

					MeasureData measuredData =  (MeasureData)data.get(i);
					msg += measuredData.time() + CVSDELIM;

					for(int j = 0 ; j < measuredData.getNumDataElements(); j++)
					{
						if(measuredData.getDataElement(j) instanceof Double)
						{
							double tmp = (Double)measuredData.getDataElement(j);
							msg += tmp + CVSDELIM;
						}
						else if(measuredData.getDataElement(j) instanceof Integer)
						{
							int tmp = (Integer)measuredData.getDataElement(j);
							msg += tmp + CVSDELIM;
						}
						else if(measuredData.getDataElement(j) instanceof Long)
						{
							long tmp = (Long)measuredData.getDataElement(j);
							msg += tmp + CVSDELIM;
						}
					}
					pw.println(msg);

				}
				pw.println();
				pw.flush();
				pw.close();
			}

		} catch (IOException e) {}
	}
	
	

	 /**
	    * Converts a long containing an encoded version into a set of four integers
	    */
	   protected int[] convertToVersionNumber( long num )
	   {
	      final long Mask = 255;
	      
	      int[] arrVersionNum = new int[ 4 ];
	      
	      // Byte 3 down to byte 0 become the four parts, each masked to 0..255; for example,
	      // 0x01010700 gives 1, 1, 7, 0.
	      arrVersionNum[0] = Integer.parseInt(Long.toString(( num  &  (Mask<<24) )>>24));
	      arrVersionNum[1] = Integer.parseInt(Long.toString(( num  &  (Mask<<16) )>>16));
	      arrVersionNum[2] = Integer.parseInt(Long.toString(( num  &  (Mask<<8) )>>8));
	      arrVersionNum[3] = Integer.parseInt(Long.toString(( num  &  Mask)));
	      
	      return arrVersionNum;
	   }
	   
	   /**
	    * Returns a full path for fileName under the folder named by ALLUSERSPROFILE plus a fixed
	    * subfolder. When os.name is exactly "Windows XP", the last segment of APPDATA is inserted
	    * first, backslash included, so an APPDATA ending in \Application Data adds that segment.
	    * That branch needs APPDATA to be set. No directory is created.
	    */
	   private static String _$12776(String fileName)
	   {

		   String directory = "";
		   String version = "";
		   String globalDirectory = "";
		   String appdata = System.getenv("APPDATA");
		   String temp = "";
		   String commonData = "";

		   commonData = System.getenv("ALLUSERSPROFILE");
		   version = System.getProperty("os.name");

		   // see if this is XP operating system
		   if (version.equals("Windows XP"))
		   {
			   temp = appdata.substring(appdata.lastIndexOf("\\"), appdata.length());
			   commonData = commonData + temp;      
		   }
		   globalDirectory = commonData;
		   directory = globalDirectory + "\\FARO Laser\\" + fileName;
		   return directory;
	   }	 

	public void initializeSmart() throws TrackerException 
	{
		this.initializeSmart(true);
	}

	/**
	 * Same sequence as initialize(boolean), but with the "init smart" command. The encoder status
	 * is sampled first, and the line jump and verification run only if both encoders had bit 0x20
	 * set.
	 */
	public void initializeSmart(boolean factoryInit) throws TrackerException 
	{
	
		boolean readyToInit = this.readyToInitialize(factoryInit);
		if (readyToInit == false)
		{
			throw new TrackerException("Tracker is not ready.");
		}
		
		boolean findingCompensatorDone = false;
		
		findingCompensatorDone = _$12742();
		
		String smartInitCmd = "init smart";
		trackerCommand(smartInitCmd,180000);
	
		if (findingCompensatorDone == true)
		{
			_$12743();
		}	
	}
	

	/**
	 * Builds "move az el dist" plus "r" for relative or "a" for absolute, so move(1.0, 1.5, 2.0,
	 * false) sends "move 1.0 1.5 2.0 a". A reply that maps to NoTargetException is swallowed and
	 * the call returns normally; other errors propagate.
	 */
	public void move(double az, double el, double dist, boolean isRelative) throws TrackerException 
	{
		String cmd = "move " + az + " " + el + " " + dist;
		if (isRelative)
			cmd += " r";
		else
			cmd += " a";

		try
		{
			trackerCommand(cmd, 15000);
		}
		catch(NoTargetException e)
		{
			
		}
	}

	/**
	 * Same as the move above, with a sight flag appended after the mode: "b" for backsight, "f"
	 * otherwise.
	 */
	public void move(double az, double el, double dist, boolean backsight, boolean isRelative) throws TrackerException 
	{
		String cmd = "move " + az + " " + el + " " + dist;
		if (isRelative)
			cmd += " r";
		else
			cmd += " a";
		if (backsight)
			cmd += " b";
		else
			cmd += " f";
	
		try
		{
			trackerCommand(cmd, 15000);
		}
		catch(NoTargetException e)
		{
			
		}
	}

	/**
	 * 120-second limit; backsight appends " b".
	 */
	public void home(boolean backsight) throws TrackerException 
	{
		String cmd = "home" + (backsight ? " b" : "");
		trackerCommand(cmd,120000);
	}

	/**
	 * The backsight command toggles the sight, with a ten-minute limit.
	 */
	public void toggleSightOrientation() throws TrackerException 
	{
		String cmd = "backsight";
		trackerCommand(cmd,600000);
	}

	/**
	 * Passes searchTimeout straight to _$11995, so trackerCommand's 15000 floor does not apply.
	 * Values from 1000 upward are accepted; 1000 runs with a one-second limit.
	 */
	public void search(double delta, int searchTimeout) throws TrackerException 
	{
		if (searchTimeout < 1000)
		{
			throw new TrackerException("Timeout value is out of bounds");
		}
		String cmd = "fr " + delta;
		_$11995(cmd, searchTimeout);
	}

	public void search(double deltaAz, double deltaZe, int searchTimeout) throws TrackerException 
	{
		if (searchTimeout < 1000)
		{
			throw new TrackerException("Timeout value is out of bounds");
		}
		String cmd = "fr " + deltaAz + " " + deltaZe;
		_$11995(cmd, searchTimeout);
	}

	/**
	 * Fixed 600000 ms limit, with the same "fr" command as the timed overloads.
	 */
	public void search(double az, double el) throws TrackerException 
	{
		int defaultSearchTimeout = 600000;
		String cmd = "fr " + az + " " + el;
		trackerCommand(cmd,defaultSearchTimeout);
	}

	public void search(double azimuth) throws TrackerException 
	{
		int defaultSearchTimeout = 600000;
		String cmd = "fr " + azimuth;
		trackerCommand(cmd,defaultSearchTimeout);
	}

	/**
	 * The 6000 requested is raised to 15000 by trackerCommand; switching on also adds auto_adjust.
	 */
	public void changeMotorState(boolean active) throws TrackerException 
	{
		String cmd = "motors " + (active ? "on auto_adjust" : "off");
		trackerCommand(cmd,6000);
	}
	
	public void changeTrackingState(boolean active) throws TrackerException 
	{
		String cmd = "tracking " + (active ? "on" : "off");
		trackerCommand(cmd,6000);
	}

	/**
	 * Only ADMOnly and UserSpecifiedDistance can be set; the interferometer modes that
	 * distanceModeFor can report are rejected.
	 */
	public void changeDistanceMeasureMode(DistanceMode mode) throws TrackerException 
	{
		if (mode instanceof ADMOnly) 
		{
			String cmd = "dist_mode adm auto_adjust";
			trackerCommand(cmd, 6000);
		}
		else if (mode instanceof UserSpecifiedDistance) 
		{
			String cmd = "dist_mode user";
			trackerCommand(cmd, 6000);
		}
		else 
		{
			throw new UnsupportedFeatureException("Mode not supported");
		}
	}

	/**
	 * SMR diameters are matched by window, in meters. 0.038 to 0.0382 covers 0.0381, 0.0126 to
	 * 0.0128 covers 0.0127, and 0.0221 to 0.0223 covers 0.022225, the values targetTypeFor
	 * produces. Any other SMR diameter, including 0, maps to smr_user. Windowed SMRs are accepted
	 * only in the two larger sizes, and any other target class throws.
	 */
	public void changeTargetType(TargetType target) throws TrackerException 
	{
		String targetString = "";
		if (target instanceof SMRTargetType) 
		{
			double t = ((SMRTargetType)target).getDiameter();
			if (t >= 0.038 && t <= 0.0382) 
			{
				targetString = "smr_1_1/2";
			} 
			else if (t >= 0.0126 && t <= 0.0128) 
			{
				targetString = "smr_1/2";
			} 
			else if (t >= 0.0221 && t <= 0.0223) 
			{
				targetString = "smr_7/8";
			}
			else
			{
				targetString = "smr_user";
			}
		} 
		else if (target instanceof WindowedSMRTargetType) 
		{
			double t = ((WindowedSMRTargetType)target).getDiameter();
			if (t >= 0.038 && t <= 0.0382) 
			{
				targetString = "smr_1_1/2_windowed";
			} 
			else if (t >= 0.0221 && t <= 0.0223) 
			{
				targetString = "smr_7/8_windowed";
			} 
			else 
			{
				throw new UnsupportedFeatureException("Target type not supported.");
			}
		} 
		else if (target instanceof MirrorTargetType) 
		{
			targetString = "mirror";
		} 
		else 
		{
			throw new UnsupportedFeatureException("Target type not supported.");
		}

		String cmd = "target " + targetString;
		// 1000 ms is requested; 15000 is used after trackerCommand applies its floor.
		trackerCommand(cmd, 1000);	
	}

	/**
	 * Forwards an abort only while a command is in flight (_$11734); a failing abort is ignored.
	 * Because _$11995 sends its command outside the lock, this synchronized method can run while
	 * that command waits.
	 */
	public synchronized void abort() 
	{
		try
		{		
			if(_$11734)
			{
				_$11719.abort();
			}			
		}

		catch (FtpException e)
		{
			// a failed abort is ignored
		}			
	}

	/**
	 * Continuous stream of the caller's tags, read with readMeasureData.
	 */
	public void startMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException 
	{
		_$12005(cfg, tags, true);
	}

	/**
	 * Starts the foreground stream under the instance lock: a busy check, then the configuration
	 * upload to \data\measure.arg unless cached, then the measure command that hands over the UDP
	 * port. Ids and filter are updated only when the configuration was resent, matching the cache.
	 * Setting _$8121 makes _$11996 report busy, so one-time reads and commands fail until
	 * stopMeasure or stopMeasurePoint.
	 */
	private synchronized void _$12005(MeasureCfg cfg, DataTag[] tags, boolean isContinuous) throws TrackerException 
	{
		_$11996();

		Object ids = _$11978(cfg, tags, false, false, _$11719, "\\data\\measure.arg");
		// parse reply
		int returnCode = _$12008(_$11719);
		if (returnCode != 200) 
		{
			// command failed
			throw _$11997(_$11719, returnCode);
		}
		if(ids != null)
		{
			_$11722 = (int[]) ids;
			_$11725 = cfg.getFilter();
		}
		// Records which read method may consume this stream: true for readMeasureData, false for
		// readMeasurePointData.
		_$11723 = isContinuous;
		_$8121 = true;
	}

	/**
	 * Shared precondition of commands and transfers: connected, no foreground measurement running
	 * and no command in flight. Background streams are not checked here.
	 */
	private void _$11996() throws InterfaceBusyException, NotConnectedException 
	{
		if (!_$10692()) 
		{
			throw new NotConnectedException();
		}
		if (_$11993() || _$11734) 
		{
			throw new InterfaceBusyException("Measure or cmd in progress");
		}
	}	

    /**
     * Uploads a measurement configuration as key=value lines: maxobs=0, nsamps, the start and
     * continue trigger lines, the filter lines, then one tag= line per tag in order. The upload
     * must open with reply 150 and end with 226. sendEnd runs in finally even after a failure, and
     * the first error is the one thrown. Example: NullStartTrigger, NullContinueTrigger and
     * NullFilter give start_type=nopause, nth_type=noseq and filter=none.
     */
    private void _$11987(Ftp ftp,
                                            MeasureCfg cfg,
					    DataTag[] tags,
                                            String remoteFileName)
        throws TrackerException {

        // First start the transfer
        try  {
            int reply = ftp.sendStart(remoteFileName);
            if (reply != 150)
                throw _$11997(ftp, reply);
        }
        catch (FtpException e) {
            throw _$11998(e);
        }

        TrackerException ex = null;
        try {

            ftp.sendLine("maxobs=0");

            // write samples per observation
            ftp.sendLine("nsamps="
                         + cfg.getSamplesPerObservation());

            // write trigger commands
            _$12011(ftp, cfg);
            _$12012(ftp, cfg);

            // write filter type
            _$12013(ftp, cfg);

	    // Write parameter tags
	    for (int i=0; i < tags.length; i++)
	 	ftp.sendLine("tag=" + tags[i].getName());
        }
        catch (FtpException e) {
            ex = _$11998(e);
        }
        catch (TrackerException e) {
            ex = e;
        }
        finally {
            try {
                int reply = ftp.sendEnd(10000);
                if (reply != 226 && ex == null)
                    ex = _$11997(ftp, reply);
            }
            catch (FtpException  e) {
                if (ex == null)
                    ex = _$11998(e);
            }
        }
        if (ex != null) throw ex;
    }

    /**
     * Opens the foreground UDP socket with a 5000 ms receive timeout and sends "measure" with six
     * comma-separated numbers. These are the four bytes of Ftp.getIPAddress as 0..255, then the
     * port's high and low byte; port 50000 becomes 195,80 because 195·256 + 80 = 50000. The reply
     * code is returned for the caller to check.
     */
    private int _$12008(Ftp ftp) throws TrackerException {
        try {

            // Open data socket
            _$11735 = new DatagramSocket();
            _$11735.setSoTimeout(5000);

            // get 4 address part array
            int  data[] = new int[4];
            byte[]    address = ftp.getIPAddress().getAddress();
            int       myport  = _$11735.getLocalPort();

            for (int i=0; i<4; i++) {
                data[i] = (int)address[i];
                // Java bytes are signed, so 192 arrives as −64 and is restored by adding 256.
                if (data[i] < 0) data[i] += 256;
            }

            return ftp.command("measure " + data[0] + "," + data[1]
                               + "," + data[2] + "," + data[3] + ","
                               + myport/256 + "," + myport%256,
                               10000);
        }
        catch (SocketException e) {
            // A socket setup failure closes the socket and surfaces as CommunicationException.
            if (_$11735 != null) _$11735.close();
            throw new CommunicationException("measurement data exception");
        }
        catch (FtpException e) {
            throw _$11998(e);
        }
    }


    // ---------------------------------------------------------------------------
    // --                Write settings to args file                            --
    // ---------------------------------------------------------------------------

    /**
     * Write start trigger
     */
    private void _$12011(Ftp ftp, MeasureCfg cfg)
        throws FtpException, TrackerException {

        StartTrigger st = cfg.getStartTrigger();
        if (st instanceof ExternalStartTrigger)
            ftp.sendLine("start_type=digio");
        else if (st instanceof NullStartTrigger)
            ftp.sendLine("start_type=nopause");
        else
            throw new UnsupportedFeatureException("Unknown start trigger");

    }

    /**
     * Write continue trigger
     */
    private void _$12012(Ftp ftp, MeasureCfg cfg)
        throws FtpException, TrackerException {

        // check sequential trigger
        ContinueTrigger ect = cfg.getContinueTrigger();
        if (ect instanceof NullContinueTrigger)
            ftp.sendLine("nth_type=noseq");
        else if (ect instanceof ExternalContinueTrigger)
            ftp.sendLine("nth_type=digio");
        else if (ect instanceof IntervalTrigger) {
            ftp.sendLine("nth_type=time");
            ftp.sendLine("obsrate="
                         + ((IntervalTrigger) ect).getObservationRate());
        }
        else if (ect instanceof DistanceTrigger) {
            ftp.sendLine("nth_type=distance");
            ftp.sendLine("distance="
                         + ((DistanceTrigger) ect).getDistance());
        }
        else
            throw new UnsupportedFeatureException("Unknown continue trigger");
    }

    /**
     * Write filter
     */
    private void _$12013(Ftp ftp, MeasureCfg cfg)
        throws FtpException, TrackerException {

        // check filter
        Filter flt = cfg.getFilter();
        if (flt instanceof NullFilter)
            ftp.sendLine("filter=none");
        else if (flt instanceof AverageFilter)
            ftp.sendLine("filter=firstorder");
        else if (flt instanceof StdDevFilter)
            ftp.sendLine("filter=stddev");
        else if (flt instanceof AdaptiveFilter) {
            ftp.sendLine("filter=adaptive");
            ftp.sendLine("sdm=" + ((AdaptiveFilter) flt).getSdm());
            int statusMask = 0xFFFF;
            // An adaptive filter without a status mask of its own sends 0xFFFF; an
            // AdaptiveFilterInternal supplies its own mask.
            if (flt instanceof AdaptiveFilterInternal)
                statusMask = ((AdaptiveFilterInternal) flt).getStatusMask();
            ftp.sendLine("statusmask=" + statusMask);
        }
        else
            throw new UnsupportedFeatureException("Unknown filter");
    }


    // ---------------------------------------------------------------------------
    // --                        EXCEPTION TRANSLATION                          --
    // ---------------------------------------------------------------------------

    /**
     * Translate FTP response code to tracker exception
     */
    private static TrackerException _$11997(Ftp ftp, int code) {

        String message;
        try {
            message = ftp.getLastResponse();
        }
        catch (FtpException e) {
            return new CommunicationException("Unexpected FTP exception while getting last response");
        }
        switch (code) {
        case 340:
            return new RequestException(message);
        case 421:
        case 425:
        case 428:
        case 429:
        case 520:
        case 530:
            return new CommunicationException(message);
        case 500:
        case 501:
        case 503:
            return new BadCommandException(message);
        case 550:
            return new PermissionException(message);
        case 552:
        case 557:
            return new FileAccessException(message);
        case 453:
            return new InternalDeviceFailureException(message);
        case 450:
        case 452:
        case 454:
        case 455:
        case 456:
        case 555:
            return new InternalTrackerException(message);
        case 556:
        case 558:
            return _$12019(message);
        default:
            return new TrackerException(message);
        }
    }


    /**
     * Translate a generic FtpException to an appropriate TrackerException
     */
    private static TrackerException _$11998(FtpException e) {

        try {
            throw e;
        }
        catch (FtpAbortedException ex) {
            return new AbortedException();
        }
        catch (FtpAlreadyConnectedException ex) {
            return new AlreadyConnectedException();
        }
        catch (FtpBusyException ex) {
            return new InterfaceBusyException("FTP is busy");
        }
        catch (FtpNoResponseException ex) {
            return new NoResponseException();
        }
        catch (FtpNotConnectedException ex) {
            return new NotConnectedException();
        }
        catch (FtpException ex) {
            return new CommunicationException("Unexpected FTP exception");
        }
    }


    /**
     * Translate the hexadecimal error code in a response to a tracker exception
     */
    private static TrackerException _$12019(String msg) {

        // Reads the second whitespace token as hexadecimal: "558 d" gives 13 and
        // NoTargetException, "556 46" gives 70 and HardwareNotInstalledException. A non-hex token
        // yields CommunicationException, and a message with fewer than two tokens makes
        // StringTokenizer throw NoSuchElementException. The exception message holds only the
        // decimal code.
        StringTokenizer tok = new StringTokenizer(msg);
        tok.nextToken();
        String code = tok.nextToken();
        int c;
        try {
            c = Integer.parseInt(code,16);
        }
        catch (NumberFormatException e) {
            return new CommunicationException("FTP response string not in expected format");
        }

        // get error text corresponding to error code
        String mes = "Code: " + c;

        switch (c) {
        case 1:
            return new DeviceLockedException(mes);
        case 6:
        case 19:
            return new LaserStateException(mes);
        case 18:
            return new DoubleFaultException(mes);
        case 27:
        case 49:
            return new DistanceSetException(mes);
        case 5:
        case 15:
        case 23:
        case 68:
            return new MotorStateException(mes);
        case 13:
            return new NoTargetException(mes);
        case 30:
            return new TrackingStateException(mes);
        case 12:
        case 14:
        case 17:
        case 16:
        case 4:
        case 3:
        case 2:
        case 8:
        case 9:
        case 10:
        case 11:
        case 25:
        case 48:
            return new InternalTrackerException(mes);
        case 70:
            return new HardwareNotInstalledException(mes);
        case 69:
            return new InternalDeviceFailureException(mes);
        default:
            return new TrackerException(mes);
        }
    }

    /**
     * Convert data types to integers
     */
    private static int[] _$11986(DataTag[] dataTag)
        throws TrackerException {

        // Type ids shared by every encoder and decoder here: 1 unsigned 8-bit, 2 unsigned 16-bit,
        // 3 unsigned 32-bit, 4 double. _$12034, readTypedValue and _$12096 use them to pick the
        // slot layout. Any other tag class throws UnsupportedFeatureException.
        int[] t = new int[dataTag.length];
        for (int i = 0; i < t.length; i++) {
            if (dataTag[i] instanceof DataTagUnsigned8)
                t[i] = 1;
            else if (dataTag[i] instanceof DataTagUnsigned16)
                t[i] = 2;
            else if (dataTag[i] instanceof DataTagUnsigned32)
                t[i] = 3;
            else if (dataTag[i] instanceof DataTagDouble)
                t[i] = 4;
            else
                throw new UnsupportedFeatureException("Unknown data tag");
        }
        return t;
    }

    /**
     * Reads N measurement data objects
     */
    public MeasureData[] readMeasureData(int nPoints)
        throws TrackerException {


        // Blocks until nPoints datagrams of the continuous foreground stream have arrived; a
        // point-mode stream, or no stream at all, gives NoDataAvailableException. _$12025 takes
        // the read flag and finally releases it, so a second concurrent reader gets
        // InterfaceBusyException.
        _$12025(true);
        try {
            return _$10681(_$11719, nPoints, _$11722, _$11725);
        }
        catch (IOException ex) {
            throw new CommunicationException("measurement data exception");
        }
        catch (FtpException ex) {
            throw _$11998(ex);
        }
        finally {
            _$12026();
        }
    }

    /**
     * Checks and takes the foreground read slot in one locked step. measure must equal the stream
     * mode; after startMeasurePoint (mode false), readMeasureData passes true and gets
     * NoDataAvailableException.
     */
    private void _$12025(boolean measure)
        throws TrackerException {

        synchronized (this) {
            if (!_$10692())
                throw new NotConnectedException();
            if (!_$11993() || measure != _$11723)
                throw new NoDataAvailableException();
            if (_$11724)
                throw new InterfaceBusyException("Read in progress");
            _$11724 = true;
        }
    }

    /**
     * Reads and returns N measurement data objects
     */
    private MeasureData[] _$10681(Ftp ftp,
					    int nPoints,
					    int[] types,
					    Filter filter)
        throws IOException, FtpException {

        // read data points
        MeasureData[] points = new MeasureData[nPoints];
        // Each datagram holds two 32-bit words of time, then one 8-byte slot per tag, then a
        // second set of slots for standard deviations when the filter is a StdDevFilter. Six tags
        // need 8 + 48 = 56 bytes, or 112 with a StdDevFilter.
        for (int i=0; i<nPoints; i++) {

	    if (filter instanceof StdDevFilter)
	    	_$10975 = new byte[2 * (types.length * 8 + 8)];
	    else
	    	_$10975 = new byte[types.length * 8 + 8];

            // Receive current point and store data into byte buffer
	    _$11739 = new DatagramPacket(_$10975, _$10975.length);
	    _$12032(_$11735, _$11739);

            // Define data IO stream
            ByteArrayInputStream bis =
                new ByteArrayInputStream(_$11739.getData());
            DataInputStream data = new DataInputStream(bis);

	    // read data into array of objects
	    Object[] points1 = new Object[types.length];

	    // Construct current measurement time of format [s + us/1E6]
	    double time = (long) data.readInt() + (long) data.readInt()/1.0e6;

	    // Time is the seconds word plus the microseconds word divided by 1e6, so 12 and 500000
	    // give 12.5. Slots are then decoded in tag order.
	    for (int j=0; j < types.length; j++)
		 points1[j] = _$12034(data, types[j]);

	    // read std devs
        MeasureStdDev stdDev;
	    if (filter instanceof StdDevFilter) {
	    	Object[] sd = new Object[types.length];
	    	for (int i1=0; i1 < types.length; i1++)
	    	    sd[i1] = _$12034(data, types[i1]);
	    	stdDev = new MeasureStdDev(sd);
	    }
	    else stdDev = null;

	    points[i] = new MeasureData(time, points1, stdDev);
        }

        return points;
    }

    /**
     * End a data read
     */
    private void _$12026() {

        _$11724 = false;
    }

    /**
     * Read a generic value from input stream
     */
    private Object _$12034(DataInputStream data, int type)
	throws FtpException, IOException {
	// Every value fills an 8-byte big-endian slot. 8-bit values take 1 byte and skip 7, 16-bit
	// take 2 and skip 6, 32-bit take 4 and skip 4, and doubles take all 8. Unsigned values are
	// widened, so 32-bit FF FF FF FF becomes Long 4294967295. An unknown type id reads nothing and
	// yields null.
	Number n = null;

	switch (type) {
        case 1: {
	    short t = data.readByte();
	    n = new Short((short) (t & 0xff));
	    data.skip(7);
	    break;
        }
	case 2:
	    n = new Integer(data.readUnsignedShort());
	    data.skip(6);
	    break;
	case 3:
	    n = new Long((long) (data.readInt()) & 0xffffffffL);
	    data.skip(4);
	    break;
	case 4:
	    n = new Double(data.readDouble());
	    break;
	default:
	    break;
	}

	return n;
    }

    /**
     * Stops the measurement
     */
    public synchronized void stopMeasure()
        throws TrackerException {
        // Stops the foreground stream only when it runs in continuous mode; otherwise the call
        // returns quietly.
        _$12042(true);
    }

    /**
     * Sends "measure" without arguments to end the stream, then closes the socket and clears the
     * running flag. I/O and no-response errors still get this local cleanup. Any other
     * FtpException is mapped and leaves the stream marked running.
     */
    private synchronized void _$12042(boolean measure)
        throws TrackerException {

        if (!_$10692())
            throw new NotConnectedException();
        if (_$11993() && _$11723 == measure) {
            try {
                _$11719.command("measure", 10000);
                _$11735.close();
                _$11739 = null;
                _$8121 = false;
            }
            catch (FtpIOException ex)  {
                _$11735.close();
                _$11739 = null;
                _$8121 = false;
            }
            catch (FtpNoResponseException ex) {
                _$11735.close();
                _$11739 = null;
                _$8121 = false;
            }
            catch (FtpException ex) {
                throw _$11998(ex);
            }
        }
    }

    /**
     * Streams the constructor's six default tags in point mode; read them with
     * readMeasurePointData.
     */
    public void startMeasurePoint(MeasureCfg cfg)
        throws TrackerException {

	// Configure measurement using default tags
        _$12005(cfg, _$11766, false);
    }

    public MeasurePointData[] readMeasurePointData(int nPoints)
        throws TrackerException {

        _$12025(false);
        try {
            return _$10682(_$11719, nPoints, _$11725);
        }
        catch (IOException ex) {
            throw new CommunicationException("measurement data exception");
        }
        catch (FtpException ex) {
            throw _$11998(ex);
        }
        finally {
            _$12026();
        }
    }

    /**
     * Reads and returns N point data objects
     */
    private MeasurePointData[] _$12043(Ftp ftp,
					  int nPoints,
					  Filter filter,
                      boolean background,
                      boolean index)
	throws IOException, FtpException {

        // read data points
        MeasurePointData[] points = new MeasurePointData[nPoints];
        // Decodes nPoints point records from the foreground socket, background channel one or the
        // factory channel, chosen by the flags. The layout is time, then azimuth, zenith and
        // distance, each a double slot followed by a 16-bit status slot, in the order of the
        // constructor's default tags. Angles are reduced with IEEEremainder to ±π, so 7.0 becomes
        // about 0.7168.
        ByteArrayInputStream bis;

        for (int i=0; i<nPoints; i++) {

            if (!background) {
                // Receive current point and store data into byte buffer
                _$10975 = new byte[256]; // Generous!
                _$11739 = new DatagramPacket(_$10975, _$10975.length);
                _$12032(_$11735, _$11739);
                if (null == _$11739) throw new IOException();
                // Define data IO stream
                bis =
                    new ByteArrayInputStream(_$11739.getData());
            }
            else if (index) {
                _$11746 = new byte[256]; // Generous!
                _$11742 =
                    new DatagramPacket(_$11746,
                                       _$11746.length);
                _$12032 (_$11738, _$11742);
                if (null == _$11742) throw new IOException();
                // Define data IO stream
                bis =
                    new ByteArrayInputStream(_$11742.getData());
            }
            else {
                _$11744 = new byte[256]; // Generous!
                _$11740 =
                    new DatagramPacket(_$11744, _$11744.length);
                _$12032 (_$11736, _$11740);
                if (null == _$11740) throw new IOException();
                // Define data IO stream
                bis =
                    new ByteArrayInputStream(_$11740.getData());
            }

            DataInputStream data = new DataInputStream(bis);

	        // Construct current measurement time of format [s + us/1E6]
	        double time = (long) data.readInt() + (long) data.readInt()/1.0e6;
            double hz = Math.IEEEremainder((Double)
                                           _$12034(data, 4),
                                           2.0*Math.PI);
            int hzStatus = (Integer)
                        _$12034(data, 2);
            double v = Math.IEEEremainder((Double)
                                          _$12034(data, 4),
                                          2.0*Math.PI);
            int vStatus = (Integer)
                        _$12034(data, 2);
            double dist = (Double)
                _$12034(data, 4);
            int distStatus = (Integer)
                _$12034(data, 2);
            // The three statuses are OR-ed. Bit 0x1 anywhere makes the point invalid (2);
            // otherwise bit 0x2 makes it suspect (1). For example, statuses 0, 2 and 0 give 2,
            // which means quality 1.
            int status = (0 | hzStatus	| vStatus | distStatus);
            // 2 = invalid, 1 = suspect, 0 = valid
            int quality =
                ((status & 1) != 0 ? 2 :
                 ((status & 2) != 0 ? 1 : 0));

        // read std devs
        MeasurePointStdDev stdDev;
	    // With a StdDevFilter, the deviations follow in the same order. Each double is followed by
	    // an 8-byte count that is skipped, and the angular deviations are reduced modulo π.
	    if (filter instanceof StdDevFilter) {
                double tmpStdHz = Math.IEEEremainder((Double)
                                                     _$12034(data, 4),
                                                     Math.PI);
                data.skip(8); // n hits hz
                double tmpStdV = Math.IEEEremainder((Double)
                                                    _$12034(data, 4),
                                                    Math.PI);
                data.skip(8); // n hits v
                double tmpStdDist = (Double)
                    _$12034(data, 4);
		        stdDev = new MeasurePointStdDev(tmpStdHz,tmpStdV,tmpStdDist);
            }
	    else stdDev = null;

        // Check whether data is nonsense values
        double tolerance = 1.0e-25; // effectively zero
        double superTolerance = 1.0e10; // effectively very very big
        boolean goodData = true;
        // A value whose status is 0 but whose magnitude is below 1e-25 or above 1e10 marks the
        // record as nonsense, for example distance 0.0 with status 0.
        if ((Math.abs(hz) < tolerance && hzStatus == 0)||
            (Math.abs(v) < tolerance && vStatus == 0)||
            (dist < tolerance && distStatus == 0)||
            (Math.abs(hz) > superTolerance && hzStatus == 0)||
            (Math.abs(v) > superTolerance && vStatus == 0)||
        (dist > superTolerance && distStatus == 0)) goodData = false;

        // Decrease point pass count if not good data
        if (goodData == false) {
            // The index steps back so the next datagram takes this slot. There is no retry limit:
            // the call keeps receiving until nPoints good records have arrived.
            i--;
            continue;
        }

	    // read data into array of objects
	    points[i] = new MeasurePointData(time, hz, v, dist, quality, stdDev);
        }

        return points;
    }

    private MeasurePointData[] _$10682(Ftp ftp,
					  int nPoints,
					  Filter filter)
	throws IOException, FtpException {
        return _$12043(ftp, nPoints, filter, false, false);
    }

    public synchronized void stopMeasurePoint()
        throws TrackerException {
        _$12042(false);
    }

    /**
     * Background channel one with the caller's tags; read with readBkndMeasureData.
     */
    public synchronized void startBkndMeasure
        (MeasureCfg cfg, DataTag[] tags) throws TrackerException {
        _$12058(cfg, tags, true, false);
    }

    /**
     * Factory channel with the caller's tags; _$12744 streams its encoder samples here.
     */
    public synchronized void startFactoryBkndMeasure
        (MeasureCfg cfg, DataTag[] tags) throws TrackerException {
        _$12058(cfg, tags, true, true);
    }

    /**
     * Start background measurement streaming
     */
    private synchronized void _$12058
        (MeasureCfg cfg, DataTag[] tags, boolean measure, boolean index)
        throws TrackerException {

        // Check connected
        _$11996();

        // Get name of .args file
        String cFile1 = "\\data\\bkndmeas1.arg", argsFile = cFile1;
        // Both channels first pass _$11996, then each refuses if it is already running. The
        // configuration goes to bkndmeas1.arg or bkndmeas2.arg, cached per channel, and _$12064
        // hands over the UDP port. On success the channel stores its ids and filter (only when
        // resent), its mode and its running flag. These flags do not affect _$11996, so the
        // foreground path stays usable.
        if (index) {
            if (_$12062())
                throw new InterfaceBusyException
                    ("Factory background measurements in progress");
            String cFile2 = "\\data\\bkndmeas2.arg";
            argsFile = cFile2;
        }
        else if (_$12063())
            throw new InterfaceBusyException
                ("Background measurements in progress");

        Object checkTypes = _$11978(cfg,
					       tags,
					       true,
					       index,
					       _$11719, argsFile);

        // Issue BKNDMEASURE command
        int reply = _$12064(_$11719, index);

        // Check reply
        if (reply != 200) {
            // Throw exception
            throw _$11997(_$11719, reply);
        }

        if (index) {
            if (checkTypes != null) {
                _$11730 = (int[]) checkTypes;
                _$11733 = cfg.getFilter();
            }
            _$11732 = measure;
            _$8127 = true;
        }
        else {
            if (checkTypes != null) {
                _$11726 = (int[]) checkTypes;
                _$11729 = cfg.getFilter();
            }
            _$11728 = measure;
            _$8124 = true;
        }
    }

    private boolean _$12063() {
        return _$8124;
    }

    private boolean _$12062() {
        return _$8127;
    }

    /**
     * Like _$12008, but sends "bkndmeasure 1 " or "bkndmeasure 2 " before the address and port,
     * for example "bkndmeasure 2 a,b,c,d,195,80" for the factory channel. The socket is stored for
     * its channel once the command returns, whatever the reply code.
     */
    private int _$12064(Ftp ftp, boolean index)
	throws TrackerException {

        DatagramSocket localSocket = null;
        try {
            // Open data socket
            localSocket = new DatagramSocket();
            localSocket.setSoTimeout(5000);

            // get 4 address part array
            int  data[] = new int[4];
            byte[]    address = ftp.getIPAddress().getAddress();
            int       myport  = localSocket.getLocalPort();

            for (int i=0; i<4; i++) {
                data[i] = (int)address[i];
                if (data[i] < 0) data[i] += 256;
            }

            String indexString = !index ? "1 " : "2 ";

            int result =  ftp.command("bkndmeasure " + indexString + data[0] + ","
				      + data[1]
                                      + "," + data[2] + "," + data[3] + ","
                                      + myport/256 + "," + myport%256,
				      10000);
            if (index)
                _$11738 = localSocket;
            else
                _$11736 = localSocket;

            return result;
        }
        catch (SocketException e) {
            if (localSocket != null) localSocket.close();
            throw new CommunicationException("measurement data exception");
        }
        catch (FtpException e) {
            throw _$11998(e);
        }
    }

    public MeasureData[] readBkndMeasureData(int nPoints)
	throws TrackerException {

        return _$12066(nPoints, false);
    }

    public MeasureData[] readFactoryBkndMeasureData(int nPoints)
	throws TrackerException {

        return _$12066(nPoints, true);
    }

    /**
     * Reads background tag data, retrying the whole read while an FtpException occurs; an
     * IOException ends it with CommunicationException. Each attempt takes the read slot through
     * _$12068 and releases it in finally, so a retry takes the slot again.
     */
    private MeasureData[] _$12066(int nPoints,
				       boolean index)
        throws TrackerException {
        boolean tryAgain = false;
        MeasureData[] md = null;
        do {
            _$12068(true, index);
            try {
                if (index) {
                    md =
                        _$12069(true, nPoints,
                                      _$11730, _$11733);
                    tryAgain = false;
                }
                else {
                    md =
                        _$12069(false, nPoints,
                                      _$11726, _$11729);
                    tryAgain = false;
                }
            }
            catch (IOException ex) {
                throw new CommunicationException("measurement data exception");
            }
            catch (FtpException ex) {
                tryAgain = true;
            }
            finally {
                _$12070(index);
            }
        } while (tryAgain);

        return md;
    }

    /**
     * Per-channel version of _$12025. It requires a connection, the channel running in the
     * requested mode and no read already in progress, then sets the channel's read flag under the
     * lock.
     */
    private void _$12068(boolean measure, boolean index)
	throws TrackerException {
        boolean isRunning, mode, inProgress;

        synchronized (this) {
            if (!_$10692())
                throw new NotConnectedException();
            if (index) {
                isRunning   = _$12062();
                mode       = _$11732;
                inProgress = _$11731;
            }
            else {
                isRunning   = _$12063();
                mode       = _$11728;
                inProgress = _$11727;
            }
            if (!isRunning || measure != mode)
                throw new NoDataAvailableException();
            if (inProgress)
                throw new InterfaceBusyException("Background read in progress");
            if (index)
                _$11731 = true;
            else
                _$11727 = true;
        }
    }


    /**
     * Blocks until a datagram arrives. A receive timeout (SocketTimeoutException is an
     * InterruptedIOException) only triggers a connection check: while connected the wait
     * continues, and once _$11719 is null it ends with IOException. The 5000 ms socket timeouts
     * therefore set how quickly a disconnect is noticed.
     */
    private void  _$12032(DatagramSocket socket, DatagramPacket packet)
	throws IOException {
        while (true) {
            try {
		socket.receive(packet);
		break;
	    }
	    catch (InterruptedIOException ex) {
		// Check for cancelled reception waits
		if (!_$10692())
		    throw new IOException();
	    }
	}
    }


	/**
	 * Background counterpart of _$10681: flag true reads the factory socket, false reads
	 * background channel one. Layout and sizing are the same: 8 bytes of time plus 8 per tag,
	 * doubled for a StdDevFilter.
	 */
	private MeasureData[] _$12069(boolean flag, int i, int ai[], Filter filter)
		throws IOException, FtpException
	{
		MeasureData Measuredata[] = new MeasureData[i];
		for(int i2 = 0; i2 < i; i2++)
		{
			ByteArrayInputStream bArrayInput;
			if(flag)
			{
				if(filter instanceof StdDevFilter)
				{
					_$11746 = new byte[2 * (8 + ai.length * 8)];
				} else
				{
					_$11746 = new byte[(8 + ai.length * 8)];
				}
				_$11742 = new DatagramPacket(_$11746, _$11746.length);
				_$12032(_$11738, _$11742);
				if(null == _$11742)
					throw new IOException();
				bArrayInput = new ByteArrayInputStream(_$11742.getData());
			} else
			{
				if(filter instanceof StdDevFilter)
				{
					_$11744 = new byte[2 * (8 + ai.length * 8)];
				} else
				{
					_$11744 = new byte[(8 + ai.length * 8)];
				}
				_$11740 = new DatagramPacket(_$11744, _$11744.length);
				_$12032(_$11736, _$11740);
				if(null == _$11740)
					throw new IOException();
				bArrayInput = new ByteArrayInputStream(_$11740.getData());
			}
			// packet: timestamp (seconds, microseconds), the values and,
			// for a StdDevFilter, their standard deviations
			DataInputStream dataInput = new DataInputStream(bArrayInput);
			Object Values[] = new Object[ai.length];

			double d = dataInput.readInt() + (double)dataInput.readInt() / 1000000D;
			for(int j3 = 0; j3 < ai.length; j3++)
				Values[j3] = _$12034(dataInput, ai[j3]);
			MeasureStdDev StdDev = null;
			if(filter instanceof StdDevFilter)
			{
				Object stdVariance[] = new Object[ai.length];
				for(int k3 = 0; k3 < ai.length; k3++)
					stdVariance[k3] = _$12034(dataInput, ai[k3]);

				StdDev = new MeasureStdDev(stdVariance);
			}
			Measuredata[i2] = new MeasureData(d, Values, StdDev);
		}
		return Measuredata;
	}

	/**
	 * Releases the read slot taken by _$12068; true means the factory channel.
	 */
	private void _$12070(boolean flag)
	{
		synchronized(this)
		{
			if(flag)
			{
				_$11731 = false;
			} else
			{
				_$11727 = false;
			}
		}
	}

	public void stopBkndMeasure()
	throws TrackerException
	{
		_$12073(true, false);
	}

	/** stop a continuous factory measuring.
	 * @exception  CommunicationException a communication error has occured
	 * @exception  NotConnectedException no connection to the device established
	 */

	public void stopFactoryBkndMeasure()
	throws TrackerException
	{
		_$12073(true, true);
	}

	/**
	 * flag is the stream mode to stop (true for tag data, false for point data), and flag1 selects
	 * the factory channel. A stream stops only when it runs in that mode. Stopping sends
	 * "bkndmeasure 2" or "bkndmeasure 1" without an address, then closes the socket and clears the
	 * running flag, also after I/O or no-response errors.
	 */
	private synchronized void _$12073(boolean flag, boolean flag1)
	throws TrackerException
	{
		if(!_$10692())
			throw new NotConnectedException();
		if(flag1)
		{
			if(_$12062() && flag == _$11732)
				try
				{
					_$11719.command("bkndmeasure 2", 10000);
					_$11738.close();
					_$11742 = null;
					_$8127 = false;
				}
				catch(FtpIOException fio)
				{
					_$11738.close();
					_$11742 = null;
					_$8127 = false;
				}
				catch(FtpNoResponseException fnr)
				{
					_$11738.close();
					_$11742 = null;
					_$8127 = false;
				}
				catch(FtpException ftpexception)
				{
					throw _$11998(ftpexception);
				}
		} else
		{
			if(_$12063() && flag == _$11728)
				try
				{
					_$11719.command("bkndmeasure 1", 10000);
					_$11736.close();
					_$11740 = null;
					_$8124 = false;
				}
				catch(FtpIOException fio)
				{
					_$11736.close();
					_$11740 = null;
					_$8124 = false;
				}
				catch(FtpNoResponseException fnr)
				{
					_$11736.close();
					_$11740 = null;
					_$8124 = false;
				}
				catch(FtpException ftpexception)
				{
					throw _$11998(ftpexception);
				}
		}
	}


	/** starts a background measuring of the corrected
	 * spherical coordinates (azimuth, zenith, distance) and their status values.
	 * @exception  NotConnectedException no connection to the device established
	 */

	public synchronized void startBkndMeasurePoint(MeasureCfg measureCfg)
	throws TrackerException {
		_$12074(measureCfg, false);
	}

	public synchronized void startFactoryBkndMeasurePoint(MeasureCfg measureCfg)
	throws TrackerException {
		_$12074(measureCfg, true);
	}

	/**
	 * Background point stream with the six default corrected-coordinate tags. It runs in point
	 * mode (false), so only the point readers accept it.
	 */
	private synchronized void _$12074(MeasureCfg measureCfg, boolean flag)
	throws TrackerException {
		DataTag datatag[] = new DataTag[6];
		datatag[0] = new DataTagDouble("target.corrected.azimuth.value");
		datatag[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
		datatag[2] = new DataTagDouble("target.corrected.zenith.value");
		datatag[3] = new DataTagUnsigned16("target.corrected.zenith.status");
		datatag[4] = new DataTagDouble("target.corrected.distance.value");
		datatag[5] = new DataTagUnsigned16("target.corrected.distance.status");
		_$12058(measureCfg, datatag, false, flag);
	}

	/** returns the corrected spherical coordinates of a background measurement.
	 *
	 * @param i number of points to read
	 * @exception  CommunicationException a communication error has occured.
	 */
	public MeasurePointData[] readBkndMeasurePointData(int i)
	throws TrackerException {
		// Point-mode read on channel one; the channel's filter decides whether deviation records
		// follow each point.
		_$12068(false, false);
		try
		{
			MeasurePointData[] aflag = _$12076(_$11719, false, i, _$11729);
			return aflag;
		}
		catch(IOException ioexception)
		{
			throw new CommunicationException("measurement data exception");
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		finally
		{
			_$12070(false);
		}
	}


	/**
	 * Factory-channel counterpart of readBkndMeasurePointData.
	 */
	public MeasurePointData[] readFactoryBkndMeasurePointData(int i)
	throws TrackerException {
		_$12068(false, true);
		try
		{
			MeasurePointData[] measurepointdata = _$12076(_$11719, true, i, _$11733);
			return measurepointdata;
		}
		catch(IOException ioexception)
		{
			throw new CommunicationException("measurement data exception");
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		finally
		{
			_$12070(true);
		}
	}

	// Stop a Continuous Measure for Corrected Spherical Coordinates.
	public void stopBkndMeasurePoint()
	throws TrackerException
	{
		_$12073(false, false);
	}

	public void stopFactoryBkndMeasurePoint()
	throws TrackerException
	{
		_$12073(false, true);
	}

	//--------------------------------   Unterstuetzende Methoden  -------------------------

	private MeasurePointData[] _$12076(Ftp ftp, boolean flag, int i, Filter filter)
		throws IOException, FtpException
		{
			// Routes background point reads to _$12043; flag true picks the factory channel.
			return _$12043(ftp, i, filter, true, flag);
		}

	/** Start asynchronous communication with Vector.
	 *  With this method a UDP-Port is opened. The address and the port number
	 * 	are sent to the Vector with the command asyncmsg.
	 * 	The Async-Messages must be polled from the Client
	 *  with the method readAsyncMsg.<br>
	 *
	 * @exception CommunicationException = communication exception
	 * @exception InterfaceBusyException it is not possible to open two udp-ports to receive async. messages
	 *
	 * @see #readAsyncMsg
	 * @see #stopAsync
	 */
	public synchronized void startAsync()
	throws TrackerException {
		// Requires a connected, idle interface and no async socket. The expected reply is 228. Any
		// other code, an FtpException or an I/O error closes and nulls the socket, so _$8180
		// reports not running and startAsync can be tried again.
		int i = 0;
		int ai[] = new int[4];
		_$11996();
		if(_$8180())
			throw new InterfaceBusyException("Async already running");
		try
		{
			// create a socket
			_$11737 = new DatagramSocket();
			// set a receive timeout, 5 second
			_$11737.setSoTimeout(5000);
			//get port number
			i = _$11737.getLocalPort();
			// address bytes as unsigned values
			byte[] bytes = _$11719.getIPAddress().getAddress();
			for(int k = 0; k < 4; k++)
			{
				ai[k] = (int)bytes[k];
				if(ai[k] < 0)
					ai[k] = 256 + ai[k];
			}
			int j = _$11719.command("asyncmsg " + ai[0] + "," + ai[1] + "," + ai[2] + "," + ai[3] + "," + i / 256 + "," + i % 256, 10000);
			_$11749 = false;
			_$11748 = false;
			if(j != 228)
			{
				_$11737.close();
				_$11737 = null;
				throw _$11997(_$11719, j);
			}
			return;
		}
		catch(FtpException ftpexception)
		{
			if(_$11737 != null)
			{
				_$11737.close();
				_$11737 = null;
			}
			throw _$11998(ftpexception);
		}
		catch(IOException ioe)
		{
			if(_$11737 != null)
			{
				_$11737.close();
				_$11737 = null;
			}
			throw new CommunicationException("IO Exception");
		}
	}

	/**	Gibt an ob die asynchrone Kommunikation schon gestartet wurde.
	 */
	private boolean _$8180()
	{
		return _$11737 != null;
	}


	/** Read Status History from Vector.
	 *  Read the file  "\\message\\stathst.dat"  from Vector and stores it in a
	 *  Status array.
	 *
	 * @exception  NoDataAvailableException no data over reading session or the file is empty
	 * @exception  CommunicationException communication exception
	 *
	 * @return Status[] - Array of Status
	 */
	public Status[] statusHistory()
	throws TrackerException
	{
		// Never returns an empty array: _$12077 throws NoDataAvailableException when no Status
		// lines were found.
		Object aobj[] = _$12077("\\message\\stathst.dat", Status.class);
		Status status[] = new Status[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			status[i] = (Status)aobj[i];

		return status;
	}



	/**
	 * Event history as Change records, read under the same rules as the other histories.
	 */
	private Change[] _$12078()
	throws TrackerException
	{
		Object aobj[] = _$12077("\\message\\eventhst.dat", Change.class);
		Change change[] = new Change[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			change[i] = (Change)aobj[i];

		return change;
	}

	/** Stop async communication with Vector.
	 *  Sends the command asyncmsg without parameters and closes the UDP-Port.
	 *
	 * @exception CommunicationException = communication exception
	 * @exception NotConnectedException = not connected
	 *
	 * @see #startAsync
	 */
	public synchronized void stopAsync()
	throws TrackerException
	{
		// The _$11996 check applies here too, so stopAsync fails with InterfaceBusyException
		// during a foreground measurement. Without an async socket it just returns. Otherwise
		// "asyncmsg" without arguments ends the messages and the socket is closed, also after I/O
		// or no-response errors.
		_$11996();
		if(!_$8180())
			return;
		try
		{
			_$11719.command("asyncmsg", 1000);
			_$11737.close();
			_$11737 = null;
			_$11741 = null;
		}
		catch(FtpIOException fio)
		{
			_$11737.close();
			_$11737 = null;
			_$11741 = null;

		}
		catch(FtpNoResponseException fnr)
		{
			_$11737.close();
			_$11737 = null;
			_$11741 = null;
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
	}

	/**	Reading a message from the UDP-Port.
	 *
	 * Waits until a message is received or the reading is stopped.
	 *
	 * @exception  NoDataAvailableException    async communication is not started or the port could not be read
	 * @exception  DataFormatException         message not understood or misformated
	 *
	 * How to differentiate between status- and change-message.
	 * if( msg instanceof Alarm)
	 *
	 * @return AsyncMsg object
	 *
	 * @see #startAsync
	 * @see #stopAsync
	 */
	//Read Asynchronous Messages from Vector.
	public AsyncMsg readAsyncMsg()
	throws TrackerException
	{
		// Receives datagrams until one parses into a message or _$11749 is set. The first text
		// line of each datagram goes to _$12081, and its parse errors propagate. An
		// InterruptedIOException is swallowed. An IOException, which _$12032 raises after a
		// disconnect, becomes NoDataAvailableException. In finally the running flag is cleared
		// and, while _$11749 is set, the thread waits on this object.
		String s = null;
		AsyncMsg asyncmsg1 = null;
		synchronized(this)
		{
			if(!_$8180())
				throw new NoDataAvailableException();
			_$11748 = true;
		}
		try
		{
			do
			{
				try
				{
					// The loop ends once a line and its parsed message are in hand. It also ends
					// when _$11749 asks it to stop, and then null is returned.
					if(s != null && asyncmsg1 != null || _$11749)
						break;
					_$11745 = new byte[256];
					_$11741 = new DatagramPacket(_$11745, _$11745.length);
					_$12032(_$11737, _$11741);
					ByteArrayInputStream bArr = new ByteArrayInputStream(_$11741.getData());
					_$11747 = new BufferedReader(new InputStreamReader(bArr));
					s = _$11747.readLine();
					asyncmsg1 = _$12081(s);
				}
				catch(InterruptedIOException iteioexception)
				{
				}
				catch(IOException ie)
				{
					throw new NoDataAvailableException();
				}
			} while(true);

			return asyncmsg1;

		}
		finally
		{
			synchronized(this)
			{
				_$11748 = false;
				do
				{
					if(!_$11749)
						break;
					try
					{
						wait();
					}
					catch(InterruptedException _ex) { }
				} while(true);
			}
		}
	}

	/** Read Diagnostic History from Vector.
	 *  Read the file "\\message\\diaghst.dat" from Vector and stores it in a
	 * 	Diagnostic array.
	 *
	 * @exception  NoDataAvailableException no data over reading session or the file is empty
	 * @exception  CommunicationException communication exception
	 *
	 * @return Diagnostic[] - Array of Diagnostic
	 *
	 * @see #startAsync
	 * @see #stopAsync
	 */
	public Diagnostic[] diagnosticHistory()
	throws TrackerException
	{
		Object aobj[] = _$12077("\\message\\diaghst.dat", Diagnostic.class);
		Diagnostic diagnostic[] = new Diagnostic[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			diagnostic[i] = (Diagnostic)aobj[i];

		return diagnostic;
	}

	/** read message history, keeping only the messages of the given class.
	 * Lines that cannot be parsed are skipped.
	 * @exception  NoDataAvailableException    no data available
	 * @exception  CommunicationException      communication error
	 *
	 */
	private Object[] _$12077(String filename, Class class1)
		throws TrackerException
	{
		// Downloads a history file and keeps the messages whose class is exactly class1; getClass
		// is compared, so subclasses do not match. Lines that throw DataFormatException are
		// skipped, and a no-response error while reading just ends the list. receiveEnd always
		// runs, and a reply other than 226 replaces any earlier error. An empty result throws
		// NoDataAvailableException.
		Object aobj[] = null;
		ArrayList arraylist = null;
		TrackerException trackerexception = null;
		_$11996();
		try
		{
			arraylist = new ArrayList();
			int i = _$11719.receiveStart(filename);
			if(150 != i)
				throw _$11997(_$11719, i);
			try
			{
				String s;
				while((s = _$11719.receiveLine()) != null)
				{
					try
					{
						AsyncMsg obj = _$12081(s);
						if(class1 == obj.getClass())
							arraylist.add(obj);
					}
					catch(DataFormatException dataformatexception) { }
				}
			}
			catch(FtpNoResponseException ftpnoresponseexception) { }
		}
		catch(FtpException _ex)
		{
			trackerexception = _$11998(_ex);
		}
		finally
		{
			try
			{
				int j = _$11719.receiveEnd();
				if(226 != j)
					trackerexception = _$11997(_$11719, j);
			}
			catch(FtpException ftpexception2)
			{
				if(null == trackerexception)
					trackerexception = _$11998(ftpexception2);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
		if(null == arraylist || 0 == arraylist.size())
		{
			throw new NoDataAvailableException();
		} else
		{
			aobj = arraylist.toArray();
			return aobj;
		}
	}


	/**
	 * Dispatches on the first character of the first token: D diagnostic, E change, A alarm, S
	 * status. An unknown letter or a missing token becomes DataFormatException. Number format
	 * errors from the sub-parsers are not caught here.
	 */
	private AsyncMsg _$12081(String s)
	throws TrackerException
	{
		StringTokenizer stringtokenizer = new StringTokenizer(s);
		AsyncMsg asyncmsg = null;
		try
		{
			switch(stringtokenizer.nextToken().charAt(0))
			{
				case 68:		// 'D'
					asyncmsg = _$12084(s, stringtokenizer);
					break;

				case 69:		// 'E'
					asyncmsg = _$12085(s, stringtokenizer);
					break;

				case 65:		// 'A'
					asyncmsg = _$12087(s, stringtokenizer);
					break;

				case 83:		// 'S'
					asyncmsg = _$12086(s, stringtokenizer);
					break;

				default:
					throw new NoSuchElementException();
			}
		}
		catch(NoSuchElementException nosuchelementexception)
		{
			throw new DataFormatException();
		}
		return asyncmsg;
	}

	/**
	 * Fields after the letter are a hex code, two parameters, a task, a time and a hex value. The
	 * code indexes _$11784, and a code outside the table gives 0. The parameters and task only go
	 * into the description text, for example "Code=6 Param1=a Param2=b Task=t".
	 */
	private Diagnostic _$12084(String s, StringTokenizer stringtokenizer)
	{
		int i = Integer.parseInt(stringtokenizer.nextToken(), 16);
		int j = 0;
		if(i >= 0 && i < _$11784.length)
			j = _$11784[i];
		String s1 = "Code=" + i + " ";
		s1 = s1 + "Param1=" + stringtokenizer.nextToken() + " ";
		s1 = s1 + "Param2=" + stringtokenizer.nextToken() + " ";
		s1 = s1 + "Task=" + stringtokenizer.nextToken();
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int k = Integer.parseInt(stringtokenizer.nextToken(), 16);
		return new Diagnostic(j, d, k, s1);
	}

	/**
	 * The hex code is masked to 8 bits and mapped through _$11785, giving 0 outside it. A decimal
	 * argument, a time and a hex value follow. Type 3 converts the argument with distanceModeFor,
	 * and the whole line is kept as the description.
	 */
	private Change _$12085(String s, StringTokenizer stringtokenizer)
	{
		int i = Integer.parseInt(stringtokenizer.nextToken(), 16) & 0xff;
		int j = 0;
		if(i >= 0 && i < _$11785.length)
			j = _$11785[i];
		Object obj = null;
		int k = Integer.parseInt(stringtokenizer.nextToken());
		// The decimal argument gives the value. Type 1 is true when it is 1, type 2 when it is 0,
		// and a failing targetTypeFor leaves the value null.
		switch(j)
		{
			case 1:
				obj = new Boolean(1 == k);
				break;

			case 2:
				obj = new Boolean(0 == k);
				break;

			case 3:
				obj = distanceModeFor(k);
				break;

			case 4:
				try
				{
					obj = targetTypeFor(k);
				}
				catch(TrackerException jmfexception)
				{
					obj = null;
				}
				break;

			default:
				obj = null;
				break;
		}
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int l = Integer.parseInt(stringtokenizer.nextToken(), 16);
		return new Change(j, d, l, s, obj);
	}

	/**
	 * Fields are a hex code masked to 8 bits, an on/off word, a time and a hex value. "on" in any
	 * case sets the flag, and the code is mapped through _$11786, giving 0 outside it. For
	 * example, "S 3 ON 12.5 0" gives the table entry at index 3, flag true and time 12.5.
	 */
	private Status _$12086(String s, StringTokenizer stringtokenizer)
	{
		int i = Integer.parseInt(stringtokenizer.nextToken(), 16) & 0xff;
		String s1 = stringtokenizer.nextToken();
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int j = Integer.parseInt(stringtokenizer.nextToken(), 16);
		boolean flag = s1.compareToIgnoreCase("on") == 0;
		int k = 0;
		if(i >= 0 && i < _$11786.length)
			k = _$11786[i];
		return new Status(k, flag, d, j, s);
	}

	/**
	 * Alarm lines carry a decimal alarm number, an on/off word, a time and a hex value; the number
	 * is passed through without mapping.
	 */
	private Alarm _$12087(String s, StringTokenizer stringtokenizer)
	{
		int i = Integer.parseInt(stringtokenizer.nextToken());
		String s1 = stringtokenizer.nextToken();
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int j = Integer.parseInt(stringtokenizer.nextToken(), 16);
		boolean flag = s1.compareToIgnoreCase("on") == 0;
		return new Alarm(i, flag, d, j, s);
	}

	/** read alarm history.
	 * @exception  NoDataAvailableException    no data available
	 * @exception  CommunicationException      communication error
	 *
	 * @return array of alarms
	 *
	 * @see #startAsync
	 * @see #stopAsync
	 */
	public Alarm[] alarmHistory()
	throws TrackerException
	{
		Object aobj[] = _$12077("\\message\\alarmhst.dat", Alarm.class);
		Alarm alarm[] = new Alarm[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			alarm[i] = (Alarm)aobj[i];

		return alarm;
	}

	/**
	 * Writes one-time values in two uploads. sendTagNames puts the tag names in \data\single.arg,
	 * then the values go to \data\singlbin.dat in 8-byte slots in the same order. sendEnd always
	 * runs, and a reply other than 226 replaces an earlier error.
	 */
	private void _$12835(Ftp ftp1, DataTag adatatag[], Object aobj[])
		throws TrackerException
	{
		TrackerException trackerexception = null;
		sendTagNames(ftp1, adatatag);
		try
		{
			int i = ftp1.sendStart("\\data\\singlbin.dat");
			if(150 != i)
				throw _$11997(ftp1, i);
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		int ai[] = _$11986(adatatag);
		try
		{
			for(int j = 0; j < adatatag.length; j++)
				_$12096(ftp1, aobj[j], ai[j]);

		}
		catch(FtpException _ex)
		{
			trackerexception = _$11998(_ex);
		}
		finally
		{
			try
			{
				int k = ftp1.sendEnd(10000);
				if(226 != k)
					trackerexception = _$11997(ftp1, k);
			}
			catch(FtpException ftpexception2)
			{
				if(null == trackerexception)
					trackerexception = _$11998(ftpexception2);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
		else
			return;
	}

	// Write single measure data to Vector.
	//
	// @param DataTag       Instance of the DataTag class
	// @param Data          values to write, one per DataTag
	// @throws TrackerException           if the method fails
	//         CommunicationException      communication error
	//         NotConnectedException       no connection to the device established
	public synchronized void writeOneTimeData(DataTag adatatag[], Object aobj[])
	throws TrackerException
	{
		// Values must match their tag types: Short for 8-bit, Integer for 16-bit, Long for 32-bit
		// and Double for double tags, e.g. a Long for weather.config.humidity.source. Other
		// classes fail with ClassCastException. The call is refused with InterfaceBusyException
		// during a foreground measurement or a command.
		_$11996();
		_$12835(_$11719, adatatag, aobj);
	}

	/**
	 * Mirror of _$12034, with every value padded to 8 bytes. 8-bit sends its byte, a zero byte, a
	 * zero short and a zero int; 16-bit sends a short, a zero short and a zero int; 32-bit sends
	 * two ints; double sends 8 bytes. Unknown type ids send nothing.
	 */
	private static void _$12096(Ftp ftp1, Object obj, int i)
		throws FtpException
		{
			//@see DataTag
			switch(i)
			{
				case 1:
					ftp1.sendByte((byte)(((Short)obj).shortValue() & 0xff));
					ftp1.sendByte((byte)0);
					ftp1.sendUnsignedShort(0);
					ftp1.sendUnsignedInt(0L);
					break;

				case 2:
					ftp1.sendUnsignedShort(((Integer)obj).intValue());
					ftp1.sendUnsignedShort(0);
					ftp1.sendUnsignedInt(0L);
					break;

				case 3:
					ftp1.sendUnsignedInt(((Long)obj).longValue());
					ftp1.sendUnsignedInt(0L);
					break;

				case 4:
					ftp1.sendDouble(((Double)obj).doubleValue());
					break;
			}
		}

	// Reads the tag values, trying up to three times.
	static Object[] getTagData(Ftp ftp1, DataTag adatatag[])
		throws TrackerException
	{
		// Static and given the Ftp to use, so readStartupTime can run it on a second session.
		Object aobj[] = null;
		TrackerException trackerexception = null;
		sendTagNames(ftp1, adatatag);
		// Up to three full transfers, and only the last error is thrown. sendTagNames runs once before
		// the loop, so its failure is not retried.
		for(int i = 0; i < 3; i++)
		{
			trackerexception = null;
			try
			{
				aobj = _$12836(ftp1, adatatag);
			}
			catch(TrackerException jmfexception1)
			{
				trackerexception = jmfexception1;
			}
			if(null == trackerexception)
				break;
		}

		if(null != trackerexception)
			throw trackerexception;
		else
			return aobj;
	}

	// Read single measure data from Vector.
	//
	// @return Object[]                  destination Object to store the measured data
	// @param  DataTag[]                 DataTag[] for the data to be measured
	// @throws TrackerException           if the method fails
	//         CommunicationException      communication error
	//         NotConnectedException       no connection to the device established
	public synchronized Object[] readOneTimeData(DataTag adatatag[])
	throws TrackerException
	{
		// Synchronized; _$11996 makes it fail while a foreground measurement or a command runs.
		// Values come back in tag order, boxed as Short, Integer, Long or Double according to the
		// tag type.
		_$11996();
		return getTagData(_$11719, adatatag);
	}



	/**
	 * Downloads \data\singlbin.dat after the tag names were sent and decodes one slot per tag.
	 * receiveEnd always runs, and a reply other than 226 replaces an earlier error.
	 */
	private static Object[] _$12836(Ftp ftp1, DataTag adatatag[])
		throws TrackerException {
		TrackerException trackerexception = null;
		Object aobj[] = new Object[adatatag.length];
		int ai[] = _$11986(adatatag);
		try
		{
			int i = ftp1.receiveStart("\\data\\singlbin.dat");
			if(150 != i)
				throw _$11997(ftp1, i);
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		try
		{
			for(int j = 0; j < adatatag.length; j++)
				aobj[j] = readTypedValue(ftp1, ai[j]);

		}
		catch(FtpException _ex)
		{
			trackerexception = _$11998(_ex);
		}
		finally
		{
			try
			{
				int k = ftp1.receiveEnd();
				if(226 != k)
					trackerexception = _$11997(ftp1, k);
			}
			catch(FtpException ftpexception2)
			{
				if(null == trackerexception)
					trackerexception = _$11998(ftpexception2);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
		else
			return aobj;
	}

	/*
	 * Send a series of assorted tag names to the tracker hardware.
	 * Leave the command channel in sync in the event of an exception.
	 */
	private static void sendTagNames(Ftp ftp, DataTag[] tags) throws TrackerException {
		// Each tag name is sent as one line. The first error wins, and the end of the upload is
		// still sent after a failure.
		TrackerException ex = null;
		try {	
			int code = ftp.sendStart("\\data\\single.arg");
			if (code != 150) throw _$11997(ftp, code);
		}	catch (FtpException e) {
			throw _$11998(e);
		}
		try {
			for (int k = 0; k < tags.length; ++k)
				ftp.sendLine(tags[k].getName());
		}	catch (FtpException e) {
			ex = _$11998(e);
		}	finally {
			try {
				int code = ftp.sendEnd(10000);
				if (code != 226 && ex == null) ex = _$11997(ftp, code);
			}	catch (FtpException e) {
				if (ex == null) ex = _$11998(e);
			}
		}
		/* If any error, then pass to caller... */
		if (null != ex)
			throw ex;
	}
	
	/**
	 * Read a typed value from the Vector tracker. The value is target endian
	 * independent, so this read works properly on all platforms.
	 *
	 * @param ftp					Rx stream
	 * @param type				1=short, 2=int, 3=long, 4=double
	 * @return 						Number object with Java Object API
	 */
	private static Object readTypedValue(Ftp ftp, int type) throws FtpException {
		Number o = null;
		// Slot widths match _$12034 and _$12096; an unknown type id reads nothing and returns
		// null.
		switch (type) {
		case 1: {
			short value =  (short) (0xFF & (short) ftp.receiveByte());
			o = new Short(value);
			ftp.receiveSkip(7);
			break;
		}
		case 2:
			o = new Integer( ftp.receiveUnsignedShort());
			ftp.receiveSkip(6);
			break;
		case 3:
			o = new Long(ftp.receiveUnsignedInt());
			ftp.receiveSkip(4);
			break;
		case 4:
			o = new Double(ftp.receiveDouble());
			break;
		}
		return o;
	}

	public boolean connected() throws TrackerException {
		return _$10692();
	}
	
	/**
	 * A target.state of 2 is TargetState.TARGET_PRESENT.
	 */
	public boolean targetPresent() throws TrackerException {
		DataTag[] tags = {new DataTagUnsigned32("target.state")};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 2 ;
	}
	
	/**
	 * Valid only when all three corrected-coordinate statuses are exactly 0; any set bit, even
	 * 0x40, fails.
	 */
	public boolean targetLocationValid() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned16("target.corrected.azimuth.status"),
			new DataTagUnsigned16("target.corrected.zenith.status"),
			new DataTagUnsigned16("target.corrected.distance.status")
		};
		
		Object[] results = readOneTimeData(tags);
		
		if( 
            ( (Integer)(results[0]) ).intValue() == 0 &&
            ( (Integer)(results[1]) ).intValue() == 0 &&
            ( (Integer)(results[2]) ).intValue() == 0     )     {
			return true;
		}		
		else {			
			return false;			
		}
	}

	/**
	 * A servo.motor_state.current of 1 is MotorState.ON.
	 */
	public boolean motorsOn() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("servo.motor_state.current")
		};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 1;
	}

	public boolean initialized() throws TrackerException {
		return initialized(true);
	}

	/**
	 * Checks in order: the motor state must be OFF or ON (0 or 1), the PSD status must lack 0x20,
	 * and both encoder statuses must lack 0x1 and 0x20. With compensatorOnly false, the
	 * zero-correct time status must also be 0; initialized() passes true and skips that read.
	 */
	public boolean initialized(boolean compensatorOnly) throws TrackerException {

		DataTag[] tags1 = {
			new DataTagUnsigned32("servo.motor_state.current")
			,new DataTagUnsigned16("position_device.psd.raw.a.status")
			,new DataTagUnsigned16("position_device.azimuth_encoder.reading.status")
			,new DataTagUnsigned16("position_device.zenith_encoder.reading.status")
		};
		Object[] results1 = readOneTimeData( tags1);

		if ((((Long)(results1[0])).longValue() == 0) ||
			(((Long)(results1[0])).longValue() == 1) ){
			/* Motor state is off or on */
		} else {
			return false;
		}

		if((((Integer)results1[1]).intValue() & 0x0020) != 0)
		{
			return false;
		}

		if((  ((Integer)(results1[2])).intValue()&0x0001 ) != 0 ||
		   (  ((Integer)(results1[2])).intValue()&0x0020 ) != 0 ||
		   (  ((Integer)(results1[3])).intValue()&0x0001 ) != 0 ||
		   (  ((Integer)(results1[3])).intValue()&0x0020 ) != 0    ){
			return false;
		}

        if (! compensatorOnly) {
    		DataTag[] tags2 = {
    			new DataTagUnsigned16("system.zero_correct.time.status")
    		};
    		Object[] results2 = readOneTimeData( tags2);
    
    		if(	(  ((Integer)(results2[0])).intValue() !=0 ) )  {
    			return false;
    		}

        }

		return true;
	}

	/**
	 * A servo.tracking_mode of 0 is TrackingMode.ON.
	 */
	public boolean trackingOn() throws TrackerException {

		DataTag[] tags = {
			new DataTagUnsigned32("servo.tracking_mode")
		};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 0;
	}

	/**
	 * Fixed capability answers for this tracker class; no controller traffic.
	 */
	public boolean admCapable() throws TrackerException {
		return true;
	}

	public boolean admOnlyCapable(){
		return true;
	}

	public boolean interferometerCapable() throws TrackerException {
		return false;
	}

	public boolean levelCapable() throws TrackerException {
        return true;
	}

	public DistanceMode distanceMeasureMode() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("system.distance_mode")
		};

		long distanceMode = ((Long)readOneTimeData(
			tags)[0]).longValue();
		return distanceModeFor((int)distanceMode);
	}

	/**
	 * Codes follow DistanceMeasureMode: 0 user, 1 interferometer only, 2 interferometer set by
	 * ADM, 3 ADM only. Unknown codes fall back to InterferometerOnly.
	 */
	private DistanceMode distanceModeFor(int mode) {
		switch (mode) {
		case 0x00:
			return new UserSpecifiedDistance();
		case 0x01:
			return new InterferometerOnly();
		case 0x02:
			return new InterferometerSetByADM();
		case 0x03:
			return new ADMOnly();
		default:
			return new InterferometerOnly();
		}
	}

	public TargetType targetType() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("target.type")
		};
		return targetTypeFor((int)((Long)readOneTimeData(tags)[0]).longValue());
	}

	/**
	 * Codes follow TypeOfTarget, with diameters in meters, e.g. 0.875·0.0254 = 0.022225. Code 4
	 * gives diameter 0, which changeTargetType sends back as smr_user. Unknown codes throw.
	 */
	private TargetType targetTypeFor(int type) throws TrackerException {
		switch (type) {
		case 0x00:
			return new SMRTargetType(0.0381);
		case 0x01:
			return new MirrorTargetType();
		case 0x02:
			return new SMRTargetType(0.5 * 0.0254 );
		case 0x03:
			return new SMRTargetType(0.875 * 0.0254);
		case 0x04:
			return new SMRTargetType(0.000);
		case 0x05:
			return new WindowedSMRTargetType(0.0381);
		case 0x06:
			return new WindowedSMRTargetType( 0.875 * 0.0254);
		default:
			throw new UnsupportedFeatureException("Target type not supported.");
		}
	}

	/**
	 * A system.orientation of 1 is FBSightMode.BACKSIGHT.
	 */
	public boolean backsightOrientation() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("system.orientation")
		};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 1;
	}

	/**
	 * Runs "level run" first, then reads the three tilts with their statuses. Any 0x1 status bit
	 * throws "Level error" before any 0x2 bit throws "Level inaccurate". The values are read only
	 * after both checks pass.
	 */
	public LevelData measureLevel() throws TrackerException {
		DataTag[] tags = null;

		double tx = 0;
		double ty = 0;
		double tz = 0;
		int  txs = 0;
		int  tys = 0;
		int  tzs = 0;

		trackerCommand("level run",180000);

		DataTag[] tags3 = {
			new DataTagDouble("fine_level.tilt.rx.value"),
			new DataTagUnsigned16("fine_level.tilt.rx.status"),
			new DataTagDouble("fine_level.tilt.ry.value"),
			new DataTagUnsigned16("fine_level.tilt.ry.status"),
			new DataTagDouble("fine_level.tilt.rz.value"),
			new DataTagUnsigned16("fine_level.tilt.rz.status"),
		};

		Object[] results3 = readOneTimeData( tags3);

		txs = ((Integer)(results3[1])).intValue();
		tys = ((Integer)(results3[3])).intValue();
		tzs = ((Integer)(results3[5])).intValue();


		if((txs&0x0001) != 0 || (tys&0x0001) != 0 || (tzs&0x0001) != 0){
			throw new InternalDeviceFailureException("Level error");

		} else if((txs&0x0002) != 0 || (tys&0x0002) != 0 ||  (tzs&0x0002) != 0){
			throw new InternalDeviceFailureException("Level inaccurate");
		}

		tx = ((Double)(results3[0])).doubleValue();
		ty = ((Double)(results3[2])).doubleValue();
		tz = ((Double)(results3[4])).doubleValue();
		return(new LevelData(tx,ty,tz));

	}

	/**
	 * Checks in priority order: a count of 0 means no sensor, then 0x80 means disabled, 0x2
	 * inaccurate and 0x1 error. The reading and the sensor count are returned together.
	 */
	public MaterialTemperatureData measureMaterialTemperature() throws TrackerException {
		DataTag[] tags4 = null;

		double tm = 0;
		int  tms = 0;
		int  tcs = 0;
		
		DataTag[] tags5 = {
			new DataTagDouble("weather.current.ext_material.value"),
			new DataTagUnsigned16("weather.current.ext_material.status"),
			new DataTagUnsigned32("weather.current.ext_material.count"),
		};
		
		Object[] results4 = readOneTimeData( tags5);
				
		tm = ((Double)(results4[0])).doubleValue();
		tms = ((Integer)(results4[1])).intValue();
		tcs = (int) ((Long) (results4[2])).longValue();	

		if(tcs==0) {
			throw new InternalDeviceFailureException("Sensor not found");
		} else if((tms&0x0080) != 0){
			throw new InternalDeviceFailureException("Sensor disabled");
		} else if((tms&0x0002) != 0){
			throw new InternalDeviceFailureException("Sensor inaccurate");		
		} else if((tms&0x0001) != 0 ){
			throw new InternalDeviceFailureException("Sensor error");
		} 
		
		return(new MaterialTemperatureData(tm,tcs));
	}

	/**
	 * Requires an idle connection and a known record. The first start fixes the loader's source; a
	 * later record with the other source closes the jar cache and gets a new loader. A running
	 * record is refused. The class named in the record is loaded and built through its (String,
	 * Tracker, JFrame) constructor. Every reflection or Ftp failure is printed and turned into
	 * ApplicationFailedException.
	 */
	public TrackerApp startApplication(String appName, String heir, Tracker mainTracker, JFrame mainFrame)throws TrackerException {

		Class[] signature = new Class[3];
		Object[] params 	= new Object[3];
		
		_$11996();
		AppRec ar 	= findAppRec(appName);

		if(false == _$12105) {
			_$12106 = ar.readFromLocal;
			_$12105 = true;
		}
		/**
		 * Check if the currently established classloader needs to be switched
		 */
		if (_$12106 != ar.readFromLocal)
		{
			_$11988();
			_$11778 = null;
			_$11778 = new JarClassLoader();
			_$12106 = ar.readFromLocal;

		}

		// Checked after a possible loader switch, so a refused start may still have replaced the
		// loader.
		if(ar.isSet()) {
			throw new ApplicationFailedException("Application already running");
		}
										
		try {
			_$11778.setAppName(appName);
			Class appClass 	= _$11778.loadClass(ar.fullQualifiedName);
			/*
			 * The application constructor takes the parameters
			 * (String, Tracker, JFrame).
			 */
			signature[0] = String.class;
			signature[1] = Tracker.class;
			signature[2] = JFrame.class;
			
			Constructor cons= appClass.getConstructor(signature);
			params[0] = heir;
			params[1] = mainTracker;
			params[2] = mainFrame;
			TrackerApp app 	= (TrackerApp)cons.newInstance(params);
			
			
			// Set the pointing mode if needed
			if("CompIT".equalsIgnoreCase(appName)){
				int modeStart = 0;
				if(null != heir){
					// Locale.ENGLISH keeps the case mapping independent of the default locale.
					// QUICK_COMP is tested first, so a heir naming both gets QuickComp; if it
					// names neither, _$12718 keeps its previous value.
					if(-1 != heir.toUpperCase(Locale.ENGLISH).indexOf("QUICK_COMP")){						
						_$12718 = "QuickComp";
					}else if((-1 != heir.toUpperCase(Locale.ENGLISH).indexOf("AAC")) || (-1 != heir.toUpperCase(Locale.ENGLISH).indexOf("QBC"))){
						_$12718 = "AngularAccuracy";
					}
				} 
			}
			
			
			for (int i = 0; i < _$11720.size(); i++)
			{					
				AppRec  ar2 = (AppRec)_$11720.get(i);					
				if (ar2.appName.equals(appName) )
				{
					ar2.set(app);
					_$11720.set(i,ar2);						
					if (_$12718.length() > 0)
					{							
						syncPointingApp(app);	
					}							
					break;					
				}						
			}
			return app;
			
		} catch (FtpException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Could not invoke application");
			
		} catch (ClassNotFoundException e){
			PrintException.print(e);
			throw new ApplicationFailedException(e.getMessage());
			
		} catch (IllegalAccessException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Illegal access");
			
		} catch (InstantiationException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Instantiation failed");
			
		} catch (NoSuchMethodException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Could not get constructor");
			
		} catch (InvocationTargetException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Could not invoke application");
		}
	}

	private void syncPointingApp(TrackerApp mainApp)
	{
		AppRec  ar2 = null;
		for (int i = 0; i < _$11720.size(); i++)
		{
			ar2 = (AppRec)_$11720.get(i);
			if (ar2.appName.equals(_$12718) )
			{
				if (null != mainApp)
				{					
					ar2.set(mainApp);							
					_$11720.set(i,ar2);
				}
				else
				{
					ar2.clear();
				}
				break;
		}	
	}

	}

	/**
	 * Load tracker application capabilities from the tracker.
	 */
	private void loadCapabilities() throws TrackerException 
	{
		_$11720 = new LinkedList();
		String 	appName = "";
		String 	appVersion = "";
		String 	appFiles = "";
		String 	appOptions = "";
		
		boolean	readLocal = false; //false as default for all apps from tracker
		String 	line = "";
		try 
		{
			int code = _$11719.receiveStart("\\signatur\\capability.dat");
			if (code != 150) throw _$11997(_$11719, code);
		} catch (FtpException e) {
			throw _$11998(e);
		}
	
		try 
		{			
			line = _$11719.receiveLine();
			while (line != null) 
			{
				if (line.indexOf('[') == -1) { line = _$11719.receiveLine(); continue; }
				String s = line.substring(1, line.indexOf(']'));
				if (s.toUpperCase(Locale.ENGLISH).equals("APPS")) 
				{
					appName = "";
					appVersion = "";
					appFiles = "";
					line = _$11719.receiveLine();
					while (line != null && !line.equals("") && line.indexOf('[') == -1) 
					{
						StringTokenizer st = new StringTokenizer(line, ",");
						appName = st.nextToken().trim();
						appVersion = st.nextToken().trim();
						appFiles = st.nextToken().trim();
						StringTokenizer st1 = new StringTokenizer(appFiles, " ");
						int nFiles = st1.countTokens();
						String[] arr1 = new String[nFiles];
						for (int i = 0; i < nFiles; i++) 
						{
							// File names are quoted; take the text up to the closing quote
							String token = st1.nextToken().trim();
							arr1[i] = token.substring(1, token.indexOf('"', 1));
						}
						
						//Add elements into one array with arbitrary type
						Object[] arr3 = new Object[2];
						arr3[0] = arr1;						

						AppRec ar = new AppRec(appName, appVersion, arr3, readLocal);	
						_$11720.add(ar);						
						
						if ("CompIT".equalsIgnoreCase(appName))
						{	
							/** The pointing methods run as CompIT and
							*	get records of their own.
							*/														
							ar = new AppRec("Pointing", appVersion, arr3, readLocal);	
							_$11720.add(ar);	
							ar = new AppRec("AngularAccuracy", appVersion, arr3, readLocal);	
							_$11720.add(ar);	
							ar = new AppRec("QuickComp", appVersion, arr3, readLocal);	
							_$11720.add(ar);	
						}
						line = _$11719.receiveLine();
					}
				} else if(s.toUpperCase(Locale.ENGLISH).equals("OPTIONAL HARDWARE")) {
					appName = "";
					appVersion = "";
					line = _$11719.receiveLine();
					boolean co2Laser;
					while (line != null && !line.equals("") && line.indexOf('[') == -1) 
					{
						StringTokenizer st = new StringTokenizer(line, " ");
						appName = st.nextToken().trim();
						appName = appName.toUpperCase(Locale.ENGLISH);
						st.nextToken();
						appVersion = st.nextToken().trim();

						if(appVersion.equals("0")) {
							co2Laser = false;
						} else if(appVersion.equals("1")) {
							co2Laser = true;
						}
						line = _$11719.receiveLine();
					}
				} else {
					line = _$11719.receiveLine();
					while (line != null && !line.equals("") && line.indexOf('[') == -1) 
					{
						line = _$11719.receiveLine();
					}
				}
			}
		} catch (FtpException e) {
			PrintException.print(e);
		} finally {
			try {
				_$11719.receiveEnd();
			} catch (FtpException ignore) {/*ignore*/}
		}		
		loadLocalApps();		
	}
	
	/**
	 * Create the application record for application file located on
	 * local drives.
	 */
	private void loadLocalApps() 
	{
		String appName = "";
		String appVersion = "";
		String appFiles = "";
		String appOptions = "";
		String line;
		boolean readLocal = false;
		String appsPath = "/apps/Vantage/";	
		_$11721 = findAppBaseDir();
		BufferedReader in = null;
		
		// Read <base dir>/apps/Vantage/Apps.txt if it exists
		try 
		{
			FileReader fr = new FileReader(_$11721 + appsPath + "Apps.txt");
			in = new BufferedReader(fr);			
		} catch (FileNotFoundException e) {
			return;
		}
		
		try
		{		
			while ( (line = in.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(line, ",");
				appName = st.nextToken().trim();
				appVersion = st.nextToken().trim();
				appFiles = st.nextToken().trim();
				appOptions = st.nextToken().trim();
				StringTokenizer st1 = new StringTokenizer(appFiles, " ");
				int nFiles = st1.countTokens();
				String[] arr1 = new String[nFiles];
				for (int i = 0; i < nFiles; i++) 
				{
					// File names are quoted; take the text up to the closing quote
					String token = st1.nextToken().trim();
					arr1[i] = appsPath + token.substring(1, token.indexOf('"', 1));
				}
				st1 = new StringTokenizer(appOptions, "=");
				String name = st1.nextToken().trim();
				name = name.toUpperCase(Locale.ENGLISH);
				if(name.equals("LOADFIRST")) 
				{
					String result = st1.nextToken().trim();
					result = result.toUpperCase(Locale.ENGLISH);
					if(result.equals("TRUE")) {
						readLocal = true;
					} else {
						readLocal = false;
					}
				} else {
					readLocal = false;
				}
				// Add new apps into the array list or update the files and readlocal
				// flag if the app already exists
				int j;
				for (j = 0; j < _$11720.size(); j++)
				{					
					AppRec  ar = (AppRec)_$11720.get(j);					
					if (appName.equals(ar.appName) )
					{
						ar.readFromLocal = readLocal;
						ar.jarFileName[1] = arr1;						
						break;					
					}						
				}
				// If the app was not found in the array list add it...
				if(j == _$11720.size())
				{
					Object[] arr3 = new Object[2];
					arr3[1] = arr1;								

					AppRec ar = new AppRec(appName, appVersion, arr3, readLocal);	
					_$11720.add(ar);
				}
			}
			in.close();
		} catch (FileNotFoundException e1) {			
		} catch (IOException e2) {			
		}			
	}

	/**
	 * Find the base directory for tracker applications.
	 * 
	 * @return						The base dir; or null if not found
	 */
	private String findAppBaseDir()
	{
		String path = "";
		String token = "";
		String nextToken = "";
		int i = 0;
		int k = 0;
		StringTokenizer st2 = new StringTokenizer(System.getProperty("java.class.path"), ";");
		k = st2.countTokens();
		for (i = 0; i < k; i++) 
		{
			path = st2.nextToken().trim();
			StringTokenizer st3 = new StringTokenizer(path, "\\");
			int k2 = st3.countTokens();
			// Find the directory path for the Apps by looking for TRACKER.JAR
			path = token = "";
			for (int j = 0; j < k2; j++) 
			{
				token = st3.nextToken().trim();
				if (token.toUpperCase(Locale.ENGLISH).equals("TRACKER.JAR")) 
				{
					path = path.length() == 0 ? System.getProperty("user.dir").replace('\\', '/') : path.substring(0, path.length()-1);
					return path;
				} else {
					path += token + "/";				}
			}	
		}
		return null;
	}

	/**
	 * Clear the application records unless an application is running.
	 */
	private void clearIdleApps() throws TrackerException {
		if (_$11720.size() == 0) return;
		for (int i = 0; i < _$11720.size(); i++) 
		{
			AppRec ar = (AppRec)_$11720.get(i);
			/* Refuse if any app is running */
			if (ar.isSet())	throw new InterfaceBusyException("Application running");
		}
		_$11720.clear();
		return;
	}

	/**
	 * Find a cached application capabilities record.
	 * 
	 * @param appName			Name of the application class
	 * @return								The corresponding app record
	 */
	private AppRec findAppRec(String appName) throws TrackerException 
	{
		int i, j;	
		AppRec recMatch = null;	
		for ( i = 0 ; i < _$11720.size() ; i++ )
		{
			AppRec ar = (AppRec)_$11720.get(i);
			if (appName.equals(ar.appName) )
			{
				// Continue searching for a matching app with readFromLocal == true
				for (j = i + 1 ; j < _$11720.size() ; j++)
				{
					AppRec arTemp = (AppRec)_$11720.get(j);
					if (appName.equals(arTemp.appName) )
					{
						if (arTemp.readFromLocal)
						{
							// Take over the local flag
							ar.readFromLocal = arTemp.readFromLocal;
						}
						break;
					}
				}
				return ar;
			}
		}
		throw new ApplicationFailedException("Unknown application name");
	}

	public void modifyApplication(String appName, String parameters) throws TrackerException {
		synchronized (this) {
			AppRec ar = findAppRec(appName);
			if (ar.isSet()) ar.app.modifyParameters(parameters);
		}
	}

	public TrackerApp stopApplication(String appName) throws TrackerException
	{
		return stopApplication(appName, true);
	}

	private void stopAppRec(AppRec ar)
	{
		ar.app.stop();
		ar.clear();
		syncPointingApp(null);
	}


    public String[] startedApplications()
        throws TrackerException
    {
        int i = 0;
        if(_$11720.size() == 0)
            return null;
        for(int j = 0; j < _$11720.size(); j++)
            if(((AppRec)_$11720.get(j)).isSet())
                i++;

        if(i == 0)
            return null;
        String as[] = new String[i];
        int k = 0;
        for(int l = 0; l < _$11720.size(); l++)
        {
            AppRec apprec = (AppRec)_$11720.get(l);
            if(apprec.isSet())
            {
                as[k] = apprec.appName;
                k++;
            }
        }

        return as;
    }

    public synchronized String[] availableApplications()
        throws TrackerException
    {
        if(!_$10692())
            throw new NotConnectedException();
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < _$11720.size(); i++)
        {
            AppRec apprec = (AppRec)_$11720.get(i);
            if(!apprec.appName.equals("QuickComp") && !apprec.appName.equals("AngularAccuracy") && !apprec.appName.equals("Pointing"))
                arraylist.add(apprec.appName);
        }

        String as[] = new String[arraylist.size()];
        for(int j = 0; j < arraylist.size(); j++)
            as[j] = (String)arraylist.get(j);

        Object obj = null;
        return as;
    }

    public void writeFile(String s, String s1)
        throws TrackerException
    {
        _$11996();
        FileInputStream fileinputstream;
        int i;
        fileinputstream = null;
        try
        {
            fileinputstream = new FileInputStream(s);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            throw new FileAccessException(filenotfoundexception.toString());
        }
        catch(SecurityException securityexception)
        {
            throw new FileAccessException(securityexception.toString());
        }

		try {
			i = _$11719.sendStart(s1);
			if(i != 150)
				throw _$11997(_$11719,i);
		} catch(FtpException e) {
			throw _$11998(e);
		}
		try {
			int j = fileinputstream.available();
			int k = j / 1200;
			if(k > 0) {
				byte abyte0[] = new byte[1200];
				for(int l = 0; l < k; l++) {
					fileinputstream.read(abyte0);
					_$11719.sendBuffer(abyte0);
				}
			}
			int i1 = j % 1200;
			if(i1 > 0) {
				byte abyte1[] = new byte[i1];
				fileinputstream.read(abyte1);
				_$11719.sendBuffer(abyte1);
			}
		} catch(FtpException e) { 
			try {
				_$11719.sendAbort();	
			} catch(FtpException e1) { }
			throw _$11998(e);
		} catch(IOException e) { 
			try {
				_$11719.sendAbort();	
			} catch(FtpException e1) { }
			throw new FileAccessException(e.toString());
		} finally {
			try {
				fileinputstream.close();
			} catch(IOException ioexception) { }
		}

		try {
            i = _$11719.sendEnd();
            if(i != 226)
                throw _$11997(_$11719,i);
		} catch(FtpException e) {
			throw _$11998(e);
		}
    }
    public void readFile(String s, String s1)
        throws TrackerException
    {
        TrackerException trackerexception;
        _$11996();
        byte abyte0[];
        FileOutputStream fileoutputstream;
        trackerexception = null;
        abyte0 = new byte[1200];
        fileoutputstream = null;
        try
        {
            fileoutputstream = new FileOutputStream(s, false);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            throw new FileAccessException(filenotfoundexception.toString());
        }
        catch(SecurityException securityexception)
        {
            throw new FileAccessException(securityexception.toString());
        }
		try {
			int i = _$11719.receiveStart(s1);
			if(150 != i)
				throw _$11997(_$11719, i);
			int j;
			do
			{
				j = _$11719.receiveBuffer(abyte0);
				if(j > 0)
					fileoutputstream.write(abyte0, 0, j);
			} while(j > 0);
		} catch(FtpException e) {
			trackerexception = _$11998(e);
		} catch(IOException e) {
			trackerexception = new FileAccessException(e.toString());
		} finally {
			try {
				fileoutputstream.close();
			} catch(IOException ioexception) { }
			try {
				int k = _$11719.receiveEnd();
				if(226 != k)
					trackerexception = _$11997(_$11719, k);
			} catch(FtpException e) {
				if(null == trackerexception)
					trackerexception = _$11998(e);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
    }
    public void changeAlarmCfg(int i, AlarmType alarmtype)
        throws TrackerException
    {
        DataTag adatatag[] = new DataTag[3];
        Object aobj[] = new Object[3];
        if(i < 1 || i > _$12717)
        {
            throw new UnsupportedFeatureException("Unknown alarm number");
        } else
        {
            String s = "alarm." + i;
            adatatag[0] = new DataTagUnsigned32(s + ".type");
            adatatag[1] = new DataTagDouble(s + ".setpoint");
            adatatag[2] = new DataTagDouble(s + ".deviation");
            _$12138(alarmtype, aobj);
            writeOneTimeData(adatatag, aobj);
            return;
        }
    }

    private void _$12138(AlarmType alarmtype, Object aobj[])
        throws TrackerException
    {
        if(alarmtype instanceof DeviationAlarm)
        {
            aobj[0] = new Long(1L);
            aobj[1] = new Double(((DeviationAlarm)alarmtype).getSetPoint());
            aobj[2] = new Double(((DeviationAlarm)alarmtype).getDeviation());
        } else
        if(alarmtype instanceof NullAlarm)
        {
            aobj[0] = new Long(0L);
            aobj[1] = new Double(20D);
            aobj[2] = new Double(5D);
        } else
        if(alarmtype instanceof HighAlarm)
        {
            aobj[0] = new Long(2L);
            aobj[1] = new Double(((HighAlarm)alarmtype).getSetPoint());
            aobj[2] = new Double(5D);
        } else
        if(alarmtype instanceof LowAlarm)
        {
            aobj[0] = new Long(3L);
            aobj[1] = new Double(((LowAlarm)alarmtype).getSetPoint());
            aobj[2] = new Double(5D);
        } else
        {
            throw new UnsupportedFeatureException("Unknown alarm type");
        }
    }

    public AlarmType alarmCfg(int i)
        throws TrackerException
    {
        DataTag adatatag[];
        adatatag = new DataTag[3];
        Object aobj[] = null;
        String s = "";
        if(i < 1 || i > _$12717)
        {
            throw new UnsupportedFeatureException("Unknown alarm number");
        } else
        {
            s = "alarm." + i;
            adatatag[0] = new DataTagUnsigned32(s + ".type");
            adatatag[1] = new DataTagDouble(s + ".setpoint");
            adatatag[2] = new DataTagDouble(s + ".deviation");
            aobj = readOneTimeData(adatatag);
            return _$12141(i, aobj);
        }
    }

    private AlarmType _$12141(int i, Object aobj[])
        throws TrackerException
    {
        long l = ((Long)aobj[0]).longValue();
        if(l == 0L)
            return new NullAlarm();
        if(l == 2L)
            return new HighAlarm(((Double)aobj[1]).doubleValue());
        if(l == 3L)
            return new LowAlarm(((Double)aobj[1]).doubleValue());
        if(l == 1L)
            return new DeviationAlarm(((Double)aobj[1]).doubleValue(), ((Double)aobj[2]).doubleValue());
        else
            return new NullAlarm();
    }

    public ExtTempType externalTempType(int i)
        throws TrackerException
    {
        DataTag adatatag[];
        ExtTempType exttemptype;
        adatatag = new DataTag[1];
        if(i < 1 || i > _$12717)
            throw new UnsupportedFeatureException("Unknown sensor number");
        String s = "weather.device.temperature.ext" + i + ".type";
        adatatag[0] = new DataTagUnsigned32(s);
        Object aobj[] = readOneTimeData(adatatag);
        if(((Long)aobj[0]).longValue() == 1L)
            exttemptype = new AirExtTemp();
        else
        if(((Long)aobj[0]).longValue() == 2L)
            exttemptype = new MaterialExtTemp();
        else
            exttemptype = new NullExtTemp();
        return exttemptype;
    }

    public void changeExternalTempType(int i, ExtTempType exttemptype)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Can't change external temp type.");
    }

    public boolean externalTempTypeChangeable()
        throws TrackerException
    {
        return false;
    }

    public int numExternalTempSensors()
        throws TrackerException
    {
        return _$12717;
    }

    public double measureExternalTempSensor(int i)
        throws TrackerException
    {
        DataTag adatatag[] = new DataTag[2];
        if(i < 1 || i > _$12717)
            throw new UnsupportedFeatureException("Unknown sensor number");
        adatatag[0] = new DataTagDouble("weather.device.temperature.ext" + i + ".reading.value");
        adatatag[1] = new DataTagUnsigned16("weather.device.temperature.ext" + i + ".reading.status");
        Object aobj[] = readOneTimeData(adatatag);
        int j = ((Integer)aobj[1]).intValue();
        if((j & 1) != 0)
            throw new InternalDeviceFailureException("Sensor error");
        if((j & 2) != 0)
            throw new InternalDeviceFailureException("Sensor inaccurate");
        else
            return ((Double)aobj[0]).doubleValue();
    }

    public boolean standardPrivilege()
        throws TrackerException
    {
        if(!_$10692())
            throw new NotConnectedException();
        else
            return _$11750 >= 0;
    }

    public boolean adminPrivilege()
        throws TrackerException
    {
        if(!_$10692())
            throw new NotConnectedException();
        else
            return _$11750 >= 1;
    }

    public boolean factoryPrivilege()
        throws TrackerException
    {
        if(!_$10692())
            throw new NotConnectedException();
        else
            return _$11750 >= 2;
    }

    public void readFileAbort()
    {
        try
        {
            _$11719.sendAbort();
        }
        catch(FtpException ftpexception) { }
    }

    public void writeFileAbort()
    {
        try
        {
            _$11719.sendAbort();
        }
        catch(FtpException ftpexception) { }
    }

    public boolean admScanCapable()
        throws TrackerException
    {
        return true;
    }

    public TargetType[] availableTargetType()
        throws TrackerException
    {
        Object obj = null;
        TargetType atargettype[] = new TargetType[7];
        atargettype[0] = new SMRTargetType(0.038100000000000002D);
        atargettype[1] = new MirrorTargetType();
        atargettype[2] = new SMRTargetType(0.012699999999999999D);
        atargettype[3] = new SMRTargetType(0.022225D);
        atargettype[4] = new SMRTargetType(0D);
        atargettype[5] = new WindowedSMRTargetType(0.038100000000000002D);
        atargettype[6] = new WindowedSMRTargetType(0.022225D);
        return atargettype;
    }

    public WeatherInformation getWeatherInfo()
        throws TrackerException
    {
        double temperature = 0, pressure = 0, humidity = 0;
        long tempSourceType = 0, pressureSourceType=0, humiditySourceType = 0;
        DataTag dts[] = new DataTag[9];
        dts[0] = new DataTagDouble("weather.current.air_temperature.value");
        dts[1] = new DataTagUnsigned16("weather.current.air_temperature.status");
        dts[2] = new DataTagDouble("weather.current.air_pressure.value");
        dts[3] = new DataTagUnsigned16("weather.current.air_pressure.status");
        dts[4] = new DataTagDouble("weather.current.humidity.value");
        dts[5] = new DataTagUnsigned16("weather.current.humidity.status");
        dts[6] = new DataTagUnsigned32("weather.config.air_temperature.source");
        dts[7] = new DataTagUnsigned32("weather.config.air_pressure.source");
        dts[8] = new DataTagUnsigned32("weather.config.humidity.source");

        Object objs[] = readOneTimeData(dts);
        temperature = ((Double)objs[0]).doubleValue();
        pressure = ((Double)objs[2]).doubleValue();
        humidity = ((Double)objs[4]).doubleValue();
        tempSourceType = ((Long)objs[6]).longValue();
        pressureSourceType = ((Long)objs[7]).longValue();
        humiditySourceType = ((Long)objs[8]).longValue();

        int status = ((Integer)objs[1]).intValue() | ((Integer)objs[3]).intValue() | ((Integer)objs[5]).intValue();
        if(0 == (status & ~0x40)) {
            return new WeatherInformation(temperature, pressure, humidity, tempSourceType, pressureSourceType, humiditySourceType);
        } else {
            if((status & 1) != 0) {
                throw new InternalDeviceFailureException("Sensor error");
            }
            if((status & 0x80) != 0) {
                throw new InternalDeviceFailureException("Sensor disabled");
            }
            if((status & 2) != 0) {
                throw new InternalDeviceFailureException("Sensor inaccurate");
            } else {
                throw new InternalDeviceFailureException("Sensor unknown error");
            }
        }
    }

    public String getSerialNumber()
        throws TrackerException
    {
        DataTag dts[] = new DataTag[4];
        long num = 0, type = 0;
        String s = "";
        dts[0] = new DataTagUnsigned32("system.serial_num.value");
        dts[1] = new DataTagUnsigned32("system.serial_type.value");
        dts[2] = new DataTagUnsigned16("system.serial_num.status");
        dts[3] = new DataTagUnsigned16("system.serial_type.status");
        
        Object objs[] = readOneTimeData(dts);
        num = ((Long)objs[0]).longValue();
        type = ((Long)objs[1]).longValue();
        int status1 = ((Integer)objs[2]).intValue();
        int status2 = ((Integer)objs[3]).intValue();
        
        if(0 == status1 && 0 == status2) {
            if(0 != (type & 2L)) {
                s = "V01";
            }
        }
        
        //No Vector serial number reported: return a fixed name instead
        if(s == "") 
	    	return new String("Vantage");
	
        String t = s + "00";
        int m = 7 - new StringBuffer().append("").append(num).toString().length();

        for(int i = 0; i < m; i++)
	    	t = t + "0";

		return (String)(t + num);
    }

    public boolean readyToInitialize(boolean flag)
        throws TrackerException
    {
        if(!flag)
        {
            DataTag adatatag[] = new DataTag[1];
            adatatag[0] = new DataTagUnsigned32("system.smart_warmup.state");
            try
            {
                Object aobj[] = readOneTimeData(adatatag);
                long l = ((Long)aobj[0]).longValue();
                return l != 1;
            }
            catch(TrackerException trackerexception)
            {
                return true;
            }
        } else
        {
            return true;
        }
    }

    public synchronized void factoryConnect(String s, String s1, String s2)
        throws TrackerException
    {
        boolean factoryPrivilege = (_$11750 >= 2);
        if(!factoryPrivilege)
            throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
        if(_$10692())
            throw new TrackerException("Will have to disconnect to the Tracker using the factoryDisconnect() method to use this method");
        if(!_$4924)
            throw new TrackerException("Will have to connect and disconnect to the Tracker using connect() and factoryDisconnect() methods to use this method");
        Object obj = null;
        _$11719 = new Ftp();
        try
        {
            _$11719.connect(s, s1, s2);
            _$4923 = true;
            _$4924 = false;
        }
        catch(FtpException ftpexception)
        {
            _$11719 = null;
            throw new ConnectFailedException(ftpexception.toString());
        }
    }

    public void factoryDisconnect()
        throws TrackerException
    {
        if(_$11750 < 2)
            throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
        if(!_$10692())
            throw new TrackerException("Will have to connect to the Tracker using connect() or factoryConnect() method to call this method");
        try
        {
            _$11719.disconnect();
            _$11719 = null;
            _$4924 = true;
            _$4923 = false;
            _$11767 = null;
            _$11768 = null;
            _$11770 = null;
            _$11771 = null;
            _$11773 = null;
            _$11774 = null;
        }
        catch(FtpIOException ftpioexception) { }
        catch(FtpNoResponseException ftpnoresponseexception) { }
        catch(FtpException ftpexception)
        {
            throw new DisconnectFailedException();
        }
    }

    public TrackerApp stopApplication(String s, boolean flag)
        throws TrackerException
    {
        TrackerApp trackerapp;
        if(flag && !_$10692())
            throw new NotConnectedException();
        AppRec apprec = findAppRec(s);
        // Returns null without calling stopAppRec when the application isn't set.
        if(!apprec.isSet())
            return null;
        // Taken before stopAppRec runs; the caller gets this instance.
        trackerapp = apprec.app;
        stopAppRec(apprec);
        return trackerapp;
    }

    public int applicationExitCode(String s)
        throws TrackerException
    {
        AppRec apprec = findAppRec(s);
        if(apprec.app != null)
            return apprec.app.applicationExitCode();
        else
            return apprec.appExitCode;
    }

    public void releaseLock()
        throws TrackerException
    {
        trackerCommand("release_lock", 10000);
    }

    public void startSlew(double d, double d1, double d2)
        throws TrackerException
    {
        boolean flag = ((Math.abs(d) > 2D));
        boolean flag1 = ((Math.abs(d1) > 2D));
        int i = 10000;
        if(flag || flag1)
            throw new TrackerException("Velocity value exceeds maximum permissible value");
        if(d2 < 0.0D)
            throw new TrackerException("Minimum value for time is 1 second");
        if(d2 > 0.0D)
            trackerCommand("slew " + Double.toString(d) + " " + Double.toString(d1) + " " + Double.toString(d2), i);
        else
            trackerCommand("slew " + Double.toString(d) + " " + Double.toString(d1), i);
    }

    public void startSlew(double d, double d1)
        throws TrackerException
    {
        startSlew(d, d1, 0.0D);
    }

    public void stopSlew()
        throws TrackerException
    {
        startSlew(0.0D, 0.0D);
    }

    public boolean isResultReportingCapable()
        throws TrackerException
    {
        return true;
    }

    public boolean isAdaptiveFilterCapable()
        throws TrackerException
    {
        return true;
    }

    public ApplicationResults applicationResults(String s)
        throws TrackerException
    {
        DataTag adatatag[] = new DataTag[2];
        Object obj = null;
        AppRec apprec = findAppRec(s);
        if(s.equalsIgnoreCase("Pointing"))
        {
            adatatag[0] = new DataTagUnsigned32("system.aim_it.result.value");
            adatatag[1] = new DataTagUnsigned32("system.aim_it.time.value");
        }
        else if(s.equalsIgnoreCase("AngularAccuracy"))
        {
            adatatag[0] = new DataTagUnsigned32("system.aa_check.result.value");
            adatatag[1] = new DataTagUnsigned32("system.aa_check.time.value");
        }
        else if(s.equalsIgnoreCase("ADM"))
        {
            adatatag[0] = new DataTagUnsigned32("system.adm_check.result.value");
            adatatag[1] = new DataTagUnsigned32("system.adm_check.time.value");
        }
        else if(s.equalsIgnoreCase("QuickComp"))
        {
            adatatag[0] = new DataTagUnsigned32("system.quick_comp.result.value");
            adatatag[1] = new DataTagUnsigned32("system.quick_comp.time.value");
        }
        else
        {
            if(s.equalsIgnoreCase("HealthChecks") || s.equalsIgnoreCase("StartupChecks"))
            {
                int j = apprec.appExitCode;
                if(apprec.app != null)
                    j = apprec.app.applicationExitCode();
                if(j == 0 || j == 1)
                {
                    if(apprec.app != null)
                        return apprec.app.applicationResults();
                    else
                        return apprec.appResults;
                } else
                {
                    return new ApplicationResults("Unknown result", 0L);
                }
            }
            throw new UnsupportedFeatureException("Feature not supported");
        }
        Object aobj[] = readOneTimeData(adatatag);
        long l = ((Long)aobj[0]).longValue();
        long l1 = ((Long)aobj[1]).longValue();
        String s1 = "";
        int k = 0;
        String s2 = null;
        if(null != apprec && null != apprec.appResults)
            s1 = apprec.appResults.getResult();
        String as[] = s1.split(s + "-");
        if(2 == as.length)
        {
            s1 = as[1].trim();
            if(-1 != s1.indexOf('@'))
            {
                String as1[] = s1.split("@");
                if(2 == as1.length)
                {
                    s1 = as1[1].trim();
                    try
                    {
                        String as2[] = as1[0].trim().split(":");
                        if(2 == as2.length)
                        {
                            s1 = as2[0] + ":" + s1;
                            if(1 == Integer.parseInt(as2[0].trim()))
                                k = 1;
                            s2 = as1[0].trim();
                        }
                    }
                    catch(NumberFormatException numberformatexception) { }
                }
            }
        } else
        {
            s1 = "";
        }
        ApplicationResults applicationresults;
        switch((int)l)
        {
        default:
            applicationresults = new ApplicationResults("Unknown", l1);
            break;

        case 0:
            applicationresults = new ApplicationResults("Pass", s1, l1);
            break;

        case 1:
            applicationresults = new ApplicationResults("Fail", s1, l1);
            break;

        case 2:
            applicationresults = new ApplicationResults("Recommendation", s1, l1);
            break;
        }
        applicationresults.setRawMeasurements(s2);
        return applicationresults;
    }

    public boolean is_1_5_WindowedSMRTargetCapable()
        throws TrackerException
    {
        return true;
    }

    public boolean is_7_8_WindowedSMRTargetCapable()
        throws TrackerException
    {
        return true;
    }

    private MPEResultsData _$12169(double d, double d1)
        throws TrackerException
    {
        double d2 = Math.abs(d - d1);
        double d3 = _$12173(d);
        return new MPEResultsData(d2, d3, d2 / d3, d2 <= d3);
    }

    
    private MPEResultsData _$12174(double[] referenceSphericalRFVec,
			   					   double[] actualSphericalRFVec)
    	throws TrackerException
    {
    	double measuredAngleRad = 0.0;
    	double correctedMPETop = 0.0;
    	double correctedMPEBot = 0.0;
    	double ratio = 0.0;
    	boolean isWithinSpec = false;
    	
    	// difference of the two cartesian vectors
    	// X=x[0], Y=x[1], z=x[2]
    	double[] diffCart = new double[3];
    	diffCart[0] = referenceSphericalRFVec[0] - actualSphericalRFVec[0];
    	diffCart[1] = referenceSphericalRFVec[1] - actualSphericalRFVec[1];
    	diffCart[2] = referenceSphericalRFVec[2] - actualSphericalRFVec[2];
    	
    	// calculate displacement (error magnitude) of point in 3D
    	measuredAngleRad = _$12178(diffCart);
    	
    	// compute max allowable error (correct MPE)
    	correctedMPETop = _$12181(_$12178(referenceSphericalRFVec));
    	correctedMPEBot = correctedMPETop;
    	
    	// calculate percent of the allowable error using measured error (error magnitude)
    	//           and allowed error - tolerance = correctedMPEBot.
    	ratio = measuredAngleRad/correctedMPEBot;
    	if (measuredAngleRad <= correctedMPEBot)
    	{
    		isWithinSpec = true;
    	}
    	MPEResultsData results;
    	results = new MPEResultsData(measuredAngleRad, correctedMPETop, ratio, isWithinSpec);
    	return(results);
    }
    
    public MPEResultsData checkAngularAccuracyError(SimplePointPairData position)
    	throws TrackerException
    {
    	// Rotation Angles:
    	double[] referenceSphericalRFVec = position.getSecondPoint();
    	double[] actualSphericalRFVec = position.getFirstPoint();
    	
    	// Convert to cartesian
    	_$12184(referenceSphericalRFVec);
    	_$12184(actualSphericalRFVec);
		// Call _$12174 passing vectors in cartesian coordinates
    	return (_$12174(actualSphericalRFVec, referenceSphericalRFVec));

    }
    
    public MPEResultsData checkADMAgainstIFM(SimplePointPairData position)
    	throws TrackerException
    {
    	double[] referenceSphericalRFVec = position.getSecondPoint();
    	double[] actualSphericalRFVec = position.getFirstPoint();
    	// Note that we are checking radius not 3D vector position
    	return(_$12169(actualSphericalRFVec[2],referenceSphericalRFVec[2]));
    }
       
    
    private double _$12178(double[] vec)
    {
    	return(Math.sqrt(vec[0]*vec[0] + vec[1]*vec[1] + vec[2]*vec[2]));
    }
    
    private void _$12184(double[] sphericalVec)
    // Spherical coordinates are x[0] = horizontal angle (azimuth)
    //                           x[1] = vertical angle (zenith)
    //                           x[2] = radius

    {

    	double hor = sphericalVec[0];	// azimuth
    	double ver = sphericalVec[1];	// zenith
    	double rad = sphericalVec[2];
    	double sZen = 0.0;
   
        sZen = Math.sin(ver);

        sphericalVec[0] = rad * Math.cos(hor) * sZen;
        sphericalVec[1] = rad * Math.sin(hor) * sZen;
        sphericalVec[2] = rad * Math.cos(ver);

    }
    
    public boolean isSelfCompensationNoUICapable()
    	throws TrackerException
    {
    	String appName = "CompIT";
    	// Get AppRec for the compensation application.
    	AppRec appRec = findAppRec(appName);
    	Class compClass = null;
    	
    	try {
			// Load the compensation class from its jar file.
			_$11778.setAppName(appName);
			compClass = _$11778.loadClass(appRec.fullQualifiedName);
			return(_$12191(compClass));
    	} catch (FtpException e) {
    		return false;
    	} catch (TrackerException|ClassNotFoundException e) {
    		return false;
    	}
    }   	
    
	private boolean _$12191(Class compClass)
	{
		try {
			Class base = compClass.getSuperclass();
			base.getMethod("isSelfCompNoUICapable", null);
			return true;
		} catch (Exception e) {
			PrintException.print(e);

		} catch (Error e) {
			PrintException.print(e);

		}
		return false;
	}

	public void changeAirTemperatureToHardware()
		throws TrackerException
	{
		DataTag tag[] = new DataTag[1];
		Object parm[] = new Object[1];
		
		tag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
		parm[0] = new Long(1);
		writeOneTimeData(tag, parm);
		return;
	}

	public void changeAirPressureToHardware()
		throws TrackerException
	{
		DataTag tag[] = new DataTag[1];
		Object parm[] = new Object[1];
		
		tag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
		parm[0] = new Long(1);
		writeOneTimeData(tag, parm);
		return;
	}
	
	public void changeHumidityToHardware()
		throws TrackerException
	{
		DataTag tag[] = new DataTag[1];
		Object parm[] = new Object[1];
		
		tag[0] = new DataTagUnsigned32("weather.config.humidity.source");
		parm[0] = new Long(1);
		writeOneTimeData(tag, parm);
		return;
    }

    public void changeAirTemperatureToManual(double temperature)
    	throws TrackerException
    {
		DataTag tag[] = new DataTag[2];
		Object parm[] = new Object[2];
		
		if ((temperature > 60.0) || (temperature < -20.0))
		{
			throw (new TrackerException("Air Temperature value is out of bounds"));
		}
		
		tag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
		tag[1] = new DataTagDouble("weather.config.air_temperature.manual");
		parm[0] = new Long(2);
		parm[1] = new Double(temperature);
		writeOneTimeData(tag, parm);
		return;
    }

    public void changeAirPressureToManual(double pressure)
    	throws TrackerException
    {
		DataTag tag[] = new DataTag[2];
		Object parm[] = new Object[2];
		
		if ((pressure > 900.0) || (pressure < 225.0))
		{
			throw (new TrackerException("Air Pressure value is out of bounds"));
		}

		tag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
		tag[1] = new DataTagDouble("weather.config.air_pressure.manual");
		parm[0] =  new Long(2);
		parm[1] = new Double(pressure);
		writeOneTimeData(tag, parm);
		return;
    }
    
    public void changeHumidityToManual(double humidity)
    	throws TrackerException
    {
		DataTag tag[] = new DataTag[2];
		Object parm[] = new Object[2];
		
		if ((humidity > 100.0) || (humidity < 0.0))
		{
			throw (new TrackerException("Humidity value is out of bounds"));
		}

		tag[0] = new DataTagUnsigned32("weather.config.humidity.source");
		tag[1] = new DataTagDouble("weather.config.humidity.manual");
		parm[0] =  new Long(2);
		parm[1] = new Double(humidity/100.0);
		writeOneTimeData(tag, parm);
		return;
    }
    
    public void changeLedState(int led, int rate)
    	throws TrackerException
    {
    	String idStr = "triad";
    	String colorStr = "";
    	String rateStr = "";
    	switch (led)
    	{
    	case 0: // Yellow
    		colorStr = "yellow";
    		break;
    	case 1: // Blue
    		colorStr = "blue";
    		break;
    	case 2: // Both
    		colorStr = "blue yellow";
    		break;
    	default:
    		break;
    	}
    	
    	switch (rate)
    	{
    	case 0: // Off
    		rateStr = "0";
    		break;
    	case 1: // Slow
    		rateStr = "1";
    		break;
    	case 2: // Medium
    		rateStr = "2";
    		break;
    	case 3: // Fast
    		rateStr = "5";
    		break;
    	case 4: // Continuous
    		rateStr = "15";
    		break;
    	default:
    		break;
    	}
    	String command = "led " + idStr + " " + colorStr + " " + rateStr;
    	// 3 min timeout
    	trackerCommand(command, 180000);
    }
    
    private void _$12740() throws TrackerException
    {
    	DataTag[] temperatureId = { new DataTagDouble("case_temperature.16.reading.value") };
    	try {
    		readOneTimeData(temperatureId);
    	} catch ( TrackerException ex ) {
    		throw new ConnectFailedException("Tracker type specified and tracker being connected to are not same");
    	}
    }
        
    public void startVideo(VideoCfg vCfg)
        throws TrackerException
    {
        // Start the video stream with FTP only.
        _$12867(vCfg, true);
    }
    
    private synchronized void _$12867(VideoCfg vCfg, boolean status)
        throws TrackerException
    {
    	int i;
    	
    	// Assume anything can happen and will potentially 
    	// get a TrackerException for any of the statements.
    	
		// do a video request with FTP
        _$11996();

        i = _$12870(_$11719);
        if (i != 222)
        	throw (_$11997(_$11719, i));
        generalVideoFlag = status;
    	videoInProgress = true;
    }

    private void _$12871() throws InterfaceBusyException, NotConnectedException 
    {
    	if (!_$10692())
    		throw (new NotConnectedException());
    	
        if (_$11734)
            throw (new InterfaceBusyException("Command in progress"));
        
        if (videoInProgress)
            throw (new InterfaceBusyException("Videoin progress"));
    }

    private void _$12872(Ftp ftp, VideoCfg cfg, String command) throws TrackerException
    {
    	int i;
    	TrackerException te = null;
    	
    	try {
	    	i = ftp.sendStart(command);
			if (i != 150)
				throw (_$11997(ftp, i));
    	} catch (FtpException e) {
    		throw (_$11998(e));
    	}
    	
    	try {
    		try {
		    	ftp.sendLine("frmrate="+cfg.getFrameRate());
		    	ftp.sendLine("imgwdth="+cfg.getImageWidth());
		    	ftp.sendLine("imght="+cfg.getImageHeight());
		    	ftp.sendLine("camera="+cfg.getCameraInUse());
    		} catch (FtpException e) {
    			te = _$11998(e);
    		}
    	} finally {
    		try {
    			i = ftp.sendEnd(10000);
    			if (i != 226 && te == null)
    				te = _$11997(ftp, i);
    		} catch (FtpException e) {
    			if (te == null)
    				te = _$11998(e);
    		}
    	}
    	if (te != null)
    		throw(te);
    }
    
    private int _$12873(Ftp ftp) throws TrackerException
    {
    	try {
    		_$11735 = new DatagramSocket();
    		_$11735.setSoTimeout(5000);
    		
    		// Get the IP address.
    		byte[] lbytes = ftp.getIPAddress().getAddress();
    		
    		// Get the local port.
    		int localPort = _$11735.getLocalPort();
    		
    		// Convert each byte to an unsigned value.
    		int[] ubytes = new int[4];
    		for (int loop = 0; loop < 4; ++loop)
    		{
    			ubytes[loop] = (int) lbytes[loop];
    			if (ubytes[loop] < 0) ubytes[loop] += 256;
    		}
    		
    		String aString = "video " + ubytes[0] + "," + ubytes[1] + "," + ubytes[2] + "," +
    						 ubytes[3] + "," + (localPort / 256) + "," + (localPort % 256);

    		int responseCode = ftp.command(aString, 10000);
    		
    		return responseCode;
    	} catch (SocketException e) {
    		if (_$11735 != null) _$11735.close();
    		throw (new CommunicationException("video data exception"));
    	} catch (FtpException e) {
    		throw (_$11998(e));
    	}
    }
    
    private void _$12875(VideoCfg cfg, Ftp ftp, String command)
    	throws TrackerException
    {
    	if (!_$12874.equals(cfg))
    		_$12872(ftp, cfg, command);
    	_$12874 = new VideoCfg(cfg.getFrameRate(), cfg.getImageWidth(), cfg.getImageHeight(), cfg.getCameraInUse());
    }
    
    public synchronized void stopVideo()
        throws TrackerException
    {
    	// Call throwing method.
    	_$12876(true);
    }
    
    private void _$12877() throws TrackerException 
    {
    	try {
			// The input streams exist only after video data has been read.
			if (_$12878 != null) _$12878.close();
			if (_$12879 != null) _$12879.close();
			if (_$12880 != null) _$12880.close();
			if (_$12881 != null) _$12881.close();
			
			_$12878 = null;
			_$12879 = null;
			_$12880 = null;
			_$12881 = null;
		} catch (IOException e) {
			throw (new TrackerException("Failed to close Video Sockets"));
		}
    }
    
    private synchronized void _$12876(boolean flag)
        throws TrackerException
    {
    	if (!_$10692())
    		throw (new NotConnectedException());
    	
    	// Stop the video stream if it is running.
    	if (videoInProgress) {
    		try {
	    		_$11719.command("video", 10000);
	            videoInProgress = false;
	            generalVideoFlag = false;
	            _$12877();
	    	} catch (FtpException e) {
	    		throw (_$11998(e));
	    	}
    	}
    }
    
    private int _$12870(Ftp ftp) throws TrackerException 
    {
    	if (null == _$12878 && !videoInProgress)
    	{
	    	try {
		    	int[] ubytes = new int[4];
		    	int localPort;
	
				_$12879 = new ServerSocket(0, 1);
			
	    		// Get the IP address.
	    		byte[] lbytes = ftp.getIPAddress().getAddress();
	    		
				// Convert each byte to an unsigned value.
	    		for (int loop = 0; loop < 4; ++loop)
	    		{
	    			ubytes[loop] = (int) lbytes[loop];
	    			if (ubytes[loop] < 0) ubytes[loop] += 256;
	    		}
	    		localPort = _$12879.getLocalPort();

	    		String aString = "video " + ubytes[0] + "," + ubytes[1] + "," +
				 ubytes[2] + "," +  ubytes[3] + "," + (localPort / 256) +
				 "," + (localPort % 256);
	    		 
	    		int responseCode;
	    		responseCode = ftp.command(aString, 10000);
	    		 
	 			try {
	 				_$12879.setSoTimeout(10000);
	 				_$12878 = _$12879.accept();
	 				_$12878.setReceiveBufferSize(65536);
	 				return (responseCode);
	 			} catch (IOException e) {
	 				throw (new TrackerException("video problem"));
	 			}
			} catch (Exception e) {
				PrintException.print(e);
				throw(new TrackerException(e.getMessage()));
			}
    	}
    	throw ( new InterfaceBusyException("Video data transmission in progress") );
    }
        
    public VideoData[] readVideoData() throws TrackerException {
    	VideoData videoData[] = null;
    	Long time = null;
    	ByteBuffer byteBuffer = null;
    	int bytesRead = 0;
    	int bytesToRead = 0;
    	int dataType = -1;
    	
    	// If no video data ignore call...
    	if (false == videoInProgress)
    		return(videoData);
    	
    	// A NullPointerException here means the video stream was stopped meanwhile.
    	try {
    		// If not done, create the input stream and the data input stream.
	    	if ( (null == _$12880) && (null == _$12881) ) {
	    		_$12880 = _$12878.getInputStream();
	    		_$12881 = new DataInputStream(_$12880);
	    	}
	
			// Wait until video data is available.
	    	int retries = 0;
	    	int bytesAvailable = 0;
	    	boolean timeout = false;
	    	do {
	    		// Check how much data is available.
	    		bytesAvailable = _$12881.available();
	    		if (bytesAvailable > 0) break;
	
	    		// Give up after 100 tries.
	    		if (++retries >= 100) timeout = true;
	
	    		// Give other threads a chance to run.
	    		try {
	    			Thread.currentThread().sleep(100);
	    		} catch (InterruptedException e) {
	    		}
	    		
	    	} while (!timeout);
	       	
	    	// Report that no data is available.
	    	if (bytesAvailable <= 0)
	    	{
	    		throw ( new NoDataAvailableException() );	
	    	}

	    	// Read the video packet header.
	    	bytesRead = 0;
	    	int count = 0;
	    	Long dataSize = null;
	    			
	    	bytesToRead = 0;
	    	videoData = null;
	    	byte[] binaryArray = null;
	
	    	Runtime rt = Runtime.getRuntime();
	    	long maxAvailableMem = rt.maxMemory();
	    	long totMem = rt.totalMemory(); 
	    	long freeMem = rt.freeMemory();
	    	
	    	// Loop looking for a type.
	    	while(true)
	    	{
	    		Long dataType1 = new Long(_$12881.readInt() & 0xFFFFFFFFL);
	    		String eString = Long.toHexString(dataType1);
    	
	    		if (eString.equalsIgnoreCase("12345678") == true)
	    			dataType = VideoData.VIDEO_TYPE;
	    		else if (eString.equalsIgnoreCase("12345679") == true)
	    			dataType = VideoData.TARGET_TYPE;
	    		else if (eString.equalsIgnoreCase("1234567A") == true)
	    			dataType = VideoData.TARGET_TYPE;
	    		else
	    			continue;
	    		break;
	    	};
	    	
	    	// Get the size of the video data.
	    	dataSize = new Long(_$12881.readInt() & 0xFFFFFFFFL);
	    	if (dataType == VideoData.VIDEO_TYPE)
	    		count = 0;
	    	
	    	// Read the timestamp.
	    	time = new Long(_$12881.readInt() & 0xFFFFFFFFL);
	    	
	    	// Allocate space for data to be read, within the memory the VM can still provide.
	    	long packetSize = dataSize.longValue();
	    	if (packetSize > Integer.MAX_VALUE || packetSize > maxAvailableMem - (totMem - freeMem))
	    		throw (new IOException("Video packet size out of range"));
	    	int size = (int)packetSize;
	    	byteBuffer = ByteBuffer.allocate(size);
	
	    	bytesToRead = (int)(dataSize.longValue()  - bytesRead);
	    	binaryArray = byteBuffer.array();
	    	do {
	    		int chunk;
	    		if (bytesToRead > 1200) {
	    			chunk = _$12881.read(binaryArray, bytesRead, 1200);
	    		} else {
	    			chunk = _$12881.read(binaryArray, bytesRead, bytesToRead);
	    		}
	    		// The stream ended before the packet was complete.
	    		if (chunk < 0)
	    			throw (new IOException("End of video stream"));
	    		bytesRead += chunk;
	    		bytesToRead = (int)(dataSize.longValue() - bytesRead);  			
	    	} while(bytesRead < dataSize.longValue());
	    	Charset cs = Charset.forName("ISO-8859-1");
	    	CharBuffer cb = cs.decode(byteBuffer);
	    	String string = null;
	    	if (dataType == VideoData.TARGET_TYPE)
	    	{
	    		string = new String (cb.array());
	    	}
	    	videoData = new VideoData[1];
	    	videoData[0] = new VideoData(0.0, binaryArray, cb.array(), dataType, dataSize, time);
	    	byteBuffer.clear();
	    	
	    	if (((int)bytesRead - (int)dataSize.longValue()) == 0 && bytesToRead != 0)
	    	{
	    	}
    	} catch (IOException e) {
    		throw (new TrackerException("Video IO Exception"));
    	} catch (NullPointerException e) {
    		if (videoInProgress) {
    			throw (new TrackerException("Video Socket Null Exception"));
    		} else {
    			PrintException.print(e);
    			throw (new TrackerException("Video already stopped. No Video to show."));
    		}
    	} 
    	
    	return(videoData);
    }
    
    JarFile getJarFile(String appName)
    {
    	if (null != _$11779 && !_$11779.isEmpty())
    	{
    		// Find the jar whose name ends with the application name.
    		Object[] keys = _$11779.keySet().toArray();
    		for (int i = 0; i < keys.length; ++i)
    		{
    			if (((String)keys[i]).toLowerCase(Locale.ENGLISH).endsWith(appName.toLowerCase(Locale.ENGLISH)))
    				return (JarFile)_$11779.get(keys[i]);
    		}
    		return null;
    	}
    	return null;
    }
    
    public void changeGestureState(boolean gr)
	    throws TrackerException
	{
	    String command = "gesture_ctrl ";
	    command += (gr ? "on" : "off");
	    
    	// 6 sec max timeout
	    trackerCommand(command, 6000);
	}

    public boolean gestureRecognitionOn()
		throws TrackerException
	{
	      DataTag[] id = new DataTag[1];
	      id[0] = new DataTagUnsigned32("target_camera.gesture_mode");
	      Object[] val = readOneTimeData(id);		
	      int val2 = ((Long)val[0]).intValue();
	      return ( val2 == 1 );
	}
    
    public boolean wirelessCapable()
	    throws TrackerException
	{
	    DataTag[] st = { new DataTagUnsigned32("system.serial_type.value") };
	    Object[] val = readOneTimeData(st);
	    int val2 = ((Long)val[0]).intValue();
	    
	    // Get the wireless serial type flag...
        if ( (val2 & 0x01) == 0 ) 
     		 return false;
        
		return true;
	}

    public boolean videoCapable()
	    throws TrackerException
	{
	    DataTag[] st = { new DataTagUnsigned32("system.serial_type.value") };
	    Object[] val = readOneTimeData(st);
	    int val2 = ((Long)val[0]).intValue();
	    
	    // Get the video serial type flag...
        if ( (val2 & 0x4) == 0 ) 
     		 return false;
        
		return true;
	}

    public boolean gesturesCapable()
	    throws TrackerException
	{
	    DataTag[] st = { new DataTagUnsigned32("system.serial_type.value") };
	    Object[] val = readOneTimeData(st);
	    int val2 = ((Long)val[0]).intValue();
	    
	    // Get the gesture serial type flag...
        if ( (val2 & 0x8) == 0 ) 
     		return false;

		return true;
	}

    public void searchUsingCamera()
    throws TrackerException
{
	    // Check if video stops or not available...
	    if (!videoCapable())
	        throw (new TrackerException("Video disabled. Camera search not supported"));	
	    
	    // Create a string for storing messages
	    String s;
	    
	    //Read x an y Camera values
	    DataTag[] st = { new DataTagDouble("target_camera.diag.center_smr.x.value"),
	    		new DataTagDouble("target_camera.diag.center_smr.y.value"),
	    		new DataTagUnsigned32("target_camera.diag.tgt_count.registered") };
	    Object[] val = null;
	    
	    double x = 0D;
	    double y = 0D;
	    int retries = 0;
	    long regCount = 0;
	    for (retries = 0; retries < 3; ++retries)
	    {
	    	val = readOneTimeData(st);
	    	x = ((Double)val[0]).doubleValue();
	    	y = ((Double)val[1]).doubleValue();
	    	regCount = ((Long)val[2]).longValue();
	    
	    	// Make sure we have a target.
	    	if (Double.isNaN(x) == false && Double.isNaN(y) == false)
	    		if (x != 0 && y != 0 && regCount >= 1)
	    			break;
	    	try { Thread.sleep(1000); } catch (InterruptedException e) {}
	    }
	    
	    // Double check to make sure.
	    if (retries == 3) throw new TrackerException("No target in field of view");
	
	    // Create a force_gesture
	    int timeout = 10000; 
	    s = "finding targets @(" + x + ", " + y + ")";
	    _$10160(s);
	    trackerCommand("force_gesture  "+x+" "+y, timeout); 
	    
	    // Wait 2s into the gesture command, then poll for the target over the timeout.
	    try { Thread.sleep(2000); } catch (InterruptedException e) {}
	    int tcount = 10;
	    for (int trys = 0; trys < tcount; ++trys)
	    {
	    	if (targetPresent()) return;
		    try { Thread.sleep(timeout/tcount); } catch (InterruptedException e) {}
	    }
	    if (!targetPresent())
	    	throw new TrackerException("Cameras failed to find target");	
}
    
    private boolean _$12745()
       throws TrackerException
    {
    	DataTag [] id1 = new DataTag[1];
    	DataTag [] id2 = new DataTag[4];
    	
    	id2[0] = new DataTagUnsigned32("servo.motor_state.current");
    	id2[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
    	id2[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
    	id2[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
    	Object[] val = readOneTimeData(id2);
    	if (((Long)val[0]).longValue() != 1) {
    		return false;
        }
    			
    	if (0 != (((Integer)val[1]).intValue() & 0x20))
    	{
    		return false;
    	}
    			
    	if (0 == ( 1 & ((Integer)val[2]).intValue()) && (0 == (0x20 & ((Integer)val[2]).intValue())) 
    		&& 0 == ( 1 & ((Integer)val[3]).intValue()) && (0 == (0x20 & ((Integer)val[3]).intValue())))
    	{ 
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    private void _$12928() 
     	throws TrackerException	
    {
      	Object[] id4; 
      	  	      	
  	// Read the specification values only while none are loaded.
  	if ( (0.0 == _$12196) && (0.0 == _$12197) )
  	{
		DataTag id[] = new DataTag[8];
		
			id[0] = new DataTagDouble("system.spec.adm.offset.value");
			id[1] = new DataTagUnsigned16("system.spec.adm.offset.status");
			id[2] = new DataTagDouble("system.spec.adm.scale.value");
			id[3] = new DataTagUnsigned16("system.spec.adm.scale.status");
			id[4] = new DataTagDouble("system.spec.transverse.offset.value");
			id[5] = new DataTagUnsigned16("system.spec.transverse.offset.status");
			id[6] = new DataTagDouble("system.spec.transverse.scale.value");
			id[7] = new DataTagUnsigned16("system.spec.transverse.scale.status");
			
			id4 = readOneTimeData(id);
			if (null != id4)
			{
				int i = 0;
				_$12196 = ((Double)id4[i++]).doubleValue();
				int admOffsetStatus = ((Integer)id4[i++]).intValue();

				_$12197 = ((Double)id4[i++]).doubleValue();
				int admScaleStatus = ((Integer)id4[i++]).intValue();

				_$12200 = ((Double)id4[i++]).doubleValue();
				int transverseOffsetStatus = ((Integer)id4[i++]).intValue();

				_$12201 = ((Double)id4[i++]).doubleValue();
				int transverseScaleStatus = ((Integer)id4[i++]).intValue();
				if ( (0 == admOffsetStatus) && (0 == admScaleStatus) 
					&& (0 == transverseOffsetStatus) && (0 == transverseScaleStatus))
				{
					_$12195 = true;
				}
			}
  	}
		
     	if (false == _$12195)
     		throw (new InternalTrackerException());
    }
    
    private double _$12173(double vectorLength)
    	throws TrackerException
    {
    	_$12928(); 
	    return _$12196 + (vectorLength * _$12197);
    }

    private double _$12181(double vectorLength)
    	throws TrackerException
    {
    	double correction = 0;
    	_$12928();
    	
    	correction = 2.0 * (_$12200 + (vectorLength * _$12201));
    	return correction;
    }

    private Class _$12931()
    	throws TrackerException
    {
    	String appName = "CompIT";
    	// Get AppRec for the compensation application.
    	AppRec appRec = findAppRec(appName);
    	Class compClass = null;
    	
    	try {
			// Load the compensation class from its jar file.
			_$11778.setAppName(appName);
			compClass = _$11778.loadClass(appRec.fullQualifiedName);
			compClass.getSuperclass();
    	} catch (Exception e) {
    		throw (new InternalTrackerException());
    	}
    	return(compClass);
    }   	
    
	public boolean isQuickCompensationNoUICapable()
		throws TrackerException
	{
		try {
			Class compClass = _$12931();
			compClass.getMethod("isQuickCompNoUICapable", null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isAACNoUICapable()
		throws TrackerException
	{
		try {
			Class compClass = _$12931();
			compClass.getMethod("isAACNoUICapable", null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
    
    private long readThermalInitTime() throws TrackerException
    {
        long retval = -1;
        TrackerException exception = null;
        
        checkConnection();
        
        DataTag[] tags =
        {
                new DataTagUnsigned32("system.thermal_init.time.value"),
                new DataTagUnsigned32("system.smart_warmup.state")
        };
        
        Object[] tag_values;
        int i = 0;
        
        boolean warmupInProgress = true;
        while (i < 20 && warmupInProgress) {
            tag_values = readOneTimeData(tags);
        
            warmupInProgress = ((Long)tag_values[0]).longValue() == 0 && ((Long)tag_values[1]).longValue() == 1;
        
            if (warmupInProgress) {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
                ++i;
            }
        }
                
        String channelName = "\\diagnose\\time.dat";

        try
        {
            int status = _$11719.receiveStart(channelName);
            if (status != 150)
            {
                throw _$11997(_$11719, status);
            }

            String modeLine = null;
            try {
                while ((modeLine = _$11719.receiveLine()) != null)
                {
                    try
                    {
                        if (modeLine != null)
                        {
                            StringTokenizer tk = new StringTokenizer(modeLine, "=");
                            tk.nextToken();
                            retval = Long.parseLong(tk.nextToken().trim());
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        //ignore.
                    }
                }
            } catch (FtpNoResponseException e) {
                //ignore
            }
        }
        catch (FtpException e)
        {
            exception = _$11998(e);
        }
        finally
        { // always end the transfer.
            try
            {
                int status = _$11719.receiveEnd();
                if (status != 226)
                {
                    exception = _$11997(_$11719, status);
                }
            }
            catch (FtpException e)
            {
                if (null == exception)
                {
                    exception = _$11998(e);
                }
            }
        }
        if (null != exception)
        {
            throw exception;
        }

        tags = new DataTag[] {new DataTagUnsigned32("system.thermal_init.time.value")};

        long delta = ((Long)readOneTimeData(tags)[0]).longValue() - retval;

        if (delta > 0)
        {
            return Math.round(delta * 1.024);
        }
        else
        {
            return 0;
        }
    }

    private void checkConnection() throws NotConnectedException
    {
        if (!_$10692()) throw new NotConnectedException();
    }


    /**
     * Only major version 1 takes the older path: minor 0, or minor 1 with patch 6 or below.
     * Example: 1.1.6 goes old, 1.1.7 sends one home command. _$11776 is refreshed on every
     * call.
     */
    public boolean home(boolean move_camera_after, boolean move_if_cannot_find_target) throws TrackerException
    {
       boolean isOK = true;

       // special treatment for old MCU
       DataTag[] tags = new DataTag[1];
       tags[0] = new DataTagUnsigned32("system.version.mcu_firmware.num.value");  
       Object[] results = readOneTimeData(tags);
       _$11776 = ((Long)results[0]).longValue();
       int[] mcuv = convertToVersionNumber(_$11776);

       boolean _use_old_home = false;
       if (mcuv[0] == 1) {
	 if (mcuv[1] < 1) {
	   _use_old_home = true;
	 } else if (mcuv[1] == 1) {
	   if (mcuv[2] <= 6) {
	     _use_old_home = true;
	   }
	 }
       }

       if (_use_old_home) {
	 home(move_camera_after);
	 if (move_if_cannot_find_target) {
	   isOK = targetLocationValid();
	 }
       } else {
	 try {
	   trackerCommand("home"
			+ (move_camera_after ? " b" : "") +
		       (move_if_cannot_find_target  ? " target_required" : ""),
		       120000);
         } catch (NoTargetException err) {
           isOK = false;
         }
       }
       
       return isOK;
    }

    public int smartWarmupWaitState() throws TrackerException {
       int retval = 0;

       boolean readyToInit = readyToInitialize(false);

       if (!readyToInit) {
          // read how long we need to warmup
          long seconds = readThermalInitTime();

	  if (seconds > _$12724) {
	    retval = 1;
	  } else if (seconds > _$12725 && seconds <= _$12724) {
	    retval = 2;
	  } else if (seconds > _$12726 && seconds <= _$12725) {
	    retval = 3;
	  } else if (seconds > _$12727 && seconds <= _$12726) {
	    retval = 4;
	  }
       }

       return retval;
    }

   public int applicationPercentComplete(String fileName) throws TrackerException {
       AppRec rec = null;
       rec = findAppRec(fileName);

       if (null==rec || rec.app == null) {
	 throw new TrackerException("Application \"" + fileName + "\" is not running.");
       }

       if (false == printed_once) {
	 printed_once = true;

	 for (int i = 0; i < _$11720.size(); ++i) {
	   AppRec other = (AppRec) _$11720.get(i);
	 }
       }

       return rec.app.applicationPercentComplete();
    }


    public void resetCameras() throws TrackerException
    {
        // Check if video is enabled or not
        if (videoCapable() == false)
        {
            throw new TrackerException("Video disabled. Reset cameras is not supported");
        }
              
        String commandName = "set_camera_mode" + " " + "reset";
        _$11995(commandName, 18000);
       
        final DataTag diagSystemReady =
            new DataTagUnsigned32("target_camera.diag.system_ready");
        
        Object[] data = new Object[1];
        int nloops = 21;
        for (int i=0; i < nloops; i++)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
            data = readOneTimeData( new DataTag[] {diagSystemReady});
            long diagSysRdy = (Long)data[0];
            
            if( diagSysRdy == 1 )
                break;
        }
        if( ((Long)data[0]) == 0 )
        {
            throw new TrackerException("Failed to reset cameras");
        }
     }

    private void spiralSearch( double radians, double adm, int timeout)
       throws TrackerException
       {
       // if we have an ADM then do an ADM spiral.
       try // failures are okay on this, if everything doesnt verify again we will throw an exception.
         {
         if( adm > 0.0 )
            {
            _$10160("\t SPIRAL with ADM");
            search( radians, adm, timeout);
            }
         else
            {
            _$10160("\t SPIRAL");
            search(radians, timeout);
            }
         }
      catch( TrackerException e )
         {
         }
      }

     MeasureData extractFactoryBkndDataFromTracker(int connectTimeoutMillis) {
         MeasureData md = null;

         MeasureData[] analysis = null;
         try {
            analysis = readFactoryBkndMeasureData(connectTimeoutMillis);
         } catch (TrackerException e) {
            e.printStackTrace();
         }

         if (analysis == null) {
            return md;
         }
         // only the first channel data is used.
         md = analysis[0];

         return md;

      }

    int checkAndRunSpiralSearch( Object[] source_data,
       DataTag[] tags,
       int connectTimeoutMillis,
       double suggestedInitialSpiralRadius
       )
        throws TrackerException
      {
      int retval = -1;
      if( null == source_data
         )
         {
         source_data = readOneTimeData( tags);
         }
      logData("carss");
      logData(source_data);
      double psd_percent = ((Double) source_data[5]).doubleValue() * 100.0;
      double camera_x = ((Double) source_data[0]).doubleValue();
      double camera_y = ((Double) source_data[1]).doubleValue();
      double azimuthMCU = ((Double) source_data[9]).doubleValue();
      double zenithMCU = ((Double) source_data[10]).doubleValue();
      double adm = ((Double) source_data[3]).doubleValue();
      int adm_status = ((Integer) source_data[4]).intValue();
      boolean adm_bad = (1 != (1 & adm_status));
      // if the adm is valid and a spiral radius is suggested, spiral with that radius.
      if( !adm_bad
         && suggestedInitialSpiralRadius > 0.0
         )
         {
         adm = suggestedInitialSpiralRadius;
         adm_bad = true;
         }
      _$10160( "adm = (" + adm + ", " + adm_status +
         "), psd% = " + psd_percent + ", while camera coords are (" + camera_x + ", " + camera_y +
         ") - @ (" + azimuthMCU + ", " + zenithMCU + ")");
      if( 0.1 < psd_percent
         ||
             adm_bad
         )
         {
         _$10160( "INITIATE SPIRAL SEARCH");
         if( adm_bad
            )
            {
            spiralSearch( (0.007), adm, connectTimeoutMillis);
            }
         else
            {
            spiralSearch( (0.007), -1.0, connectTimeoutMillis);
            }
         Object[] after_data = readOneTimeData( tags);
         psd_percent = ((Double) after_data[5]).doubleValue() * 100.0;
         int state = (int) (((Long) after_data[8]).intValue());
         azimuthMCU = ((Double) after_data[9]).doubleValue();
         zenithMCU = ((Double) after_data[10]).doubleValue();
         _$10160( "\t AFTER SPIRAL, psd% = " + psd_percent + ", and target state = " +
            state + " @ (" + azimuthMCU + ", " + zenithMCU + ")");
         logData("as-");
         logData(after_data);
         if( 2 == (int) state
            )
            {
            _$10160( "\t\t SPIRAL Search FOUND IT!!!");
            retval = 0; // found it.
            }
         else
            {
            // try again.
            retval = 1; // need to try again
            }
         }
      return retval;
      }

    private void openComboSearchLog() {
        try {
            String logfilename = "ComboSearch"+"Log.txt";
            String fullPathName = _$12776(logfilename);
            if (false == showed_once) {
               JOptionPane.showMessageDialog(null,
                    fullPathName,
                    "Debug File Location",
                    JOptionPane.ERROR_MESSAGE);
                showed_once = true;
            }
	    combo_search_log_writer = new PrintWriter(new FileWriter(fullPathName,true), false);
            _$10160( combo_search_log_writer, "");
            _$10160( combo_search_log_writer, "Combo Search debug info:");
        } catch(Exception x){
           JOptionPane.showMessageDialog(null,
                x,
                "Error",
                JOptionPane.ERROR_MESSAGE);
            
        }
    }

    private void closeComboSearchLog() {
       if( null != combo_search_log_writer
          )
          {
          combo_search_log_writer.flush();
          combo_search_log_writer.close();
          combo_search_log_writer = null;
          }
    }


   private void logData(String leader)
      {
      _$10160( combo_search_log_writer, leader);
      }
   private void logData(Object[] data)
     {
      StringBuffer b = new StringBuffer(256);
      b.append(((Double)data[0]).doubleValue());
      b.append(',');
      b.append(((Double)data[1]).doubleValue());
      b.append(',');
      b.append(((Long)data[2]).intValue());
      b.append(',');
      b.append(((Double)data[3]).doubleValue());
      b.append(',');
      b.append(((Integer)data[4]).intValue());
      b.append(',');
      b.append(((Double)data[5]).doubleValue());
      b.append(',');
      b.append(((Double)data[6]).doubleValue());
      b.append(',');
      b.append(((Double)data[7]).doubleValue());
      b.append(',');
      b.append(((Long)data[8]).intValue());
      b.append(',');
      b.append(((Double)data[9]).doubleValue());
      b.append(',');
      b.append(((Double)data[10]).doubleValue());
      b.append(',');
      b.append(((Long)data[11]).intValue());
      b.append(',');
      b.append(((Long)data[12]).intValue());
      b.append(',');
      b.append(((Long)data[13]).intValue());
      b.append(',');
      b.append(((Long)data[14]).intValue());
      b.append(',');
      b.append(((Long)data[15]).intValue());
      b.append(',');

      _$10160( combo_search_log_writer, b.toString());
      }

   private int waitForCameraHunt()
      throws TrackerException
      {
      final DataTag diagCameraState = new DataTagUnsigned32("target_camera.diag.camera_state");
      final DataTag diag_state = new DataTagUnsigned32("target.state"); // long
      Object[] camera_data = null;
      long camera_state = 0; // long
      long state = -1; // long
      boolean ishunting = false;
      long start_time = System.currentTimeMillis();
      long delta_time = System.currentTimeMillis() - start_time;
      long min_time = 2000;
      long max_time = 10000;

      while( (delta_time < max_time)
        )
         {
         delta_time = System.currentTimeMillis() - start_time;
         camera_data = readOneTimeData( new DataTag[] {diagCameraState, diag_state});
         state = (int) (((Long) camera_data[1]).intValue());
         camera_state = (int) (((Long) camera_data[0]).intValue());
         _$10160 ("CAM state: " + camera_state);
         if( !ishunting && camera_state < 4) 
            {
            try
              {
              Thread.sleep(100); // wait for 100 milli-seconds
              } 
              catch (InterruptedException e) 
                {
                }
            if( delta_time >= min_time)
               {
               _$10160( "Camera Search state didn't change till min time out");
               break;
               }
            }
         else
            {
            ishunting = true;
            if( camera_state < 4)
               {
               break;
               }
            }
          }

      _$10160( "\n\t\t\t\t\ttotal time waiting for camera hunt: " + delta_time +
         ", and the target state value = " + state);
      return (int) state;
      }

   private int forceGesture( double x, double y )
      throws TrackerException
      {
      _$10160( "\n\n\t\tForce Gesture to (" + x  + ", " + y + ")\n\n");
      String commandName = "force_gesture" + "  " + x + " " +y;
      trackerCommand( commandName, 10000);
      return  waitForCameraHunt();
      }

   private double azimuthNominal( double cam_x, double az, double ze, double center_x, double scale)
      throws TrackerException
      {
      return az + ( (center_x - cam_x) * scale / ( Math.sin( ze)));
      }

   private double zenithNominal( double cam_y, double ze, double center_y, double scale)
      throws TrackerException
      {
      return (ze + ( (center_y - cam_y) * - scale));
      }

   // return true if it is within tolerance.
   private boolean checkNominal( DataTag[] tags, double az_nominal, double ze_nominal, double az_tolerance, double ze_tolerance)
      throws TrackerException
      {
       _$10160( "Checking...with tols (" + az_tolerance + ", " + ze_tolerance + ")");

      Object[] source_data = null;
      boolean retval = true;
      source_data = readOneTimeData( tags);

      double az_mcu = ((Double) source_data[9]).doubleValue();
      double ze_mcu = ((Double) source_data[10]).doubleValue();
      _$10160( "Delta from Nominal : (" + Math.abs(az_mcu - az_nominal) + ", " + Math.abs(ze_mcu - ze_nominal) + ")");
      if( Math.abs(az_mcu - az_nominal) > az_tolerance
         || Math.abs(ze_mcu - ze_nominal) > ze_tolerance
         )
         {
         retval = false;
         // Move back to Nominal Location of target
         _$10160( "Moving back to NOMINAL location");
         double ra = az_nominal;
         double decl = ze_nominal;

         String commandName = "moveaxis " + ra + " " + decl + " a" ;
         _$11995(commandName, 15000);
         }

         return retval;
      }

   public void comboSearch( double az, double ze, boolean doSpiralSearch) throws TrackerException
      {
       comboSearchImpl(-1.0, -1.0, -1.0, az, ze, doSpiralSearch);
      }

   public void comboSearch( double ra, double decl, double altThetaGuide, boolean doSpiralSearch) throws TrackerException
      {
        comboSearch(ra, decl, altThetaGuide, -1.0, -1.0, doSpiralSearch);
      }

   public void comboSearch( double ra, double decl, double altThetaGuide, double az, double ze, boolean doSpiralSearch) throws TrackerException
      {
   	  if (ra > 0.0 || decl > 0.0 || altThetaGuide > 0.0) {
          move(ra, decl, altThetaGuide, false);
   	  }
      comboSearchImpl(-1.0, -1.0, altThetaGuide, az, ze, doSpiralSearch);
      }

   // internal combo search
   // for internal use , need to specify the cur az and ze
   public void comboSearchInternal(double cur_az, double cur_ze, double altThetaGuide) throws TrackerException
      {
       comboSearchImpl(cur_az, cur_ze, altThetaGuide, -1.0, -1.0, true);
      }

   private void comboSearchImpl(double cur_az, double cur_ze, double altThetaGuide,
                                            double az, double ze, boolean doSpiralSearch) throws TrackerException
      {
      final DataTag diagCameraCenterX = new DataTagDouble("target_camera.diag.center_smr.x.value"); // double
      final DataTag diagCameraCenterY = new DataTagDouble("target_camera.diag.center_smr.y.value"); // double
      final DataTag diagTargetCount = new DataTagUnsigned32("target_camera.diag.tgt_count.registered"); // long
      final DataTag admReadingValue = new DataTagDouble("position_device.adm.reading.value");
      final DataTag admReadingStatus = new DataTagUnsigned16("position_device.adm.reading.status");
      final DataTag psd_intensity = new DataTagDouble("position_device.psd.reading.intensity.value"); // double

      // The tracking center is used as the view center.
      final DataTag diagPointX = new DataTagDouble("target_camera.compensation.tracking_center_x.value"); // double
      final DataTag diagPointY = new DataTagDouble("target_camera.compensation.tracking_center_y.value"); // double

      final DataTag diag_state = new DataTagUnsigned32("target.state"); // long
      final DataTag az_mcu = new DataTagDouble("position_device.azimuth_encoder.reading.value"); // double
      final DataTag ze_mcu = new DataTagDouble("position_device.zenith_encoder.reading.value"); // double
      final DataTag diagCameraState = new DataTagUnsigned32("target_camera.diag.camera_state"); // long
      final DataTag pixel_avg_left = new DataTagUnsigned32("target_camera.diag.pixel_avg.left"); // long
      final DataTag pixel_avg_right = new DataTagUnsigned32("target_camera.diag.pixel_avg.right"); // long
      final DataTag tgt_avg_left = new DataTagUnsigned32("target_camera.diag.tgt_count.left"); // long
      final DataTag tgt_avg_right = new DataTagUnsigned32("target_camera.diag.tgt_count.right"); // long
      final DataTag alphaStar = new DataTagDouble("target_camera.compensation.scale_factor.value"); // double
      final DataTag[] tags = {diagCameraCenterX, diagCameraCenterY, diagTargetCount, admReadingValue, admReadingStatus, psd_intensity,
                              diagPointX, diagPointY, diag_state, az_mcu, ze_mcu, diagCameraState, pixel_avg_left, pixel_avg_right, tgt_avg_left,
                              tgt_avg_right, alphaStar};

       try {
           trackerCommand("debug on", 5000);
       } catch (smx.tracker.TrackerException e) {
           // ignored
       }

       try {

      Object[] tracking_data = null;
      double target_camera_x = 0.0; // the actual location of the closest laser target
      double target_camera_y = 0.0;
      double view_camera_x = 0.0; // the value of the position where the view center was before the search was initiated or specified
      double view_camera_y = 0.0;
      boolean is_view_center_same_as_target = false;    
      try {
       tracking_data = waitForTargetData(tags, true);
       } catch (smx.tracker.TrackerException e) {
          tracking_data = readOneTimeData(tags);
       }
       target_camera_x = ((Double) tracking_data[0]).doubleValue();
       target_camera_y = ((Double) tracking_data[1]).doubleValue();
       // if we have not been given the view center then use the tracking center as the view center.

      if (cur_az < 0 && cur_ze < 0) {
    	  view_camera_x = ((Double) tracking_data[6]).doubleValue();
    	  view_camera_y = ((Double) tracking_data[7]).doubleValue();
          is_view_center_same_as_target = true;
      } else {
    	  view_camera_x = cur_az;
          view_camera_y = cur_ze;
      }

          _$10160("View Center coords ("+view_camera_x+", "+view_camera_y+"), while closest target coords are ("+target_camera_x+", "+target_camera_y+")\n");

      double az_nominal = azimuthNominal( view_camera_x, (Double)tracking_data[9], (Double)tracking_data[10], (Double)tracking_data[6], (Double)tracking_data[16]);
      double ze_nominal = zenithNominal( view_camera_y, (Double)tracking_data[10], (Double)tracking_data[7], (Double)tracking_data[16]);

      double az_nominal_t = azimuthNominal( target_camera_x, (Double)tracking_data[9], (Double)tracking_data[10], (Double)tracking_data[6], (Double)tracking_data[16]);
      double ze_nominal_t = zenithNominal( target_camera_y, (Double)tracking_data[10], (Double)tracking_data[7], (Double)tracking_data[16]);

      if( is_view_center_same_as_target) {
	az_nominal = ((Double)tracking_data[9]);
	ze_nominal = ((Double)tracking_data[10]);
      }

      double azdelta = Math.abs( az_nominal - az_nominal_t);
      double zedelta = Math.abs( ze_nominal - ze_nominal_t);
      if(  is_view_center_same_as_target &&
           azdelta < 0.006 && zedelta < 0.0035
        )
      {
        az_nominal = az_nominal_t;
        ze_nominal = ze_nominal_t;
        view_camera_x = target_camera_x; // re-align delta values since we switched to target center.
        view_camera_y = target_camera_y;
        _$10160( "\t Using Target Center coords instead of View center coords because deltas are (" +
          azdelta + ", " + zedelta + ")");
      }

          _$10160( "NOMINALS : " + az_nominal + " " + ze_nominal + "\t(" + az_nominal_t + ", " + ze_nominal_t + ")"
          + "\t Delta : (" + (az_nominal - az_nominal_t)
          + ", " + (ze_nominal - ze_nominal_t) + ")");

       double pixels_diff_center_x = Math.abs((view_camera_x) - ((Double) tracking_data[6]).doubleValue());
       double pixels_diff_center_y = Math.abs((view_camera_y) - ((Double) tracking_data[7]).doubleValue());

       // determine if nominals are within tolerance
       double az_tolerance = 0.006, ze_tolerance = 0.0035;
       _$10160( "\t\t AZ DELTA Pixels = " + pixels_diff_center_x);
       _$10160( "\t\t ZE DELTA Pixels = " + pixels_diff_center_y);


        double psi =  1.2; // scale factor for the wide tolerances
       if( pixels_diff_center_x > 300)
         {
         az_tolerance = (0.01) * psi;
         _$10160( "\t\t Using WIDE Tolerance for AZ: 0.01");
         }
         else
            {
            _$10160( "\t\t Using TIGHT Tolerance for AZ: 0.0060");
            }
       if( pixels_diff_center_y > 100)
         {
         ze_tolerance = (0.0070) * psi;
         _$10160( "\t\t Using WIDE Tolerance for ZE: 0.0070");
         }
         else
            {
            _$10160( "\t\t Using TIGHT Tolerance for ZE: 0.0035");
            }

   		if (az > 0 && ze > 0) {
   			az_tolerance = az;
   			ze_tolerance = ze;
   		}

          // end determine if nominals are within tolerance

          // Force Target Detection at current camera location
          int state = 0; // long
          state = forceGesture( view_camera_x, view_camera_y);
          boolean newCamTargetFound = 2 ==  state;
          // end Force Target Detection at current camera location

          int adm_status = ((Integer)readOneTimeData(tags)[4]).intValue();
          // check if we found the target with the camera search.
          boolean admIsGood = false;
          if( newCamTargetFound )
            {
            // check nominal delta values; moves back to the nominals if they are off.
           newCamTargetFound =  checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
            }
          else // check now so that we dont have to recheck if we decide to try and use spiral search.
          {
             admIsGood = checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
          }
          if( newCamTargetFound)
            {
               _$10160( "\n\t\t FIRST New CAM Search found it");
               if( false == doSpiralSearch ||
                        ( 0 == (1 & adm_status)) )
                  {
                    return; // found it and no spiral search is needed.
                  }
               _$10160( "\t\t PSD is good, but ADM is not, will try SPIRAL");
                // continue on and try spiral.
            }

           boolean skipAnotherNewCamSearch = false;
           if( admIsGood &&
               1 == state)
              {
                 skipAnotherNewCamSearch = true;
                 _$10160( "\n\t\t SKIPPING 2nd CAM search\n");
              }

          boolean camSearchFailed = false;
          try
             {
             if( !skipAnotherNewCamSearch)
                {
                try
                   {
                   _$10160("\n\t\tZZZZZZZZZZZZZZZZZZZ....\n");
                   Thread.sleep(500); // wait for duration of 500 milli-seconds
                   }
                catch (InterruptedException e) { }

                Object[] second_data = readTrackingData( tags);
                if( null == second_data
                    )
                    {
                    // no tracking data available
                    adm_status = ((Integer)readOneTimeData(tags)[4]).intValue(); // read adm value
                    if( false == doSpiralSearch
                        || (0 == (1 & adm_status))
                        )
                        {
                        return;
                        }
                    _$10160( "\t\t PSD is good, but ADM is not, will try SPIRAL");
                    }
                else
                    {
                    // calculate new nominals for the second camera search.
                    double az_nominal_new = azimuthNominal(((Double)second_data[0]).doubleValue(), (Double)second_data[9], (Double)second_data[10], (Double)second_data[6], (Double)second_data[16]);
                    double ze_nominal_new = zenithNominal(((Double)second_data[1]).doubleValue(), (Double)second_data[10], (Double)second_data[7], (Double)second_data[16]);

                    _$10160("NOMINALS for 2nd Search: " + az_nominal_new + " " + ze_nominal_new  +
                       "(Diff from previous nominals : (" + (az_nominal - az_nominal_new) + " , " + (ze_nominal - ze_nominal_new) + "), pixels for center coords are (" +
                       ((Double)second_data[0]).doubleValue() + ", " + ((Double)second_data[1]).doubleValue() +     ")");

                    boolean reassign_nominals = false;
                    if( Math.abs(az_nominal - az_nominal_new) <= az_tolerance &&
                           Math.abs(ze_nominal - ze_nominal_new) <= ze_tolerance)
                      {
                      az_nominal = az_nominal_new;
                      ze_nominal = ze_nominal_new;
                      reassign_nominals = true;
                      }
                    if( reassign_nominals)
                        {                 
                        _$10160( "\t\t RE-ASSIGNED the NOMINALS\n");
                        boolean newTargetFound2 = 2 ==  forceGesture( ((Double)second_data[0]).doubleValue(), ((Double)second_data[1]).doubleValue());
                        az_tolerance = 0.006;
                        ze_tolerance = 0.0035;
                        if (az > 0 && ze > 0) {
                            az_tolerance = az;
                            ze_tolerance = ze;
                        }
                        if( newTargetFound2)
                              {
                              newTargetFound2 = checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
                              }
                        else
                              {
                              // also moves back to the nominals if they are off.
                              checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
                              }
                        if( newTargetFound2)
                              {
                              adm_status = ((Integer)readOneTimeData(tags)[4]).intValue();
                              if( false == doSpiralSearch ||
                                       ( 0 == (1 & adm_status)) )
                               {
                               return; // found it and no spiral search is needed.
                               }
                            _$10160( "\t\t PSD is good, but ADM is not, will try SPIRAL");
                        // continue on and try spiral.
                              }
                        }
                    }
                }
             }
             catch( TrackerException x)
                {
                camSearchFailed = true;
                }

          if( doSpiralSearch
            && ( !camSearchFailed || altThetaGuide > 0.0)
            && 0 == checkAndRunSpiralSearch(null, tags, 10000, altThetaGuide)
            )
          {
                _$10160( "\n\t\t SPIRAL Search found it");
                // spiral search found it but make sure it is within tolerances of the nominals
                if( checkNominal( tags, az_nominal, ze_nominal, 0.005, 0.005))
                    {
                return; // we found it!!!
                    }
            }


      // can not find target so report an exception.
      throw new TrackerException("Camera search failed to find target.");
      }
       finally {
           try {
               trackerCommand("debug of", 5000);
           } catch (smx.tracker.TrackerException e) {
               // ignored
           }           
       }

      }


    private Object[] readTrackingData
        (
        DataTag[] tags
        ) throws TrackerException
    {
        return waitForTargetData (tags, false);
    }

    ///////////////////////////////////////////////////////////////////  

    private Object[] waitForTargetData(DataTag[] tags, boolean fwSearch )
        throws TrackerException
    {
        long tStart = System.currentTimeMillis();
        boolean error=false;
        double pdvalue;
        double pd_direction=0;
        long sqlvalue;
        double pd_power=0;
        int tracker_state=0;
		int setupCompleted=0;
        Object[] target_data = null;
        try { Thread.sleep(500); } catch (InterruptedException ex) {}
        while((System.currentTimeMillis()-tStart) <=3500) {
			error = false;
			pdvalue = 0; pd_direction = 0; sqlvalue=0; pd_power = 0;
            target_data = readOneTimeData(tags);
            pdvalue = ((Double) target_data[0]).doubleValue();
            pd_direction = ((Double) target_data[1]).doubleValue();
            sqlvalue = ((Long) target_data[2]).longValue();
            pd_power = ((Double) target_data[5]).doubleValue()*100;
			tracker_state = ( (Long) target_data[8]).intValue();
		    setupCompleted =  ( (Integer) target_data[4]).intValue();
			if (false == fwSearch) {
		        if( (2 == tracker_state) && (0 == setupCompleted)) {
                    // Tracker state 2 with setup not completed: stop waiting.
					return null;
                }
			}
            if (
                Double.isNaN(pdvalue) ||
                Double.isNaN(pd_direction) ||
                (pdvalue == 0) ||
                (pd_direction == 0) ||
                (sqlvalue < 1)
            ) {
				error = true;
            } else
                break;
		}

        if((null == target_data) || (error == true && pd_power<0.05)) {
            throw new TrackerException(
                "No target in field of view");
        }
        else
        {
            _$10160("Time to get CAM data after a move = "+
                (System.currentTimeMillis()-tStart)+" millis");
            return target_data;
        }
    }

    public void comboSearch() throws TrackerException
    {
        comboSearch(-1, -1, -1, -1, -1, true);
    }
    /** 
     * Determines if the Angular Accuracy Compensation(AAC) passed last
     * time AND also made sure if the last time AAC ran was AFTER the tracker
     * was initialized.
     *
     * @return true if AAC passed last time and was performed AFTER tracker
     * initialization otherwise false
     * @throws TrackerException
     */
    public boolean didAACPassSinceInitialization() throws TrackerException
    {
        boolean OK = true;
        ApplicationResults appRsults = applicationResults("AngularAccuracy");
        long aaCRanAtSecs = appRsults.getTime();
        Date dt = new Date(aaCRanAtSecs*1000);
        _$10160("Last AAC: "+appRsults.getResult()+
            ", ran @ : "+appRsults.getTime()+ " Date: "+dt.toString()+
            " (Details:"+appRsults.getDetails()+")");
        // We got the last time AAC was ran and passed/failed last time.
        long trackerLifeStart = -1;
        long trackerCompensationDoneAt = -1;
        long currentTimeSecs = -1;
        Object objs[] = readStartupTime();
        if(null==objs)
            return false; // readStartup time failed indicating something wrong
        else
        {
            if(false==((Boolean)objs[0]).booleanValue())
            {
                // failed to get the start up time. Communication problem ?
                _$10160("Failed to get the tracker start up time. Possible communication issue.");
                throw new TrackerException("Failed to determine when tracker was turned on"+
                    " possibly due to communication/network issue.");
            }
            trackerLifeStart =((Long)objs[1]).longValue();
            currentTimeSecs = System.currentTimeMillis();
            int initialProgress = 1; // flag indicating tracker not done initialization of accuracy
            if(objs.length>2)
            {
                trackerCompensationDoneAt = ((Long)objs[2]).longValue();
                initialProgress = ((Integer)objs[3]).intValue();
            }
            _$10160("Tracker Powered on since @ "+trackerLifeStart+
            " seconds, in other words @ "+new Date(currentTimeSecs-trackerLifeStart*1000).toString());

            if(0!=initialProgress)
            {
                _$10160("Tracker is not initialized yet!");
                OK = false; // nothing more to do.  We are not initialized!
            }
            else
            {
                // The tracker is initialized. Check to see if last AAC run
                // was performed after the initialization
                    _$10160("Tracker initialized @ "+trackerCompensationDoneAt+
                        " seconds since powered on, in other words @ "+
                        new Date(currentTimeSecs-
                        (trackerLifeStart-trackerCompensationDoneAt)*1000).toString());
                    if(aaCRanAtSecs*1000>=(currentTimeSecs -
                        ((trackerLifeStart-trackerCompensationDoneAt)*1000)))
                    {
                        // AAC ran after tracker initialization. Check if it passed or not
                        if(appRsults.getResult().trim().equalsIgnoreCase("pass"))
                        {
                            _$10160("Last AAC since initializing the tracker passed, so OK to use the tracker :) .");
                        }
                        else
                        {
                            // AAC ran after tracker init but not gotten within tolerance.
                            OK = false; // tracker unusable
                            _$10160("Last AAC that was run after initializing the tracker failed. Re-run AAC.");
                        }
                    }
                    else
                    {
                        OK = false; // AAC not run since tracker initialization
                        _$10160("Tracker accuracy is not checked since initializing the tracker. Run AAC.");
                    }
            }
        }
        return OK;
    }
    private Object[] readStartupTime() throws TrackerException
    {
        long secs = -1;
        boolean lastTimeStampOK = false;
        boolean fileOpenedAndClosedOK = false;
        boolean ftpDisConnectOK = false;
        Object[] rslts = null;
        Ftp ftpSession = new Ftp();
        try
        {
            if(ftpSession!=null)
            {
                ftpSession.connect(_$8117, "factory", System.getProperty("smx.tracker.factoryPassword", "FACTORY_PASSWORD"));
                // Read zero correct time tags
                DataTag tags[] = new DataTag[2];
                tags[0] = new DataTagUnsigned32("system.zero_correct.time.value");
                tags[1] = new DataTagUnsigned16("system.zero_correct.time.status");
                checkConnection();
                rslts = getTagData(ftpSession, tags);
                try
                {
                    int responseCode = ftpSession.receiveStart("\\diagnose\\time.dat");
                    try
                    {
                        if(150==responseCode)
                        {
                            String line = ftpSession.receiveLine();
                            if(line!=null)
                            {
                                StringTokenizer st_two = new StringTokenizer(line,"=");
                                st_two.nextToken();
                                secs = Long.parseLong(st_two.nextToken().trim());
                                lastTimeStampOK = true;
                            }
                        }
                    }
                    finally
                    {
                        ftpSession.receiveEnd();
                        fileOpenedAndClosedOK = true;
                    }
                }
                finally
                {
                    ftpSession.disconnect();
                    ftpDisConnectOK = true;
                }
            }
        }
        catch(NumberFormatException nfe)
        {
            _$10160(nfe.toString());
        }
        catch(FtpException fe)
        {
            _$10160(fe.toString());
        }
        catch(TrackerException te)
        {
            _$10160(te.toString());
        }
        catch(Exception el)
        {
            _$10160(el.toString());
        }
        boolean allOK = (lastTimeStampOK&&fileOpenedAndClosedOK&&ftpDisConnectOK);
		if(null!=rslts)
        {
            return new Object[]
            {
                new Boolean(allOK), new Long(secs),
                rslts[0], rslts[1]
            };
        }
        else
            return null;
    }
    /**
     * Tells whether the No ui compensation calibration is possible or not.
	 */
    public boolean isNoUICompCalCapable() throws TrackerException
    {
        boolean ret = false;
        try
        {
            // Check if tracker app class supports this method
            _$12931().getMethod("isNoUICompCalCapable",null);
            ret = true;
        }
        catch(Exception e)
        {
            // method not available: not capable
        }
        return ret;
    }
    /** Gets the battery charge remaining
     *  @param  items tag item
     *  @return batteryChargeRemaining value of the tag (items)
     *
     */
    public int batteryChargeRemaining(int items) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    public void factoryDisconnect(String s) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Gets the battery state.
     *  @param  items tag item
     *  @return batteryState value of the tag (items)
     *
     */
    public int batteryState(int items) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Change power button state.
     *  @param  state power button state (on/off)
     *
     */
    public void changePowerButtonState(boolean state) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Get power button state.
     */
    public boolean powerButtonState() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Reboots tracker.
     */
    public void reboot() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Checks if Tracker is Follow Me capable.
     */
    public boolean isFollowMeCapable() throws TrackerException{
    	return false;
    }
    /** Turns Follow Me ON or OFF.
     */
    public void changeFollowMeState(boolean state) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Gets the state of Follow Me.
     */
    public boolean isFollowMeOn() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Gets Follow Me search radius in meters
     */
    public double getFollowMeSearchRadius() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Sets Follow Me search radius in meters.
     */
    public void changeFollowMeSearchRadius(double radius) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public static class GestureRecognitionMode
    {
        public static final int ON=1;
        public static final int OFF=0;
    }
    
    // Stores info about an application.
    private class AppRec
    {
        public String appName;
        public String fullQualifiedName;
        public Object[] jarFileName;
        public TrackerApp app;
        public boolean readFromLocal;
        public AppRec(String appName, String fqn, Object[] jarFileName,
            boolean readFromLocal)
        {
            this.readFromLocal=false;
            this.appExitCode=ApplicationExitCode.NEVER_RUN;
            this.appPercentComplete=-1;
            this.appName=appName;
            this.fullQualifiedName=fqn;
            this.jarFileName=jarFileName;
            this.readFromLocal = readFromLocal;
            this.app=null;
            this.appResults = new ApplicationResults("Unknown result",0L);
        }
        public void set(TrackerApp app)
        {
            this.app = app;
            this.appExitCode=ApplicationExitCode.RUNNING;
            this.appPercentComplete=1;
        }
        public void clear()
        {
            try
            {
                if(app!=null)
                {
                    this.appExitCode=app.applicationExitCode();
                    this.appResults = app.applicationResults();
                    this.appPercentComplete=app.applicationPercentComplete();
                }
            }
            catch(TrackerException te)
            {
                //if exception then appExitCode and percent are remain at old values.
            }
            this.app=null;
        }
        public boolean isSet()
        {
            return (app!=null);
        }
        void setAppName(String appName){this.appName = appName;}
        public int appExitCode;
        public ApplicationResults appResults;
        public int appPercentComplete;
    }



    /**
     * A ClassLoader that can load classes from the JAR files of an
     * application, read either from the local jar directory or
     * downloaded from the tracker.
     *
     * @see java.lang.ClassLoader
     */
    private class JarClassLoader extends SecureClassLoader
    {
        private String[] jarNames = null;
        private String remoteAddress=null;

        public JarClassLoader()
        {
            this.jarNames = null;
            this.remoteAddress = null;
        }
        private void loadJars(AppRec appRec, boolean readLocal) throws
              ClassNotFoundException, TrackerException, FtpException
        {
            JarFile j = null;
            String[] tmpjarnames = null;
            if(readLocal)
            {
                tmpjarnames = (String[])appRec.jarFileName[1];
            }
            else
            {
                tmpjarnames = (String[])appRec.jarFileName[0];
                resolveRemoteAddress();
            }
            if(tmpjarnames==null)
            {
                System.err.println("tmpjarnames == null");
                throw new
                    ClassNotFoundException("Application cannot be found in either local jars or in Tracker firmware");
            }
            int len = tmpjarnames.length;
            ArrayList newJars = new ArrayList(10);
            ArrayList jarNames = new ArrayList(10);
            int i;
            // Open every jar that is not cached yet
            for( i=0; i<len; i++ ) {
                j = (JarFile) _$11779.get(tmpjarnames[i]);
                if( j == null) {
                try {
                    URL url=null;
                    if(readLocal)
                    {
                        url = new URL("jar:file:/" + _$11721 + tmpjarnames[i] + "!/");
                    }
                    else
                    {
                        String tmpDir = System.getProperty("java.io.tmpdir");
                        String tmpJar = new File(tmpDir, randomJarName()).getPath();
                        // Now actually download the jar into cache
                        readFile(tmpJar, tmpjarnames[i]);
                        url = new URL("jar:" + new File(tmpJar).toURI() + "!/");
                        // track the downloaded jar path to clear it later by
                        // the application control.
                        tmpDownloadedJarsPath.add(tmpJar);
                    }

                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.connect();
                    j = connection.getJarFile();
                    jarNames.add(tmpjarnames[i]);
                    newJars.add(j);
                }
                catch (Exception e)
                {
                    System.err.println("jar downloading error for jar name : "+tmpjarnames[i]+
                        " exception = "+e.toString()+" msg = "+e.getMessage());
                    throw new ClassNotFoundException("Error with JAR file downloading: " + tmpjarnames[i]);
                }
            }
            }
            this.jarNames = tmpjarnames;
            for(i=0; i<jarNames.size(); i++) {
                _$11779.put(jarNames.get(i), newJars.get(i));
            }
            int kk = 0;
            j = null;
            for( Iterator itt = _$11779.values().iterator(); itt.hasNext(); kk++) {
                j = (JarFile) itt.next();
            }
        }
        public void setAppName(String appName) throws ClassNotFoundException,
            TrackerException,FtpException
        {
            AppRec rec = findAppRec(appName);
            if(rec==null)
                throw new ClassNotFoundException(appName);
            boolean readLocal = rec.readFromLocal;
            try
            {
               loadJars(rec, readLocal);
            }
            catch(ClassNotFoundException cnfe)
            {
                // retry with the other jar source
                loadJars(rec, !readLocal);
            }
        }
        /**
         * Returns the URL to the resource within one of the JAR files
         * with the appropriate prefix added. Resources of the utility
         * package are looked up in the utility jar, all others in the
         * first non-utility jar.
         *
         * If the resource requested is not found, returns null.
         *
         * @param name class name to find using jar library paths as a
         * guide.
         * @return URL of resource; null if not found.
         */
        public URL getResource(String name) {
            URL ret = null;
            try {
                JarFile j = null;
                boolean utilityOnly =
                  name.startsWith("smx/tracker/appskeystone/utility");
                String[] tmpjarnames = this.jarNames;
                int len = tmpjarnames.length; // shorten text
                int i;
                for(i = 0; i < len; i++)// find the jar from the jars given
                {
                  if (utilityOnly){
                    if (tmpjarnames[i].indexOf("utility") != -1)
                      break;
                  }
                  else
                  if (tmpjarnames[i].indexOf("utility") == -1)
                      break;
                }
                j = (JarFile) _$11779.get(tmpjarnames[i]);
                if (j != null) {
                    ret = new URL("jar:" + new File(j.getName()).toURI() + "!/" +name);
                }
            }
            catch (Exception e) {
                // just eat up the exception and let it return null data
                System.err.println("ex = "+e.getMessage()+"\n"+
                    "tostr = "+e.toString());
                ret = null;
            }
            return ret;
        }
        /**
         * Returns an InputStream for reading the specified resource.
         *
         * @param name The resource name.
         * @return An input stream for reading the resource; null if the
         * resource could not be found.
         */
        public InputStream getResourceAsStream(String name)
        {
            InputStream ret = null;
            try {
                JarFile j = null;
                for (Iterator itt = _$11779.values().iterator();
                     itt.hasNext();) {
                  j = (JarFile) itt.next();
                  ret = j.getInputStream(new ZipEntry(name));
                  if (ret != null)
                    break;
                }
            }
            catch(IOException ioe) {
                System.err.println("ex = "+ioe.getMessage()+"\n"+"new getResource failed bcoz of Exception : "+ioe.toString());
                ret = null;
            }
            return ret;
        }
        /**
         * Finds the class with the specified name and creates a Class
         * object for it. This class load implementation searches the
         * classes in the JAR files that instance was given using
         * {@link #setAppName(String)}.
         *
         * @param name Name of the class.
         * @return A Class object representing the class.
         * @exception ClassNotFoundException Thrown if the class cannot be find.
         */
        public Class findClass(String name) throws ClassNotFoundException
        {
            InputStream input = null;
            try {
                JarFile j = null;
                String resourcename = name.replace('.', '/');
                resourcename = resourcename + ".class";
                for (Iterator itt = _$11779.values().iterator();
                       itt.hasNext(); ) {
                  j = (JarFile) itt.next();
                  input = j.getInputStream(new ZipEntry(resourcename));
                  if (input != null)
                    break;
                }
                if(input==null)
                    throw new ClassNotFoundException("No Class found by name : "+name);

                byte[] b = readStream(input);
                Class c = this.defineClass(name, b, 0, b.length);
                if (c == null) {
                    throw new ClassNotFoundException("Error defining class : " +
                        name);
                }
                return c;
            } catch (Exception e) {
                throw new ClassNotFoundException("Error with JAR file accessing/reading: " + name);
            }
        }
        private byte[] readStream(InputStream input) throws IOException {
           int sizing = input.available();
           byte[] buf = new byte[sizing];
           int offset = 0;

           offset = input.read(buf, offset, sizing);
           while (offset < sizing) {
               offset += input.read(buf, offset, sizing - offset);
           }
           input.close();
           return buf;
        }

        private void resolveRemoteAddress() throws FtpException
        {
            if(remoteAddress!=null)
                return;
            byte[] temp = _$11719.getRemoteIPAddress().getAddress();
            int[] addr = new int[4];
            int i;
            for (i = 0; i<4; i++)
            {
                addr[i]=temp[i];
                if (addr[i]<0)
                addr[i]+=256;
            }
            remoteAddress = ""+addr[0]+"."+
                addr[1]+"."+addr[2]+"."+addr[3];
        }
        private String randomJarName()
        {
            String name = "jar_cachefv";
            int rndmNumber = -1;
            for(int i=0; i<20; i++)
            {
                rndmNumber = generator.nextInt(9)+1;
                name +=rndmNumber;
            }
            name = name+".tmp";
            return name;
        }
    }
    // End class JarClassLoader
    public static class TrackerCapabilities
    {
        public static final int WIRELESS=0x0001;
        public static final int VIDEO=0x0004;
        public static final int GESTURES=0x0008;
    }

    public static class ApplicationResultCode
    {
        public static final int PASS=0;
        public static final int FAIL=1;
        public static final int RECOMMANDATION=2;

    }

    public static class ApplicationExitCode
    {
        public static final int CLOSED=0;
        public static final int CANCELLED=1;
        public static final int RUNNING=2;
        public static final int NEVER_RUN=3;
        public static final int UNSUPPORTED=4;
        }

    public static class EncoderImproveState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }

    public static class ADMVelocityCompState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }

    public static class ADMAutoAdjustState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }

    public static class OnTrackerTargetThermalCompState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class SmartWarmUpState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class PayloadThermalCompState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class AutoGainAdjustState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }
    // AzPostThermalComp Enum definition
    public static class AzPostThermalCompState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }    
    // Alarm output enum
    public static class AlarmOutput
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class SMART_WARMUP_STATE
    {
        public static final int DEFAULT = 0;
        public static final int IN_PROGRESS = 1;
        public static final int DONE = 2;
        public static final int TERMINATE = 3;    
        public static final int ERROR = 4;
    }

    // The position tracker type enum
    public static class TRACKER_TYPE
    {
        public  static final int VANTAGE = 2;
    }
	
	// The ADM Alignment enum
    public static class ADM_ALIGNMENT
	{
		public static final int PEAK = 0;
		public static final int COLINEAR = 1;
	}
	
	// The ADM state enum 
    public static class ADMState
    {	
	    
	    public static final int FINE = 0;
	    public static final int COARSE = 1;
	    public static final int FORCED_FINE = 2;
	    public static final int FORCED_COARSE = 3;
	    public static final int ERROR = 4;
    }
	
	//Tracker orientation enum
    public static class TrackerOrientation
    {
	
	    public static final int Z_UP = 0;
	    public static final int Z_DOWN = 1;
	    public static final int Y_UP = 2;
	    public static final int Y_DOWN  = 3;
	    public static final int X_DOWN  = 4;
	    public static final int X_UP  = 5;

    }
	
	//Air or Material Temperature sensors enum
    public static class TempSensorType	
	{
		public static final int NONE = 0;
		public static final int AIR = 1;
		public static final int  MATERIAL = 2;
	}

	//State of target detection enum
	public static class TargetState
	{
		public static final int NO_TARGET = 0;
		public static final int MARGINAL_TARGET = 1;
		public static final int TARGET_PRESENT = 2;
	}
	
	//Distance measurement mode enum
	public static class DistanceMeasureMode
	{
		public static final int  USER_SPECIFIED	 = 0;
		public static final int IFM_ONLY = 1;
		public static final int IFM_SET_BY_ADM = 2;
		public static final int  ADM_ONLY = 3;
	}
	
	//Type of target enum
	public static class TypeOfTarget
	{
	    public static final int SMR_3_2 = 0;
	    public static final int MIRROR	 = 1;
	    public static final int  SMR_1_2 = 2;
	    public static final int SMR_7_8 = 3;
	    public static final int SMR_USER = 4;
	    public static final int   SMR_3_2_WINDOWED = 5;
	    public static final int SMR_7_8_WINDOWED = 6;
	}
	
	//TFB Sight selector positions enum
	public static class FBSightMode  
	{
	    public static final int FRONTSIGHT = 0;
	    public static final int BACKSIGHT  = 1;
	}
	
	//Tracking mode enum
	public static class TrackingMode 
	{
	    public static final int  ON   = 0;
	    public static final int OFF = 1;
	}

	//Motor state enum
	public  static class MotorState
	{
        public static final int OFF = 0;
        public static final int ON = 1;
		public static final int FULL_MANUAL_CONTROL = 2;
		public static final int TORQUE_MANUAL_CONTROL= 3;
	    public  static final int FAILED = 4;		
        public static final int NEVER_INITIALIZED = 5;
	    public static final int FULL_MANUAL_FAILED = 6;
	    public static final int FULL_MANUAL_NEVER_INITIALIZED = 7;
	    public static final int INITIALIZING = 8;
    }
	//Temp stability enum
    public static class InternalTemperatureStability
    {	
        public static final int NOT_STABLE = 0;
	    public static final int STABLE = 1;
        public static final int CANNOT_DETERMINE_STABILITY = 2;
    }

    //control state enum
    public static class ControlState
    {
        public static final int OFF = 0;
	    public static final int ON_UNLOCKED = 1;
        public static final int ON_LOCKED = 2;
        public static final int MANUAL = 3;
        public static final int ERROR = 4;
    }

    //laser state enum
    public static class PointBeamState
    {
        public static final int OFF = 0;
        public static final int ON = 2;
        public static final int ERROR = 4;
    }

    //alarm select enum
    public static class AlarmSelect
    {
        public static final int NONE = 0;
        public static final int DEVIATION = 1;
        public static final int HIGH = 2;
        public static final int LOW = 3;
    }
    //input select enum
    public static class InputSelect
    {
        public static final int NO_SELECTION   = 0;
        public static final int HARDWARE_INPUT = 1;
        public static final int MANUAL_INPUT   = 2;
    }

    //STATUS enum
    public static class StatusBits
    {
        public static final int DATA_ERROR = 1;
        public static final int DATA_INACCURATE = 2;
        public static final int DATA_HARDWARE_ERROR = 4;
        public static final int DATA_HARDWARE_INACCURATE = 8;
        public static final int DATA_NOT_COMPENSATED = 16;
        public static final int DATA_NOT_INITIALIZED = 32;
        public static final int DATA_MANUAL = 64;
        public static final int DATA_DISABLED = 128;
        public static final int DATA_DEFAULT = 256;
        public static final int DATA_SUPPORTING_DATA_INACCURATE = 512;
        public static final int DATA_SUPPORTING_DATA_ERROR = 1024;    
    }
}
