package smx.tracker;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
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
 * Talks to the device over an Ftp control connection. Samples arrive as datagrams on local UDP
 * sockets, whose address goes to the device in the start command. Regular, background and factory
 * background measurements each keep their own socket, packet, buffer, type array and filter.
 */
public class TrackerCypher implements TrackerInterface {
    // Cypher implementation
    ////////////////////////////////////////////////////////////////////////
    // Implement TrackerInterface

    // ---------------------------------------------------------------------
    // Private members

    // Connection:
    private Ftp _$11719 = null;

    // Measure:
    private int[] _$11722 = null;
    /**
     * Set from the track argument of the last start. Reads and stops must pass the same value to
     * act on that measurement.
     */
    private boolean _$11723 = false;
    /**
     * Set while a read runs, so a second concurrent read fails with InterfaceBusyException.
     */
    private boolean _$11724 = false;
    private Filter _$11725 = null;

    // Background:
    private int[] _$11726 = null;
    private boolean _$11728 = false;
    private Filter _$11729 = null;

    // Factory background:
    private int[] _$11730 = null;
    private boolean _$11732 = false;
    private Filter _$11733 = null;

    /**
     * When set, _$11996 reports busy and blocks every new start.
     */
    private boolean _$11734 = false;

    // Socket objects:
    private DatagramSocket _$11735 = null;
    private DatagramSocket _$11736 = null;
    private DatagramSocket _$11738 = null;
 
    // Datagram packet objects:
    private DatagramPacket _$11739 = null;
    private DatagramPacket _$11740 = null;
    private DatagramPacket _$11742 = null;

    // Receive buffers:
    private byte[] _$10975 = null;
    private byte[] _$11744 = null;
    private byte[] _$11746 = null;

    // Tags used for point measurements:
    private DataTag[] _$11766 = new DataTag[6];

    // Flags of measurement/background running:
    private boolean _$8121 = false;
    private boolean _$8124 = false;
    private boolean _$8127 = false;

    // ---------------------------------------------------------------------
    // Private methods

    private synchronized void _$12005(MeasureCfg cfg, DataTag[] tags,
            boolean track) throws TrackerException {

        // Checks run before the argument upload, so a busy or disconnected interface sends
        // nothing.
        _$11996();

        Object uploadArgsResult = _$11978(cfg, tags, false, false, _$11719,
                "\\data\\measure.arg");

        int response = _$12008(_$11719);

        if (response != 200) {
            throw _$11997(_$11719, response);
        }

        // A null upload result keeps the previous type array and filter.
        if (null != uploadArgsResult) {
            _$11722 = (int[]) uploadArgsResult;
            _$11725 = cfg.getFilter();
        }

        // State changes only after the device answers 200. Any other code throws and leaves the
        // previous state untouched.
        _$11723 = track;
        _$8121 = true;
    }

    private void _$11996() throws InterfaceBusyException,
            NotConnectedException {

        // Connection is checked first, so a disconnected interface reports NotConnectedException
        // even when busy.
        if (!_$10692()) {

            throw new NotConnectedException();
        }

        if (_$11993() || _$11734) {

            throw new InterfaceBusyException("Measure or cmd in progress");
        }
    }

    /**
     * Writes key=value lines in this order: maxobs, nsamps, start trigger, continue trigger,
     * filter, then one tag line per data tag. A failing sendStart sends nothing and never reaches
     * sendEnd.
     */
    private void _$11987(Ftp ftp, MeasureCfg cfg, DataTag[] tags,
            String argFile) throws TrackerException {

        TrackerException error = null;

        try {
            // The device must answer 150 before lines are sent, and 226 after sendEnd.
            int response = ftp.sendStart(argFile);

            if (response != 150) {
                throw _$11997(ftp, response);
            }
        } catch (FtpException ex) {
            throw _$11998(ex);
        }

        try {

            ftp.sendLine("maxobs=0");
            ftp.sendLine("nsamps=" + cfg.getSamplesPerObservation());
            _$12011(ftp, cfg);
            _$12012(ftp, cfg);
            _$12013(ftp, cfg);

            for (int i = 0; i < tags.length; i++) {
                ftp.sendLine("tag=" + tags[i].getName());
            }

        } catch (FtpException ex) {

            error = _$11998(ex);

        } catch (TrackerException ex) {

            // An unknown trigger or filter stops the line sequence but still passes through
            // finally, so that exception is thrown only after the transfer is closed.
            error = ex;

        } finally {

            // the transfer is always closed; the first error is kept
            try {
                int response = ftp.sendEnd(10000);

                if (response != 226 && null == error) {
                    error = _$11997(ftp, response);
                }
            } catch (FtpException ex) {
                if (null == error) {
                    error = _$11998(ex);
                }
            }
        }

        if (null != error) {
            throw error;
        }
    }

    private int _$12008(Ftp ftp) throws TrackerException {

        try {

            // Kept in the field before the command, because reads and stops use this socket. A
            // SocketException closes it again.
            _$11735 = new DatagramSocket();
            // Receives on this socket wait at most 5000 ms.
            _$11735.setSoTimeout(5000);

            byte[] addr = ftp.getIPAddress().getAddress();
            int port = _$11735.getLocalPort();

            // convert byte (signed) to unsigned
            int[] uaddr = new int[4];

            for (int i = 0; i < 4; i++) {

                // Java bytes are signed, so an address byte of -64 becomes 192 after adding 256.
                uaddr[i] = addr[i];

                if (uaddr[i] < 0) {
                    uaddr[i] += 256;
                }
            }

            // The port goes as high and low byte; local port 50000 is sent as 195,80 (195 * 256 +
            // 80).
            String cmd = "measure " + uaddr[0] + "," + uaddr[1] + ","
                    + uaddr[2] + "," + uaddr[3] + "," + (port / 256) + ","
                    + (port % 256);

            return ftp.command(cmd, 10000);

        } catch (SocketException ex) {

            if (null != _$11735) {
                _$11735.close();
            }

            throw new CommunicationException("measurement data exception");

        } catch (FtpException ex) {

            throw _$11998(ex);
        }
    }

    private void _$12011(Ftp ftp, MeasureCfg cfg) throws FtpException,
            TrackerException {

        StartTrigger trigger = cfg.getStartTrigger();

        if (trigger instanceof ExternalStartTrigger) {
            ftp.sendLine("start_type=digio");
            return;
        }

        if (trigger instanceof NullStartTrigger) {
            ftp.sendLine("start_type=nopause");
            return;
        }

        throw new UnsupportedFeatureException("Unknown start trigger");
    }

    private void _$12012(Ftp ftp, MeasureCfg cfg) throws FtpException,
            TrackerException {

        ContinueTrigger trigger = cfg.getContinueTrigger();

        if (trigger instanceof NullContinueTrigger) {
            ftp.sendLine("nth_type=noseq");
            return;
        }

        if (trigger instanceof ExternalContinueTrigger) {
            ftp.sendLine("nth_type=digio");
            return;
        }

        if (trigger instanceof IntervalTrigger) {
            ftp.sendLine("nth_type=time");
            ftp.sendLine("obsrate="
                    + ((IntervalTrigger) trigger).getObservationRate());
            return;
        }

        if (trigger instanceof DistanceTrigger) {
            ftp.sendLine("nth_type=distance");
            ftp.sendLine("distance="
                    + ((DistanceTrigger) trigger).getDistance());
            return;
        }

        throw new UnsupportedFeatureException("Unknown continue trigger");
    }

    private void _$12013(Ftp ftp, MeasureCfg cfg) throws FtpException,
            TrackerException {

        Filter filter = cfg.getFilter();

        if (filter instanceof NullFilter) {
            ftp.sendLine("filter=none");
            return;
        }

        if (filter instanceof AverageFilter) {
            ftp.sendLine("filter=firstorder");
            return;
        }

        if (filter instanceof StdDevFilter) {
            ftp.sendLine("filter=stddev");
            return;
        }

        if (filter instanceof AdaptiveFilter) {
            ftp.sendLine("filter=adaptive");
            ftp.sendLine("sdm=" + ((AdaptiveFilter) filter).getSdm());

            // 65535 sets all 16 status bits unless an AdaptiveFilterInternal supplies its own
            // mask.
            int statusMask = 65535;

            if (filter instanceof AdaptiveFilterInternal) {
                statusMask = ((AdaptiveFilterInternal) filter).getStatusMask();
            }

            ftp.sendLine("statusmask=" + statusMask);
            return;
        }

        if (filter instanceof InterpolationFilter) {
            ftp.sendLine("filter=linearinterpolation");
            return;
        }

        throw new UnsupportedFeatureException("Unknown filter");
    }

    /**
     * Maps a reply code to an exception carrying the last reply text; unlisted codes give a plain
     * TrackerException. If the last reply cannot be read, the code is ignored and
     * CommunicationException is returned.
     */
    private static TrackerException _$11997(Ftp ftp, int response) {

        String msg = null;

        try {
            msg = ftp.getLastResponse();
        } catch (FtpException ex) {

            return new CommunicationException(
                    "Unexpected FTP exception while getting last response");
        }

        TrackerException result = null;

        switch (response) {
        case 421: // Service not available
        case 425: // Can't open data connection
        case 428:
        case 429:
        case 530: // Not logged in.
        case 520:
            result = new CommunicationException(msg);
            break;
        case 450: // Requested file action not taken.
        case 452: // Requested action not taken: insufficient storage.
        case 454:
        case 455:
        case 456:
        case 555:
            result = new InternalTrackerException(msg);
            break;
        case 453:
            result = new InternalDeviceFailureException(msg);
            break;
        case 500: // Syntax error, command unrecognised.
        case 501: // Syntax error in parameters or arguments.
        case 503: // Bad sequence of commands.
            result = new BadCommandException(msg);
            break;
        case 550: // Requested action not taken.
            result = new PermissionException(msg);
            break;
        case 552: // Requested file action aborted: storage allocation
                  // exceeded.
        case 557:
            result = new FileAccessException(msg);
            break;
        case 340:
            result = new RequestException(msg);
            break;
        // These replies carry a device code that _$12019 decodes further.
        case 556:
        case 558:
            result = _$12019(msg);
            break;
        default:
        }
        
        if (null == result) {
            result = new TrackerException(msg);
        }
        
        return result;
    }

    /**
     * Rethrowing lets the catch clauses select by subclass. They run from specific to general, so
     * FtpException has to stay last.
     */
    private static TrackerException _$11998(FtpException e) {

        try {
            throw e;
        } catch (FtpAbortedException ex) {
            return new AbortedException();
        } catch (FtpAlreadyConnectedException ex) {
            return new AlreadyConnectedException();
        } catch (FtpBusyException ex) {
            return new InterfaceBusyException("FTP is busy");
        } catch (FtpNoResponseException ex) {
            return new NoResponseException();
        } catch (FtpNotConnectedException ex) {
            return new NotConnectedException();
        } catch (FtpException ex) {
            return new CommunicationException("Unexpected FTP exception");
        }
    }

    /**
     * Expects at least two whitespace-separated tokens, the second read as hex: "1B" gives code 27
     * and DistanceSetException. The message becomes the decimal code, "Code: 27". A non-hex token
     * gives CommunicationException.
     */
    private static TrackerException _$12019(String msg) {

        // the second token of the response holds the device code in hex
        StringTokenizer st = new StringTokenizer(msg);

        st.nextToken();
        String hex = st.nextToken();

        Integer intCode = null;

        try {
            intCode = Integer.valueOf(hex, 16);
        } catch (NumberFormatException ex) {
            return new CommunicationException(
                    "FTP response string not in expected format");
        }

        int code = intCode.intValue();
        msg = "Code: " + code;

        switch (code) {
        case 27:
        case 49:
            return new DistanceSetException(msg);
        case 5:
        case 15:
        case 23:
        case 68:
            return new MotorStateException(msg);
        case 6:
        case 19:
            return new LaserStateException(msg);
        case 13:
            return new NoTargetException(msg);
        case 18:
            return new DoubleFaultException(msg);
        case 69:
            return new InternalDeviceFailureException(msg);
        case 70:
            return new HardwareNotInstalledException(msg);
        case 30:
            return new TrackingStateException(msg);
        case 1:
            return new DeviceLockedException(msg);
        case 2:
        case 3:
        case 4:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 14:
        case 16:
        case 17:
        case 25:
        case 48:
            return new InternalTrackerException(msg);
        default:
            return new TrackerException(msg);
        }
    }

    /**
     * Yields one type code per tag in the same order, matching the cases of _$12034. Any other tag
     * subclass rejects the whole array; an empty array yields an empty result.
     */
    private static int[] _$11986(DataTag[] dataTags) throws TrackerException {

        int nTypes = dataTags.length;
        int[] types = new int[nTypes];

        for (int i = 0; i < nTypes; i++) {

            if (dataTags[i] instanceof DataTagUnsigned8) {
                types[i] = 1;

            } else if (dataTags[i] instanceof DataTagUnsigned16) {
                types[i] = 2;

            } else if (dataTags[i] instanceof DataTagUnsigned32) {
                types[i] = 3;

            } else if (dataTags[i] instanceof DataTagDouble) {
                types[i] = 4;

            } else {
                throw new UnsupportedFeatureException("Unknown data tag");
            }
        }

        return types;
    }

    /**
     * Only one read runs at a time. The flag is set under the lock by _$12025 and cleared in
     * finally, so the receive itself runs without holding the object lock.
     */
    public MeasureData[] readMeasureData(int nMeasurements)
            throws TrackerException {

        _$12025(true);

        try {

            return _$10681(_$11719, nMeasurements, _$11722,
                    _$11725);

        } catch (IOException ex) {

            throw new CommunicationException("measurement data exception");

        } catch (FtpException ex) {

            throw _$11998(ex);

        } finally {

            _$12026();
        }
    }

    /**
     * Reading needs a connection, a running measurement of the same kind (true for
     * readMeasureData, false for point reads) and no other read holding the flag.
     */
    private void _$12025(boolean track) throws TrackerException {

        synchronized (this) {

            if (!_$10692()) {

                throw new NotConnectedException();

            } else if (!(_$11993() && track == _$11723)) {

                throw new NoDataAvailableException();

            } else if (_$11724) {

                throw new InterfaceBusyException("Read in progress");

            } else {

                _$11724 = true;
            }
        }
    }

    private MeasureData[] _$10681(Ftp ftp, int nMeasurements,
            int[] types, Filter filter) throws IOException, FtpException {

        MeasureData[] measurements = new MeasureData[nMeasurements];

        for (int meas = 0; meas < nMeasurements; meas++) {

            if (filter instanceof StdDevFilter) {

                // Each sample is an 8-byte time stamp plus 8 bytes per tag. With three tags that
                // is 32 bytes, or 64 when the standard deviations follow.
                _$10975 = new byte[8 * (1 + types.length) * 2];

            } else {

                _$10975 = new byte[8 * (1 + types.length)];
            }

            _$11739 = new DatagramPacket(_$10975,
                    _$10975.length);
            _$12032(_$11735, _$11739);
            
            ByteArrayInputStream rdByteArrIn = new ByteArrayInputStream(
                    _$11739.getData());
            DataInputStream rdIn = new DataInputStream(rdByteArrIn);
 
            Object[] data = new Object[types.length];

            long secs = (long) rdIn.readInt();
            long usecs = (long) rdIn.readInt();
            // Seconds plus microseconds, so 10 and 250000 give 10.25.
            double timeStamp = (double) secs + (double) usecs / 1.0E6;

            for (int i = 0; i < types.length; i++) {

                data[i] = _$12034(rdIn, types[i]);
            }

            MeasureStdDev std = null;

            if (filter instanceof StdDevFilter) {

                Object[] sdata = new Object[types.length];

                for (int i = 0; i < types.length; i++) {

                    sdata[i] = _$12034(rdIn, types[i]);
                }
                std = new MeasureStdDev(sdata);
            }
            measurements[meas] = new MeasureData(timeStamp, data, std);
        }

        return measurements;
    }

    private void _$12026() {

        _$11724 = false;
    }

    private Object _$12034(DataInputStream rdIn, int type)
            throws FtpException, IOException {

        Number value = null;

        // Codes match those from _$11986: 1 unsigned 8-bit, 2 unsigned 16-bit, 3 unsigned 32-bit,
        // 4 double.
        switch (type) {

        case 1: {

            short signed = (short) rdIn.readByte();
            // A byte of -1 becomes 255.
            short unsigned = (short) (signed & 0xFF);

            value = Short.valueOf(unsigned);

            // Every value fills an 8-byte slot. Narrower types skip the rest, so the next value
            // starts on a slot boundary.
            rdIn.skip(8 - 1);
            break;
        }
        case 2: {

            value = Integer.valueOf(rdIn.readUnsignedShort());
            rdIn.skip(8 - 2);
            break;
        }
        case 3: {

            long signed = (long) rdIn.readInt();
            // -1 becomes 4294967295; Long keeps the full unsigned range.
            long unsigned = signed & 0xFFFFFFFFL;

            value = Long.valueOf(unsigned);

            rdIn.skip(8 - 4);
            break;
        }
        case 4: {

            value = Double.valueOf(rdIn.readDouble());
            break;
        }        
        // An unknown type code returns null and consumes no bytes.
        default: 
        }

        return value;
    }

    public synchronized void stopMeasure() throws TrackerException {

        _$12042(true);
    }

    private synchronized void _$12042(boolean track)
            throws TrackerException {

        if (!_$10692()) {

            throw new NotConnectedException();
        }

        // A stop for the other kind of measurement, or when none runs, does nothing.
        if (_$11993() && track == _$11723) {

            try {

                _$11719.command("measure", 10000);
                _$11735.close();
                _$11739 = null;
                _$8121 = false;

            } catch (FtpIOException ex) {

                // An I/O failure or missing reply still ends the measurement locally. Other FTP
                // errors leave it marked running.
                _$11735.close();
                _$11739 = null;
                _$8121 = false;

            } catch (FtpNoResponseException ex) {

                _$11735.close();
                _$11739 = null;
                _$8121 = false;

            } catch (FtpException ex) {

                throw _$11998(ex);
            }
        }
    }

    public void startMeasurePoint(MeasureCfg cfg) throws TrackerException {

        _$12005(cfg, _$11766, false);
    }

    public MeasurePointData[] readMeasurePointData(int nMeasurements)
            throws TrackerException {

        _$12025(false);

        try {

            return _$10682(_$11719, nMeasurements, _$11725);

        } catch (IOException ex) {

            throw new CommunicationException("measurement data exception");

        } catch (FtpException ex) {

            throw _$11998(ex);

        } finally {

            _$12026();
        }
    }

    private MeasurePointData[] _$12043(Ftp ftp, int nMeasurements,
            Filter filter, boolean isBkndMeasure, boolean isFactoryBkndMeasure)
            throws IOException, FtpException {

        MeasurePointData[] points = new MeasurePointData[nMeasurements];
        // 256 bytes hold the 56-byte point record: stamp plus three value/status pairs of 16. With
        // standard deviations it is 96 bytes.
        final int bufLen = 256;

        for (int meas = 0; meas < nMeasurements; meas++) {
            DataInputStream rdIn;
            ByteArrayInputStream rdByteArrIn;

            // Regular point data comes on _$11735, background data on _$11736 and factory
            // background data on _$11738.
            if (!isBkndMeasure) // receive regular measurement
            {
                _$10975 = new byte[bufLen];
                _$11739 = new DatagramPacket(_$10975,
                        _$10975.length);
                _$12032(_$11735, _$11739);

                if (null == _$11739) {
                    throw new IOException();
                }
                rdByteArrIn = new ByteArrayInputStream(_$11739.getData());
                    
            } else {

                if (isFactoryBkndMeasure) {
                    _$11746 = new byte[bufLen];
                    _$11742 = new DatagramPacket(_$11746,
                            _$11746.length);
                    _$12032(_$11738, _$11742);

                    if (null == _$11742) {
                        throw new IOException();
                    }
                    rdByteArrIn = new ByteArrayInputStream(_$11742
                            .getData());

                } else {
                    _$11744 = new byte[bufLen];
                    _$11740 = new DatagramPacket(_$11744,
                            _$11744.length);
                    _$12032(_$11736, _$11740);

                    if (null == _$11740) {
                        throw new IOException();
                    }
                    rdByteArrIn = new ByteArrayInputStream(_$11740
                            .getData());
                }
                
            }
            rdIn = new DataInputStream(rdByteArrIn);

            long secs = (long)rdIn.readInt();
            long usecs = (long)rdIn.readInt();
            double timeStamp = (double) secs + (double) usecs / 1.0E6;
            // azim
            double azim = (Double) _$12034(rdIn, 4);
            // IEEEremainder folds the angle into -pi..pi, so 4 rad becomes about -2.283.
            azim = Math.IEEEremainder(azim , (2*Math.PI));
            // The status is a 16-bit value in its own 8-byte slot after the angle.
            int status_azim = (Integer) _$12034(rdIn, 2);
            
            // turret
            double turret = (Double) _$12034(rdIn, 4);
            turret = Math.IEEEremainder(turret, (2*Math.PI));
            int status_turret = (Integer) _$12034(rdIn, 2);
            
            // range
            double range = (Double) _$12034(rdIn, 4);
            int status_range = (Integer) _$12034(rdIn, 2);
            
            // get status
            int status_mask = status_range | status_turret | status_azim;
            int quality;
            // Bit 0x01 outranks bit 0x02.
            if ((status_mask & 0x01) != 0) { 
                quality = 2; // bad                    
            } else if ((status_mask & 0x02) != 0) { 
                quality = 1; // good, but spikes                    
            } else {
                quality = 0; // ok
            }
            
            MeasurePointStdDev std = null;

            if (filter instanceof StdDevFilter) {
                // azim sigma (skipping status)
                double std_azim = Math.IEEEremainder((Double) _$12034(
                        rdIn, 4), Math.PI);
                // Skips the 8-byte status slot that follows each sigma.
                rdIn.skip(8);
                
                // turret sigma (skipping status)
                double std_turret = Math.IEEEremainder((Double) _$12034(
                        rdIn, 4), Math.PI);
                rdIn.skip(8);
                
                // range sigma (skipping status)
                double std_range = (Double) _$12034(rdIn, 4);
                std = new MeasurePointStdDev(std_azim, std_turret, std_range);
            }
            
            double epsilon = 1.0e-25;
            double maxRange = 1.0e10;
            boolean nullPoint = false;
            // check for 0 point
            if ((Math.abs(azim) < epsilon && 0 == status_azim)
                    || (Math.abs(turret) < epsilon && 0 == status_turret)
                    || (range < epsilon && 0 == status_range)) {
                nullPoint = true;
            }
            // check for unrealistic big numbers
            if ((Math.abs(azim) > maxRange && 0 == status_azim)
                    || (Math.abs(turret) > maxRange && 0 == status_turret)
                    || (range > maxRange && 0 == status_range)) {
                nullPoint = true;
            }
            if (nullPoint) { // it's a 0 point --> discard and read again
                // The slot is filled by the next datagram, so the array has no gaps and each
                // discarded point costs one more receive.
                meas--;
                
            } else { // it's not a 0 point
                points[meas] = new MeasurePointData(timeStamp, azim,
                        turret, range, quality, std);
            }
        }

        return points;
    }
    
    private MeasurePointData[] _$10682(Ftp ftp, int nMeasurements,
            Filter filter) throws IOException, FtpException {

        return _$12043(ftp, nMeasurements, filter, false, false);
    } 

    public synchronized void stopMeasurePoint() throws TrackerException {

        _$12042(false);
    }

    public synchronized void startBkndMeasure(MeasureCfg cfg,
            DataTag[] tags) throws TrackerException {

        _$12058(cfg, tags, true, false);
    }
   
    public synchronized void startFactoryBkndMeasure(MeasureCfg cfg,
            DataTag[] tags) throws TrackerException {

        _$12058(cfg, tags, true, true);
    }
    
    /**
     * Regular and factory background may each run once at a time, independently of each other.
     * They differ in argument file, the number in the bkndmeasure command and the socket. Both
     * public starters pass wait as true.
     */
    private synchronized void _$12058(MeasureCfg cfg,
            DataTag[] tags, boolean wait, boolean isFactoryBkgndMeas)
        throws TrackerException {

        _$11996();

        String argFile = "\\data\\bkndmeas1.arg";

        if(isFactoryBkgndMeas) {
            if(_$12062()) {
                throw new InterfaceBusyException(
                        "Factory background measurements in progress");
            }
            argFile = "\\data\\bkndmeas2.arg";
        } else {
            if(_$12063()) {
                throw new InterfaceBusyException(
                        "Background measurements in progress");
            }
        }

        Object uploadArgsResult = _$11978(cfg, tags, true, isFactoryBkgndMeas,
                _$11719, argFile);

        int response = _$12064(_$11719, isFactoryBkgndMeas);

        if (response != 200) {
            throw _$11997(_$11719, response);

        } else {

            // The type array and filter are replaced only when the upload returned a result.
            if (null != uploadArgsResult) {

                if(isFactoryBkgndMeas) {
                    _$11730 = (int[]) uploadArgsResult;
                    _$11733 = cfg.getFilter();
                } else {
                    _$11726 = (int[]) uploadArgsResult;
                    _$11729 = cfg.getFilter();
                }
            }

            if(isFactoryBkgndMeas) {
                _$11732 = wait;
                _$8127 = true;
            } else {
                _$11728 = wait;
                _$8124 = true;
            }
        }
    }

    private boolean _$12063() {
        return _$8124;
    }
    
    private boolean _$12062() {
        return _$8127;
    }
    
    private int _$12064(Ftp ftp, boolean isFactoryBkgndMeas)
        throws TrackerException {

        // The command waits up to 10000 ms, receives on the socket up to 5000 ms.
        int tm = 10000;
        DatagramSocket socket = null;

        try {

            socket = new DatagramSocket();
            socket.setSoTimeout(5000);

            byte[] addr = ftp.getIPAddress().getAddress();
            int port = socket.getLocalPort();

            // convert byte (signed) to unsigned
            int[] uaddr = new int[4];

            for (int i = 0; i < 4; i++) {

                uaddr[i] = addr[i];

                if (uaddr[i] < 0) {
                    uaddr[i] += 256;
                }
            }

            String cmd;
            if(isFactoryBkgndMeas) {
                cmd = "bkndmeasure 2 " + uaddr[0] + "," + uaddr[1] + ","
                        + uaddr[2] + "," + uaddr[3] + "," + (port / 256) + ","
                        + (port % 256);
            } else {
                cmd = "bkndmeasure 1 " + uaddr[0] + "," + uaddr[1] + ","
                        + uaddr[2] + "," + uaddr[3] + "," + (port / 256) + ","
                        + (port % 256);
            }
            int response = ftp.command(cmd, tm);
            
            // The socket is kept only once the command returns, whatever the reply code.
            if(isFactoryBkgndMeas) {
                _$11738 = socket;
            } else {
                _$11736 = socket;
            }

            return response;

        } catch (SocketException ex) {

            if (null != socket) {
                socket.close();
            }

            throw new CommunicationException("measurement data exception");

        } catch (FtpException ex) {

            throw _$11998(ex);
        }
    }
    
    public MeasureData[] readBkndMeasureData(int nMeasurements)
            throws TrackerException {

        return _$12066(nMeasurements, false);
    }

    public MeasureData[] readFactoryBkndMeasureData(int nMeasurements)
            throws TrackerException {

        return _$12066(nMeasurements, true);
    }
}
