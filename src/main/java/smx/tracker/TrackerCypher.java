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

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

/**
 * Six corrected-target tags in value/status pairs: 0-1 azimuth, 2-3 zenith, 4-5 distance.
 */
public class TrackerCypher implements TrackerInterface {
	private Ftp ftp = null;
	private LinkedList pendingCommands = null;
	private String lastResponse = "";
	private int[] aIndexes = null;
	private boolean aFlagOne = false;
	private boolean aFlagTwo = false;
	private Filter aFilter = null;
	private int[] bIndexes = null;
	private boolean bFlagOne = false;
	private boolean bFlagTwo = false;
	private Filter bFilter = null;
	private int[] cIndexes = null;
	private boolean cFlagOne = false;
	private boolean cFlagTwo = false;
	private Filter cFilter = null;
	private boolean commandRunning = false;
	private DatagramSocket udpSocket1 = null;
	private DatagramSocket udpSocket2 = null;
	private DatagramSocket udpSocket3 = null;
	private DatagramSocket udpSocket4 = null;
	private DatagramPacket packet1 = null;
	private DatagramPacket packet2 = null;
	private DatagramPacket packet3 = null;
	private DatagramPacket packet4 = null;
	private final int timeoutMs = 5000;
	private byte[] buffer0 = null;
	private byte[] buffer1 = null;
	private byte[] buffer2 = null;
	private byte[] buffer3 = null;
	private BufferedReader reader = null;
	private boolean flagA = false;
	private boolean flagB = false;
	private int userLevel = LEVEL_USER;
	private static final int STAGE_1 = 1;
	private static final int STAGE_2 = 2;
	private static final int STAGE_3 = 3;
	private static final int STAGE_4 = 4;
	private static final int LEVEL_USER = 0;
	private static final int LEVEL_ADMIN = 1;
	private static final int LEVEL_FACTORY = 2;
	private static final int FLAG_OFF = 0;
	private static final int FLAG_ON = 1;
	private DataTag[] corrTags = new DataTag[6];
	private boolean ready = false;
	private boolean flagC = false;
	private boolean flagD = false;
	private MeasureCfg measureCfg1 = null;
	private DataTag[] dataTags1 = null;
	private int[] indexes1 = null;
	private MeasureCfg measureCfg2 = null;
	private DataTag[] dataTags2 = null;
	private int[] indexes2 = null;
	private MeasureCfg measureCfg3 = null;
	private DataTag[] dataTags3 = null;
	private int[] indexes3 = null;
	private long lastTime = 0L;
	private JarClassLoader jarLoader = null;
	private Map jarCache = Collections.synchronizedMap(new HashMap(500));
	private boolean flagE = false;
	private boolean flagF = false;
	private int retryCount = 4;
	ArrayList tmpDownloadedJarsPath = new ArrayList(10);
	Random generator = new Random();
	private String statusText = "";
	private static final int[] stateTable = {
		0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
	private static final int[] modeTable = {
		0, 2, 1, 4, 3};
	private static final int[] codeTable = {
		0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 
		19, 20, 0, 22, 23, 24};
	private static final int FRAME_SIZE = 1200;
	private static final int SAMPLE_RATE = 1024;
	private static final int COMMAND_TIMEOUT_MS = 15000;
	private static final double ANGLE_LIMIT_HIGH = 900D;
	private static final double ANGLE_LIMIT_MID = 225D;
	private static final double ANGLE_STEP = 60D;
	private static final double ANGLE_OFFSET = -20D;
	private static final double SCALE_FACTOR = 100D;
	private static final double ZERO_VALUE = 0.0D;
	private static int TIMEOUT_LONG = 2700;
	private static int TIMEOUT_MEDIUM = 1200;
	private static int TIMEOUT_SHORT = 300;
	private static int TIMEOUT_NONE = 0;
	private boolean videoFlagA = false;
	private boolean videoFlagB = false;
	boolean generalVideoFlag = false;
	boolean videoInProgress = false;
	private VideoCfg videoCfg = null;
	private Socket controlSocket;
	private ServerSocket serverSocket;
	private InputStream inputStream;
	private DataInputStream dataInput;
	private boolean searchActive = false;
	private double azimuthOffset = 0.0D;
	private double zenithOffset = 0.0D;
	private double distanceOffset = 0.0D;
	private double psdOffset = 0.0D;
	boolean printed_once = false;
	final double MINIMUM_PSD_REQUIRED_TO_SAY_WE_ARE_ON_THE_TARGET = 0.10000000000000001D;
	final double COMBO_SPIRAL_RADIUS_WHEN_DISTANCE_IS_NOT_KNOWN = 0.0070000000000000001D;
	final double COMBO_SPIRAL_RADIUS_WITH_KNOWN_DISTANCE = 0.0070000000000000001D;
	private final int searchTimeout = 10000;
	final double TIGHT_TOLERANCE = 0.0050000000000000001D;
	final double WIDE_TOLERANCE = 0.02D;
	final int FAR_FROM_CENTER_X_PIXEL = 400;
	final int FAR_FROM_CENTER_Y_PIXEL = 250;
	final double TOO_FAR_FROM_SEARCH_LOCATION_FOR_SPIRAL = 0.0030000000000000001D;
	PrintWriter combo_search_log_writer = null;
	int combo_writer_step = 1;
	static boolean showed_once = false;
	private final int spiralSteps = 4;
	final double TIGHT_TOLERANCE_2_AZ = 0.0060000000000000001D;
	final double WIDE_TOLERANCE_2_AZ = 0.01D;
	final double TIGHT_TOLERANCE_2 = 0.0035000000000000001D;
	final double WIDE_TOLERANCE_2 = 0.0070000000000000001D;
	final int FAR_FROM_CENTER_X_PIXEL_2 = 300;
	final int FAR_FROM_CENTER_Y_PIXEL_2 = 100;
	private final int waitTimeMs = 3500;
	private String trackerAddress = null;
	private boolean flagG = false;
	private boolean flagH = false;

	public TrackerCypher() {
		corrTags[0] = new DataTagDouble("target.corrected.azimuth.value");
		corrTags[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
		corrTags[2] = new DataTagDouble("target.corrected.zenith.value");
		corrTags[3] = new DataTagUnsigned16("target.corrected.zenith.status");
		corrTags[4] = new DataTagDouble("target.corrected.distance.value");
		corrTags[5] = new DataTagUnsigned16("target.corrected.distance.status");
	}

	/**
	 * Open a new connection. Login as user.
	 * Set User's level.
	 * Get tracker information.
	 *<br>Throws AlreadyConnectedException if a connection is already open,
	 * ConnectFailedException on connection or login failure.
	 */
	public synchronized void connect(String host, String userName, String passWd)
		throws TrackerException {
		// refuse if a connection is already open
		if (ftp != null) {
			throw new AlreadyConnectedException();
		}
		String ipAddr = Tracker.checkAndGetIPAddress(host, "TrackerCypher");
		ConnectFailedException ee = null;
		// ftp is set before connecting so a second connect is refused by the check above. It is
		// set back to null below if login fails, so isConnected stays false.
		ftp = new Ftp();
		try {
			ftp.connect(ipAddr, userName, passWd);
			// The address and class loader are kept only after the login has succeeded.
			trackerAddress = ipAddr;
			jarLoader = new JarClassLoader();
		} catch (FtpException e) {
			ftp = null;
			throw new ConnectFailedException(e.toString());
		}
		// After a successful connection, get tracker information from the
		// tracker.
		// If information cannot be obtained, close the ftp connection.
		// Set ee to a ConnectFailedException for return on exit.
		try {
			// An unknown user name throws ConnectFailedException here. That exception is passed on
			// unchanged; any other TrackerException becomes a generic ConnectFailedException.
			readSettings();
			setUserLevel(userName);
			loadTrackerInfo();
		} catch (ConnectFailedException e) {
			ee = e;
		} catch (TrackerException e) {
			ee = new ConnectFailedException("Could not obtain needed info");
		}
		if (ee != null) {
			// A failure to disconnect is ignored so that the original connect error is what the
			// caller sees. resetState then clears ftp, so connect may be called again.
			try {
				ftp.disconnect();
			} catch (FtpException e) {
			}
			resetState();
			throw ee;
		}
	}

	/**
	 * Tags are compared by name and position only, not by subtype. A null array on either side
	 * counts as different, so the first request always configures.
	 */
	private boolean sameTags(DataTag[] tags1, DataTag[] tags2) {
		if ((tags1 == null) || (tags2 == null)) {
			return false;
		}
		if (tags1.length != tags2.length) {
			return false;
		}
		for (int i = 0; i < tags2.length; i++) {
			if (!tags1[i].getName().equals(tags2[i].getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order matters: the same indexes in a different order count as a change.
	 */
	private boolean sameIndexes(int[] indexes1, int[] indexes2) {
		if ((indexes1 == null) || (indexes2 == null)) {
			return false;
		}
		if (indexes1.length != indexes2.length) {
			return false;
		}
		for (int i = 0; i < indexes2.length; i++) {
			if (indexes1[i] != indexes2[i]) {
				return false;
			}
		}
		return true;
	}

	private Object prepareMeasure(MeasureCfg measureCfg, DataTag[] dataTags,
			boolean flag, boolean flag1, Ftp _ftp, String name)
		throws TrackerException {
		MeasureCfg lastCfg;
		DataTag[] lastTags;
		int[] lastIndexes;
		// Picks one of three cache slots: flag false uses slot 1, flag true with flag1 false uses
		// slot 2, and both true use slot 3. The store below must use the same mapping.
		if (flag) {
			if (flag1) {
				lastCfg = measureCfg3;
				lastTags = dataTags3;
				lastIndexes = indexes3;
			} else {
				lastCfg = measureCfg2;
				lastTags = dataTags2;
				lastIndexes = indexes2;
			}
		} else {
			lastCfg = measureCfg1;
			lastTags = dataTags1;
			lastIndexes = indexes1;
		}
		// The indexes are computed before the comparison so they can be cached with the slot.
		int[] indexes = tagIndexes(dataTags);
		// No configuration needed if tags, indexes and settings are unchanged
		if ((lastCfg != null) && sameTags(lastTags, dataTags)
				&& sameIndexes(lastIndexes, indexes)
				&& lastCfg.getContinueTrigger().equals(measureCfg.getContinueTrigger())
				&& measureCfg.getFilter().equals(lastCfg.getFilter())
				&& lastCfg.getStartTrigger().equals(measureCfg.getStartTrigger())
				&& lastCfg.getSamplesPerObservation() == measureCfg.getSamplesPerObservation()) {
			// null means the tracker already holds this exact configuration. A non-null return
			// means it was just applied.
			return null;
		}
		applyMeasureConfig(_ftp, measureCfg, dataTags, name);
		// The cache holds its own MeasureCfg built from the four fields that the check above
		// compares.
		MeasureCfg newCfg = new MeasureCfg(measureCfg
				.getSamplesPerObservation(), measureCfg.getFilter(),
				measureCfg.getStartTrigger(), measureCfg
						.getContinueTrigger());
		// Each copy keeps only the name and subtype, which is all that sameTags needs.
		DataTag[] newTags = new DataTag[dataTags.length];
		for (int i = 0; i < dataTags.length; i++) {
			if (dataTags[i] instanceof DataTagDouble) {
				newTags[i] = new DataTagDouble(dataTags[i].getName());
				continue;
			}
			if (dataTags[i] instanceof DataTagUnsigned16) {
				newTags[i] = new DataTagUnsigned16(dataTags[i].getName());
				continue;
			}
			if (dataTags[i] instanceof DataTagUnsigned32) {
				newTags[i] = new DataTagUnsigned32(dataTags[i].getName());
				continue;
			}
			if (dataTags[i] instanceof DataTagUnsigned8) {
				newTags[i] = new DataTagUnsigned8(dataTags[i].getName());
				continue;
			}
			// This is thrown after applyMeasureConfig has already run. The slot is then left
			// unchanged, so the next call configures again.
			throw new TrackerException("Unknown DataTag type passed");
		}
		if (flag) {
			if (flag1) {
				measureCfg3 = newCfg;
				dataTags3 = newTags;
				indexes3 = indexes;
			} else {
				measureCfg2 = newCfg;
				dataTags2 = newTags;
				indexes2 = indexes;
			}
		} else {
			measureCfg1 = newCfg;
			dataTags1 = newTags;
			indexes1 = indexes;
		}
		return indexes;
	}

	/**
	 * The match is case-insensitive. "factory" and "supervis" both give level 2. The values 0, 1
	 * and 2 match LEVEL_USER, LEVEL_ADMIN and LEVEL_FACTORY.
	 */
	private void setUserLevel(String userName) throws TrackerException {
		if (userName.equalsIgnoreCase("user")) {
			userLevel = 0;
		} else if (userName.equalsIgnoreCase("admin")) {
			userLevel = 1;
		} else if (userName.equalsIgnoreCase("factory")
			|| userName.equalsIgnoreCase("supervis")) {
			userLevel = 2;
		} else {
			throw new ConnectFailedException("Invalid user name");
		}
	}

	public int sampleRate() throws TrackerException {
		// This is a fixed value equal to SAMPLE_RATE; the tracker is not queried.
		return 1024;
	}

	private void clearJarCache() {
		Iterator iter = jarCache.values().iterator();
		JarFile f = null;
		while (iter.hasNext()) {
			f = (JarFile) iter.next();
			// A failed close is printed and the loop goes on, so every cached jar is tried. Values
			// must be JarFile objects or the cast throws.
			try {
				f.close();
			} catch (Exception e) {
				PrintException.print(e);
			}
		}
		jarCache.clear();
		// Downloaded jar copies are deleted only after their JarFiles are closed. The result of
		// delete is ignored.
		if (tmpDownloadedJarsPath.size() > 0) {
			for (int i = 0; i < tmpDownloadedJarsPath.size(); i++) {
				File file = new File((String) tmpDownloadedJarsPath.get(i));
				if (file.exists()) {
					file.delete();
				}
			}
			tmpDownloadedJarsPath.clear();
		}
	}

	private void resetState() throws TrackerException {
		ftp = null;
		clearJarCache();
		jarLoader = null;
		aIndexes = null;
		aFlagOne = false;
		aFlagTwo = false;
		aFilter = null;
		bIndexes = null;
		bFlagOne = false;
		bFlagTwo = false;
		bFilter = null;
		cIndexes = null;
		cFlagOne = false;
		cFlagTwo = false;
		cFilter = null;
		commandRunning = false;
		udpSocket1 = null;
		udpSocket2 = null;
		udpSocket3 = null;
		udpSocket4 = null;
		packet1 = null;
		packet2 = null;
		packet3 = null;
		packet4 = null;
		buffer0 = null;
		buffer1 = null;
		buffer2 = null;
		buffer3 = null;
		reader = null;
		flagA = false;
		flagB = false;
		userLevel = 0;
		ready = false;
		flagC = false;
		flagD = false;
		// indexes1..3 are kept, but with each MeasureCfg null, prepareMeasure reconfigures on the
		// next call anyway.
		measureCfg1 = null;
		dataTags1 = null;
		measureCfg2 = null;
		dataTags2 = null;
		measureCfg3 = null;
		dataTags3 = null;
	}

	/**
	 * Disconnect from the tracker. If not connected this is a no-op.
	 */
	public void disconnect() throws TrackerException {
		if (!isConnected()) {
			return;
		}
		try {
			// Acquisition is stopped before the FTP link is closed.
			stopAcquisition();
			ftp.disconnect();
			resetState();
		} catch (FtpIOException e) {
			resetState();
		} catch (FtpNoResponseException e) {
			resetState();
		} catch (FtpException e) {
			throw new DisconnectFailedException();
		}
	}

	private boolean isConnected() {
		return ftp != null;
	}

	private boolean isReady() {
		return ready;
	}

	/**
	 * Send a command to the tracker and wait for its reply.
	 * The timeout is raised to at least 15000 ms.
	 */
	public void trackerCommand(String command, int timeOutMs)
		throws TrackerException {
		// Example: a 5000 ms request is sent with 15000 ms; 180000 ms is left unchanged.
		if (timeOutMs < 15000) {
			timeOutMs = 15000;
		}
		sendCommand(command, timeOutMs);
	}

	private void sendCommand(String command, int timeOutMs)
		throws TrackerException {
		try {
			// The busy check and setting the flag happen under one lock, so two threads cannot
			// both get past it. The command itself runs outside the lock so a long wait does not
			// block the monitor.
			synchronized (this) {
				// Fail if the interface is busy or not connected ...
				checkNotBusy();
				// Indicate that we are sending a command ...
				commandRunning = true;
			}
			// Send the command and get response code ...
			int response = ftp.command(command, timeOutMs);
			// If response code is not OK ...
			if (response != 200) {
				// Throw an appropriate TrackerException.
				throw commandFailure(ftp, response);
			}
		} catch (FtpException e) {
			// FTP errors are rethrown as TrackerExceptions; the finally block still clears the
			// busy flag.
			throw translateFtpError(e);
		} finally {
			// Indicate that we are done sending a command ...
			synchronized (this) {
				commandRunning = false;
			}
		}
	}

	/**
	 * Initialize tracker; same as initialize(true).
	 */
	public void initialize() throws TrackerException {
		initialize(true);
	}

	/**
	 * Initialize tracker and wait for the init command to complete.
	 * Throws TrackerException if the tracker is not ready to initialize
	 * or initialization fails.
	 */
	public void initialize(boolean useEncoder) throws TrackerException {
		// if tracker indicates initializing is not allowed,
		// reject the request.
		if (!readyToInitialize(useEncoder)) {
			throw new TrackerException("Tracker is not ready.");
		}
		// set initialization timeout in milliseconds
		int timeOutMs = 180000;
		// Check the encoder status bits before initializing
		boolean fiberOpticEncoders = isEncodersReady();
		// Send the initialization command ...
		trackerCommand("init", timeOutMs);
		// Post-initialization steps are needed when both encoder status
		// bits were set.
		if (fiberOpticEncoders) {
			finishInitialize();
		}
	}

	private void finishInitialize() throws TrackerException {
		// Errors in the post-initialization step are only reported.
		try {
			// Errors in this step are printed only. Whether initialization counts as done is
			// decided by verifyInitialized alone.
			postInitCheck();
		} catch (Exception e) {
			PrintException.print(e);
		}
		// Verify that the tracker did indeed initialize.
		if (!verifyInitialized()) {
			throw new TrackerException("Failed to initialize tracker");
		}
	}

	private boolean isEncodersReady() throws TrackerException {
		// Mask 0x20 tests bit 5 of each status word.
		int i = 0x20;
		// Get the status of the azimuth encoder and the zenith encoder
		DataTag[] dataTags = new DataTag[2];
		dataTags[0] = new DataTagUnsigned16(
			"position_device.azimuth_encoder.reading.status");
		dataTags[1] = new DataTagUnsigned16(
			"position_device.zenith_encoder.reading.status");
		// Read the current values of the status
		Object[] results = readOneTimeData(dataTags);
		// Azimuth encoder status
		int result1 = ((Integer) results[0]).intValue();
		// Zenith encoder status
		int result2 = ((Integer) results[1]).intValue();
		// Is the bit set in both values?
		return ((result1 & i) != 0) && ((result2 & i) != 0);
	}
}
