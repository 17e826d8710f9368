package smx.tracker;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

public class TrackerVector implements TrackerInterface
{
    private Ftp _$11719 = null;
    private LinkedList _$11720 = null;

    private String _$11721 = "";

    private int[] _$11722 = null;
    private boolean _$11723 = false;
    private boolean _$11724 = false;
    private Filter _$11725 = null;

    private int[] _$11726 = null;
    private boolean _$11727 = false;
    private boolean _$11728 = false;
    private Filter _$11729 = null;

    private int[] _$11730 = null;
    private boolean _$11731 = false;
    private boolean _$11732 = false;
    private Filter _$11733 = null;

    // flag for only allowing one command at a time
    private boolean _$11734 = false;

    private DatagramSocket _$11735 = null;
    private DatagramSocket _$11736 = null;
    private DatagramSocket _$11737 = null;
    private DatagramSocket _$11738 = null;

    private DatagramPacket _$11739 = null;
    private DatagramPacket _$11740 = null;
    private DatagramPacket _$11741 = null;
    private DatagramPacket _$11742 = null;

    private final int _$11743 = 5000;

    private byte[] _$10975 = null;

    private byte[] _$11744 = null;

    private byte[] _$11745 = null;

    private byte[] _$11746 = null;

    private BufferedReader _$11747 = null;
    private boolean _$11748 = false;
    private boolean _$11749 = false;

    private int _$11750 = 0; // default is generic user

    private static final int _$11757 = 1;
    private static final int _$11758 = 2;
    private static final int _$11759 = 3;
    private static final int _$11760 = 4;
    private static final int _$11761 = 0;
    private static final int _$11762 = 1;
    private static final int _$11763 = 2;
    private static final int _$11764 = 0;
    private static final int _$11765 = 1;

    private DataTag[] _$11766 = new DataTag[6]; // az, ze, dist, and 3 statuses

    private boolean _$8121 = false;
    private boolean _$8124 = false;
    private boolean _$8127 = false;

    // cached measure configurations, tags and ids
    private MeasureCfg _$11767 = null;
    private DataTag[] _$11768 = null;
    private int[] _$11769 = null;

    private MeasureCfg _$11770 = null;
    private DataTag[] _$11771 = null;
    private int[] _$11772 = null;

    private MeasureCfg _$11773 = null;
    private DataTag[] _$11774 = null;
    private int[] _$11775 = null;

    private long _$11776 = 0;

    private JarClassLoader _$11778 = null;
    /**
     * Holds the JarFile objects that _$11988 closes; any other value type breaks that cast.
     */
    private Map _$11779 = Collections.synchronizedMap(new HashMap(500));

    private boolean _$4923 = false;
    private boolean _$4924 = false;

    private int _$12717 = 4;

    ArrayList tmpDownloadedJarsPath = new ArrayList(10);  // downloaded jar files; deleted when the connection is reset

    Random generator = new Random();

    private String _$12718 = "";

    private static final int[] _$11784 =
    {0,
     8, 8, 8, 8, 8, 1, 4, 5, 8, 8,
     3, 6, 8
    };

    private static final int[] _$11785 =
    {0, 2, 1, 4, 3};

    private static final int[] _$11786 =
    {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22, 23, 24};

    private static final int _$11787 = 1200;

    private static final int _$11788 = 1024;

    private static final int _$11894 = 15000; // minimum command timeout

    private static final double _$11895 = 900.0;

    private static final double _$11896 = 225.0;

    private static final double _$11897 = 60.0;

    private static final double _$11898 = -20.0;

    private static final double _$11899 = 100.0;

    private static final double _$11900 = 0.0;

    private static int _$12724 = 2700;

    private static int _$12725 = 1200;

    private static int _$12726 = 300;

    private static int _$12727 = 0;

    private boolean _$12105 = false;

    private boolean _$12106 = false;

    boolean generalVideoFlag = false;
    boolean videoInProgress = false;
    private VideoCfg _$12874 = null;
    private Socket _$12878;
    private ServerSocket _$12879;
    private InputStream _$12880;
    private DataInputStream _$12881;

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


    PrintWriter combo_search_log_writer = null;
    int combo_writer_step = 1;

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

    private String _$8117 = null;

    private boolean _$12813 = false;

    /**
     * The slots come in value/status pairs: 0-1 azimuth, 2-3 zenith, 4-5 distance.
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
     * Only one connection per instance: a second call while _$11719 is set throws before anything
     * is changed. If the host check at 241 throws, _$11719 is still null, so a later call can try
     * again.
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

            _$8117 = ip;

            _$11778 = new JarClassLoader();
        }
        catch (FtpException error)
        {
            // Cleared so that _$10692 reports not connected and connect can be retried.
            _$11719 = null;
            throw new ConnectFailedException(error.toString());
        }

        // These steps run only after the Ftp login worked. A ConnectFailedException keeps its own
        // message. Any other TrackerException is replaced by a generic one. On any failure the
        // connection is closed, disconnect errors are ignored, and all state is reset before the
        // error is rethrown.
        try
        {
            _$12740();
            _$11960(username);
            _$11961();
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

            _$11973();

            throw ftpError;
        }
    }

    /**
     * Compares by name only, position by position; the tag types are not checked. Null on either
     * side never matches. Two empty arrays match.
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
     * Null on either side never matches; two empty arrays match.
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
     * Sends cfg and tags unless they match the cached set for one slot. isAlt false uses
     * _$11767.., isAlt with isAlt2 uses _$11773.., isAlt alone uses _$11770.. isAlt2 is ignored
     * when isAlt is false. Returns null when nothing had to be sent, otherwise the ids from
     * _$11986.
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
        // A match needs a cached cfg plus equal tag names, ids, both triggers, filter and samples
        // per observation. Any difference resends the whole configuration.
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


        // The tags are copied into new objects so the cached names stay as they were when sent. An
        // unknown DataTag subclass throws here, after the send, and the cache keeps its previous
        // values.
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

        // The same array that is returned to the caller is cached.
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
     * The user name is case-insensitive. "user" maps to _$11761, "admin" to _$11762, and "factory"
     * or "supervis" to _$11763. Any other name fails the connect.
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
     * A fixed value that does not depend on the connection.
     */
    public int sampleRate()
    throws TrackerException
    {
        return _$11788;
    }

    // Closes the cached JarFile objects and deletes downloaded temp jars.
    private void _$11988()
    {
        // Every value in _$11779 must be a JarFile, or the cast throws. A close that fails is
        // printed and the loop goes on. The map is cleared either way.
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
     * Returns the object to its not-connected state. _$11750 goes back to _$11761. The cached id
     * arrays are left, but with their cfg fields null the cache check in _$11978 can never match
     * them.
     */
    private void _$11973()
    throws TrackerException
    {
        _$11719 = null;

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
     * Does nothing when not connected. On an I/O or no-response failure the link counts as gone
     * and state is reset. Any other Ftp failure throws DisconnectFailedException and leaves the
     * object connected.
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
            _$11992();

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

    private boolean _$10692()
    {
        return null != _$11719;
    }

    private boolean _$11993()
    {
        return _$8121;
    }

    /* Sends a raw command to the tracker; the timeout is raised
       to at least 15000.
     */
    public void trackerCommand(String cmd, int flags) throws TrackerException
    {
        // Example: 5000 becomes 15000; 180000 is sent unchanged.
        if (flags < _$11894)
        {
            flags = _$11894;
        }

        _$11995(cmd, flags);
    }

    private void _$11995(String cmd, int flags) 
    throws TrackerException
    {
        int code = 0;

        try
        {
            // The _$11996 check and setting the one-command flag share one lock. The command
            // itself runs outside the lock, so it does not block other synchronized methods.
            synchronized (this)
            {
                _$11996();

                _$11734 = true;
            }

            code = _$11719.command(cmd, flags);

            // Only reply code 200 counts as success; any other code is turned into an exception by
            // _$11997.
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
            // The flag is cleared on every path, including failures, so the next command is not
            // blocked.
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
     * The encoder check must be read before "init". Its result decides whether the _$12743 check
     * runs after init.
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
     * A failure in _$12744 is only printed. Whether this passes depends only on _$12745.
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

    private boolean _$12742() 
    throws TrackerException
    {
        DataTag[] feedbackRequest = new DataTag[2];

        feedbackRequest[0] = new DataTagUnsigned16(
            "position_device.azimuth_encoder.reading.status");
        feedbackRequest[1] = new DataTagUnsigned16(
            "position_device.zenith_encoder.reading.status");

        // The values come back as Integer in request order: azimuth first, then zenith.
        Object[] feedback = readOneTimeData(feedbackRequest);

        int azStatus = ((Integer) feedback[0]).intValue();
        int zeStatus = ((Integer) feedback[1]).intValue();

        // true only if both encoder statuses have bit 0x20 set
        return 0 != (0x0020 & azStatus) && 0 != (0x0020 & zeStatus);
    }

}
