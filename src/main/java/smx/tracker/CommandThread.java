/*
 * Runs every TrackerInterface command on one daemon worker thread. Callers queue an Object[] whose
 * first element is an Integer command code with SendCommand. run() takes one command at a time,
 * calls the matching tracker method, and posts a one-element Object[] holding the result or the
 * exception on responseQueue, read back with ReceiveResponse or ReceiveSpecificResponse. Around
 * each command it fires busy and command-complete events to generalListeners, while measurement,
 * video and async data flow through helper threads that fireConnect(true) builds around the shared
 * listener lists. The object's monitor guards the state flags shared by run(), queueCommand(),
 * abort() and the listener methods, and abort() waits on it until run() finishes the current
 * command and notifies it.
 */
package smx.tracker;

import java.io.IOException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import smx.tracker.event.AlarmListener;
import smx.tracker.event.ApplicationEvent;
import smx.tracker.event.ApplicationListener;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.BusyEvent;
import smx.tracker.event.BusyListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.CommandCompleteEvent;
import smx.tracker.event.CommandCompleteListener;
import smx.tracker.event.ConnectEvent;
import smx.tracker.event.ConnectListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.StatusListener;
import smx.tracker.event.VideoDataListener;
import smx.utility.ThreadComm;

/** Interface to a Spatial Measurement Tracker that provides a convenient asynchronous command interface */
class CommandThread implements Runnable
{
  /* commands carrying this flag can be aborted */
  public static final int ABORTABLE_FLAG=1<<28;
  
  /**
   * Value 0 carries no work: run substitutes it for an abortable command taken while an abort is
   * pending, and its case then throws AbortedException, or TrackerException if no abort is
   * pending.
   */
  public static final int NULL_COMMAND = 0; 
  /**
   * Codes without ABORTABLE_FLAG run to completion even during an abort; only flagged codes are
   * replaced by NULL_COMMAND or have trackerIntf.abort called while they execute.
   */
  public static final int CONNECT = 1;
  public static final int DISCONNECT = 2;
  /**
   * Abortable codes OR bit 28 into a small number, so INITIALIZE is 268435456|3 = 268435459; run
   * tests that bit, and callers matching lastCommand through ReceiveSpecificResponse must pass the
   * full value, not 3.
   */
  public static final int INITIALIZE = ABORTABLE_FLAG|3;
  public static final int TOGGLE_SIGHT_ORIENTATION = ABORTABLE_FLAG|4;
  public static final int MOVE = ABORTABLE_FLAG|5;
  public static final int HOME = ABORTABLE_FLAG|6;
  public static final int WRITE_ONE_TIME_DATA = 7;
  public static final int READ_ONE_TIME_DATA = 8;
  public static final int GENERAL_COMMAND = ABORTABLE_FLAG|9;
  public static final int START_MEASURE = 10;
  public static final int STOP_MEASURE = 11;
  public static final int SEARCH = ABORTABLE_FLAG|12;
  public static final int START_BKND_MEASURE = 13;
  public static final int STOP_BKND_MEASURE = 14;
  public static final int START_ASYNC = 15;
  public static final int STOP_ASYNC = 16;
  public static final int MEASURE_LEVEL = ABORTABLE_FLAG|17;
  public static final int MEASURE_MATERIAL_TEMPERATURE = 18;
  public static final int CHANGE_MOTOR_STATE = 19;
  public static final int CHANGE_TRACKING_STATE = 20;
  public static final int CHANGE_DISTANCE_MEASURE_MODE = 21;
  public static final int CHANGE_TARGET_TYPE = 22;
  public static final int START_APPLICATION = 23;
  public static final int CHECK_CONNECTED = 24;
  public static final int CHECK_TARGET_PRESENT = 25;
  public static final int CHECK_TARGET_VALID = 26;
  public static final int CHECK_MOTORS_ON = 27;
  public static final int CHECK_TRACKING_ON = 28;
  public static final int CHECK_ADM_CAPABLE = 29;
  public static final int CHECK_INTERFEROMETER_CAPABLE = 30;
  public static final int WRITE_FILE = ABORTABLE_FLAG|31;
  public static final int READ_FILE = ABORTABLE_FLAG|32;
  public static final int SET_ALARM_CFG = 33;
  public static final int GET_ALARM_CFG = 34;
  public static final int DIAGNOSTIC_HISTORY = 35;
  public static final int ALARM_HISTORY = 36;
  public static final int STATUS_HISTORY = 37;
  public static final int SET_EXCLUSIVE_ACCESS = 38;
  public static final int GET_DISTANCE_MODE = 39;
  public static final int GET_TARGET_TYPE = 40;
  public static final int CHECK_BACKSIGHT_ORIENTATION = 50;
  public static final int CHECK_LEVEL_CAPABLE = 51;
  public static final int CHECK_INITIALIZED = 52;
  public static final int GET_EXT_TEMP_TYPE = 53;
  public static final int SET_EXT_TEMP_TYPE = 54;
  public static final int CHECK_TEMP_CFG = 55;
  public static final int SAMPLE_RATE = 56;
  public static final int CHECK_STANDARD_PRIVILEGE = 57;
  public static final int CHECK_ADMIN_PRIVILEGE = 58;
  public static final int CHECK_FACTORY_PRIVILEGE = 59;
  public static final int MEASURE_EXT_TEMPERATURE_SENSOR = 60;
  public static final int GET_NUM_EXT_TEMP_SENSORS = 61;
  public static final int START_FACTORY_BKND_MEASURE = 62;
  public static final int STOP_FACTORY_BKND_MEASURE = 63;
  public static final int INITIALIZE_SMART = ABORTABLE_FLAG|64;
  public static final int FACTORY_CONNECT = 65;
  public static final int FACTORY_DISCONNECT = 66;
  public static final int CHANGE_AIR_TEMP_HARDWARE = 67;
  public static final int CHANGE_AIR_PRES_HARDWARE = 68;
  public static final int CHANGE_HUMIDITY_HARDWARE = 69;
  public static final int CHANGE_AIR_TEMP_MANUAL = 70;
  public static final int CHANGE_AIR_PRES_MANUAL = 71;
  public static final int CHANGE_HUMIDITY_MANUAL = 72;
  public static final int START_VIDEO = 73;
  public static final int STOP_VIDEO = 74;
  public static final int CHANGE_GESTURE_STATE = 75;
  public static final int CHECK_GESTURE_STATE_ON = 76;
  public static final int CHECK_WIRELESS_CAPABLE = 77;
  public static final int CHECK_VIDEO_CAPABLE = 78;
  public static final int CHECK_GESTURES_CAPABLE = 79;
  public static final int SEARCH_USING_CAMERA = 80;
  public static final int CHECK_ANGULAR_ACCURACY_ERROR = 81;
  public static final int GET_APPLICATION_RESULTS = 82;
  public static final int CHECK_ADM_AGAINST_IFM = 83;
  public static final int GET_SERIAL_NUMBER = 84;
  public static final int GET_WEATHER_INFO = 85;
  public static final int CHANGE_LED_STATE = 86;
  public static final int READY_TO_INITIALIZE = 87;
  public static final int RELEASE_LOCK = 88;
  public static final int START_SLEW = 89;
  public static final int STOP_SLEW = 90;
  public static final int GET_STABILITY_WAIT_STATE = 91;
  public static final int HOME_IF_TARGET_PRESENT = 92;
  public static final int RESET_CAMERAS = 93;
  public static final int COMBO_SEARCH = 94;
  public static final int COMBO_SEARCH_INTERNAL = 95;
  public static final int DID_LAST_AAC_SINCE_INIT_PASS = 96;
  public static final int GET_BATTERY_CHARGE_REMAINING = 97;
  public static final int CHANGE_BATTERY_ALARM_CFG = 98;
  public static final int GET_BATTERY_ALARM_CFG = 99;
  public static final int GET_BATTERY_STATE = 100;
  public static final int CHANGE_POWER_BUTTON_STATE = 101;
  public static final int GET_POWER_BUTTON_STATE = 102;
  public static final int REBOOT_TRACKER = 103;
  
  /* follow-me */
  public static final int GET_FOLLOW_ME_MODE = 104;
  public static final int CHANGE_FOLLOW_ME_MODE = 105;
  public static final int GET_FOLLOW_ME_SEARCH_RADIUS = 106;
  public static final int CHANGE_FOLLOW_ME_SEARCH_RADIUS = 107;
  public static final int CHECK_FOLLOW_ME_CAPABLE = 108;
  
  /* Measurement Types */  
  public static final int GENERAL_MEASUREMENT = 0; 
  /**
   * GENERAL_MEASUREMENT (0) and this value are the only types checkMeasureType accepts; the
   * measure commands carry the type in element 1, and it selects the general or point variant of
   * each tracker start and stop call.
   */
  public static final int POINT_MEASUREMENT  = 1;
  
  /* threads to move off the GUI thread */
  private Thread thread;
  /**
   * Set by shutdown and tested at the top of each pass in run, so the worker leaves its loop only
   * after finishing the command it is handling, then disconnects and closes the response queue.
   */
  private boolean stopRequested = false;
  
  /* state variables */
  private boolean processing = false;
  /**
   * True from the start of abort until run finishes its current command, or until abort gives up
   * after 50 waits; while set, queueCommand and ReceiveSpecificResponse throw
   * InterfaceBusyException.
   */
  private boolean aborting = false;
  /**
   * Whether the command run is executing carries ABORTABLE_FLAG; abort calls trackerIntf.abort
   * only while this and processing are both true.
   */
  private boolean abortable = false;
  
  /* tracker interface */
  public TrackerInterface trackerIntf = null;
  
  /* listeners */
  private EventListenerList generalListeners = new EventListenerList();
  /**
   * generalListeners holds command, busy, connect, application, status, alarm, diagnostic and
   * change listeners and is handed to the AsyncThread; this list holds measure, background,
   * factory background and video listeners and is handed to the three MeasureThreads and the
   * VideoThread, so each add or remove method passes the updated list to one of those workers.
   */
  private EventListenerList measureListeners = new EventListenerList();
  
  /* command queue */
  private ThreadComm commandQueue = new ThreadComm();
  
  /* response queue */
  private ThreadComm responseQueue = new ThreadComm();
  
  /* last command */
  private int lastCommand = NULL_COMMAND;
  
  /**
   * threads monitoring tracker state which can run in the background
   */
  
  private VideoThread videoThread = null;
  private MeasureThread measureThread = null;
  private MeasureThread bkndMeasureThread = null;
  private MeasureThread factoryBkndMeasureThread = null;
  private AsyncThread asyncThread = null;
  
  /**
   * While true, run fires no per-command busy events; SET_EXCLUSIVE_ACCESS is the only command
   * that sets it, and releaseThreads clears it on disconnect.
   */
  private boolean exclusiveAccess = false;
  
  // Constructor
  CommandThread ( TrackerInterface trackerIntf)
  {
    super();
    this.trackerIntf = trackerIntf;
    // The worker starts inside the constructor, so commands can be queued as soon as it returns;
    // as a daemon thread it does not keep the JVM alive on its own.
    thread = new Thread (this, "Command Thread");
    thread.setDaemon(true);
    thread.start();
  }

  /* measurement methods */
  public int measureRecordsAvailable()
  {
   // measureThread is null until a connect succeeds and again after disconnect, so these count and
   // read methods need a connected tracker; each forwards to the buffer of the matching helper
   // thread.
   return measureThread.recordsAvailable();
  }
  
  public MeasureData[] readMeasureData(final int max) throws IOException
  {
    return measureThread.readData(max);
  }
  
  public int videoRecordsAvailable()
  {
    return videoThread.recordsAvailable();
  }
  
  public VideoData[] readVideoData() throws IOException
  {
    return videoThread.readVideoData();
  }
  
  public MeasurePointData[] readMeasurePointData(final int max) throws IOException
  {
    return measureThread.readPointData(max);
  }
  
  /**
   * Background reads go to the thread built with flags (true, false) in fireConnect; the factory
   * versions below use the one built with (true, true).
   */
  public int bkndMeasureRecordsAvailable()
  {
   return bkndMeasureThread.recordsAvailable();
  }
  
  public MeasureData[] readBkndMeasureData(final int max) throws IOException
  {
    return bkndMeasureThread.readData(max);
  }
  
  public MeasurePointData[] readBkndMeasurePointData(final int max) throws IOException
  {
    return bkndMeasureThread.readPointData(max);
  }
  
  public int factoryBkndMeasureRecordsAvailable()
  {
    return factoryBkndMeasureThread.recordsAvailable();
  }
  
  public MeasureData[] readFactoryBkndMeasureData(final int max) throws IOException
  {
    return factoryBkndMeasureThread.readData(max);
  }
  
  public MeasurePointData[] readFactoryBkndMeasurePointData(final int max) throws IOException
  {
    return factoryBkndMeasureThread.readPointData(max);
  }
  /* add/remove listeners */
  

  
  public synchronized void addCommandCompleteListener(final CommandCompleteListener l)
  {
    // EventListenerList stores listeners as class and listener pairs; the Class key is looked up
    // once by name through loadClass and cached in a static field, and the fire methods compare
    // against that same object.
    generalListeners.add(null == commandCompleteListenerClass ? (commandCompleteListenerClass = loadClass("smx.tracker.event.CommandCompleteListener")) : commandCompleteListenerClass, l);
  }

  public synchronized void removeCommandCompleteListener(final CommandCompleteListener l)
  {
    generalListeners.remove(null == commandCompleteListenerClass ? (commandCompleteListenerClass = loadClass("smx.tracker.event.CommandCompleteListener")) : commandCompleteListenerClass, l);
  }

  /**
   * Called from the response block of run while it holds this monitor; e is null when the command
   * succeeded. getListenerList returns a flat array of alternating class and listener entries,
   * hence the step of 2 and the check on the even slot.
   */
  private synchronized void fireCommandComplete(final TrackerException e)
  {
    final CommandCompleteEvent event = new CommandCompleteEvent(this, e);
    final Object[] listeners = generalListeners.getListenerList();
    for (int i = 0, n = listeners.length; i < n; i += 2)
    {
      if (listeners[i] == (null == commandCompleteListenerClass ? (commandCompleteListenerClass = loadClass("smx.tracker.event.CommandCompleteListener")) : commandCompleteListenerClass))
      {
        ((CommandCompleteListener) listeners[i + 1]).commandComplete(event);
      }
    }
  }

  public synchronized void addBusyListener(final BusyListener l)
  {
    generalListeners.add(null == busyListenerClass ? (busyListenerClass = loadClass("smx.tracker.event.BusyListener")) : busyListenerClass, l);
  }

  public synchronized void removeBusyListener(final BusyListener l)
  {
    generalListeners.remove(null == busyListenerClass ? (busyListenerClass = loadClass("smx.tracker.event.BusyListener")) : busyListenerClass, l);
  }

  /**
   * bits is true when a command begins or exclusive access turns on, and false when a command ends
   * or exclusive access turns off; the two progress flags are sampled by the caller at that
   * moment. The array is walked forwards, so listeners are called in the order they were added.
   */
  private synchronized void fireBusy(final boolean bits,  final boolean measureInProgress,  final boolean bkndMeasureInProgress)
  {
    final BusyEvent event = new BusyEvent(this, bits, measureInProgress,bkndMeasureInProgress);
    final Object[] listeners = generalListeners.getListenerList();
    for (int i = 0, n = listeners.length; i < n; i += 2)
    {
      if (listeners[i] == (null == busyListenerClass ? (busyListenerClass = loadClass("smx.tracker.event.BusyListener")) : busyListenerClass))
      {
        ((BusyListener) listeners[i + 1]).stateChanged(event);
      }
    }
  }
  
  public synchronized void addApplicationListener(final ApplicationListener l)
  {
    generalListeners.add(null == applicationListenerClass ? (applicationListenerClass = loadClass("smx.tracker.event.ApplicationListener")) : applicationListenerClass, l);
  }

  public synchronized void removeApplicationListener(final ApplicationListener l)
  {
    generalListeners.remove(null == applicationListenerClass ? (applicationListenerClass = loadClass("smx.tracker.event.ApplicationListener")) : applicationListenerClass, l);
  }

  /**
   * Fired with started true from AddApp.run once the app is stable, and with false from
   * stopApplication; being synchronized, it waits while another synchronized method of this object
   * holds the monitor.
   */
  private synchronized void fireApplicationState(final String appName, final boolean started)
  {
    final ApplicationEvent event = new ApplicationEvent(this, appName, started);
    final Object[] listeners = generalListeners.getListenerList();
    for (int i = 0, n = listeners.length; i < n; i += 2)
    {
      if (listeners[i] == (null == applicationListenerClass ? (applicationListenerClass = loadClass("smx.tracker.event.ApplicationListener")) : applicationListenerClass))
      {
        ((ApplicationListener) listeners[i + 1]).stateChanged(event);
      }
    }
  }
  
  public synchronized void addConnectListener(final ConnectListener l)
  {
    generalListeners.add(null == connectListenerClass ? (connectListenerClass = loadClass("smx.tracker.event.ConnectListener")) : connectListenerClass, l);
  }

  public synchronized void removeConnectListener(final ConnectListener l)
  {
    generalListeners.remove(null == connectListenerClass ? (connectListenerClass = loadClass("smx.tracker.event.ConnectListener")) : connectListenerClass, l);
  }

  /**
   * Listeners are told first. On a connect, all five helper threads are then built new around the
   * current trackerIntf and listener lists; this is the only place they are created, so every
   * reader, in-progress check and start path depends on an earlier fireConnect(true).
   */
  private synchronized void fireConnect(final boolean connected)
  {
    final ConnectEvent event = new ConnectEvent(this, connected);
    final Object[] listeners = generalListeners.getListenerList();
    for (int i = 0, n = listeners.length; i < n; i += 2)
    {
      if (listeners[i] == (null == connectListenerClass ? (connectListenerClass = loadClass("smx.tracker.event.ConnectListener")) : connectListenerClass))
      {
        ((ConnectListener) listeners[i + 1]).connectionChanged(event);
      }
    }
    /* be sure to create threads when connected */
    if(connected)
    {
      // The two booleans mirror the bkndMsmt and factoryMsmt pairs used by startMeasurement:
      // (true, true) for factory background, (true, false) for background, (false, false) for
      // foreground.
      factoryBkndMeasureThread = new MeasureThread(trackerIntf, true, true, measureListeners);
      bkndMeasureThread = new MeasureThread(trackerIntf, true, false, measureListeners);
      measureThread = new MeasureThread(trackerIntf, false, false, measureListeners);
      asyncThread = new AsyncThread(trackerIntf, generalListeners);
      videoThread =  new VideoThread(trackerIntf, measureListeners);
    }
  }
  
  /**
   * With no measureThread yet, only the list changes; a thread built later by fireConnect receives
   * the same list in its constructor.
   */
  public synchronized void addMeasureDataListener(final MeasureDataListener l)
  {
      /**  measureListeners are also used by video
       * so we must guarantee that it is in a 
       * consistent state BEFORE its updated
       * there is no easy way to guarantee consistency 
       * but we can attempt to do so by sending a 
       * message to freeze the controlling thread during
       * this update
       */
      
      if(null!=measureThread) measureThread.freezeEvents();
      //
      // adding the listener
      measureListeners.add(null == measureDataListenerClass ? (measureDataListenerClass = loadClass("smx.tracker.event.MeasureDataListener")) : measureDataListenerClass, l);
      //    
      /** now update the event handler thread and restart it 
       * must be updated regardless of whether thread is running
       * or not   */
      if(null!=measureThread)
      {
          // The same EventListenerList object is passed back, and updateListeners runs before
          // unfreezeEvents so that events resume against the refreshed list.
          measureThread.updateListeners(measureListeners);
          measureThread.unfreezeEvents();
      }
  }
  
  public synchronized void removeMeasureDataListener(final MeasureDataListener l)
  {
      /**  measureListeners are also used by video
       * so we must guarantee that it is in a 
       * consistent state BEFORE its updated
       * there is no easy way to guarantee consistency 
       * but we can attempt to do so by sending a 
       * message to freeze the controlling thread during
       * this update
       */
      
      if(null!=measureThread) measureThread.freezeEvents();
      //
      // removing the listener
       measureListeners.remove(null == measureDataListenerClass ? (measureDataListenerClass = loadClass("smx.tracker.event.MeasureDataListener")) : measureDataListenerClass, l);
      //    
      /** now update the event handler thread and restart it 
       * must be updated regardless of whether thread is running
       * or not   */
       if(null!=measureThread)
      {
          measureThread.updateListeners(measureListeners);
          measureThread.unfreezeEvents();
      }
  }
  
  /**
   * Background listeners share measureListeners with foreground ones and are told apart by their
   * class key, BkndMeasureDataListener; only bkndMeasureThread is frozen and refreshed here.
   */
  public synchronized void addBkndMeasureDataListener(final BkndMeasureDataListener l)
  {
      /**  measureListeners are also used by video
       * so we must guarantee that it is in a 
       * consistent state BEFORE its updated
       * there is no easy way to guarantee consistency 
       * but we can attempt to do so by sending a 
       * message to freeze the controlling thread during
       * this update
       */
      
      if(null!=bkndMeasureThread) bkndMeasureThread.freezeEvents();
      //
      // adding the listener
      measureListeners.add(null == bkndMeasureDataListenerClass ? (bkndMeasureDataListenerClass = loadClass("smx.tracker.event.BkndMeasureDataListener")) : bkndMeasureDataListenerClass, l);
      //    
      /** now update the event handler thread and restart it 
       * must be updated regardless of whether thread is running
       * or not   */
      if(null!=bkndMeasureThread)
      {
          bkndMeasureThread.updateListeners(measureListeners);
          bkndMeasureThread.unfreezeEvents();
      }
  }
  
  public synchronized void removeBkndMeasureDataListener(final BkndMeasureDataListener l)
  {
      /**  measureListeners are also used by video
       * so we must guarantee that it is in a 
       * consistent state BEFORE its updated
       * there is no easy way to guarantee consistency 
       * but we can attempt to do so by sending a 
       * message to freeze the controlling thread during
       * this update
       */
      
      if(null!=bkndMeasureThread) bkndMeasureThread.freezeEvents();
      //
      // removing the listener
       measureListeners.remove(null == bkndMeasureDataListenerClass ? (bkndMeasureDataListenerClass = loadClass("smx.tracker.event.BkndMeasureDataListener")) : bkndMeasureDataListenerClass, l);
      //    
      /** now update the event handler thread and restart it 
       * must be updated regardless of whether thread is running
       * or not   */
       if(null!=bkndMeasureThread)
      {
          bkndMeasureThread.updateListeners(measureListeners);
          bkndMeasureThread.unfreezeEvents();
      }
  }
  
  /**
   * Same freeze, update and unfreeze sequence, aimed at factoryBkndMeasureThread and keyed by
   * FactoryBkndMeasureDataListener.
   */
  public synchronized void addFactoryBkndMeasureDataListener(final FactoryBkndMeasureDataListener l)
  {
      /**  measureListeners are also used by video
       * so we must guarantee that it is in a 
       * consistent state BEFORE its updated
       * there is no easy way to guarantee consistency 
       * but we can attempt to do so by sending a 
       * message to freeze the controlling thread during
       * this update
       */
      
      if(null!=factoryBkndMeasureThread) factoryBkndMeasureThread.freezeEvents();
      //
      // adding the listener
      measureListeners.add(null == factoryBkndMeasureDataListenerClass ? 
                          (factoryBkndMeasureDataListenerClass = loadClass("smx.tracker.event.FactoryBkndMeasureDataListener")) : 
                           factoryBkndMeasureDataListenerClass, l);
      //    
      /** now update the event handler thread and restart it 
       * must be updated regardless of whether thread is running
       * or not   */
      if(null!=factoryBkndMeasureThread)
      {
          factoryBkndMeasureThread.updateListeners(measureListeners);
          factoryBkndMeasureThread.unfreezeEvents();
      }
  }
  
  public synchronized void removeFactoryBkndMeasureDataListener(final FactoryBkndMeasureDataListener l)
  {
      /**  measureListeners are also used by video
       * so we must guarantee that it is in a 
       * consistent state BEFORE its updated
       * there is no easy way to guarantee consistency 
       * but we can attempt to do so by sending a 
       * message to freeze the controlling thread during
       * this update
       */
      
      if(null!=factoryBkndMeasureThread) factoryBkndMeasureThread.freezeEvents();
      //
      // removing the listener
       measureListeners.remove(null == factoryBkndMeasureDataListenerClass ? 
                               (factoryBkndMeasureDataListenerClass = loadClass("smx.tracker.event.FactoryBkndMeasureDataListener")) : 
                                factoryBkndMeasureDataListenerClass, l);
      //    
      /** now update the event handler thread and restart it 
       * must be updated regardless of whether thread is running
       * or not   */
       if(null!=factoryBkndMeasureThread)
      {
          factoryBkndMeasureThread.updateListeners(measureListeners);
          factoryBkndMeasureThread.unfreezeEvents();
      }
  }
  
  /**
   * Diagnostic, status, alarm and change listeners go into generalListeners, which asyncThread
   * reads. The asyncThread is paused while the list changes; when it does not exist yet, only the
   * list is updated, ready for the next connect.
   */
  public synchronized void addDiagnosticListener(final DiagnosticListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.add(null == diagnosticListenerClass ? (diagnosticListenerClass = loadClass("smx.tracker.event.DiagnosticListener")) : diagnosticListenerClass, l);
      if(null!= asyncThread) 
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }
  
  public synchronized void removeDiagnosticListener(final DiagnosticListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.remove(null == diagnosticListenerClass ? (diagnosticListenerClass = loadClass("smx.tracker.event.DiagnosticListener")) : diagnosticListenerClass, l);
      if(null!= asyncThread) 
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }

  public synchronized void addStatusListener(final StatusListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.add(null == statusListenerClass ? (statusListenerClass = loadClass("smx.tracker.event.StatusListener")) : statusListenerClass, l);
      if(null!= asyncThread) 
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }
  
  public synchronized void removeStatusListener(final StatusListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.remove(null == statusListenerClass ? (statusListenerClass = loadClass("smx.tracker.event.StatusListener")) : statusListenerClass, l);
      if(null!= asyncThread) 
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }
  
  public synchronized void addAlarmListener(final AlarmListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.add(null == alarmListenerClass ? (alarmListenerClass = loadClass("smx.tracker.event.AlarmListener")) : alarmListenerClass, l);
      if(null != asyncThread)
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }
  
  public synchronized void removeAlarmListener(final AlarmListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.remove(null == alarmListenerClass ? (alarmListenerClass = loadClass("smx.tracker.event.AlarmListener")) : alarmListenerClass, l);
      if(null != asyncThread)
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }
  
   public synchronized void addChangeListener(final ChangeListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.add(null == changeListenerClass ? (changeListenerClass = loadClass("smx.tracker.event.ChangeListener")) : changeListenerClass, l);
      if(null != asyncThread)
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }
  
  public synchronized void removeChangeListener(final ChangeListener l)
  {
      if(null!=asyncThread) asyncThread.freezeEvents();
      generalListeners.remove(null == changeListenerClass ? (changeListenerClass = loadClass("smx.tracker.event.ChangeListener")) : changeListenerClass, l);
      if(null != asyncThread)
      {
          asyncThread.updateListeners(generalListeners);
          asyncThread.unfreezeEvents();
      }
  }
  
  /* checks */
  private int checkMeasureType(final int type)
  {
    // Returns the type unchanged for 0 or 1, so it can be used inline; any other value, such as 2,
    // throws IllegalArgumentException, which run wraps into a TrackerException.
    switch(type)
    {
      case GENERAL_MEASUREMENT:
      case POINT_MEASUREMENT: return type;
      default: throw new IllegalArgumentException();
    }
  }
  
  /**
   * Returns false before connect, since measureThread is null then; otherwise the busy flag of the
   * thread decides.
   */
  public boolean measureInProgress()
  {
    if(null==measureThread) return false;
    return measureThread.isBusy();
  }
  
  public boolean measureInProgress(final int type)
  {
    // The type is validated before anything else, so an invalid type throws even when no
    // measurement is running.
    checkMeasureType(type);
    return measureInProgress() && type==measureThread.type();
  }
  
  public boolean bkndMeasureInProgress()
  {
    if(null==bkndMeasureThread) return false;
    return bkndMeasureThread.isBusy();
  }
  
  public boolean bkndMeasureInProgress(final int type)
  {
    checkMeasureType(type);
    return bkndMeasureInProgress() && type==bkndMeasureThread.type();
  }
  
  public boolean factoryBkndMeasureInProgress()
  {
    if(null==factoryBkndMeasureThread) return false;
    return factoryBkndMeasureThread.isBusy();
  }
  
  public boolean factoryBkndMeasureInProgress(final int type)
  {
    checkMeasureType(type);
    return factoryBkndMeasureInProgress() && type==factoryBkndMeasureThread.type();
  }
  
  public boolean asyncRunning()
  {
    if(null==asyncThread) return false;
    return asyncThread.isBusy();
  }
  
  /**
   * Busy means a command is executing or the queue reports full; aborting is not part of this
   * test, and callers in this class check it separately.
   */
  public boolean isBusy()
  {
		return processing || commandQueue.isFull();
  }
  
	private synchronized void queueCommand(final Object[] elements, boolean elementGiven, final int element) throws InterfaceBusyException
  {   
	   // New work is refused rather than waiting, and nothing is accepted during an abort until
	   // abort or run clears the flag.
	   if(isBusy() || aborting) throw new InterfaceBusyException("Command thread is busy");
     
	   /* clear any unread responses */
	   responseQueue.flush();
	   
	   // Because the flush happens before the send, a later ReceiveResponse gets this command's
	   // reply and not an older unread one.
	   try 
	   { 
		   // With elementGiven, the indexed send of the queue is used with element, otherwise the
		   // plain send; an IOException from either is reported as InterfaceBusyException, so
		   // callers see one failure type.
		   if (elementGiven) commandQueue.send(elements, element);
		   else commandQueue.send(elements);
	   }
	   catch (final IOException e) 		
	   {
		   throw new InterfaceBusyException("Queue full");
	   }
  }

	
  /**
   * args[0] must be the Integer command code that run switches on, followed by that command's
   * parameters in the order its case reads them, e.g. {MOVE code, Double, Double, Double,
   * Boolean}, optionally with a second Boolean.
   */
  public void SendCommand(final Object[] args)throws InterruptedException, InterfaceBusyException
  {
     queueCommand(args, false, 0);
  }
  

  public void SendCommand(final Object[] args, final int elem)throws InterruptedException, InterfaceBusyException
  {
     queueCommand(args, true, elem);
  }
  
  /** this might hang indefinitely */
  public Object[] ReceiveResponse() throws IOException
  {      
      return responseQueue.receive();
  }
  
  public Object[] ReceiveResponse(final int elem) throws IOException
  {     
      return responseQueue.receive(elem);
  }
  
  /**
   * Does not block: it returns the waiting response only when the last finished command had
   * exactly cmdNumber and a response is queued, and otherwise returns null. If an abortable
   * command was replaced by NULL_COMMAND because an abort was pending when it was taken,
   * lastCommand is 0, so asking for that command's code returns null.
   */
  public synchronized Object[] ReceiveSpecificResponse(final int cmdNumber)  throws IOException, InterfaceBusyException
  {
	  if(isBusy() || aborting) throw new InterfaceBusyException("ReceiveSpecificResponse saw busy");
	  
	  if (lastCommand==cmdNumber && !responseQueue.isEmpty()) 
          return responseQueue.receive();
      else return null;
  }
  
  /** starts a foreground, background or factory background measurement */ 
  private void startMeasurement(final Object[] data, boolean bkndMsmt, boolean factoryMsmt) throws TrackerException
  {
    // Expected layout: data[1] Integer type, data[2] Integer maximum count, data[3] MeasureCfg,
    // and for general measurements data[4] DataTag[]. The count is checked before the type, so a
    // count of 0 fails with IllegalArgumentException even for a valid type.
    final int countMax=((Integer)data[2]).intValue();
    if(countMax<=0) throw new IllegalArgumentException();
    final int type = checkMeasureType(((Integer)data[1]).intValue());
    // Only the type and count go to the helper thread, e.g. {1, 10} for a point measurement
    // limited to 10; the config and tags stay with the tracker call.
    final Object[] dataMax=new Object[]{data[1],data[2]};
    switch(type)
    {
      case GENERAL_MEASUREMENT:
		  if (bkndMsmt)
		  {
			  if(factoryMsmt)
			  {
				  trackerIntf.startFactoryBkndMeasure((MeasureCfg)data[3],(DataTag[])data[4]);
			  }
			  else 
			  {
				  trackerIntf.startBkndMeasure((MeasureCfg)data[3],(DataTag[])data[4]);
			  }
		  }
		  else 
		  {
			  trackerIntf.startMeasure((MeasureCfg)data[3],(DataTag[])data[4]);
      }
        break;
      case POINT_MEASUREMENT:
          if(bkndMsmt)
		  {
			  if(factoryMsmt)
			  {
				  trackerIntf.startFactoryBkndMeasurePoint((MeasureCfg)data[3]);
			  }
			  else 
			  {
				  trackerIntf.startBkndMeasurePoint((MeasureCfg)data[3]);
			  }
		  }
		  else 
		  {
			  trackerIntf.startMeasurePoint((MeasureCfg)data[3]);
      }
        break;
    }
    // The tracker is started before the helper thread, so if the tracker call throws, the thread
    // is never told to collect data.
    if(bkndMsmt)
	{
		if(factoryMsmt)
		{
			factoryBkndMeasureThread.startMeasurements(dataMax);
		}
		else 
		{
			bkndMeasureThread.startMeasurements(dataMax);
		}
	}
	else 
	{
		measureThread.startMeasurements(dataMax);
    }
  }
  
  private void stopMeasurement(final int type, boolean bkndMsmt, boolean factoryMsmt) throws TrackerException
  {
    // Order: the tracker stop request goes first, then the matching helper thread is checked to be
    // busy with this same type (MeasureTypeException if not), and only then is that thread
    // stopped.
    switch(type)
    {
      case GENERAL_MEASUREMENT:
          if(bkndMsmt)
		  {
			  if(factoryMsmt)
			  {
				  trackerIntf.stopFactoryBkndMeasure();
			  }
			  else 
			  {
				  trackerIntf.stopBkndMeasure();
			  }
		  }
		  else 
		  {
			  trackerIntf.stopMeasure();
      }
        break;
      case POINT_MEASUREMENT:
          if(bkndMsmt)
		  {
			  if(factoryMsmt)
			  {
				  trackerIntf.stopFactoryBkndMeasurePoint();
			  }
			  else 
			  {
				  trackerIntf.stopBkndMeasurePoint();
			  }
		  }
		  else 
		  {
			  trackerIntf.stopMeasurePoint();
      }
        break;
    }
    
    if(bkndMsmt)
	{
		if(factoryMsmt)
		{
			if (!factoryBkndMeasureInProgress() || type!=factoryBkndMeasureThread.type()) throw new MeasureTypeException();
			factoryBkndMeasureThread.stopMeasurements();
		}
		else 
		{
			if (!bkndMeasureInProgress() || type!=bkndMeasureThread.type()) throw new MeasureTypeException();
			bkndMeasureThread.stopMeasurements();
		}
	}
	else 
	{
		if (!measureInProgress()|| type!=measureThread.type()) throw new MeasureTypeException();
		measureThread.stopMeasurements();
    }
  }
  
  private void stopMeasurement(final Object[] data, boolean bkndMsmt, boolean factoryMsmt) throws TrackerException
  {
    // data[1] holds the type; it is validated before any stop call, so an invalid value never
    // reaches the tracker.
    Integer param = (Integer) data[1];
    stopMeasurement(checkMeasureType(param.intValue()),bkndMsmt,factoryMsmt);
  }
  
  private void startAsync() throws TrackerException
  {
    // A second start is refused with AsyncAlreadyStartedException; the tracker side is started
    // before asyncThread.
    if(asyncRunning()) throw new AsyncAlreadyStartedException();
    trackerIntf.startAsync();
    asyncThread.startAsync();
  }
  
  private void stopAsync() throws TrackerException
  {
    // Stopping when nothing is running returns quietly, unlike startAsync; the order is tracker
    // first, then thread.
    if(!asyncRunning()) return;
    trackerIntf.stopAsync();
    asyncThread.stopAsync();
  }
  
  private void shutdownAsync()
  {
      // Returns at once if asyncThread is already null; otherwise shuts it down and drops the
      // reference, so asyncRunning reports false from then on.
      if(null==asyncThread) return;
      asyncThread.shutdown();
      asyncThread = null;
  }
  
  private void shutdownThread(MeasureThread msmtThread)
  {
      if(null==msmtThread) return;
      msmtThread.shutdown();
  }
  
  /**
   * The references are nulled after shutdown, so the in-progress checks return false and the next
   * fireConnect(true) starts with new threads.
   */
  private void shutdownThreads()
  {
      shutdownAsync();
      shutdownThread(factoryBkndMeasureThread);
      shutdownThread(bkndMeasureThread);
      shutdownThread(measureThread);
      factoryBkndMeasureThread = bkndMeasureThread = measureThread = null;
  }
  
  private void releaseThreads() throws TrackerException
  {
	  shutdownThreads();
      // Clearing exclusive access on disconnect means busy events resume for the next connection's
      // commands.
      exclusiveAccess = false;
  }
  
  private void disconnect() throws TrackerException
  {  
    // Work is done only when trackerIntf reports connected, but fireConnect(false) is fired in
    // both cases.
    if(trackerIntf.connected())
	{
    	// Any array from startedApplications, even an empty one, blocks the disconnect; only null
    	// lets it proceed.
    	if (null!=trackerIntf.startedApplications()) throw new InterfaceBusyException("Applications are still running");
        // Foreground measurement, async, background and factory background are stopped in that
        // order, each only if running, before the link is dropped and the helpers released.
        if(measureInProgress()) stopMeasurement(measureThread.type(), false,false);
        if(asyncRunning()) stopAsync();
        if(bkndMeasureInProgress()) stopMeasurement(bkndMeasureThread.type(), true,false);
        if(factoryBkndMeasureInProgress()) stopMeasurement(factoryBkndMeasureThread.type(), true,true);
        trackerIntf.disconnect();
        releaseThreads();
    }
    fireConnect(false);
  }
  
  private TrackerApp createApplication(final Object[] data) throws TrackerException
  {
    JComponent comp=null;
    // positionIndex stays 0, so the app is inserted as the first child of the host component.
    int positionIndex = 0;
    JFrame frame;
    // data[1] is the application name and data[2] its parameter string, which AddApp lowercases
    // and scans for no_ui, so it must not be null.
    final String name = (String)data[1];
    final Tracker appTracker = (Tracker)data[3];
    // With seven elements, data[4] is an existing JFrame (may be null), data[5] the parent
    // component and data[6] the caller's timeoutSeconds. Otherwise data[4] is a Boolean passed to
    // a new TrackerAppFrame. Either way the app goes into the component at index 0.
    if(7==data.length)
    {
      frame = (JFrame)data[4];
      if(null!=frame) frame.toFront();
      comp = (JComponent)data[5];
    }
    else
    {                  
		    boolean invert=((Boolean)data[4]).booleanValue();
		    TrackerAppFrame outerFrame = new TrackerAppFrame(name,appTracker,invert);
	      frame=outerFrame;
	      comp = outerFrame.getAppPanel();
	      outerFrame.setResizable(true);
	      outerFrame.toFront();
    }
    // The app is started on the tracker first; constructing AddApp then schedules its insertion
    // into comp at index 0, on the Swing thread or on a worker, and that scheduled task fires the
    // started event.
    final TrackerApp app = trackerIntf.startApplication(name, (String)data[2], appTracker, frame);
    final AddApp addApp = new AddApp(app, comp, positionIndex, name, (String)data[2]);
    return app;
  }
  
  /**
   * Runs on the caller's thread; AddApp.run makes the same waitUntilStable call before it fires
   * the started event.
   */
  void waitUntilApplicationStable(final TrackerApp app)
  {
	  app.waitUntilStable();
  }
  
  /**
   * These application queries and changes call trackerIntf directly on the caller's thread instead
   * of going through the command queue.
   */
  public String[] availableApplications()  throws TrackerException
  {
    return trackerIntf.availableApplications();
  }
  
  public String[] startedApplications() throws TrackerException
  {
    return trackerIntf.startedApplications();
  }
  
  public void modifyApplication(final String appName, final String parameterCommands)  throws TrackerException
  {
    trackerIntf.modifyApplication(appName, parameterCommands);
  }
  
  public void stopApplication(final String appName) throws TrackerException
  {
     // The one-argument form always passes force as true.
     stopApplication(appName,true);
  }
  
  /**
   * Each pass handles one command in three phases: take it and set state under the monitor,
   * execute it without the monitor, then publish the response and events under the monitor again.
   * Holding the lock only in the first and last phases lets abort enter and call trackerIntf.abort
   * while a tracker call is in progress.
   */
  public void run()
  {
      
    Object[] elem = new Object[1];
    int elemId=0;
    
    while(!stopRequested)
    {
		
      boolean firedCommandComp = false;
      boolean firedBusy=false;
      TrackerException exception = null;
	  try
	  {
          // browse runs outside the synchronized block; the command is removed by receive inside
          // it, and processing is set in the same block, so queueCommand, which also holds the
          // monitor, cannot slip in between taking the command and marking the thread busy.
          commandQueue.browse();
          Object[] args;
		  synchronized( this )
		  {
			  args = (Object[]) commandQueue.receive();
			  elemId=((Integer)args[0]).intValue();
			  
			  /* allocate the response so it will NOT 
			     be null going into the switch */
			  elem = new Object[1];
			  elem[0]=null;
              // Bit 28 of the code decides abortability, e.g. 268435461 (MOVE) has it set and 11
              // (STOP_MEASURE) does not.
              abortable=(0!=(ABORTABLE_FLAG&elemId));
			  processing = true;
              // An abort already pending when an abortable command is taken turns it into
              // NULL_COMMAND, so the tracker is never called and the NULL_COMMAND case throws
              // AbortedException.
              if(aborting && abortable) elemId=NULL_COMMAND;
			  // When firedBusy is true, run fires no busy events of its own for this command;
			  // SET_EXCLUSIVE_ACCESS fires its own, and under exclusive access none are sent.
			  firedBusy = (SET_EXCLUSIVE_ACCESS==elemId) || exclusiveAccess;
               if(!firedBusy){ fireBusy(true, measureInProgress(), bkndMeasureInProgress());}
		  }
          
		  /*******************************************************/
		  /* MAKING ALL TRACKER METHOD CALLS.
		  /*******************************************************/
            
		  switch(elemId)
		  {
				case CommandThread.CONNECT:
					// fireConnect(true) runs only if connect returns without throwing, and it is
					// what builds the helper threads.
					trackerIntf.connect( (String)args[1], (String)args[2], (String)args[3]); 
					fireConnect(true);
					break;
				case CommandThread.DISCONNECT:
					disconnect();
					break;
				case CommandThread.INITIALIZE:
					trackerIntf.initialize(((Boolean)args[1]).booleanValue()); 
					break;
				case CommandThread.INITIALIZE_SMART:
					trackerIntf.initializeSmart(((Boolean)args[1]).booleanValue());
					break;
				case CommandThread.TOGGLE_SIGHT_ORIENTATION:
					trackerIntf.toggleSightOrientation(); 
					break;
				case CommandThread.MOVE:
                    // Six elements mean a second Boolean is passed; any other length uses the
                    // four-argument move, which reads args[1] to args[4].
                    if(6==args.length)
					trackerIntf.move(((Double)args[1]).doubleValue(), ((Double)args[2]).doubleValue(),((Double)args[3]).doubleValue(),( (Boolean)args[4]).booleanValue(), ( (Boolean)args[5]).booleanValue());
                    else
                 	trackerIntf.move(((Double)args[1]).doubleValue(), ((Double)args[2]).doubleValue(),((Double)args[3]).doubleValue(),( (Boolean)args[4]).booleanValue()); 
					break;
				case CommandThread.HOME:
					trackerIntf.home(((Boolean)args[1]).booleanValue()); 
					break;
				case CommandThread.HOME_IF_TARGET_PRESENT:
					// Unlike HOME, this variant returns a result, which is boxed into the
					// response.
					elem[0] = new Boolean(trackerIntf.home(((Boolean)args[1]).booleanValue(), ((Boolean)args[2]).booleanValue()));
					break;
				case CommandThread.WRITE_ONE_TIME_DATA:
					trackerIntf.writeOneTimeData((DataTag[])args[1], (Object[])args[2]);
					break;
				case CommandThread.READ_ONE_TIME_DATA:
					elem[0] = trackerIntf.readOneTimeData((DataTag[])args[1]);
					break;        
				case CommandThread.GENERAL_COMMAND:
					// The string and the boxed Integer are passed through unchanged.
					trackerIntf.trackerCommand((String)args[1], (Integer)args[2]); 
					break;         
				case CommandThread.START_MEASURE:
					 // The three start and stop pairs differ only in the bkndMsmt and factoryMsmt
					 // flags they pass to the shared helpers.
					 startMeasurement(args,false,false);
					 break;
				case CommandThread.STOP_MEASURE:
					 stopMeasurement(args,false,false);
					 break;
				case CommandThread.START_BKND_MEASURE:
					 startMeasurement(args,true,false);
					 break;
				case CommandThread.STOP_BKND_MEASURE:
					 stopMeasurement(args,true,false);
					 break;
					 
				case CommandThread.START_FACTORY_BKND_MEASURE:
					 startMeasurement(args,true,true);
					 break;
					 
				case CommandThread.STOP_FACTORY_BKND_MEASURE:
					 stopMeasurement(args,true,true);
					 break;
				case CommandThread.START_ASYNC:
					 // Cases that set firedCommandComp get no CommandComplete event; their outcome
					 // is available only from the response queue.
					 firedCommandComp=true;
					 startAsync();
					 break;
				case CommandThread.STOP_ASYNC:
					 firedCommandComp=true;
					 stopAsync();
					 break;
				case CommandThread.SEARCH:
                  // The overload is picked from the array length and, for three elements, from the
                  // runtime class of args[2]: {cmd, 1.0, 2.0} calls search(double, double), {cmd,
                  // 1.0, 5} calls search(double, int), and any length other than 3 or 4 calls
                  // search(double).
                  if( 4== args.length)
                  {
					trackerIntf.search(((Double)args[1]).doubleValue(), ((Double)args[2]).doubleValue(), ((Integer)args[3]).intValue());
                  }
                  else if ( 3==args.length)
                  {
                    
                    if(args[2] instanceof Double)
                        trackerIntf.search(((Double)args[1]).doubleValue(), ((Double)args[2]).doubleValue());
                    else trackerIntf.search(((Double)args[1]).doubleValue(), ((Integer)args[2]).intValue());
                  }
                  else
                    trackerIntf.search(((Double)args[1]).doubleValue());
					break; 
                case CommandThread.MEASURE_LEVEL:
					elem[0] = trackerIntf.measureLevel();
                    break;
				case CommandThread.MEASURE_MATERIAL_TEMPERATURE:
					elem[0] = trackerIntf.measureMaterialTemperature();
					break;
				case CommandThread.MEASURE_EXT_TEMPERATURE_SENSOR:
					elem[0] = (Double)trackerIntf.measureExternalTempSensor(((Integer)args[1]).intValue());
					break;
                case CommandThread.GET_NUM_EXT_TEMP_SENSORS:
                    firedCommandComp=true;
                    elem[0] = (Integer)trackerIntf.numExternalTempSensors();
                    break;
				case CommandThread.CHANGE_MOTOR_STATE:   
					firedCommandComp=true;
					trackerIntf.changeMotorState((Boolean)args[1]); 
					break;			          
				case CommandThread.CHANGE_TRACKING_STATE:
					firedCommandComp=true;
					trackerIntf.changeTrackingState((Boolean)args[1]); 
					break;
				case CommandThread.CHANGE_DISTANCE_MEASURE_MODE:
					firedCommandComp=true;
					trackerIntf.changeDistanceMeasureMode((DistanceMode)args[1]); 
					break;
				case CommandThread.CHANGE_TARGET_TYPE:
					firedCommandComp=true;
					trackerIntf.changeTargetType((TargetType)args[1]);
					break;
				case CommandThread.CHANGE_AIR_TEMP_HARDWARE:
					trackerIntf.changeAirTemperatureToHardware();
					break;
				case CommandThread.CHANGE_AIR_PRES_HARDWARE:
					trackerIntf.changeAirPressureToHardware();
					break;
				case CommandThread.CHANGE_HUMIDITY_HARDWARE:
					trackerIntf.changeHumidityToHardware();
					break;
				case CommandThread.CHANGE_AIR_TEMP_MANUAL:
					trackerIntf.changeAirTemperatureToManual((Double) args[1]);
					break;
				case CommandThread.CHANGE_AIR_PRES_MANUAL:
					trackerIntf.changeAirPressureToManual((Double) args[1]);
					break;
				case CommandThread.CHANGE_HUMIDITY_MANUAL:
					trackerIntf.changeHumidityToManual((Double) args[1]);
					break;
				case CommandThread.START_APPLICATION:
					firedCommandComp=true;
					// The response element is the started TrackerApp; the started event comes
					// later from AddApp, once the app is stable.
					elem[0] = createApplication(args);
					break;
				case CommandThread.CHECK_CONNECTED:
					firedCommandComp=true;
					// Query cases box the tracker's answer, here a Boolean, into elem[0], which
					// becomes the only element of the response array.
					elem[0]= new Boolean(trackerIntf.connected());
					break;
				case CommandThread.CHECK_TARGET_PRESENT:
					firedCommandComp=true;
					elem[0] =  new Boolean(trackerIntf.targetPresent());
					break;
				case CommandThread.CHECK_TARGET_VALID:
					firedCommandComp=true;
					elem[0] =  new Boolean(trackerIntf.targetLocationValid());
					break;
				case CommandThread.CHECK_MOTORS_ON:
					firedCommandComp=true;
					elem[0] =  new Boolean(trackerIntf.motorsOn());
					break;
				case CommandThread.CHECK_TRACKING_ON:
					firedCommandComp=true;
					elem[0] =  new Boolean(trackerIntf.trackingOn());
					break;
				case CommandThread.CHECK_ADM_CAPABLE:
					firedCommandComp=true;
					elem[0] =  new Boolean(trackerIntf.admCapable());
					break;
				case CommandThread.CHECK_INTERFEROMETER_CAPABLE:
					firedCommandComp=true;
					elem[0] =  new Boolean(trackerIntf.interferometerCapable());
					break;
					  case CommandThread.SET_ALARM_CFG:
                        firedCommandComp=true;
                        trackerIntf.changeAlarmCfg((Integer)args[1],(AlarmType) args[2]);
                          break;
                    case CommandThread.GET_ALARM_CFG:
                            firedCommandComp=true;
                            elem[0] = trackerIntf.alarmCfg((Integer)args[1]) ;  
                            break;
                    case CommandThread.DIAGNOSTIC_HISTORY:
                            // The history requests do not set firedCommandComp, so unlike the
                            // alarm configuration cases just above, they do fire CommandComplete.
                            elem[0] = trackerIntf.diagnosticHistory();  
                            break;
                    case CommandThread.ALARM_HISTORY:
                        elem[0] = trackerIntf.alarmHistory();  
                        break;
                    case CommandThread.STATUS_HISTORY:
                        elem[0] = trackerIntf.statusHistory();  
                        break;
					case CommandThread.SET_EXCLUSIVE_ACCESS:
						firedCommandComp = true;
                        // Only a real change fires busy: turning exclusive access on fires
                        // busy(true) and turning it off fires busy(false), so repeated requests
                        // with the same value fire nothing.
                        boolean exclusive = ((Boolean)args[1]).booleanValue();
						/* if a state change has occurred */
						if(exclusiveAccess!=exclusive)
						{
							exclusiveAccess = exclusive;
							fireBusy(exclusive, measureInProgress(), bkndMeasureInProgress());	
						}
					    break;
				    case CommandThread.GET_DISTANCE_MODE :
                        firedCommandComp =true;
                        elem[0]=trackerIntf.distanceMeasureMode();
                        break;
				    case CommandThread.GET_TARGET_TYPE :
                        firedCommandComp =true;
                        elem[0]= trackerIntf.targetType();
                        break;
                    case CommandThread.CHECK_BACKSIGHT_ORIENTATION:
                        firedCommandComp = true;
                        elem[0]= new Boolean(trackerIntf.backsightOrientation());
                        break;
                    case CommandThread.CHECK_LEVEL_CAPABLE:
                        firedCommandComp = true;
                        elem[0]= new Boolean(trackerIntf.levelCapable());
                        break;
                    case CommandThread.CHECK_INITIALIZED:
                        firedCommandComp = true;
                        elem[0]= new Boolean(trackerIntf.initialized(((Boolean)args[1]).booleanValue()));
                        break;
                    // WRITE_FILE and READ_FILE carry ABORTABLE_FLAG, so abort calls
                    // trackerIntf.abort while they run; writeFileAbort and readFileAbort reach the
                    // tracker directly without the queue.
                    case CommandThread.WRITE_FILE:
                        trackerIntf.writeFile( (String)args[1],(String) args[2] ); 
                        break;
                    case CommandThread.READ_FILE:
                        trackerIntf.readFile( (String)args[1],(String) args[2]); 
                        break;
                    case CommandThread.GET_EXT_TEMP_TYPE:
                        firedCommandComp=true;
                        elem[0]=trackerIntf.externalTempType((Integer)args[1]);
                        break;
                    case CommandThread.SET_EXT_TEMP_TYPE:
                        firedCommandComp=true;
                        trackerIntf.changeExternalTempType((Integer)args[1],(ExtTempType)args[2]);
                        break;
                    case CommandThread.CHECK_TEMP_CFG:
                        firedCommandComp=true;
                        elem[0]=new Boolean(trackerIntf.externalTempTypeChangeable());
                        break;
                    case CommandThread.SAMPLE_RATE:
                        firedCommandComp=true;
                        elem[0]=new Integer(trackerIntf.sampleRate());
                        break;
                    case CommandThread.CHECK_STANDARD_PRIVILEGE:
                        firedCommandComp=true;
                        elem[0]= new Boolean(trackerIntf.standardPrivilege());
                        break;
                    case CommandThread.CHECK_ADMIN_PRIVILEGE:
                        firedCommandComp=true;
                        elem[0]= new Boolean(trackerIntf.adminPrivilege());
                        break;
                    case CommandThread.CHECK_FACTORY_PRIVILEGE:
                        firedCommandComp=true;
                        elem[0]= new Boolean(trackerIntf.factoryPrivilege());
                        break;
					case CommandThread.FACTORY_CONNECT:
						trackerIntf.factoryConnect( (String)args[1], (String)args[2], (String)args[3]);
						break;
					case CommandThread.FACTORY_DISCONNECT:
                        // A second element is taken as a configuration file name; without it, the
                        // no-argument factoryDisconnect is used.
                        if(args.length>1)
						factoryDisconnect((String) args[1]);
                        else factoryDisconnect();
                        break;
				    case CommandThread.START_VIDEO:
						// args[1] is the VideoCfg for the tracker and args[2] an Object[] handed
						// to the VideoThread.
						startVideo( args);
						break;
					case CommandThread.STOP_VIDEO:
						stopVideo();
						break;
				    case CommandThread.CHANGE_GESTURE_STATE:
						firedCommandComp = true;
						trackerIntf.changeGestureState( (Boolean)args[1] );
						break;
				    case CommandThread.CHECK_GESTURE_STATE_ON:
                        firedCommandComp = true;
                        elem[0]= new Boolean(trackerIntf.gestureRecognitionOn());
                        break;
                    case CommandThread.CHECK_WIRELESS_CAPABLE:
                        firedCommandComp = true;
                        elem[0]= new Boolean(trackerIntf.wirelessCapable());
                        break;
                    case CommandThread.CHECK_VIDEO_CAPABLE:
                        firedCommandComp = true;
                        elem[0]= new Boolean(trackerIntf.videoCapable());
                        break;
                    case CommandThread.CHECK_GESTURES_CAPABLE:
                        firedCommandComp = true;
                        elem[0]= new Boolean(trackerIntf.gesturesCapable());
                        break;
                    case CommandThread.SEARCH_USING_CAMERA:
                        trackerIntf.searchUsingCamera( );
                        break;
                    case CommandThread.CHECK_ANGULAR_ACCURACY_ERROR:
                        firedCommandComp = true;
                        elem[0]= trackerIntf.checkAngularAccuracyError( (SimplePointPairData)args[1] );  
                        break;
                    case CommandThread.GET_APPLICATION_RESULTS:
                        firedCommandComp = true;
                        elem[0]= trackerIntf.applicationResults((String)args[1]);
                        break;
                    case CommandThread.CHECK_ADM_AGAINST_IFM:
                        firedCommandComp = true;
                        elem[0]= trackerIntf.checkADMAgainstIFM( (SimplePointPairData)args[1] );
                        break;
                    case CommandThread.GET_SERIAL_NUMBER:
                        firedCommandComp = true;
                        elem[0]=trackerIntf.getSerialNumber();
                        break;
                    case CommandThread.GET_WEATHER_INFO:
                        firedCommandComp = true;
                        elem[0]= trackerIntf.getWeatherInfo();
                        break;
                    case CommandThread.CHANGE_LED_STATE:
                        int led = ((Integer)args[1]).intValue();
                        int colour = ((Integer)args[2]).intValue();
                        trackerIntf.changeLedState( led, colour );
                        break;
                    case CommandThread.READY_TO_INITIALIZE:
						   firedCommandComp = true;
                          elem[0]= new Boolean(trackerIntf.readyToInitialize(((Boolean)args[1]).booleanValue()));
						  break;
                    case CommandThread.RELEASE_LOCK:
                        trackerIntf.releaseLock();
                        break;
                    case CommandThread.START_SLEW:
                        // Four elements pass three doubles to startSlew; any other length reads
                        // only args[1] and args[2].
                        if(4==args.length)
                            trackerIntf.startSlew(((Double)args[1]).doubleValue(), ((Double)args[2]).doubleValue(), ((Double)args[3]).doubleValue());
                        else trackerIntf.startSlew(((Double)args[1]).doubleValue(), ((Double)args[2]).doubleValue()); 
                        break; 
                    case CommandThread.STOP_SLEW:
                        trackerIntf.stopSlew(); 
                        break; 
                    case CommandThread.GET_STABILITY_WAIT_STATE:
						  elem[0]=new Integer(trackerIntf.smartWarmupWaitState());
						  break;
                    case CommandThread.RESET_CAMERAS:
                        trackerIntf.resetCameras(); 
                        break;
                    case CommandThread.COMBO_SEARCH:
                        // args[1] to args[6] must be present with these types; a wrong type raises
                        // ClassCastException, which the generic catch turns into a
                        // TrackerException.
                        trackerIntf.comboSearch((Double)args[1],(Double)args[2],(Double)args[3],(Double)args[4],(Double)args[5],(Boolean)args[6]); 
                        break;  
                    case CommandThread.COMBO_SEARCH_INTERNAL:
                        trackerIntf.comboSearchInternal((Double)args[1],(Double)args[2],(Double)args[3]); 
                        break;
                    case CommandThread.DID_LAST_AAC_SINCE_INIT_PASS:
                        firedCommandComp = true;
                        elem[0]=new Boolean(trackerIntf.didAACPassSinceInitialization());
                        break;
                    case CommandThread.GET_BATTERY_CHARGE_REMAINING:
                            firedCommandComp = true;
                            elem[0] = new Integer( trackerIntf.batteryChargeRemaining( ((Integer)args[1]).intValue() ) );
                            break;
                    case CommandThread.GET_BATTERY_STATE:
                            firedCommandComp = true;
                            elem[0] = new Integer( trackerIntf.batteryState( ((Integer)args[1]).intValue() ) );
                            break;
                    case CommandThread.CHANGE_POWER_BUTTON_STATE:
                            firedCommandComp = true;
                            trackerIntf.changePowerButtonState( (Boolean)args[1] );
                            break;
                    case CommandThread.GET_POWER_BUTTON_STATE:
                            firedCommandComp = true;
                            elem[0] = new Boolean(trackerIntf.powerButtonState());
                            break;
                    case CommandThread.REBOOT_TRACKER:
                            firedCommandComp = true;
                            trackerIntf.reboot();
                            break;
                    case CommandThread.GET_FOLLOW_ME_MODE:
                            firedCommandComp = true;
                            elem[0] = new Boolean( trackerIntf.isFollowMeOn() );
                            break;
                    case CommandThread.CHANGE_FOLLOW_ME_MODE:
                            firedCommandComp = true;
                            trackerIntf.changeFollowMeState( (Boolean)args[1] );
                            break;
                    case CommandThread.GET_FOLLOW_ME_SEARCH_RADIUS:
                            firedCommandComp = true;
                            elem[0] = new Double( trackerIntf.getFollowMeSearchRadius() );
                            break;
                    case CommandThread.CHANGE_FOLLOW_ME_SEARCH_RADIUS:
                            firedCommandComp = true;
                            trackerIntf.changeFollowMeSearchRadius( (Double)args[1] );
                            break;
                    case CommandThread.CHECK_FOLLOW_ME_CAPABLE:
                            firedCommandComp = true;
                            elem[0] = new Boolean( trackerIntf.isFollowMeCapable() );
                            break;
                    case NULL_COMMAND:
						// Reached only with elemId 0. During an abort it reports AbortedException;
						// otherwise it falls through to default, as does any code with no case,
						// such as 109.
						if (aborting) throw new AbortedException();
						// a null command that is not an abort is unexpected
				    default:
					    throw new TrackerException("Thread received unexpected command");
		  }
	   }
   
       catch (final TrackerException tex)
       {
            // Tracker failures become the response itself, so callers must check whether elem[0]
            // is an exception before using it as a result.
            elem[0]= tex;
      		exception = tex;
       }
       catch (final Exception ex)
       {
      		// Any other exception, such as a ClassCastException from badly typed args or the
      		// IllegalArgumentException from startMeasurement, is wrapped with its toString and the
      		// command code, e.g. "java.lang.IllegalArgumentException: 10" for START_MEASURE with a
      		// count of 0.
      		exception = new TrackerException(ex.toString() + ": " + elemId);
           	elem[0]= exception;
       }
      /**********************************************/
      /* MAKING ALL COMMAND RESPONSES
      /**********************************************/
      try
	  {
		  synchronized(this)
		  {
          // lastCommand takes elemId after any NULL_COMMAND substitution, and this is the value
          // ReceiveSpecificResponse compares against.
          lastCommand=elemId;
		  processing = false;
		  // Clearing aborting and calling notify wakes the abort call waiting on this monitor and
		  // ends its retry loop early; this happens whether or not the command itself was aborted.
		  if(aborting)
		  {	
			  aborting = false;
			  this.notify();
		  }
		  // The response is queued before the events fire, so a listener reacting to
		  // CommandComplete can already receive it.
		  responseQueue.send(elem);
		  if(!firedCommandComp) fireCommandComplete(exception);
		  // busy(false) is sent only when busy(true) was sent at the start of this same command,
		  // since both depend on firedBusy.
		  if(!firedBusy) fireBusy(false, measureInProgress(), bkndMeasureInProgress());
		  }
	   }
	   
	   catch(final IOException e){}  
	}

	/* shutdown the command thread */
	try {disconnect();}	
	catch (final TrackerException e){}
	
	/* close down communicator */
	responseQueue.close();
	
  }
  
  
  
  /**
   * Sets the stop flag, which ends the loop in run after the current pass, and closes
   * commandQueue. A command still running gets 1000 ms before the worker thread is interrupted.
   */
  public void shutdown()
  {   
    stopRequested = true;
    
    commandQueue.close();
    
    if(processing)
    {
    	try {Thread.sleep(1000); } 
    	catch(final InterruptedException e){};
    }
    
    // processing is checked again after the sleep, so a command that finished in time is not
    // interrupted.
    if (processing) thread.interrupt();
  }
  
  /**
   * Runs on the caller's thread holding this monitor; each wait(100) releases it so run can reach
   * its synchronized blocks. The loop ends when run clears aborting after its current command, or
   * after 50 tries, about 50 × 100 ms = 5 seconds, after which aborting is cleared here.
   */
  public void abort()
  {      
    synchronized(this)
    {
      // Nothing happens if an abort is already under way or if isBusy is false.
      if(!aborting && isBusy())
      {
        int count=0;
        aborting=true;
        do
        {
          try
          {
            count++;
            // trackerIntf.abort is repeated on every pass while an abortable command runs; a
            // non-abortable command is simply waited for, and an abortable command still in the
            // queue is turned into NULL_COMMAND by run.
            if(processing && abortable) 
            {
              trackerIntf.abort();
              this.wait(100);
            }
            else
              this.wait(100);
          }
          catch (InterruptedException e) {} 
        } while (aborting && count < 50);
        if (aborting) aborting = false;
      }
    }
  }
  
  public void readFileAbort( )
  {
     // Forwarded at once on the caller's thread, not queued, so it can be called while READ_FILE
     // occupies the command thread.
     trackerIntf.readFileAbort();
  }
  
   public void writeFileAbort( )
  {
     trackerIntf.writeFileAbort();
  }
  
  private void factoryDisconnect()throws TrackerException
  {
	  trackerIntf.factoryDisconnect();
  }
  
  public void stopApplication(final String appName, final boolean force) throws TrackerException
  {
    // A null result from the tracker means nothing was stopped, and no event or UI change follows.
    // Otherwise RemoveApp schedules the removal on the Swing thread, while the stopped event fires
    // at once on this thread, possibly before the component is removed.
    final TrackerApp app = trackerIntf.stopApplication(appName, force);
    if(null!=app)
    {
      final RemoveApp remApp = new RemoveApp(app);
      fireApplicationState(appName, false);
    }
  }
  
  /**
   * The device is started before the VideoThread; stopVideo reverses the order and stops the
   * thread before the device.
   */
  private void startVideo(final Object[] cfgData) throws TrackerException
  {
	  // start the device
	  trackerIntf.startVideo( (VideoCfg)cfgData[1]);
	  // start the thread
	  final Object[] data = (Object[])cfgData[2];
	  videoThread.startVideo(data);
  }

  private void stopVideo() throws TrackerException
  {
    videoThread.stopVideo();
	trackerIntf.stopVideo();	
  }
  
  /**
   * Video listeners share measureListeners with the measurement listeners; only videoThread is
   * frozen and refreshed here.
   */
  public synchronized void addVideoDataListener(VideoDataListener l)
  {
	  if(null!=videoThread) videoThread.freezeEvents();
	  measureListeners.add(null == videoDataListenerClass ? (videoDataListenerClass = loadClass("smx.tracker.event.VideoDataListener")) : videoDataListenerClass, l);
	  if(null!=videoThread)
	  {
		  videoThread.updateListeners(measureListeners);
          videoThread.unfreezeEvents();
	  }
   }
  
  public synchronized void removeVideoDataListener(VideoDataListener l)
  {    
	  if(null!=videoThread) videoThread.freezeEvents();
	  measureListeners.remove(null == videoDataListenerClass ? (videoDataListenerClass = loadClass("smx.tracker.event.VideoDataListener")) : videoDataListenerClass, l);
	  if(null!=videoThread)
	  {
		  videoThread.updateListeners(measureListeners);
          videoThread.unfreezeEvents();
	  }
  } 
  
  public boolean videoInProgress()
  {
    if(null==videoThread) return false;
    return videoThread.isBusy();
  }
  
  private void factoryDisconnect(final String cfgFilename) throws TrackerException{ trackerIntf.factoryDisconnect(cfgFilename); } 
  
  /**
   * Puts a started TrackerApp into its host component and announces it; the constructor schedules
   * all the work, so creating the object is enough.
   */
  private class AddApp implements Runnable
  {
    private TrackerApp app;
    private JComponent comp;
    private int positionIndex;
    private String name;
    private String parameters;
    private Thread noUIWorkerThread;

    
    AddApp(final TrackerApp trackerApp, final JComponent component, final int index, final String appName, final String params)
    {
      app = trackerApp;
      comp = component;
      positionIndex = index;
      name = appName;
      parameters=params;
      
      /* in general most tracker applications 
         will have a UI component to be displayed 
         on the main UI. However, there are cases
         where there is no UI needed, and we have 
         special case for this
      */

      final boolean hasUI = -1==parameters.toLowerCase(Locale.ENGLISH).indexOf("no_ui");
      // Matching uses Locale.ENGLISH lowercase, so "NO_UI" or "No_Ui" anywhere in the parameters
      // counts. With no match, the task runs on the Swing event thread; with a match, it runs on a
      // daemon worker thread.
      if(hasUI)
        SwingUtilities.invokeLater(this);
      else
      {
        noUIWorkerThread = new Thread( this, "No UI Worker Thread");
        noUIWorkerThread.setDaemon(true);
        noUIWorkerThread.start();
      }
      
    }
    
    /**
     * The add and repaint run on whichever thread the constructor chose; waitUntilStable is called
     * before the started event, so listeners hear of the app only after it returns.
     */
    public void run()
    {
      comp.add(app, positionIndex);
      comp.repaint();
      app.waitUntilStable();
      /**  Just like we must notify the user interface when a
        CommandComplete event has occurred, we must also notify it
        when an application has been started. There is an ApplicationListnener
        that exists so that it is up to the user to decide what to do after app is
        started.
      */
      fireApplicationState(name, true);
    }
  }
  /**
   * Removes the app from its parent on the Swing event thread; the constructor schedules the task,
   * and the parent is read at run time and cast to JComponent.
   */
  private class RemoveApp implements Runnable
  {
    private TrackerApp app;    
    
    RemoveApp(final TrackerApp trackerApp)
    {
      app = trackerApp;
      SwingUtilities.invokeLater(this);
    }
    public void run()
    {
      final JComponent comp = (JComponent)app.getParent();
      comp.remove(app);
	  comp.repaint();
    }
  }
  
  /**
   * Class keys for the EventListenerList pairs, filled on first use by the ternaries in the add,
   * remove and fire methods and shared by all instances.
   */
  static Class alarmListenerClass;
  
  static Class applicationListenerClass;
  
  static Class bkndMeasureDataListenerClass;
  
  static Class busyListenerClass;
  
  static Class changeListenerClass;
  
  static Class commandCompleteListenerClass;
  
  static Class connectListenerClass;
  
  static Class diagnosticListenerClass;
  
  static Class factoryBkndMeasureDataListenerClass;
  
  static Class measureDataListenerClass;
  
  static Class statusListenerClass;
  
  static Class videoDataListenerClass;
   
  /**
   * Resolves a listener interface by name with Class.forName; a missing class is rethrown as the
   * unchecked NoClassDefFoundError, so callers need not handle a checked exception.
   */
  static Class loadClass( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
