package smx.tracker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.EventListenerList;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.tracker.event.AlarmListener;
import smx.tracker.event.ApplicationListener;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.BusyListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.CommandCompleteListener;
import smx.tracker.event.ConnectListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.StatusListener;
import smx.tracker.event.VideoDataListener;

/**
 * Provides a simple programming interface to a laser tracker. Commands are
 * passed to a command thread which talks to the tracker hardware.
 */
public class Tracker
{
  // Driver to interface with the hardware
  private CommandThread commandThread;
  private TrackerInterface trackerInterface;

  // Listeners which can be attached to the driver
  private EventListenerList listenerList = new EventListenerList();

  // These variables are used to abort the CompIT application during self compensation
  private TrackerApp trackerApp;
  /**
   * The exact text matters: startAppFrame compares against it to decide whether a run can be
   * aborted, and the abort methods compare currentCompArgs against its start.
   */
  private final String selfCompArgs =
      "-a SELF_COMP_NO_UI -fselfcomp= , continue_on";
  /**
   * Whole seconds since the epoch at which the last abortable app was started.
   */
  private long appStartTime = 0;

  //The argument to CompIT to run Quick Compensation without UI.
  private final String quickCompArgs =
      "-a QUICK_COMP_NO_UI -fquickcomp= , continue_on";

  //The argument to AAC to run autoverification without a user interface.
  private final String aacArgs =
      "-a AAC_NO_UI -faac= , continue_on";

  //The number of seconds a newly started application must be left for before
  // aborting it.
  private final int appWaitSeconds = 10;

  //If the public tolerance is not specified , then use this defaultTolerance
  //to be within the AAC tolerance range.
  private final double defaultTolerance = 0.000005;

  /**
   * Arguments of the last no-UI compensation or verification run; each abort method checks its
   * prefix to confirm its own kind of run is the one active.
   */
  private String currentCompArgs = null;

  // Prefixes of the responses sent by trackers to the network search
  private static final String TRACKER_IP_RESPONSE = "Tracker IP Resp";
  /**
   * No query string may start with either prefix, or a looped-back query would be recorded as a
   * response.
   */
  private static final String TRACKER_V2_RESPONSE = "TrackerV2 network response";

  // Receive timeouts (milliseconds) used by the network search
  private static final int  SEARCH_TIMEOUT_SHORT = 300;
  /**
   * The 300 ms value is tried first; the 3000 ms pass runs only when the short one finds nothing.
   */
  private static final int  SEARCH_TIMEOUT_LONG  = 3000;


  //
  // Variables that implement multithread protection
  //
  // NOTE: blocking=true, means that the command will not return until the
  // function returns some data if applicable.
  //
  /** Flag indicating whether a transaction is currently in progress */
  private boolean transactionInProgress = false;

  /** Pointer to the thread that has exclusive control over the tracker */
  private Thread exclusiveOwner = null;

  /** Blocking state of the measure and diagnostic commands */
  private boolean blocking = false;

  /** Blocking state of the background measure commands */
  private boolean bkndMeasureBlocking = false;

  /** Blocking state of the factory background measure commands */
  private boolean factoryBkndMeasureBlocking = false;

  /** Number of milliseconds between measurement records */
  private int measureEventRate = 1;

  /** Number of milliseconds between background measurement records */
  private int bkndMeasureEventRate = 1;

  /** Number of milliseconds between factory background measurement records */
  private int factoryBkndMeasureEventRate = 1;

  /** Tracker type, or the name the driver was created with */
  private String trackerType = "";
  
  /**
   * Shared by every instance and every search; collectResponses clears it before each query.
   */
  private static Vector responses = new Vector(10);
  /**
   * Set only when the constructor resolved a serial number or IP address; connect() without
   * arguments requires it.
   */
  private String trackerAddress = null;

  private final double pi = Math.PI;
  /**
   * x and y within 1e-14 of zero put a point on the z axis in toSpherical, which then uses fixed
   * angles instead of atan2 and acos.
   */
  private final double zeroTolerance = 1e-14;

  /**
   * Stores the tracker interface and creates the command thread for it
   * @param ti TrackerInterface
   */
  private void init(TrackerInterface ti) {
    // Instantiate the tracker interface and command thread
    this.trackerInterface = ti;
    // One command thread per driver; every command and every measurement queue goes through it.
    commandThread = new CommandThread(trackerInterface);
  }

  /**
   * Initializes driver with tracker specified using the TrackerInterface object
   * @param ti TrackerInterface
   * @throws TrackerException
   */
  public Tracker(TrackerInterface ti) throws TrackerException {
    init(ti);
  }
  
  /**
   *
   * Initializes driver with the tracker of type "trackerName" OR
   * with the tracker specified using the full serial number OR
   * with the tracker specified using the IP address.
   *
   * @param trackerName String
   * @throws TrackerException
   * @precondition trackerName is either a legal class name in the smx.tracker package
   * which implements the TrackerInterface OR is the serial number (full) printed on
   * the back of the tracker OR the IP address.
   */
  public Tracker(String trackerName) throws TrackerException {
    // The name is first tried as a class in smx.tracker. Only when no such class exists is it
    // taken as a serial number or IP address, which starts a network search and an FTP probe that
    // can take seconds.
    java.lang.Class cl;

    if(null != trackerName) {
      trackerName = trackerName.trim();
      this.trackerType = trackerName;
    }

    // Get class for this tracker interface
    try {
      cl = java.lang.Class.forName("smx.tracker." + trackerName);
    } catch(ClassNotFoundException cnfe) {
      // Class associated with this tracker cannot be found
      // Try and get the tracker type by serial number or IP address.

      String[] splits = identifyType(trackerName, true);

      if(null == splits) {
        throw new TrackerException("Failed to identify tracker type for \"" + trackerName + "\".");
      }

      // trackerType starts as the given name and is replaced here by the resolved class name.
      // trackerAddress is set only on this path, and the no-argument connect() depends on it.
      String actualTrackerType = splits[0];
      this.trackerType = splits[0].trim();
      this.trackerAddress = splits[1];

      try {
        cl = java.lang.Class.forName("smx.tracker." + actualTrackerType);
      } catch(ClassNotFoundException e) {
        throw new ClassLoadException();
      }
    }

    try {
      // The class needs an accessible no-argument constructor and must implement TrackerInterface.
      init((TrackerInterface)cl.newInstance());
    } catch(IllegalAccessException e) {
      throw new ClassLoadException();
    } catch(InstantiationException e) {
      throw new ClassLoadException();
    }
  }

  /**
   * Stops the command thread when the driver is garbage-collected; when that happens is up to the
   * collector.
   */
  protected void finalize() {
    commandThread.shutdown();
  }

  /**
   * Mutex function to check for thread access. Optionally allows for a thread to call
   * functions while another thread owns exclusive access over the tracker
   * @param current Allow this thread to bypass exclusive lock (null to enforce excl)
   * @return boolean
   */
  private boolean isBusyFor(Thread current) {
    // With current null, any exclusive owner counts as busy, because no thread equals null; busy()
    // relies on this to report the lock as taken for all threads.
    return (transactionInProgress ||
            commandThread.isBusy() ||
            (null != exclusiveOwner && current != exclusiveOwner));
  }

  /**
   * Sets the blocking state of the measurement commands, which cause the driver
   * to not return commands until the function can return data
   * @param state boolean
   * @throws TrackerException
   */
  public synchronized void setBlocking(boolean state) throws TrackerException {
    // Read methods choose between waiting and failing from this flag at call time, so it must not
    // change under a running measurement or another thread's transaction.
    if(isBusyFor(Thread.currentThread()) || commandThread.measureInProgress())
      throw new InterfaceBusyException("Transaction or measurement in progress");

    blocking = state;
  }

  /**
   * Return the current state of the blocking mode
   * @return boolean
   */
  public boolean getBlocking() {
    return blocking;
  }

  /**
   * Set the current state of the background blocking mode
   * @param state boolean
   * @throws TrackerException
   */
  public void setBkndMeasureBlocking(boolean state) throws TrackerException {
    synchronized(this) {
      if(isBusyFor(Thread.currentThread()) || commandThread.bkndMeasureInProgress())
        throw new InterfaceBusyException("Background measurement in progress");
    }
    bkndMeasureBlocking = state;
  }

  /**
   * Return the current state of the background blocking mode
   * @return boolean
   */
  public boolean getBkndMeasureBlocking() {
    return bkndMeasureBlocking;
  }


  /**
   * Set the current state of the factory background blocking mode
   * @param state boolean
   * @throws TrackerException
   */
  public void setFactoryBkndMeasureBlocking(boolean state) throws TrackerException {
    synchronized(this) {
      if(isBusyFor(Thread.currentThread()) || commandThread.factoryBkndMeasureInProgress())
        throw new InterfaceBusyException("Factory background measurement in progress");
    }
    factoryBkndMeasureBlocking = state;
  }

  /**
   * Return the current state of the factory background blocking mode
   * @return boolean
   */
  public boolean getFactoryBkndMeasureBlocking() {
    return factoryBkndMeasureBlocking;
  }

  /**
   * Sets the number of milliseconds between subsequent measurement records
   * @param eventRate int
   * @throws TrackerException
   */
  public void setMeasureEventRate(int eventRate) throws TrackerException {
    // Check for invalid eventRates (0 or negative)
    if(eventRate <= 0)
      throw new IllegalArgumentException();

    // Set measure even rate
    synchronized(this) {
      // Rejected while a measurement runs, because the running measurement keeps the rate it was
      // started with.
      if(isBusyFor(Thread.currentThread()) || commandThread.measureInProgress())
        throw new InterfaceBusyException("Measurement in progress");
    }
    measureEventRate = eventRate;
  }

  /**
   * Return the number of milliseconds between subsequent measurement records
   * @return int
   */
  public int getMeasureEventRate() {
    return measureEventRate;
  }

  /**
   * Sets the number of milliseconds between subsequent background measurement records
   * @param eventRate int
   * @throws TrackerException
   */
  public void setBkndMeasureEventRate(int eventRate) throws TrackerException {
    // Check for invalid eventRates (0 or negative)
    if(eventRate <= 0)
      throw new IllegalArgumentException();

    // Set measure even rate
    synchronized(this) {
      if(isBusyFor(Thread.currentThread()) || commandThread.bkndMeasureInProgress())
        throw new InterfaceBusyException("Background measurement in progress");
    }
    bkndMeasureEventRate = eventRate;
  }

  /**
   * Return the number of milliseconds between subsequent background measurement records
   * @return int
   */
  public int getBkndMeasureEventRate() {
    return bkndMeasureEventRate;
  }

  /**
   * Sets the number of milliseconds between subsequent factory background measurement records
   * @param eventRate int
   * @throws TrackerException
   */
  public void setFactoryBkndMeasureEventRate(int eventRate) throws TrackerException {
    // Check for invalid eventRates (0 or negative)
    if(eventRate <= 0)
      throw new IllegalArgumentException();

    // Set measure even rate
    synchronized(this) {
      if(isBusyFor(Thread.currentThread()) || commandThread.factoryBkndMeasureInProgress())
        throw new InterfaceBusyException("Factory background measurement in progress");
    }
    factoryBkndMeasureEventRate = eventRate;
  }

  /**
   * Return the number of milliseconds between subsequent factory background measurement records
   * @return int
   */
  public int getFactoryBkndMeasureEventRate() {
    return factoryBkndMeasureEventRate;
  }

  /**
   * Return the current version of the driver
   * @return VersionInfo
   */
  public VersionInfo version() {
    // Through parseVersion this yields 5, 0, 2, 3 with state vRelease.
    return parseVersion("Driver_v5.0.2.3");
  }

  /**
   * Parse a version string of the format vA.B.C.D or similar
   * @param version String
   * @return VersionInfo
   */

  private VersionInfo parseVersion(String version) {

   int v_major  = 0;
   int v_minor  = 0;
   int v_release = 0;
   int v_count  = 0;
   String v_state = "";

   try
   {
     if ( version.indexOf('_') != -1 )
      version = version.substring( version.lastIndexOf('_') + 1);

     String versionLC = version.toLowerCase(Locale.ENGLISH);
     switch (versionLC.charAt(0))
     {
       case 'a':
          v_state = "Alpha";
       break;

       case 'b':
          v_state = "Beta";
       break;

       case 'x':
          v_state = "xDevelopment";
       break;

       default:
          v_state = "vRelease";
       break;
     }

     // check if the first character is an integer. if the version
     // first char is a state, we'll trip on it.
     String versionNumber = versionLC;
     try
     {
       Integer.parseInt(versionLC.substring(0,1));
     }
     catch (NumberFormatException ef)
     {
       versionNumber = versionLC.substring(1);
     }

    // tokenize the string - it should be an int version number
    StringTokenizer st = new StringTokenizer(versionNumber, ".");

    if( st.hasMoreTokens() )
      v_major = Integer.parseInt(st.nextToken());

    if( st.hasMoreTokens() )
      v_minor = Integer.parseInt(st.nextToken());

    if( st.hasMoreTokens() )
      v_release = Integer.parseInt(st.nextToken());

    if( st.hasMoreTokens() )
    {
      try
      {
         v_count = Integer.parseInt(st.nextToken());
      }   //  handle a count that is not a number
      catch (Exception ignore)
      {
         // Only a non-numeric fourth part becomes 9999, so "a3.1.4.rc" gives 3, 1, 4, 9999, Alpha.
         // A non-numeric earlier part ends parsing with the fields read so far, so "b1.2.x" gives
         // 1, 2, 0, 0.
         v_count = 9999;   // use some dummy number
      }
    }
   }
   catch (Exception e)
   { }

   // An empty string fails at charAt(0) and returns all zeros with an empty state instead of
   // throwing.
   return( new VersionInfo( v_major, v_minor, v_release, v_count, v_state ) );
  }

  /**
   * Function which sends a command to the command thread and optionally waits for a response
   * @param command Object[]
   * @param waitForAck boolean
   * @return Object[]
   * @throws TrackerException
   */
  private Object[] transact(Object[] command, boolean waitForAck) throws TrackerException {
    // Sends one command to the command thread and, when waitForAck is set, waits for its reply.
    // The transaction flag is taken under the monitor, but the send and the wait happen outside
    // it, so other threads can still query status meanwhile. A second transaction fails at once
    // instead of queuing. Without waitForAck the method returns null, which is why callers treat
    // null as "the result arrives later". A reply whose element 0 is a TrackerException is thrown.
    Object[] response = null;

    synchronized(this) {
      // Only allow this thread to send commands while the interface has been locked
      // by another thread through the lock or unlock functions
      if(transactionInProgress || (null != exclusiveOwner && Thread.currentThread() != exclusiveOwner))
        throw new InterfaceBusyException("Transaction is progress or exclusive access");

      // Set before leaving the monitor, so no other transaction can start between the check and
      // the send.
      transactionInProgress = true;
    }
    try {
      commandThread.SendCommand(command);

      // Determine whether to wait for a response or not
      if(waitForAck) {
        // Get the response to the transaction
        response = commandThread.ReceiveResponse();

        // Throw an exception if an error was reported
        if(response[0] instanceof TrackerException)
          throw (TrackerException)response[0];
      }
    } catch(java.io.IOException e) {
      throw new TrackerException("IO Exception doing thread transaction");
    } catch(java.lang.InterruptedException e) {
      throw new TrackerException("Interrupted exception doing thread transaction");
    } finally {
      // Cleared in finally so a failed command never leaves the driver marked busy. notifyAll
      // wakes setExclusiveAccess, which waits for this flag.
      synchronized(this) {
        transactionInProgress = false;
        notifyAll();
      }
    }

    return response;
  }

  /**
   * Obtains exclusive access to the tracker
   * @throws TrackerException
   * @postcondition If exclusive access has already been taken, the call will fail
   */
  public synchronized void setExclusiveAccess() throws TrackerException {
    // If transactionInProgress is set we need to wait until it is reset, or
    // we run the risk of writer the next command to the read socket the next time
    // a response is read
    while(transactionInProgress)
      try {
        // An interrupt is swallowed and the wait resumes, so this call does not return until the
        // current transaction ends.
        wait();
      } catch(InterruptedException e) {
      }

    // The owner is set before sending, so the transact call below passes its owner check. The
    // whole method holds the monitor, so no other thread's synchronized call can slip in before
    // the lock command is sent.
    if((null != exclusiveOwner) || commandThread.isBusy())
      throw new InterfaceBusyException("Other thread has exclusive access or command thread busy");
    else
      exclusiveOwner = Thread.currentThread();

    Object[] command = new Object[2];
    command[0] = new Integer(CommandThread.SET_EXCLUSIVE_ACCESS);
    command[1] = new Boolean(true);
    boolean locked = false;
    try {
      transact(command, true);
      locked = true;
    } finally {
      if(!locked)
        exclusiveOwner = null;
    }
  }

  /**
   * Give up exclusive access
   * @throws TrackerException
   */
  public synchronized void clearExclusiveAccess() throws TrackerException {
    // Only the owning thread may clear the lock (any thread if no owner is set)
    if(null != exclusiveOwner && Thread.currentThread() != exclusiveOwner)
      throw new InterfaceBusyException("Another thread has exclusive access");
    // The owner is cleared before the release command is sent, so transact does not reject it as
    // coming from a non-owner.
    exclusiveOwner = null;
    Object[] command = new Object[2];
    command[0] = new Integer(CommandThread.SET_EXCLUSIVE_ACCESS);
    command[1] = new Boolean(false);
    transact(command, true);
  }

  /**
   * Determine whether exclusive access has been set
   * @return boolean
   */
  public synchronized boolean exclusiveAccessSet() {
    return (null != exclusiveOwner);
  }

  /**
   * Determine whether exclusive access has been set for current thread
   * @return boolean
   */
  public synchronized boolean exclusiveAccessForCurrentThread() {
    return (Thread.currentThread() == exclusiveOwner);
  }

  /**
   * Determine whether the transaction or exclusivity lock is taken, allowing
   * this or any thread to access the interface
   * @return boolean
   */
  public synchronized boolean busy() {
    return isBusyFor(null);
  }

  /**
   * Determine whether the transaction or exclusivity lock is taken, allowing
   * this thread to access the interface
   * @return boolean
   */
  public synchronized boolean busyForCurrentThread() {
    return isBusyFor(Thread.currentThread());
  }

  /**
   * Connects to the tracker. A connection to the tracker can also be made
   * by creating the driver object with either an IP address or the serial number and
   * then calling the connect method without any parameters.
   *
   * @param address String
   * @param userName String
   * @param password String
   * @throws TrackerException
   */
  public void connect(String address, String userName, String password) throws TrackerException {

    // Only non-null arguments are trimmed; null is passed on unchanged.
    if (null != address)
      address = address.trim();

    if (null != userName)
      userName = userName.trim();

    if (null != password)
      password= password.trim();

    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.CONNECT);
    cmd[1] = address;
    cmd[2] = userName;
    cmd[3] = password;

    transact(cmd, blocking);
  }

  /**
   * Closes the connection to the tracker
   * @throws TrackerException
   */
  public void disconnect() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.DISCONNECT);
    transact(cmd, blocking);
  }

  /**
   * Initialize the tracker and start tracking
   * @throws TrackerException
   */
  public void initialize() throws TrackerException {
    // Waits for warm-up by default.
    initialize(true);
  }
    
  /**
   * Initialize the tracker and start tracking
   * @param waitForWarmup boolean
   * @throws TrackerException
   */
  public void initialize(boolean waitForWarmup) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.INITIALIZE);
    cmd[1] = new Boolean(waitForWarmup);
    transact(cmd, blocking);
  }

  /**
   * Initiates a smart initialize sequence
   */
  public void initializeSmart() throws TrackerException {
    initializeSmart(true);
  }
    
  /**
   * Initiates a smart initialize sequence
   */
  public void initializeSmart(boolean waitForWarmup) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.INITIALIZE_SMART);
    cmd[1] = new Boolean(waitForWarmup);
    transact(cmd, blocking);
  }
  
  /**
   * Toggles the sight orientation mode between backsight/frontsight.
   * @throws TrackerException
   */
  public void toggleSightOrientation() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.TOGGLE_SIGHT_ORIENTATION);
    transact(cmd, blocking);
  }


  /**
   * Moves the tracker to the specified target
   * @param azimuth double
   * @param zenith double
   * @param distance double
   * @param zenithRadians boolean
   * @throws TrackerException
   */
  public void move(double azimuth, double zenith, double distance, boolean zenithRadians) throws TrackerException {
    Object[] cmd = new Object[5];

    cmd[0] = new Integer(CommandThread.MOVE);
    cmd[1] = new Double(azimuth);
    cmd[2] = new Double(zenith);
    cmd[3] = new Double(distance);
    cmd[4] = new Boolean(zenithRadians);
    transact(cmd, blocking);
  }

  /**
   * Moves the tracker to the specified target with distance specified in the
   * correct units
   * @param azimuth double
   * @param zenith double
   * @param distance double
   * @param zenithRadians boolean
   * @param distanceMeters boolean
   * @throws TrackerException
   */
  public void move(double azimuth, double zenith, double distance, boolean zenithRadians, boolean distanceMeters) throws TrackerException {
    // The extra element carries distanceMeters; the five-element form leaves it out.
    Object[] cmd = new Object[6];

    cmd[0] = new Integer(CommandThread.MOVE);
    cmd[1] = new Double(azimuth);
    cmd[2] = new Double(zenith);
    cmd[3] = new Double(distance);
    cmd[4] = new Boolean(zenithRadians);
    cmd[5] = new Boolean(distanceMeters);
    transact(cmd, blocking);
  }

  /**
   * Moves the tracker to its home orientation
   * @param transportHole boolean
   * @throws TrackerException
   */
  public void home(boolean transportHole) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.HOME);
    cmd[1] = new Boolean(transportHole);
    transact(cmd, blocking);
  }

  /**
   * Instruct the tracker to search for the target.
   * @param direction double
   * @param modality int
   * @throws TrackerException
   */
  public void search(double direction, int modality) throws TrackerException {
    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.SEARCH);
    cmd[1] = new Double(direction);
    cmd[2] = new Integer(modality);

    transact(cmd, blocking);
  }

  public void search(double azimuth, double zenith, int modality) throws TrackerException {
    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.SEARCH);
    cmd[1] = new Double(azimuth);
    cmd[2] = new Double(zenith);
    cmd[3] = new Integer(modality);

    transact(cmd, blocking);
  }
  
  /**
   * Same array length as search(direction, modality), so the command thread can tell the two apart
   * only by the type of element 2, Double here and Integer there. Zenith comes before azimuth in
   * this overload.
   */
  public void search(double zenith, double azimuth) throws TrackerException {
    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.SEARCH);
    cmd[1] = new Double(zenith);
    cmd[2] = new Double(azimuth);

    transact(cmd, blocking);
  }
  
  public void search(double direction) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.SEARCH);
    cmd[1] = new Double(direction);

    transact(cmd, blocking);
  }
  
  /**
   * Enables/Disables motors
   * @param state boolean
   * @throws TrackerException
   */
  public void changeMotorState(boolean state) throws TrackerException {
    Object[] cmd = new Object[2];
    cmd[0] = new Integer(CommandThread.CHANGE_MOTOR_STATE);
    cmd[1] = new Boolean(state);
    // Waits for the reply whatever the blocking mode, so errors surface in this call.
    transact(cmd, true);
  }

  /**
   * Start or stop tracking
   * @param state boolean
   * @throws TrackerException
   */
  public void changeTrackingState(boolean state) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.CHANGE_TRACKING_STATE);
    cmd[1] = new Boolean(state);

    transact(cmd, true);
  }

  /**
   * Change the mode of measuring distance
   * @param mode DistanceMode
   * @throws TrackerException
   */
  public void changeDistanceMeasureMode(DistanceMode mode) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.CHANGE_DISTANCE_MEASURE_MODE);
    cmd[1] = mode;

    transact(cmd, true);
  }

  /**
   * Set the desired target type to be used for distance or coordinate measurements.
   * @param type TargetType
   * @throws TrackerException
   */
  public void changeTargetType(TargetType type) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.CHANGE_TARGET_TYPE);
    cmd[1] = type;

    transact(cmd, true);
  }

  /**
   * Stop any command that is pending on the tracker (non-blocking)
   */
  public void abort() {
    // Goes to the command thread directly, without the transaction flag, so it can be called while
    // another thread is inside transact.
    commandThread.abort();
  }

  // Measure
  /**
   * Reads the sample rate of the tracker
   * @return int
   * @throws TrackerException
   */
  public int sampleRate() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.SAMPLE_RATE);


    return ((Integer)transact(cmd, true)[0]).intValue();
  }

  /**
   * Start a measure point measurement
   * @param cfg MeasureCfg
   * @throws TrackerException
   */
  public void startMeasurePoint(MeasureCfg cfg) throws TrackerException {
    // Check whether measurement is in progress
    if(commandThread.measureInProgress())
      throw new InterfaceBusyException("Measurement in progress");

    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.START_MEASURE);
    // 1 marks a point measurement and 0, in startMeasure, a tagged one; the stop and read methods
    // check the same value through measureInProgress(int).
    cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT);
    // The event rate is copied into the command at start, so a later change applies only to the
    // next start.
    cmd[2] = new Integer(measureEventRate);
    cmd[3] = cfg;

    transact(cmd, blocking);
  }

  /**
   * Stop a measure point measurement
   * @throws TrackerException
   */
  public void stopMeasurePoint() throws TrackerException {
    // Just return if measurement not in progress
    if(!commandThread.measureInProgress())
      return;
    else if(!commandThread.measureInProgress(CommandThread.POINT_MEASUREMENT))
      throw new MeasureTypeException();

    // Reached only while a point measurement is running. No measurement at all returned quietly
    // above, and a measurement of the other kind threw MeasureTypeException.
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.STOP_MEASURE);
    cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT);
    transact(cmd, blocking);
  }

  /**
   * Read returnNumRecords MeasurePointData objects from the measure point measurement queue
   * @param returnNumRecords int
   * @return MeasurePointData[]
   * @throws TrackerException
   * @precondition (1) measure point measurement is in progress (2) If commThread is non-blocking
   * then we must have at least returnNumRecords records available to return to the caller
   */
  public MeasurePointData[] readMeasurePointData(int returnNumRecords) throws TrackerException {
    MeasurePointData[] data = null;

    // In non-blocking mode this fails unless all requested records are already queued, so it never
    // waits; in blocking mode the command thread waits for them. It also fails when the running
    // measurement is not a point measurement.
    if(!commandThread.measureInProgress(CommandThread.POINT_MEASUREMENT) ||
        !(blocking || (commandThread.measureRecordsAvailable() >= returnNumRecords)))
      throw new NoDataAvailableException();

    try {
      data = commandThread.readMeasurePointData(returnNumRecords);
    } catch(java.io.IOException e) {
      throw new NoDataAvailableException();
    }
    return data;
  }

  /**
   * Returns the status of measurement
   * @return boolean
   * @throws TrackerException
   */
  public boolean measureInProgress() throws TrackerException {
    return commandThread.measureInProgress();
  }

  /**
   * Read measurepoint data from the measurepoint measurement queue
   * @return MeasurePointData
   * @throws TrackerException
   */
  public MeasurePointData readMeasurePointData() throws TrackerException {
    // Asks for exactly one record, so the same blocking rule applies.
    return readMeasurePointData(1)[0];
  }  

  /**
   * Start a background measure point measurement
   * @param cfg MeasureCfg
   * @throws TrackerException
   */
  public void startBkndMeasurePoint(MeasureCfg cfg) throws TrackerException {
    // Check whether measurement is in progress
    if(commandThread.bkndMeasureInProgress())
      throw new InterfaceBusyException("Background measurement in progress");

    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.START_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT);
    cmd[2] = new Integer(bkndMeasureEventRate);
    cmd[3] = cfg;

    transact(cmd, blocking);
  }

  /**
   * Stop a background measure point measurement
   * @throws TrackerException
   */
  public void stopBkndMeasurePoint() throws TrackerException {
    // Just return if measurement not in progress
    if(!commandThread.bkndMeasureInProgress())
      return;
    else if(!commandThread.bkndMeasureInProgress(CommandThread.POINT_MEASUREMENT))
      throw new MeasureTypeException();

    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.STOP_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT);
    transact(cmd, blocking);
  }

  /**
   * Read returnNumRecords MeasurePointData objects from the background measure point measurement queue
   * @param returnNumRecords int
   * @return MeasurePointData[]
   * @throws TrackerException
   * @precondition (1) measure point measurement is in progress (2) If commThread is non-blocking
   * then we must have at least returnNumRecords records available to return to the caller
   */
  public MeasurePointData[] readBkndMeasurePointData(int returnNumRecords) throws TrackerException {
    MeasurePointData[] data = null;

    if(!commandThread.bkndMeasureInProgress(CommandThread.POINT_MEASUREMENT) ||
        (!(bkndMeasureBlocking || (commandThread.bkndMeasureRecordsAvailable() >= returnNumRecords))))
      throw new NoDataAvailableException();

    try {
      data = commandThread.readBkndMeasurePointData(returnNumRecords);
    } catch(java.io.IOException e) {
      throw new NoDataAvailableException();
    }
    return data;
  }

  /**
   * Read background measurepoint data from the measurepoint measurement queue
   * @return MeasurePointData
   * @throws TrackerException
   */
  public MeasurePointData readBkndMeasurePointData() throws TrackerException {
    return readBkndMeasurePointData(1)[0];
  }
  
  /**
   * Returns the status of background measurement
   * @return boolean
   * @throws TrackerException
   */
  public boolean bkndMeasureInProgress() throws TrackerException {
    return commandThread.bkndMeasureInProgress();
  }  

  /**
   * Start asynchronous output of tracker status data
   * @throws TrackerException
   */
  public void startAsync() throws TrackerException {
    // Starting twice throws, while stopAsync returns quietly when nothing is running.
    if(commandThread.asyncRunning())
      throw new AsyncAlreadyStartedException();

    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.START_ASYNC);
    transact(cmd, true);
  }

  /**
   * Stop asynchronous output of tracker status data
   * @throws TrackerException
   */
  public void stopAsync() throws TrackerException {
    if(!commandThread.asyncRunning())
      return;

    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.STOP_ASYNC);
    transact(cmd, true);
  }

  /**
   * Return boolean value indicating whether data is streaming due to a
   * prior request to commandThread
   * @return boolean
   * @throws TrackerException
   */
  public boolean asyncStarted() throws TrackerException {
    return commandThread.asyncRunning();
  }

  /**
   * Download the diagnostic history from the tracker
   * @return Diagnostic[]
   * @throws TrackerException
   */
  public Diagnostic[] diagnosticHistory() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.DIAGNOSTIC_HISTORY);

    // With blocking off, the download continues in the background and null is returned;
    // readBufferedDiagnosticHistory later collects it under the same command code, 35.
    Object[] data = transact(cmd, blocking);

    // Data can be null if download is done in the background
    if(null != data)
      return (Diagnostic[])data[0];

    return null;
  }

  /**
   * Read diagnostic history buffered by the driver
   * @return Diagnostic[]
   * @throws TrackerException
   */
  public Diagnostic[] readBufferedDiagnosticHistory() throws TrackerException {
    Object[] data = null;

    try {
      // Waits for the reply to command 35, the code diagnosticHistory sends; the two must use the
      // same code. An error reply becomes NoDataAvailableException, and its text is not passed on.
      data = commandThread.ReceiveSpecificResponse(35);
      if(null == data || data[0] instanceof Exception)
        throw new NoDataAvailableException();
    } catch(IOException e) {
      throw new TrackerException("IO Exception reading diagnostic history");
    }

    return (Diagnostic[])data[0];
  }

  /**
   * Download the status history from the tracker
   * @return Status[]
   * @throws TrackerException
   */
  public Status[] statusHistory() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.STATUS_HISTORY);

    Object[] data = transact(cmd, blocking);

    // Data can be null if download is done in the background
    if(null != data)
      return (Status[])data[0];

    return null;
  }

  /**
   * Read status history buffered by the driver
   * @return Status[]
   * @throws TrackerException
   */
  public Status[] readBufferedStatusHistory() throws TrackerException {
    Object[] data = null;

    try {
      // Collects the reply to statusHistory's command code 37; an error reply becomes
      // NoDataAvailableException.
      data = commandThread.ReceiveSpecificResponse(37);
      if(null == data || data[0] instanceof Exception)
        throw new NoDataAvailableException();
    } catch(IOException e) {
      throw new TrackerException("IO Exception reading status history");
    }

    return (Status[])data[0];
  }

  /**
   * Download the alarm history from the tracker
   * @return Alarm[]
   * @throws TrackerException
   */
  public Alarm[] alarmHistory() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.ALARM_HISTORY);

    Object[] data = transact(cmd, blocking);

    // Data can be null if download is done in the background
    if(null != data)
      return (Alarm[])data[0];

    return null;
  }

  /**
   * Read alarm history buffered by the driver
   * @return Alarm[]
   * @throws TrackerException
   */
  public Alarm[] readBufferedAlarmHistory() throws TrackerException {
    Object[] data = null;

    try {
      // Collects the reply to alarmHistory's command code 36; an error reply becomes
      // NoDataAvailableException.
      data = commandThread.ReceiveSpecificResponse(36);
      if(null == data || data[0] instanceof Exception)
        throw new NoDataAvailableException();
    } catch(IOException e) {
      throw new TrackerException("IO Exception reading alarm history");
    }

    return (Alarm[])data[0];
  }

  /**
   * Indicates whether the driver is connected to the tracker
   * @return boolean
   * @throws TrackerException
   */
  public boolean connected() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_CONNECTED);

    // Waits for the reply regardless of blocking mode. A missing reply is reported as
    // NoDataAvailableException rather than as false.
    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }

  /**
   * Indicates whether a target is currently present
   * @return boolean
   * @throws TrackerException
   */
  public boolean targetPresent() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_TARGET_PRESENT);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();    
  }

  /**
   * Indicates whether the current target location is valid
   * @return boolean
   * @throws TrackerException
   */
  public boolean targetLocationValid() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_TARGET_VALID);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();    
  }

  /**
   * Indicates whether the motors are enabled or disabled
   * @return boolean
   * @throws TrackerException
   */
  public boolean motorsOn() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_MOTORS_ON);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }
  
  /**
   * Indicates whether the tracker has been initialized
   * @return boolean
   * @throws TrackerException
   */
  public boolean initialized() throws TrackerException {   
    return initialized(true);
  }
  
  /**
   * Indicates whether the tracker has been initialized
   * @return boolean
   * @throws TrackerException
   */
  public boolean initialized(boolean waitForWarmup) throws TrackerException {    
    Object[] cmd = new Object[2];
    
    cmd[0] = new Integer(CommandThread.CHECK_INITIALIZED);    
    cmd[1] = new Boolean(waitForWarmup);

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();    
  }

  /**
   * Indicates whether tracking is on
   * @return boolean
   * @throws TrackerException
   */
  public boolean trackingOn() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_TRACKING_ON);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }

  /**
   * Indicates whether the tracker has ADM capability
   * @return boolean
   * @throws TrackerException
   */
  public boolean admCapable() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_ADM_CAPABLE);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }

  /**
   * Indicates whether the currently connected tracker hardware has ADM Only Capability ( ADM without IFM)
   * @return boolean
   */
  public boolean admOnlyCapable() {
    // Answered by the interface object without a transaction, so it works while another thread is
    // inside transact.
    return trackerInterface.admOnlyCapable();
  }

  /**
   * Indicates whether the tracker has Interferometer capability
   * @return boolean
   * @throws TrackerException
   */
  public boolean interferometerCapable() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_INTERFEROMETER_CAPABLE);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }
  
  /**
   * Indicates whether the tracker has Level capability
   * @return boolean
   * @throws TrackerException
   */
  public boolean levelCapable() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_LEVEL_CAPABLE);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }
  
  /**
   * Return the current distance measurement mode
   * @return DistanceMode
   * @throws TrackerException
   */
  public DistanceMode distanceMeasureMode() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.GET_DISTANCE_MODE);

    Object[] data = transact(cmd, true);
    if(null != data)
      return (DistanceMode)data[0];

    throw new NoDataAvailableException();
  }

  /**
   * Return the current target type
   * @return TargetType
   * @throws TrackerException
   */
  public TargetType targetType() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.GET_TARGET_TYPE);

    Object[] data = transact(cmd, true);
    if(null != data)
      return (TargetType)data[0];

    throw new NoDataAvailableException();
  }

  /**
   * Indicates whether the tracker is in front sight/back sight mode.
   * @return boolean
   * @throws TrackerException
   */
  public boolean backsightOrientation() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_BACKSIGHT_ORIENTATION);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }

  /**
   * Read level data from the tracker to which the level is attached
   * @return LevelData
   * @throws TrackerException
   */
  public LevelData measureLevel() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.MEASURE_LEVEL);
    Object[] data = transact(cmd, blocking);

    // Data can be null if download is done in the background
    if(null != data)
      return (LevelData)data[0];

    return null;
  }

  /**
   * Get buffered level reading from the driver
   * @return LevelData
   * @throws TrackerException
   */
  public LevelData readBufferedLevel() throws TrackerException {
    Object[] data = null;

    try {
      // Must use the same code that measureLevel sends, or the buffered reply is never matched.
      data = commandThread.ReceiveSpecificResponse(268435473);
      if(null == data || data[0] instanceof Exception)
        throw new NoDataAvailableException();
    } catch(IOException e) {
      throw new TrackerException("IO Exception reading buffered level data");
    }

    return (LevelData)data[0];
  }

  /**
   * Read material temperature
   * @return MaterialTemperatureData
   * @throws TrackerException
   */
  public MaterialTemperatureData measureMaterialTemperature() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.MEASURE_MATERIAL_TEMPERATURE);

    Object[] data = transact(cmd, blocking);

    // Data can be null if download is done in the background
    if(null != data)
      return (MaterialTemperatureData)data[0];

    return null;
  }

  /**
   * Read the buffered material temperature data from the command thread
   * @return MaterialTemperatureData
   * @throws TrackerException
   */
  public MaterialTemperatureData readBufferedMaterialTemperature() throws TrackerException {
    Object[] data = null;

    try {
      // Collects the reply to measureMaterialTemperature's command code 18.
      data = commandThread.ReceiveSpecificResponse(18);
      if(null == data || data[0] instanceof Exception)
        throw new NoDataAvailableException();
    } catch(IOException e) {
      throw new TrackerException("IO Exception reading buffered material temperature.");
    }

    return (MaterialTemperatureData)data[0];
  }

  /**
   * Return the list of applications and application categories that can
   * be opened by this tracker
   * @return String[]
   * @throws TrackerException
   */
  public String[] availableApplications() throws TrackerException {
    return commandThread.availableApplications();
  }

  /**
   * Starts the specified tracker application
   * @param appName String
   * @param appCmdArgs String
   * @throws TrackerException
   */
  public void startApplicationFrame(String appName, String appCmdArgs) throws TrackerException {
    // Waits for the app and keeps its handle only in blocking mode.
    startAppFrame(appName, appCmdArgs, false, blocking);
  }

  /**
   * Starts the specified tracker application as a window that stays on top of other windows
   * @param appName String
   * @param appCmdArgs String
   * @throws TrackerException
   */
  public void startApplicationFrameAlwaysOnTop(String appName, String appCmdArgs) throws TrackerException {
    startAppFrame(appName, appCmdArgs, true, blocking);
  }
  
  /**
   * Starts the specified tracker application
   * @param appName String
   * @param appCmdArgs String
   * @param alwaysOnTop boolean
   * @param wait boolean
   * @throws TrackerException
   */
  private void startAppFrame(String appName, String appCmdArgs, boolean alwaysOnTop, boolean wait) throws TrackerException {
    Object[] cmd = new Object[5];

    cmd[0] = new Integer(CommandThread.START_APPLICATION);
    cmd[1] = appName;
    cmd[2] = appCmdArgs;
    cmd[3] = this;
    cmd[4] = new Boolean(alwaysOnTop);

    // The call waits only when wait is set. Without waiting no app handle is kept, so a run
    // started that way cannot be aborted.
    Object[] data = transact(cmd, wait);

    // Data could be null
    if(wait && null != data) {
      // Keep a handle on CompIT compensation runs so that they can be aborted.
      if(appName.equalsIgnoreCase ("compit") &&
         (appCmdArgs.equalsIgnoreCase(selfCompArgs) ||
         appCmdArgs.startsWith (quickCompArgs) ||
         appCmdArgs.startsWith (aacArgs)))
      {
         trackerApp = (TrackerApp)data[0];
         // Whole seconds since the epoch; abortCurrentApp measures the settling time from here.
         appStartTime = (System.currentTimeMillis () / 1000);
      }
      else
         trackerApp = null;

      // Blocks until the command thread reports the started application stable.
      commandThread.waitUntilApplicationStable((TrackerApp)data[0]);
    }
  }

  /**                       
   * Start the tracker specified application.
   * @param appName String
   * @param appCmdArgs String
   * @param mainFrame JFrame
   * @param appContainer JComponent
   * @param timeoutSeconds int
   * @throws TrackerException
   */
  public void startApplication(String appName, String appCmdArgs, javax.swing.JFrame mainFrame, javax.swing.JComponent appContainer, int timeoutSeconds) throws TrackerException {
    Object[] cmd = new Object[7];

    cmd[0] = new Integer(CommandThread.START_APPLICATION);
    cmd[1] = appName;
    cmd[2] = appCmdArgs;
    cmd[3] = this;
    cmd[4] = mainFrame;
    cmd[5] = appContainer;
    cmd[6] = new Integer(timeoutSeconds);

    Object[] data = transact(cmd, blocking);

    // Data could be null
    if(blocking && null != data) {
      commandThread.waitUntilApplicationStable((TrackerApp)data[0]);
    }
  }

  /**
   * Sends a status packet to the specified portal application
   * @param appName String
   * @param appStatusPacket String
   * @throws TrackerException
   */
  public void modifyApplication(String appName, String appStatusPacket) throws TrackerException {
    commandThread.modifyApplication(appName, appStatusPacket);
  }

  /**
   * Terminate a tracker application
   * @param appName String
   * @throws TrackerException
   */
  public void stopApplicationFrame(String appName) throws TrackerException {
    stopApplication(appName);
  }

  /**
   * Terminate a tracker application
   * @param appName String
   * @throws TrackerException
   */
  public void stopApplication(String appName) throws TrackerException {
    stopApplication(appName, true);
  }

  /**
   * Return the list of started applications
   * @return String[]
   * @throws TrackerException
   */
  public String[] startedApplications() throws TrackerException {
    return commandThread.startedApplications();
  }

  /**
   * Adds a listener which will be informed when commands execute (non-blocking)
   * @param listener CommandCompleteListener
   */
  public void addCommandCompleteListener(CommandCompleteListener listener) {
    commandThread.addCommandCompleteListener(listener);
  }

  public void removeCommandCompleteListener(CommandCompleteListener listener) {
    commandThread.removeCommandCompleteListener(listener);
  }

  /**
   * Adds a listener which will be informed when the driver connects to the end device
   * @param pl ConnectListener
   */
  public void addConnectListener(ConnectListener pl) {
    commandThread.addConnectListener(pl);
  }

  public void removeConnectListener(ConnectListener pl) {
    commandThread.removeConnectListener(pl);
  }

  /**
   * Adds a listener which will be informed when measure data is available
   * @param listener MeasureDataListener
   */
  public synchronized void addMeasureDataListener(MeasureDataListener listener) {
    commandThread.addMeasureDataListener(listener);
  }

  /**
   * Removes the specified measure data listener
   * @param listener MeasureDataListener
   */
  public synchronized void removeMeasureDataListener(MeasureDataListener listener) {
    commandThread.removeMeasureDataListener(listener);
  }
  
  /**
   * Adds a listener which will be informed when background measure data is available
   * @param listener BkndMeasureDataListener
   */
  public synchronized void addBkndMeasureDataListener(BkndMeasureDataListener listener) {
    commandThread.addBkndMeasureDataListener(listener);
  }

  /**
   * Removes the specified background measure data listener
   * @param listener BkndMeasureDataListener
   */
  public synchronized void removeBkndMeasureDataListener(BkndMeasureDataListener listener) {
    commandThread.removeBkndMeasureDataListener(listener);
  }

  /**
   * Adds a listener which will be informed when factory background measure data is available
   * @param listener FactoryBkndMeasureDataListener
   */
  public synchronized void addFactoryBkndMeasureDataListener(FactoryBkndMeasureDataListener listener) {
    commandThread.addFactoryBkndMeasureDataListener(listener);
  }

  /**
   * Removes the specified factory background measure data listener
   * @param listener FactoryBkndMeasureDataListener
   */
  public synchronized void removeFactoryBkndMeasureDataListener(FactoryBkndMeasureDataListener listener) {
    commandThread.removeFactoryBkndMeasureDataListener(listener);
  }  
  
  /**
   * Adds a listener which will be informed when any diagnostic data is available
   * @param listener DiagnosticListener
   */
  public synchronized void addDiagnosticListener(DiagnosticListener listener) {
    commandThread.addDiagnosticListener(listener);
  }

  /**
   * Removes the specified diagnostic listener
   * @param listener DiagnosticListener
   */
  public synchronized void removeDiagnosticListener(DiagnosticListener listener) {
    commandThread.removeDiagnosticListener(listener);
  }

  /**
   * Adds a listener which will be informed when any status data is available
   * @param listener StatusListener
   */
  public synchronized void addStatusListener(StatusListener listener){
    commandThread.addStatusListener(listener);
  }

  /**
   * Removes the specified status listener
   * @param listener StatusListener
   */
  public synchronized void removeStatusListener(StatusListener listener){
    commandThread.removeStatusListener(listener);
  }

  /**
   * Adds a listener which will be informed when any alarm data is available
   * @param listener AlarmListener
   */
  public synchronized void addAlarmListener(AlarmListener listener){
    commandThread.addAlarmListener(listener);
  }

  /**
   * Removes the specified alarm listener
   * @param listener AlarmListener
   */
  public synchronized void removeAlarmListener(AlarmListener listener){
    commandThread.removeAlarmListener(listener);
  }
  
  /**
   * Adds a listener which will be informed asynchronous data is available
   * @param listener ChangeListener
   */
  public synchronized void addChangeListener(ChangeListener listener) {
    commandThread.addChangeListener(listener);
  }

  /**
   * Removes the specified change listener
   * @param listener ChangeListener
   */
  public synchronized void removeChangeListener(ChangeListener listener) {
    commandThread.removeChangeListener(listener);
  }

  /**
   * Adds a listener which which will be informed commands begin or end
   * @param listener BusyListener
   */
  public synchronized void addBusyListener(BusyListener listener) {
    commandThread.addBusyListener(listener);
  }

  /**
   * Removes the specified busy listener
   * @param listener BusyListener
   */
  public synchronized void removeBusyListener(BusyListener listener) {
    commandThread.removeBusyListener(listener);
  }

  /**
   * Adds a listener which will be informed of application events
   * @param listener ApplicationListener
   */
  public synchronized void addApplicationListener(ApplicationListener listener) {
    commandThread.addApplicationListener(listener);
  }

  /**
   * Removes the specified application listener
   * @param listener ApplicationListener
   */
  public synchronized void removeApplicationListener(ApplicationListener listener) {
    commandThread.removeApplicationListener(listener);
  }

  /**
   * Send a command to tracker
   * @param cmdName String
   * @param waitForDone int
   * @throws TrackerException
   */
  public void command(String cmdName, int waitForDone) throws TrackerException {
    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.GENERAL_COMMAND);
    cmd[1] = cmdName;
    cmd[2] = new Integer(waitForDone);

    transact(cmd, blocking);
  }

  /**
   * Writes an array of DataTags
   * @param tags DataTag[]
   * @param values Object[]
   * @throws TrackerException
   * @precondition data objects must be consistent with type for each datatag
   */
  public void writeOneTimeData(DataTag[] tags, Object[] values) throws TrackerException {
    if(tags.length != values.length)
      throw new IllegalArgumentException("Tag list and data list must be same size.");

    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.WRITE_ONE_TIME_DATA);
    cmd[1] = tags;
    cmd[2] = values;

    transact(cmd, blocking);
  }

  /**
   * Reads the values of an array of DataTags
   * @param tags DataTag[]
   * @return Object[]
   * @throws TrackerException
   */
  public Object[] readOneTimeData(DataTag[] tags) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.READ_ONE_TIME_DATA);
    cmd[1] = tags;

    Object[] data = transact(cmd, blocking);

    // Data can be null if download is done in the background
    if(null != data)
      return (Object[])data[0];

    return null;
  }

  /**
   * Read data buffered by the driver
   * @param tags DataTag[]
   * @return Object[]
   * @throws TrackerException
   */
  public Object[] readBufferedOneTimeData(DataTag[] tags) throws TrackerException {
    Object[] data = null;

    try {
      // Collects the reply queued for readOneTimeData's command code 8.
      data = commandThread.ReceiveSpecificResponse(8);
      if(null == data || data[0] instanceof Exception)
        throw new NoDataAvailableException();
    } catch(IOException e) {
      throw new TrackerException("IO Exception reading buffered one time  data");
    }

    return (Object[])data[0];
  }

  /**
   * Begin a measurement that includes various attributes of the measurement data
   * @param cfg MeasureCfg
   * @param tags DataTag[]
   * @throws TrackerException
   */
  public void startMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException {
    if(commandThread.measureInProgress())
      throw new InterfaceBusyException("Measurement in progress");

    Object[] cmd = new Object[5];

    cmd[0] = new Integer(CommandThread.START_MEASURE);
    cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT);
    cmd[2] = new Integer(measureEventRate);
    cmd[3] = cfg;
    cmd[4] = tags;

    transact(cmd, blocking);
  }

  /**
   * Halt a measurement that includes various attributes of the measurement data
   * @throws TrackerException
   */
  public void stopMeasure() throws TrackerException {
    // Just return if measurement not in progress
    if(!commandThread.measureInProgress())
      return;
    else if(!commandThread.measureInProgress(CommandThread.GENERAL_MEASUREMENT))
      throw new MeasureTypeException();

    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.STOP_MEASURE);
    cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT);
    transact(cmd, blocking);
  }

  /**
   * Read returnNumRecords records of MeasureData from a measurement that includes various attributes of the measurement data
   * @param returnNumRecords int
   * @return MeasureData[]
   * @throws TrackerException
   * @precondition (1) measurement is in progress (2) If commThread is non-blocking
   * then we must have at least returnNumRecords records available to return to the caller
   */
  public MeasureData[] readMeasureData(int returnNumRecords) throws TrackerException {
    MeasureData[] data = null;

    if(!commandThread.measureInProgress(CommandThread.GENERAL_MEASUREMENT) ||
        !(blocking || (commandThread.measureRecordsAvailable() >= returnNumRecords)))
      throw new NoDataAvailableException();

    try {
      data = commandThread.readMeasureData(returnNumRecords);
    } catch(java.io.IOException e) {
      throw new NoDataAvailableException();
    }
    return data;
  }

  /**
   * Begin a background measurement that includes various attributes of the measurement data
   * @param cfg MeasureCfg
   * @param tags DataTag[]
   * @throws TrackerException
   */
  public void startBkndMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException {
    if(commandThread.bkndMeasureInProgress())
      throw new InterfaceBusyException("Background measurement in progress");

    Object[] cmd = new Object[5];

    cmd[0] = new Integer(CommandThread.START_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT);
    cmd[2] = new Integer(bkndMeasureEventRate);
    cmd[3] = cfg;
    cmd[4] = tags;

    transact(cmd, blocking);
  }

  /**
   * Halt a background measurement that includes various attributes of the measurement data
   * @throws TrackerException
   */
  public void stopBkndMeasure() throws TrackerException {
    // Just return if measurement not in progress
    if(!commandThread.bkndMeasureInProgress())
      return;
    else if(!commandThread.bkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT))
      throw new MeasureTypeException();

    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.STOP_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT);
    transact(cmd, blocking);
  }

  /**
   * Read returnNumRecords records of MeasureData from a background measurement
   * @param returnNumRecords int
   * @return MeasureData[]
   * @throws TrackerException
   * @precondition (1) measurement is in progress (2) If commThread is non-blocking
   * then we must have at least returnNumRecords records available to return to the caller
   */
  public MeasureData[] readBkndMeasureData(int returnNumRecords) throws TrackerException {
    MeasureData[] data = null;

    if(!commandThread.bkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT) ||
        !(bkndMeasureBlocking || (commandThread.bkndMeasureRecordsAvailable() >= returnNumRecords)))
      throw new NoDataAvailableException();

    try {
      data = commandThread.readBkndMeasureData(returnNumRecords);
    } catch(java.io.IOException e) {
      throw new NoDataAvailableException();
    }
    return data;
  }

  /**
   * Begin a factory background measure point measurement
   * @param cfg MeasureCfg
   * @throws TrackerException
   */
  public void startFactoryBkndMeasurePoint(MeasureCfg cfg) throws TrackerException {
    // Check whether measurement is in progress
    if(commandThread.factoryBkndMeasureInProgress())
      throw new InterfaceBusyException("Factory background measurement in progress");

    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.START_FACTORY_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT);
    cmd[2] = new Integer(factoryBkndMeasureEventRate);
    cmd[3] = cfg;

    transact(cmd, blocking);
  }

  /**
   * Stop a factory background measure point measurement
   * @throws TrackerException
   */
  public void stopFactoryBkndMeasurePoint() throws TrackerException {
    // Just return if measurement not in progress
    if(!commandThread.factoryBkndMeasureInProgress())
      return;
    else if(!commandThread.factoryBkndMeasureInProgress(CommandThread.POINT_MEASUREMENT))
      throw new MeasureTypeException();

    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.STOP_FACTORY_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT);
    transact(cmd, blocking);
  }

  /**
   * Read returnNumRecords records of factory background point data
   * @param returnNumRecords int
   * @return MeasurePointData[]
   * @throws TrackerException
   * @precondition (1) measurement is in progress (2) If commThread is non-blocking
   * then we must have at least returnNumRecords records available to return to the caller
   */
  public MeasurePointData[] readFactoryBkndMeasurePointData(int returnNumRecords) throws TrackerException {
    MeasurePointData[] data = null;

    if(!commandThread.factoryBkndMeasureInProgress(CommandThread.POINT_MEASUREMENT) ||
        !(factoryBkndMeasureBlocking || (commandThread.factoryBkndMeasureRecordsAvailable() >= returnNumRecords)))
      throw new NoDataAvailableException();

    try {
      data = commandThread.readFactoryBkndMeasurePointData(returnNumRecords);
    } catch(java.io.IOException e) {
      throw new NoDataAvailableException();
    }

    return data;
  }

  /**
   * Read factory background point data
   * @return MeasurePointData
   * @throws TrackerException
   */
  public MeasurePointData readFactoryBkndMeasurePointData() throws TrackerException {
    return readFactoryBkndMeasurePointData(1)[0];
  }
    
  /**
   * Returns the status of factory background measurement
   * @return boolean
   * @throws TrackerException
   */
  public boolean factoryBkndMeasureInProgress() throws TrackerException {
    return commandThread.factoryBkndMeasureInProgress();
  }

  /**
   * Begin a factory background measurement that includes various attributes of the measurement data
   * @param cfg MeasureCfg
   * @param tags DataTag[]
   * @throws TrackerException
   */
  public void startFactoryBkndMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException {
    // Check whether measurement is in progress
    if(commandThread.factoryBkndMeasureInProgress())
      throw new InterfaceBusyException("Factory background measurement in progress");

    Object[] cmd = new Object[5];

    cmd[0] = new Integer(CommandThread.START_FACTORY_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT);
    cmd[2] = new Integer(factoryBkndMeasureEventRate);
    cmd[3] = cfg;
    cmd[4] = tags;

    transact(cmd, blocking);
  }

  /**
   * Stop a factory background measurement that includes various attributes of the measurement data
   * @throws TrackerException
   */
  public void stopFactoryBkndMeasure() throws TrackerException {
    // Just return if measurement not in progress
    if(!commandThread.factoryBkndMeasureInProgress())
      return;
    else if(!commandThread.factoryBkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT))
      throw new MeasureTypeException();

    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.STOP_FACTORY_BKND_MEASURE);
    cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT);
    transact(cmd, blocking);
  }

  /**
   * Read returnNumRecords MeasureData objects from the factory background measure queue
   * @param returnNumRecords int
   * @return MeasureData[]
   * @throws TrackerException
   * @precondition (1) factory background measurement is in progress (2) If commThread is non-blocking
   * then we must have at least returnNumRecords records available to return to the caller
   */
  public MeasureData[] readFactoryBkndMeasureData(int returnNumRecords) throws TrackerException {
    MeasureData[] data = null;

    if(!commandThread.factoryBkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT) ||
        !(factoryBkndMeasureBlocking || (commandThread.factoryBkndMeasureRecordsAvailable() >= returnNumRecords)))
      throw new NoDataAvailableException();

    try {
      data = commandThread.readFactoryBkndMeasureData(returnNumRecords);
    } catch(java.io.IOException e) {
      throw new NoDataAvailableException();
    }
    return data;
  }

  /**
   * Write a file to tracker; localFile = full path on local machine.
   * @param localFile String
   * @param trackerFile String
   * @throws TrackerException
   */
  public void writeFile(String localFile, String trackerFile) throws TrackerException {
    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.WRITE_FILE);
    cmd[1] = localFile;
    cmd[2] = trackerFile;
    transact(cmd, blocking);
  }

  /**
   * Read a file from tracker
   * @param localFile String
   * @param trackerFile String
   * @throws TrackerException
   */
  public void readFile(String localFile, String trackerFile) throws TrackerException {
    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.READ_FILE);
    cmd[1] = localFile;
    cmd[2] = trackerFile;
    transact(cmd, blocking);
  }

  /**
   * Change the alarm configuration for the given kind and source
   * @param kindAndSource int
   * @param cfg AlarmType
   * @throws TrackerException
   */
  public void changeAlarmCfg(int kindAndSource, AlarmType cfg) throws TrackerException {
    Object[] cmd = new Object[3];
    
    cmd[0] = new Integer(CommandThread.SET_ALARM_CFG);
    cmd[1] = new Integer(kindAndSource);
    cmd[2] = cfg;

    transact(cmd, true);
  }

  /**
   * Return the alarm configuration for the given kind and source
   * @param kindAndSource int
   * @return AlarmType
   * @throws TrackerException
   */
  public AlarmType alarmCfg(int kindAndSource) throws TrackerException {    
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.GET_ALARM_CFG);
    cmd[1] = new Integer(kindAndSource);

    Object[] data = transact(cmd, true);
    if(null != data)
      return (AlarmType)data[0];

    return null;
  }

  /**
   * Return the number of external temperature sensors supported by the hardware
   * @return int
   */
  public int numExternalTempSensors() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.GET_NUM_EXT_TEMP_SENSORS);

    Object[] data = transact(cmd, true);
    if(null != data)
      return  ((Integer)data[0]).intValue();

    // Returns 0 when no reply data comes back.
    return 0;
  }

  /**
   * Return the type of external temperature sensor plugged into the tracker
   * @param channel int
   * @return ExtTempType
   */
  public ExtTempType externalTempType(int channel) throws TrackerException {  
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.GET_EXT_TEMP_TYPE);
    cmd[1] = new Integer(channel);

    Object[] data = transact(cmd, true);
    if(null != data)
      return (ExtTempType)data[0];

    return null;
  }

  /**
   * Set the type of external temperature sensor plugged into the tracker
   * @param channel int
   * @param type ExtTempType
   * @throws TrackerException
   */
  public void changeExternalTempType(int channel, ExtTempType type) throws TrackerException {  
    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.SET_EXT_TEMP_TYPE);
    cmd[1] = new Integer(channel);
    cmd[2] = type;

    transact(cmd, true);
  }

  /**
   * Return a boolean value indicating whether the external temperature sensor type can be set by the user
   * @return boolean
   * @throws TrackerException
   */
  public boolean externalTempTypeChangeable() throws TrackerException {
    Object[] cmd = new Object[3];
    cmd[0] = new Integer(CommandThread.CHECK_TEMP_CFG);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();    
  }

  /**
   * Return a value for the temperature read on the external sensor
   * @param channel int
   * @return double
   * @throws TrackerException
   */
  public double measureExternalTempSensor(int channel) throws TrackerException {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer(CommandThread.MEASURE_EXT_TEMPERATURE_SENSOR);
    cmd[1] = new Integer(channel);

    Object[] data = transact(cmd, blocking);

    if(null != data)
      return ((Double)data[0]).doubleValue();

    return 0;
  }

  /**
   * Read the buffered external temp sensor data saved by the driver
   * @return double
   * @throws TrackerException
   */
  public double readBufferedExternalTempSensor() throws TrackerException {
    Object[] data = null;

    try {
      // Collects the reply to measureExternalTempSensor's command code 60.
      data = commandThread.ReceiveSpecificResponse(60);
      if(null == data || data[0] instanceof Exception)
        throw new NoDataAvailableException();
    } catch(IOException e) {
      throw new TrackerException("IO Exception reading buffered external temp sensor.");
    }

    return ((Double)data[0]).doubleValue();
  }

  /**
   * Return a boolean value indicating whether standard privileges are set
   * @return boolean
   * @throws TrackerException
   */
  public boolean standardPrivilege() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_STANDARD_PRIVILEGE);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();    
  }

  /**
   * Returns true if administrator privileges have been enabled
   * @return boolean
   * @throws TrackerException
   */
  public boolean adminPrivilege() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_ADMIN_PRIVILEGE);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }

  /**
   * Returns true if factory privileges have been enabled
   * @return boolean
   * @throws TrackerException
   */
  public boolean factoryPrivilege() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.CHECK_FACTORY_PRIVILEGE);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
  }

  /**
   * Abort a file read operation
   */
  public void readFileAbort() {
    commandThread.readFileAbort();
  }

  /**
   * Abort a file write operation
   */
  public void writeFileAbort() {
    commandThread.writeFileAbort();
  }

  /**
   * Return a value indicating whether this tracker can run ADMScan
   * @return boolean
   * @throws TrackerException
   */
  public boolean admScanCapable() throws TrackerException {
    return trackerInterface.admScanCapable();
  }

  /**
   * Return a list of available target types
   * @return TargetType[]
   * @throws TrackerException
   */
  public TargetType[] availableTargetType() throws TrackerException {
    return trackerInterface.availableTargetType();
  }

  /**
   * Returns the current weather information.
   * @return WeatherInformation
   * @throws TrackerException
   */
  public WeatherInformation getWeatherInfo() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.GET_WEATHER_INFO);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return (WeatherInformation)data[0];

    return null;
  }

  /**
   * Returns the serial number of the tracker
   * @return String
   * @throws TrackerException
   */
  public String getSerialNumber() throws TrackerException {
    Object[] cmd = new Object[1];
    cmd[0] = new Integer(CommandThread.GET_SERIAL_NUMBER);    

    Object[] data = transact(cmd, true);
    if(null != data)
      return (String)data[0];

    return null;
  }

  /**
   * Returns true if tracker is in a ready to initialize state
   * @return boolean
   * @throws TrackerException
   */
  public boolean readyToInitialize(boolean useAdm) throws TrackerException {
    Object[] cmd = new Object[2];
    cmd[0] = new Integer(CommandThread.READY_TO_INITIALIZE);    
    cmd[1] = new Boolean(useAdm);

    Object[] data = transact(cmd, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();    
  }

  /**
   * Connects to a device for factory functions
   * @param deviceIndex String
   * @param deviceTypeName String
   * @param addParam String
   * @throws TrackerException
   */
  public void factoryConnect(String deviceIndex, String deviceTypeName, String addParam) throws TrackerException {
    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.FACTORY_CONNECT);
    cmd[1] = deviceIndex;
    cmd[2] = deviceTypeName;
    cmd[3] = addParam;

    transact(cmd, blocking);
  }

  /**
  * Closes the connection for factory functions
  * @throws TrackerException
  */
  public void factoryDisconnect() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.FACTORY_DISCONNECT);
    transact(cmd, blocking);
  }

  /**
   * Terminate a tracker application
   * @throws TrackerException
   */
  public void stopApplication(String appName, boolean dummyAppToKill) throws TrackerException {
    commandThread.stopApplication(appName, dummyAppToKill);
  }

  /**
   * Terminate a tracker application
   * @throws TrackerException
   */
  public void stopApplicationFrame(String appName,
                                   boolean dummyAppToKill) throws TrackerException {
    stopApplication(appName, dummyAppToKill);
  }

  /**
   * Returns the exit code of the given application
   * @param appName
   * @return
   * @throws TrackerException
   */
  public int applicationExitCode(String appName) throws TrackerException {
    return trackerInterface.applicationExitCode(appName);
  }

  /**
   * Releases device lock
   */
  public void releaseLock() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.RELEASE_LOCK);
    transact(cmd, true);
  }
  /**
   * Slew in specified direction
   *
   * @param azSlew double
   * @param elSlew double
   * @param dstSlew double
   */
  public void startSlew(double azSlew, double elSlew, double dstSlew) throws TrackerException {
    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.START_SLEW);
    cmd[1] = new Double(azSlew);
    cmd[2] = new Double(elSlew);
    cmd[3] = new Double(dstSlew);
    transact(cmd, blocking);
  }

  /**
   * Slew in specified direction
   *
   * @param azSlew double
   * @param elSlew double
   */
  public void startSlew(double azSlew, double elSlew) throws TrackerException {
    Object[] cmd = new Object[3];

    cmd[0] = new Integer(CommandThread.START_SLEW);
    cmd[1] = new Double(azSlew);
    cmd[2] = new Double(elSlew);
    transact(cmd, blocking);
  }

  /**
   * Stop slew and come to a stop smoothly
   */
  public void stopSlew() throws TrackerException {
    Object[] cmd = new Object[1];

    cmd[0] = new Integer(CommandThread.STOP_SLEW);
    transact(cmd, blocking);
  }

  /**
   * Returns the number of available point measurements for point measurements that
   * are non-blocking
   * @return int
   */
  public int availableMeasurements() throws TrackerException {
    return commandThread.measureRecordsAvailable();
  }

  /**
   * Queries the number of available background measurements
   * @return int
   */
  public int availableBkndMeasurements() throws TrackerException {
    return commandThread.bkndMeasureRecordsAvailable();
  }

  /**
   * Return a value indicating whether this tracker can report application results
   * @return boolean
   * @throws TrackerException
   */
  public boolean isResultReportingCapable() throws TrackerException {
    return trackerInterface.isResultReportingCapable();
  }

  /**
   * Return a value indicating whether this tracker supports the adaptive filter
   * @return boolean
   * @throws TrackerException
   */
  public boolean isAdaptiveFilterCapable() throws TrackerException {
    return trackerInterface.isAdaptiveFilterCapable();
  }

 /**
   * Returns the application results for the specified application
   *
   * @param appName  name of the application
   *
   * @throws TrackerException
   *
   * @return ApplicationResults object
   */
  public ApplicationResults applicationResults(String appName)
       throws TrackerException
  {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer (82);
    cmd[1] = new String (appName);

    Object[] data = transact(cmd, true);
    if (null != data)
      return (ApplicationResults)data[0];

    return null;
  }

  public boolean is_1_5_WindowedSMRTargetCapable()
       throws TrackerException
  {
    return trackerInterface.is_1_5_WindowedSMRTargetCapable();
  }

  public boolean is_7_8_WindowedSMRTargetCapable()
       throws TrackerException
  {
    return trackerInterface.is_7_8_WindowedSMRTargetCapable();
  }

  public MPEResultsData checkAngularAccuracyError(SimplePointPairData dataToCheck)
         throws TrackerException
  {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer (81);
    cmd[1] = dataToCheck;

    Object[] data = transact(cmd, true);
    if (null != data)
      return (MPEResultsData)data[0];

    return null;
  }

  public MPEResultsData checkADMAgainstIFM(SimplePointPairData dataToCheck)
    throws TrackerException
  {
    Object[] cmd = new Object[2];

    cmd[0] = new Integer (83);
    cmd[1] = dataToCheck;

    Object[] data = transact(cmd, true);
    if (null != data)
      return (MPEResultsData)data[0];

    return null;
  }


  /**
   * Only TrackerKeystone interfaces that report the capability are accepted. Waiting is forced on
   * so the app handle is kept for abortNoUISelfCompensation, and currentCompArgs is set only after
   * a successful start.
   */
  public void runNoUISelfCompensation()
         throws TrackerException
  {
    if (false == (trackerInterface instanceof TrackerKeystone) ||
        false == isSelfCompensationNoUICapable())
      throw new UnsupportedFeatureException("Feature not supported");

    startAppFrame("CompIT", selfCompArgs, false, true);
    currentCompArgs = selfCompArgs;
  }


  /**
   * Returns false unless the last run was a self compensation; the comparison ignores case on both
   * sides.
   */
  public boolean abortNoUISelfCompensation()
         throws TrackerException
  {
    //Doesn't make sense to request for abortion when a self compensation is not running.
    if(null == currentCompArgs ||
       false == currentCompArgs.toLowerCase(Locale.ENGLISH).startsWith(selfCompArgs.toLowerCase(Locale.ENGLISH)))
       return false;

    return abortCurrentApp ();
  }

  public boolean isSelfCompensationNoUICapable()
         throws TrackerException
  {
    //returns a value indicating whether the tracker can run self compensation
    return trackerInterface.isSelfCompensationNoUICapable ();
  }

  public void changeAirTemperatureToHardware ()
         throws TrackerException
  {
    Object[] command = new Object[1];
    command[0] = new Integer(CommandThread.CHANGE_AIR_TEMP_HARDWARE);
    
    transact(command, true);
  }

  public void changeAirPressureToHardware ()
         throws TrackerException
  {
    Object[] command = new Object[1];
    command[0] = new Integer(CommandThread.CHANGE_AIR_PRES_HARDWARE);
    
    transact(command, true);
  }

  public void changeHumidityToHardware ()
         throws TrackerException
  {
    Object[] command = new Object[1];
    command[0] = new Integer(CommandThread.CHANGE_HUMIDITY_HARDWARE);

    transact(command, true);
  }

  public void changeAirTemperatureToManual (double newAirTemp)
         throws TrackerException
  {
    Object[] command = new Object[2];
    command[0] = new Integer(CommandThread.CHANGE_AIR_TEMP_MANUAL);
    command[1] = new Double (newAirTemp);

    transact(command, true);
  }

  public void changeAirPressureToManual (double newAirPressure)
         throws TrackerException
  {
    Object[] command = new Object[2];
    command[0] = new Integer(CommandThread.CHANGE_AIR_PRES_MANUAL);
    command[1] = new Double (newAirPressure);

    transact(command, true);
  }

  public void changeHumidityToManual (double newHumidity)
         throws TrackerException
  {
    Object[] command = new Object[2];
    command[0] = new Integer(CommandThread.CHANGE_HUMIDITY_MANUAL);
    command[1] = new Double (newHumidity);

    transact(command, true);
  }

  //change the led state
  public void changeLedState(int ledState, int led)throws TrackerException{
    Object[] command = new Object[3];
    command[0] = new Integer(CommandThread.CHANGE_LED_STATE);
    command[1] = new Integer(led);
    command[2] = new Integer(ledState);

    transact(command, true);
  }

   public VideoData[] readVideoData()
         throws TrackerException
   {
    VideoData[] data = null;

    // Same rule as the measurement reads: in non-blocking mode at least one record must already be
    // queued.
    if(!commandThread.videoInProgress() ||
        !(blocking || (commandThread.videoRecordsAvailable() >= 1)))
      throw new NoDataAvailableException();

    try {
      data = commandThread.readVideoData();
    } catch(java.io.IOException e) {
      throw new NoDataAvailableException();
    }
    
    return data;
   }

  public void startVideo(VideoCfg videoCfg)throws TrackerException   {
     if(commandThread.videoInProgress())
      throw new InterfaceBusyException("Video transmission already in progress");


    Object[] command = new Object[3];
    command[0] = new Integer(CommandThread.START_VIDEO);
    command[1] = videoCfg;
    command[2] = new Integer[] {new Integer(0), new Integer(1)};
    transact(command, blocking);
  }

  public void stopVideo()throws TrackerException   {
    if(!commandThread.videoInProgress())
      return;
    Object[] command = new Object[1];
    command[0] = new Integer(CommandThread.STOP_VIDEO);
    transact(command, blocking);
  }

    public synchronized void addVideoDataListener(VideoDataListener listener) {
    commandThread.addVideoDataListener(listener);
  }


    public synchronized void removeVideoDataListener(VideoDataListener listener) {
    commandThread.removeVideoDataListener(listener);
  }

    /**
     * Only TrackerCypher and TrackerVector interfaces provide jar files; any other throws
     * UnsupportedFeatureException.
     */
    public synchronized JarFile getJarFile(String sampleNumber)
        throws TrackerException{
        if (trackerInterface instanceof TrackerCypher)
        return ((TrackerCypher)trackerInterface).getJarFile(sampleNumber);
        else if (trackerInterface instanceof TrackerVector)
        return ((TrackerVector)trackerInterface).getJarFile(sampleNumber);
        else
            throw new smx.tracker.UnsupportedFeatureException(
            "Feature only supported for Vantage trackers");
    }

    public void changeGestureState(boolean on)
        throws TrackerException{
        Object[] command = new Object[2];
        command[0] = new Integer(CommandThread.CHANGE_GESTURE_STATE);
        command[1] = new Boolean(on);
        transact(command, true);
    }

    public boolean gestureRecognitionOn()
        throws TrackerException{
        Object[] command = new Object[1];
        command[0] = new Integer(CommandThread.CHECK_GESTURE_STATE_ON);
        Object[] data = transact(command, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
    }

    public boolean wirelessCapable()
        throws TrackerException{
        Object[] command = new Object[1];
        command[0] = new Integer(CommandThread.CHECK_WIRELESS_CAPABLE);
        Object[] data = transact(command, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
    }

    public boolean videoCapable()
        throws TrackerException{
        Object[] command = new Object[1];
        command[0] = new Integer(CommandThread.CHECK_VIDEO_CAPABLE);
        Object[] data = transact(command, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
    }

    public boolean gesturesCapable()
        throws TrackerException{
        Object[] command = new Object[1];
        command[0] = new Integer(CommandThread.CHECK_GESTURES_CAPABLE);
        Object[] data = transact(command, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();

    throw new NoDataAvailableException();
    }

    /**
     * Search for the target using the camera
     * @throws TrackerException
     */
    public void searchUsingCamera() throws TrackerException {
        Object[] cmd = new Object[1];
        cmd[0] = new Integer(CommandThread.SEARCH_USING_CAMERA);
        transact(cmd, blocking);
    }
    
    public boolean abortNoUIQuickCompensation()
      throws TrackerException
    {
      //Doesn't make sense to request for abortion when a Quick compensation is not running.
      if(null == currentCompArgs ||
         false == currentCompArgs.toLowerCase(Locale.ENGLISH).startsWith(quickCompArgs.toLowerCase(Locale.ENGLISH)))
        return false;

      return abortCurrentApp ();
    }
    
    public boolean isQuickCompensationNoUICapable()
      throws TrackerException
    {
      return trackerInterface.isQuickCompensationNoUICapable();
    }
    
    public void runNoUIQuickCompensation()
         throws TrackerException
    {
      // && binds before ||, so this throws when the interface is neither TrackerVector nor
      // TrackerCypher, or when the capability check fails.
      if(!(trackerInterface instanceof TrackerVector) &&
           !(trackerInterface instanceof TrackerCypher) || !isQuickCompensationNoUICapable())
        throw new UnsupportedFeatureException ("Feature not supported");

      startAppFrame("CompIT", quickCompArgs, false, true);
      currentCompArgs = quickCompArgs;
      // In blocking mode this returns only after the app signals its exit, plus a further 5 s;
      // otherwise it returns right after the start.
      waitForAppExit();
    }

  public boolean abortNoUIAAC()
      throws TrackerException
  {
    //Doesn't make sense to request for abortion when a AAC is not running.
    if(null == currentCompArgs ||
       false == currentCompArgs.toLowerCase(Locale.ENGLISH).startsWith(aacArgs.toLowerCase(Locale.ENGLISH)))
      return false;

    return abortCurrentApp ();
  }

  public boolean isAACNoUICapable()
    throws TrackerException
  {
    return trackerInterface.isAACNoUICapable();
  }

  public boolean isNoUIAACWithCompensationOptionSupported()
    throws TrackerException
  {
    return trackerInterface.isNoUICompCalCapable();
  }

  private void waitForAppExit()
  {
      //If we are running in blocking mode we have to wait for the compensation
      //to be over.
      if(blocking == true)
      {
        //Wait until the valued changes in this object.
        synchronized(trackerApp.appExitLock)
        {
          // A non-zero element 0 means the exit was already signalled, and the call returns
          // without waiting.
          if(0 == trackerApp.appExitLock[0])
          {
            try{
              trackerApp.appExitLock.wait ();
            }
            catch(InterruptedException ie)
            {
            }
            finally
            {
              //Set it to 0 so that if abort is called during compensation ,
              //the blocking call will return immediately.
              trackerApp.appExitLock[0] = 0;

              //This helps on the user of this function to be sure that
              //some other request will not come to the tracker as soon as we enter
              //this call.
              try{ Thread.sleep (5000);}
              catch(InterruptedException ie) { }
            }
          }
        }
      }
  }

  public void runNoUIAAC() throws TrackerException
  {
    // && binds before ||, so this throws when the interface is neither TrackerVector nor
    // TrackerCypher, or when the capability check fails.
    if(!(trackerInterface instanceof TrackerVector) &&
       !(trackerInterface instanceof TrackerCypher) || !isAACNoUICapable())
      throw new UnsupportedFeatureException ("Feature not supported");

    startAppFrame("CompIT", aacArgs, false, true);
    currentCompArgs = aacArgs;
    waitForAppExit();
  }

  // Adds full turns until the angle is positive
  private double normalizeAngle(double angle)
   {
     // Adds at least one full turn even to a positive input, so callers pass only negative angles.
     // For example, −0.5 gives 2π − 0.5 ≈ 5.7832, and the −π zenith that toSpherical gives for a
     // point on −z becomes π.
     do{
       angle += 2 * Math.PI;
     }
     while(!(angle > 0));

     return angle;
   }

  /**
   * Puts ", " between values and ";" after each row; for example, {{1, 2, 3, −1, −1, 10, 5e-6}}
   * gives "1.0, 2.0, 3.0, -1.0, -1.0, 10.0, 5.0E-6;". Null input returns null, and every row needs
   * at least one value.
   */
  private String formatPoints(double[][]points)
  {
    String formattedString = null;
    if(null != points)
    {
      formattedString = "";
      int count = points.length;
      for(int index = 0; index < count; index ++)
      {
        for(int second = 0; second < (points[index].length - 1); second++)
        {
          formattedString += (points[index][second]);
          formattedString += (", ");
        }
        formattedString += (points[index][points[index].length - 1]);
        formattedString += (";");
      }
    }

    return formattedString;
  }

  public void runNoUIAAC(String userPoints)
         throws TrackerException
  {
    runNoUIAACParsed(userPoints, false, true, false, false);
  }

  public void runNoUIAACWithCompensationOption(String userPoints, boolean isSpherical, boolean toCompensate,
                                               boolean toPrecompensate, boolean toRunCompIT)
         throws TrackerException
  {
    runNoUIAACParsed(userPoints, isSpherical, toCompensate, toPrecompensate, toRunCompIT);
  }

  /**
   * User points are separated by ';' and their values by ','. Each point has three coordinates,
   * then optional fields: five values set columns 3 and 4, six also set column 5, seven also set
   * column 6. Any other count leaves the defaults −1, −1, 10 and defaultTolerance. A value that is
   * not a number is reported as "Invalid data format."
   */
  private void runNoUIAACParsed (String userPoints, boolean isSpherical, boolean toCompensate,
                                                boolean toPrecompensate, boolean toRunCompIT)
         throws TrackerException
  {
    // If the input is empty then run the AAC without the user points option.
    if(null == userPoints || 0 == userPoints.length())
    {
      runNoUIAAC();
      return;
    }

    try
    {
      // String.split drops trailing empty strings, so "1,2,3;" gives one point.
      String[] allPoints = userPoints.split(";");
      int actualCount = allPoints.length;
      double[][] allCoordinates = new double [actualCount][7];

      for(int counter = 0; counter < actualCount; counter ++)
      {
        double[] currentCoordinates = new double[3];
        String[] values = allPoints[counter].split(",");
        currentCoordinates[0]= Double.parseDouble(values[0].trim());
        currentCoordinates[1]= Double.parseDouble(values[1].trim());
        currentCoordinates[2]= Double.parseDouble(values[2].trim());

        // With isSpherical set, the three values are taken as x, y, z and converted in place to
        // azimuth, zenith, distance before normalization.
        if(isSpherical) {
          toSpherical(currentCoordinates);
        }

        // Negative angles are turned positive by adding full turns; atan2 gives azimuths in (−π,
        // π], so −π/2 becomes 3π/2.
        allCoordinates[counter][0] = currentCoordinates[0];
        //Normalize the angles.
        if(allCoordinates[counter][0] < 0)
          allCoordinates[counter][0] = normalizeAngle(allCoordinates[counter][0]);

        allCoordinates[counter][1] = currentCoordinates[1];
        //Normalize the angles.
        if ( allCoordinates[counter][1] < 0)
          allCoordinates[counter][1] = normalizeAngle(allCoordinates[counter][1]);

        allCoordinates[counter][2] = currentCoordinates[2];

        //Default values for the optional fields.
        allCoordinates[counter][3] = -1;
        allCoordinates[counter][4] = -1;
        allCoordinates[counter][5] = 10;
        allCoordinates[counter][6] = defaultTolerance;

        //Now we fill in the rest of the values if they are available.
        if(5 == values.length) {
          allCoordinates[counter][3] = Double.parseDouble(values[3].trim());
          allCoordinates[counter][4] = Double.parseDouble(values[4].trim());
        } else if(6 == values.length) {
          allCoordinates[counter][3] = Double.parseDouble(values[3].trim());
          allCoordinates[counter][4] = Double.parseDouble(values[4].trim());
          allCoordinates[counter][5] = Double.parseDouble(values[5].trim());
        } else if(7 == values.length) {
          //the user has given everything - so take data as is.
          allCoordinates[counter][3] = Double.parseDouble(values[3].trim());
          allCoordinates[counter][4] = Double.parseDouble(values[4].trim());
          allCoordinates[counter][5] = Double.parseDouble(values[5].trim());
          allCoordinates[counter][6] = Double.parseDouble(values[6].trim());
        }
      }
      //We now have all the user points parsed into coordinates.
      runNoUIAACPoints(allCoordinates, toCompensate, toPrecompensate, toRunCompIT);
    }
    catch(NumberFormatException nfe)
    {
      throw (new TrackerException("Invalid data format."));
    }
  }

  private void runNoUIAACPoints (double[][] userPoints, boolean isCompensated, boolean performPrecompensation, boolean runCompIT)
         throws TrackerException
  {
    if(!(trackerInterface instanceof TrackerVector) &&
      !(trackerInterface instanceof TrackerCypher) || !isAACNoUICapable())
      throw new UnsupportedFeatureException ("Feature not supported");

    // Precompensation also needs the capability reported by
    // isNoUIAACWithCompensationOptionSupported.
    if((true == performPrecompensation) && (false == isNoUIAACWithCompensationOptionSupported()))
      throw new UnsupportedFeatureException ("Feature not supported");

    String formatted = formatPoints (userPoints);
    if(null != formatted && formatted.length() > 0)
    {
      int isComp = (true == isCompensated)? 1 : 0;
      int toPrecomp = (true == performPrecompensation)? 1 : 0;
      int toRunComp = (true == performPrecompensation && true == runCompIT)? 1 : 0;

      // The string still starts with aacArgs, so startAppFrame's prefix test keeps the app handle
      // and abortNoUIAAC accepts the run.
      currentCompArgs = aacArgs + "-UserPoints " + formatted + "@" + isComp + "," + toPrecomp + "," + toRunComp;
    }
    startAppFrame("CompIT", currentCompArgs, false, true);
    waitForAppExit();
  }

  /**
   * A freshly started app is not aborted until appWaitSeconds have passed since its start. For
   * example, an app started at second 100 and aborted at second 103 makes the call sleep 10 − 3 =
   * 7 s first. Without a kept handle the call throws UnsupportedFeatureException.
   */
  private boolean abortCurrentApp() throws TrackerException
  {
    if(null != this.trackerApp)
    {
      long currentTime = System.currentTimeMillis () / 1000;
      //check the time since the application was started to see if it has
      //started up already.
      long difference = appWaitSeconds - (currentTime - appStartTime);

      //if the application is still setting itself up we have to wait for it to
      //settle down
      if(difference > 0)
      {
        try{
          // The sleep is in milliseconds; an interrupt cuts it short and the abort proceeds
          // anyway.
          Thread.sleep (difference * 1000);
        }
        catch(InterruptedException ie) { }
      }

      //the application is settled - so we can go ahead and abort it.
      trackerApp.abortApp();
      return true;
    }
    else
    {
       throw new UnsupportedFeatureException("Feature not supported");
    }
  }

  /**
   * Keeps one entry per serial number, compared ignoring case. The first address seen for a serial
   * wins, so later answers from the same tracker over another interface are dropped.
   */
  private static void addUnique(Vector uniqueList, String ip, String serial) {    
    
    for (int index = 0; index < uniqueList.size(); index++) {
      Object[] oa = (Object[])uniqueList.get(index);
      if(null == oa)
        continue;
      
      if(serial.equalsIgnoreCase((String)oa[1]))
        return;
    }
    
    uniqueList.add(new Object[] {ip, serial});
  }
  
  /**
   * Looks up a tracker by serial number from every non-loopback IPv4 address of this host. A quick
   * pass with a 300 ms receive timeout runs first, and the 3000 ms pass runs only if the quick one
   * finds nothing. Each pass sends up to three queries per local address and waits at least one
   * full timeout per query. With two local addresses and no tracker answering, the quick pass
   * costs at least 3 × 2 × 0.3 = 1.8 s and the long pass at least 18 s.
   */
  private static Object[] findTracker(String serialNumber) throws TrackerException {    

    // Obtain all the addresses.
    Vector addresses = null;
    
    try {
      addresses = localAddresses();
    } catch(SocketException e) {
      throw new InternalTrackerException("Failed to obtain NIC addresses.");
    }
    
    // With no usable local address there is nothing to send from, so the search fails here instead
    // of reporting "not found".
    if(addresses.size() == 0)
      throw new InternalTrackerException("Failed to obtain NIC addresses.");     
    
    Object[] trackerResponse = searchNetwork(serialNumber, addresses, SEARCH_TIMEOUT_SHORT);
    if(null == trackerResponse)
      trackerResponse = searchNetwork(serialNumber, addresses, SEARCH_TIMEOUT_LONG);
    
    return trackerResponse;
  }
  
  private static Object[] searchNetwork(String serialNumber, Vector addresses, int timeout) throws InternalTrackerException, TrackerException, NumberFormatException {
    
    Object[] trackerResponse = null;        
    int TRACKER_SEARCH_PORT = 54000;
    
    String msg = "TrackerV2 network command all get wlan0";
    String multicastlookup = "239.0.0.40";
    
    trackerResponse = broadcastSearch(serialNumber, addresses, TRACKER_SEARCH_PORT, msg, multicastlookup, timeout, true);
    if(null == trackerResponse) {
      msg = "TrackerV2 network command all get eth1";
      trackerResponse = broadcastSearch(serialNumber, addresses, TRACKER_SEARCH_PORT, msg, multicastlookup, timeout, false);
    }
    
    if(null == trackerResponse) {
      
      TRACKER_SEARCH_PORT  = 4000;
      msg                  = "Tracker IP Address Identification";
      multicastlookup      = "224.0.0.40";  
      
      trackerResponse = broadcastSearch(serialNumber, addresses, TRACKER_SEARCH_PORT, msg, multicastlookup, timeout, false);
    }
    
    return trackerResponse;
  }
  
  private static Object[] broadcastSearch(String serialNumber, Vector addresses, int TRACKER_SEARCH_PORT, String msg, String multicastlookup, int timeout, boolean needSame24SNCheck) throws InternalTrackerException, TrackerException {
    
    InetAddress group = null;    
    
    try {
      group = InetAddress.getByName(multicastlookup);
    } catch(UnknownHostException e) {
    }
    
    return collectResponses(serialNumber, TRACKER_SEARCH_PORT, group, msg, addresses, timeout, needSame24SNCheck);

  }
  
  /**
   * Sends one query from every local address and collects the answers, then reduces them to
   * trackers whose serial number matches. Returns {ip, serial} for exactly one match and null for
   * none. More than one match throws, because the given serial suffix cannot pick a single
   * tracker.
   */
  private static Object[] collectResponses(String serialNumber, int TRACKER_SEARCH_PORT, InetAddress group, String msg, Vector addresses, int timeout, boolean needSame24SNCheck) throws InternalTrackerException , TrackerException{

    // 112 bytes hold seven 16-character fields: the response header plus the six data fields read
    // below. A longer datagram is cut to this size by receive.
    final int DATA_LENGTH = 112;

    byte[] buf;
    DatagramPacket pack;
    
    // Clear the respones vector
    responses.clear();
    
    // Query the network through every local address.
    for(int addresses_loop = 0; addresses_loop < addresses.size(); addresses_loop++) {

      InetAddress address = (InetAddress)addresses.elementAt(addresses_loop);
      String ip = address.getHostAddress();
      String subnet = ip.substring(0, ip.lastIndexOf("."));
      
      try {
        // One socket per local address, so that setInterface sends the query out through that
        // interface. The socket is bound to the search port, so the query also leaves from that
        // port.
        MulticastSocket broadcastSocket = new MulticastSocket(TRACKER_SEARCH_PORT);
        // The argument means "disable", so false leaves loopback on and this host may receive its
        // own query. recordResponse drops that echo because no query text starts with either
        // response prefix.
        broadcastSocket.setLoopbackMode(false);
        
        broadcastSocket.setInterface(address);
        broadcastSocket.joinGroup(group);
        
        // Passing msg.length() as the byte count works only because all query strings are ASCII,
        // where chars and bytes match one to one.
        DatagramPacket q1 = new DatagramPacket(msg.getBytes(),
                                               msg.length(),
                                               group,
                                               TRACKER_SEARCH_PORT);
        broadcastSocket.send(q1);
        // The timeout is set after sending and applies to each receive, so every arriving datagram
        // restarts the wait. The loop ends only after one full timeout passes with no datagram.
        broadcastSocket.setSoTimeout(timeout);

        // Collect responses until no more arrive within the timeout
        boolean breakFree = false;
        while(!breakFree )
        {
          // A fresh, zeroed buffer for each datagram. getData returns the whole buffer, so a
          // reused one would carry bytes of an earlier, longer datagram into the stored string.
          buf = new byte[DATA_LENGTH];
          pack = new DatagramPacket(buf, buf.length);
          
          try {
            broadcastSocket.receive(pack);

            if (pack != null) {
              recordResponse (subnet, pack, needSame24SNCheck);
            }
          }
          catch (SocketTimeoutException e) {
            breakFree = true;
          }
        }
        broadcastSocket.close();
      }
      catch (IOException io) {
        // A socket error on any one interface ends the whole search, including interfaces not yet
        // tried.
        throw new InternalTrackerException("Failed to find tracker using broadcast address.");
      }
    }
    
 // Now process all responses.
    Vector processedList = new Vector(10);
    for(int loop = 0;loop < responses.size(); loop++) {
   
    String response = (String)responses.elementAt(loop);
    
    if (response != null)
    {
      if(response.startsWith(TRACKER_V2_RESPONSE))
      {
        // Skips the prefix and the one space after it, then splits on spaces: field 0 is the
        // serial number and field 4 the IP address.
        String[] splits = ((response).substring((TRACKER_V2_RESPONSE.length()+1),(response).length())).split(" ");
        
        String trackerIPAddress = splits[4];
        String sn = splits[0];
        String[] definingSNParts = matchSerial(serialNumber, sn); 
        
        // matchSerial returns the tails of the tracker serial and of the input that are compared;
        // equal tails count as a match. For example, input "2345" against tracker serial "AB12345"
        // compares "2345" with "2345".
        if(definingSNParts[0].equals(definingSNParts[1])) {
          addUnique(processedList, trackerIPAddress, sn);
        }
      }
      
      // Useful data starts at 16, in fields of 16 characters
      else if(response.startsWith(TRACKER_IP_RESPONSE))
      {      
        // Fixed 16-character fields follow a 16-character header. Field 0 is the address, field 2
        // a dotted value whose decimal form serves as the serial, field 3 the WIFI_ON flag, field
        // 4 the WiFi address, and field 5 a further address. trim() also strips the zero bytes
        // left in the buffer.
        int MAX_ITEM_LENGTH = 16;
        
        // Trim the tracker response
        String data = (response).substring( MAX_ITEM_LENGTH, response.length() );
        
        // Extract and format the data
        String textIP = data.substring (MAX_ITEM_LENGTH * 0, MAX_ITEM_LENGTH * 1).trim();

        data.substring (MAX_ITEM_LENGTH * 1, MAX_ITEM_LENGTH * 2).trim();

        // Change the IP address to its decimal form
        String decimalIP = ipToDecimal (data.substring (MAX_ITEM_LENGTH * 2, MAX_ITEM_LENGTH * 3).trim());
        String definingSNString = decimalIP;
        
        String[] definingSNParts = matchSerial(serialNumber, definingSNString);
        String partOneSN = definingSNParts[0];
        String partTwoSN = definingSNParts[1];
        
        // Only responses longer than three fields carry the WiFi flag. With WIFI_ON, the address
        // in field 4 replaces the one from field 0.
        if(data.length() > (MAX_ITEM_LENGTH * 3))
        {
          boolean isWifi = (data.substring (MAX_ITEM_LENGTH * 3, MAX_ITEM_LENGTH * 4).trim()).trim().equals ("WIFI_ON");
          String remoteIPFinder = textIP;

          if (isWifi)
          {
            textIP = data.substring (MAX_ITEM_LENGTH * 4, MAX_ITEM_LENGTH * 5).trim();
            remoteIPFinder = data.substring (MAX_ITEM_LENGTH * 5, MAX_ITEM_LENGTH * 6).trim();
          }
          if(partOneSN.equals(partTwoSN))
             addUnique(processedList, textIP, decimalIP);
        }
        else
        {
          if(partOneSN.equals(partTwoSN)) {
            addUnique(processedList, textIP, decimalIP);
          }
        }
       }
      }
    }
      
    // Exactly one distinct serial is a hit. addUnique has already merged repeat answers from the
    // same tracker seen through several interfaces.
    if(1 == processedList.size())
    {
      return (Object[])processedList.firstElement();
    }
    else if (processedList.size() > 1)
    {
       // We have more than one tracker eligible, so the serial number is ambiguous.
        for(int index = 0; index < processedList.size(); index ++)
        {
           Object[] trackerDetails = (Object[])processedList.get(index);
           if(null == trackerDetails)
               continue;
        }
       throw new TrackerException("Please use the unique and full serial number from the back of the tracker as multiple trackers are found on the network that match the same serial number ending in \"" +  serialNumber + "\".");
    }
    return null;
  }
  
  /**
   * Compares serial numbers by their tails, returning {tracker part, input part}. When the tracker
   * serial is longer than 3 characters and the input has more than 3, only the last input-length
   * characters of the tracker serial are compared. An input longer than the tracker serial is cut
   * to its last characters of that length. An input of 3 or fewer characters, or a tracker serial
   * of 3 or fewer, is compared whole, so such a short input matches only an identical serial.
   */
  private static String[] matchSerial(String inputSerialNumber, String trackerSerialNumber) {
  
    int TRACKER_SERIAL_NUMBER_LENGTH = trackerSerialNumber.length();
    String matchedTrackerSN = trackerSerialNumber;
    String matchedInputSN = inputSerialNumber;
    int maxLength = TRACKER_SERIAL_NUMBER_LENGTH;
    
    if (trackerSerialNumber.length() > 3)
    {
      int inputSerialNumberLength = inputSerialNumber.length();
      if(inputSerialNumberLength > maxLength) {
        inputSerialNumberLength = maxLength;
        matchedInputSN = inputSerialNumber.substring(inputSerialNumber.length() - inputSerialNumberLength, inputSerialNumber.length());
      }
      
      // Compare the minimum of the lengths of the two serial numbers.
      if(inputSerialNumberLength > 3 && inputSerialNumberLength <= trackerSerialNumber.length()) {
        matchedTrackerSN = trackerSerialNumber.substring(trackerSerialNumber.length() - inputSerialNumberLength, trackerSerialNumber.length());              
      }
    }
    
    return new String[] {matchedTrackerSN, matchedInputSN};
  }

  /**
   * Lists every IPv4, non-loopback address on every interface. These are the source interfaces for
   * the search, so an empty list means the search cannot run.
   */
  private static Vector localAddresses() throws SocketException
  {
    // Obtain all the network interfaces.
    Vector result         = new Vector(10, 1);

    try {
    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
    while(interfaces.hasMoreElements())
    {
      NetworkInterface anInterface = (NetworkInterface)interfaces.nextElement();

      // For each network interface obtain the addresses.
      Enumeration addresses = anInterface.getInetAddresses();
      while(addresses.hasMoreElements())
      {
        InetAddress address = (InetAddress)addresses.nextElement();

        if(address instanceof Inet6Address)
        {
          // We don't want to search over IPv6.
          continue;
        }

        if(address.isLoopbackAddress())
          continue;

        // Record this address.
        result.addElement(address);
      }
    }
    } catch(SocketException e) {
      throw e;
    }
    
    return result;
  }
  
  private static String ipToDecimal(String ip) {
    
    int octets[] = new int[4];
    long decimal = 0;

    StringTokenizer st = new StringTokenizer(ip, ".");

    int i = 0;
    while (st.hasMoreTokens()) 
    {
     octets[i++] = Integer.parseInt(st.nextToken());
    }

    for (i = 0; i < 4; i++) {
     decimal += octets[3-i] * Math.pow(256, i);
    }

    return Long.toString(decimal);  
  }
  
  private static void recordResponse(String ip, DatagramPacket pack, final boolean need24SNmatch)
  {
    boolean valid = false;
    boolean sameHost = false;

    ip = ip.substring(0, ip.lastIndexOf("."));

    // Builds the string from the whole buffer, so trailing zero bytes become characters that the
    // later trim() calls remove.
    String fulllength = new String(pack.getData());

    valid = fulllength.startsWith(TRACKER_IP_RESPONSE) || fulllength.startsWith(TRACKER_V2_RESPONSE);

    if (valid)
    {
      // Extract and format the data
      String textIP = "";

      if(fulllength.startsWith(TRACKER_IP_RESPONSE))
         textIP = (fulllength.substring(16, fulllength.length())).substring(0, 16).trim();
      else if(fulllength.startsWith(TRACKER_V2_RESPONSE))
      {
        // V2 responses reporting a failure or an invalid format, or giving "None" as the address,
        // carry no usable address and are skipped before the address is parsed.
        if(fulllength.contains ("Fail") || fulllength.contains ("Invalid Format"))
          return;

        textIP = (((fulllength.substring((TRACKER_V2_RESPONSE.length()+1),fulllength.length())).split(" "))[4]);
        if(textIP.equalsIgnoreCase ("None"))
          return;
      }
      
      // Check whether the tracker is on the same 16 bit subnet
      String textIPSubnet = textIP.substring(0, textIP.lastIndexOf("."));
      if (ip.equals(textIPSubnet.substring(0, textIPSubnet.lastIndexOf("."))))
        sameHost = true;

      if (need24SNmatch && !sameHost)
        return;
      
      responses.add(fulllength + (sameHost ? "1" : "0"));
    }
  }
  
  /**
   * Resolves the address again and refuses when the tracker found there is of a different type
   * than the driver object; the type names are compared ignoring case.
   */
  static String checkAndGetIPAddress(String trackerAddress, String requestedTrackerType) throws TrackerException {
    if(null != trackerAddress)
      trackerAddress = trackerAddress.trim();
    
    String[] splits = identifyType(trackerAddress);
    String resolvedTrackerType = splits[0];
    
    if(!resolvedTrackerType.equalsIgnoreCase(requestedTrackerType))
        throw new TrackerException("Illegal connection attempt detected. " + 
                                   "(Trying to connect to a tracker of type \"" + resolvedTrackerType + "\" using a driver object of type \"" + requestedTrackerType + "\".)" +
                                   " Please use the serial number or IP address while creating the driver object and empty connect method or the same parameter.");
    
    return splits[1];
  }
  
  private static boolean isIpAddress(String ipAddress) throws TrackerException {
    
    String[] ipSplits =  ipAddress.split("\\.");
    int[] ipOctets = new int[4];
    
    if(4 != ipSplits.length)
      return false;
    
    try {
      for(int index = 0; index < 4; index++) {
        ipOctets[index] = Integer.parseInt(ipSplits[index]);
        if(ipOctets[index] < 0 || ipOctets[index] > 255)
          throw new ConnectFailedException("Illegal IP address specified.");
      }
    } catch(NumberFormatException nfe) {
      return false;
    }
    
    return true;
  }
  
  private static String[] identifyType (String serialNumberOrAddress) throws TrackerException {
    return identifyType(serialNumberOrAddress, false);
  }
  
  /**
   * Resolves a serial number or IPv4 address to {type name, address}. The type name must equal a
   * class name in smx.tracker, because the constructor loads "smx.tracker." + name.
   * suppressException only chooses the wording of the messages; failures are thrown either way.
   */
  private static String[] identifyType (String serialNumberOrAddress, boolean suppressException) throws TrackerException { 
    boolean isAddress = isIpAddress(serialNumberOrAddress.trim());
    String trackerAddress = null;
    String exceptionMessage = null;
    
    if(isAddress)
      trackerAddress = serialNumberOrAddress;
    else {
      try {
        // Any exception from the search other than a TrackerException is swallowed and ends in the
        // generic not-found message below.
        Object[] trackerResponse = findTracker(serialNumberOrAddress.trim());
        if(null != trackerResponse)
          trackerAddress = (String)trackerResponse[0];
      } catch(TrackerException ex) {
        exceptionMessage = ex.getText();
      } catch(Exception e) {
      }
    }
    
    // If there is no address throw an exception
    if(null == trackerAddress) {
      String suffix = "";
      if(!isAddress) {
        if(null == exceptionMessage)
          suffix = (suppressException ? 
                    "Failed to identify tracker type from serial number# \"" + serialNumberOrAddress + "\"." :
                    "Failed to connect to tracker with serial number# \"" + serialNumberOrAddress + "\".") +
                    " Please make sure you enter the full serial number from the back of the tracker. If tracker is in WiFi mode, make sure you are connected to the tracker's SSID.";
                                        
        else
          suffix = exceptionMessage;
      }
      
      throw new TrackerException(suffix);
    }
    
    // The tracker type is found by connecting over FTP and reading tags that exist on only one
    // tracker family. The first read that succeeds decides the type, so reordering the probes
    // changes the answer for a tracker that serves more than one of these tags.
    Ftp ftp = new Ftp();
    boolean connected = false;
    
    try {
    
      // Try and connect with a good username
      try {
        ftp.connect(trackerAddress, "user", "");
        connected = true;
      } catch(FtpException ex) {
        String errorMessage = "";
        
        if(isAddress) {
          if(suppressException)
           errorMessage = "Failed to identify tracker type from \"" + serialNumberOrAddress + "\".";
             
           if(null != trackerAddress)
            errorMessage += "Please check network settings to verify Tracker @ \"" + trackerAddress + "\" is reachable." +
                         " If tracker is in WiFi mode, make sure you are connected to the tracker's SSID." +
                         " Alternately, use the tracker's serial number (printed at the back of the tracker) instead of the IP address.";
          throw new TrackerException(errorMessage);
        } else {
          if(suppressException)
           errorMessage = "Failed to identify tracker type from serial number# \"" + serialNumberOrAddress + "\".";
        
           if(null != trackerAddress)
             errorMessage = errorMessage + "Please check network settings to verify Tracker @ \"" + trackerAddress + "\" is reachable.";
        
          throw new TrackerException(errorMessage);
        }
      }
    
      // Probe for tags that only exist on a given tracker type.
      try {
        DataTag[] temp = {new DataTagUnsigned32("system.os_init.time.value")};
        TrackerCypher.getTagData(ftp, temp);
        return new String[] {"TrackerCypher", trackerAddress};
      } catch(TrackerException ex) {
      }
      
      try {
        DataTag[] temp = {new DataTagDouble("case_temperature.16.reading.value")};
        TrackerVector.getTagData(ftp, temp);
        return new String[] {"TrackerVector", trackerAddress};
      } catch(TrackerException ex) {
      }
      
      // Read through TrackerVector's tag reader, but a success is reported as TrackerKeystone.
      try {
        DataTag[] temp = {new DataTagDouble("target.corrected.distance.value")};
        TrackerVector.getTagData(ftp, temp);
        return new String[] {"TrackerKeystone", trackerAddress};
        
      } catch(TrackerException ex) {
      }
    
      try {
        DataTag[] temp = {new DataTagDouble("dist_corrected.output")};
        TrackerVector.getTagData(ftp, temp);
        return new String[] {"Tracker4xxx", trackerAddress};        
      } catch(TrackerException ex) {      
        if(suppressException)
          throw new TrackerException("Failed to identify tracker type for \"" + serialNumberOrAddress + "\".");
        
        throw new TrackerException("Failed to identify tracker type to connect to.");
      }
    } finally {
      // Only a session that was actually opened is closed. A failure while closing is ignored, so
      // it cannot replace the result or the exception already on its way out.
      if(connected) {
        try {
          ftp.disconnect();
        } catch(FtpException fe) {}
      }
    }
  }

  public int applicationPercentComplete (String appName) throws TrackerException
  {
    return trackerInterface.applicationPercentComplete (appName);
  }

  public int smartWarmupWaitState() throws TrackerException {
    Object[] data = transact(new Object[] {new Integer(91)}, blocking);
    if(null != data)
      return ((Integer)data[0]).intValue();
    
    return 0;
  }
  /**
   * Unlike home(boolean), this always waits and returns the tracker's boolean reply.
   */
  public boolean home(boolean transportHole, boolean battery) throws TrackerException {   
    Object[] data = transact(new Object[] {new Integer(92), new Boolean(transportHole), new Boolean(battery)}, true);
    
    if(null != data)
      return ((Boolean)data[0]).booleanValue();
    
    throw new NoDataAvailableException();
  }
  
  /**
   * Needs the address the constructor resolved from a serial number or IP, and signs in with the
   * fixed user name "user".
   */
  public void connect() throws TrackerException {
    if(null == this.trackerAddress)
      throw new TrackerException("Usage not compatible with the Tracker object creation. Please create Tracker object using either IP Address or the full Serial Number.");
    Object[] cmd = new Object[4];

    cmd[0] = new Integer(CommandThread.CONNECT);
    cmd[1] = this.trackerAddress;
    cmd[2] = "user";
    cmd[3] = "";

    transact(cmd, blocking);
  }
  
  public void resetCameras() throws TrackerException {   
    Object[] cmd = new Object[3];
    cmd[0] = new Integer(CommandThread.RESET_CAMERAS);
    transact(cmd, blocking);
  }
  
  public void comboSearch(double azimuthSearchRadius, double zenithSearchRadius, boolean stopIfFound)
      throws TrackerException {
    // −1 fills the position values this overload does not take; comboSearch() with no arguments
    // sends the separate command 95 through comboSearchInternal.
    comboSearch(-1, -1, -1, azimuthSearchRadius, zenithSearchRadius, stopIfFound);
  }
  
  public void comboSearch(double azimuth, double zenith, double expectedDistance, boolean stopIfFound)
      throws TrackerException {
    comboSearch(azimuth, zenith, expectedDistance, -1, -1, stopIfFound);
  }
  
  public void comboSearch(double azimuth, double zenith, double expectedDistance, double azimuthSearchRadius, double zenithSearchRadius, boolean stopIfFound)
      throws TrackerException {

    Object[] cmd = new Object[7];
    
    cmd[0] = new Integer(CommandThread.COMBO_SEARCH);
    cmd[1] = new Double(azimuth);
    cmd[2] = new Double(zenith);
    cmd[3] = new Double(expectedDistance);
    cmd[4] = new Double(azimuthSearchRadius);
    cmd[5] = new Double(zenithSearchRadius);
    cmd[6] = new Boolean(stopIfFound);
    
    transact(cmd, blocking);
  }
    
  public void comboSearchInternal(double azimuth, double zenith, double expectedDistance)
      throws TrackerException {

    Object[] cmd = new Object[4];
    
    cmd[0] = new Integer(CommandThread.COMBO_SEARCH_INTERNAL);
    cmd[1] = new Double(azimuth);
    cmd[2] = new Double(zenith);
    cmd[3] = new Double(expectedDistance);
    transact(cmd, blocking);
  }
  
  public void comboSearch() throws TrackerException {
    comboSearchInternal(-1, -1, -1);
  }
  
  public String getTrackerType() {
    return trackerType;
  }
  
  public boolean didAACPassSinceInitialization() throws TrackerException {
    Object[] data = transact(new Object[] {new Integer(96)}, true);
    if(null != data)
      return ((Boolean)data[0]).booleanValue();
    
    throw new NoDataAvailableException();
  }

  /**
   * Converts cartesian coordinates (x, y, z) in place to (azimuth, zenith, distance).
   * Points on the z axis are handled separately.
   * @param coordinates double[]
   * @return int 0 for a general point, negative for points on the z axis
   */
  private final int toSpherical(double[] coordinates) {
    // On the z axis atan2 is undefined, so fixed angles are used. The origin gives all zeros
    // (returns −1). A point on +z gives azimuth 0, zenith 0 (returns −2). A point on −z gives
    // distance |z|, azimuth 0, zenith −π (returns −3). Elsewhere azimuth = atan2(y, x), zenith =
    // acos(z / r) and distance = r; for example, (0, 1, 1) gives π/2, π/4, √2.
    if(Math.abs(coordinates[0]) < zeroTolerance && Math.abs(coordinates[1]) < zeroTolerance) {
      if(Math.abs(coordinates[2]) < zeroTolerance) {
        coordinates[2] = 0;
        coordinates[1] = 0;
        coordinates[0] = 0;
        return -1;
      }
      if(coordinates[2] > 0) {
        coordinates[1] = 0;
        coordinates[0] = 0;
        return -2;
      }
      coordinates[2] = -coordinates[2];
      coordinates[0] = 0;
      coordinates[1] = -pi;
      return -3;
    }

    double radius = magnitude(coordinates);
    coordinates[0] = Math.atan2(coordinates[1], coordinates[0]);
    coordinates[1] = Math.acos(coordinates[2] / radius);
    coordinates[2] = radius;
    return 0;
  }

  private double magnitude(double[] vector) {
    return Math.sqrt(vector[0]*vector[0] + vector[1]*vector[1] + vector[2]*vector[2]);
  }

  /**
   * Measures a hidden point by fitting a sphere to the points collected while
   * the target moves around it.
   * @return MeasurePointData
   * @throws TrackerException
   */
  private MeasurePointData measureHiddenPoint() throws TrackerException {
    // Saves the caller's blocking mode and exclusive lock and restores both in finally. Exclusive
    // access is taken only if this thread did not already hold it, and only then released.
    boolean previousBlocking = getBlocking();
    boolean hadExclusiveAccess = exclusiveAccessForCurrentThread();
    if(!hadExclusiveAccess)
      setExclusiveAccess();

    try {
      ArrayList points = new ArrayList();
      // Set before startMeasurePoint because setBlocking refuses while a measurement runs. It
      // accepts this thread because the thread now holds exclusive access. Blocking lets
      // readMeasurePointData wait for records.
      setBlocking(true);
      startMeasurePoint(new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new DistanceTrigger(0.001)));

      int status = 0;
      double time = 0;
      // Ends when SphereFit judges the data sufficient or when a record has status 2. Records
      // after a status 2 record in the same batch are discarded.
      while(SphereFit.needMoreSphereData(points) && status != 2) {
        int available = availableMeasurements();
        if(available > 0) {
          MeasurePointData[] data = readMeasurePointData(available);
          // Time of the last record read; it becomes the time of the result.
          time = data[available - 1].time();
          for(int i = 0; i < available; i++) {
            if(data[i].status() == 2) {
              status = 2;
              break;
            }
            // Converts (azimuth φ, zenith θ, distance d) to x = d·sinθ·cosφ, y = d·sinθ·sinφ, z =
            // d·cosθ.
            points.add(new double[] {
                data[i].distance() * Math.sin(data[i].zenith()) * Math.cos(data[i].azimuth()),
                data[i].distance() * Math.sin(data[i].zenith()) * Math.sin(data[i].azimuth()),
                data[i].distance() * Math.cos(data[i].zenith())});
            // A status 1 on any point carries into the result unless a status 2 ended the loop.
            if(data[i].status() == 1)
              status = 1;
          }
        }
      }

      // needMoreSphereData asks for more than 500 points, so this limit of 50 matters only when a
      // status 2 record cut collection short.
      if(points.size() < 50)
        throw new TrackerException("Not enough data to compute hidden point");

      double[] result = SphereFit.computeSphereAndResiduals((double[][])points.toArray(new double[points.size()][3]), false);

      // Flag the result when the residuals are large compared to the tolerance
      double tolerance = 2e-05 + 5e-06 * result[2];
      if(status == 0 && (result[4] > 0.33 * tolerance || result[5] > 0.8 * tolerance))
        status = 1;

      // Passes result[6], the standard deviation of the point-to-centre distances, as the third
      // std-dev value, with zero for the other two.
      return new MeasurePointData(time, result[0], result[1], result[2], status, new MeasurePointStdDev(0.0, 0.0, result[6]));
    } finally {
      // Order matters. The measurement must stop before setBlocking, which refuses while a
      // measurement runs, and exclusive access is released last.
      stopMeasurePoint();
      setBlocking(previousBlocking);
      if(!hadExclusiveAccess)
        clearExclusiveAccess();
    }
  }
  
  /**
   * Least-squares sphere fitting, plus the test that decides when enough well-spread points have
   * been collected.
   */
  private static class SphereFit {
    
    /**
     * A fit needs more than 500 points, two of them more than 0.1 apart, and at least one more
     * than 0.025 off a plane through three chosen points; the units are those of the points.
     */
    public static int minPts      = 500;
    public static double minDist  = 0.1;
    public static double planeDist  = 0.025;
    
    /**
     * Returns {centre azimuth, centre zenith, centre distance, radius, mean residual, max
     * residual, std-dev of point distances}. A residual is |radius − distance of the point from
     * the centre|. With toCartesian set, the input rows are (azimuth, zenith, distance).
     */
    public static double[] computeSphereAndResiduals(double[][] pointMatrix, boolean toCartesian) {
      
      int points = pointMatrix.length;
      double avgErr = 0;
      double maxErr = 0;
      double[] pointError = new double[points];
      
      // pointMatrix contains spherical coordinates when toCartesian is set
      double[][] cartesianMatrix = toCartesian ? sphericalToCartesian(pointMatrix) : pointMatrix;
      
      // fit a sphere
      double[] sphere = fitSphere(cartesianMatrix);
      
      // Compute radius of error
      for(int i = 0; i < points; i++) {
        double dx = cartesianMatrix[i][0] - sphere[0];
        double dy = cartesianMatrix[i][1] - sphere[1];
        double dz = cartesianMatrix[i][2] - sphere[2];
                
        pointError[i] = Math.sqrt(dx*dx + dy*dy + dz*dz);
        
        double err = Math.abs(sphere[3] - pointError[i]);
        if(err > maxErr) maxErr = err;
        avgErr += err;
      }
      
      // A centre exactly at the origin gives 0/0 inside acos and a NaN zenith.
      double[] sphereAndResids = cartesianToSpherical(sphere);
      
      return new double[] {sphereAndResids[0], sphereAndResids[1], sphereAndResids[2], sphere[3], avgErr / points, maxErr, stdDev(pointError)};
      
    }
    
    /**
     * Linear least squares on x² + y² + z² + D·x + E·y + F·z + G = 0 for (G, D, E, F); the matrix
     * and rhs below are the normal equations. The centre is (−D/2, −E/2, −F/2) and the radius
     * √(xc² + yc² + zc² − G). For example, points on a sphere of radius 2 about (1, 0, 0) give D =
     * −2 and G = −3, so the centre is (1, 0, 0) and the radius √(1 + 3) = 2.
     */
    private static double[] fitSphere(double[][] pointMatrix) {
      
      int points = pointMatrix.length;
      
      double[] sums = new double[9];
      double[] rhsTerms = new double[4];          
      
      // Compute all the sums and rhs terms.
      for(int i = 0; i < points; i++) {
        sums[0] += pointMatrix[i][0];
        sums[1] += pointMatrix[i][1];
        sums[2] += pointMatrix[i][2];
        sums[3] += pointMatrix[i][0]*pointMatrix[i][0];
        sums[4] += pointMatrix[i][0]*pointMatrix[i][1];
        sums[5] += pointMatrix[i][0]*pointMatrix[i][2];
        sums[6] += pointMatrix[i][1]*pointMatrix[i][1];
        sums[7] += pointMatrix[i][1]*pointMatrix[i][2];
        sums[8] += pointMatrix[i][2]*pointMatrix[i][2];
        
        double mag2 = pointMatrix[i][0] * pointMatrix[i][0] + pointMatrix[i][1] * pointMatrix[i][1] + pointMatrix[i][2] * pointMatrix[i][2];
        rhsTerms[0] += mag2;
        rhsTerms[1] += mag2 * pointMatrix[i][0];
        rhsTerms[2] += mag2 * pointMatrix[i][1];
        rhsTerms[3] += mag2 * pointMatrix[i][2];
      }
      
      // Compute the matrices.
      
      double[][] matrix = new double[][] {{points, sums[0],sums[1],sums[2]},
                                          {sums[0],sums[3],sums[4],sums[5]},
                                          {sums[1],sums[4],sums[6],sums[7]},
                                          {sums[2],sums[5],sums[7],sums[8]}};
      
      double[] rhs = new double[] {-rhsTerms[0], -rhsTerms[1], -rhsTerms[2], -rhsTerms[3]};
      
      // Now solve the equation.
      double[] centerRad = solveLinear(matrix, rhs);      
      
      double xc = -0.5*centerRad[1];
      double yc = -0.5*centerRad[2];
      double zc = -0.5*centerRad[3];
      
      
      // All points on one plane make the system singular; the plane test in needMoreSphereData is
      // what makes sure the points spread off a plane.
      return new double[] {xc, yc, zc, Math.sqrt(xc*xc + yc*yc + zc*zc - centerRad[0])};
    } 
    
    /**
     * Returns true (keep collecting) until all three spread tests pass. The farthest pair is found
     * by comparing every pair, which costs n(n−1)/2 distances per call, about 125,000 at 501
     * points. measureHiddenPoint calls this once per loop pass.
     */
    public static boolean needMoreSphereData(ArrayList pointList)
    {
       if(pointList.size () > minPts)
       {
          int size = pointList.size();
          double[] pt_a = null;
          double[] pt_b = null;
          int aIndex = -1, bIndex = -1;
          int cIndex = -1;
          
          // See if we have two points which are extreme points.
          double largestExtrema = 0;
          for(int loop = 0;loop < (size - 1);loop++)
          {
             double[] firstPt = (double[])pointList.get(loop);
             for(int nextLoop = loop + 1;nextLoop < size;nextLoop++)
             {
                double distance = distance(firstPt,(double[])pointList.get(nextLoop));
                if(distance > largestExtrema)
                {
                    pt_a = firstPt;
                    pt_b = (double[])pointList.get(nextLoop);
                    largestExtrema = distance;
                    aIndex = loop;
                    bIndex = nextLoop;
                }
             }
          }
          
         //If largest distance is less than minimum distance, then exit as is.
          if(largestExtrema > minDist)
          {
              //find the point that is furthest to the line AB.
              double largestDistance = 0;
              // The third point is the one farthest from line AB, so A, B and C span the widest
              // triangle available with A and B fixed.
              double[] coplanarEstimate = null;
              for(int loop = 0;loop < size;loop ++)
              {
                 if(loop == bIndex || loop == aIndex)
                    continue;
                
                 double distance = distanceToLine(pt_a,pt_b,(double[])pointList.get(loop));
                 if(distance > largestDistance)
                 {
                     cIndex = loop;
                     coplanarEstimate = (double[])pointList.get(loop);
                     largestDistance = distance;    
                 }
              }    
              
              //We now have 3 points from which we can decide a plane.
              double[] planeNormal = cross(subtract (pt_a,coplanarEstimate),subtract(pt_b, coplanarEstimate));
              
              //Now we find the distance of each Remaining point to this plane.
              for(int loop = 0;loop < size;loop ++)
              {
                  if(loop == bIndex || loop == aIndex || loop == cIndex)
                      continue;

                   // A single point farther than planeDist from the plane ends the collection.
                   double distance = distanceToPlane(coplanarEstimate,planeNormal,(double[])pointList.get(loop));
                  
                  if(distance > planeDist)
                    return false;
              }   

          }//if
      }
      
      return true;
    }
    
    private static double[][] sphericalToCartesian(double[][] pointMatrix) {
      
      int points = pointMatrix.length;
      double[][] output = new double[points][3];
      
      for(int i = 0; i < points; i++)
        output[i] = sphericalToCartesian(pointMatrix[i]);
      
      return output;
    }
    
    private static double[] sphericalToCartesian(double[] points) {
      
      return new double[] {points[2]*Math.sin(points[1])*Math.cos(points[0]),
                           points[2]*Math.sin(points[1])*Math.sin(points[0]),
                           points[2]*Math.cos(points[1])};

    }
    private static double[] cartesianToSpherical(double[] points) {
      
      double mag = Math.sqrt(points[0]*points[0] + points[1]*points[1] + points[2]*points[2]);
      return new double[] {Math.atan2(points[1], points[0]),
                           Math.acos(points[2]/mag),
                           mag};
    }
    
    private static double mean(double[] a) {
      double mean = 0;
      
      for(int i = 0, ii = a.length; i < ii; i++)
        mean += a[i];
      
      mean = mean / a.length;
      
      return mean;
    }
    
    /**
     * Population standard deviation, dividing by n rather than n − 1; an empty array gives NaN.
     */
    private static double stdDev(double[] a) {
      double mean = mean(a);
      double output = 0;
      
      // Compute diff
      for(int i = 0, ii = a.length; i < ii; i++) {
        output += ((a[i]-mean)*(a[i]-mean));
      }
      
      output = Math.sqrt(output / a.length);
      
      return output;
    }
    
    private static double distance(double[] pt1, double[] pt2){
      
      return norm(subtract(pt1, pt2));
    }
    
    /**
     * |(t − a) × (t − b)| is twice the triangle's area, and dividing by |b − a| gives its height.
     * For a = (0,0,0), b = (2,0,0), t = (1,1,0), the cross product is (0,0,2) and the result 2 / 2
     * = 1. a and b must differ.
     */
    private static double distanceToLine(double[] pt_a, double[] pt_b, double[] pt_test)
    {
       return norm(cross(subtract (pt_test,pt_a),subtract(pt_test, pt_b)))/norm(subtract (pt_b,pt_a));
    }
    
    // Signed distance of pt_test from the plane through planePoint with the given normal
    private static double distanceToPlane(double[] planePoint, double[] planeNormal, double[] pt_test)
    {
        double mag = norm(planeNormal);
        return dot(subtract(pt_test,planePoint),new double[]{planeNormal[0]/mag,planeNormal[1]/mag,planeNormal[2]/mag});
    }
    
    private static double norm(double[] vector){
      
      return Math.sqrt(vector[0]*vector[0] + vector[1]*vector[1] + vector[2]*vector[2]);
    }

    private static double[] subtract(double[] base, double[] reduce){
      
      return new double[] {base[0]-reduce[0],base[1]-reduce[1],base[2]-reduce[2]};
    }
    private static double[] cross(double[] a, double[] b){
      
      return new double[]{a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};     
    }
    
    private static double dot(double[] a, double[] b)
    {
       return a[0]*b[0] +a[1]*b[1] + a[2]*b[2];
    }
    
  // Solves matA * x = vecB using LU decomposition with partial pivoting; matA is overwritten
  private static double[] solveLinear(double[][] matA, double[] vecB) { 
     
      // L (unit diagonal, stored below the diagonal) and U (on and above it) are both kept in
      // matA, and piv records the row swaps. The system must be square. A zero pivot is not
      // caught, so a singular matrix yields infinities or NaN in X.
      int m = matA.length, n = matA[0].length;
      final double[][] LUcolj = matA;
      final int[] piv = new int[m];
      for (int i = 0; i < m; i++) {
         piv[i] = i;
      }
         
      double[] rhs = new double[piv.length];

      // Outer loop.

      for (int j = 0; j < n; j++) {

         // Make a copy of the j-th column to localize references.

         for (int i = 0; i < m; i++) {
            rhs[i] = matA[i][j];
         }

         // Apply previous transformations.

         for (int i = 0; i < m; i++) {
            final double[] LUrowi = LUcolj[i];

            int kmax = Math.min(i,j);
            double s = 0.0;
            for (int k = 0; k < kmax; k++) {
               s += LUrowi[k]*rhs[k];
            }

            // Stores the updated value both in the working column and in the matrix.
            LUrowi[j] = rhs[i] -= s;
         }

         // Find pivot and exchange if necessary.

         int p = j;
         // Partial pivoting: picks the largest remaining entry of column j to limit round-off.
         for (int i = j+1; i < m; i++) {
            if (Math.abs(rhs[i]) > Math.abs(rhs[p])) {
               p = i;
            }
         }
         if (p != j) {
            for (int k = 0; k < n; k++) {
               double t = LUcolj[p][k]; 
               LUcolj[p][k] = LUcolj[j][k]; 
               LUcolj[j][k] = t;
            }
            int k = piv[p]; 
            piv[p] = piv[j]; 
            piv[j] = k;
         }

         // Compute multipliers.

         if ((j < m) & (LUcolj[j][j] != 0.0)) {
            for (int i = j+1; i < m; i++) {
               LUcolj[i][j] /= LUcolj[j][j];
            }
         }
      }
      
      
    double[] X = new double[piv.length];
    // Initialize the case where the vector b is itself permuted

    for (int i = 0; i < piv.length; i++)
    {
      // Applies the same row swaps to the right-hand side; vecB itself is left unchanged.
      X[i] = vecB[piv[i]]; //  solve a permuted b vector
    }

      // Solve L*Y = B(piv,:)

      for (int k = 0; k < n; k++)
      {
         // Forward substitution; L's diagonal is 1, so no division is needed.
         for (int i = k+1; i < n; i++)
         {
            X[i] -= X[k]*LUcolj[i][k];
         }
      }

      // Solve U*X = Y;
      for (int k = n-1; k >= 0; k--)
      {
         // Back substitution divides by U's diagonal.
         X[k] /= LUcolj[k][k];

          for (int i = 0; i < k; i++)
          {
              X[i] -= X[k]*LUcolj[i][k];
          }
      }

      return X;
  }

  }
  
  /**
   * Returns the charge remaining for the battery at slot batteryPosition
   * @param batteryPosition int
   * @return int
   * @throws TrackerException
   */
  public int batteryChargeRemaining(int batteryPosition)
      throws TrackerException
  {
    Object[] data = transact (new Object[] {new Integer(97), new Integer(batteryPosition)}, true);
    if( null != data)
      return ( (Integer) data[0]).intValue();
    throw new NoDataAvailableException();
  }

  /**
   * Closes the connection for factory functions for the given device type
   * @param deviceTypeName String
   * @throws TrackerException
   */
  public void factoryDisconnect(String deviceTypeName)
      throws TrackerException {
    Object[] cmd = new Object[2];
    cmd[0] = new Integer(CommandThread.FACTORY_DISCONNECT);
    cmd[1] = new String(deviceTypeName);
    transact(cmd, blocking);
  }

  /**
   * Returns the battery state for the battery at batteryPosition
   * @param batteryPosition int
   * @return int
   */
  public int batteryState(int batteryPosition) throws TrackerException {
    Object[] data =
        transact(new Object[] {new Integer(100), new Integer(batteryPosition)}, true);
    if(null != data)
      return ((Integer)data[0]).intValue();
    throw new NoDataAvailableException();
  }

  /**
   * Selectively enables or disables the power button of the tracker
   * @param disablePowerButton boolean
   */
  public void changePowerButtonState(boolean disablePowerButton) throws TrackerException {
    transact(new Object[] {new Integer(101), new Boolean(disablePowerButton)},
             true);
  }

  /**
   * Returns a value indicating whether the power button of the tracker is enabled or disabled
   * @return boolean
   */
  public boolean powerButtonState() throws TrackerException {
    Object[] data = transact(new Object[] {new Integer(102)}, true);
    if(null != data)
      return ( (Boolean) data[0]).booleanValue();
    throw new NoDataAvailableException();
  }

  /**
   * Restart the tracker.
   */
  public void reboot() throws TrackerException {
    transact(new Object[] {new Integer(103)}, true);
  }

  /**
   * Returns a value indicating whether the follow me functionality is available on the tracker.
   * @return boolean
   */
  public boolean isFollowMeCapable() throws TrackerException {
    Object[] data = transact(new Object[] {new Integer(108)}, true);
    if(null != data)
      return ( (Boolean) data[0]).booleanValue();
    throw new NoDataAvailableException();
  }

  /**
   * Returns a value indicating whether the follow me functionality has been enabled on the
   * tracker.
   * @return boolean
   */

  public boolean isFollowMeOn() throws TrackerException{
    Object[] data = transact(new Object[] {new Integer(104)}, true);
    if(null != data)
      return ( (Boolean) data[0]).booleanValue();
    throw new NoDataAvailableException();
  }

  /**
   * Switch the follow me functionality on or off
   * @param onOff boolean
   */
  public void changeFollowMeState(boolean onOff) throws TrackerException {
    transact(new Object[] {new Integer(105), new Boolean(onOff)}, true);
  }

  /**
   * Returns the current follow me search radius.
   * @return double
   */
  public double getFollowMeSearchRadius() throws TrackerException {
    Object[] data = transact(new Object[] {new Integer(106) }, true);
    if(null != data)
      return ( (Double) data[0]).doubleValue();
    throw new NoDataAvailableException();
  }

  /**
   * Change the value of the search radius used by the follow me functionality.
   * @param radiusMeters double
   */
  public void changeFollowMeSearchRadius(double radiusMeters) throws TrackerException {
    transact(new Object[] {new Integer(107), new Double(radiusMeters)},
             true);
  }
}
