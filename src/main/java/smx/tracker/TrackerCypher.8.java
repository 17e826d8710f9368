package smx.tracker;

import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import javax.swing.JOptionPane;

import smx.ftp.Ftp;

@SuppressWarnings({"unchecked", "deprecation"})
public class TrackerCypher implements TrackerInterface {

	private LinkedList appRecords = null;
	private JarClassLoader classLoader = null;
	private Map jarFiles = Collections
			.synchronizedMap(new HashMap(500));

    // Smart warm-up limits, in seconds.
    private static int smartWarmupHighLimit = 2700; // 2700+ seconds remaining
    private static int smartWarmupMidLimit = 1200;  // 20 - 45 minutes remaining
    private static int smartWarmupLowLimit = 300;   // 5 - 20 minutes remaining
    private static int smartWarmupMinLimit = 0;     // < 5 minutes remaining

    // Video / target data socket state
    boolean videoInProgress = false;
    private Socket targetSocket;
    private ServerSocket serverSocket;
    private InputStream videoInputStream;
    private DataInputStream videoDataInput;

    private boolean calibrated = false;
    private double admOffset = 0;
    private double admScale = 0;
    private double transvOffset = 0;
    private double transvScale = 0;

    boolean printed_once = false;

    PrintWriter combo_search_log_writer = null;

    static boolean showed_once = false;
        
    private int openVideoSocket(Ftp mainftp) throws TrackerException {
        int answer = 9;
        if ((null == targetSocket) && (!videoInProgress)) {
            try {
            	int serverPort = 0;
                int backlog = 1;  // Only accept this many connect requests 
                // Port 0 lets the OS pick a free port. The socket must exist before the command so
                // the tracker has something to connect back to.
                serverSocket = new ServerSocket(serverPort, backlog);
                InetAddress addr = mainftp.getIPAddress();
                byte[] ip_bytes = addr.getAddress();
                int[] ip_ints = new int[4];
                for (int i = 0; i < 4; i++) {
                    ip_ints[i] = (int) ip_bytes[i];
                    // Java bytes are signed, so an octet of 192 arrives as -64 and adding 256
                    // restores it.
                    if (ip_ints[i] < 0) {
                        ip_ints[i] += 256;
                    }
                }
                int newPortNumber = serverSocket.getLocalPort();
                int timeoutServer = 10000;
                
                // Issue command to tracker
                String cmd = "target_data " + ip_ints[0] + "," + ip_ints[1] + "," + ip_ints[2] + "," + ip_ints[3] + 
                             "," + newPortNumber/256 + "," + newPortNumber%256;
                answer = mainftp.command(cmd, timeoutServer);
                
                // Wait for the tracker to connect, with a timeout.
                try {
                    serverSocket.setSoTimeout(10000);
                    this.targetSocket = serverSocket.accept();
                    this.targetSocket.setReceiveBufferSize(65536);
                } catch (IOException ioe2) {
                    throw new TrackerException("Target Data problem");
                }
            } catch (Exception exc) {
            	PrintException.print(exc);
                throw new TrackerException(exc.getMessage());
            }
        } else {
            throw new InterfaceBusyException("Video data transmission in progress");
        }

        return answer;
    }

    public VideoData[] readVideoData() throws TrackerException {
        VideoData vd = null;
        if (false == videoInProgress) {
            return null;
        } else {
            try {
                int remWaitLoops = 100;
                int numBytesAvailable=0;
                if ((null == videoInputStream) && (null == videoDataInput)) {
                    videoInputStream = targetSocket.getInputStream();
                    videoDataInput = new DataInputStream(videoInputStream);
                }
                // Polls at most 100 times, 100 ms apart, so about 10 s pass before
                // NoDataAvailableException. It stops as soon as any byte is available.
                do {
                    numBytesAvailable = videoDataInput.available();
                    remWaitLoops -= 1;
                    if (numBytesAvailable > 0) {
                        break;
                    }
                    try {
                    	Thread.currentThread();
                    	Thread.sleep(100);
                    } catch(InterruptedException ie) {
                    }
                } while (remWaitLoops > 0);
                
                if (numBytesAvailable <= 0) {
                    throw new NoDataAvailableException();
                }

                int typeOfData      = 0;
                Long storedLength   = null;
                Long headerAsLong   = null;
                int dataBytesRead   = 0;
                Long timeTagLong    = null;
                
                ByteBuffer rawBuffer    = null;
                CharBuffer displayBuffer= null;
                
                int remBytes = 0;
                byte[] rawByteBuffer = null;
                String binaryPayload = null;

                Runtime rt = Runtime.getRuntime();
                long availableMemory = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());

                // Skip input until a known frame marker is found.
                while (true) {
                    // Each pass consumes exactly one 4-byte int and drops it unless it matches a
                    // marker. Long.toHexString gives lowercase text without leading zeros, so
                    // equalsIgnoreCase is what lets "1234567A" match.
                    headerAsLong = new Long(videoDataInput.readInt() & 0xFFFFFFFFL);
                    String  headerStr = Long.toHexString(headerAsLong);
                    if (headerStr.equalsIgnoreCase("12345678")) {
                        typeOfData = VideoData.VIDEO_TYPE;
                        break;
                    }
                    else if (headerStr.equalsIgnoreCase("12345679") ||
                             headerStr.equalsIgnoreCase("1234567A")) {
                        typeOfData = VideoData.TARGET_TYPE;
                        break;
                    }
                }
                    
                // A frame is marker, length, time tag, then length payload bytes, all big-endian
                // ints. The 0xFFFFFFFFL mask reads them as unsigned, so 0xFFFFFFFF becomes
                // 4294967295, not -1.
                storedLength = new Long(videoDataInput.readInt() & 0xFFFFFFFFL);
                timeTagLong = new Long(videoDataInput.readInt() & 0xFFFFFFFFL);

                // The first limit keeps the int cast below from going negative. The second
                // compares against the heap the JVM could still grow into, which is max minus
                // (total minus free).
                if ((storedLength.longValue() > Integer.MAX_VALUE) ||
                    (storedLength.longValue() > availableMemory)) {
                    throw new TrackerException("Video data length out of range");
                }
                
                rawBuffer = ByteBuffer.allocate((((int) storedLength.longValue())));
                remBytes = ((int) storedLength.longValue()) - dataBytesRead;
                rawByteBuffer = rawBuffer.array();
                do {
                    // Read the payload in chunks of at most 1200 bytes.
                    int chunkRead;
                    // read may return fewer bytes than asked, so the offset and remainder are
                    // recomputed after every chunk. A length of 0 runs one zero-byte read and
                    // leaves the loop.
                    if (remBytes > 1200) chunkRead = videoDataInput.read(rawByteBuffer, dataBytesRead, 1200);
                    else    chunkRead = videoDataInput.read(rawByteBuffer, dataBytesRead, remBytes);
                    if (chunkRead < 0) {
                        throw new IOException("End of video data stream");
                    }
                    dataBytesRead += chunkRead;
                    remBytes = ((int) storedLength.longValue()) - dataBytesRead;
                } while (dataBytesRead < storedLength.longValue());
                    
                // ISO-8859-1 maps each byte to exactly one char, so the decoded chars line up
                // one-to-one with the raw bytes.
                displayBuffer = Charset.forName("ISO-8859-1").decode(rawBuffer);
                    
                if ((int) VideoData.TARGET_TYPE == typeOfData) {
                    binaryPayload = new String(displayBuffer.array());
                } 
                vd = new VideoData(0.0, rawByteBuffer, displayBuffer.array(), typeOfData, storedLength, timeTagLong);
                rawBuffer.clear();
                if ((0 == (dataBytesRead - (int) storedLength.longValue())) && (0 != remBytes)) {}
            } catch (IOException ioe2) {
                throw new TrackerException("Video IO Exception");
            } catch (NullPointerException npe) {
                if (videoInProgress) {
                    throw new TrackerException("Video Socket Null Exception");
                } else {
                    PrintException.print(npe);
                    throw new TrackerException("Video already stopped. No Video to show.");
                }
            }
            return new VideoData[] { vd };
    	}
    }
    
    JarFile getJarFile(String appName) {
    
    	if ((null != jarFiles) && (false == jarFiles.isEmpty())) {
    		// toArray on the synchronized key set takes a snapshot under the map's lock, so the
    		// loop needs no lock of its own.
    		Object[] keys = jarFiles.keySet().toArray();
    		for (int j = 0; j < keys.length; j++) {
    			// Case-insensitive suffix match in Locale.ENGLISH, so the default locale cannot
    			// change the lowercasing. When several keys match, which one is returned follows
    			// HashMap order.
    			if ((((String) keys[j])
                        .toLowerCase(Locale.ENGLISH)).endsWith(appName
                        .toLowerCase(Locale.ENGLISH))) {
    				return (JarFile) jarFiles.get(keys[j]);
    			}
    		}
    	} else {
    		return null;
    	}
    	return null;
    }

    /**
     * Turns gesture control on or off and saves the configuration.
     */
    public void changeGestureState(boolean turnOn) throws TrackerException {
    	String turn = null;
        if (turnOn) {
    		turn = "on";
    	} else {
    		turn = "off";
    	}

    	String command = "gesture_ctrl " + turn;
    	int timeout = 6000;
        DataTag[] td = new DataTag[1];
        
        td[0] = new DataTagUnsigned32("target_camera.gesture_mode");
        // The tracker command runs first, then the stored flag is written, and savecfg comes last
        // so the written value is what gets saved.
        trackerCommand(command, timeout);
        if (turnOn) {
            writeOneTimeData(td, new Object[] { new Long(1) });
        } else {
            writeOneTimeData(td, new Object[] { new Long(0) });
        }
        int timeout2 = 15 * 1000;
        trackerCommand("savecfg", timeout2);
    }

    /**
     * Are gestures turned on?
     * @throws TrackerException
     * @return True = gestures on, false = gestures off
     */
    public boolean gestureRecognitionOn() throws TrackerException {
        boolean returnval = false;
        DataTag[] tags = new DataTag[1];

        tags[0] = new DataTagUnsigned32("target_camera.gesture_mode");
        Object[] results = readOneTimeData(tags);
        // Only a stored value of exactly 1 counts as on.
        returnval = (((Long) results[0]).intValue() == 1);

        return returnval;
    }

    /**
     * Is wireless supported?
     * @return True = Wireless supported.
     * @throws TrackerException
     */
    public boolean wirelessCapable() throws TrackerException {
        DataTag serialTypeTag = new DataTagUnsigned32("system.serial_type.value");
        Object[] rtn = readOneTimeData(new DataTag[] { serialTypeTag });
        // The value is truncated to int and then widened, which keeps the low bits tested here.
        // Bit 0 is wireless, bit 2 (4) video, bit 3 (8) gestures.
        long serial_type = ((Long) rtn[0]).intValue();
        boolean wireless_enabled = ((serial_type & 1) != 0);
        return wireless_enabled;
    }


    /**
     * Is video supported?
     * @return True = Video supported.
     * @throws TrackerException
     */
    public boolean videoCapable() throws TrackerException {
        DataTag serialTypeTag = new DataTagUnsigned32("system.serial_type.value");
        Object[] rtn = readOneTimeData(new DataTag[] { serialTypeTag });
        long serial_type = ((Long) rtn[0]).intValue();
        boolean video_enabled = ((serial_type & 4) != 0);
        return video_enabled;
    }

    /**
     * Is gesture recognition supported?
     * @return True = Gesture recognition supported.
     * @throws TrackerException
     */
    public boolean gesturesCapable() throws TrackerException {
        DataTag serialTypeTag = new DataTagUnsigned32("system.serial_type.value");
        Object[] rtn = readOneTimeData(new DataTag[] { serialTypeTag });
        long serial_type = ((Long) rtn[0]).intValue();
        boolean gesture_enabled = ((serial_type & 8) != 0);
        return gesture_enabled;
    }

    //==================================================
    // search utility function using the cameras

    public void searchUsingCamera() throws TrackerException {
        if (! videoCapable()) {
            throw new TrackerException("Video disabled. Camera search not supported");
        }
        if (hasCenterSmrData()) {
            if (isTrackingCenterEnabled()) {
                DataTag[] tds = new DataTag[] {
                                                new DataTagDouble("target_camera.diag.center_smr.x.value"),
                                                new DataTagDouble("target_camera.diag.center_smr.y.value"),
                                                new DataTagDouble("target_camera.diag.center_smr.estimated_distance.value")
                };
                Object[] results = readOneTimeData(tds);
                double center_smr_x_value = ((Double) results[0]).doubleValue();
                double center_smr_y_value = ((Double) results[1]).doubleValue();
                double estimated_distance = ((Double) results[2]).doubleValue();
                // Negative coordinates or a non-positive distance from the cameras mean no target
                // was seen.
                if ((center_smr_x_value >= 0) && (center_smr_y_value >= 0) && 
                    (estimated_distance > 0)) {
                    
                    DataTag[] tds2 = new DataTag[] {
                                                new DataTagDouble("servo.data.azimuth.command_pos"),
                                                new DataTagDouble("servo.data.zenith.command_pos"),
                                                new DataTagDouble("target_camera.compensation.tracking_center_x.value"),
                                                new DataTagDouble("target_camera.compensation.tracking_center_y.value"),
                                                new DataTagDouble("target_camera.compensation.scale_factor.value")
                    };
                    results = readOneTimeData(tds2);
                    double azimuth_command_pos = ((Double) results[0]).doubleValue();
                    double zenith_command_pos = ((Double) results[1]).doubleValue();
                    double tracking_center_x = ((Double) results[2]).doubleValue();
                    double tracking_center_y = ((Double) results[3]).doubleValue();
                    double scale_factor = ((Double) results[4]).doubleValue();
                    double new_azimuth = computeAzimuthCommand(center_smr_x_value, azimuth_command_pos, zenith_command_pos, tracking_center_x, scale_factor);
                    double new_zenith = computeZenithCommand(center_smr_y_value, zenith_command_pos, tracking_center_y, scale_factor);

                    trackerCommand("force_gesture2 " + Double.toString(new_azimuth) +
                                   " " + Double.toString(new_zenith) +
                                   " --distance " + Double.toString(estimated_distance) +
                                   " --use_tracking_center --no_spiral", 30000);
                } else {
                    throw new TrackerException("No target in field of view");
                }
            } else {
                // Without an enabled tracking center, -1 -1 leaves the target position to the
                // tracker.
                trackerCommand("force_gesture -1 -1 --no_spiral --use_tracking_center", 25000);
            }

            // Both camera paths above end in this presence check, so a command that returns
            // normally can still fail here.
            if (! targetPresent()) {
                throw new TrackerException("Cameras failed to find target");
            }
        } else {
            searchUsingCamera_old();
		}
    }

    /**
     * Camera search using the center SMR position reported by the cameras.
     * @throws TrackerException
     */
    public void searchUsingCamera_old() throws TrackerException {
        if (! videoCapable()) {
            throw new TrackerException("Video disabled. Camera search not supported");
        }
        int max_tries = 3;
        int num_tries = 0;

        DataTag[] tag_list_gesture = new DataTag[3];

        tag_list_gesture[0] = new DataTagDouble("target_camera.diag.center_smr.x.value");
        tag_list_gesture[1] = new DataTagDouble("target_camera.diag.center_smr.y.value");
        tag_list_gesture[2] = new DataTagUnsigned32("target_camera.diag.tgt_count.registered");
	
        double center_x = 0;
        double center_y = 0;
	
        for (; num_tries < max_tries; num_tries++) {
            Object[] gesture_results = readOneTimeData(tag_list_gesture);
            center_x = ((Double)gesture_results[0]).doubleValue();
            center_y = ((Double)gesture_results[1]).doubleValue();
            long target_count = ((Long)gesture_results[2]).longValue();

            // A zero on either axis, NaN, or no registered target counts as "not seen". The loop
            // sleeps 1 s and retries, 3 times at most.
            if (!Double.isNaN(center_x) && !Double.isNaN(center_y) &&
                (center_x != 0) && (center_y != 0) && (target_count >= 1)) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // ignore
            }
        }
        // Verify targets present 
        if (num_tries == max_tries) {
            throw new TrackerException("No target in field of view");
        }
            
        int timeout = 10000;
        logMessage("finding targets @(" + center_x + ", " + center_y + ")");
        String cmd = "force_gesture " + " " + center_x + " " + center_y;
        trackerCommand(cmd, timeout);
            
        // move to target should take a while, avoid spam-waiting for API calls
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
            // ignore
        }

        int max_checks = 10;
        for (int check = 0; check < max_checks; check++) {
            if (targetPresent()) {
                return;
            } else {
                try {
                    // 10 checks of timeout / max_checks = 1000 ms each, after the 2 s pause, so
                    // about 12 s before the final check.
                    Thread.sleep(timeout / max_checks);
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        if (! targetPresent()) {
            throw new TrackerException("Cameras failed to find target");
        }
    }

    private boolean isTargetLocked() throws TrackerException {
        boolean res = true;
        DataTag td[] = new DataTag[4];
        td[0] = new DataTagUnsigned32("servo.motor_state.current");
        td[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
        td[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
        td[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
        Object[] os = readOneTimeData(td);
        // Locked only when motor state is exactly 1, PSD status bit 5 (32) is clear, and both
        // encoder statuses have bits 0 and 5 clear. The Unsigned32 tag is cast to Long and the
        // Unsigned16 tags to Integer.
        if (((Long)os[0]).longValue() != 1 )
            res = false;
        else if ((((Integer)os[1]).intValue() & 32) != 0)
            res = false;
        else if (((((Integer)os[2]).intValue() & 1) != 0) ||
                 ((((Integer)os[2]).intValue() & 32) != 0) ||
                 ((((Integer)os[3]).intValue() & 1) != 0) ||
                 ((((Integer)os[3]).intValue() & 32) != 0))
            res = false;
        return res;
    }

    private void loadCalibration() throws TrackerException {
        int indx = 0;
        // Zero in both ADM fields means "not loaded". Once either is non-zero, the tags are never
        // read again, so a load with a non-zero status leaves calibrated false and every later
        // call throws.
        if ((0 == admOffset) && (0 == admScale)) {
            DataTagDouble admOffsetTagD = new DataTagDouble("system.spec.adm.offset.value");
            DataTagUnsigned16 admOffsetTagS = new DataTagUnsigned16("system.spec.adm.offset.status");
            DataTagDouble admScaleTagD = new DataTagDouble("system.spec.adm.scale.value");
            DataTagUnsigned16 admScaleTagS = new DataTagUnsigned16("system.spec.adm.scale.status");
            DataTagDouble travOffsetTagD = new DataTagDouble("system.spec.transverse.offset.value");
            DataTagUnsigned16 travOffsetTagS = new DataTagUnsigned16("system.spec.transverse.offset.status");
            DataTagDouble travScaleTagD = new DataTagDouble("system.spec.transverse.scale.value");
            DataTagUnsigned16 travScaleTagS = new DataTagUnsigned16("system.spec.transverse.scale.status");
            int tagCount = 8;
            DataTag[] calibrationTags = new DataTag[tagCount];
            calibrationTags[indx++] = admOffsetTagD;
            calibrationTags[indx++] = admOffsetTagS;
            calibrationTags[indx++] = admScaleTagD;
            calibrationTags[indx++] = admScaleTagS;
            calibrationTags[indx++] = travOffsetTagD;
            calibrationTags[indx++] = travOffsetTagS;
            calibrationTags[indx++] = travScaleTagD;
            calibrationTags[indx++] = travScaleTagS;
            indx = 0;
            // Values and status words alternate in the same order as the tags, and indx walks them
            // back in that order.
            Object[] values = readOneTimeData(calibrationTags);
            if (null != values) {
                admOffset = ((Double)values[indx++]).doubleValue();
                int admOffsetStatus = ((Integer)values[indx++]).intValue();
                admScale = ((Double)values[indx++]).doubleValue();
                int admScaleStatus = ((Integer)values[indx++]).intValue();
                transvOffset = ((Double)values[indx++]).doubleValue();
                int transverseOffsetStatus = ((Integer)values[indx++]).intValue();
                transvScale = ((Double)values[indx++]).doubleValue();
                int transverseScaleStatus = ((Integer)values[indx++]).intValue();
                if ((0 == admOffsetStatus) && (0 == admScaleStatus) && (0 == transverseOffsetStatus) && (0 == transverseScaleStatus)) {
                    this.calibrated = true;
                }
            }
        }
        if (false == this.calibrated) {
            throw new InternalTrackerException();
        }
    }

    private double applyAdmScale(double value) throws TrackerException {
        loadCalibration();
        // offset 0.1 and scale 2 turn 3 into 0.1 + 3 * 2 = 6.1.
        return admOffset + (value * admScale);
    }

    private double applyTransverseScale(double value) throws TrackerException {
        double scaledValue = 0;
        loadCalibration();
        // The result is doubled: offset 0.1 and scale 2 turn 3 into 2 * (0.1 + 6) = 12.2.
        scaledValue = 2.0 * (transvOffset + (value * transvScale));
        return scaledValue;
    }

    /**
     * The following methods are for CompIT.jar support only.
     */
    private Class getCompItClass() throws TrackerException {

    	String appName = "CompIT";
    	AppRec appData = findApp(appName);
    	Class compItClass = null;
    	// A missing app record or class loader throws inside this try and is reported as
    	// InternalTrackerException.
    	try {
    		classLoader.setAppName(appName);
    		compItClass = classLoader.loadClass(appData.fullQualifiedName);
    		compItClass.getSuperclass();
    	} catch (Exception exc) {
    		throw new InternalTrackerException();
    	}
    	return compItClass;
    }

    public boolean isQuickCompensationNoUICapable() throws TrackerException {
    	
    	try {
    		// A null parameter list looks up a public no-argument method. Any exception, including
    		// failure to load the class, yields false.
    		getCompItClass().getMethod("isQuickCompNoUICapable", null);
		} catch (Exception e) {
			return false;
		}
    	return true;
    }

    /**
     * Checks whether the loaded CompIT class provides isAACNoUICapable.
     */
    public boolean isAACNoUICapable() throws TrackerException {
    	
    	try {
    		getCompItClass().getMethod("isAACNoUICapable", null);
		} catch (Exception e) {
			return false;
		}
    	return true;
    }

    /**
     * Estimate the time remaining until smart warmup completes.
     * @return The estimated time remaining, or 0.
     * @throws TrackerException
     */
    private long getSmartWarmupRemaining() throws TrackerException {

        waitForInterface();

        final int dts_size = 2;
        int i = 0;
        DataTag[] dts = new DataTag[dts_size];
        dts[i++] = new DataTagUnsigned32("system.thermal_init.time.value");
        dts[i++] = new DataTagUnsigned32("system.smart_warmup.state");
        final int MAX_WAIT_SECONDS = 20;
        // Waits up to 20 s, one read per second, while the thermal time is still 0 and the state
        // is still 1 (pending).
        for (i = 0; i < MAX_WAIT_SECONDS; i++) {
            Object[] os = readOneTimeData(dts);
            if ((((Long) os[0]).longValue() != 0) || // different than initialized value
                (((Long) os[1]).longValue() != 1)) { // not pending
                break; // time is non-zero or smart warm-up is not pending
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // ignore
            }
        }

        dts = new DataTag[] {
                new DataTagUnsigned32("system.thermal_init.time.value"),
                new DataTagUnsigned32("system.os_init.time.value")
        };

        long seconds_remaining = 0L;
        Object[] os = readOneTimeData(dts);
        // A difference of 1000 gives round(1000 * 1.024) = 1024. A zero or negative difference
        // yields 0.
        long elapsed_time_msec = ((Long) os[0]).longValue() - ((Long) os[1]).longValue();
        if (elapsed_time_msec > 0) {
            seconds_remaining = Math.round((((double) elapsed_time_msec) * 1.024));
        }
        return seconds_remaining;
    }

    /**
     * Home the tracker
     * @param revert_aux adds the " b" option to the home command
     * @param vision_required requires a target after homing
     * @return false if no target was found
     */
    public boolean home(boolean revert_aux, boolean vision_required) throws TrackerException {
        int[] status = getAxisStatus();
        // When none of these limits is exceeded, the home(boolean) overload is used and vision is
        // checked afterwards. Otherwise one combined command runs, for example "home b
        // target_required".
        boolean need_to_move_axes = (status[0] > 1 ||
                                     status[1] > 1 ||
                                     status[2] >= 25);
        boolean answer = true;
        if (! need_to_move_axes) {
            home(revert_aux);

            if (vision_required) {
                answer = targetLocationValid();
            }
        } else {
            try {
                int home_wait = 120000;
                String cmd = "home" + (revert_aux ? " b" : "") + (vision_required ? " target_required" : "");
                trackerCommand(cmd, home_wait);
            } catch (NoTargetException nte) {
                answer = false;
            }
        }

        return answer;
    }

    /**
     * Determine if we can proceed or should wait.
     * 
     * Range (remaining)                    Corresponding value returned
     * remaining > 2700:                   1
     * 1200 < remaining <= 2700             2
     * 300 < remaining <= 1200              3
     * 0 < remaining <= 300                 4
     * 
     * @return {@code 0} if ready to initialize, otherwise the wait category.
     * @throws TrackerException
     */
    public int smartWarmupWaitState()  throws TrackerException {
        int duration = 0;
        if (!(readyToInitialize(false))) {

            long smartWarmupRemaining = getSmartWarmupRemaining();

            // Boundaries are upper-inclusive: 2701 gives 1, 2700 gives 2, 301 gives 3 and 300
            // gives 4. Readiness, or a remainder of 0, leaves 0.
            if (smartWarmupRemaining > smartWarmupHighLimit) {
                duration =1;
            } else if ((smartWarmupRemaining > smartWarmupMidLimit) && (smartWarmupRemaining <= smartWarmupHighLimit) ) {
                duration =2;
            } else if ((smartWarmupRemaining > smartWarmupLowLimit) && (smartWarmupRemaining <= smartWarmupMidLimit) ) {
                duration =3;
            } else if((smartWarmupRemaining > smartWarmupMinLimit) && (smartWarmupRemaining <= smartWarmupLowLimit)) {
                duration =4;
            }
        }
        return duration;
    }


    public  int applicationPercentComplete(String appID) throws TrackerException{
        AppRec appData = findApp(appID);
        // Fails both when the app is not found and when its app field is null.
        if((null!=appData)&&(null!=appData.app)){    
            if (false == printed_once) {
                printed_once = true;
                Object[] keys = null;
                for (int i = 0; i < appRecords.size(); i++) {
                    AppRec tmpAppData = (AppRec)appRecords.get(i);
                }
            }
            return (appData.app.applicationPercentComplete());
        }
        else{
            throw new TrackerException("Application \"" + appID + "\" is not running." );
        }
    }

    public void resetCameras() throws TrackerException {

        if (! videoCapable()) {
            throw new TrackerException("Video disabled. Reset cameras is not supported");
        }
        int cmd_timeout = 18*1000;
        sendTrackerCommand("set_camera_mode reset", cmd_timeout);
        Object[] res = new Object[1];

        int maxIteration = 21;
        for (int i = 0; i < maxIteration; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {}
        
            DataTag[] tag_list = new DataTag[1];
            tag_list[0] = new DataTagUnsigned32("target_camera.diag.system_ready");
            res = readOneTimeData(tag_list);
            // Polls about 21 s, once per second, and stops at the first ready value of 1.
            long ready = ((Long)res[0]).longValue();
            if (ready == 1) {
                break;
            }
        }
        
        {long ready = ((Long)res[0]).longValue();
         // Only a final reading of exactly 0 is treated as failure; any other value not equal to 1
         // passes.
         if (ready == 0) {
             throw new TrackerException("Failed to reset cameras");
         }
        }
    }

    private void spiralSearch(double userReq_shutteredMagnifierScope, double transverseReq, int t) throws TrackerException {
        try {
            if (transverseReq > 0) {
                logMessage("\t SPIRAL with ADM");
                search(userReq_shutteredMagnifierScope, transverseReq, t);
            } else {
                logMessage("\t SPIRAL");
                search(userReq_shutteredMagnifierScope, t);
            }
        } catch (TrackerException spiralSearchFailure) {}
    }

    //Returns: The first element of the MeasureData array
    MeasureData extractFactoryBkndDataFromTracker(int axis){
        MeasureData StereoBkndData = null;
        MeasureData[] FactoryAzMeas = null ;
        try{
            FactoryAzMeas = readFactoryBkndMeasureData(axis);
        }catch(TrackerException TE){
            TE.printStackTrace();
            return null;
        }
        if (FactoryAzMeas == null){
            return null;
        }
        StereoBkndData = FactoryAzMeas[0];
        return StereoBkndData;
    }

    /**
     * Runs a spiral search when the data suggests it may find the target.
     * @return -1 if no search was run, 0 if the target was found, 1 otherwise
     */
    int checkAndRunSpiralSearch(Object[] vec, DataTag[] tds, int timeout, double transverse_value) throws TrackerException {
        if (null == vec) {
            vec = readOneTimeData(tds);
        }
        logMarker("carss");
        logSnapshot(vec);
        // vec must follow the layout of tds: 0/1 camera x/y, 3 ADM, 4 target state (Integer), 5
        // PSD fraction, 8 target state (Long), 9/10 target x/y. A fraction of 0.002 reads as 0.2
        // %.
        double psd_percent = 100 * ((Double)vec[5]).doubleValue();
        double camera_x = ((Double)vec[0]).doubleValue();
        double camera_y = ((Double)vec[1]).doubleValue();
        double tgt_x = ((Double)vec[9]).doubleValue();
        double tgt_y = ((Double)vec[10]).doubleValue();
        double adm = ((Double)vec[3]).doubleValue();
        int targetState = ((Integer)vec[4]).intValue();
        // A clear bit 0 means the ADM value from vec is used as the search distance. With the bit
        // set, a positive transverse_value is used instead.
        boolean useUserReq = (1 & targetState) != 1;
        if (! useUserReq) {
            if (transverse_value > 0) {
                adm = transverse_value;
                useUserReq = true;
            }
        }
        logMessage("adm = (" + adm + ", " + targetState + "), psd% = " + psd_percent + 
            ", while camera coords are (" + camera_x + ", " + camera_y + ") - @ (" + tgt_x + ", " + tgt_y + ")");
        boolean inSpiralRange = false;
                        
        // The spiral runs when more than 0.1 % is seen on the PSD or a distance is available.
        // Otherwise it returns -1 without searching.
        inSpiralRange = (psd_percent > 0.1) ? true : false;
        if (inSpiralRange || useUserReq) {
            logMessage("INITIATE SPIRAL SEARCH");
            if (useUserReq) {
                spiralSearch(0.007, adm, timeout);
            } else {
                spiralSearch(0.007, -1.000, timeout);
            }

            vec = readOneTimeData(tds);
            psd_percent = 100 * ((Double)vec[5]).doubleValue();
            int target_state = ((Long)vec[8]).intValue();
            tgt_x = ((Double)vec[9]).doubleValue();
            tgt_y = ((Double)vec[10]).doubleValue();
            logMessage("\t AFTER SPIRAL, psd% = " + psd_percent + ", and target state = " + target_state + " @ (" +
                tgt_x + ", " + tgt_y + ")");
            logMarker("as-");
            logSnapshot(vec);
                                                                                                                        
            // Only a target state of exactly 2 counts as found.
            if (2 == target_state) {
                logMessage("\t\t SPIRAL Search FOUND IT!!!");
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    private void openComboSearchLog() {
        try {
            String pathname = makeLogPath("ComboSearch" + "Log.txt");
            // The path dialog is shown once per JVM, since showed_once is static.
            if (false == showed_once) {
                JOptionPane.showMessageDialog(null, pathname, "Debug File Location", JOptionPane.ERROR_MESSAGE);
                showed_once = true;
            }
            // Opens in append mode with auto-flush off, so output reaches the file only on flush
            // or closeComboSearchLog.
            combo_search_log_writer =
                new PrintWriter(new FileWriter(pathname, true), false);
            logMessage(combo_search_log_writer, "");
            logMessage(combo_search_log_writer, "Combo Search debug info:");            
        } catch (Exception e) {
            // On failure the writer stays null and only a dialog reports it.
            JOptionPane.showMessageDialog(null, e, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void closeComboSearchLog() {
        if (null != combo_search_log_writer) {
            combo_search_log_writer.flush();
            combo_search_log_writer.close();
            combo_search_log_writer = null;
        }
    }

    private void logMarker(String marker) {
        logMessage(combo_search_log_writer, marker);
    }
}
