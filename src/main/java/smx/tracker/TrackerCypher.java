/*
 * Controls a laser tracker over an Ftp control connection: text commands must be answered with
 * 200, one-time values move as 8-byte binary slots after the tag names are uploaded, and streamed
 * data arrives on local UDP sockets whose address goes out in the start command. connect must run
 * first; it logs in, checks the tracker type, sets the privilege level and builds the application
 * list. Most operations pass the _$11996 guard, which refuses them while disconnected, while a
 * foreground measurement runs or while a command is in flight. Foreground, background and factory
 * background measurements each cache their last uploaded configuration and keep their own socket,
 * buffer, type codes and filter.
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
import java.net.InetAddress;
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

/**
 * Implementation of TrackerInterface for the Cypher tracker.
 * 
 * Control object for Cypher laser tracker.
 * Tracker communication class for Cypher command set interface.
 * This class implements the TrackerInterface exposing all the trackerlib methods
 * to the user.
 * 
 * <p>
 * Utilizes Ftp class to control tracker.
 * Talks to the device over an Ftp control connection. Samples arrive as datagrams on local UDP
 * sockets, whose address goes to the device in the start command. Regular, background and factory
 * background measurements each keep their own socket, packet, buffer, type array and filter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class TrackerCypher implements TrackerInterface {
	// The control connection. isConnected tests only this field, so null means disconnected;
	// connect and connectFtp set it, and resetState and disconnectFtp clear it.
	private Ftp ftp = null;
	// Type codes (1 to 4, from _$11986) of the tags in the running foreground measurement, used to
	// decode each datagram. They are replaced only when a new configuration is uploaded, because
	// an unchanged one still matches the codes held here.
	private int[] aIndexes = null;
	// True when the foreground measurement was started as a tag measurement (startMeasure), false
	// for a point measurement; reads and stops must pass the same value or they find no data.
	private boolean aFlagOne = false;
	// Set while a foreground read is in progress, so a second reader gets InterfaceBusyException
	// instead of sharing udpSocket1.
	private boolean aFlagTwo = false;
	// Filter of the foreground measurement; a StdDevFilter doubles the expected packet size
	// because each value is followed by its standard deviation.
	private Filter aFilter = null;
	// Type codes for the background measurement, read from udpSocket2.
	private int[] bIndexes = null;
	// Set while a background read is in progress. The roles of the One and Two flags are swapped
	// here compared with the a fields.
	private boolean bFlagOne = false;
	// True when the background measurement was started with tags (startBkndMeasure), false for the
	// point form; readers and stop calls must pass the same kind.
	private boolean bFlagTwo = false;
	// Filter of the background measurement, deciding the background packet size.
	private Filter bFilter = null;
	// Type codes for the factory background measurement, read from udpSocket4.
	private int[] cIndexes = null;
	// Set while a factory background read is in progress.
	private boolean cFlagOne = false;
	// True when the factory background measurement was started with tags, false for the point
	// form.
	private boolean cFlagTwo = false;
	// Filter of the factory background measurement.
	private Filter cFilter = null;
	// True while sendCommand waits for a reply. The busy guard refuses new work while it is set,
	// and abort only acts while it is set.
	private boolean commandRunning = false;
	// Foreground measurement socket; sendVideoCheck also stores its socket here.
	private DatagramSocket udpSocket1 = null;
	// Background measurement socket, stored by _$12064 and closed by stopMeasure.
	private DatagramSocket udpSocket2 = null;
	// Async message socket; isAsyncRunning treats a non-null value as async running, so it must be
	// cleared whenever async ends.
	private DatagramSocket udpSocket3 = null;
	// Factory background measurement socket.
	private DatagramSocket udpSocket4 = null;
	// Packets are rebuilt for every read, so these only hold the latest datagram of each channel.
	private DatagramPacket packet1 = null;
	private DatagramPacket packet2 = null;
	private DatagramPacket packet3 = null;
	private DatagramPacket packet4 = null;
	private final int timeoutMs = 5000;
	// Receive buffers, one per channel: buffer0 foreground, buffer1 background, buffer2 async,
	// buffer3 factory background.
	private byte[] buffer0 = null;
	private byte[] buffer1 = null;
	private byte[] buffer2 = null;
	private byte[] buffer3 = null;
	private BufferedReader reader = null;
	// True while readAsyncMsg is inside its read loop.
	private boolean flagA = false;
	// When true, readAsyncMsg leaves its read loop and its finally block waits on this object
	// until the flag is cleared again.
	private boolean flagB = false;
	// Privilege level from setUserLevel: 0 user, 1 admin, 2 factory. The privilege checks compare
	// with >=, so higher levels include the lower ones.
	private int userLevel = LEVEL_USER;
	private static final int STAGE_1 = 1;
	private static final int STAGE_2 = 2;
	private static final int STAGE_3 = 3;
	private static final int STAGE_4 = 4;
	// The same values setUserLevel assigns as literals.
	private static final int LEVEL_USER = 0;
	private static final int LEVEL_ADMIN = 1;
	private static final int LEVEL_FACTORY = 2;
	private static final int FLAG_OFF = 0;
	private static final int FLAG_ON = 1;
	// Corrected azimuth, zenith and distance tags, each followed by its status; startMeasurePoint
	// sends them in this order, and _$12043 decodes the six slots positionally.
	private DataTag[] corrTags = new DataTag[6];
	// True while a foreground measurement runs. It is part of the busy guard, so commands and
	// one-time reads fail until stopMeasure or stopMeasurePoint clears it.
	private boolean ready = false;
	// True while a background measurement runs; it does not block other operations, only a second
	// background start.
	private boolean flagC = false;
	// True while a factory background measurement runs.
	private boolean flagD = false;
	// Last configuration uploaded for the foreground measurement; prepareMeasure compares a new
	// start against it and skips the upload when nothing changed.
	private MeasureCfg measureCfg1 = null;
	private DataTag[] dataTags1 = null;
	private int[] indexes1 = null;
	// Last configuration uploaded for the background measurement.
	private MeasureCfg measureCfg2 = null;
	private DataTag[] dataTags2 = null;
	private int[] indexes2 = null;
	// Last configuration uploaded for the factory background measurement.
	private MeasureCfg measureCfg3 = null;
	private DataTag[] dataTags3 = null;
	private int[] indexes3 = null;
	// Class loader for applications, created at connect and replaced when applications switch
	// between local and tracker jars.
	private JarClassLoader jarLoader = null;
	// Open jars by the name listed in the application record; synchronized because the loader and
	// this object both use it. clearJarCache closes and empties it.
	private Map jarCache = Collections.synchronizedMap(new HashMap(500));
	// Temporary files holding jars downloaded from the tracker; clearJarCache deletes them.
	ArrayList tmpDownloadedJarsPath = new ArrayList(10);
	// Random source for temporary jar file names.
	Random generator = new Random();
	// The same 1200-byte chunk size is written as a literal in writeFile, readFile and
	// readVideoData.
	private static final int FRAME_SIZE = 1200;
	// sampleRate returns the same value as a literal.
	private static final int SAMPLE_RATE = 1024;
	private static final int COMMAND_TIMEOUT_MS = 15000;
	private static final double ANGLE_LIMIT_HIGH = 900D;
	private static final double ANGLE_LIMIT_MID = 225D;
	private static final double ANGLE_STEP = 60D;
	private static final double ANGLE_OFFSET = -20D;
	private static final double SCALE_FACTOR = 100D;
	private static final double ZERO_VALUE = 0.0D;
	// Set from the triad flag when video starts and cleared when it stops.
	boolean generalVideoFlag = false;
	// True after a successful video start; readVideoData returns null while it is false, and
	// openVideoSocket refuses while it is true.
	boolean videoInProgress = false;
	// Listening socket the tracker connects back to for target data.
	private ServerSocket serverSocket;
	// Makes the block in applicationPercentComplete run only on its first call.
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
	// Combo search log, opened by openComboSearchLog and null when closed; log writes to it only
	// when it is non-null.
	PrintWriter combo_search_log_writer = null;
	int combo_writer_step = 1;
	// Static, so the log location dialog appears once per JVM rather than once per tracker object.
	static boolean showed_once = false;
	private final int spiralSteps = 4;
	final double TIGHT_TOLERANCE_2_AZ = 0.0060000000000000001D;
	final double WIDE_TOLERANCE_2_AZ = 0.01D;
	final double TIGHT_TOLERANCE_2 = 0.0035000000000000001D;
	final double WIDE_TOLERANCE_2 = 0.0070000000000000001D;
	final int FAR_FROM_CENTER_X_PIXEL_2 = 300;
	final int FAR_FROM_CENTER_Y_PIXEL_2 = 100;
	private final int waitTimeMs = 3500;
	// Address resolved at connect; factoryDisconnect(String) and reboot open their second
	// connections to it.
	private String trackerAddress = null;
	private boolean flagH = false;

	// The six corrected tags are built once; their order fixes the slot layout that point reads
	// decode.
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
		// The resolved address, not the host text, is used for the login and kept in
		// trackerAddress for later second connections.
		String ipAddr = Tracker.checkAndGetIPAddress(host, "TrackerCypher");
		ConnectFailedException ee = null;
		// ftp is assigned before the login, and set back to null if the login fails so isConnected
		// reports false again.
		ftp = new Ftp();
		try {
			ftp.connect(ipAddr, userName, passWd);
			trackerAddress = ipAddr;
			// The loader is created only after a successful login.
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
			// Each of these steps talks over the new connection; verifyTrackerType rejects a
			// tracker that cannot read its parameter, and setUserLevel rejects an unknown login
			// name. Any failure rolls the connection back below.
			verifyTrackerType();
			setUserLevel(userName);
			_$11961();
		} catch (ConnectFailedException e) {
			ee = e;
		} catch (TrackerException e) {
			// Other tracker errors get a generic message, while a ConnectFailedException from the
			// steps keeps its own text.
			ee = new ConnectFailedException("Could not obtain needed info");
		}
		// A failed disconnect is ignored here; resetState then clears ftp and all measurement and
		// application state, so a later connect starts fresh.
		if (ee != null) {
			try {
				ftp.disconnect();
			} catch (FtpException e) {
			}
			resetState();
			throw ee;
		}
	}

	// Compares two tag lists by name and position only; a null list never matches, so the first
	// start of each measurement kind always uploads its configuration.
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

	// Element-wise comparison of type-code arrays; with sameTags it also catches a tag whose name
	// is unchanged but whose class, and so its decoding, changed.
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

	// Uploads a measurement configuration to the named argument file unless it equals the cached
	// one for the same kind, returning the tags' type codes after an upload or null when nothing
	// was sent. flag selects background and flag1 factory background within it; callers keep a
	// non-null result as the indexes for decoding packets.
	private Object prepareMeasure(MeasureCfg measureCfg, DataTag[] dataTags,
			boolean flag, boolean flag1, Ftp _ftp, String name)
		throws TrackerException {
		MeasureCfg lastCfg;
		DataTag[] lastTags;
		int[] lastIndexes;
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
		// _$11986 throws for an unknown tag class before anything is sent.
		int[] indexes = _$11986(dataTags);
		// No configuration needed if tags, indexes and settings are unchanged
		if ((lastCfg != null) && sameTags(lastTags, dataTags)
				&& sameIndexes(lastIndexes, indexes)
				&& lastCfg.getContinueTrigger().equals(measureCfg.getContinueTrigger())
				&& measureCfg.getFilter().equals(lastCfg.getFilter())
				&& lastCfg.getStartTrigger().equals(measureCfg.getStartTrigger())
				&& lastCfg.getSamplesPerObservation() == measureCfg.getSamplesPerObservation()) {
			// Null tells the caller to keep the indexes and filter it already holds, which still
			// describe this configuration.
			return null;
		}
		// The cache is updated only after a successful upload, so a failed upload is retried on
		// the next start.
		_$11987(_ftp, measureCfg, dataTags, name);
		// The cache gets a new MeasureCfg and new tag objects holding only the names, so later
		// changes to the caller's tag objects do not affect the comparison.
		MeasureCfg newCfg = new MeasureCfg(measureCfg
				.getSamplesPerObservation(), measureCfg.getFilter(),
				measureCfg.getStartTrigger(), measureCfg
						.getContinueTrigger());
		// The same four tag classes that _$11986 accepts, so every tag that passed that check is
		// copied here.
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
			throw new TrackerException("Unknown DataTag type passed");
		}
		// Stores the new configuration in the slot for this measurement kind: 1 foreground, 2
		// background, 3 factory background.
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

	// Maps the login name, ignoring case, to the privilege level; for example "Admin" gives 1 and
	// "supervis" gives 2. Any other name throws ConnectFailedException, which connect turns into a
	// disconnect.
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

	// A fixed value, not read from the tracker.
	public int sampleRate() throws TrackerException {
		return 1024;
	}

	// Closes every cached jar, printing but not stopping on close failures, empties the cache, and
	// deletes the temporary files that jar downloads left behind. Runs on disconnect and when an
	// application switches between local and tracker jars.
	private void clearJarCache() {
		Iterator iter = jarCache.values().iterator();
		JarFile f = null;
		while (iter.hasNext()) {
			f = (JarFile) iter.next();
			try {
				f.close();
			} catch (Exception e) {
				PrintException.print(e);
			}
		}
		jarCache.clear();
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

	// Returns the object to its disconnected state: clears ftp, the jar cache and loader, every
	// measurement flag, socket reference, packet and buffer, the async flags, the user level and
	// the cached configurations.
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
		// isConnected checks only ftp, so a second call returns here.
		if (!isConnected()) {
			return;
		}
		try {
			// The application list is cleared before the FTP link is closed.
			_$11992();
			// Reached only when no application was running; _$11992 throws InterfaceBusyException
			// otherwise, which leaves the connection open.
			ftp.disconnect();
			resetState();
		} catch (FtpIOException e) {
			// An I/O error or a missing reply means the link is gone anyway, so local state is
			// reset; other FTP errors leave the state as it was and report
			// DisconnectFailedException.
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
		// Example: a call with 6000 ms still waits up to 15000 ms. Every public command routed
		// here gets that floor, while search and changeAlarmCfg call sendCommand directly and keep
		// their own timeouts.
		if (timeOutMs < 15000) {
			timeOutMs = 15000;
		}
		sendCommand(command, timeOutMs);
	}

	// Runs one text command. The busy check and setting commandRunning happen under one lock, so
	// two threads cannot both pass it; the reply wait itself runs outside the lock, so abort,
	// which is synchronized, can still get in while a command waits.
	private void sendCommand(String command, int timeOutMs)
		throws TrackerException {
			synchronized (this) {
				// Fail if the interface is busy or not connected ...
				_$11996();
				// Indicate that we are sending a command ...
				commandRunning = true;
			}
		try {
			// Send the command and get response code ...
			int response = ftp.command(command, timeOutMs);
			// If response code is not OK ...
			if (response != 200) {
				// Throw an appropriate TrackerException.
				throw _$11997(ftp, response);
			}
		} catch (FtpException e) {
			// _$11998 picks the tracker exception by the FTP exception class; an
			// FtpAbortedException becomes AbortedException.
			throw _$11998(e);
		} finally {
			// Indicate that we are done sending a command ...
			synchronized (this) {
				// Cleared in finally so a failed command does not leave the interface marked busy.
				commandRunning = false;
			}
		}
	}

	/**
	 * Initialize tracker; same as initialize(true).
	 */
	public void initialize() throws TrackerException {
		// The flag is passed to readyToInitialize as ignoreWarmup, so this form skips the warm-up
		// check.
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
			// readyToInitialize(true) returns true without reading anything, so this can only fail
			// when false is passed and warm-up state is 1.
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
			// The encoder bits were sampled before init started, so this step depends on the state
			// before the command, not after it.
			finishInitialize();
		}
	}

	// Runs the line-jump calibration after an init and then requires the isTargetLocked check;
	// called by both initialize and initializeSmart when both encoder status bits were set.
	private void finishInitialize() throws TrackerException {
		// Errors in the post-initialization step are only reported.
		try {
			// Errors in this step are printed only. Whether initialization counts as done is
			// decided by the isTargetLocked check below alone.
			initializeLineJump();
		} catch (Exception e) {
			PrintException.print(e);
		}
		// Verify that the tracker did indeed initialize.
		if (!isTargetLocked()) {
			// isTargetLocked needs motor state 1 and no error or not-initialized bits on the
			// position device and either encoder.
			throw new TrackerException("Failed to initialize tracker");
		}
	}

	// Reads both encoder status words in one read and tests bit 0x20 in each; for example statuses
	// 0x21 and 0x20 give true, while 0x21 and 0x01 give false.
	private boolean isEncodersReady() throws TrackerException {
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

    // When true, log(String) echoes every log message to standard output.
    private boolean debug = false;

    // Calibrates the encoder index offsets: it checks that compensation values exist and are not
    // all zero, turns encoder debugging on, moves both axes back from their reference positions,
    // streams encoder samples at 250 Hz while slewing until both latched-index signals have risen,
    // fallen and then stayed zero, computes new offsets per axis, and writes them with a time
    // stamp while the motors are off.
    private void initializeLineJump() throws TrackerException {
        int rev = 2;
        // Upper bound on stored samples; the loop stops once the list grows past it, so at most
        // 25001 samples are kept.
        int maxSamples = 25000;
        int count = 8192;
        // Consecutive empty reads allowed before the calibration gives up.
        int numTimoutCycles = 25;
        boolean doInit = true;
        //check to see if we have Line Jump data
        try {
            // A probe read: if this compensation parameter cannot be read, the tracker has no
            // line-jump data and the method returns before the try block, so no stop commands are
            // sent.
            DataTagDouble azref0 = new DataTagDouble("servo.compensation.azimuth.ref.value");
            Object[] readVals = readOneTimeData(new DataTag[] {azref0});
        } catch (TrackerException e) {
            doInit = false;
        }

        if (!doInit) { return; }

        //initialize all data objects to null
        MeasureData d0 = null;
        MeasureData d1 = null;
        MeasureData d2 = null;
        MeasureData d3 = null;
        MeasureData d4 = null;
        MeasureData d5 = null;
        MeasureData d6 = null;
        MeasureData d7 = null;
        MeasureData d8 = null;
        MeasureData d9 = null;
        MeasureData d10 = null;
        MeasureData d11 = null;
        MeasureData d12 = null;
        MeasureData d13 = null;
        MeasureData d14 = null;
        MeasureData d15 = null;
        MeasureData d16 = null;
        MeasureData d17 = null;
        MeasureData dLast = null;
        PrintWriter pWriter = null;

        //initialize our list with maxSamples as our initial capacity
        ArrayList calibrationData = new ArrayList(maxSamples);
        try {
            //build the startup log path
            try {
                String localDir = "StartupChecks";
                String logPath = localDir + "\\" + localDir + "Log";
                String logName = logPath + ".txt";
                getStartupLogPath(logName);
                // log skips a null writer and still forwards the text to log(String).
                log(pWriter, "");
                log(pWriter, "Initialize Driver " + (new Date()).toString());
            } catch (Exception e) {                                                                             }

            // mcuFirmwareVersion holds the word last stored by readFirmwareVersion;
            // convertToVersionNumber splits it into four bytes, high byte first.
            int[] mcuVersionNo = convertToVersionNumber(mcuFirmwareVersion);
            log(pWriter, "MCU ".concat(Integer.toString(mcuVersionNo[0])).concat(".").concat(Integer.toString(mcuVersionNo[1])).concat(".").concat(Integer.toString(mcuVersionNo[2])).concat(".").concat(Integer.toString(mcuVersionNo[3])).concat(" Driver ").concat(
                    "Driver_b4.3.0.18"));

            DataTagUnsigned32 Ip0 = null;
            DataTagDouble Iv0 = null;
            DataTagDouble ref0 = null;
            DataTagUnsigned32 Ip1 = null;
            DataTagDouble Iv1 = null;
            DataTagDouble ref1 = null;
            DataTag[] oneTimeTags = null;
            DataTag[] measureTags = null;
            Object[] readVals = null;
            DataTag[] GetOffsetTags;

            //check to see if the Line Jump compensation values are set
            Ip0 = new DataTagUnsigned32("servo.compensation.azimuth.ip.value");
            Iv0 = new DataTagDouble("servo.compensation.azimuth.iv.value");
            ref0 = new DataTagDouble("servo.compensation.azimuth.ref.value");
            Ip1 = new DataTagUnsigned32("servo.compensation.zenith.ip.value");
            Iv1 = new DataTagDouble("servo.compensation.zenith.iv.value");
            ref1 = new DataTagDouble("servo.compensation.zenith.ref.value");
            oneTimeTags = new DataTag[] {Ip0, Iv0, ref0, Ip1, Iv1, ref1};
            // The six values come back in tag order; unsigned 32-bit tags decode to Long and
            // double tags to Double, which the casts below rely on.
            readVals = readOneTimeData(oneTimeTags);

            // A zero sum is taken as compensation never having been run; the return happens inside
            // the try, so the finally block still sends its stop commands.
            if (
                    (((Long) (readVals[0])).longValue() +
                    ((Double) (readVals[1])).doubleValue() +
                    ((Double) (readVals[2])).doubleValue() +
                    ((Long) (readVals[0])).longValue() +
                    ((Double) (readVals[1])).doubleValue() +
                    ((Double) (readVals[2])).doubleValue()
                    ) == 0.0) {
                log(pWriter,
                        "Encoder Line jump compensation has not been run on this tracker. Cannot execute line jump in driver");
                return;
            }
            // Encoder debugging is switched on before the move and the measurement; the normal
            // path and the finally block both switch it off again.
            String command = "debug on enc";
            trackerCommand(command, 180000);
            //read the current index offsets
            GetOffsetTags = new DataTag[] {
                    new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
                    new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value")
                    };
            // These offsets are read only for the log.
            readVals = readOneTimeData(GetOffsetTags);

            if (pWriter != null) {
                double azLCG = ((Double) (readVals[0])).doubleValue();
                double zeLCG = ((Double) (readVals[1])).doubleValue();
                log(pWriter, "Az Offset: " + azLCG + " Ze Offset: " + zeLCG);
            }
            //move to a new position based on azref and zeref
            GetOffsetTags = new DataTag[] {
                    new DataTagDouble("servo.compensation.azimuth.ref.value"),
                    new DataTagDouble("servo.compensation.zenith.ref.value")
                    };
            readVals = readOneTimeData(GetOffsetTags);
            double azref = ((Double) (readVals[0])).doubleValue();
            // With rev 2 and count 8192 the step is 2π·2/8192 ≈ 0.001534 rad, so an azimuth
            // reference of 1.0 gives 0.998466.
            double newazref = azref - (2.0 * Math.PI * rev) / count;
            double zeref = ((Double) (readVals[1])).doubleValue();
            double newzeref = zeref - (2.0 * Math.PI * rev) / count;
            log(pWriter, "Az ref: " + azref + " Ze ref: " + zeref);
            // The a option gives absolute positions, as in move when relative is false.
            String moveCmd = "moveaxis " + newazref + " " + newzeref + " a";
            log(pWriter, moveCmd);
            trackerCommand(moveCmd, 180000);

            long azImages;
            long zeImages;

            // The order is fixed and mirrored by the unpacking loop below: latched index, encoder
            // reading and three sin/cos head pairs for azimuth, the same eight values for zenith,
            // then both command positions, 18 values per sample.
            measureTags = new DataTag[] {
                    new DataTagUnsigned32("servo.index_latched.azimuth.value"),
                    new DataTagDouble("position_device.azimuth_encoder.reading.value"),
                    new DataTagDouble("position_device.azimuth_encoder.head1.input.sin.value"),
                    new DataTagDouble("position_device.azimuth_encoder.head1.input.cos.value") ,
                    new DataTagDouble("position_device.azimuth_encoder.head2.input.sin.value") ,
                    new DataTagDouble("position_device.azimuth_encoder.head2.input.cos.value") ,
                    new DataTagDouble("position_device.azimuth_encoder.head3.input.sin.value"),
                    new DataTagDouble("position_device.azimuth_encoder.head3.input.cos.value"),
                    new DataTagUnsigned32("servo.index_latched.zenith.value"),
                    new DataTagDouble("position_device.zenith_encoder.reading.value"),
                    new DataTagDouble("position_device.zenith_encoder.head1.input.sin.value"),
                    new DataTagDouble("position_device.zenith_encoder.head1.input.cos.value") ,
                    new DataTagDouble("position_device.zenith_encoder.head2.input.sin.value") ,
                    new DataTagDouble("position_device.zenith_encoder.head2.input.cos.value") ,
                    new DataTagDouble("position_device.zenith_encoder.head3.input.sin.value"),
                    new DataTagDouble("position_device.zenith_encoder.head3.input.cos.value"),
                    new DataTagDouble("servo.data.azimuth.command_pos"),
                    new DataTagDouble("servo.data.zenith.command_pos")


            };
            MeasureCfg measCfg = null;

            //start measure with rate=250Hz
            measCfg = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new IntervalTrigger(
                    1.0 / 250.0));
            // Uses the factory background channel (bkndmeas2.arg and udpSocket4), so it fails with
            // InterfaceBusyException if a factory background measurement is already running.
            startFactoryBkndMeasure(measCfg, measureTags);

            //start the slew
            trackerCommand("slew 0.00005 0.00005 100", 180000);
            log(pWriter, "Executed slew");
            //start data collection loop
            // Indicates if we've found the leading edge of the LCG
            boolean azLCGLeadingEdgeFound = false;
            boolean azLCGTrailingEdgeFound = false;
            boolean zeLCGLeadingEdgeFound = false;
            boolean zeLCGTrailingEdgeFound = false;
            int lcgReadGapCount = 0;
            int emptyDataMeasureCount = 0;
            while (true) {
                MeasureData[] data = null;
                try {
                    //collect the data
                    data = readFactoryBkndMeasureData(1);
                    emptyDataMeasureCount = 0;
                } catch (NoDataAvailableException e) {
                    // NoDataAvailableException here comes from the access check rather than a
                    // receive timeout, since receivePacket keeps waiting while connected. The
                    // counter resets on each good read, so only more than 25 failures in a row end
                    // the calibration.
                    emptyDataMeasureCount++;

                    //have we timed out?
                    if (emptyDataMeasureCount > numTimoutCycles) {
                        // measure failed, leave without computing new values
                        log(pWriter, "Initialize failed. Could not obtain background data");
                        return;
                    }
                    continue; // go try to get new data again
                }
                MeasureData newSample = (MeasureData) (data[0]);
                //add the data to our list
                calibrationData.add(newSample);
                // Grab the LCG values
                azImages = ((Long) newSample.getDataElement(0)).longValue();
                zeImages = ((Long) newSample.getDataElement(8)).longValue();
                // Update edge information
                if ((azImages == 1) && (azLCGLeadingEdgeFound == false)) {
                    azLCGLeadingEdgeFound = true;
                    log(pWriter, "azLeadingEdgeFound");
                }
                if ((azImages == 0) && (azLCGLeadingEdgeFound == true) && (azLCGTrailingEdgeFound == false)) {
                    azLCGTrailingEdgeFound = true;
                    log(pWriter, "azTrailingEdgeFound");
                }
                if ((zeImages == 1) && (zeLCGLeadingEdgeFound == false)) {
                    zeLCGLeadingEdgeFound = true;
                    log(pWriter, "zeLeadingEdgeFound");
                }
                if ((zeImages == 0) && zeLCGLeadingEdgeFound & (zeLCGTrailingEdgeFound == false)) {
                    zeLCGTrailingEdgeFound = true;
                    log(pWriter, "zeTrailingEdgeFound");
                }
                // finished if both LCG and trailing edges found
                if ((azLCGLeadingEdgeFound == true) && (azLCGTrailingEdgeFound == true) &&
                        (zeLCGLeadingEdgeFound == true) && (zeLCGTrailingEdgeFound == true)) {
                    // count consecutive samples where both latches read zero
                    if ((azImages == 0) && (zeImages == 0)) {
                        lcgReadGapCount++;
                    } else {
                        // Reset the readGapCount if we lose lock
                        lcgReadGapCount = 0;
                    }
                    // end once both latches have read zero more than 1000 times in a row
                    if (lcgReadGapCount > 1000) {
                        // end conditions met
                        break;
                    }
                }
                // The sample limit also ends the loop when the edges are never all found; the
                // check after the loop then reports the failure.
                if (calibrationData.size() > maxSamples) {
                    // end max data
                    break;
                }
                newSample = null;
            }
            //stop the measure
            stopFactoryBkndMeasure();
            log(pWriter, "stopMeasure");
            command = "debug off enc";
            trackerCommand(command, 180000);
            command = "slew 0 0 0";
            //stop the slew movement
            trackerCommand(command, 180000);
            log(pWriter, "stop slew");
            try {
                // A two-second pause after stopping the slew before the data is processed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            log(pWriter, "save data");

            // No offsets are computed or written unless every edge was found.
            if (!(azLCGLeadingEdgeFound && azLCGTrailingEdgeFound && zeLCGLeadingEdgeFound && zeLCGTrailingEdgeFound)) {
                log(pWriter, "Initialize failed, Failed to find latch");
                throw new TrackerException("Initialize failed, Failed to find latch");
            }
            // Arrays without the az prefix hold the zenith values (elements 8 to 15 of each
            // sample).
            long lcgIndex[] = new long[calibrationData.size()];
            double lcgEncoderDistance[] = new double[calibrationData.size()];
            double head1COSIn[] = new double[calibrationData.size()];
            double head1SINIn[] = new double[calibrationData.size()];
            double head2COSIn[] = new double[calibrationData.size()];
            double head2SINIn[] = new double[calibrationData.size()];
            double head3COSIn[] = new double[calibrationData.size()];
            double head3SINIn[] = new double[calibrationData.size()];
            long azLCGIndex[] = new long[calibrationData.size()];
            double azLCGEncoderDistance[] = new double[calibrationData.size()];
            double azhead1COSIn[] = new double[calibrationData.size()];
            double azhead1SINIn[] = new double[calibrationData.size()];
            double azhead2COSIn[] = new double[calibrationData.size()];
            double azhead2SINIn[] = new double[calibrationData.size()];
            double azhead3COSIn[] = new double[calibrationData.size()];
            double azhead3SINIn[] = new double[calibrationData.size()];
            double azcommandPos[] = new double[calibrationData.size()];
            double zecommandPos[] = new double[calibrationData.size()];

            // write data to arrays
            for (int i = 0; i < calibrationData.size(); i++) {
                MeasureData calData = (MeasureData) calibrationData.get(i);
                int elementIndex = 0;
                azLCGIndex[i] = ((Long) calData.getDataElement(elementIndex++)).longValue();
                azLCGEncoderDistance[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead1SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead1COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead2SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead2COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead3SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead3COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                lcgIndex[i] = ((Long) calData.getDataElement(elementIndex++)).longValue();
                lcgEncoderDistance[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head1SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head1COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head2SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head2COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head3SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head3COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azcommandPos[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                zecommandPos[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
            }

            double newCompValue = 0.0;
            DataTag[] azGetOffsetTags = new DataTag[] {
                    new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
                    new DataTagDouble("servo.compensation.azimuth.ref.value"),
                    new DataTagDouble("servo.compensation.azimuth.iv.value"),
                    new DataTagUnsigned32("servo.compensation.azimuth.ip.value")
            };
            // The current azimuth offset, reference, iv and ip are read again and passed with the
            // azimuth arrays and command positions to the kernel, whose return value becomes the
            // new azimuth offset; ip is read as Long and narrowed to int.
            readVals = readOneTimeData(azGetOffsetTags);
            log(pWriter, "Values being sent to math Az");
            log(pWriter, ("Index Offset ").concat(String.valueOf(readVals[0])).concat(" Az ref ").concat(String.valueOf(readVals[1])).concat(
                    " Az iv ").concat(String.valueOf(readVals[2])).concat(" Az ip ").concat(String.valueOf(readVals[3])));
            newCompValue = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse("azimuth", pWriter,
                    ((Double) (readVals[0])).doubleValue(),
                    ((Double) (readVals[1])).doubleValue(),
                    ((Double) (readVals[2])).doubleValue(),
                    (int) ((Long) (readVals[3])).longValue(),
                    azLCGEncoderDistance, azLCGIndex, azhead1SINIn, azhead1COSIn, azhead2SINIn,
                    azhead2COSIn, azhead3SINIn, azhead3COSIn, azcommandPos);
            double azLcgOffset = newCompValue;
            //Ze calculation
            DataTag[] zeGetOffSetTags = new DataTag[] {
                    new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
                    new DataTagDouble("servo.compensation.zenith.ref.value"),
                    new DataTagDouble("servo.compensation.zenith.iv.value"),
                    new DataTagUnsigned32("servo.compensation.zenith.ip.value")
            };
            // The zenith computation uses the zenith arrays and zecommandPos in the same argument
            // order as the azimuth call.
            readVals = readOneTimeData(zeGetOffSetTags);
            log(pWriter, "Values being sent to math Ze");
            log(pWriter, ("Index Offset ").concat(String.valueOf(readVals[0])).concat(" Ze ref ").concat(String.valueOf(readVals[1])).concat(
                    " Ze iv ").concat(String.valueOf(readVals[2])).concat(" Ze ip ").concat(String.valueOf(readVals[3])));
            newCompValue = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse("zenith", pWriter,
                    ((Double) (readVals[0])).doubleValue(),
                    ((Double) (readVals[1])).doubleValue(),
                    ((Double) (readVals[2])).doubleValue(),
                    (int) ((Long) (readVals[3])).longValue(),
                    lcgEncoderDistance, lcgIndex, head1SINIn, head1COSIn, head2SINIn, head2COSIn, head3SINIn, head3COSIn, zecommandPos);
            double zeLcgOffset = newCompValue;
            // The two new offsets and a time stamp for each are written in one transfer.
            DataTag[] setOffSetTags = new DataTag[] {
                    new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
                    new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
                    new DataTagUnsigned32("position_device.azimuth_encoder.compensation.index_offset.time.value"),
                    new DataTagUnsigned32("position_device.zenith_encoder.compensation.index_offset.time.value")
            };
            // Write new values to tracker
            log(pWriter, "Turn motors off before writing values");
            // Motors go off before the write and back on both after success and in the catch, so a
            // failed write does not leave them off.
            changeMotorState(false);
            log(pWriter, "Update new Values");
            // TimeStamp is time in seconds
            long timeStamp = System.currentTimeMillis() / 1000;
            log(pWriter, "New Az Offset: " + azLcgOffset + " New Ze Offset: " + zeLcgOffset + " timestamp: " + timeStamp);
            try {
                // Values match setOffSetTags: Double for the offsets and Long for the unsigned
                // 32-bit time stamps.
                writeOneTimeData(setOffSetTags, new Object[] {
                        new Double(azLcgOffset),
                        new Double(zeLcgOffset),
                        new Long(timeStamp),
                        new Long(timeStamp)});
                log(pWriter, "Updated new Values");
            } catch (TrackerException e) {
                log(pWriter, "Failed to update new Values");
                //Motors on
                changeMotorState(true);
                throw new TrackerException("Failed to write new Line Jump Correction values");
            }
            log(pWriter, "Turning motors on");
            //Motors on
            changeMotorState(true);
        } finally {
            // Runs on every exit from the try, including the early returns. Stopping a factory
            // background measurement that is not running only checks the connection, so the stop
            // call is harmless here.
            log(pWriter, "in finally");
            stopFactoryBkndMeasure();
            String command = "debug off enc";
            trackerCommand(command, 180000);
            command = "slew 0 0 0";
            trackerCommand(command, 180000);
            // Releases the collected samples.
            calibrationData.clear();
            //close the startup log
            if (pWriter != null) {
                pWriter.flush();
                pWriter.close();
            }
            //clean up memory
            d0 = null;
            d1 = null;
            d2 = null;
            d3 = null;
            d4 = null;
            d5 = null;
            d6 = null;
            d7 = null;
            d8 = null;
            d9 = null;
            d10 = null;
            d11 = null;
            d12 = null;
            d13 = null;
            d14 = null;
            d15 = null;
            d16 = null;
            d17 = null;
            dLast = null;
        }
    }

    private void log(String logMsg) {
        if (debug) {
            System.out.println(logMsg);
        }
    }

    // Writes to the file when one is given and always forwards to log(String), so console output
    // still depends on debug.
    private void log(PrintWriter logFile, String logMsg) {
        if (logFile != null) {
            logFile.println(logMsg);
        }
        log(logMsg);
    }

    // Writes every sample as a CSV row to linejump.csv in the working directory, first renaming an
    // existing file by appending the current millisecond time and .csv to its name. The header is
    // TimeStamp then the tag names; each row is the sample time followed by its Double, Integer
    // and Long elements, other element types such as the Short of 8-bit tags being left out. I/O
    // errors are ignored.
    private void writeLineJumpCsv(DataTag[] targetTags, ArrayList allData) {
        String seperator = ",";
        String dir = System.getProperty("user.dir");
        String filename = "\\linejump.csv";
        File linejumpFile = null;
        try {
            linejumpFile = new File(dir + filename);
            //if the file exists rename it prior to creating a new one
            if (linejumpFile.exists()) {
                //add a time stamp to the current file name
                String currentTime = Long.toString(System.currentTimeMillis());
                //create a new file with the time stamp
                String linejumpNewFileName = dir + filename + currentTime + ".csv";
                File newFile = new File(linejumpNewFileName);
                //move the current to the new file name with a time stamp
                if (linejumpFile.exists()) {
                    linejumpFile.renameTo(newFile);
                }
            }
            //create the file writer
            PrintWriter writer = new PrintWriter(new FileWriter(dir + filename, true), false);
            String targetInfo = "TimeStamp" + seperator;
            if (writer != null) {
                for (int i = 0; i < targetTags.length; i++) {
                    targetInfo = targetInfo + targetTags[i].getName() + seperator;
                }
                writer.println(targetInfo);
                for (int i = 0; i < allData.size(); i++) {
                    String dataString = "";
                    MeasureData newMeasure = (MeasureData) allData.get(i);
                    //get the time when the measure was taken
                    dataString = newMeasure.time() + seperator;
                    for (int j = 0; j < newMeasure.getNumDataElements(); j++) {
                        if (newMeasure.getDataElement(j) instanceof Double) {
                            Double test = (Double) newMeasure.getDataElement(j);
                            double value = test.doubleValue();
                            dataString = dataString + value + seperator;
                        } else if (newMeasure.getDataElement(j) instanceof Integer) {
                            Integer val = (Integer) newMeasure.getDataElement(j);
                            int test = (int) (val.intValue());
                            dataString = dataString + test + seperator;
                        } else if (newMeasure.getDataElement(j) instanceof Long) {
                            Long val = (Long) newMeasure.getDataElement(j);
                            long test = val.longValue();
                            dataString = dataString + test + seperator;
                        }
                    }
                    writer.println(dataString);
                }
                writer.println();
                //flush the buffer and close the stream
                writer.flush();
                writer.close();
            }
        } catch (IOException exception) {
        }
    }
    // Splits the low 32 bits of g into four bytes, most significant first; for example 0x01011A03
    // gives {1, 1, 26, 3}.
    protected int[] convertToVersionNumber(long g) {
        final long firstByte = 0x000000FF;
        int[] versionNumber = new int[4];
        long lResult = (g & (firstByte << 24)) >> 24;
        versionNumber[0] = Integer.parseInt(Long.toString(lResult));
        lResult = (g & (firstByte << 16)) >> 16;
        versionNumber[1] = Integer.parseInt(Long.toString(lResult));
        lResult = (g & (firstByte << 8)) >> 8;
        versionNumber[2] = Integer.parseInt(Long.toString(lResult));
        lResult = (g & (firstByte));
        versionNumber[3] = Integer.parseInt(Long.toString(lResult));
        return versionNumber;
    }
    //takes in the file name and returns back the path
    private static String getStartupLogPath(String logName) {
        // Builds the all-users profile folder, a fixed vendor folder and logName. On Windows XP
        // the last segment of APPDATA, including its leading backslash, is first appended to the
        // all-users profile.
        String path = "";
        // on Windows XP the user folder name from APPDATA is appended to the all-users profile
        String appData = System.getenv("APPDATA");
        String allUserProfile = System.getenv("ALLUSERSPROFILE");
        String os = System.getProperty("os.name");
        if (os.equals("Windows XP")) {
            String user = appData.substring(appData.lastIndexOf("\\"), appData.length());
            allUserProfile = allUserProfile + user;
        }
        String myPath = allUserProfile + "\\" + "Example Vendor\\";
        path = myPath + logName;
        return path;
    }
    /**
     * Smart initialization.
     * @exception TrackerException if not able to initlaize or not ready to initialize
     */
    public void initializeSmart() throws TrackerException {
        // readyToInitialize(true) skips the warm-up check.
        initializeSmart(true);
    }
    /**
     * Smart initialization.
     * @param promptUser tells if the initialize should prompt for user interaction
     * @exception TrackerException if not able to initlaize or not ready to initialize
     */
    public void initializeSmart(boolean promptUser) throws TrackerException {
        // promptUser is passed as ignoreWarmup, so true skips the warm-up check and false refuses
        // while warm-up state is 1. As in initialize, the encoder bits are sampled before the
        // command and decide whether finishInitialize runs.
        if (readyToInitialize(promptUser) == false)
            throw new TrackerException("Tracker is not ready.");
        //we perform actions after whole tracker init, so get yes/no here for whether some are needed later
        boolean tempSmartInitCheck = isEncodersReady();
        //now do init
        String command = "init smart";
        trackerCommand(command, 1000 * 180);
        //perform any actions here
        if (tempSmartInitCheck)
            finishInitialize();
    }
    /**
     * Moves the spot to the specified position. A NoTargetException is ignored.
     * @param az Azimuth
     * @param ze Zenith
     * @param ra Radius
     * @param relative Relative flag
     * @exception TrackerException
     */
    public void move(double az, double ze, double ra, boolean relative) throws TrackerException {
        // Example: move(1.0, 1.5, 2.0, true) sends "move 1.0 1.5 2.0 r"; any error other than
        // NoTargetException still propagates.
        String command = "move " + az + " " + ze + " " + ra;
        if (relative)
            command += " r";
        else
            command += " a";
        try {
            trackerCommand(command, 15000);
        } catch (NoTargetException e) {
        }
    }
    /**
     * Moves the spot to the specified position. A NoTargetException is ignored.
     * @param az Azimuth
     * @param ze Zenith
     * @param ra Radius
     * @param backsight If true, appends the "b" option, otherwise "f"
     * @param relative Relative flag
     * @exception TrackerException
     */
    public void move(double az, double ze, double ra, boolean backsight, boolean relative) throws TrackerException {
        // Example: move(1.0, 1.5, 2.0, true, false) sends "move 1.0 1.5 2.0 a b".
        String command = "move " + az + " " + ze + " " + ra;
        if (relative)
            command += " r";
        else
            command += " a";
        if (backsight)
            command += " b";
        else
            command += " f";
        try {
            trackerCommand(command, 15000);
        } catch (NoTargetException e) {
        }
    }
    /**
     * Homes the tracker
     * @param bias whether or not to do bias testing as part of home
     * @exception TrackerException
     */
    public void home(boolean bias) throws TrackerException {
        // Example: home(true) sends "home b" and waits up to 120 s.
        String command = "home";
        if (bias)
            command += " b";
        trackerCommand(command, 1000 * 120);
    }
    /**
     * Convenience command. Toggles the sight orientation of the tracker
     * @exception TrackerException
     */
    public void toggleSightOrientation() throws TrackerException {
        // Waits up to ten minutes (600000 ms).
        String command = "backsight";
        trackerCommand(command, 1000 * 60 * 10);
    }
    /**
     * Searches for a target starting at the specified zenith angle
     * @param startZe The starting zenith angle
     * @param timeout The timeout, in milliseconds
     * @throws TrackerException
     */
    public void search(double startZe, int timeout) throws TrackerException {
        // Calls sendCommand directly, so the caller's timeout is used as given with only a 1000 ms
        // minimum. Example: search(1.2, 5000) sends "fr 1.2" and waits 5000 ms.
        if (timeout < 1000) {
            throw new TrackerException("Timeout value is out of bounds");
        }
        sendCommand("fr ".concat(Double.toString(startZe)), timeout);
    }
    /**
     * Searches for a target between the specified zenith angles
     * @param startZe The starting zenith angle
     * @param endZe The final zenith angle
     * @param timeout The timeout, in milliseconds
     * @throws TrackerException
     */
    public void search(double startZe, double endZe, int timeout) throws TrackerException {
        // Example: search(1.2, 3.0, 5000) sends "fr 1.2 3.0".
        if (timeout < 1000) {
            throw new TrackerException("Timeout value is out of bounds");
        }
        sendCommand("fr ".concat(Double.toString(startZe)).concat(" ").concat(Double.toString(endZe)), timeout);
    }
    /**
     * Searches for a target between the specified zenith angles
     * @param startZe The starting zenith angle
     * @param endZe The final zenith angle
     * @throws TrackerException
     */
    public void search(double startZe, double endZe) throws TrackerException {
        // Same command as above with a fixed ten-minute timeout through trackerCommand.
        trackerCommand("fr ".concat(Double.toString(startZe)).concat(" ").concat(Double.toString(endZe)), 1000 * 60 * 10);
    }
    /**
     * Searches for a target at the specified zenith angle
     * @param ze The zenith angle
     * @throws TrackerException
     */
    public void search(double ze) throws TrackerException {
        // Example: search(1.2) sends "fr 1.2" and waits up to ten minutes.
        trackerCommand("fr ".concat(Double.toString(ze)), 1000 * 60 * 10);
    }
    /**
     * Turns the motors on and off
     * @param state True for on, False for off
     * @exception TrackerException
     */
    public void changeMotorState(boolean state) throws TrackerException {
        // "motors on auto_adjust" or "motors off"; the 6000 ms timeout is raised to 15000 ms by
        // trackerCommand.
        String command = "motors " + ((state) ? "on auto_adjust" : "off");
        trackerCommand(command, 1000 * 6);
    }
    /**
     * Turns the tracking algorithms on and off
     * @param state True for on, False for off
     * @exception TrackerException
     */
    public void changeTrackingState(boolean state) throws TrackerException {
        // The 6000 ms timeout is also raised to 15000 ms here.
        String command = "tracking " + ((state) ? "on" : "off");
        trackerCommand(command, 1000 * 6);
    }
    /**
     * Changes the distance mode
     * @param distanceMode The distance mode to change to
     * @exception TrackerException
     */
    public void changeDistanceMeasureMode(DistanceMode distanceMode) throws TrackerException {
        // Only ADM-only and user-specified modes can be set, although distanceMeasureMode can
        // report four modes.
        if (distanceMode instanceof ADMOnly) {
            trackerCommand("dist_mode adm auto_adjust", 1000 * 6);
        } else if (distanceMode instanceof UserSpecifiedDistance) {
            trackerCommand("dist_mode user", 1000 * 6);
        } else {
            throw new UnsupportedFeatureException("Mode not supported");
        }
    }
    /**
     * Changes the target type
     * @param targetType The target type to change to
     * @exception TrackerException
     */
    public void changeTargetType(TargetType targetType) throws TrackerException {
        // SMR diameters in metres are matched within small windows: 0.038 to 0.0382, 0.0126 to
        // 0.0128 and 0.0221 to 0.0223, the windows around the diameters _$12091 reports. A plain
        // SMR outside them becomes smr_user, while a windowed SMR outside its two windows is
        // rejected. Example: SMRTargetType(0.0381) sends "target smr_1_1/2".
        String command = "target ";
        if (targetType instanceof SMRTargetType) {
            double diameter = ((SMRTargetType) targetType).getDiameter();
            String newtarget = "smr_user";
            if (diameter >= 0.038 && diameter <= 0.0382) {
                newtarget = "smr_1_1/2";
            } else if (diameter >= 0.0126 && diameter <= 0.0128) {
                newtarget = "smr_1/2";
            } else if (diameter >= 0.0221 && diameter <= 0.0223) {
                newtarget = "smr_7/8";
            }
            command += newtarget;
        } else if (targetType instanceof WindowedSMRTargetType) {
            double diameter = ((WindowedSMRTargetType) targetType).getDiameter();
            String newtarget = "";
            if (diameter >= 0.038 && diameter <= 0.0382) {
                newtarget = "smr_1_1/2_windowed";
            } else if (diameter >= 0.0221 && diameter <= 0.0223) {
                newtarget = "smr_7/8_windowed";
            } else {
                throw new UnsupportedFeatureException("Target type not supported.");
            }
            command += newtarget;
        } else if (targetType instanceof MirrorTargetType) {
            command += "mirror";
        } else {
            throw new UnsupportedFeatureException("Target type not supported.");
        }
        // The 1000 ms timeout is raised to 15000 ms by trackerCommand.
        trackerCommand(command, 1000);
    }
    /**
     * Aborts the current command
     */
    public synchronized void abort() {
        // Synchronized so abort calls are serialized. When no command is running this does
        // nothing, and FtpException is ignored, so the caller never learns whether the abort
        // reached the tracker.
        try {
            if (commandRunning)
                ftp.abort();
        } catch (FtpException e) {
            //ignore
        }
    }
    /**
     * Starts measuring with the specified parameters
     *
     * @param measCfg The specified configuration
     * @param dataCfg The specified data output
     * @exception TrackerException
     */
    public void startMeasure(MeasureCfg measCfg, DataTag[] dataCfg) throws TrackerException {
        // true marks a tag measurement, so readMeasureData accepts it and readMeasurePointData
        // does not.
        _$12005(measCfg, dataCfg, true);
    }

    // Cypher implementation
    ////////////////////////////////////////////////////////////////////////
    // Implement TrackerInterface

    // ---------------------------------------------------------------------
    // Private members

    // ---------------------------------------------------------------------
    // Private methods

    private synchronized void _$12005(MeasureCfg cfg, DataTag[] tags,
            boolean track) throws TrackerException {

        // Starts the foreground measurement: guard, upload the configuration to measure.arg if it
        // changed, then open udpSocket1 and send the measure command with its address. The decode
        // indexes, filter, kind flag and ready are set only after a 200 reply, so a rejected start
        // leaves the interface free.
        _$11996();

        Object uploadArgsResult = prepareMeasure(cfg, tags, false, false, ftp,
                "\\data\\measure.arg");

        int response = _$12008(ftp);

        if (response != 200) {
            throw _$11997(ftp, response);
        }

        // Null means the configuration was unchanged and aIndexes and aFilter still describe it.
        if (null != uploadArgsResult) {
            aIndexes = (int[]) uploadArgsResult;
            aFilter = cfg.getFilter();
        }

        aFlagOne = track;
        ready = true;
    }

    // The common guard: NotConnectedException without a link, InterfaceBusyException while a
    // foreground measurement is ready or a command is running. Background measurements, async and
    // video do not count, so one-time reads still work while they run.
    private void _$11996() throws InterfaceBusyException,
            NotConnectedException {

        if (!isConnected()) {

            throw new NotConnectedException();
        }

        if (isReady() || commandRunning) {

            throw new InterfaceBusyException("Measure or cmd in progress");
        }
    }

    // Uploads a measurement argument file: opens a send transfer (FTP 150 expected), writes
    // key=value lines for maximum observations, samples per observation, start trigger, continue
    // trigger and filter plus one tag= line per tag, then closes it expecting 226. An error while
    // writing is kept even when closing also fails. Example: NullStartTrigger, NullContinueTrigger
    // and NullFilter send start_type=nopause, nth_type=noseq and filter=none.
    private void _$11987(Ftp ftp, MeasureCfg cfg, DataTag[] tags,
            String argFile) throws TrackerException {

        TrackerException error = null;

        try {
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

            error = ex;

        } finally {

            // the transfer is always closed; the first error is kept
            try {
                // sendEnd runs even after a write failure, so the transfer is not left open for
                // the next exchange.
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

            udpSocket1 = new DatagramSocket();
            udpSocket1.setSoTimeout(5000);

            byte[] addr = ftp.getIPAddress().getAddress();
            int port = udpSocket1.getLocalPort();

            // convert byte (signed) to unsigned
            int[] uaddr = new int[4];

            // Java bytes are signed, so 192 arrives as -64 and 256 is added back.
            for (int i = 0; i < 4; i++) {

                uaddr[i] = addr[i];

                if (uaddr[i] < 0) {
                    uaddr[i] += 256;
                }
            }

            String cmd = "measure " + uaddr[0] + "," + uaddr[1] + ","
                    + uaddr[2] + "," + uaddr[3] + "," + (port / 256) + ","
                    + (port % 256);

            return ftp.command(cmd, 10000);

        } catch (SocketException ex) {

            // Only a socket that was created is closed; the error is reported as a communication
            // failure.
            if (null != udpSocket1) {
                udpSocket1.close();
            }

            throw new CommunicationException("measurement data exception");

        } catch (FtpException ex) {

            throw _$11998(ex);
        }
    }

    // ExternalStartTrigger maps to digio and NullStartTrigger to nopause; any other trigger
    // throws, and _$11987 records that as its error while still closing the transfer.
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

    // Each continue trigger class maps to one nth_type line; time and distance triggers add their
    // rate or distance on a second line.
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

    // Each filter class maps to one filter line; an unknown filter throws after the trigger lines
    // were already written.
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

        // Adaptive filters also send sdm and a status mask, 65535 unless the filter is an
        // AdaptiveFilterInternal supplying its own mask.
        if (filter instanceof AdaptiveFilter) {
            ftp.sendLine("filter=adaptive");
            ftp.sendLine("sdm=" + ((AdaptiveFilter) filter).getSdm());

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

    // Turns a failed FTP reply code into a tracker exception carrying the tracker's last response
    // text. Codes not listed give a plain TrackerException, and 556 and 558 are decoded further by
    // _$12019 from the response text. If the last response cannot be fetched,
    // CommunicationException is returned. It returns rather than throws, so callers write throw
    // _$11997(...).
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

    // Rethrows the FTP exception inside a try so the catch clauses choose the mapping by class;
    // the subclasses are caught before FtpException, and any other class becomes
    // CommunicationException.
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

    // Reads the second whitespace token of the response as a hexadecimal device code and maps it
    // to an exception class, with the message cut to "Code: " plus the decimal value. Example: a
    // response "558 1B" gives code 27 and DistanceSetException("Code: 27"). A response with fewer
    // than two tokens makes the tokenizer throw NoSuchElementException.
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

    // Maps each tag class to the type code used by the binary readers and writers: 1 unsigned
    // 8-bit, 2 unsigned 16-bit, 3 unsigned 32-bit, 4 double. Each value then fills one 8-byte slot
    // on the wire.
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

    public MeasureData[] readMeasureData(int nMeasurements)
            throws TrackerException {

        // Claims the read slot for a tag measurement; the finally releases it even when decoding
        // fails.
        _$12025(true);

        try {

            return _$10681(ftp, nMeasurements, aIndexes,
                    aFilter);

        } catch (IOException ex) {

            throw new CommunicationException("measurement data exception");

        } catch (FtpException ex) {

            throw _$11998(ex);

        } finally {

            _$12026();
        }
    }

    // Claims the foreground read: fails when disconnected, when no foreground measurement of the
    // requested kind runs, or when another read holds it; otherwise sets aFlagTwo. The check and
    // the set share one lock so two readers cannot both succeed.
    private void _$12025(boolean track) throws TrackerException {

        synchronized (this) {

            if (!isConnected()) {

                throw new NotConnectedException();

            } else if (!(isReady() && track == aFlagOne)) {

                throw new NoDataAvailableException();

            } else if (aFlagTwo) {

                throw new InterfaceBusyException("Read in progress");

            } else {

                aFlagTwo = true;
            }
        }
    }

    // Reads nMeasurements datagrams from udpSocket1, each an 8-byte time (seconds and microseconds
    // as two ints) followed by one 8-byte slot per tag, and a second set of slots with a
    // StdDevFilter. The time is secs + usecs/1e6, so 10 s and 250000 us give 10.25.
    private MeasureData[] _$10681(Ftp ftp, int nMeasurements,
            int[] types, Filter filter) throws IOException, FtpException {

        MeasureData[] measurements = new MeasureData[nMeasurements];

        for (int meas = 0; meas < nMeasurements; meas++) {

            if (filter instanceof StdDevFilter) {

                // Example: three tags need 8 × 4 = 32 bytes, or 64 bytes with standard deviations.
                buffer0 = new byte[8 * (1 + types.length) * 2];

            } else {

                buffer0 = new byte[8 * (1 + types.length)];
            }

            packet1 = new DatagramPacket(buffer0,
                    buffer0.length);
            // Blocks until a packet arrives; receivePacket only gives up when the connection is
            // gone.
            receivePacket(udpSocket1, packet1);
            
            ByteArrayInputStream rdByteArrIn = new ByteArrayInputStream(
                    packet1.getData());
            DataInputStream rdIn = new DataInputStream(rdByteArrIn);
 
            Object[] data = new Object[types.length];

            long secs = (long) rdIn.readInt();
            long usecs = (long) rdIn.readInt();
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

        aFlagTwo = false;
    }

    // Decodes one 8-byte slot: the value is big-endian at the start of the slot and the rest is
    // skipped. Example: type 2 with bytes FF FE followed by six padding bytes gives Integer 65534.
    // An unknown code returns null and consumes nothing.
    private Object _$12034(DataInputStream rdIn, int type)
            throws FtpException, IOException {

        Number value = null;

        switch (type) {

        case 1: {

            // Masking with 0xFF turns a signed byte such as -1 into 255.
            short signed = (short) rdIn.readByte();
            short unsigned = (short) (signed & 0xFF);

            value = Short.valueOf(unsigned);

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
            long unsigned = signed & 0xFFFFFFFFL;

            value = Long.valueOf(unsigned);

            rdIn.skip(8 - 4);
            break;
        }
        case 4: {

            value = Double.valueOf(rdIn.readDouble());
            break;
        }        
        default: 
        }

        return value;
    }

    public synchronized void stopMeasure() throws TrackerException {

        // true stops only a tag measurement; a point measurement needs stopMeasurePoint.
        _$12042(true);
    }

    // Stops the foreground measurement only if one of the requested kind runs; otherwise nothing
    // happens. measure without an address stops it. An I/O error or missing reply still closes the
    // socket and clears ready, while other FTP errors leave the state unchanged.
    private synchronized void _$12042(boolean track)
            throws TrackerException {

        if (!isConnected()) {

            throw new NotConnectedException();
        }

        if (isReady() && track == aFlagOne) {

            try {

                ftp.command("measure", 10000);
                udpSocket1.close();
                packet1 = null;
                ready = false;

            } catch (FtpIOException ex) {

                udpSocket1.close();
                packet1 = null;
                ready = false;

            } catch (FtpNoResponseException ex) {

                udpSocket1.close();
                packet1 = null;
                ready = false;

            } catch (FtpException ex) {

                throw _$11998(ex);
            }
        }
    }

    public void startMeasurePoint(MeasureCfg cfg) throws TrackerException {

        // Uses corrTags, so each datagram holds corrected azimuth, zenith and distance with their
        // statuses in the order _$12043 reads them.
        _$12005(cfg, corrTags, false);
    }

    public MeasurePointData[] readMeasurePointData(int nMeasurements)
            throws TrackerException {

        // false selects point measurements; a tag measurement makes this throw
        // NoDataAvailableException.
        _$12025(false);

        try {

            return _$10682(ftp, nMeasurements, aFilter);

        } catch (IOException ex) {

            throw new CommunicationException("measurement data exception");

        } catch (FtpException ex) {

            throw _$11998(ex);

        } finally {

            _$12026();
        }
    }

    // Reads point datagrams from the socket chosen by the two flags and decodes time, azimuth,
    // zenith (turret here) and distance with their statuses from the six-slot layout. Empty or
    // implausible points are dropped and read again, so the call blocks until nMeasurements
    // accepted points have arrived.
    private MeasurePointData[] _$12043(Ftp ftp, int nMeasurements,
            Filter filter, boolean isBkndMeasure, boolean isFactoryBkndMeasure)
            throws IOException, FtpException {

        MeasurePointData[] points = new MeasurePointData[nMeasurements];
        final int bufLen = 256;

        for (int meas = 0; meas < nMeasurements; meas++) {
            DataInputStream rdIn;
            ByteArrayInputStream rdByteArrIn;

            // Regular point data comes on udpSocket1, background data on udpSocket2 and factory
            // background data on udpSocket4.
            if (!isBkndMeasure) // receive regular measurement
            {
                buffer0 = new byte[bufLen];
                packet1 = new DatagramPacket(buffer0,
                        buffer0.length);
                receivePacket(udpSocket1, packet1);

                if (null == packet1) {
                    throw new IOException();
                }
                rdByteArrIn = new ByteArrayInputStream(packet1.getData());
                    
            } else {

                if (isFactoryBkndMeasure) {
                    buffer3 = new byte[bufLen];
                    packet4 = new DatagramPacket(buffer3,
                            buffer3.length);
                    receivePacket(udpSocket4, packet4);

                    if (null == packet4) {
                        throw new IOException();
                    }
                    rdByteArrIn = new ByteArrayInputStream(packet4
                            .getData());

                } else {
                    buffer1 = new byte[bufLen];
                    packet2 = new DatagramPacket(buffer1,
                            buffer1.length);
                    receivePacket(udpSocket2, packet2);

                    if (null == packet2) {
                        throw new IOException();
                    }
                    rdByteArrIn = new ByteArrayInputStream(packet2
                            .getData());
                }
                
            }
            rdIn = new DataInputStream(rdByteArrIn);

            long secs = (long)rdIn.readInt();
            long usecs = (long)rdIn.readInt();
            double timeStamp = (double) secs + (double) usecs / 1.0E6;
            // azim
            double azim = (Double) _$12034(rdIn, 4);
            // IEEEremainder folds the angle into -π..π; for example 7.0 becomes about 0.717 (7 −
            // 2π).
            azim = Math.IEEEremainder(azim , (2*Math.PI));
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
            if ((status_mask & 0x01) != 0) { 
                quality = 2; // bad                    
            } else if ((status_mask & 0x02) != 0) { 
                quality = 1; // good, but spikes                    
            } else {
                quality = 0; // ok
            }
            
            MeasurePointStdDev std = null;

            // The standard deviation block repeats the value and status layout; the status slots
            // between sigmas are skipped, and the sigmas are folded with period π rather than 2π.
            if (filter instanceof StdDevFilter) {
                // azim sigma (skipping status)
                double std_azim = Math.IEEEremainder((Double) _$12034(
                        rdIn, 4), Math.PI);
                rdIn.skip(8);
                
                // turret sigma (skipping status)
                double std_turret = Math.IEEEremainder((Double) _$12034(
                        rdIn, 4), Math.PI);
                rdIn.skip(8);
                
                // range sigma (skipping status)
                double std_range = (Double) _$12034(rdIn, 4);
                std = new MeasurePointStdDev(std_azim, std_turret, std_range);
            }
            
            // A point counts as empty when an axis with status 0 reads below 1e-25 or above 1e10
            // in size (the distance is compared without abs).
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
                // Decrementing meas makes the loop fill the same index from the next packet.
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

        // wait true marks a tag background measurement; the point variant passes false.
        _$12058(cfg, tags, true, false);
    }
   
    public synchronized void startFactoryBkndMeasure(MeasureCfg cfg,
            DataTag[] tags) throws TrackerException {

        // Same as startBkndMeasure on the factory channel (bkndmeas2.arg, bkndmeasure 2,
        // udpSocket4).
        _$12058(cfg, tags, true, true);
    }
    
    private synchronized void _$12058(MeasureCfg cfg,
            DataTag[] tags, boolean wait, boolean isFactoryBkgndMeas)
        throws TrackerException {

        // Starts a background or factory background measurement. The common guard runs first, so
        // it cannot start during a foreground measurement or command, then a running measurement
        // of the same kind is refused. Its configuration is compared only with the cache of its
        // own kind.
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

        Object uploadArgsResult = prepareMeasure(cfg, tags, true, isFactoryBkgndMeas,
                ftp, argFile);

        int response = _$12064(ftp, isFactoryBkgndMeas);

        if (response != 200) {
            throw _$11997(ftp, response);

        } else {

            // As for the foreground, null means the cached indexes and filter still apply.
            if (null != uploadArgsResult) {

                if(isFactoryBkgndMeas) {
                    cIndexes = (int[]) uploadArgsResult;
                    cFilter = cfg.getFilter();
                } else {
                    bIndexes = (int[]) uploadArgsResult;
                    bFilter = cfg.getFilter();
                }
            }

            // The kind flag and the running flag are set only after a 200 reply.
            if(isFactoryBkgndMeas) {
                cFlagTwo = wait;
                flagD = true;
            } else {
                bFlagTwo = wait;
                flagC = true;
            }
        }
    }

    // True while a background measurement runs.
    private boolean _$12063() {
        return flagC;
    }
    
    // True while a factory background measurement runs.
    private boolean _$12062() {
        return flagD;
    }
    
    // Uses the same six-number address encoding as _$12008, with the channel number as the first
    // argument. The socket is stored after the command returns, whatever the reply code; the
    // caller checks the code.
    private int _$12064(Ftp ftp, boolean isFactoryBkgndMeas)
        throws TrackerException {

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
            
            if(isFactoryBkgndMeas) {
                udpSocket4 = socket;
            } else {
                udpSocket2 = socket;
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

        // false reads the background channel.
        return readBkndMeasureData(nMeasurements, false);
    }

    public MeasureData[] readFactoryBkndMeasureData(int nMeasurements)
            throws TrackerException {

        return readBkndMeasureData(nMeasurements, true);
    }

	/**
	 * Translation table for reading/parsing back history.
	 */
	private static final int[] DIAG_CODE_TYPES = {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
	
	/**
	 * Translation table for reading/parsing back history.
	 */
	private static final int[] CHANGE_TYPES = {0, 2, 1, 4, 3};
	
	/**
	 * Translation table for reading/parsing back history.
	 */
	private static final int[] STATUS_TYPES = {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22,
			23, 24};
	
	/***********************************/
	/* Background Measurement methods. */
	/***********************************/
	
	/**
	 * Reads numReturn data from the current background or factory background
	 * measurement, retrying while Ftp protocol errors occur.
	 *
	 * @param numReturn The number of data items to read.
	 * @param factoryBkndFlag True iff factory background assumed.
	 * @return Background data.
	 */
	private MeasureData[] readBkndMeasureData (int numReturn, boolean factoryBkndFlag) throws TrackerException {
		// Each pass claims the read slot, reads, and releases it in finally. An FtpException
		// starts the whole pass again, including the access check, while an IOException ends it
		// with CommunicationException.
		MeasureData[] measureData = null;
		boolean retry;
		do {
			checkMeasureAccess (true, factoryBkndFlag);
			retry = false;
			try {
				if (factoryBkndFlag) {
					measureData = readMeasureData (true, numReturn, cIndexes, cFilter);
				}
				else {
					measureData = readMeasureData (false, numReturn, bIndexes, bFilter);
				}
			}
			catch (IOException ioex) {
				throw new CommunicationException ("measurement data exception");
			}
			catch (FtpException ftpex) {
				retry = true;
			}
			finally {
				releaseMeasureAccess (factoryBkndFlag);
			}
		} while (retry);
		return measureData;
	}
	
	/**
	 * Checks current connection status, background measurement availability
	 * and background read status.  Sets the background read busy flag, if
	 * necessary.
	 */
	private void checkMeasureAccess (boolean factoryFlag, boolean factoryBkndFlag) 
			throws TrackerException {
		// factoryFlag must equal the kind recorded at start: true for tag measurements, false for
		// point measurements. Example: after startBkndMeasurePoint, readBkndMeasureData passes
		// true and gets NoDataAvailableException.
		synchronized (this) {
			/* Check that tracker is connected */
			if (false == isConnected()) {
				throw new NotConnectedException();
			}
			
			if (factoryBkndFlag) {
				if ((false == _$12062()) || (factoryFlag != cFlagTwo)) {
					throw new NoDataAvailableException();
				}
				
				if (cFlagOne) {
					throw new InterfaceBusyException ("Background read in progress");
				}
				
				cFlagOne = true;
			}
			else {
				if ((false == _$12063()) || (factoryFlag != bFlagTwo)) {
					throw new NoDataAvailableException();
				}
		
				/* Check that background is not busy */
				if (bFlagOne) {
					throw new InterfaceBusyException ("Background read in progress");
				}
				
				bFlagOne = true;
			}
		}
	}
	
	/**
	 * Releases the background read busy flag.
	 */
	private void releaseMeasureAccess (boolean factoryFlag) {
		// Releases the read slot claimed by checkMeasureAccess for the chosen channel.
		synchronized (this) {
			if (factoryFlag) {
				cFlagOne = false;
			}
			else {
				bFlagOne = false;
			}
		}
	}
	
	/**
	 * Reads background measure data from the background or factory background socket.
	 *
	 * @param factoryFlag True iff the factory background socket is read.
	 * @param numReturn The number of data items to read.
	 * @param indices The indices of the values in each packet.
	 * @param filter The measurement filter.
	 * @return Background data.
	 * @throws IOException if an IO error occurs while reading.
	 * @throws FtpException if an Ftp protocol error occurs while reading.
	 */
	private MeasureData[] readMeasureData(boolean factoryFlag, int numReturn, int[] indices, Filter filter) throws IOException, FtpException {
		// Same packet layout as _$10681: an 8-byte time and one 8-byte slot per tag, doubled for a
		// StdDevFilter. Example: two tags need 24 bytes, or 48 with standard deviations.
		MeasureData[] measureData = new MeasureData[numReturn];
		for (int j = 0; j < numReturn; j++) {
			/* Get packet */
			ByteArrayInputStream byteArrayStream = null;
			if (factoryFlag) {				
				if (filter instanceof StdDevFilter)
					buffer3 = new byte[(indices.length * 8 + 8) * 2];
				else
					buffer3 = new byte[indices.length * 8 + 8];
				packet4 = new DatagramPacket(buffer3, buffer3.length);
	
				receivePacket(udpSocket4, packet4);
	
				if (null == packet4) {
					throw new IOException();
				}
				byteArrayStream = new ByteArrayInputStream(packet4.getData());
			}
			else {
				if (filter instanceof StdDevFilter)
					buffer1 = new byte[(indices.length * 8 + 8) * 2];
				else
					buffer1 = new byte[indices.length * 8 + 8];
				packet2 = new DatagramPacket(buffer1, buffer1.length);
	
				receivePacket(udpSocket2, packet2);
	
				if (null == packet2) {
					throw new IOException();
				}
				byteArrayStream = new ByteArrayInputStream(packet2.getData());
			}
			DataInputStream packetStream = new DataInputStream(byteArrayStream);
			
			/* Get data */
			Object[] data = new Object[indices.length];
			// Seconds then microseconds as two big-endian ints; 10 and 500000 give 10.5.
			double time = (long)packetStream.readInt() + (long)packetStream.readInt()/1000000.0;
			for (int i = 0; i < indices.length; i++) {
				data[i] = _$12034(packetStream, indices[i]);
			}
			
			MeasureStdDev stdDev = null;
			if (filter instanceof StdDevFilter) {
				Object[] scrap = new Object[indices.length];
				for (int i = 0; i < indices.length; i++) {
					scrap[i] = _$12034(packetStream, indices[i]);
				}
				stdDev = new MeasureStdDev(scrap);
			}
			
			measureData[j] = new MeasureData(time, data, stdDev);
		}
		return measureData;
	}

	/**
	 * Receives a packet on the given socket.  This method is used instead
	 * of <code>socket.receive()</code>.  It calls <code>socket.receive()</code>
	 * but catches any timeouts.  If a timeout is caught this method checks the
	 * connection status and throws an IOException if disconnected; otherwise
	 * it tries again until a packet is received.
	 * 
	 * @param socket The DatagramSocket to receive.
	 * @param packet The DatagramPacket to fill.
	 */
	private void receivePacket (DatagramSocket socket, DatagramPacket packet) throws IOException {
		while (true) {
			try {
				socket.receive (packet);
				break;
			}
			catch (InterruptedIOException intex) {
				// The 5000 ms socket timeout arrives as an InterruptedIOException
				// (SocketTimeoutException is a subclass), so the loop re-checks the connection
				// about every five seconds and keeps waiting while connected.
				if (false == isConnected()) {
					/* We just got disconnected */
					throw new IOException();
				}
			}
		}
	} 
	
	/**
	 * Stops the factory background measurement.
	 * 
	 * @throws TrackerException
	 */
	public void stopFactoryBkndMeasure() throws TrackerException {
		// true stops a tag measurement; stopping a point measurement needs
		// stopFactoryBkndMeasurePoint.
		stopMeasure (true,true);
	}
	
	/**
	 * Stops the background measurement.
	 * 
	 * @throws TrackerException
	 */
	public void stopBkndMeasure() throws TrackerException {
		// true stops a tag measurement; the point form uses stopBkndMeasurePoint.
		stopMeasure (true,false);
	}
	
	/**
	 * Stops the specified background or factory measurement.
	 * 
	 * @param factoryFlag Measurement kind flag that must match the running measurement.
	 * @param factoryBkndFlag True iff factory background assumed.
	 * @throws TrackerException
	 */
	private synchronized void stopMeasure (boolean factoryFlag, boolean factoryBkndFlag) throws TrackerException {
		// Sends bkndmeasure with only the channel number to stop that channel. As in _$12042, a
		// lost link still closes the local socket and clears the running flag, and nothing is sent
		// unless a measurement of the matching kind runs.
		if(!isConnected()){
			throw new NotConnectedException();
		}
		
		if (factoryBkndFlag) {
			if (_$12062() && (factoryFlag == cFlagTwo)) {
				try {
					ftp.command("bkndmeasure 2", 10000);
					
					udpSocket4.close();
					packet4 = null;
					
					flagD = false;
				}
				catch (FtpIOException ftpioex) {
					udpSocket4.close();
					packet4 = null;
					
					flagD = false;
				}
				catch (FtpNoResponseException ftpnrex) {
					udpSocket4.close();
					packet4 = null;
					
					flagD = false;
				}
				catch(FtpException ftpex){
					
					throw (_$11998(ftpex));
				}
			}
		}
		else {
			if (_$12063() && (factoryFlag == bFlagTwo)) {
				try{
					ftp.command("bkndmeasure 1", 10000);
					
					udpSocket2.close();
					packet2 = null;
					
					flagC = false;
				}catch (FtpIOException ftpioex) {
					udpSocket2.close();
					packet2 = null;
					
					flagC = false;
				}
				catch (FtpNoResponseException ftpnrex) {
					udpSocket2.close();
					packet2 = null;
					
					flagC = false;
				}
				catch(FtpException ftpex){
					throw (_$11998(ftpex));
				}
			}
		}
	}
	
	/*******************************************/
	/* Background Measure Point methods. */
	/*******************************************/
	
	/**
	 * Starts a default (azimuth, zenith, distance) background measurement point.
	 * Possibly empties current background data.
	 * 
	 * @see TrackerInterface#startBkndMeasurePoint(MeasureCfg)
	 */
	public synchronized void startBkndMeasurePoint (MeasureCfg cfg) throws TrackerException 
	{
		// false selects the background channel.
		startMeasureWithCfg (cfg, false);
	}
	
	/**
	 * Starts a default (azimuth, zenith, distance) factory background measurement point.
	 * Possibly empties current background data.
	 * 
	 * @see TrackerInterface#startFactoryBkndMeasurePoint(MeasureCfg)
	 */
	public synchronized void startFactoryBkndMeasurePoint  (MeasureCfg cfg) throws TrackerException 
	{
		startMeasureWithCfg (cfg, true);
	}
	
	/**
	 * Starts a measurement of the corrected azimuth, zenith and distance values
	 * and their statuses.
	 */
	private synchronized void startMeasureWithCfg (MeasureCfg cfg, boolean factoryFlag) throws TrackerException 
	{
		// The same six tags as corrTags, rebuilt for each start.
		DataTag[] indices = new DataTag[6];
		
		indices[0] = new DataTagDouble("target.corrected.azimuth.value");
		indices[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
		indices[2] = new DataTagDouble("target.corrected.zenith.value");
		indices[3] = new DataTagUnsigned16("target.corrected.zenith.status");
		indices[4] = new DataTagDouble("target.corrected.distance.value");
		indices[5] = new DataTagUnsigned16("target.corrected.distance.status");
		
		// wait false marks a point measurement, so only the point readers and stop methods accept
		// it.
		_$12058 (cfg, indices, false,factoryFlag);
	}
	
	/**
	 * Reads numPoints data points from the current background measurement operation.
	 * 
	 * @see TrackerInterface#readBkndMeasurePointData(int)
	 */
	public MeasurePointData[] readBkndMeasurePointData(int numPoints) throws TrackerException
	{
		MeasurePointData[] data = null;
		// Unlike readBkndMeasureData, an FtpException here is mapped and thrown instead of
		// retried.
		checkMeasureAccess (false,false);
		
		try {
			data = readPointsFrom (ftp,false,numPoints,bFilter);
		}
		catch (IOException ioex) {
			throw new CommunicationException ("measurement data exception");
		}
		catch (FtpException ftpex) {
			throw _$11998 (ftpex);
		}
		finally {
			releaseMeasureAccess(false);
		}
		
		return (data);
	}
	
	/**
	 * Reads numPoints data points from the factory background measurement operation.
	 * 
	 * @see TrackerInterface#readFactoryBkndMeasurePointData(int)
	 */
	public MeasurePointData[]  readFactoryBkndMeasurePointData(int numPoints) throws TrackerException
	{
		MeasurePointData[] data = null;
		// Same as readBkndMeasurePointData on the factory channel.
		checkMeasureAccess (false,true);
		
		try {
			data = readPointsFrom (ftp,true,numPoints,cFilter);
		}
		catch (IOException ioex) {
			throw new CommunicationException ("measurement data exception");
		}
		catch (FtpException ftpex) {
			throw _$11998 (ftpex);
		}
		finally {
			releaseMeasureAccess(true);
		}
		
		return (data);
	}
	
	/**
	 * Stops background measurement operation, if running.
	 * 
	 * @see TrackerInterface#stopBkndMeasurePoint()
	 */
	public void stopBkndMeasurePoint() throws TrackerException  {
		// false selects the point form on the background channel.
		stopMeasure (false,false);
	}
	
	/**
	 * Stops factory background measurement operation, if running.
	 * 
	 * @see TrackerInterface#stopFactoryBkndMeasurePoint()
	 */
	public void stopFactoryBkndMeasurePoint() throws TrackerException  {
		stopMeasure (false,true);
	}
	
	/**
	 * Reads numPoints data from the current background or factory background 
	 * 'measure point' operation.
	 * 
	 * @param ftp The FTP connection.
	 * @param factoryFlag True iff factory assumed.
	 * @param numPoints The number of data points to read.
	 * @param filter The measurement filter.
	 * @return The data points.
	 * @throws IOException if an IO error occurs while reading.
	 * @throws FtpException if an Ftp protocol error occurs while reading.
	 */
	private MeasurePointData[] readPointsFrom(Ftp ftp, boolean factoryFlag, int numPoints, Filter filter) throws IOException, FtpException {
		 // isBkndMeasure is true; factoryFlag chooses udpSocket4 over udpSocket2.
		 MeasurePointData[] measureData = _$12043(ftp,numPoints,filter,true,factoryFlag);
		 return measureData;
	}
	
	/***************************************/
	/* Asynchronous Interface methods.     */
	/***************************************/
	
	/**
	 * Starts asynchronous message interface.
	 */
	public synchronized void startAsync() throws TrackerException {
		// Opens udpSocket3 and registers it with asyncmsg and the six-number address; only reply
		// 228 counts as success. Since a non-null udpSocket3 marks async as running, every failure
		// path closes and clears it. The common guard also keeps async from starting during a
		// foreground measurement or command.
		int[] ip = new int[4];
		
		/* Check that we're connected */
		_$11996();
		
		/* Check that async is not already running */
		if (isAsyncRunning()) {
			throw new InterfaceBusyException ("Async already running");
		}
		
		/* Try to start async */
		try{			
			/* Open a UDP socket */
			udpSocket3 = new DatagramSocket();
			udpSocket3.setSoTimeout (5000);
			
			/* Get the port number and local IP address */
			int port = udpSocket3.getLocalPort();
			byte[] address = ftp.getIPAddress().getAddress();
			for (int i = 0; i < ip.length; i++) {
				ip[i] = address[i];
				if (ip[i] < 0) ip[i] += 0x100; //byte is signed, make it unsigned
			}
			
			/* Issue the command */
			int status = ftp.command("asyncmsg " + ip[0] + "," + ip[1] + "," + ip[2] + "," + ip[3] 
			                                        + "," + port/256 + "," + port%256, 10000);
			
			/* Reset status variables.  After this async should not be stopping or reading. */
			flagB = false;
			flagA = false;
			
			/* Check status */
			switch (status){
				// Any other reply closes the socket before the mapped exception is thrown.
				case 228: 		
					break;
				default:
					udpSocket3.close();
					udpSocket3 = null;
					throw _$11997 (ftp, status);
			}
		}catch(FtpException ftpex){
			if (udpSocket3 != null) {
				udpSocket3.close();
				udpSocket3 = null;
			}
			
			throw _$11998 (ftpex);
		}catch (IOException ioex) {
			if (udpSocket3 != null) {
				udpSocket3.close();
				udpSocket3 = null;
			}
			
			throw new CommunicationException("IO Exception");
		}
	}
	
	/**
	 * Checks if async reader is running.
	 */
	private boolean isAsyncRunning () {
		// Async counts as running exactly while udpSocket3 is set.
		return (udpSocket3 != null);
	}
	
	/**
	 * Return an array of 'status' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	public Status[] statusHistory() throws TrackerException {
		// readHistory keeps only lines that parse to Status and throws NoDataAvailableException
		// when none do, so an empty array is not returned.
		Status[] ret = null;
		Object[] array = readHistory("\\message\\stathst.dat", Status.class);
		ret = new Status[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Status)array[i];
		}
		
		return ret;
	}
	
	/**
	 * Return an array of 'change' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	private Change[] changeHistory() throws TrackerException {
		// Reads the event history and keeps only Change entries.
		Change[] ret = null;
		Object[] array = readHistory("\\message\\eventhst.dat", Change.class);
		ret = new Change[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Change)array[i];
		}
		
		return ret;
	}
	
	/**
	 * Stops asynchronous message interface.
	 */
	public synchronized void stopAsync() throws TrackerException {
		/* Check that we're connected */
		_$11996();
		
		/* Check that async is running */
		if (false == isAsyncRunning()) {
			return; // Already done so just return
		}
		
		/* Try to stop async */
		try{
			/* Issue the command */
			ftp.command("asyncmsg", 1000);
			
			/* Close the socket */
			udpSocket3.close();
			// The socket is closed and cleared after the stop command or a lost link, but kept
			// when another FTP error is thrown.
			udpSocket3 = null;
			packet3 = null;
		}catch(FtpIOException ftpioex){
			udpSocket3.close();
			udpSocket3 = null;
			packet3 = null;
		}catch(FtpNoResponseException ftpnrex){
			udpSocket3.close();
			udpSocket3 = null;
			packet3 = null;
		}catch(FtpException ftpex){
			throw (_$11998 (ftpex));
		}
	}
	
	/**
	 * Reads an asynchronous message.  Blocks until one is available or stopped.
	 */
	public AsyncMsg readAsyncMsg() throws TrackerException {
		/* Check that we're still reading */
		synchronized (this) {
			// Checking async and setting flagA under one lock keeps the read from starting after
			// the socket has been cleared.
			if (false == isAsyncRunning()) {
				throw new NoDataAvailableException();
			}
			
			flagA = true;
		}
		
		/* After this method has been called flagA should be true and should
		 * become false only after method has ended.  Async should be stopping only if 
		 * flagB is set to true to cause termination of method.
		 */
		
		/* Read until a message is available or reading is stopped */
		AsyncMsg msg = null;
		try {
			while ((null == msg) && (false == flagB)) {
				try {
					/* Get a new packet */
					buffer2 = new byte[256];
					// Each packet holds a 16-bit code, bytes param1 and param2, then an 8-byte
					// value: an int plus 4 skipped bytes when param1 is 1, otherwise a double.
					// Example: code 2, param1 1, param2 1 and int 80 give Alarm(2, true, now, -1,
					// "80.0") while battery 2 is present.
					packet3 = new DatagramPacket (buffer2, buffer2.length);
					receivePacket (udpSocket3, packet3);
					
					ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(packet3.getData());
					
					reader = new BufferedReader(new InputStreamReader(byteArrayStream));
					DataInputStream packetStream = new DataInputStream(byteArrayStream);
					
					/* Get data */
					int code = packetStream.readUnsignedShort();
					short param1 = (short)packetStream.readByte();
					param1 = (short)(param1 & 0xff);
					short param2 = (short)packetStream.readByte();
					param2 = (short)(param2 & 0xff);
					double param3 = 0.0;
					if (param1 == 1) {
						param3 = (double)(packetStream.readInt());
						packetStream.skipBytes(4);
					}
					else {
						param3 = packetStream.readDouble();
					}
					boolean state = (param2 == 1) ? true : false;
					// The time comes from the local clock in whole seconds, not from the packet.
					long time = System.currentTimeMillis();
					time = time / 1000;
					
					/* Alarm messages are generated from the async message codes. */
					
					/* Test if alarm is active */
					if ((1 == code) || (2 == code)) {
						// Codes 1 and 2 produce an alarm only while the matching battery reports
						// status 0, and code 3 only while external sensor 1 reports status 0;
						// other codes are dropped and the next packet is read.
						int gsiAlarm = 1;
						if (2 == code)
							gsiAlarm = 2;
						if (isAlarmActive(gsiAlarm))
							msg = new Alarm(gsiAlarm, state, time, -1, Double.toString(param3));
					}
					else if (3 == code) {
						/* Report the alarm only when the external temperature reading status is 0 */
						Object[] obj = readOneTimeData(new DataTag[] {new DataTagUnsigned16("weather.device.temperature.ext1.reading.status")});
						boolean alarmFlag = false;
				    	if(((Integer)obj[0]).intValue() == 0){
				    		alarmFlag = true;
				    	}
				    	else{
				    		/* Ignore message */
				    		alarmFlag = false;
				    	}
						if (true == alarmFlag)
							msg = new Alarm(code, state, time, -1, Double.toString(param3));
					}
				}
				catch (InterruptedIOException intex) {
					/* Reading timeout.  Just loop */
					msg = null;
				}
				catch (IOException ioex) {
					// Any other IO error ends the read. The finally block still clears
					// flagA.
					throw new NoDataAvailableException();
				}
			}
		}
		finally {
			/* Let go of the lock */
			synchronized (this) {
				// The wait below ends only when another thread calls notify or notifyAll on this
				// object after clearing flagB.
				flagA = false;
				
				/* Are we waiting for stop? */
				while (flagB) {
					try {
						wait();
					}
					catch (InterruptedException scrap) {}
				}
			}
		}
		
		return (msg);
	}
	
	/**
	 * Async alarms 1 and 2 watch battery 1 and 2, so they count only while that battery is present.
	 */
	private boolean isAlarmActive(int gsiAlarm) throws TrackerException {
		return isBatteryPresent(gsiAlarm);
	}
	
	/**
	 * Return an array of 'diagnostic' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	public Diagnostic[] diagnosticHistory() throws TrackerException {
		// Reads the diagnostic history and keeps only Diagnostic entries.
		Diagnostic[] ret = null;
		Object[] array = readHistory("\\message\\diaghst.dat", Diagnostic.class);
		ret = new Diagnostic[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Diagnostic)array[i];
		}
		
		return ret;
	}
	
	/**
	 * Return an array of objects from history buffer.
	 * 
	 * @param path The path of the history file.
	 * @param type The type of the history entries to return.
	 * @return An array of history data.
	 */
	private Object[] readHistory(String path, Class type) throws TrackerException{
		// Downloads a history file line by line, keeping parsed entries whose class is exactly the
		// requested one; unparsable lines are skipped and a missing reply ends the listing. The
		// transfer is always closed; a close reply other than 226 replaces an earlier error, while
		// a close exception is kept only when there was none.
		ArrayList dataArray = null;
		TrackerException except = null;
		
		_$11996();
		
		try{
			dataArray = new ArrayList();
			
			int status = ftp.receiveStart(path);
			
			if(150 != status){
				// _$11997 returns a TrackerException, which the FtpException catch does not take,
				// so it leaves the method after the finally closes the transfer.
				throw _$11997 (ftp, status);
			}
			try{
				String line = null;
				while(null != (line = ftp.receiveLine())){
					try{
						AsyncMsg obj = parseAsyncMsg(line);
						// An exact class comparison, so entries of subclasses are not kept.
						if(type == obj.getClass())
		                	dataArray.add(obj);
					}catch(DataFormatException dfmtex){
						//Does not match format just ignore
					}
				}
			}catch(FtpNoResponseException noresex){
				// Treated as end of data
			}
		}catch(FtpException ftpex){
			except = _$11998 (ftpex);
		}finally{
				try{
					int status = ftp.receiveEnd();
					if(226 != status){
						except = _$11997 (ftp, status);
					}
				}catch(FtpException ftpex){
					if(null == except){
						except = _$11998 (ftpex);
					}
				}
		}
		
		if(null != except){
			throw except;
		}
		
		if(null != dataArray && 0 != dataArray.size()){
			return dataArray.toArray();
		}else{
			throw new NoDataAvailableException();
		}
	}
	
	/**
	 * Parses a line of text that describes an asynchronous message.
	 * 
	 * @param text The line to parse.
	 * @return An AsyncMsg object or subclass thereof.
	 * @throws DataFormatException if text does not match the specification.
	 */
	private AsyncMsg parseAsyncMsg (String text) throws TrackerException {
		/* Break into tokens */
		AsyncMsg msg = null;
		// The first character of the first token chooses the parser: A alarm, E change, S status,
		// D diagnostic. Running out of tokens or an unknown letter gives DataFormatException.
		// Example: "S 3 on 12.5 0" becomes a Status of type 21, on, at 12.5.
		StringTokenizer tokens = new StringTokenizer (text);
	
		try {
			/* Determine first character */
			switch (tokens.nextToken().charAt(0)) {
			case 'A':
				msg = parseAlarm (text, tokens);
				break;
			case 'E':
				msg = parseChange (text, tokens);
				break;
			case 'S':
				msg = parseStatus (text, tokens);
				break;
			case 'D':
				msg = parseDiagnostic (text, tokens);
				break;
			default:
				throw new NoSuchElementException();
			}
		}
		catch (NoSuchElementException ex) {
			throw new DataFormatException();
		}
	
		/* Return object */
		return (msg);
	}
	
	/**
	 * Parses a diagnostic history entry.
	 */
	private Diagnostic parseDiagnostic (String text, StringTokenizer tokens) {
		// Fields after the letter are type (hex), two parameters, task, time and a hex number. The
		// type indexes DIAG_CODE_TYPES and out-of-range types give code 0; for example type 7 maps
		// to 4 while the text keeps Code=7.
		int type = Integer.parseInt (tokens.nextToken(), 16);
		int code = 0;
		if ((type >= 0) && (type < DIAG_CODE_TYPES.length)){
			code = DIAG_CODE_TYPES[type];
		}
		
		String textParams = "Code=" + type + " ";
		textParams += "Param1=" + tokens.nextToken() + " ";
		textParams += "Param2=" + tokens.nextToken() + " ";
		textParams += "Task=" + tokens.nextToken();
		double time = Double.parseDouble (tokens.nextToken());
		int nb = Integer.parseInt (tokens.nextToken(), 16);
		Diagnostic obj = new Diagnostic (code, time, nb, textParams);
		
		return (obj);
	}
	
	/**
	 * Parses a change history entry.
	 */
	private Change parseChange (String text, StringTokenizer tokens) {
		// Only the low byte of the hex command selects the type through CHANGE_TYPES; for example
		// 0x103 gives index 3 and type 4. The value then depends on the type: 1 is true when 1, 2
		// is true when 0, 3 a distance mode, 4 a target type or null when unsupported.
		int cmd = Integer.parseInt (tokens.nextToken(), 16);
		int cmdType = cmd & 0xff;
		int type = 0;
		if ((cmdType >= 0) && (cmdType < CHANGE_TYPES.length)){
			type = CHANGE_TYPES[cmdType];
		}
		
		/* Parse value depending on type */
		Object newValue = null;
		int temp = Integer.parseInt (tokens.nextToken());
		switch (type) {
		case 1:
			newValue = new Boolean (1 == temp);
			break;
		case 2:
			newValue = new Boolean (0 == temp);
			break;
		case 3:
			newValue = _$12092 (temp);
			break;
		case 4:
			try{
				newValue = _$12091 (temp);
			}catch(TrackerException trex){
				newValue = null;
			}
			break;
		}
		
		double mtime = Double.parseDouble(tokens.nextToken());
		int staticFlags = Integer.parseInt(tokens.nextToken(),16);
		
		Change msg = new Change (type, mtime, staticFlags, text, newValue);
		return (msg);
	}
	
	/**
	 * Parses a status history entry.
	 */
	private Status parseStatus (String text, StringTokenizer tokens) {
		// The low byte of the hex command indexes STATUS_TYPES; for example 0x13 (19) gives type
		// 20. The state counts as on only when the token equals on, ignoring case.
		int cmd = Integer.parseInt (tokens.nextToken(), 16);
		int cmdType = cmd & 0xff;
		String state = tokens.nextToken();
		double mtime = Double.parseDouble(tokens.nextToken());
		int staticFlags = Integer.parseInt(tokens.nextToken(),16);
		boolean flag = (0 == state.compareToIgnoreCase ("on"));
		int type = 0;
		if ((cmdType >= 0) && (cmdType < STATUS_TYPES.length)){
			type = STATUS_TYPES[cmdType];
		}
		return (new Status (type, flag, mtime, staticFlags, text));
	}
	
	/**
	 * Parses an alarm.
	 */
	private Alarm parseAlarm (String text, StringTokenizer tokens) {
		// The alarm type is decimal, unlike the hex fields of the other entries.
		int type = Integer.parseInt (tokens.nextToken());
		String state = tokens.nextToken();
		double time = Double.parseDouble (tokens.nextToken());
		int nb = Integer.parseInt (tokens.nextToken(), 16);
		boolean flag = (0 == state.compareToIgnoreCase ("on"));
		return (new Alarm (type, flag, time, nb, text));
	}
	
	/**
	 * Return an array of 'alarm' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	public Alarm[] alarmHistory() throws TrackerException {
		// Reads the alarm history and keeps only Alarm entries.
		Alarm[] ret = null;
		Object[] array = readHistory("\\message\\alarmhst.dat", Alarm.class);
		ret = new Alarm[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Alarm)array[i];
		}
		
		return ret;
	}

    // Application records built by _$11961 from the capability file and merged with Apps.txt;
    // _$11928 searches it by name.
    private LinkedList _$11720 = null;

    // Name of a second application record that startApplication and _$12838 mark together with the
    // started application; empty until a matching extra text sets it.
    private String _$12718 = "";

    // False until the first application start records which source, local or tracker, it used.
    private boolean _$12105 = false;
    // Source (true for local) of the last application started, compared on each start to detect a
    // switch.
    private boolean _$12106 = false;

    // Writes one-time values: uploads the tag names to single.arg, opens singlbin.dat for sending,
    // writes one 8-byte slot per value by tag type, and always closes the transfer; a close reply
    // other than 226 replaces an earlier error. values must line up with tags by index.
    private void _$12835(Ftp ftp, DataTag[] tags, Object[] values) throws TrackerException {

        TrackerException error = null;
        _$12095(ftp, tags);

        try
        {
            int response = ftp.sendStart("\\data\\singlbin.dat");
            if (response != 150) {
                throw _$11997(ftp, response);
            }
        }
        catch (FtpException e)
        {
            throw _$11998(e);
        }

        int[] types = _$11986(tags);

        try {
            for (int i = 0; i < tags.length; i++) {
                _$12096(ftp, values[i], types[i]);
            }
        }
        catch (FtpException e)
        {
            error = _$11998(e);
        } finally {
            try {
                int response2 = ftp.sendEnd(10000);
                if (response2 != 226) {
                    error = _$11997(ftp, response2);
                }
            } catch (FtpException e) {
                if (error == null) {
                    error = _$11998(e);
                }
            }
        }

        if (error != null) {
            throw error;
        }
    }

    // Synchronized and guarded, so writes are refused during a foreground measurement or command.
    // values[i] must be the boxed type for its tag: Short, Integer, Long or Double for codes 1 to
    // 4.
    public synchronized void writeOneTimeData(DataTag[] tags, Object[] values) throws TrackerException {
        _$11996();
        _$12835(ftp, tags, values);
    }

    // Writes one 8-byte slot, value first and zero padding after; for example type 2 with 300
    // sends 300 as an unsigned short followed by six zero bytes.
    private static void _$12096(Ftp ftp, Object value, int type) throws FtpException {
        switch (type) {

            case 1:
                ftp.sendByte((byte)(((Short)value).shortValue() & 0xFF));
                ftp.sendByte((byte)0);
                ftp.sendUnsignedShort(0);
                ftp.sendUnsignedInt(0L);
                break;

            case 2:
                ftp.sendUnsignedShort(((Integer)value).intValue());
                ftp.sendUnsignedShort(0);
                ftp.sendUnsignedInt(0L);
                break;

            case 3:
                ftp.sendUnsignedInt(((Long)value).longValue());
                ftp.sendUnsignedInt(0L);
                break;

            case 4:
                ftp.sendDouble(((Double)value).doubleValue());
                break;

            default:
                break;
        }
    }

    // Uploads the tag list once, then tries the binary read up to three times, returning on the
    // first success and throwing the last error after three failures. Static, so it works with any
    // Ftp passed in.
    static Object[] getTagData(Ftp ftp, DataTag[] tags) throws TrackerException {

        Object[] values = null;
        TrackerException error = null;
        _$12095(ftp, tags);

        for (int i = 0; i < 3; i++) {
            error = null;
            try {
                values = _$12836(ftp, tags);
            } catch (TrackerException e) {
                error = e;
            }
            if (error == null) {
                break;
            }
        }

        if (error != null) {
            throw error;
        }
        return values;
    }

    // Nearly every status query in this class comes through here, so all of them fail with
    // InterfaceBusyException while a foreground measurement or a command runs.
    public synchronized Object[] readOneTimeData(DataTag[] tags) throws TrackerException {
        _$11996();
        return getTagData(ftp, tags);
    }

    // Downloads singlbin.dat and decodes one slot per tag in tag order, with the same open, read
    // and always-close pattern as _$12835.
    private static Object[] _$12836(Ftp ftp, DataTag[] tags) throws TrackerException {
        TrackerException error = null;
        Object[] values = new Object[tags.length];
        int[] types = _$11986(tags);

        try {
            int response = ftp.receiveStart("\\data\\singlbin.dat");
            if (response != 150) {
                throw _$11997(ftp, response);
            }
        }
        catch (FtpException e) {
            throw _$11998(e);
        }

        try {
            for (int i = 0; i < tags.length; i++) {
                values[i] = _$12034(ftp, types[i]);
            }
        }
        catch (FtpException e) {
            error = _$11998(e);
        }
        finally {
            try {
                int response2 = ftp.receiveEnd();
                if (response2 != 226) {
                    error = _$11997(ftp, response2);
                }
            }
            catch (FtpException e) {
                if (error == null) {
                    error = _$11998(e);
                }
            }
        }

        if (error != null) {
            throw error;
        }

        return values;
    }

    // Sends the tag names, one per line, to single.arg; the next transfer of singlbin.dat uses
    // this list. Here a bad close reply is kept only when there was no earlier error.
    private static void _$12095(Ftp ftp, DataTag[] tags) throws TrackerException {

        TrackerException error = null;
        try {
            int response = ftp.sendStart("\\data\\single.arg");
            if (response != 150) {
                throw _$11997(ftp, response);
            }
        } catch (FtpException e) {
            throw _$11998(e);
        }

        try {
            for (int i = 0; i < tags.length; i++) {
                ftp.sendLine(tags[i].getName());
            }
        } catch (FtpException e) {
            error = _$11998(e);
        } finally {
            try {
                int response2 = ftp.sendEnd(10000);
                if (response2 != 226) {
                    if (error == null) {
                        error = _$11997(ftp, response2);
                    }
                }
            } catch (FtpException e) {
                if (error == null) {
                    error = _$11998(e);
                }
            }
        }

        if (error != null) {
            throw error;
        }
    }

    // Same slot layout as the datagram decoder: value first, then the rest of the 8 bytes skipped;
    // unknown codes return null.
    private static Object _$12034(Ftp ftp, int type) throws FtpException {
        Object value = null;
        switch (type) {

            case 1:
                short nextValue1 = (short)((short) ftp.receiveByte() & 0xFF);
                value = new Short(nextValue1);
                ftp.receiveSkip(7);
                break;

            case 2:
                int nextValue2 = ftp.receiveUnsignedShort();
                value = new Integer(nextValue2);
                ftp.receiveSkip(6);
                break;

            case 3:
                long nextValue3 = ftp.receiveUnsignedInt();
                value = new Long(nextValue3);
                ftp.receiveSkip(4);
                break;

            case 4:
                double nextValue4 = ftp.receiveDouble();
                value = new Double(nextValue4);
                break;

            default:
                break;
        }

        return value;
    }

    // Implement TrackerInterface methods.

    public boolean connected() throws TrackerException {
        return isConnected();
    }

    public boolean targetPresent() throws TrackerException {
        // target.state 2 counts as present, TargetState.TARGET_PRESENT below.
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target.state");
        Object values[] = readOneTimeData(tags);
        int targetState = (int)((Long)values[0]).longValue();
        return (targetState == 2);
    }

    public boolean targetLocationValid() throws TrackerException {
        // Valid only when all three corrected statuses are 0.
        DataTag tags[] = new DataTag[3];
        tags[0] = new DataTagUnsigned16("target.corrected.azimuth.status");
        tags[1] = new DataTagUnsigned16("target.corrected.zenith.status");
        tags[2] = new DataTagUnsigned16("target.corrected.distance.status");
        Object values[] = readOneTimeData(tags);

        int azimuthStatus = ((Integer)values[0]).intValue();
        int zenithStatus = ((Integer)values[1]).intValue();
        int distanceStatus = ((Integer)values[2]).intValue();

        return (azimuthStatus == 0) && (zenithStatus == 0) && (distanceStatus == 0);
    }

    public boolean motorsOn() throws TrackerException {
        // Motor state 1 is MotorState.ON.
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("servo.motor_state.current");
        Object values[] = readOneTimeData(tags);
        int motorState = (int)((Long)values[0]).longValue();
        return (motorState == 1);
    }

    public boolean initialized() throws TrackerException {
        // true skips the zero-correct time status check.
        return initialized(true);
    }

    public boolean initialized(boolean ignoreTempStatus) throws TrackerException {
        // Motor state must be 0 or 1, the position device must not have bit 0x20
        // (DATA_NOT_INITIALIZED), and neither encoder may have 0x01 (DATA_ERROR) or 0x20; then,
        // unless ignored, the zero-correct time status must be 0. Example: motor state 1 with
        // encoder statuses 0 and 0x20 gives false.
        DataTag tags[] = new DataTag[4];
        DataTag nextTags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("servo.motor_state.current");
        tags[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
        tags[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
        tags[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
        Object values[] = readOneTimeData(tags);

        int motorState = (int)((Long)values[0]).longValue();
        if (motorState != 0 && motorState != 1) {
            return false;
        }

        int positionDeviceStatus = ((Integer)values[1]).intValue();
        if ((positionDeviceStatus & 0x20) != 0) {
            return false;
        }

        int azimuthEncoderStatus = ((Integer)values[2]).intValue();
        if ((azimuthEncoderStatus & 0x01) != 0 || (azimuthEncoderStatus & 0x20) != 0) {
            return false;
        }

        int zenithEncoderStatus = ((Integer)values[3]).intValue();
        if ((zenithEncoderStatus & 0x01) != 0 || (zenithEncoderStatus & 0x20) != 0) {
            return false;
        }

        if (! ignoreTempStatus) {
            nextTags[0] = new DataTagUnsigned16("system.zero_correct.time.status");
            Object nextValues[] = readOneTimeData(nextTags);
            int statusResult = ((Integer)nextValues[0]).intValue();
            if (statusResult != 0) {
                return false;
            }
        }

        return true;
    }

    public boolean trackingOn() throws TrackerException {
        // tracking_mode 0 means on, as TrackingMode.ON below.
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("servo.tracking_mode");
        Object values[] = readOneTimeData(tags);
        int tracking = (int)((Long)values[0]).longValue();
        return (tracking == 0);
    }

    public boolean admCapable() throws TrackerException {
        return true;
    }

    public boolean admOnlyCapable() {
        return true;
    }

    public boolean interferometerCapable() throws TrackerException {
        return false;
    }

    public boolean levelCapable() throws TrackerException {
        return true;
    }

    public DistanceMode distanceMeasureMode() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.distance_mode");
        Object values[] = readOneTimeData(tags);
        int modeNumber = (int)((Long)values[0]).longValue();
        return _$12092(modeNumber);
    }

    // Mode numbers follow DistanceMeasureMode; unknown values fall back to InterferometerOnly
    // instead of failing.
    private DistanceMode _$12092(int modeNumber) {
        DistanceMode mode = null;

        switch (modeNumber) {
            case 0:
                mode = new UserSpecifiedDistance();
                break;
            case 1:
                mode = new InterferometerOnly();
                break;
            case 2:
                mode = new InterferometerSetByADM();
                break;
            case 3:
                mode = new ADMOnly();
                break;
            default:
                mode = new InterferometerOnly();
        }

        return mode;
    }

    public TargetType targetType() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target.type");
        Object values[] = readOneTimeData(tags);
        int typeNumber = (int)((Long)values[0]).longValue();
        return _$12091(typeNumber);
    }

    // Type numbers follow TypeOfTarget, with diameters in metres, in the same order as
    // availableTargetType; unknown numbers throw UnsupportedFeatureException.
    private TargetType _$12091(int typeNumber) throws TrackerException {
        TargetType type = null;

        switch (typeNumber) {
            case 0:
                type = new SMRTargetType(0.0381);
                break;
            case 1:
                type = new MirrorTargetType();
                break;
            case 2:
                type = new SMRTargetType(0.0127);
                break;
            case 3:
                type = new SMRTargetType(0.022225);
                break;
            case 4:
                type = new SMRTargetType(0.0);
                break;
            case 5:
                type = new WindowedSMRTargetType(0.0381);
                break;
            case 6:
                type = new WindowedSMRTargetType(0.022225);
                break;
            default:
                TrackerException ex2 = new UnsupportedFeatureException("Target type not supported.");
                throw ex2;
        }

        return type;
    }

    public boolean backsightOrientation() throws TrackerException {
        // Orientation 1 is FBSightMode.BACKSIGHT.
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.orientation");
        Object values[] = readOneTimeData(tags);
        int orientation = (int)((Long)values[0]).longValue();
        return (orientation == 1);
    }

    // Runs the level measurement first, then reads the three tilts. An error bit (1) on any axis
    // is reported before a warning bit (2), and both throw instead of returning data.
    public LevelData measureLevel() throws TrackerException {
        final int statusWrn = 2;
        final int statusErr = 1;

        DataTag tags[] = new DataTag[6];

        Object values[] = null;
        double xTilt = 0;
        double yTilt = 0;
        double zTilt = 0;
        int xTiltStatus = 0;
        int yTiltStatus = 0;
        int zTiltStatus = 0;

        trackerCommand("level run", 180000);

        tags[0] = new DataTagDouble("fine_level.tilt.rx.value");
        tags[1] = new DataTagUnsigned16("fine_level.tilt.rx.status");
        tags[2] = new DataTagDouble("fine_level.tilt.ry.value");
        tags[3] = new DataTagUnsigned16("fine_level.tilt.ry.status");
        tags[4] = new DataTagDouble("fine_level.tilt.rz.value");
        tags[5] = new DataTagUnsigned16("fine_level.tilt.rz.status");
        values = readOneTimeData(tags);

        xTiltStatus = ((Integer)values[1]).intValue();
        yTiltStatus = ((Integer)values[3]).intValue();
        zTiltStatus = ((Integer)values[5]).intValue();

        if ((0 != (xTiltStatus & statusErr)) 
                || (0 != (yTiltStatus & statusErr))
                || (0 != (zTiltStatus & statusErr))) {
            throw new InternalDeviceFailureException("Level error");
        }

        if ((0 != (xTiltStatus & statusWrn)) 
                || (0 != (yTiltStatus & statusWrn))
                || (0 != (zTiltStatus & statusWrn))) {
            throw new InternalDeviceFailureException("Level inaccurate");
        }

        xTilt = ((Double)values[0]).doubleValue();
        yTilt = ((Double)values[2]).doubleValue();
        zTilt = ((Double)values[4]).doubleValue();
                
        return new LevelData(xTilt, yTilt, zTilt);
    }

    public MaterialTemperatureData measureMaterialTemperature() throws TrackerException {
        // Checks run in this order: no sensors counted, disabled (0x80), inaccurate (0x02), error
        // (0x01); for example status 0x03 reports inaccurate because that bit is tested first.
        DataTag tags[] = new DataTag[3];

        Object values[] = null;
        double temperature = 0;
        int status = 0;
        int usingSensors = 0;

        tags[0] = new DataTagDouble("weather.current.ext_material.value");
        tags[1] = new DataTagUnsigned16("weather.current.ext_material.status");
        tags[2] = new DataTagUnsigned32("weather.current.ext_material.count");

        values = readOneTimeData(tags);

        temperature = ((Double)values[0]).doubleValue();
        status = ((Integer)values[1]).intValue();
        usingSensors = (int)((Long)values[2]).longValue();

        if (usingSensors == 0) {
           throw new InternalDeviceFailureException("Sensor not found");
        }

        if ((status & 0x80) != 0) {
           throw new InternalDeviceFailureException("Sensor disabled");
        }

        if ((status & 0x02) != 0) {
           throw new InternalDeviceFailureException("Sensor inaccurate");
        }

        if ((status & 0x01) != 0) {
           throw new InternalDeviceFailureException("Sensor error");
        }
        return new MaterialTemperatureData(temperature, usingSensors);
    }

    public TrackerApp startApplication(String appName, String extra, Tracker tracker, JFrame frame) throws TrackerException {

        // Looks up the record, loads its main class through jarLoader (which may download jars)
        // and builds it with a public (String, Tracker, JFrame) constructor. The new instance is
        // stored in the first record with that name.
        TrackerApp app = null;
        AppRec thisAppRec = null;
        Class[] parms = new Class[3];
        Object[] values = new Object[3];

        _$11996();
        AppRec appRec = _$11928(appName);

        // The first start records its source; a later start from the other source empties the jar
        // cache and creates a new loader so jars from both sources are not mixed.
        if (false == _$12105) {
            _$12106 = appRec.readFromLocal;
            _$12105 = true;
        }
        
        if (_$12106 != appRec.readFromLocal) {
            // switching between local and tracker - clear prior contents
            clearJarCache();
            jarLoader = null;
            jarLoader = new JarClassLoader();
            _$12106 = appRec.readFromLocal;
        }

        // Refuses a second start while the record still holds a running instance.
        if (appRec.isSet()) {
            throw new ApplicationFailedException("Application already running");
        }

        try {
            jarLoader.setAppName(appName);
            Class appClass = jarLoader.loadClass(appRec.fullQualifiedName);

            // The app class must have a public constructor taking (String, Tracker, JFrame).
            parms[0] = String.class;
            parms[1] = Tracker.class;
            parms[2] = JFrame.class;
            
            Constructor ctor = appClass.getConstructor(parms);
            values[0] = extra;
            values[1] = tracker;
            values[2] = frame;

            app = (TrackerApp) ctor.newInstance(values);

            // For this application, an extra text containing QUICK_COMP, or AAC or QBC, chooses
            // the second record name that _$12838 marks with the same instance.
            if("CompIT".equalsIgnoreCase(appName)) {
                if(null != extra) {
                    if(-1 != extra.toUpperCase(Locale.ENGLISH).indexOf("QUICK_COMP")) {
                        _$12718 = "QuickComp";
                    }
                    else if((-1 != extra.toUpperCase(Locale.ENGLISH).indexOf("AAC"))
                            || (-1 != extra.toUpperCase(Locale.ENGLISH).indexOf("QBC")))
                    {
                        _$12718 = "AngularAccuracy";
                    }
                }
            }

            // Stores the instance in the first record with this name and marks the second record
            // when one is chosen.
            for (int i = 0; i < _$11720.size(); i++) {
                thisAppRec = (AppRec)_$11720.get(i);

                if (thisAppRec.appName.equals(appName)) {
                    thisAppRec.set(app);
                    _$11720.set(i, thisAppRec);
                    if(_$12718.length() > 0) {
                        _$12838(app);
                    }
                    break;
                }
            }
            
            return app;

        } catch (FtpException e) {
            PrintException.print(e);
            throw new ApplicationFailedException("Could not invoke application");
        } catch (ClassNotFoundException e) {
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

    // Marks the record named by _$12718 with the given application, or clears it when passed null;
    // stopping any application passes null.
    private void _$12838(TrackerApp tApp) {
        AppRec thisAppRec = null;
        for(int i = 0; i < _$11720.size(); i++) {
            thisAppRec = (AppRec)_$11720.get(i);
            if(thisAppRec.appName.equals(_$12718) ) {
                if(null != tApp) {
                    thisAppRec.set(tApp);
                    _$11720.set(i, thisAppRec);
                }
                else {
                    thisAppRec.clear();
                }
                break;
            }
        }
    }

  // Folder holding tracker.jar, from _$12124; local jar paths are resolved under it.
  private String _$11721 = "";

  // Number of external temperature sensors accepted by the sensor methods.
  private int _$12717 = 4;

  // Reads capability.dat line by line. A line containing '[' starts a section named by the text
  // between '[' and ']': APPS lines give name, class and a list of quoted jar names stored as
  // tracker jars in slot 0, OPTIONAL HARDWARE lines are tokenized, and other sections are skipped.
  // An FTP error ends the read, then Apps.txt is merged.
  private void _$11961() throws TrackerException {
    _$11720 = new LinkedList();
    String line = "";
    String section = "";
    try {
      String capFileName = "\\signatur\\capability.dat";
      int ftpRet = ftp.receiveStart(capFileName);
      if (150 != ftpRet)
        throw _$11997(ftp, ftpRet);
    }
    catch (FtpException e) {
      throw _$11998(e);
    }
    try {
      while (line != null) {
        if (line.indexOf('[') == -1) {
          line = ftp.receiveLine();
          continue;
        }
        // Example: "[Apps]" gives Apps, matched against APPS ignoring case.
        section = line.substring(1, line.indexOf(']'));
        if (section.toUpperCase(Locale.ENGLISH).equals("APPS")) {
          String appName = "";
          String className = "";
          String jarFileNames = "";
          String jarFileName = "";
          int i = 0;
          boolean readFromLocal = false;
          line = ftp.receiveLine();
          while ( (line != null) && !line.equals("") && (line.indexOf('[') == -1)) {
            StringTokenizer st = new StringTokenizer(line, ",");
            appName = st.nextToken().trim();
            className = st.nextToken().trim();
            jarFileNames = st.nextToken().trim();
            st = new StringTokenizer(jarFileNames, " ");
            int NRjarfiles = st.countTokens();
            String[] jarData = new String[NRjarfiles];
            for (i = 0; i < NRjarfiles; ++i) {
              jarFileName = st.nextToken().trim();
              // Each token is a quoted name; the substring drops the opening quote and stops at
              // the closing one, so "a.jar" in quotes becomes a.jar.
              jarData[i] = jarFileName.substring(1, jarFileName.indexOf('\"', 1));
            }
            Object[] tmp = new Object[2];
            tmp[0] = jarData;
            AppRec ar = null;
            ar = new AppRec(appName, className, tmp, readFromLocal);
            _$11720.add(ar);
            // Three more records reuse this class name and the same jar array object, so later jar
            // changes made through one record, such as the local slot set by _$12120, apply to all
            // of them.
            if ("CompIT".equalsIgnoreCase(appName)) { //In this case, also add the ADM apps
              //	ADM scan appl. => jar files are the same, always
              ar = new AppRec("Pointing", className, tmp, readFromLocal);
              _$11720.add(ar);
              //	Accuracy app. => jar files are the same, always
              ar = new AppRec("AngularAccuracy", className, tmp, readFromLocal);
              _$11720.add(ar);
              //	Quick comp. => jar files are the same, always
              ar = new AppRec("QuickComp", className, tmp, readFromLocal);
              _$11720.add(ar);
            }
            line = ftp.receiveLine();
          }
        }
        else if (section.toUpperCase(Locale.ENGLISH).equals("OPTIONAL HARDWARE")) {
          String line1 = "";
          StringTokenizer st;
          String token3, token2;
          int value = -1;
          line = ftp.receiveLine();
          while ( (line != null) && !line.equals("") && (line.indexOf('[') == -1)) {
            st = new StringTokenizer(line, " ");
            token3 = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
            token2 = st.nextToken();
            line1 = st.nextToken().trim();
            if (line1.equals("0"))
              value = 0;
            else if (line1.equals("1"))
              value = 1;
            line = ftp.receiveLine();
          }
        }
        else {
          line = ftp.receiveLine();
          while ( (line != null) && !line.equals("") && (line.indexOf('[') == -1)) {
            line = ftp.receiveLine();
          }
        }
      }
    }
    catch (FtpException e) {
      PrintException.print(e);
    }
    finally {
      try {
        ftp.receiveEnd();
      }
      catch (FtpException e) {}
    }
    // Local entries are merged only after the capability file has been read completely.
    _$12120();
  }

  /* Merges the locally installed applications listed in Apps.txt into the application list */
  private void _$12120() {
    // Reads Apps.txt from the apps folder under the tracker.jar folder. Each line has name, class,
    // quoted jar names and a parameter such as LoadFirst=true; jar paths get the apps folder as
    // prefix. A known name gets the local jar list in slot 1 and the LoadFirst flag; an unknown
    // name is added as a local-only record. A missing file or read error leaves the list unchanged
    // from that point.
    String appName = "";
    String className = "";
    String jarFileNames = "";
    String jarFileName = "";
    String params = "";
    int i = 0;
    boolean readFromLocal = false;
    String line = "";
    BufferedReader fin = null;
    String localAppsFile = "";
    AppRec ar = null;
    String fullPathname = "";
    String localPath = "/apps/Cypher/";
    _$11721 = _$12124();
    try {
      localAppsFile = _$11721 + localPath + "Apps.txt";
      fin = new BufferedReader(new FileReader(localAppsFile));
      while ( (line = fin.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line, ",");
        appName = st.nextToken().trim();
        className = st.nextToken().trim();
        jarFileNames = st.nextToken().trim();
        params = st.nextToken().trim();
        st = new StringTokenizer(jarFileNames, " ");
        int NRjarfiles = st.countTokens();
        String[] jarData = new String[NRjarfiles];
        for (i = 0; i < NRjarfiles; ++i) {
          jarFileName = st.nextToken().trim();
          fullPathname = localPath + jarFileName.substring(1, jarFileName.indexOf('\"', 1));
          jarData[i] = fullPathname;
        }
        // Only a LoadFirst key with value TRUE, ignoring case, selects local loading; anything
        // else selects the tracker.
        st = new StringTokenizer(params, "=");
        String t = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
        if (t.equals("LOADFIRST")) {
          String s = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
          if (s.equals("TRUE"))
            readFromLocal = true;
          else
            readFromLocal = false;
        }
        else
          readFromLocal = false;
        for (i = 0; i < _$11720.size(); ++i) {
          AppRec rec = (AppRec) _$11720.get(i);
          if (appName.equals(rec.appName)) {
            rec.readFromLocal = readFromLocal;
            rec.jarFileName[1] = jarData;
            break;
          }
        }
        // The loop index equals the list size only when no record matched.
        if (i == _$11720.size()) {
          Object[] tmp = new Object[2];
          tmp[1] = jarData;
          ar = new AppRec(appName, className, tmp, readFromLocal);
          _$11720.add(ar);
        }
      }
      fin.close();
    }
    catch (FileNotFoundException f) {}
    catch (IOException e) {}
  }

  /* Returns the directory holding tracker.jar, taken from the class path */
  private String _$12124() {
    // Searches the class path, split on ';', for an entry whose backslash-separated parts include
    // TRACKER.JAR, and returns the parts before it joined with '/'. Example: C:\lib\tracker.jar
    // gives C:/lib, and a bare tracker.jar gives the working directory with '/' separators.
    // Returns null when no entry names it.
    String PathSeparator = ";";
    String nextPath = "";
    String jarpath = "";
    String ClassPathName = "java.class.path";
    String val = System.getProperty(ClassPathName);
    StringTokenizer st = new StringTokenizer(val, PathSeparator);
    int countPath = st.countTokens();
    for (int i = 0; i < countPath; i++) {
      nextPath = (st.nextToken()).trim();
      StringTokenizer stk2 = new StringTokenizer(nextPath, "\\");
      int countParts = stk2.countTokens();
      for (int j = 0; j < countParts; j++) {
        String token2 = (stk2.nextToken()).trim();
        if (token2.toUpperCase(Locale.ENGLISH).equals("TRACKER.JAR")) {
          return jarpath.length() == 0 ? System.getProperty("user.dir").replace('\\', '/') : jarpath.substring(0, jarpath.length() - 1);
        }
        else
          jarpath = jarpath + token2 + "/";
      }
      jarpath = "";
    }
    return null;
  }

  // Clears the application list, but refuses with InterfaceBusyException while any record holds a
  // running application.
  private void _$11992() throws TrackerException {
    if (_$11720.size() == 0)
      return;
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (a.isSet())
        throw new InterfaceBusyException("Application running");
    }
    _$11720.clear();
  }

  // Returns the first record with exactly this name; if a later record with the same name loads
  // locally, the first record's readFromLocal is set to true before returning. Unknown names throw
  // ApplicationFailedException.
  private AppRec _$11928(String appName) throws TrackerException {
    int i;
    for (i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (appName.equals(a.appName)) {
        for (int j = i + 1; j < _$11720.size(); j++) {
          AppRec b = (AppRec) _$11720.get(j);
          if (appName.equals(b.appName)) {
            if (b.readFromLocal)
              a.readFromLocal = b.readFromLocal;
            return a;
          }
        }
        return a;
      }
    }
    throw new ApplicationFailedException("Unknown application name");
  }

  public void modifyApplication(String appl, String parameterList) throws TrackerException {
    // Parameters are forwarded only to a running application; otherwise nothing happens.
    synchronized (this) {
      AppRec r = _$11928(appl);
      if (r.isSet()) {
        r.app.modifyParameters(parameterList);
      }
    }
  }

  public TrackerApp stopApplication(String appName) throws TrackerException {
    // Checks the connection before stopping.
    return stopApplication(appName, true);
  }

  // Stops the application, then clear copies its exit code, results and progress into the record
  // before dropping it; the second record marked with it is cleared too.
  private void _$12133(AppRec r) {
    r.app.stop();
    r.clear();
    _$12838(null);
  }

  // Returns null rather than an empty array when nothing runs; counts first so the array has
  // exactly the running applications.
  public String[] startedApplications() throws TrackerException {
    int nStarted;
    if (_$11720.size() == 0)
      return null;
    nStarted = 0;
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (a.isSet())
        ++nStarted;
    }
    if (nStarted == 0)
      return null;
    String[] startedApps = new String[nStarted];
    nStarted = 0;
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (a.isSet()) {
        startedApps[nStarted] = a.appName;
        ++nStarted;
      }
    }
    return startedApps;
  }

  // The three companion names added for one application are hidden from this list.
  public synchronized String[] availableApplications() throws TrackerException {
    if (!isConnected())
      throw new NotConnectedException();
    ArrayList appNames = new ArrayList();
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec rec = (AppRec) _$11720.get(i);
      if ( (!rec.appName.equals("QuickComp")) && (!rec.appName.equals("AngularAccuracy")) &&
          (!rec.appName.equals("Pointing")))
        appNames.add(rec.appName);
    }
    String[] str = new String[appNames.size()];
    for (int i = 0; i < appNames.size(); i++)
      str[i] = (String) appNames.get(i);
    appNames = null;
    return str;
  }

  // Sends a local file in 1200-byte chunks plus a final remainder chunk, sized from available();
  // for example 2500 bytes go as 1200, 1200 and 100. On any error the transfer is aborted, the
  // file closed and the error mapped; sendEnd is reached only when every chunk was sent.
  public void writeFile(String srcFileName, String destFileName) throws TrackerException {
    _$11996();
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(srcFileName);
    }
    catch (FileNotFoundException fnfe) {
      throw new FileAccessException(fnfe.toString());
    }
    catch (SecurityException se) {
      throw new FileAccessException(se.toString());
    }
    try {
      int ftpRet = ftp.sendStart(destFileName);
      if (150 != ftpRet)
        throw _$11997(ftp, ftpRet);
    }
    catch (FtpException e) {
      throw _$11998(e);
    }
    try {
      int fileSize = fin.available();
      int fileSizeRest = fileSize;
      byte[] transferBuf;
      int rest = -1;
      if (0 < (rest = fileSizeRest / 1200)) {
        transferBuf = new byte[1200];
        for (int i = 0; i < rest; i++) {
          fin.read(transferBuf);
          ftp.sendBuffer(transferBuf);
        }
      }
      if (0 < (rest = fileSizeRest % 1200)) {
        transferBuf = new byte[rest];
        fin.read(transferBuf);
        ftp.sendBuffer(transferBuf);
      }
    }
    catch (FtpException e) {
      try {
        ftp.sendAbort();
      }
      catch (FtpException fe) {}
      throw _$11998(e);
    }
    catch (IOException e) {
      try {
        ftp.sendAbort();
      }
      catch (FtpException e2) {}
      throw new FileAccessException(((Exception) e).toString());
    }
    finally {
      try {
        fin.close();
      }
      catch (IOException ioe) {}
    }
    try {
      int ftpRet = ftp.sendEnd();
      if (226 != ftpRet)
        throw _$11997(ftp, ftpRet);
    }
    catch (FtpException e) {
      throw _$11998(e);
    }
  }

  // Receives into a 1200-byte buffer until receiveBuffer returns 0 or less. The local file is
  // overwritten and always closed, and the transfer is always ended, with a close reply other than
  // 226 replacing an earlier error. The jar loader uses this to download tracker jars.
  public void readFile(String destFileName, String srcFileName) throws TrackerException {
    TrackerException te = null;
    _$11996();
    FileOutputStream fout = null;
    byte[] transferBuf = new byte[1200];
    try {
      fout = new FileOutputStream(destFileName, false);
    }
    catch (FileNotFoundException fnfe) {
      throw new FileAccessException(fnfe.toString());
    }
    catch (SecurityException se) {
      throw new FileAccessException(se.toString());
    }
    try {
      int ftpRet = ftp.receiveStart(srcFileName);
      if (150 != ftpRet)
        throw _$11997(ftp, ftpRet);
      int nbread;
      do {
        nbread = ftp.receiveBuffer(transferBuf);
        if (nbread > 0)
          fout.write(transferBuf, 0, nbread);
      }
      while (nbread > 0);
    }
    catch (FtpException e) {
      te = _$11998(e);
    }
    catch (IOException ioe) {
      te = new FileAccessException(ioe.toString());
    }
    finally {
      try {
        fout.close();
      }
      catch (IOException ioe) {}
      try {
        int ftpRet = ftp.receiveEnd();
        if (226 != ftpRet)
          te = _$11997(ftp, ftpRet);
      }
      catch (FtpException e2) {
        if (null == te)
          te = _$11998(e2);
      }
    }
    if (null != te)
      throw te;
  }

  // Index 1 and 2 watch the charge of that battery and index 3 the value of external sensor 1;
  // each needs its source to report status 0. Example: index 1 with LowAlarm(20.5) sends
  // "configure_alarm 1 enable system.power.battery1.percent_remaining.value low 20.0" with an
  // 18000 ms timeout.
  public void changeAlarmCfg(int index, AlarmType alarm) throws TrackerException {
    String idb = "";
    String cmd, cmdPart1;
    if (index < 1 || index > 3)
      throw new UnsupportedFeatureException("Unknown alarm index number");
    if (alarm instanceof DeviationAlarm) {
      throw new UnsupportedFeatureException("Alarm not supported");
    }
    else {
      cmdPart1 = "configure_alarm " + index;
      if (index == 1 || index == 2) {
        int batNum = 1;
        if (index == 2)
          batNum = 2;
        if (!isBatteryPresent(batNum))
          throw new InternalDeviceFailureException("Battery not present");
        idb = "system.power.battery" + batNum + ".percent_remaining.value";
        cmd = cmdPart1 + _$12843(alarm, idb, true);
      }
      else if (index == 3) {
        idb = "weather.device.temperature.ext1.reading.status";
        int status = ( (Integer) readOneTimeData(new DataTag[] {
                                                 new DataTagUnsigned16(idb)}) [0]).intValue();
        if (status != 0)
          throw new InternalDeviceFailureException("Sensor not present");
        idb = "weather.device.temperature.ext1.reading.value";
        cmd = cmdPart1 + _$12843(alarm, idb, false);
      }
      else
        throw new UnsupportedFeatureException("Unknown alarm index number");
    }
    sendCommand(cmd, 18000);
  }

  // Builds the enable or disable part; set points are cut to their integer part when trunc is set.
  // NullAlarm gives disable, and any other class gives an empty string.
  private String _$12843(AlarmType alarm, String idb, boolean trunc) {
    String p = "";
    if (alarm instanceof LowAlarm) {
      double sp = ( (LowAlarm) alarm).getSetPoint();
      if (trunc)
        sp = (int) sp;
      p = " enable " + idb + " low " + sp;
    }
    if (alarm instanceof HighAlarm) {
      double sp = ( (HighAlarm) alarm).getSetPoint();
      if (trunc)
        sp = (int) sp;
      p = " enable " + idb + " high " + sp;
    }
    else if (alarm instanceof NullAlarm) {
      p = " disable";
    }
    return p;
  }

  // Fills resp[0..2] with a type code and two values following AlarmSelect: none 0 with 20 and 5,
  // deviation 1 with set point and deviation, high 2 and low 3 with the set point and 5.
  private void _$12138(AlarmType alarm, Object[] resp) throws TrackerException {
    if (alarm instanceof DeviationAlarm) {
      resp[0] = new Long(1);
      resp[1] = new Double( ( (DeviationAlarm) alarm).getSetPoint());
      resp[2] = new Double( ( (DeviationAlarm) alarm).getDeviation());
    }
    else if (alarm instanceof NullAlarm) {
      resp[0] = new Long(0);
      resp[1] = new Double(20.0);
      resp[2] = new Double(5.0);
    }
    else if (alarm instanceof HighAlarm) {
      resp[0] = new Long(2);
      resp[1] = new Double( ( (HighAlarm) alarm).getSetPoint());
      resp[2] = new Double(5.0);
    }
    else if (alarm instanceof LowAlarm) {
      resp[0] = new Long(3);
      resp[1] = new Double( ( (LowAlarm) alarm).getSetPoint());
      resp[2] = new Double(5.0);
    }
    else {
      throw new UnsupportedFeatureException("Unknown alarm type");
    }
  }

  // Type 1 gives HighAlarm and 2 LowAlarm with the set point cut to an int; any other type gives
  // NullAlarm. Example: type 2 with set point 20.7 gives LowAlarm(20).
  public AlarmType alarmCfg(int index) throws TrackerException {
    if (index < 1 || index > 3)
      throw new UnsupportedFeatureException("Unknown alarm index number");
    DataTag[] tag = new DataTag[4];
    tag[0] = new DataTagUnsigned32("alarm.config." + index + ".enabled");
    tag[1] = new DataTagUnsigned32("alarm.config." + index + ".dbindex");
    tag[2] = new DataTagUnsigned32("alarm.config." + index + ".type");
    tag[3] = new DataTagDouble("alarm.config." + index + ".setpoint");
    Object[] resp = readOneTimeData(tag);
    long type = ( (Long) resp[2]).longValue();
    AlarmType ret;
    if (type == 1)
      ret = new HighAlarm( ( (Double) resp[3]).intValue());
    else if (type == 2) {
      ret = new LowAlarm( ( (Double) resp[3]).intValue());
    }
    else {
      ret = new NullAlarm();
    }
    return ret;
  }

  // Uses the AlarmSelect numbering (0 none, 1 deviation, 2 high, 3 low) and keeps the full set
  // point; unknown types give NullAlarm.
  private AlarmType _$12141(int index, Object[] data) throws TrackerException {
    AlarmType ret;
    long type = ( (Long) data[0]).longValue();
    if (type == 0)
      ret = new NullAlarm();
    else if (type == 2)
      ret = new HighAlarm( ( (Double) data[1]).doubleValue());
    else if (type == 3)
      ret = new LowAlarm( ( (Double) data[1]).doubleValue());
    else if (type == 1) {
      ret = new DeviationAlarm( ( (Double) data[1]).doubleValue(),
                               ( (Double) data[2]).doubleValue());
    }
    else {
      ret = new NullAlarm();
    }
    return ret;
  }

  // Sensor ids run from 1 to _$12717; type 1 is air, 2 material, anything else none, as in
  // TempSensorType.
  public ExtTempType externalTempType(int sensorId) throws TrackerException {
    DataTag[] tags = new DataTag[1];
    ExtTempType ret;
    Object[] resp = null;
    String par;
    if (sensorId < 1 || sensorId > _$12717)
      throw new UnsupportedFeatureException("Unknown sensor number");
    par = "weather.device.temperature.ext" + sensorId + ".type";
    tags[0] = new DataTagUnsigned32(par);
    resp = readOneTimeData(tags);
    if ( ( (Long) resp[0]).longValue() == 1)
      ret = new AirExtTemp();
    else if ( ( (Long) resp[0]).longValue() == 2)
      ret = new MaterialExtTemp();
    else
      ret = new NullExtTemp();
    return ret;
  }

  public void changeExternalTempType(int sensorId, ExtTempType type) throws TrackerException {
    throw new UnsupportedFeatureException("Can't change external temp type.");
  }

  public boolean externalTempTypeChangeable() throws TrackerException {
    return false;
  }

  public int numExternalTempSensors() throws TrackerException {
    return _$12717;
  }

  public double measureExternalTempSensor(int sensorId) throws TrackerException {
    DataTag[] tags = new DataTag[2];
    int statusFlags;

    if (sensorId < 1 || sensorId > _$12717)
      throw new UnsupportedFeatureException("Unknown sensor number");
    String par = "weather.device.temperature.ext" + sensorId + ".reading.value";
    tags[0] = new DataTagDouble(par);
    par = "weather.device.temperature.ext" + sensorId + ".reading.status";
    tags[1] = new DataTagUnsigned16(par);
    Object[] resp = readOneTimeData(tags);
    // The error bit 1 is checked before the inaccurate bit 2.
    statusFlags = ( (Integer) resp[1]).intValue();
    if ( (statusFlags & 1) != 0)
      throw new InternalDeviceFailureException("Sensor error");
    if ( (statusFlags & 2) != 0)
      throw new InternalDeviceFailureException("Sensor inaccurate");
    return ( (Double) resp[0]).doubleValue();
  }

  public boolean standardPrivilege() throws TrackerException {
    if (!isConnected())
      throw new NotConnectedException();
    // The >= comparisons make privileges cumulative: factory (2) also has admin and standard
    // rights.
    return (userLevel >= 0);
  }

  public boolean adminPrivilege() throws TrackerException {
    if (!isConnected())
      throw new NotConnectedException();
    return (userLevel >= 1);
  }

  public boolean factoryPrivilege() throws TrackerException {
    if (!isConnected())
      throw new NotConnectedException();
    return (userLevel >= 2);
  }

  // Both abort methods call sendAbort and ignore its failure.
  public void readFileAbort() {
    try {
      ftp.sendAbort();
    }
    catch (FtpException fe) {}
  }

  public void writeFileAbort() {
    try {
      ftp.sendAbort();
    }
    catch (FtpException fe) {}
  }

  public boolean admScanCapable() throws TrackerException {
    return true;
  }

  // Last configuration applied by applyVideoCfg.
  private VideoCfg lastVideoCfg = null;

  // Data stream over targetSocket, created on the first readVideoData after a start and cleared by
  // closeVideoSockets.
  private DataInputStream videoDataInput;

  // Returns the target types supported by the tracker; SMR diameters are in
  // meters
  public TargetType[] availableTargetType() throws TrackerException {
    // Same order and diameters as _$12091, so index i is the type whose number is i.
    TargetType[] targetTypes = new TargetType[7];
    targetTypes[0] = new SMRTargetType(0.0381);
    targetTypes[1] = new MirrorTargetType();
    targetTypes[2] = new SMRTargetType(0.0127);
    targetTypes[3] = new SMRTargetType(0.022225);
    targetTypes[4] = new SMRTargetType(0.0);
    targetTypes[5] = new WindowedSMRTargetType(0.0381);
    targetTypes[6] = new WindowedSMRTargetType(0.022225);
    return targetTypes;
  }

  // This method returns the current Weather Information
  public WeatherInformation getWeatherInfo() throws TrackerException {
    DataTag[] weatherTags = new DataTag[9];
    weatherTags[0] = new DataTagDouble("weather.current.air_temperature.value");
    weatherTags[1] = new DataTagUnsigned16("weather.current.air_temperature.status");
    weatherTags[2] = new DataTagDouble("weather.current.air_pressure.value");
    weatherTags[3] = new DataTagUnsigned16("weather.current.air_pressure.status");
    weatherTags[4] = new DataTagDouble("weather.current.humidity.value");
    weatherTags[5] = new DataTagUnsigned16("weather.current.humidity.status");
    weatherTags[6] = new DataTagUnsigned32("weather.config.air_temperature.source");
    weatherTags[7] = new DataTagUnsigned32("weather.config.air_pressure.source");
    weatherTags[8] = new DataTagUnsigned32("weather.config.humidity.source");
    Object[] values = readOneTimeData(weatherTags);
    double temperature = (Double) values[0];
    double pressure = (Double) values[2];
    double humidity = (Double) values[4];
    long temperatureSource = (Long) values[6];
    long pressureSource = (Long) values[7];
    long humiditySource = (Long) values[8];
    // Status words are OR-ed; bit 0x40 (DATA_MANUAL) alone still returns data, and any other bit
    // throws, checking error, disabled and inaccurate in that order. Example: 0x40 returns values,
    // 0x42 reports inaccurate.
    int status = ((Integer) values[1]).intValue()
        | ((Integer) values[3]).intValue() | ((Integer) values[5]).intValue();
    // status bit 0x40 is not treated as an error
    if ((status & ~0x40) == 0) {
      return new WeatherInformation(temperature, pressure, humidity,
          temperatureSource, pressureSource, humiditySource);
    }
    if ((status & 1) != 0) {
      throw new InternalDeviceFailureException("Sensor error");
    }
    if ((status & 0x80) != 0) {
      throw new InternalDeviceFailureException("Sensor disabled");
    }
    if ((status & 2) != 0) {
      throw new InternalDeviceFailureException("Sensor inaccurate");
    }
    throw new InternalDeviceFailureException("Sensor unknown error");
  }

  // This method returns the Serial Number of the Tracker. This is where VantageS
  // and V20 are distinguished
  public String getSerialNumber() throws TrackerException {
    DataTag[] serialTags = new DataTag[4];
    String prefix = "";
    serialTags[0] = new DataTagUnsigned32("system.serial_num.value");
    serialTags[1] = new DataTagUnsigned32("system.serial_type.value");
    serialTags[2] = new DataTagUnsigned16("system.serial_num.status");
    serialTags[3] = new DataTagUnsigned16("system.serial_type.status");
    Object[] values = readOneTimeData(serialTags);
    long serialNumber = (Long) values[0];
    long serialType = (Long) values[1];
    int serialNumberStatus = (Integer) values[2];
    int serialTypeStatus = (Integer) values[3];
    if (serialNumberStatus == 0 && serialTypeStatus == 0
        && (serialType & 2L) != 0L) {
      prefix = "V20";
    }
    if (prefix.isEmpty()) {
      return "VantageS";
    }
    // When both statuses are 0 and bit 2 of the type is set, the result is a prefix, "00", then
    // the number padded with zeros to seven digits; for example 1234 gives the prefix followed by
    // 000001234. Otherwise a fixed model name is returned without a number.
    String serial = prefix + "00";
    // pad the number with leading zeros to seven digits
    int padding = 7 - String.valueOf(serialNumber).length();
    for (int x = 0; x < padding; x++) {
      serial = serial + "0";
    }
    return serial + serialNumber;
  }

  // Returns false while the SMART warm-up is in state 1, unless the check is
  // skipped
  public boolean readyToInitialize(boolean ignoreWarmup)
      throws TrackerException {
    // Warm-up state 1 (SMART_WARMUP_STATE.IN_PROGRESS) blocks; a failed read allows
    // initialization, and any other state returns true.
    DataTag[] warmupTag = new DataTag[1];
    if (!ignoreWarmup) {
      warmupTag[0] = new DataTagUnsigned32("system.smart_warmup.state");
      try {
        return ((Long) readOneTimeData(warmupTag)[0]).longValue() != 1L;
      } catch (TrackerException e) {
        return true;
      }
    }
    return true;
  }

  public synchronized void factoryConnect(String host, String user,
      String password) throws TrackerException {
    // Allowed only for a factory session, by level 2 or a factory login checked by
    // factoryDisconnect(String), after the link was closed through factoryDisconnect. It then
    // opens a bare link with connectFtp, without the type check, user level or application list
    // that connect sets up.
    boolean factoryMode = false;
    if (userLevel >= 2) {
      factoryMode = true;
    }
    if (this.factoryLoggedIn) {
      factoryMode = true;
    }
    if (!factoryMode) {
      throw new PermissionException("Will have to connect "
          + "to the Tracker as factory to use this method");
    }
    if (isConnected()) {
      throw new TrackerException("Will have to disconnect to "
          + "the Tracker using the factoryDisconnect() method to use this method");
    }
    if (!disconnected) {
      throw new TrackerException("Will have to connect and "
          + "disconnect to the Tracker using connect() "
          + "and factoryDisconnect() methods to use this method");
    }
    connectFtp(host, user, password);
  }

  public void factoryDisconnect() throws TrackerException {
    // Needs factory rights and an open link; disconnectFtp closes it and sets disconnected, which
    // factoryConnect requires. Running applications and the jar cache are not touched here.
    boolean factoryMode = false;
    if (userLevel >= 2) {
      factoryMode = true;
    }
    if (this.factoryLoggedIn) {
      factoryMode = true;
    }
    if (!factoryMode) {
      throw new PermissionException("Will have to connect "
          + "to the Tracker as factory to use this method");
    }
    if (!isConnected()) {
      throw new TrackerException("Will have to connect to "
          + "the Tracker using connect() or "
          + "factoryConnect() method to call this method");
    }
    disconnectFtp();
  }

  // Stops the given application and returns it, or null if it was not set
  public TrackerApp stopApplication(String appName, boolean checkConnection)
      throws TrackerException {
    // With checkConnection false an application can be stopped after the link is gone.
    if (checkConnection && !isConnected()) {
      throw new NotConnectedException();
    }
    AppRec appRec = _$11928(appName);
    if (!appRec.isSet()) {
      return null;
    }
    TrackerApp app = appRec.app;
    _$12133(appRec);
    return app;
  }

  // Method that returns application closing result.
  public int applicationExitCode(String appName) throws TrackerException {
    // A running application reports its own code; otherwise the code saved by clear, or NEVER_RUN
    // (3) if it never started.
    AppRec appRec = _$11928(appName);
    if (appRec.app != null) {
      return appRec.app.applicationExitCode();
    }
    return appRec.appExitCode;
  }

  public void releaseLock() throws TrackerException {
    trackerCommand("release_lock", 10000);
  }

  public void startSlew(double azimuthVelocity, double elevationVelocity,
      double time) throws TrackerException {
    // Velocities above 2.0 in size are rejected. A time of 0 leaves the duration off the command;
    // for example startSlew(0.5, -0.1, 3) sends "slew 0.5 -0.1 3.0" and startSlew(0.5, -0.1) sends
    // "slew 0.5 -0.1".
    double maxVelocity = 2.0;
    int timeout = 10000;
    if (Math.abs(azimuthVelocity) > maxVelocity
        || Math.abs(elevationVelocity) > maxVelocity) {
      throw new TrackerException(
          "Velocity value exceeds maximum permissible value");
    }
    if (time < 0.0) {
      throw new TrackerException("Minimum value for time is 1 second");
    }
    if (time > 0.0) {
      trackerCommand("slew " + azimuthVelocity + " " + elevationVelocity + " "
          + time, timeout);
    } else {
      trackerCommand("slew " + azimuthVelocity + " " + elevationVelocity,
          timeout);
    }
  }

  public void startSlew(double azimuthVelocity, double elevationVelocity)
      throws TrackerException {
    startSlew(azimuthVelocity, elevationVelocity, 0.0);
  }

  public void stopSlew() throws TrackerException {
    startSlew(0.0, 0.0);
  }

  public boolean isResultReportingCapable() throws TrackerException {
    return true;
  }

  public boolean isAdaptiveFilterCapable() throws TrackerException {
    return true;
  }

  // Method that returns application results for given application.
  public ApplicationResults applicationResults(String appName)
      throws TrackerException {
    // Four check applications read a result code and time from the tracker. The health and startup
    // check applications return their live or saved results, or Unknown when the exit code is
    // neither 0 nor 1. Any other name is unsupported.
    DataTag[] resultTags = new DataTag[2];
    AppRec appRec = _$11928(appName);
    if (appName.equalsIgnoreCase("Pointing")) {
      resultTags[0] = new DataTagUnsigned32("system.aim_it.result.value");
      resultTags[1] = new DataTagUnsigned32("system.aim_it.time.value");
    } else if (appName.equalsIgnoreCase("AngularAccuracy")) {
      resultTags[0] = new DataTagUnsigned32("system.aa_check.result.value");
      resultTags[1] = new DataTagUnsigned32("system.aa_check.time.value");
    } else if (appName.equalsIgnoreCase("ADM")) {
      resultTags[0] = new DataTagUnsigned32("system.adm_check.result.value");
      resultTags[1] = new DataTagUnsigned32("system.adm_check.time.value");
    } else if (appName.equalsIgnoreCase("QuickComp")) {
      resultTags[0] = new DataTagUnsigned32("system.quick_comp.result.value");
      resultTags[1] = new DataTagUnsigned32("system.quick_comp.time.value");
    } else if (appName.equalsIgnoreCase("HealthChecks")
        || appName.equalsIgnoreCase("StartupChecks")) {
      int exitCode = appRec.appExitCode;
      if (appRec.app != null) {
        exitCode = appRec.app.applicationExitCode();
      }
      if (exitCode != 0 && exitCode != 1) {
        return new ApplicationResults("Unknown result", 0L);
      }
      if (appRec.app != null) {
        return appRec.app.applicationResults();
      }
      return appRec.appResults;
    } else {
      throw new UnsupportedFeatureException("Feature not supported");
    }
    Object[] values = readOneTimeData(resultTags);
    long result = (Long) values[0];
    long time = (Long) values[1];
    String savedResult = "";
    String rawMeasurements = null;
    if (appRec != null && appRec.appResults != null) {
      savedResult = appRec.appResults.getResult();
    }
    // The saved text follows "<appName>-"; an optional "<n>:...@" part before
    // the details holds the raw measurements
    String[] parts = savedResult.split(appName + "-");
    // Example: saved text "Pointing-3:1,2,3@ok" splits on "Pointing-" to "3:1,2,3@ok"; the part
    // after @ gives ok, the count prefix makes the details "3:ok", and the raw measurements become
    // "3:1,2,3".
    String details;
    if (parts.length == 2) {
      details = parts[1].trim();
      if (details.indexOf('@') != -1) {
        String[] detailParts = details.split("@");
        if (detailParts.length == 2) {
          details = detailParts[1].trim();
          try {
            String[] countParts = detailParts[0].trim().split(":");
            if (countParts.length == 2) {
              details = countParts[0] + ":" + details;
              // throws if the prefix is not a number
              Integer.parseInt(countParts[0].trim());
              rawMeasurements = detailParts[0].trim();
            }
          } catch (NumberFormatException e) {
            // no raw measurements available
          }
        }
      }
    } else {
      details = "";
    }
    ApplicationResults results;
    // Result codes follow ApplicationResultCode; other codes give Unknown without details.
    switch ((int) result) {
    case 0:
      results = new ApplicationResults("Pass", details, time);
      break;
    case 1:
      results = new ApplicationResults("Fail", details, time);
      break;
    case 2:
      results = new ApplicationResults("Recommendation", details, time);
      break;
    default:
      results = new ApplicationResults("Unknown", time);
      break;
    }
    results.setRawMeasurements(rawMeasurements);
    return results;
  }

  public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException {
    return true;
  }

  public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException {
    return true;
  }

  // This function is used to check error for linear accuracy by setting the
  // pass/fail criteria
  private MPEResultsData checkLinearError(double calculatedLinearError,
      double expectedLinearError) throws TrackerException {
    // The tolerance comes from the ADM spec, offset + value × scale, taken at the calculated
    // error. Example: offset 1e-5, scale 1e-6, calculated 2.0 and expected 1.99998 give difference
    // 2e-5, tolerance 1.2e-5, ratio about 1.67 and a fail.
    double difference = Math.abs(calculatedLinearError - expectedLinearError);
    double tolerance = applyAdmScale(calculatedLinearError);
    MPEResultsData mpe = new MPEResultsData(difference, tolerance, difference
        / tolerance, difference <= tolerance);
    return mpe;
  }

  // This function checks the distance between two cartesian points against the
  // range based tolerance
  private MPEResultsData checkAngularError(double[] bearing1, double[] bearing2)
      throws TrackerException {
    // The tolerance is 2 × (offset + range × scale) at the first point's distance from the origin.
    double difference = vectorLength(new double[] {
        bearing1[0] - bearing2[0], bearing1[1] - bearing2[1],
        bearing1[2] - bearing2[2] });
    double tolerance = applyTransverseScale(vectorLength(bearing1));

    MPEResultsData mpe = new MPEResultsData(difference, tolerance, difference
        / tolerance, difference <= tolerance);

    return mpe;
  }

  public MPEResultsData checkADMAgainstIFM(SimplePointPairData input)
      throws TrackerException {
    // Only index 2, the distance, of each point is compared.
    double[] secondPoint = input.getSecondPoint();
    return checkLinearError(input.getFirstPoint()[2], secondPoint[2]);
  }

  // This method converts the spherical readings (azimuth, elevation, range) in
  // place into a 3D cartesian vector.
  private void toCartesian(double[] sphericalValue) {
    // Overwrites the array in place; elevation is measured from the z axis, so az 0, el π/2, r 2
    // gives about (2, 0, 0).
    double azimuth = sphericalValue[0];
    double elevation = sphericalValue[1];
    double range = sphericalValue[2];
    double sinElevation = Math.sin(elevation);
    sphericalValue[0] = range * Math.cos(azimuth) * sinElevation;
    sphericalValue[1] = range * Math.sin(azimuth) * sinElevation;
    sphericalValue[2] = range * Math.cos(elevation);
  }

  // This function returns the vector length which is sqrt(x^2 + y^2 + z^2) used
  // for calculating the error and expected tolerance value
  private double vectorLength(double[] data) {
    return Math.sqrt(data[0] * data[0] + data[1] * data[1] + data[2] * data[2]);
  }

  public MPEResultsData checkAngularAccuracyError(SimplePointPairData input)
      throws TrackerException {
    // The arrays returned by the getters are overwritten with Cartesian values before the
    // comparison.
    double[] secondPoint = input.getSecondPoint();
    double[] firstPoint = input.getFirstPoint();
    toCartesian(secondPoint);
    toCartesian(firstPoint);
    return checkAngularError(firstPoint, secondPoint);
  }

  // This method is used to know if self compensation NoUI is supported or not.
  public boolean isSelfCompensationNoUICapable() throws TrackerException {
    // Loading the class may download jars; any load failure gives false.
    boolean flag = false;
    String appName = "CompIT";
    AppRec app = _$11928(appName);
    Class<?> appClass = null;
    try {
      jarLoader.setAppName(appName);
      appClass = jarLoader.loadClass(app.fullQualifiedName);
      flag = supportsSelfComp(appClass);
    } catch (FtpException e) {
      // application download failed, not capable
    } catch (TrackerException | ClassNotFoundException e) {
      // application loading failed, not capable
    }
    return flag;
  }

  // This method determines whether the application class supports self
  // compensation or not.
  private boolean supportsSelfComp(Class cls) {
    // Looks for a public no-argument method on the superclass; a null parameter list means no
    // parameters.
    try {
      cls.getSuperclass().getMethod("isSelfCompNoUICapable", null);
      return true;
    } catch (Exception e) {
      PrintException.print(e);
      return false;
    } catch (Error e) {
      PrintException.print(e);
      return false;
    }
  }

  public void changeAirTemperatureToHardware() throws TrackerException {
    DataTag[] airTempTag = new DataTag[1];
    Object[] value = new Object[1];
    airTempTag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
    // Source 1 selects hardware input (InputSelect.HARDWARE_INPUT); the manual methods write 2.
    value[0] = new Long(1);
    writeOneTimeData(airTempTag, value);
  }

  public void changeAirPressureToHardware() throws TrackerException {
    DataTag[] airPressureTag = new DataTag[1];
    Object[] value = new Object[1];
    airPressureTag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
    value[0] = new Long(1);
    writeOneTimeData(airPressureTag, value);
  }

  public void changeHumidityToHardware() throws TrackerException {
    DataTag[] humidityTag = new DataTag[1];
    Object[] value = new Object[1];
    humidityTag[0] = new DataTagUnsigned32("weather.config.humidity.source");
    value[0] = new Long(1);
    writeOneTimeData(humidityTag, value);
  }

  public void changeAirTemperatureToManual(double temperature)
      throws TrackerException {
    DataTag[] airTempTag = new DataTag[2];
    Object[] value = new Object[2];
    // Accepts -20 to 60; source and manual value are written in one transfer.
    if (temperature > 60.0 || temperature < -20.0) {
      throw new TrackerException("Air Temperature value is out of bounds");
    }
    airTempTag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
    airTempTag[1] = new DataTagDouble("weather.config.air_temperature.manual");
    value[0] = new Long(2);
    value[1] = new Double(temperature);
    writeOneTimeData(airTempTag, value);
  }

  public void changeAirPressureToManual(double pressure)
      throws TrackerException {
    DataTag[] airPressureTag = new DataTag[2];
    Object[] value = new Object[2];
    // Accepts 225 to 900; source and manual value are written together.
    if (pressure > 900.0 || pressure < 225.0) {
      throw new TrackerException("Air Pressure value is out of bounds");
    }
    airPressureTag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
    airPressureTag[1] = new DataTagDouble("weather.config.air_pressure.manual");
    value[0] = new Long(2);
    value[1] = new Double(pressure);
    writeOneTimeData(airPressureTag, value);
  }

  public void changeHumidityToManual(double humidity) throws TrackerException {
    DataTag[] humidityTag = new DataTag[2];
    Object[] value = new Object[2];
    if (humidity > 100.0 || humidity < 0.0) {
      throw new TrackerException("Humidity value is out of bounds");
    }
    humidityTag[0] = new DataTagUnsigned32("weather.config.humidity.source");
    humidityTag[1] = new DataTagDouble("weather.config.humidity.manual");
    value[0] = new Long(2);
    // Percent in, fraction out: 45 is written as 0.45.
    value[1] = new Double(humidity / 100.0);
    writeOneTimeData(humidityTag, value);
  }

  public void changeLedState(int color, int state) throws TrackerException {
    String subsystem = "triad";
    String colorString = "";
    String stateString = "";
    // State 3 and 4 send 5 and 15; unknown color or state values leave an empty word rather than
    // failing. Example: color 1 and state 3 send "led triad blue 5".
    switch (color) {
    case 0:
      colorString = "yellow";
      break;
    case 1:
      colorString = "blue";
      break;
    case 2:
      colorString = "blue yellow";
      break;
    }

    switch (state) {
    case 0:
      stateString = "0";
      break;
    case 1:
      stateString = "1";
      break;
    case 2:
      stateString = "2";
      break;
    case 3:
      stateString = "5";
      break;
    case 4:
      stateString = "15";
      break;
    }

    String command = "led " + subsystem + " " + colorString + " " + stateString;
    trackerCommand(command, 180000);
  }

  // A method to verify that the tracker is the right type
  private void verifyTrackerType() throws TrackerException {
    // A tracker that cannot read this parameter is taken to be the wrong type; any
    // TrackerException, including a busy interface, becomes ConnectFailedException.
    DataTag[] caseTempTag = { new DataTagDouble("case_temperature.16.reading.value") };
    try {
      readOneTimeData(caseTempTag);
    } catch (TrackerException e) {
      throw new ConnectFailedException(
          "Tracker type specified and tracker being connected to are not same");
    }
  }

  public void startVideo(VideoCfg videoCfg) throws TrackerException {
    startVideoInternal(videoCfg, true);
  }

  private synchronized void startVideoInternal(VideoCfg videoCfg,
      boolean triadFlag) throws TrackerException {

    // After the common guard, openVideoSocket must get reply 222 before the video flags are set.
    _$11996();
    int iCode = openVideoSocket(ftp);
    if (iCode != 222) {
      throw (_$11997(ftp, iCode));
    }
    generalVideoFlag = triadFlag;
    videoInProgress = true;
  }

  private void checkVideoIdle() throws InterfaceBusyException,
      NotConnectedException {
    // Unlike _$11996 this ignores ready but refuses while video runs.
    if (!isConnected()) {
      throw new NotConnectedException();
    }

    else if (commandRunning) {
      throw new InterfaceBusyException("Command in progress");
    }
    if (videoInProgress) {
      throw new InterfaceBusyException("Videoin progress");
    }
  }

  // Sends frame rate, resolution and camera of the video configuration
  private void sendVideoConfig(Ftp f, VideoCfg videoCfg, String command)
      throws TrackerException {
    // Uploads four key=value lines to the given file, with the same open, write, always-close and
    // first-error pattern as _$11987.
    TrackerException te = null;
    try {
      int iCode = f.sendStart(command);
      if (iCode != 150) {
        throw (_$11997(f, iCode));
      }
    } catch (FtpException e) {
      throw (_$11998(e));
    }
    try {
      f.sendLine("frmrate=" + videoCfg.getFrameRate());
      f.sendLine("imgwdth=" + videoCfg.getImageWidth());
      f.sendLine("imght=" + videoCfg.getImageHeight());
      f.sendLine("camera=" + videoCfg.getCameraInUse());
    } catch (FtpException e) {
      te = _$11998(e);
    } finally {
      try {
        int iCode = f.sendEnd(10000);
        if (iCode != 226 && te == null) {
          te = _$11997(f, iCode);
        }
      } catch (FtpException e) {
        if (te == null) {
          te = _$11998(e);
        }
      }
    }
    if (te != null) {
      throw te;
    }
  }

  // Opens a local UDP socket and tells the tracker its address and port
  private int sendVideoCheck(Ftp f) throws TrackerException {
    try {
      // Stores its socket in udpSocket1, the foreground measurement socket field, and uses the
      // same six-number address encoding.
      udpSocket1 = new DatagramSocket();
      udpSocket1.setSoTimeout(5000);
      byte[] addr = f.getIPAddress().getAddress();
      int localPort = udpSocket1.getLocalPort();
      int[] iparg = new int[4];
      for (int i = 0; i < 4; i++) {
        iparg[i] = addr[i];
        if (iparg[i] < 0) {
          iparg[i] += 0x100;
        }
      }
      return f.command("click_to_drive " + iparg[0] + "," + iparg[1] + ","
          + iparg[2] + "," + iparg[3] + "," + localPort / 256 + ","
          + (localPort % 256), 10000);
    } catch (SocketException e) {
      if (udpSocket1 != null) {
        udpSocket1.close();
      }
      throw new CommunicationException("video data exception");
    } catch (FtpException e) {
      throw _$11998(e);
    }
  }

  private void applyVideoCfg(VideoCfg videoCfg, Ftp f, String command)
      throws TrackerException {
    // Sends the configuration only when it differs from the remembered one, then remembers a new
    // copy.
    if (!lastVideoCfg.equals(videoCfg)) {
      sendVideoConfig(f, videoCfg, command);
    }
    lastVideoCfg = new VideoCfg(videoCfg.getFrameRate(),
        videoCfg.getImageWidth(), videoCfg.getImageHeight(),
        videoCfg.getCameraInUse());
  }

  public synchronized void stopVideo() throws TrackerException {
    stopVideoInternal(true);
  }

  private void closeVideoSockets() throws TrackerException {
    // Closes the accepted connection, the listening socket and both streams, then clears all four
    // so a new start can open them.
    try {
      targetSocket.close();
      serverSocket.close();
      if (videoInputStream != null) {
        videoInputStream.close();
      }
      if (videoDataInput != null) {
        videoDataInput.close();
      }
      targetSocket = null;
      serverSocket = null;
      videoInputStream = null;
      videoDataInput = null;
    } catch (IOException e) {
      throw new TrackerException("Failed to close Video Sockets");
    }
  }

  private synchronized void stopVideoInternal(boolean triadFlag)
      throws TrackerException {

    if (!isConnected()) {
      throw new NotConnectedException();
    }
    if (videoInProgress) {
      try {
        // target_data without an address stops the stream; the flags are cleared before the
        // sockets close.
        ftp.command("target_data", 10000);
        videoInProgress = false;
        generalVideoFlag = false;
        closeVideoSockets();
      } catch (FtpException e) {
        throw _$11998(e);
      }
    }
  }

    // Smart warm-up limits, in seconds.
    private static int smartWarmupHighLimit = 2700; // 2700+ seconds remaining
    private static int smartWarmupMidLimit = 1200;  // 20 - 45 minutes remaining
    private static int smartWarmupLowLimit = 300;   // 5 - 20 minutes remaining
    private static int smartWarmupMinLimit = 0;     // < 5 minutes remaining

    // Video / target data socket state
    private Socket targetSocket;
    private InputStream videoInputStream;

    // ADM and transverse spec values loaded by loadCalibration; zero offset and scale mean not
    // loaded yet.
    private boolean calibrated = false;
    private double admOffset = 0;
    private double admScale = 0;
    private double transvOffset = 0;
    private double transvScale = 0;

    // Listens on a free port (port 0), sends target_data with the six-number address, and waits up
    // to 10 s for the tracker to connect back, giving the connection a 65536-byte receive buffer.
    // Any failure, including the accept timeout, is printed and rethrown as TrackerException; a
    // call while a socket or video exists throws busy.
    private int openVideoSocket(Ftp mainftp) throws TrackerException {
        int answer = 9;
        if ((null == targetSocket) && (!videoInProgress)) {
            try {
            	int serverPort = 0;
                int backlog = 1;  // Only accept this many connect requests 
                serverSocket = new ServerSocket(serverPort, backlog);
                InetAddress addr = mainftp.getIPAddress();
                byte[] ip_bytes = addr.getAddress();
                int[] ip_ints = new int[4];
                for (int i = 0; i < 4; i++) {
                    ip_ints[i] = (int) ip_bytes[i];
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

    // Waits up to 100 × 100 ms for bytes, then skips 4-byte words until one matches a frame
    // marker, reads length and time tag, rejects lengths above Integer.MAX_VALUE or free heap, and
    // reads the payload. Returns one VideoData, or null when video is not running.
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
                    // The marker word decides the type: the first listed value means video, the
                    // other two target data.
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
                    
                storedLength = new Long(videoDataInput.readInt() & 0xFFFFFFFFL);
                timeTagLong = new Long(videoDataInput.readInt() & 0xFFFFFFFFL);

                // A length of 0x80000000, for example, is above Integer.MAX_VALUE and is rejected
                // before anything is allocated.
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
                    // Reads at most 1200 bytes per call and advances by what was read, so short
                    // reads are handled; end of stream throws.
                    if (remBytes > 1200) chunkRead = videoDataInput.read(rawByteBuffer, dataBytesRead, 1200);
                    else    chunkRead = videoDataInput.read(rawByteBuffer, dataBytesRead, remBytes);
                    if (chunkRead < 0) {
                        throw new IOException("End of video data stream");
                    }
                    dataBytesRead += chunkRead;
                    remBytes = ((int) storedLength.longValue()) - dataBytesRead;
                } while (dataBytesRead < storedLength.longValue());
                    
                // ISO-8859-1 maps each byte to one char, so the char array has the payload's
                // length.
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
                // A closed or missing socket surfaces as NullPointerException; the message depends
                // on whether video is still marked as running.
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
    
    // Returns the first cached jar whose key ends with appName, ignoring case; map order decides
    // between several matches.
    JarFile getJarFile(String appName) {
    
    	if ((null != jarCache) && (false == jarCache.isEmpty())) {
    		Object[] keys = jarCache.keySet().toArray();
    		for (int j = 0; j < keys.length; j++) {
    			if ((((String) keys[j])
                        .toLowerCase(Locale.ENGLISH)).endsWith(appName
                        .toLowerCase(Locale.ENGLISH))) {
    				return (JarFile) jarCache.get(keys[j]);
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
    	// Sends gesture_ctrl, writes target_camera.gesture_mode as 1 or 0, then saves the
    	// configuration; a failure at any step leaves the earlier steps done.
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
        returnval = (((Long) results[0]).intValue() == 1);

        return returnval;
    }

    /**
     * Is wireless supported?
     * @return True = Wireless supported.
     * @throws TrackerException
     */
    public boolean wirelessCapable() throws TrackerException {
        // Bits of system.serial_type: 1 wireless, 4 video, 8 gestures, the values in
        // TrackerCapabilities.
        DataTag serialTypeTag = new DataTagUnsigned32("system.serial_type.value");
        Object[] rtn = readOneTimeData(new DataTag[] { serialTypeTag });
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
        // Bit 4 of the serial type (TrackerCapabilities.VIDEO).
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
        // Bit 8 of the serial type (TrackerCapabilities.GESTURES).
        DataTag serialTypeTag = new DataTagUnsigned32("system.serial_type.value");
        Object[] rtn = readOneTimeData(new DataTag[] { serialTypeTag });
        long serial_type = ((Long) rtn[0]).intValue();
        boolean gesture_enabled = ((serial_type & 8) != 0);
        return gesture_enabled;
    }

    //==================================================
    // search utility function using the cameras

    public void searchUsingCamera() throws TrackerException {
        // With firmware 1.2 or later and a tracking-center scale factor, turns the camera's SMR
        // pixel into an azimuth and zenith and drives there with the estimated distance; without
        // the scale factor the tracker picks the target itself; older firmware uses
        // searchUsingCamera_old. Both newer paths fail unless targetPresent reports a target
        // afterwards.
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
                // Pixels must be non-negative and the distance positive; otherwise nothing is in
                // view.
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
                    // az = (center x − smr x) × scale / sin(zenith) + azimuth; for example smr x
                    // 420, center 400, scale 0.0001, zenith π/2 and azimuth 1.0 give 0.998.
                    double new_azimuth = azimuthFromPixel(center_smr_x_value, azimuth_command_pos, zenith_command_pos, tracking_center_x, scale_factor);
                    double new_zenith = zenithFromPixel(center_smr_y_value, zenith_command_pos, tracking_center_y, scale_factor);

                    trackerCommand("force_gesture2 " + Double.toString(new_azimuth) +
                                   " " + Double.toString(new_zenith) +
                                   " --distance " + Double.toString(estimated_distance) +
                                   " --use_tracking_center --no_spiral", 30000);
                } else {
                    throw new TrackerException("No target in field of view");
                }
            } else {
                trackerCommand("force_gesture -1 -1 --no_spiral --use_tracking_center", 25000);
            }

            if (! targetPresent()) {
                throw new TrackerException("Cameras failed to find target");
            }
        } else {
            searchUsingCamera_old();
		}
    }

    /**
     * The center SMR distance estimate used by the camera search needs MCU firmware 1.2 or later.
     */
    private boolean hasCenterSmrData() throws TrackerException {
        return isFirmwareAtLeast1_2();
    }

    /**
     * The tracking center compensation is usable once its scale factor is set.
     */
    private boolean isTrackingCenterEnabled() throws TrackerException {
        DataTag[] tags = { new DataTagDouble("target_camera.compensation.scale_factor.value") };
        return ((Double) readOneTimeData(tags)[0]).doubleValue() > 0.0;
    }

    /**
     * Camera search using the center SMR position reported by the cameras.
     * @throws TrackerException
     */
    public void searchUsingCamera_old() throws TrackerException {
        // Polls up to three times, one second apart, for non-NaN, non-zero center coordinates and
        // at least one registered target, then sends force_gesture with those pixels and checks
        // for a target every second for ten seconds after a two-second pause.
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
            
        // Each of the ten checks waits timeout / max_checks = 1000 ms.
        int timeout = 10000;
        log("finding targets @(" + center_x + ", " + center_y + ")");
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

    // Stricter than initialized(): the motor state must be exactly 1 (MotorState.ON), and any
    // error or not-initialized bit on the position device or either encoder fails the check.
    private boolean isTargetLocked() throws TrackerException {
        boolean res = true;
        DataTag td[] = new DataTag[4];
        td[0] = new DataTagUnsigned32("servo.motor_state.current");
        td[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
        td[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
        td[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
        Object[] os = readOneTimeData(td);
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

    // Reads the ADM and transverse spec offsets and scales; calibrated becomes true only when all
    // four statuses are 0, and each call throws InternalTrackerException until then. Once non-zero
    // ADM values are cached the read is not repeated.
    private void loadCalibration() throws TrackerException {
        int indx = 0;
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

    // Example: offset 1e-5 and scale 1e-6 turn 2.0 into 1.2e-5.
    private double applyAdmScale(double value) throws TrackerException {
        loadCalibration();
        return admOffset + (value * admScale);
    }

    // Example: offset 1e-5, scale 5e-6 and range 10 give 2 × 6e-5 = 1.2e-4.
    private double applyTransverseScale(double value) throws TrackerException {
        double scaledValue = 0;
        loadCalibration();
        scaledValue = 2.0 * (transvOffset + (value * transvScale));
        return scaledValue;
    }

    /**
     * The following methods are for CompIT.jar support only.
     */
    private Class getCompItClass() throws TrackerException {

    	// Loads the main class of the named application record; any failure, including a download
    	// error, becomes InternalTrackerException.
    	String appName = "CompIT";
    	AppRec appData = _$11928(appName);
    	Class compItClass = null;
    	try {
    		jarLoader.setAppName(appName);
    		compItClass = jarLoader.loadClass(appData.fullQualifiedName);
    		compItClass.getSuperclass();
    	} catch (Exception exc) {
    		throw new InternalTrackerException();
    	}
    	return compItClass;
    }

    public boolean isQuickCompensationNoUICapable() throws TrackerException {
    	
    	// getMethod also finds inherited public methods, so a method declared on a superclass
    	// counts.
    	try {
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

        // Polls once a second, for up to 20 s, while the thermal-init time is still 0 and warm-up
        // state is 1, then takes thermal-init time minus OS-init time and scales it by 1.024,
        // rounding. Example: a difference of 1000 gives 1024; zero or less gives 0.
        waitForInterface();

        final int dts_size = 2;
        int i = 0;
        DataTag[] dts = new DataTag[dts_size];
        dts[i++] = new DataTagUnsigned32("system.thermal_init.time.value");
        dts[i++] = new DataTagUnsigned32("system.smart_warmup.state");
        final int MAX_WAIT_SECONDS = 20;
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
        long elapsed_time_msec = ((Long) os[0]).longValue() - ((Long) os[1]).longValue();
        if (elapsed_time_msec > 0) {
            seconds_remaining = Math.round((((double) elapsed_time_msec) * 1.024));
        }
        return seconds_remaining;
    }

    /**
     * Throws NotConnectedException or InterfaceBusyException unless the interface is free.
     */
    private void waitForInterface() throws TrackerException {
        _$11996();
    }

    /**
     * Home the tracker
     * @param revert_aux adds the " b" option to the home command
     * @param vision_required requires a target after homing
     * @return false if no target was found
     */
    public boolean home(boolean revert_aux, boolean vision_required) throws TrackerException {
        // A major or minor number above 1, or a third number of at least 25, selects one home
        // command with target_required, where NoTargetException means no target. Older firmware
        // homes and then, if vision is required, checks targetLocationValid. Example: 1.1.24 takes
        // the older path.
        int[] status = readFirmwareVersion();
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
        // Example: 1500 s remaining gives 2. Exactly 0 remaining returns 0 even while warm-up is
        // pending.
        int duration = 0;
        if (!(readyToInitialize(false))) {

            long smartWarmupRemaining = getSmartWarmupRemaining();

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
        // Only a running application can report progress; otherwise the exception names the id.
        AppRec appData = _$11928(appID);
        if((null!=appData)&&(null!=appData.app)){    
            if (false == printed_once) {
                printed_once = true;
                Object[] keys = null;
                for (int i = 0; i < _$11720.size(); i++) {
                    AppRec tmpAppData = (AppRec)_$11720.get(i);
                }
            }
            return (appData.app.applicationPercentComplete());
        }
        else{
            throw new TrackerException("Application \"" + appID + "\" is not running." );
        }
    }

    public void resetCameras() throws TrackerException {

        // Polls system_ready once a second, up to 21 times, after the reset; only a final reading
        // of 0 counts as failure.
        if (! videoCapable()) {
            throw new TrackerException("Video disabled. Reset cameras is not supported");
        }
        int cmd_timeout = 18*1000;
        sendCommand("set_camera_mode reset", cmd_timeout);
        Object[] res = new Object[1];

        int maxIteration = 21;
        for (int i = 0; i < maxIteration; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {}
        
            DataTag[] tag_list = new DataTag[1];
            tag_list[0] = new DataTagUnsigned32("target_camera.diag.system_ready");
            res = readOneTimeData(tag_list);
            long ready = ((Long)res[0]).longValue();
            if (ready == 1) {
                break;
            }
        }
        
        {long ready = ((Long)res[0]).longValue();
         if (ready == 0) {
             throw new TrackerException("Failed to reset cameras");
         }
        }
    }

    // Uses the three-argument search when a distance is given, else the two-argument form; every
    // TrackerException is swallowed, so callers check the target state afterwards.
    private void spiralSearch(double userReq_shutteredMagnifierScope, double transverseReq, int t) throws TrackerException {
        try {
            if (transverseReq > 0) {
                log("\t SPIRAL with ADM");
                search(userReq_shutteredMagnifierScope, transverseReq, t);
            } else {
                log("\t SPIRAL");
                search(userReq_shutteredMagnifierScope, t);
            }
        } catch (TrackerException spiralSearchFailure) {}
    }

    //Returns: The first element of the MeasureData array
    MeasureData extractFactoryBkndDataFromTracker(int axis){
        // The argument is the number of measurements to read; only the first is returned, and
        // errors are printed and give null.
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
        // vec follows the tds layout: camera x and y at 0 and 1, ADM value at 3, target status at
        // 4, PSD fraction at 5, target state at 8, target azimuth and zenith at 9 and 10. A spiral
        // runs when PSD exceeds 0.1 percent or status bit 1 is clear, or a transverse value is
        // given. Returns 0 when target state 2 follows, 1 when not, -1 without a spiral.
        if (null == vec) {
            vec = readOneTimeData(tds);
        }
        logMarker("carss");
        logComboResult(vec);
        // Example: a PSD reading of 0.002 is 0.2 percent and starts a spiral.
        double psd_percent = 100 * ((Double)vec[5]).doubleValue();
        double camera_x = ((Double)vec[0]).doubleValue();
        double camera_y = ((Double)vec[1]).doubleValue();
        double tgt_x = ((Double)vec[9]).doubleValue();
        double tgt_y = ((Double)vec[10]).doubleValue();
        double adm = ((Double)vec[3]).doubleValue();
        int targetState = ((Integer)vec[4]).intValue();
        boolean useUserReq = (1 & targetState) != 1;
        if (! useUserReq) {
            if (transverse_value > 0) {
                adm = transverse_value;
                useUserReq = true;
            }
        }
        log("adm = (" + adm + ", " + targetState + "), psd% = " + psd_percent + 
            ", while camera coords are (" + camera_x + ", " + camera_y + ") - @ (" + tgt_x + ", " + tgt_y + ")");
        boolean inSpiralRange = false;
                        
        inSpiralRange = (psd_percent > 0.1) ? true : false;
        if (inSpiralRange || useUserReq) {
            log("INITIATE SPIRAL SEARCH");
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
            log("\t AFTER SPIRAL, psd% = " + psd_percent + ", and target state = " + target_state + " @ (" +
                tgt_x + ", " + tgt_y + ")");
            logMarker("as-");
            logComboResult(vec);
                                                                                                                        
            if (2 == target_state) {
                log("\t\t SPIRAL Search FOUND IT!!!");
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    // Opens the combo log in append mode in the startup log folder, showing its path in a dialog
    // once per JVM; a failure shows an error dialog and leaves the writer null.
    private void openComboSearchLog() {
        try {
            String pathname = getStartupLogPath("ComboSearch" + "Log.txt");
            if (false == showed_once) {
                JOptionPane.showMessageDialog(null, pathname, "Debug File Location", JOptionPane.ERROR_MESSAGE);
                showed_once = true;
            }
            combo_search_log_writer =
                new PrintWriter(new FileWriter(pathname, true), false);
            log(combo_search_log_writer, "");
            log(combo_search_log_writer, "Combo Search debug info:");            
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Clearing the writer stops later log calls from writing to the closed file.
    private void closeComboSearchLog() {
        if (null != combo_search_log_writer) {
            combo_search_log_writer.flush();
            combo_search_log_writer.close();
            combo_search_log_writer = null;
        }
    }

    private void logMarker(String marker) {
        log(combo_search_log_writer, marker);
    }

    private boolean rebooting = false; // reboot in progress
    private boolean connected = false; // indicates Ftp connection is made
    // Set only by disconnectFtp, so factoryConnect works only after factoryDisconnect.
    private boolean disconnected = false; // disconnected from the tracker
    private boolean factoryLoggedIn = false; // factory login succeeded
    
    /**
     * Writes one comma-separated combo search record to the combo search log.
     */
    private void logComboResult (Object[] smrReadings){
    	// Expects a 16-element reading with Doubles and Longs at fixed positions and an Integer at
    	// 4; any other layout throws ClassCastException.
    	StringBuffer temp = new StringBuffer(256);
    	temp.append(((Double)smrReadings[0]).doubleValue());
    	temp.append(',');
    	temp.append(((Double)smrReadings[1]).doubleValue());
    	temp.append(',');
    	temp.append(((Long)smrReadings[2]).intValue());
    	temp.append(',');
    	temp.append(((Double)smrReadings[3]).doubleValue());
    	temp.append(',');
    	temp.append(((Integer)smrReadings[4]).intValue());
    	temp.append(',');
    	temp.append(((Double)smrReadings[5]).doubleValue());
    	temp.append(',');
    	temp.append(((Double)smrReadings[6]).doubleValue());
    	temp.append(',');
    	temp.append(((Double)smrReadings[7]).doubleValue());
    	temp.append(',');
    	temp.append(((Long)smrReadings[8]).intValue());
    	temp.append(',');
    	temp.append(((Double)smrReadings[9]).doubleValue());
    	temp.append(',');
    	temp.append(((Double)smrReadings[10]).doubleValue());
    	temp.append(',');
    	temp.append(((Long)smrReadings[11]).intValue());
    	temp.append(',');
    	temp.append(((Long)smrReadings[12]).intValue());
    	temp.append(',');
    	temp.append(((Long)smrReadings[13]).intValue());
    	temp.append(',');
    	temp.append(((Long)smrReadings[14]).intValue());
    	temp.append(',');
    	temp.append(((Long)smrReadings[15]).intValue());
    	temp.append(',');
    	log(combo_search_log_writer,temp.toString());
    }
    
    // Polls the camera state every 100 ms until the camera hunt is over and returns
    // the target state value. Gives up after 10 seconds, or after 2 seconds if the
    // hunt never started.
    private int waitForCameraHunt () throws TrackerException{
		DataTag[] tags ={ new DataTagUnsigned32("target_camera.diag.camera_state"),
				   new DataTagUnsigned32("target.state")};
        int camState =0;
        long startedTime = System.currentTimeMillis();
        long timeSince = System.currentTimeMillis() - startedTime;
        boolean huntStarted = false;
        int targetAvail = -1;
        Object[] data= null;
        while (timeSince < 10000){
        	timeSince = System.currentTimeMillis() - startedTime;
        	data = this.readOneTimeData(tags);
            targetAvail = ((Long)data[1]).intValue();
            camState = ((Long) data[0]).intValue();
            log("CAM state: "+camState);
            // States below 4 before the hunt starts mean waiting; once a state of 4 or more is
            // seen, polling continues until it drops below 4. Example: 2, 2, 5, 5, 3 ends at the
            // 3.
            if( !huntStarted && camState < 4){
            	try {
            		Thread.sleep(100);
            	} catch (InterruptedException e) {
            	}
            	if(timeSince < 2000){
                	continue;
            	}else{
              		log("Camera Search state didn't change till min time out");
              	}
            }else{
            	huntStarted = true;
            	if(camState >= 4){
            		continue;
            	}
            }
            break;
        }
        log("\n\t\t\t\t\ttotal time waiting for camera hunt: "+timeSince + ", and the target state value = " +targetAvail);
        return targetAvail;
    }
    
    // Computes (actualPixel − startAz) × pixelCalTerm / sin(startZen) + sourceAz; callers pass the
    // SMR pixel as startAz and the tracking-center pixel as actualPixel.
    private double azimuthFromPixel(double startAz, double sourceAz, double startZen,
							        double actualPixel, double pixelCalTerm) throws TrackerException{
    	double az = ((actualPixel - startAz) * pixelCalTerm) / Math.sin(startZen)  + sourceAz;
    	return az;
    }
    
    // Example: zenith 1.5, SMR y 300, center y 250 and scale 0.0001 give 1.5 + 0.005 = 1.505.
    private double zenithFromPixel(double startZen, double sourceZen,
								   double actualPixel, double pixelCalTerm) throws TrackerException{
		double zen = sourceZen + (actualPixel - startZen) * -pixelCalTerm;
		return zen;
    }
    
    // Elements 9 and 10 of the read are compared with the source angles; when either difference
    // exceeds its tolerance the axes move back and false is returned.
    private boolean checkNominalWithinTolerance(DataTag[] tags,
												double sourceAz, double sourceZen,
												double tolerance1, double tolerance2)
    throws TrackerException{
    	log("Checking...with tols ("+tolerance1+", "+tolerance2+")");
    	Object[] nominal = readOneTimeData(tags);
        double nomAz = ((Double)nominal[9]).doubleValue();
        double nomZen = ((Double)nominal[10]).doubleValue();
        log("Delta from Nominal : ("+(Math.abs(nomAz-sourceAz))+", "+(Math.abs(nomZen-sourceZen))+")");
        if((Math.abs(nomAz-sourceAz) > tolerance1) || (Math.abs(nomZen-sourceZen) > tolerance2)){
        	log("Moving back to NOMINAL location");
        	double origAz = sourceAz;
        	double origZen = sourceZen;
        	sendCommand("moveaxis "+origAz+" "+origZen+" a",15000);
        	return(false);
        }
        return(true);
    }
    
    // With cameras: all three inputs near -1 (within 0.01) take the nominal from the SMR pixel if
    // tolerances are negative and the SMR is visible, else from the current command position; a
    // non-positive range then comes from the camera estimate or defaults to 15. Without cameras a
    // negative range asks for a full hunt.
    public void comboSearch(double nominalAz, double nominalZen,
    						double startRange, double tolerance1,
    						double tolerance2, boolean zentron) throws TrackerException {
        boolean needFullHunt;
        if(cameraDataAvailable()){
        	needFullHunt = false;
        	// Camera is operational: use what it sees of the SMR to fill in missing search parameters
            DataTag[] tags = {
            		new DataTagDouble("target_camera.diag.center_smr.x.value"),
            		new DataTagDouble("target_camera.diag.center_smr.y.value"),
            		new DataTagDouble("target_camera.diag.center_smr.estimated_distance.value")
            };
            Object[] smrdata = readOneTimeData(tags);
            if(nominalAz<-0.99&&nominalAz>-1.01&&nominalZen<-0.99&&nominalZen>-1.01&&startRange<-0.99&&startRange>-1.01){
            	// No nominal and no start range given (all -1)
                DataTag[] tags2 = {
                	new DataTagDouble("servo.data.azimuth.command_pos"),
                	new DataTagDouble("servo.data.zenith.command_pos")
                };
                Object[] startpos = this.readOneTimeData(tags2);
                double smrXpixel = ((Double)smrdata[0]).doubleValue();
                double smrYpixel = ((Double)smrdata[1]).doubleValue();
                startRange = ((Double)smrdata[2]).doubleValue();
                if(smrXpixel>=0 && smrYpixel>0 && startRange>0.0
                	       && tolerance1<0 && tolerance2<0){
                	// Aim at the SMR seen by the camera
                    DataTag[] tags3 = {
                    	new DataTagDouble("servo.data.azimuth.command_pos"),
            			new DataTagDouble("servo.data.zenith.command_pos"),
            			new DataTagDouble("target_camera.compensation.tracking_center_x.value"),
            			new DataTagDouble("target_camera.compensation.tracking_center_y.value"),
            			new DataTagDouble("target_camera.compensation.scale_factor.value")
                    };
			        Object[] sourcesettings = readOneTimeData(tags3);
			        
			        double sourceAz = ((Double)sourcesettings[0]).doubleValue(); 
			        double sourceZen = ((Double)sourcesettings[1]).doubleValue(); 
			        double sourceXpixel = ((Double)sourcesettings[2]).doubleValue();
			        double sourceYpixel = ((Double)sourcesettings[3]).doubleValue();
			        double pixelCalTerm = ((Double)sourcesettings[4]).doubleValue();
			        nominalAz = azimuthFromPixel(smrXpixel,sourceAz,sourceZen,sourceXpixel,pixelCalTerm);
			        nominalZen = zenithFromPixel(smrYpixel,sourceZen,sourceYpixel,pixelCalTerm);
                }else{
                   // Search around the current direction
                   nominalAz = ((Double)startpos[0]).doubleValue();
                   nominalZen = ((Double)startpos[1]).doubleValue();
                }
            }
            if(startRange <= 0.0){
            	// Take the start range from the camera's distance estimate, or a default of 15
            	double smrXpixel = ((Double)smrdata[0]).doubleValue();
            	double smrYpixel = ((Double)smrdata[1]).doubleValue();
            	double smrDistance = ((Double)smrdata[2]).doubleValue();
            	if(smrXpixel>=0 && smrYpixel>=0 && smrDistance>0.0){
            		startRange = smrDistance;
            	}else{
            		startRange = 15.0;
            	}
            }
        }else{
        	needFullHunt = startRange < 0.0;
        }
        forceGesture(nominalAz, nominalZen, startRange, tolerance1, tolerance2,zentron,needFullHunt);
    }
    
    /**
     * The camera data is there when the tracker has video cameras.
     */
    private boolean cameraDataAvailable() throws TrackerException {
        return videoCapable();
    }

    // Same defaults as comboSearch, but all -1 inputs always aim at the SMR pixel, and the search
    // fails when no positive range results.
    public void comboSearchInternal(double nominalAz, double nominalZen, double initial_range)
	throws TrackerException  {
        if(cameraDataAvailable()){
        	// Camera is operational: use what it sees of the SMR to fill in missing search parameters
            DataTag[] tags = {
            		new DataTagDouble("target_camera.diag.center_smr.x.value"),
            		new DataTagDouble("target_camera.diag.center_smr.y.value"),
            		new DataTagDouble("target_camera.diag.center_smr.estimated_distance.value")
            };
            Object[] smrdata = readOneTimeData(tags);
            if(nominalAz<-0.99&&nominalAz>-1.01&&nominalZen<-0.99&&nominalZen>-1.01&&initial_range<-0.99&&initial_range>-1.01){
            	// No nominal and no start range given (all -1): aim at the SMR seen by the camera
                DataTag[] tags2 = {
                	new DataTagDouble("servo.data.azimuth.command_pos"),
                	new DataTagDouble("servo.data.zenith.command_pos"),
                	new DataTagDouble("target_camera.compensation.tracking_center_x.value"),
            		new DataTagDouble("target_camera.compensation.tracking_center_y.value"),
            		new DataTagDouble("target_camera.compensation.scale_factor.value")
                };
                Object[] startpos = this.readOneTimeData(tags2);
                double sourceXpixel = ((Double)smrdata[0]).doubleValue();
		        double sourceYpixel = ((Double)smrdata[1]).doubleValue();
		        initial_range = ((Double)smrdata[2]).doubleValue();
		        double startAz = ((Double)startpos[0]).doubleValue();
		        double startZen = ((Double)startpos[1]).doubleValue();
		        double startXpixel = ((Double)startpos[2]).doubleValue();
		        double startYpixel = ((Double)startpos[3]).doubleValue();
		        double pixelCalTerm = ((Double)startpos[4]).doubleValue();
		        nominalAz = azimuthFromPixel(sourceXpixel,startAz,startZen,startXpixel,pixelCalTerm);
		        nominalZen = zenithFromPixel(sourceYpixel,startZen,startYpixel,pixelCalTerm);  
            }else if(initial_range <= 0.0){
            	// Take the start range from the camera's distance estimate, or a default of 15
            	double sourceXpixel = ((Double)smrdata[0]).doubleValue();
            	double sourceYpixel = ((Double)smrdata[1]).doubleValue();
            	double smrDistance = ((Double)smrdata[2]).doubleValue();
            	if(sourceXpixel>=0 && sourceYpixel>=0 && smrDistance>0.0){
            		initial_range = smrDistance;
            	}else{
            		initial_range = 15.0;
            	}
            }
            // Also catches NaN, since NaN > 0.0 is false.
            if(!(initial_range > 0.0)){
            	throw new TrackerException("No target in field of view");
            }
            // A camera is present here, so forceGesture is never asked for a full hunt (its last
            // argument is false), and the tolerances are always -1.
            forceGesture(nominalAz, nominalZen, initial_range, -1.0, -1.0, true, false);
        }  else{
        	// No camera to guess the nominal from, so do a full hunt
        	forceGesture(nominalAz, nominalZen, initial_range, -1.0, -1.0, true, true);
        }
    }
    
    private Object[] waitForTargetData(DataTag[] tags) throws TrackerException {
    	return(waitForTargetData(tags,false));
    }
    
    // Waits 500 ms, then polls for up to 3.5 s: returns null at once for target state 2 with
    // status 0 unless waitIfIdle is set, and stops on non-NaN, non-zero pixels with a count of at
    // least 1. The last read is returned when the pixels were valid or the PSD is at least 0.05
    // percent.
    private Object[] waitForTargetData(DataTag[] tags,boolean waitIfIdle) throws TrackerException {
    	long timeReady = System.currentTimeMillis();
        long maxWaitTime = 3500;
        double quality = 0.0;
        Object[] smrdata = null;
        boolean smrDataNotAvailable =  false;
        try{
        	Thread.sleep(500);  // Give it time to get out of idle to measuring
		} catch( InterruptedException ie) {
		}
        while( System.currentTimeMillis() - timeReady <=  maxWaitTime){
        	smrDataNotAvailable = false;
	        smrdata = readOneTimeData(tags);
	        double x = ((Double)smrdata[0]).doubleValue();
	        double y = ((Double)smrdata[1]).doubleValue();
	        long r = ((Long)smrdata[2]).longValue();
	        quality = ((Double)smrdata[5]).doubleValue() * 100.0;
	        int tstate =((Long)smrdata[8]).intValue();
	        int status = ((Integer)smrdata[4]).intValue();
	        if(waitIfIdle == false && tstate ==2 && status ==0){
	        	// Target lost
	        	return(null);
	        }
	        if( !Double.isNaN(x) && !Double.isNaN(y) && x != 0.0 && y != 0.0 && r >= 1){
	        	break;
	        }
	        smrDataNotAvailable = true;
        }  
        // Example: PSD fraction 0.001 gives quality 0.1, enough to return the data even without
        // valid pixels.
        if(null != smrdata && (!smrDataNotAvailable || !(quality < 0.05))){
	        log("Time to get CAM data after a move = "+(System.currentTimeMillis() - timeReady)+ " millis");
	        return(smrdata);
        }
        throw new TrackerException("No target in field of view");
	}
    
    // Passes only when the last angular accuracy check ran at or after the zero-correct moment,
    // found as now − (uptime − zero-correct time), and reported pass. Example: uptime 3600 s and
    // zero-correct at 600 s mean the check must be at most 3000 s old.
    public boolean didAACPassSinceInitialization() throws TrackerException{
    	// Get the last Angular Accuracy Check run, the timestamp, and the pass/fail status.
    	boolean bPassed = false;
    	String appName = "AngularAccuracy" ;
    	ApplicationResults ars = applicationResults(appName);
    	long seconds = ars.getTime();
    	Date dateTime = new Date(seconds*1000);
    	log("Last AAC: "+ars.getResult()+", ran @ : "+ars.getTime()+" Date: "+dateTime.toString()+" (Details:"+ars.getDetails()+")");
    	// Get how long the tracker has been powered on and when it was initialized, in secs
    	Object[] tprofiles = readStartupTimes();
    	if(null != tprofiles){
    	   	if( ! ((Boolean)tprofiles[0]).booleanValue() ){
    	   		log("Failed to get the tracker start up time. Possible communication issue.");
    	   		throw(new TrackerException("Failed to determine when tracker was turned on possibly due to communication/network issue."));
    	   	}
    	   	
    	   	long systime = ((Long)tprofiles[1]).longValue();
    	   	long currsystime = System.currentTimeMillis();
    	   	long zerotime = -1;
    	   	int systemzerostatus = 1;
    	   	if( tprofiles.length > 2){
    	   		zerotime = ((Long)tprofiles[2]).longValue();
    	   		systemzerostatus = ((Integer)tprofiles[3]).intValue();
    	   	}
    	   	Date timeFrompowerOn = new Date(currsystime - (systime * 1000));
    	   	log("Tracker Powered on since @ "+systime+" seconds, in other words @ "+timeFrompowerOn.toString());
    	   	if(0 != systemzerostatus){
    	   		log("Tracker is not initialized yet!");
    	   	}else{
    	   		timeFrompowerOn = new Date(currsystime - (systime-zerotime) * 1000);
    	   		log("Tracker initialized @ "+zerotime+" seconds since powered on, in other words @ "+timeFrompowerOn.toString());  
    	   		if( seconds * 1000 >= (currsystime - (systime-zerotime) * 1000)){
    	   				if(ars.getResult().trim().equalsIgnoreCase("pass")){
    	   					bPassed = true;
    	   					log("Last AAC since initializing the tracker passed, so OK to use the tracker :) .");
    	   				}else{
    	   					bPassed = false;
    	   					log("Last AAC that was run after initializing the tracker failed. Re-run AAC.");
    	   				}
    	   		}else{
    	   			bPassed = false;
    	   			log("Tracker accuracy is not checked since initializing the tracker. Run AAC.");
    	   		}
    	   	}
    	}
    	return(bPassed);
    }
    
    // Returns {true, OS-init time, zero-correct time, its status}; element 0 is the success flag
    // that callers test.
    private Object[] readStartupTimes() throws TrackerException{
    	//they are: system.os_init.time.value
	    //          system.zero_correct.time.value
	    //          system.zero_correct.time.status
    	DataTag[] tsyastttags = {
    		new  DataTagUnsigned32("system.os_init.time.value"),
    		new  DataTagUnsigned32("system.zero_correct.time.value"),
    		new  DataTagUnsigned16("system.zero_correct.time.status")
    	};
    	Object[] tprofiles = readOneTimeData(tsyastttags);
    	if( null != tprofiles ){
    		return(new Object[] {new Boolean(true),(Long)tprofiles[0],tprofiles[1],tprofiles[2]});
    	}else{
    		return(null);
    	}
    }
    
    public boolean isNoUICompCalCapable() throws TrackerException {
        try {
            // Any exception, including one from getCompItClass() itself, yields false. A null
            // parameter list looks up the no-argument method.
            getCompItClass().getMethod("isNoUICompCalCapable", null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    // Battery 1 or 2 counts as present when its percent-remaining status is 0; async alarms and
    // alarm configs 1 and 2 depend on this.
    private boolean isBatteryPresent(int battNum) throws TrackerException {
        if (battNum < 1 || battNum > 2) {
            throw new UnsupportedFeatureException("Unknown battery number");
        }
        DataTag[] battStatusTags = { new DataTagUnsigned16(
                "system.power.battery" + battNum + ".percent_remaining.status") };
        Object[] val = readOneTimeData(battStatusTags);
        int battStatus = ((Integer) val[0]).intValue();
        if (battStatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    // Reads the status twice: once for presence and once with the value, where a non-zero status
    // throws.
    public int batteryChargeRemaining(int battNum) throws TrackerException {
        if (!isBatteryPresent(battNum)) {
            throw new InternalDeviceFailureException("Battery not present");
        }
        DataTag[] battChargeTags = {
                new DataTagUnsigned32("system.power.battery" + battNum + ".percent_remaining.value"),
                new DataTagUnsigned16("system.power.battery" + battNum + ".percent_remaining.status") };
        Object[] val = readOneTimeData(battChargeTags);
        int battStatus = ((Integer) val[1]).intValue();
        if (battStatus != 0) {
            throw new InternalDeviceFailureException("Battery error");
        }
        return ((Long) val[0]).intValue();
    }

    // Checks the password with a short second login as factory to trackerAddress; success sets
    // factoryLoggedIn, which lets factoryDisconnect() and factoryConnect run for other sessions. A
    // failed login throws PermissionException and leaves the main link open.
    public void factoryDisconnect(String factoryPass) throws TrackerException {
        Ftp ftp = null;
        try{
            ftp = new Ftp();
            try{
                ftp.connect(trackerAddress,"factory",factoryPass);
                // factory password accepted
                factoryLoggedIn = true;
                // close factory login 
                ftp.disconnect();
                ftp = null;
            } catch (FtpException e){
                throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
            }    
        } finally {
                ftp = null;
        }
        factoryDisconnect();
    }
    
    // Uses the larger alarm register: above 0x100 gives 3, bit 0x10 (FULLY_DISCHARGED) gives 2,
    // bit 0x80 (INITIALIZED) clear gives 1, else 0; an absent battery gives 4. Example: 0x90 and
    // 0x20 take 0x90, which has 0x10 set, giving 2.
    public int batteryState(int battNum) throws TrackerException {
        if (!isBatteryPresent(battNum)) {
            return 4;
        }
        DataTag[] alarm_tags = {
                new DataTagUnsigned32("system.power.battery" + battNum + ".alarm1.value"),
                new DataTagUnsigned32("system.power.battery" + battNum + ".alarm2.value"),
                new DataTagUnsigned16("system.power.battery" + battNum + ".alarm1.status"),
                new DataTagUnsigned16("system.power.battery" + battNum + ".alarm2.status"), };
        Object[] val = readOneTimeData(alarm_tags);
        int alarm1Status = ((Integer) val[2]).intValue();
        int alarm2Status = ((Integer) val[3]).intValue();
        if (alarm1Status != 0 || alarm2Status != 0) {
            throw new InternalDeviceFailureException("Battery error");
        }
        int alarm1 = ((Long) val[0]).intValue();
        int alarm2 = ((Long) val[1]).intValue();
        int alarmReg = (alarm1 > alarm2) ? alarm1 : alarm2;
        if (alarmReg > 0x100) {
            return 3;
        } else if ((alarmReg & 0x10) != 0) {
            return 2;
        } else if ((alarmReg & 0x80) == 0) {
            return 1;
        } else {
            return 0;
        }
    }
    
    // On writes 2 and off writes 1, the PowerButtonState values.
    public void changePowerButtonState(boolean on) throws TrackerException {
    	long pwrButtonMode =  2;
        DataTag[] tgts = { new DataTagUnsigned32("system.power.button.value") };
        if(on == false){
        	pwrButtonMode = 1;
        }
        Object[] vals = { new Long(pwrButtonMode) };
        writeOneTimeData(tgts, vals);
        // Save the setting on the tracker; allow up to 3 minutes for the command to finish.
        trackerCommand("savecfg power_psoc",180000);
    }
    
    public boolean powerButtonState() throws TrackerException {
    	DataTag[] tgts = { new DataTagUnsigned32("system.power.button.value") };
    	return ((((Long)readOneTimeData(tgts)[0])).longValue() ==  2);
    }
    
    /**
     * Make Ftp connection
     */
    private void connectFtp(String host, String user, String pwd)
            throws ConnectFailedException {
        // A bare login with no type check, user level or application list; it clears
        // factoryLoggedIn, so a factory password check must be repeated after reconnecting.
        ftp = new Ftp();
        try {
            ftp.connect(host, user, pwd);
            connected = true;
            disconnected = false;
            factoryLoggedIn = false;
        } catch (FtpException e) {
            ftp = null;
            throw new ConnectFailedException(e.toString());
        }
    }

    /**
     * Close Ftp connection
     */
    private void disconnectFtp() throws DisconnectFailedException {
        // Only a clean disconnect clears ftp and the cached configurations and sets disconnected;
        // I/O and no-response errors are ignored and leave those fields unchanged.
        try {
            ftp.disconnect();
            ftp = null;
            disconnected = true;
            connected = false;

            measureCfg1 = null;
            dataTags1 = null;
            measureCfg2 = null;
            dataTags2 = null;
            measureCfg3 = null;
            dataTags3 = null;
        } catch (FtpIOException c) {
            // client side Ftp said it was fine
        } catch (FtpNoResponseException c) {
            // server did not respond
        } catch (FtpException e) {
            throw new DisconnectFailedException();
        }
    }

    /**
     * Reboots the tracker and reconnects to it afterwards.
     */
    public void reboot() throws TrackerException {
        // Opens a second connection, closes the main one, sends reboot over the second, then
        // reconnects the main link with connectFtp: at once if the reboot command failed,
        // otherwise after 30 s with up to 15 tries 10 s apart. It throws unless the reboot was
        // sent and the reconnect worked.
        synchronized(this){
            rebooting = true;
        }
    	try {
	        Ftp newFtp = null;
	        String lname = "user";
	        String lpass = "";
	        // The login name follows the current privilege, read while the main link is still
	        // open; the same credentials are used to reconnect.
	        if(factoryPrivilege()){
	        	// log in as factory when the current session has factory privilege
	        	lname = "factory";
	        	lpass = "<factory-password>";
	        }
	        newFtp = new Ftp();
        	try {
	        	if (newFtp != null){
	               	newFtp.connect(trackerAddress,lname,lpass);
	            }
        	}catch(FtpException e1){
        		throw new TrackerException("Failed to establish communications to reboot tracker");
        	}
	        // The reboot is sent over the separate connection, so the current one can be closed.
	        try{
	        	disconnectFtp();
	        }catch(Exception e){}
	        String al1 = "Failed to reboot tracker.";
	        boolean bAlive = true;  // Start out w/ connection.
	        boolean recon = false; 
	        int non_Responsive_timeout = 10000; // # of millis  =  10 sec;
	        try {
	        	if (newFtp != null){
	        		int code = newFtp.command("reboot", non_Responsive_timeout);
	        		if (code != 200){
	        			throw _$11997(ftp,code);
	        		}
	            }
	        }catch (Exception e1) {
	        	bAlive = false;
	        	if (newFtp != null){
	        		try {
	        			newFtp.disconnect();
	        		} catch (FtpException e) {
	        		}
	        	}
	        }	finally {
	        	newFtp = null;
	        	// If the reboot command failed, reconnect right away. Otherwise wait
	        	// 30 seconds, then try to reconnect up to 15 times, 10 seconds apart.
	        	if(bAlive == false){
	        		try {
	        			connectFtp(trackerAddress,lname,lpass);
	        			recon = true;
	        		} catch (Exception e2){
	        			recon = false;
	        			al1 = "Failed to reboot tracker. Communications Failed. Please try to reconnect to the tracker again";
	        		}	
	        	}else{
		        	try{
		        		Thread.sleep(30000);
		        	} catch( InterruptedException ie) {
		        	}
		        	int numTries = 0;
		        	while(recon == false && numTries < 15){
		        	  try {
		        		connectFtp(trackerAddress,lname,lpass);
		        		recon = true;
		        	  } catch (Exception e2){
		        		recon = false;
		        		al1 = "Failed to connect to tracker after rebooting. Communications Failed. Please try to reconnect to the tracker again";
			        	try{
			        		Thread.sleep(10000);
			        	} catch( InterruptedException ie) {
			        		
			        	}
		        	  }finally{
		        		  numTries++;
		        	  }
		        	}  
	        	}
	        	if (! (bAlive && recon)){
	            	throw new TrackerException(al1);
	            }
	        }
        }finally {
            synchronized(this){
                rebooting = false; 
            }
        }
    }

    // Raw firmware word stored by each readFirmwareVersion call; initializeLineJump logs it.
    private long mcuFirmwareVersion = 0;

    // Bit values of system.serial_type tested by wirelessCapable, videoCapable and
    // gesturesCapable.
    public static class TrackerCapabilities
    {
        public final static int WIRELESS = 0x0001;

        public final static int VIDEO = 0x0004;

        public final static int GESTURES = 0x0008;
    }

    // Values written by changePowerButtonState and tested by powerButtonState.
    public static class PowerButtonState
    {
        public final static int OFF = 0x0001;

        public final static int ON = 0x0002;
    }

    // Bit values of the battery alarm registers; batteryState tests FULLY_DISCHARGED and
    // INITIALIZED.
    public static class BatteryStateInformation
    {
        public final static int FULLY_DISCHARGED = 0x0010;

        public final static int FULLY_CHARGED = 0x0020;

        public final static int DISCHARGING = 0x0040;

        public final static int INITIALIZED = 0x0080;

        public final static int REMAINING_TIME_ALARM = 0x0100;

        public final static int REMAINING_CAPACITY_ALARM = 0x0200;

        public final static int TERMINATE_DISCHARGE_ALARM = 0x0800;

        public final static int OVER_TEMP_ALARM = 0x1000;

        public final static int TERMINATE_CHARGE_ALARM = 0x4000;

        public final static int OVER_CHARGED_ALARM = 0x8000;
    }

    public static class FollowMeMode
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    public static class GestureRecognitionMode
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    // AppRec starts at NEVER_RUN and switches to RUNNING when an application is set.
    public static class ApplicationExitCode
    {
        public final static int CLOSED = 0;

        public final static int CANCELLED = 1;

        public final static int RUNNING = 2;

        public final static int NEVER_RUN = 3;

        public final static int UNSUPPORTED = 4;
    }

    // applicationResults maps these codes to Pass, Fail and Recommendation.
    public static class ApplicationResultCode
    {
        public final static int PASS = 0;

        public final static int FAIL = 1;

        public final static int RECOMMANDATION = 2;
    }

    public static class EncoderImproveState
    {
        public final static int DISABLE = 0;

        public final static int ENABLE = 1;
    }

    public static class ADMVelocityCompState
    {
        public final static int DISABLE = 0x0000;

        public final static int ENABLE = 0x0001;
    }

    public static class ADMAutoAdjustState
    {
        public final static int DISABLE = 0x0000;

        public final static int ENABLE = 0x0001;
    }

    public static class OnTrackerTargetThermalCompState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;
    }

    public static class SmartWarmUpState
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    public static class PayloadThermalCompState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;
    }

    public static class AutoGainAdjustState
    {
        public final static int DISABLE = 0x0000;

        public final static int ENABLE = 0x0001;
    }

    public static class AzPostThermalCompState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;
    }

    public static class AlarmOutput
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    // Values of system.smart_warmup.state; readyToInitialize refuses on IN_PROGRESS.
    public static class SMART_WARMUP_STATE
    {
        public final static int DEFAULT = 0, IN_PROGRESS = 1, DONE = 2, TERMINATE = 3, ERROR = 4;
    }

    public static class TRACKER_TYPE
    {
        public final static int VANTAGES = 2;
    }

    public static class ADM_ALIGNMENT
    {
        public final static int PEAK = 0;

        public final static int COLINEAR = 1;
    }

    public static class ADMState
    {
        public final static int FINE = 0x0000;

        public final static int COARSE = 0x0001;

        public final static int FORCED_FINE = 0x0002;

        public final static int FORCED_COARSE = 0x0003;

        public final static int ERROR = 0x0004;
    }

    public static class TrackerOrientation
    {
        public final static int Z_UP = 0;

        public final static int Z_DOWN = 1;

        public final static int Y_UP = 2;

        public final static int Y_DOWN = 3;

        public final static int X_DOWN = 4;

        public final static int X_UP = 5;
    }

    public static class TempSensorType
    {
        public final static int NONE = 0;

        public final static int AIR = 1;

        public final static int MATERIAL = 2;
    }

    // Values of target.state; targetPresent tests TARGET_PRESENT.
    public static class TargetState
    {
        public final static int NO_TARGET = 0;

        public final static int MARGINAL_TARGET = 1;

        public final static int TARGET_PRESENT = 2;
    }

    // Values of system.distance_mode, decoded by _$12092.
    public static class DistanceMeasureMode
    {
        public final static int USER_SPECIFIED = 0x0000;

        public final static int IFM_ONLY = 0x0001;

        public final static int IFM_SET_BY_ADM = 0x0002;

        public final static int ADM_ONLY = 0x0003;
    }

    // Values of target.type, decoded by _$12091.
    public static class TypeOfTarget
    {
        public final static int SMR_3_2 = 0x0000;

        public final static int MIRROR = 0x0001;

        public final static int SMR_1_2 = 0x0002;

        public final static int SMR_7_8 = 0x0003;

        public final static int SMR_USER = 0x0004;

        public final static int SMR_3_2_WINDOWED = 0x0005;

        public final static int SMR_7_8_WINDOWED = 0x0006;
    }

    public static class FBSightMode
    {
        public final static int FRONTSIGHT = 0x0000;

        public final static int BACKSIGHT = 0x0001;
    }

    // Zero means on, as trackingOn expects.
    public static class TrackingMode
    {
        public final static int ON = 0x0000;

        public final static int OFF = 0x0001;
    }

    // isTargetLocked needs ON; initialized accepts OFF or ON.
    public static class MotorState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;

        public final static int FULL_MANUAL_CONTROL = 0x0002;

        public final static int TORQUE_MANUAL_CONTROL = 0x0003;

        public final static int FAILED = 0x0004;

        public final static int NEVER_INITIALIZED = 0x0005;

        public final static int FULL_MANUAL_FAILED = 0x0006;

        public final static int FULL_MANUAL_NEVER_INITIALIZED = 0x0007;

        public final static int INITIALIZING = 0x0008;
    }

    public static class InternalTemperatureStability
    {
        public final static int NOT_STABLE = 0x0000;

        public final static int STABLE = 0x0001;

        public final static int CANNOT_DETERMINE_STABILITY = 0x0002;
    }

    public static class ControlState
    {
        public final static int OFF = 0x0000;

        public final static int ON_UNLOCKED = 0x0001;

        public final static int ON_LOCKED = 0x0002;

        public final static int MANUAL = 0x0003;

        public final static int ERROR = 0x0004;
    }

    public static class PointBeamState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0002;

        public final static int ERROR = 0x0004;
    }

    // The numbering used by _$12138 and _$12141.
    public static class AlarmSelect
    {
        public final static int NONE = 0x0000;

        public final static int DEVIATION = 0x0001;

        public final static int HIGH = 0x0002;

        public final static int LOW = 0x0003;
    }

    // Source values written by the weather change methods.
    public static class InputSelect
    {
        public final static int NO_SELECTION = 0x0000;

        public final static int HARDWARE_INPUT = 0x0001;

        public final static int MANUAL_INPUT = 0x0002;
    }

    // Bits of the 16-bit status tags; the checks in this class test several of them by their
    // numeric values.
    public static class StatusBits
    {
        public final static int DATA_ERROR = 0x0001;

        public final static int DATA_INACCURATE = 0x0002;

        public final static int DATA_HARDWARE_ERROR = 0x0004;

        public final static int DATA_HARDWARE_INACCURATE = 0x0008;

        public final static int DATA_NOT_COMPENSATED = 0x0010;

        public final static int DATA_NOT_INITIALIZED = 0x0020;

        public final static int DATA_MANUAL = 0x0040;

        public final static int DATA_DISABLED = 0x0080;

        public final static int DATA_DEFAULT = 0x0100;

        public final static int DATA_SUPPORTING_DATA_INACCURATE = 0x0200;

        public final static int DATA_SUPPORTING_DATA_ERROR = 0x0400;
    }

    /**
     * Sends a force gesture command and, when limits are given, checks that the target
     * was found within those limits of the nominal direction.
     */
    private void forceGesture(double azimuth, double zenith, double distance, double azimuthLimit,
        double zenithLimit, boolean searchForTarget, boolean firstGesture) throws TrackerException
    {
        // Needs firmware 1.1.24 or later. Records the encoder readings, sends force_gesture (full
        // hunt) or force_gesture2 with optional distance, limits (firmware 1.2 or later, both
        // positive) and --no_spiral when no search is wanted, then requires a target. With both
        // limits positive it compares the found direction with the nominal, moving back and
        // throwing when outside.
        if (!isFirmwareAtLeast1_1_24())
        {
            throw new TrackerException("Please upgrade firmware to 1.1.24 or later version to use this API");
        }
        DataTag[] encoderTags = {new DataTagDouble("position_device.azimuth_encoder.reading.value"),
            new DataTagDouble("position_device.zenith_encoder.reading.value")};
        Object[] encoderValues = readOneTimeData(encoderTags);
        double[] nominal = new double[2];
        nominal[0] = (Double) encoderValues[0];
        nominal[1] = (Double) encoderValues[1];

        // Example: forceGesture(1.0, 1.5, 8.0, -1, -1, false, false) on firmware 1.2 sends
        // "force_gesture2 1.0 1.5 --distance 8.0 --no_spiral --use_tracking_center".
        String command = firstGesture ? "force_gesture " : "force_gesture2 ";
        command = command + azimuth + " " + zenith;
        if (distance > 0.0)
        {
            command = command + " --distance " + distance;
        }
        if (supportsGestureLimits())
        {
            log("Add azimuth/zenith limits as parameters to force_gesture2 command");
            if (azimuthLimit > 0.0 && zenithLimit > 0.0)
            {
                command = command + " --azimuth_limit " + azimuthLimit + " --zenith_limit " + zenithLimit;
            }
        }
        command = command + (!searchForTarget ? " --no_spiral" : "");
        trackerCommand(command + " --use_tracking_center", 25000);

        if (searchForTarget)
        {
            DataTag[] admTags = new DataTag[1];
            admTags[0] = new DataTagUnsigned32("position_device.adm.state");
            if (((Long) readOneTimeData(admTags)[0]).intValue() != 10)
            {
                if (distance > 0.0)
                {
                    // Runs a spiral unless the ADM state reads 10, with the distance, or 15 when
                    // none is known, as the second argument and a 5 s timeout.
                    search(0.025, distance, 5000);
                } else
                {
                    search(0.025, 15.0, 5000);
                }
            }
        }
        if (!targetPresent())
        {
            throw new TrackerException("Cameras failed to find target");
        }

        if (azimuthLimit > 0.0 && zenithLimit > 0.0)
        {
            double[] actual = new double[2];
            // Negative angles mean no nominal was given, so the encoder readings before and after
            // the move are compared; otherwise the given angles are compared with the corrected
            // target angles.
            if (azimuth < 0.0 && zenith < 0.0)
            {
                Object[] values = readOneTimeData(encoderTags);
                actual[0] = (Double) values[0];
                actual[1] = (Double) values[1];
            } else
            {
                nominal[0] = azimuth;
                nominal[1] = zenith;
                Object[] values = readOneTimeData(new DataTag[] {
                    new DataTagDouble("target.corrected.azimuth.value"),
                    new DataTagDouble("target.corrected.zenith.value")});
                actual[0] = (Double) values[0];
                actual[1] = (Double) values[1];
            }
            // Folding removes the 2π wrap: 6.2 and 0.1 become about −0.083 and 0.1, a difference
            // of about 0.183 instead of 6.1.
            double nominalAz = Math.IEEEremainder(nominal[0], 2.0 * Math.PI);
            double nominalZen = Math.IEEEremainder(nominal[1], 2.0 * Math.PI);
            double actualAz = Math.IEEEremainder(actual[0], 2.0 * Math.PI);
            double actualZen = Math.IEEEremainder(actual[1], 2.0 * Math.PI);
            double deltaAz = Math.abs(actualAz - nominalAz);
            double deltaZen = Math.abs(actualZen - nominalZen);
            log("Delta from Nominal : (" + deltaAz + ", " + deltaZen + ")");
            if (deltaAz > azimuthLimit || deltaZen > zenithLimit)
            {
                log("Moving back to NOMINAL location");
                if (azimuth < 0.0 && zenith < 0.0)
                {
                    trackerCommand("moveaxis " + nominal[0] + " " + nominal[1] + " a", 15000);
                } else
                {
                    move(nominal[0], nominal[1], distance, false);
                }
                throw new TrackerException("Cameras failed to find target within the specified tolerance");
            }
        }
    }

    /** True when the MCU firmware is 1.1.24 or later. */
    private boolean isFirmwareAtLeast1_1_24() throws TrackerException
    {
        // Example: 1.0.30 gives false, 1.1.24 true and 2.0.0 true.
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] == 1 && version[2] < 24)
        {
            return false;
        }
        return true;
    }

    /** True when the MCU firmware is 1.2 or later. */
    private boolean isFollowMeSupported() throws TrackerException
    {
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 2)
        {
            return false;
        }
        return true;
    }

    // Each call reads the firmware word again and stores it; all version checks go through here.
    private int[] readFirmwareVersion() throws TrackerException
    {
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.version.mcu_firmware.num.value");
        mcuFirmwareVersion = (Long) readOneTimeData(tags)[0];
        return convertToVersionNumber(mcuFirmwareVersion);
    }

    public boolean isFollowMeCapable() throws TrackerException
    {
        return isFollowMeSupported();
    }

    public boolean isFollowMeOn() throws TrackerException
    {
        // Older firmware reports off instead of failing.
        if (!isFollowMeSupported())
        {
            return false;
        }
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target_camera.use_smartlock_on_beam_break");
        return ((Long) readOneTimeData(tags)[0]).intValue() == 1;
    }

    public void changeFollowMeState(boolean on) throws TrackerException
    {
        if (!isFollowMeSupported())
        {
            throw new TrackerException("Please upgrade firmware to 1.2.0 or later version to use this API");
        }
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target_camera.use_smartlock_on_beam_break");
        if (on)
        {
            writeOneTimeData(tags, new Object[] {Long.valueOf(1L)});
        } else
        {
            writeOneTimeData(tags, new Object[] {Long.valueOf(0L)});
        }
        trackerCommand("savecfg", 15000);
    }

    public double getFollowMeSearchRadius() throws TrackerException
    {
        if (!isFollowMeSupported())
        {
            throw new TrackerException("Please upgrade firmware to 1.2.0 or later version to use this API");
        }
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagDouble("target_camera.smartlock_search_radius_from_center_distance");
        return (Double) readOneTimeData(tags)[0];
    }

    public void changeFollowMeSearchRadius(double radius) throws TrackerException
    {
        if (!isFollowMeSupported())
        {
            throw new TrackerException("Please upgrade firmware to 1.2.0 or later version to use this API");
        }
        // Accepts 0 to 20 inclusive, then saves the configuration.
        if (radius >= 0.0 && radius <= 20.0)
        {
            DataTag[] tags = new DataTag[1];
            tags[0] = new DataTagDouble("target_camera.smartlock_search_radius_from_center_distance");
            writeOneTimeData(tags, new Object[] {Double.valueOf(radius)});
            trackerCommand("savecfg", 15000);
            return;
        }
        throw new TrackerException("Search radius given is out of range (must be in range from 0.0-20.0 meters)");
    }

    /** True when the firmware accepts azimuth/zenith limits on the gesture command (1.2 or later). */
    private boolean supportsGestureLimits() throws TrackerException
    {
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 2)
        {
            return false;
        }
        return true;
    }

    /** True when the MCU firmware is 1.2 or later. */
    private boolean isFirmwareAtLeast1_2() throws TrackerException
    {
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 2)
        {
            return false;
        }
        return true;
    }

    // Loads application classes from the jars in jarCache. setAppName picks one record's jar list
    // and makes sure its jars are open, downloading tracker jars to temporary files; findClass
    // then searches every cached jar, so classes from earlier applications stay reachable until
    // the cache is cleared.
    private class JarClassLoader extends SecureClassLoader
    {
        /**
         * Jar list of the last loaded application; getResource chooses from it.
         */
        private String[] jarNames = null;

        /**
         * Dotted tracker address, resolved once per loader.
         */
        private String remoteHost = null;

        public JarClassLoader()
        {
        }

        public void setAppName(String appName) throws ClassNotFoundException, TrackerException,
            FtpException
        {
            // Tries the record's preferred source first and the other one if a jar cannot be
            // loaded; a second failure propagates.
            AppRec rec = _$11928(appName);
            if (rec == null)
                throw new ClassNotFoundException(appName);

            boolean isLocal = rec.readFromLocal;

            try
            {
                loadJars(rec, isLocal);

            } catch (ClassNotFoundException cnfe)
            {
                loadJars(rec, !isLocal);
            }
        }

        /**
         * Slot 1 of jarFileName holds local paths and slot 0 tracker names; a missing slot throws
         * ClassNotFoundException so setAppName can try the other. Cached jars are skipped, and new
         * ones enter the cache only after the whole list opened, so a failure leaves the cache
         * unchanged.
         */
        private void loadJars(AppRec rec, boolean isLocal) throws ClassNotFoundException,
            TrackerException, FtpException
        {
            JarURLConnection connection = null;
            JarFile tmpjarfile = null;

            String[] tmpjarnames = null;
            if (isLocal)
            {
                tmpjarnames = (String[]) rec.jarFileName[1];
            } else
            {
                tmpjarnames = (String[]) rec.jarFileName[0];
                resolveRemoteHost();
            }

            if (tmpjarnames == null)
            {
                System.err.println("tmpjarnames == null");
                throw new ClassNotFoundException(
                    "Application cannot be found in either local jars or in Tracker firmware");
            }
            int cnt = tmpjarnames.length;

            ArrayList tmpjarfiles = new ArrayList(10);
            ArrayList tmpjarlists = new ArrayList(10);

            URL url;
            for (int i = 0; i < cnt; i++)
            {
                tmpjarfile = (JarFile) jarCache.get(tmpjarnames[i]);
                if (tmpjarfile != null)
                {
                    // already loaded jar file
                    continue;
                }

                try
                {
                    if (isLocal)
                    {
                        // Local jars resolve under _$11721, the tracker.jar folder, followed by
                        // the apps path and jar name.
                        url = new URL("jar:file:/" + _$11721 + tmpjarnames[i] + "!/");

                    } else
                    {
                        String tempDir = System.getProperty("java.io.tmpdir");
                        String name = new File(tempDir, randomJarFileName()).getPath();
                        // readFile downloads over the main link, so it needs an idle interface;
                        // the temporary path is recorded so clearJarCache deletes it.
                        readFile(name, tmpjarnames[i]);
                        url = new URL("jar:" + new File(name).toURI() + "!/");
                        tmpDownloadedJarsPath.add(name);
                    }

                    connection = (JarURLConnection) url.openConnection();
                    // With caching off the connection returns its own JarFile, which clearJarCache
                    // can close.
                    connection.setUseCaches(false);
                    connection.connect();
                    tmpjarfile = connection.getJarFile();
                    tmpjarfiles.add(tmpjarfile);
                    tmpjarlists.add(tmpjarnames[i]);

                } catch (Exception e)
                {
                    System.err
                        .println("jar downloading error for jar name : " + tmpjarnames[i]
                            + " exception = " + e.toString() + " msg = " + e.getMessage());
                    ClassNotFoundException tmp = new ClassNotFoundException(
                        "Error with JAR file downloading: " + tmpjarnames[i]);
                    throw tmp;
                }

            }

            jarNames = tmpjarnames;

            for (int i = 0; i < tmpjarlists.size(); i++)
            {
                jarCache.put(tmpjarlists.get(i), tmpjarfiles.get(i));
            }

            // debug code: counts the loaded jars, the count is not used
            int c = 0;
            for (Iterator iter = jarCache.values().iterator(); iter.hasNext();)
            {
                JarFile element = (JarFile) iter.next();
                c++;
            }

        }

        /**
         * Resources under the utility package come from the first jar whose name contains utility,
         * all others from the first jar without it; the URL points into that jar's file, and any
         * error returns null.
         */
        public URL getResource(String name)
        {
            try
            {
                boolean toolmode = false;

                if (name.startsWith("smx/tracker/appskeystone/utility"))
                {
                    toolmode = true;
                }

                JarFile jfile = null;
                String[] jarnames = jarNames;
                int size = jarnames.length;
                int i;
                // utility resources come from the utility jar, all others from the first non-utility jar
                for (i = 0; i < size; i++)
                {
                    if (toolmode)
                    {
                        if (jarnames[i].indexOf("utility") != -1)
                        {
                            break;
                        } else
                            continue;
                    } else
                    {
                        if (jarnames[i].indexOf("utility") == -1)
                        {
                            break;
                        } else
                            continue;
                    }
                }

                jfile = (JarFile) jarCache.get(jarnames[i]);

                if (jfile == null)
                {
                    return null;
                }

                URL rturl = new URL("jar:" + new File(jfile.getName()).toURI() + "!/" + name);

                return rturl;
            } catch (Exception e)
            {
                System.err.println("ex = " + e.getMessage() + "\ntostr = " + e.toString());
                return null;
            }
        }

        /**
         * Searches every cached jar and returns the first stream found; map order decides which
         * jar wins for duplicate names.
         */
        public InputStream getResourceAsStream(String name)
        {
            try
            {
                ZipEntry entry = null;
                JarFile jfile = null;
                InputStream resstream = null;

                for (Iterator iter = jarCache.values().iterator(); iter.hasNext();)
                {
                    jfile = (JarFile) iter.next();
                    entry = new ZipEntry(name);

                    resstream = jfile.getInputStream(entry);

                    if (resstream != null)
                    {
                        return resstream;
                    }
                }
                return null;

            } catch (IOException e)
            {
                System.err.println("ex = " + e.getMessage() + "\nnew getResource failed bcoz of Exception : "
                    + e.toString());
                return null;
            }
        }

        /**
         * Searches all cached jars for the name with dots replaced by slashes plus .class, so
         * a.b.C becomes a/b/C.class, and defines the class in this loader. Every failure becomes
         * ClassNotFoundException.
         */
        public Class findClass(String name) throws ClassNotFoundException
        {
            try
            {
                // Transform class name into file name
                String filename = name.replace('.', '/') + ".class";

                // First look for a file with this name in the JAR file
                ZipEntry entry = null;
                JarFile jfile = null;
                InputStream jstream = null;

                for (Iterator iter = jarCache.values().iterator(); iter.hasNext();)
                {
                    jfile = (JarFile) iter.next();
                    entry = new ZipEntry(filename);

                    jstream = jfile.getInputStream(entry);

                    if (jstream != null)
                    {
                        break;
                    }
                }

                if (jstream == null)
                {
                    throw new ClassNotFoundException("No Class found by name : " + name);
                }
                // Read the class bytes
                byte[] classbytes = readStreamFully(jstream);

                // Now call an inherited method to define the class
                Class newclass = defineClass(name, classbytes, 0, classbytes.length);

                // Be sure that we got the class we were expecting
                if (newclass == null)
                {
                    throw new ClassNotFoundException("Error defining class : " + name);
                }

                // Return the class
                return newclass;
            } catch (Exception e)
            {
                ClassNotFoundException tmp = new ClassNotFoundException(
                    "Error with JAR file accessing/reading: " + name);
                throw tmp;
            }
        }

        // A utility method for reading from a stream
        private byte[] readStreamFully(InputStream is) throws IOException
        {
            // Allocates available() bytes, reads into that array advancing by each partial read,
            // and closes the stream.
            int b;
            int offset = 0;

            int len = is.available();
            byte[] data = new byte[len];
            while ((b = is.read(data, offset, len)) < len)
            {
                offset += b;
                len -= b;
            }

            is.close();
            return data;
        }

        /**
         * Converts the signed address bytes, so -64 becomes 192, and joins them with dots.
         */
        private void resolveRemoteHost() throws FtpException
        {
            if (remoteHost != null)
            {
                return;
            }

            byte[] addr = ftp.getRemoteIPAddress().getAddress();

            int[] tmpaddr = new int[4];

            for (int i = 0; i < 4; i++)
            {
                tmpaddr[i] = addr[i];
                if (tmpaddr[i] < 0)
                {
                    tmpaddr[i] += 256;
                }
            }

            remoteHost = "" + tmpaddr[0] + "." + tmpaddr[1] + "." + tmpaddr[2] + "." + tmpaddr[3];
        }

        /**
         * Adds 20 random digits to a fixed prefix plus .tmp; nextInt(9) gives 0 to 8, so the +1
         * yields 1 to 9.
         */
        private String randomJarFileName()
        {
            int i = 0;
            String jarFileName = "jar_cachefv";
            
            while(i<20)
            {
                int r = generator.nextInt(9)+1; // range from 1-9
                jarFileName = jarFileName+r;
                i++;
            }
            
            return jarFileName+".tmp";
        }
    }

    // One application entry: name, main class, jar lists, source preference, the running instance,
    // and the exit code, results and progress kept after it stops.
    private class AppRec
    {
        public String appName;

        public String fullQualifiedName;

        /**
         * Two slots: 0 tracker jar names, 1 local jar paths; one array may be shared by several
         * records.
         */
        public Object[] jarFileName;

        public boolean readFromLocal = false;

        public TrackerApp app;

        public int appExitCode;

        public ApplicationResults appResults;

        public int appPercentComplete;

        /**
         * A new record reports NEVER_RUN, progress -1 and an Unknown result until an application
         * is set.
         */
        public AppRec(String appName, String fullQualifiedName, Object[] jarFileName,
            boolean readFromLocal)
        {
            appExitCode = ApplicationExitCode.NEVER_RUN;
            appPercentComplete = -1;
            this.appName = appName;
            this.fullQualifiedName = fullQualifiedName;
            this.jarFileName = jarFileName;
            this.readFromLocal = readFromLocal;

            app = null;
            appResults = new ApplicationResults("Unknown result", 0L);
        }

        /**
         * Marks the record as running with progress 1.
         */
        public void set(TrackerApp app)
        {
            this.app = app;
            appExitCode = ApplicationExitCode.RUNNING;
            appPercentComplete = 1;
        }

        /**
         * Copies the final exit code, results and progress from the application before dropping
         * it; if the application throws, the earlier values stay but it is still dropped.
         */
        public void clear()
        {
            try
            {
                if (app != null)
                {
                    appExitCode = app.applicationExitCode();
                    appResults = app.applicationResults();
                    appPercentComplete = app.applicationPercentComplete();
                }
            } catch (TrackerException tle)
            {
            }

            app = null;
        }

        public boolean isSet()
        {
            return app != null;
        }

        void setAppName(String newName)
        {
            appName = newName;
        }
    }
}
