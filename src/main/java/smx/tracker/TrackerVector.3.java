package smx.tracker;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.StringTokenizer;

import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;

/**
 * Tracker access over an Ftp link. Settings go out as args files, commands start and stop streams,
 * and data points arrive as UDP packets.
 */
public class TrackerVector implements TrackerInterface{

    // instance variables
    private Ftp _$11719 = null; // FTP object
    private int[] _$11722 = null, // measurement data types
	_$11726 = null, // background point data types
	_$11730 = null; // background measurement data types

    /**
     * True for the measure data calls, false for the point data calls.
     */
    private boolean _$11723 = false; // measurement mode of current data
    private boolean _$11724 = false, // measurement data read in progress
	_$11727 = false, // background point data read in progress
	_$11731 = false; // background measurement read in progress

    private boolean _$11728 = false, // background point mode
	_$11732 = false; // background measurement mode

    private Filter _$11725 = null, // measurement filter
	_$11729 = null, // background point filter
	_$11733 = null; // background measurement filter

    private boolean _$8121 = false; // measuring
    private boolean _$8124 = false; // background point measurement running
    private boolean _$8127 = false; // background measurement running
    /**
     * Sockets for the foreground, background 1 and background 2 streams.
     */
    private DatagramSocket _$11735 = null, _$11736 = null, _$11738 = null;
    private DatagramPacket _$11739 = null, _$11740 = null, _$11742 = null;
    private byte[] _$10975 = null, _$11744 = null, _$11746 = null;

    // Default measurement input tags
    private DataTag[] _$11766 = new DataTag[6];

    /**
     * Writes the measurement args file in one transfer: sample count, triggers, filter, then one
     * line per tag.
     */
    private void _$11987(Ftp ftp,
                                            MeasureCfg cfg,
					    DataTag[] tags,
                                            String remoteFileName)
        throws TrackerException {

        // First start the transfer
        try  {
            int reply = ftp.sendStart(remoteFileName);
            // 150 is the only accepted start reply. Anything else becomes a TrackerException built
            // from the last response.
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
                // The transfer is always ended, even after a write failed. A reply other than 226,
                // or a failure here, is reported only if nothing failed earlier, so the first
                // error wins.
                int reply = ftp.sendEnd(10000);
                if (reply != 226 && ex == null)
                    ex = _$11997(ftp, reply);
            }
            catch (FtpException  e) {
                if (ex == null)
                    ex = _$11998(e);
            }
        }
        // This is thrown only after the end of the transfer has been sent.
        if (ex != null) throw ex;
    }

    /**
     * Opens the foreground UDP socket and sends its address and port with the measure command.
     * Returns the FTP reply code.
     */
    private int _$12008(Ftp ftp) throws TrackerException {
        try {

            // Open data socket
            _$11735 = new DatagramSocket();
            // The timeout is what lets the receive loop notice a disconnect.
            _$11735.setSoTimeout(5000);

            // get 4 address part array
            int  data[] = new int[4];
            byte[]    address = ftp.getIPAddress().getAddress();
            int       myport  = _$11735.getLocalPort();

            for (int i=0; i<4; i++) {
                // Bytes are signed in Java, so an octet of -56 becomes 200. Only the first four
                // bytes are read, so an IPv4 address is expected.
                data[i] = (int)address[i];
                if (data[i] < 0) data[i] += 256;
            }

            // The port is sent as high and low bytes. Port 50000 goes out as 195,80, since
            // 195*256+80 = 50000.
            return ftp.command("measure " + data[0] + "," + data[1]
                               + "," + data[2] + "," + data[3] + ","
                               + myport/256 + "," + myport%256,
                               10000);
        }
        catch (SocketException e) {
            // Closes the socket if it was opened before the failure.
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
        // Interval and distance triggers also need their parameter line.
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
            // Non-internal adaptive filters always send 0xFFFF.
            int statusMask = 0xFFFF;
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
            // A failure while reading the last response replaces the mapped exception.
            return new CommunicationException("Unexpected FTP exception while getting last response");
        }
        // FTP reply codes mapped to exception types. 556 and 558 carry a hex device code in the
        // message text.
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
            // Rethrowing dispatches on the runtime subclass. Specific FTP exceptions must stay
            // above the generic FtpException catch, which takes everything else.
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

        StringTokenizer tok = new StringTokenizer(msg);
        // The first token is the reply code and is skipped. The second is read as hex, so "556 1E"
        // gives 30 and a TrackingStateException.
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

        // Case labels are the decimal values of the hex codes from the response.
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

        // Codes 1 to 4 must match the cases read in _$12034.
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
     * Marks a foreground read as started. Callers must clear it with _$12026 in a finally block.
     */
    private void _$12025(boolean measure)
        throws TrackerException {

        // Check and set happen under the monitor, so only one reader passes. The receive itself
        // runs outside the lock, which lets stopMeasure proceed while a read blocks.
        synchronized (this) {
            if (!_$10692())
                throw new NotConnectedException();
            // Reads fail unless data is running in the same mode: measure reads need true, point
            // reads need false.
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
        for (int i=0; i<nPoints; i++) {

	    // Each value takes an 8-byte slot after an 8-byte timestamp. With StdDevFilter a second
	    // value block follows. For 3 types that is 32 bytes, doubled to 64.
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

	    // Values are read in tag order. Each one consumes exactly 8 bytes, so this order must
	    // match the tags written to the args file.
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

        // Cleared without the monitor. It is called only from finally blocks after a read.
        _$11724 = false;
    }

    /**
     * Read a generic value from input stream
     */
    private Object _$12034(DataInputStream data, int type)
	throws FtpException, IOException {
	Number n = null;

	switch (type) {
        case 1: {
	    // An unsigned 8-bit value is widened by masking, so byte 0xFF gives 255 and not -1. The 7
	    // skipped bytes pad it to the 8-byte slot.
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
	    // Masking turns int -1 into 4294967295.
	    n = new Long((long) (data.readInt()) & 0xffffffffL);
	    data.skip(4);
	    break;
	case 4:
	    n = new Double(data.readDouble());
	    break;
	// Unknown types consume no bytes and yield null. _$11986 only produces codes 1 to 4.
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
        _$12042(true);
    }

    /**
     * Shared stop for both modes. The measure flag selects which mode must be running.
     */
    private synchronized void _$12042(boolean measure)
        throws TrackerException {

        if (!_$10692())
            throw new NotConnectedException();
        // Does nothing if no measurement is running or the mode differs.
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
        ByteArrayInputStream bis;

        // Point packets hold an 8-byte timestamp and three values, each followed by an 8-byte
        // status slot. Standard deviations add 40 bytes, well within the 256-byte buffer.
        for (int i=0; i<nPoints; i++) {

            // There are three independent streams: foreground, background 1, and background 2 when
            // index is set. Each has its own socket and packet fields.
            if (!background) {
                // Receive current point and store data into byte buffer
                _$10975 = new byte[256]; // Generous!
                _$11739 = new DatagramPacket(_$10975, _$10975.length);
                _$12032(_$11735, _$11739);
                // stopMeasure may null the packet field from another thread while this read waits,
                // since reads do not hold the monitor.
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
            // IEEEremainder wraps the angle into [-π, π]. For example 3π/2 becomes -π/2.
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
            // The three status words are ORed, so any flag on hz, v or dist marks the whole point.
            // Bit 0 wins over bit 1: status 3 gives quality 2.
            int status = (0 | hzStatus	| vStatus | distStatus);
            // 2 = invalid, 1 = suspect, 0 = valid
            int quality =
                ((status & 1) != 0 ? 2 :
                 ((status & 2) != 0 ? 1 : 0));

        // read std devs
        MeasurePointStdDev stdDev;
	    if (filter instanceof StdDevFilter) {
                // Standard deviations are wrapped modulo π, into [-π/2, π/2].
                double tmpStdHz = Math.IEEEremainder((Double)
                                                     _$12034(data, 4),
                                                     Math.PI);
                // The hit count takes an 8-byte slot that is not kept.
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
        // Values that are near zero or very large but flagged valid by their status are taken as
        // bogus, and the packet is dropped.
        if ((Math.abs(hz) < tolerance && hzStatus == 0)||
            (Math.abs(v) < tolerance && vStatus == 0)||
            (dist < tolerance && distStatus == 0)||
            (Math.abs(hz) > superTolerance && hzStatus == 0)||
            (Math.abs(v) > superTolerance && vStatus == 0)||
        (dist > superTolerance && distStatus == 0)) goodData = false;

        // Decrease point pass count if not good data
        if (goodData == false) {
            // A rejected packet is read again into the same slot. The loop runs until nPoints good
            // points have arrived, each wait limited by the receive loop's connection check.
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

    public synchronized void startBkndMeasure
        (MeasureCfg cfg, DataTag[] tags) throws TrackerException {
        _$12058(cfg, tags, true, false);
    }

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
        // Background 2 uses the second args file and its own busy flag, so the two background
        // streams can run together.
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

        // A null result leaves the previous types and filter for that stream in place.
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

        // State is updated only after a 200 reply, so a rejected start leaves the stream marked
        // not running.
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
     * Like _$12008, but for a background stream. Returns the reply code even when it is not 200.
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

            // Selects background stream 1 or 2 on the device.
            String indexString = !index ? "1 " : "2 ";

            int result =  ftp.command("bkndmeasure " + indexString + data[0] + ","
				      + data[1]
                                      + "," + data[2] + "," + data[3] + ","
                                      + myport/256 + "," + myport%256,
				      10000);
            // The socket is kept only after the command returns without an exception.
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
                // On an FTP error the read starts again from the first point, and the in-progress
                // check runs again each pass.
                tryAgain = true;
            }
            finally {
                _$12070(index);
            }
        } while (tryAgain);

        return md;
    }

    /**
     * Same check-and-set as _$12025, but on the busy flag of the selected background stream.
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


    private void  _$12032(DatagramSocket socket, DatagramPacket packet)
	throws IOException {
        // The 5000 ms socket timeout raises SocketTimeoutException, an InterruptedIOException.
        // Waiting resumes while connected and fails with IOException once disconnected.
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

}
