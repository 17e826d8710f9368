package smx.tracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;
import smx.utility.ThreadComm;

public class Tracker4xxx implements TrackerInterface 
{

// Control FTP command connection to the tracker
   private Ftp controlFtp = null;

// Measure section
   private int[]    measureTypes      = null;
   private boolean  measureIsData;                              // true (data), false (point)
   private boolean  measureReadInProgress = false;
   private Filter   measureFilter = null;                       // information on current measure 

// Background measure
   private int[]        bkndTypes = null;
   private boolean      bkndReadInProgress = false;            // true if a read is currently in progress
   private boolean      bkndIsData = false;                    // true (data), false (point)
   private Ftp          bkndFtp = null;                        // Ftp byte stream from tracker
   private Filter       bkndFilter = null;                     // information on current measure 

// Factory background measure
   private int[]        factoryBkndTypes = null;
   private boolean      factoryBkndReadInProgress = false;     // true if a read is currently in progress
   private boolean      factoryBkndIsData = false;             // true (data), false (point)
   private Ftp          factoryBkndFtp = null;                 // Ftp byte stream from tracker
   private Filter       factoryBkndFilter = null;              // information on current measure 

// Async section
   private BufferedReader asyncReader = null;                   // reader to retrieve async messages from tracker
   private boolean asyncStopRequested = false;                  // true if currently stopping
   private boolean asyncReadActive = false;                     // true if read in progress
   private ThreadComm asyncComm = null;                         // thread comm object for client

// Connect section
   private boolean commandInProgress = false;                   // true if currently executing a non-read command
   private boolean admAutoAdjust = false;                       // state of auto adjust
   private boolean admInstalled = false;                        // tells whether a non-zero type of ADM installed
   private boolean levelInstalled = false;                      // tells whether level is installed

   private Status[] lastStatuses = null;                        // array of most recent status codes (used for filtering repeats)
   private Alarm[]  lastAlarms = null;                          // array of most recent alarms (used for filtering repeats)
   private Change[] lastChanges = null;                         // array of most recent changes (used for filtering repeats)

   private int privilegeLevel;                                  // tells what privilege level we are currently connected at

// Applications
   private AppRec[] apps;

// private data, constants ---------------------------------------------------------

// Async message reader states (unused)
   private static final int STATE_1 = 1;
   private static final int STATE_2 = 2;
   private static final int STATE_3 = 3;
   private static final int STATE_4 = 4;

// Applications
   private class AppRec                                         // stores data about an application that is startable/stoppable
   {
      String appName;
      String fullyQualifiedName;
      TrackerApp app;
      AppRec(String appName, String fullyQualifiedName) 
      {
         this.appName = appName; 
         this.fullyQualifiedName = fullyQualifiedName; 
         app = null;
      }
      void set(TrackerApp app) { this.app = app; }
      void clear() { this.app = null; }
      boolean isSet() { return null != app; }
   }
   
// Point measure
   private DataTag[] pointTags = new DataTag[6];                // names of tags for point measure
   private boolean measureActive = false;                       // true if the tracker is sending measure data
   private boolean bkndActive = false;                          // true if the tracker is sending background measure data
   private boolean factoryBkndActive = false;                   // true if the tracker is sending factory background measure data

// Privilege levels
   private static final int PRIVILEGE_USER = 0;
   private static final int PRIVILEGE_ADMIN = 1;
   private static final int PRIVILEGE_FACTORY = 2;

// Look-up tables
   private static final int[] DIAG_SEVERITY =                   // mapping of diagnostic code numbers to SeverityType
   {
      0, 8, 8,                                                  // 0 to 2
      8, 8, 8,                                                  // 3 to 5
      1, 4, 5,                                                  // 6 to 8
      8, 8, 0,                                                  // 9 to 11
      3, 6, 7,                                                  // 12 to 14
      2, 3, 8,                                                  // 15 to 17
   };

   private static final int[] CHANGE_TYPES =                    // mapping of change codes to ChangeType
   {
      0, 2, 1,
   };

   private static final int[] STATUS_TYPES =                    // mapping of status codes to StatusType
   {
      0, 1, 2, 1, 3,
      4, 5, 6, 7,
      8, 10, 11, 12,
      13, 14, 15, 16, 17,
      0, 0, 0, 0,
      0, 0
   };

   /**
    * Block size for writeFile and buffer size for readFile.
    */
   private static final int FILE_BLOCK_SIZE = 1200;
   private static final int SAMPLE_RATE = 1000;

public Tracker4xxx()
{
// Initialize data tags for point measure
   pointTags[0] = new DataTagDouble("az_corrected.output");
   pointTags[1] = new DataTagUnsigned16("az_corrected.status");
   pointTags[2] = new DataTagDouble("el_corrected.output");
   pointTags[3] = new DataTagUnsigned16("el_corrected.status");
   pointTags[4] = new DataTagDouble("dist_corrected.output");
   pointTags[5] = new DataTagUnsigned16("dist_corrected.status");
}

// Private method definitions ----------------------------------------------------
//

private boolean isConnected()
// true if currently connected to a tracker
{
   return null != controlFtp;
}

private boolean isMeasuring()
// true if a live measure is currently running
{
   return measureActive;
}

private boolean isBkndMeasuring()
// true if a background measure is running
{
   return bkndActive;
}

private boolean isFactoryBkndMeasuring()
// true if a factory background measure is running
{
   return factoryBkndActive;
}

/**
 * Ready means connected, with no live measure and no command running. Background measures and
 * async do not block commands.
 */
private void checkReady() throws InterfaceBusyException, NotConnectedException
// Throws exception appropriate for state not ready for a command to be executed.
{

  if ( !isConnected() )
   { throw new NotConnectedException(); }

  if ( isMeasuring() || commandInProgress )
   { throw new InterfaceBusyException("Measure or cmd in progress"); }

} /* end checkReady */

/**
 * Rethrows the FTP exception so the catch clauses can pick the matching tracker exception by type.
 * The subclasses come before FtpException, so the final clause only handles kinds not listed.
 */
private TrackerException toTrackerException(FtpException e)
// Returns a tracker exception that properly relates to the specified FTP exception.
{
   try 
   {
      throw e;
   } catch (FtpAbortedException fa)
   {
      return new AbortedException();
   } catch (FtpAlreadyConnectedException fac)
   {
      return new AlreadyConnectedException();
   } catch (FtpBusyException fb)
   {
      return new InterfaceBusyException("FTP is busy");
   } catch (FtpNoResponseException fnr)
   {
      return new NoResponseException();
   } catch (FtpNotConnectedException fnc)
   {
      return new NotConnectedException();
   } catch (FtpException fe)
   {
      return new CommunicationException("Unexpected FTP exception");
   }
} /* end toTrackerException */

/**
 * The response is expected as "<reply code> <device code in hex> ...". Example: "556 1B ..." gives
 * 27, a DistanceSetException with message "Code: 27". The message shows the code in decimal even
 * though it is matched as hex.
 */
private TrackerException parseDeviceError(String s)
// Assuming the response is a device error, tries to locate and map the proper exception. 
// If there is a problem parsing, returns CommunicationException.
{
   StringTokenizer tokenizer;
   String token;
   String msg;
   int code;

// Get next token after the response code
   tokenizer = new StringTokenizer(s);
   token = tokenizer.nextToken();
   try 
   {
      token = tokenizer.nextToken();  
      // A hex token that does not parse becomes CommunicationException. A missing token throws
      // NoSuchElementException, which is not caught here.
      code = Integer.parseInt(token,16);
   } catch (NumberFormatException nfe)
   { return new CommunicationException("FTP response string not in expected format"); }
   msg = new StringBuffer().append("Code: ").append(code).toString();
   
// Now generate appropriate exception
   switch (code)
   {
   case 0x0005:
   case 0x000F:
   case 0x0017:
      return new MotorStateException(msg);
   case 0x0006:
   case 0x0013:
      return new LaserStateException(msg);
   case 0x0007:
      return new ShutterStateException(msg);
   case 0x000D:
      return new NoTargetException(msg);
   case 0x001E:
      return new TrackingStateException(msg);
   case 0x0002:
   case 0x0003:
   case 0x0004:
   case 0x0008:
   case 0x0009:
   case 0x000A:
   case 0x000B:
   case 0x000C:
   case 0x000E:
   case 0x0010:
   case 0x0011:
   case 0x0014:
   case 0x0016:
   case 0x0019:
   case 0x001D:
   case 0x001F:
   case 0x0021:
   case 0x0022:
   case 0x0023:
   case 0x002B:
   case 0x002D:
   case 0x0030:
   case 0x0032:
      return new InternalTrackerException(msg);
   case 0x001B:
   case 0x0031:
      return new DistanceSetException(msg);
   case 0x0012:
      return new DoubleFaultException(msg);
   case 0x0015:
   case 0x0018:
   case 0x001A:
   case 0x001C:
   case 0x0024:
   case 0x0026:
   case 0x0033:
      return new InternalDeviceFailureException(msg);
   case 0x0029:
   case 0x002A:
   case 0x003D:
      return new UserEntryException(msg);
   case 0x0020:
   case 0x0025:
   case 0x0027:
   case 0x0028:
   case 0x002C:
   case 0x002E:
   case 0x002F:
   case 0x0034:
   case 0x0036:
   case 0x0037:
   case 0x0038:
   case 0x0039:
   case 0x003A:
   case 0x003B:
   case 0x003C:
      return new UserPromptException(msg);
   case 0x0001:
      return new DeviceLockedException(msg);
   default:
      return new TrackerException(msg);
   }

} /* end parseDeviceError */

/**
 * Maps a failing FTP reply code to a tracker exception carrying the last response text. Codes 556
 * and 558 are refined further through the device code in that text.
 */
private TrackerException responseException(Ftp controlFtp, int code)
// Returns a tracker exception that represent an FTP return response code that is not 200 (success) or 226.
{
   String msg;
   try
   {
      msg = controlFtp.getLastResponse();
   } catch (FtpException fe)
   {
      return new CommunicationException("Unexpected FTP exception while getting last response");
   }

   switch (code)
   {
   case 340:
      return new RequestException(msg);
   case 421:
   case 425:
   case 428:
   case 429:
   case 520:
   case 530:
      return new CommunicationException(msg);
   case 450:
   case 452:
   case 454:
   case 455:
   case 456:
   case 555:
      return new InternalTrackerException(msg);
   case 453:
      return new InternalDeviceFailureException(msg);
   case 500:
   case 501:
   case 503:
      return new BadCommandException(msg);
   case 550:
      return new PermissionException(msg);
   case 552:
   case 557:
      return new FileAccessException(msg);
   case 556:
   case 558:
      return parseDeviceError(msg);
   default:
      return new TrackerException(msg);
   }

}/* end responseException */

// Protected method definitions --------------------------------------------------
// (no protected methods)

// Public method definitions -----------------------------------------------------

public void trackerCommand(String command, int timeout) throws TrackerException
// Sends the specified tracker command.
{
   int code;

   synchronized (this)
   {
      checkReady();
      commandInProgress = true;
   }
   try 
   {
      code = controlFtp.command(command, timeout);
      if (200 != code)
         { throw responseException(controlFtp, code); }

   } catch (FtpException e)
   { throw toTrackerException(e); }
   finally 
   {
      synchronized (this)
      { commandInProgress = false; }
   }

} /* end trackerCommand */

/**
 * Reads the firmware revision tag and accepts 2.7 or later.
 */
private boolean isFirmwareSupported() throws TrackerException
// Checks tracker firmware and returns true if it's supported.
{  
   DataTag[] tags;
   long      firmware;  
   boolean answer;

// Get firmware rev
   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned32("firmware_rev.int_output");
   firmware = ((Long)readOneTimeData(tags)[0]).longValue();

// Determine if tracker is V2.7 or greater
   int    major = (int)(firmware & 0x00FF);                         // get major in lower 8 bits, minor in upper 8
   // Firmware word: major in the low byte, minor in the next byte. Example: 0x0702 is major 2,
   // minor 7 and passes; 0x0602 is 2.6 and fails; any major of 3 or more passes regardless of
   // minor.
   int    minor = (int)((firmware & 0xFF00) >> 8);                  // note that major revision number has to be less than 256
   answer = (major > 2) || ((2 == major) && (7 <= minor));
   return answer;

}/* end isFirmwareSupported */

/**
 * Installed means state 1 or 2. Auto adjust is forced off when no ADM is installed, whatever the
 * tag says.
 */
private void readAdmState() throws TrackerException
// Reads the state the ADM interface, setting the admInstalled/AdmAutoAdjust private variables appropriately.
// If ADM is not installed, this one can always assume that the auto adjust is turned off
{
   DataTag[] tags;
   Object[] values;

   tags = new DataTag[2];
   tags[0] = new DataTagUnsigned32("adm_state.int_output");
   tags[1] = new DataTagUnsigned32("adm_auto_adjust.int_output");
// If error occurs, exception will be thrown out
   values = readOneTimeData(tags);                                 // read all tags at once

// Set appropriate variables
   admInstalled = (1 == ((Long)values[0]).longValue()) || (2 == ((Long)values[0]).longValue());
   admAutoAdjust = admInstalled && (1 == ((Long)values[1]).longValue());

}/* end readAdmState */

private void readLevelState() throws TrackerException
// Reads the state of the level interface, setting the levelInstalled private variable appropriately.
{
   DataTag[] tags;
   Object[] values;

   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned16("lev_pos_cal.status");
// If error occurs, exception will be thrown out
   values = readOneTimeData(tags);                                 // read all tags at once

// Set appropriate variables
   levelInstalled = (0 == ((Integer)values[0]).intValue());

}/* end readLevelState */

/**
 * Tags come in groups of four per sensor: air selector, air point, material selector, material
 * point. Sensor j+1 is only allowed to point at EXT_TEMP_1 + j. Example: sensor 3 (j = 2) must use
 * point 30. Anything else, or manual input, is reset to no selection. It is written back only if
 * something changed.
 */
private void clearInvalidTempInputs() throws TrackerException
// Examines the input_selector and point/position fields of all external temperature inputs.
// If the input_selector is database point, and the point is not the default configured point, then sets these
//  fields to 0 (no selection).
// If the input_selector is manual input, sets these to no selection.
{
   DataTag[] tags;
   Object[] os;
   boolean dirty;

// Read all tag values
   tags = new DataTag[32];
   tags[0] = new DataTagUnsigned8("air_temp_1.input_selector");
   tags[1] = new DataTagUnsigned16("air_temp_1.point");
   tags[2] = new DataTagUnsigned8("mat_temp_1.input_selector");
   tags[3] = new DataTagUnsigned16("mat_temp_1.point");
   tags[4] = new DataTagUnsigned8("air_temp_2.input_selector");
   tags[5] = new DataTagUnsigned16("air_temp_2.point");
   tags[6] = new DataTagUnsigned8("mat_temp_2.input_selector");
   tags[7] = new DataTagUnsigned16("mat_temp_2.point");
   tags[8] = new DataTagUnsigned8("air_temp_3.input_selector");
   tags[9] = new DataTagUnsigned16("air_temp_3.point");
   tags[10] = new DataTagUnsigned8("mat_temp_3.input_selector");
   tags[11] = new DataTagUnsigned16("mat_temp_3.point");
   tags[12] = new DataTagUnsigned8("air_temp_4.input_selector");
   tags[13] = new DataTagUnsigned16("air_temp_4.point");
   tags[14] = new DataTagUnsigned8("mat_temp_4.input_selector");
   tags[15] = new DataTagUnsigned16("mat_temp_4.point");
   tags[16] = new DataTagUnsigned8("air_temp_5.input_selector");
   tags[17] = new DataTagUnsigned16("air_temp_5.point");
   tags[18] = new DataTagUnsigned8("mat_temp_5.input_selector");
   tags[19] = new DataTagUnsigned16("mat_temp_5.point");
   tags[20] = new DataTagUnsigned8("air_temp_6.input_selector");
   tags[21] = new DataTagUnsigned16("air_temp_6.point");
   tags[22] = new DataTagUnsigned8("mat_temp_6.input_selector");
   tags[23] = new DataTagUnsigned16("mat_temp_6.point");
   tags[24] = new DataTagUnsigned8("air_temp_7.input_selector");
   tags[25] = new DataTagUnsigned16("air_temp_7.point");
   tags[26] = new DataTagUnsigned8("mat_temp_7.input_selector");
   tags[27] = new DataTagUnsigned16("mat_temp_7.point");
   tags[28] = new DataTagUnsigned8("air_temp_8.input_selector");
   tags[29] = new DataTagUnsigned16("air_temp_8.point");
   tags[30] = new DataTagUnsigned8("mat_temp_8.input_selector");
   tags[31] = new DataTagUnsigned16("mat_temp_8.point");
   os = readOneTimeData(tags);

// Check each value
   int i = 0, j;
   dirty = false;
   // i moves four tags per sensor while j counts sensors 0..7.
   for (j = 0; j < 8; i+=4, j++)
   {
      if ((InputSelect.DATABASE_POINT == (((Short)os[i]).intValue()) && (((Integer)os[i+1]).intValue() != DatabaseIndex.EXT_TEMP_1+j))
           || (InputSelect.MANUAL_INPUT == ((Short)os[i]).intValue()))
      {
         os[i] = new Short(InputSelect.NO_SELECTION);
         os[i+1] = new Integer(DatabaseIndex.NULL);
         dirty = true;
      }
      if ((InputSelect.DATABASE_POINT == (((Short)os[i+2]).intValue()) && (((Integer)os[i+3]).intValue() != DatabaseIndex.EXT_TEMP_1+j))
           || (InputSelect.MANUAL_INPUT == ((Short)os[i+2]).intValue()))
      {
         os[i+2] = new Short(InputSelect.NO_SELECTION);
         os[i+3] = new Integer(DatabaseIndex.NULL);
         dirty = true;
      }
   } // for

// Save if needed
   if (dirty)
      { writeOneTimeData(tags, os); }

}/* end clearInvalidTempInputs */

/**
 * Two tags per alarm, selector then point. Alarm j+1 may only point at EXT_TEMP_1 + j. Unlike the
 * inputs, manual selection is left as is.
 */
private void clearInvalidTempAlarms() throws TrackerException
// Examines the input_selector and point/position fields of all temperature alarms.
// If the input_selector is database point, and the point is not the default configured point, then sets these
//  fields to 0 (no selection).
{
   DataTag[] tags;
   Object[] os;
   boolean dirty;

// Read all tag values
   tags = new DataTag[16];
   tags[0] = new DataTagUnsigned8("temp_alarm_1.input_selector");
   tags[1] = new DataTagUnsigned16("temp_alarm_1.point");
   tags[2] = new DataTagUnsigned8("temp_alarm_2.input_selector");
   tags[3] = new DataTagUnsigned16("temp_alarm_2.point");
   tags[4] = new DataTagUnsigned8("temp_alarm_3.input_selector");
   tags[5] = new DataTagUnsigned16("temp_alarm_3.point");
   tags[6] = new DataTagUnsigned8("temp_alarm_4.input_selector");
   tags[7] = new DataTagUnsigned16("temp_alarm_4.point");
   tags[8] = new DataTagUnsigned8("temp_alarm_5.input_selector");
   tags[9] = new DataTagUnsigned16("temp_alarm_5.point");
   tags[10] = new DataTagUnsigned8("temp_alarm_6.input_selector");
   tags[11] = new DataTagUnsigned16("temp_alarm_6.point");
   tags[12] = new DataTagUnsigned8("temp_alarm_7.input_selector");
   tags[13] = new DataTagUnsigned16("temp_alarm_7.point");
   tags[14] = new DataTagUnsigned8("temp_alarm_8.input_selector");
   tags[15] = new DataTagUnsigned16("temp_alarm_8.point");
   os = readOneTimeData(tags);

// Check each value
   int i = 0, j;
   dirty = false;
   for (j = 0; j < 8; i+=2, j++)
   { 
      if ((InputSelect.DATABASE_POINT == ((Short)os[i]).intValue())
              && (((Integer)os[i+1]).intValue() != DatabaseIndex.EXT_TEMP_1+j))
      {
         os[i] = new Short(InputSelect.NO_SELECTION);
         os[i+1] = new Integer(DatabaseIndex.NULL);
         dirty = true;
      }
   }

// Save if needed
   if (dirty)
      { writeOneTimeData(tags, os); }

}/* end clearInvalidTempAlarms */

// loop over tags, check name
private boolean sameTags(DataTag[] tags, DataTag[] newTags)
// Returns true if the two tag arrays are the same
{
   if ((null == tags) || (null == newTags))
      { return false; }

   boolean same = tags.length == newTags.length;
   int i = 0;
   while (same && (i < newTags.length))
   {
      same = tags[i].getName().equals(newTags[i].getName());
      i++;
   }
   return same;
}

/**
 * The isRecorded and isFactory arguments have no effect here; only the upload and tag type array
 * matter.
 */
private Object prepareMeasure(MeasureCfg preparedCfg, DataTag[] tags, boolean isRecorded, boolean isFactory, Ftp dataFtp, String command) throws TrackerException
// Prepares a measure by sending down the config file to the tracker.
// Returns a Object with the tagtypes array.
{
// Send config to tracker
   sendMeasureConfig(dataFtp, preparedCfg, tags, command);
   return tagTypes(tags);      

}// PrepareMeasure

/**
 * User names match case-insensitively; "supervis" gets the same level as "factory". Any other name
 * throws ConnectFailedException.
 */
private void setPrivilegeFromUser(String user) throws TrackerException
// Sets the privilege level from the user name used to connect.
{
   String name = user;

   if (name.equalsIgnoreCase("user")) { privilegeLevel = PRIVILEGE_USER; }
   else if (name.equalsIgnoreCase("admin")) {privilegeLevel = PRIVILEGE_ADMIN; }
   else if (name.equalsIgnoreCase("factory") ||
            name.equalsIgnoreCase("supervis")) { privilegeLevel = PRIVILEGE_FACTORY; }
   else throw new ConnectFailedException("Invalid user name");

}/* end setPrivilegeFromUser */

// Public method definitions -----------------------------------------------------

/* -------------------------------------CONNECTION/INITIALIZATION ------------------------------- */

public synchronized void connect(String address, String user, String password) throws TrackerException
// Connects to the tracker and reads the state needed by this interface.
{
   String ip;
   ConnectFailedException cfe = null;

   if (null != controlFtp) 
      { throw new AlreadyConnectedException(); }

// Open the control connection
   ip = Tracker.checkAndGetIPAddress(address,"Tracker4xxx");
   controlFtp = new Ftp();
   controlFtp.setDataOrientation(true);
   try {
      controlFtp.connect(ip, user, password);
   } catch (FtpException fe)
   { 
      controlFtp = null;
      throw new ConnectFailedException(fe.toString());
   }

// Check firmware and read tracker state
   try
   {
      if (!isFirmwareSupported())
      {
         cfe = new ConnectFailedException("Invalid firmware revision");
      }
      else
      {
         readAdmState();
         readLevelState();
         initAppRecords(); 
         // These may write to the tracker, changing its temperature configuration as a side effect
         // of connecting.
         clearInvalidTempInputs();
         clearInvalidTempAlarms();
         // The privilege check runs last, so an unknown user name still fails the connect after
         // all the reads and clean-ups above.
         setPrivilegeFromUser(user);
      }
   } catch (ConnectFailedException ce)
   {
      cfe = ce;
   }                                                             
   catch (TrackerException te)
   {
      cfe = new ConnectFailedException("Could not obtain needed info");  
   } 

// Throw proper exception if flag was set
   if (null != cfe)
   {
      try
      { controlFtp.disconnect(); } catch (FtpException fe) { } // ignore exceptions
      controlFtp = null;
      throw cfe;
   }

}/* end Connect */

public void initialize() throws TrackerException
// Same as intialize(true)
{
   initialize(true);
}/* end Initialize */

/**
 * Requires shutter open and laser locked, then runs startup calibration with a 180 s timeout.
 * reset is only passed to readyToInitialize, which ignores it.
 */
public void initialize(boolean reset) throws TrackerException
// reset parameter does nothing
{
   if (!readyToInitialize(reset))
      throw new TrackerException("Tracker is not ready.");
   trackerCommand("calibrate startup", 180000);                                // run and 3 minute timeout

}/* end initialize */

public void initializeSmart() throws TrackerException
// Same as initializeSmart(true)
{ initializeSmart(true); }

public void initializeSmart(boolean reset) throws TrackerException
// Implementation - same as initialize
{
   if (!readyToInitialize(reset))
      throw new TrackerException("Tracker is not ready.");
   trackerCommand("calibrate startup", 180000);                               // run and 3 minute timeout

}/* end initializeSmart */

/* --------------------------------------------MOVE ---------------------------------- */

public void move(double el, double az, double dist, boolean isRelative) throws TrackerException
// Moves the tracker to the specified location.  If [admAutoAdjust] then the ADM is also automatically adjusted.
// If [isRelative] is true, then the move is relative to the current position.
{
   String command;

   // A "?" after the distance asks the tracker to adjust the ADM as well. "r"/"a" select relative
   // or absolute; "c3" is sent with angle/distance moves. A NoTargetException is swallowed, so a
   // move ending without a target still returns normally.
   command = "moveto " + el + " " + az + " " + dist + (admAutoAdjust ? "? " : " ") + (isRelative ? "r" : "a") + " c3";
   try
   { trackerCommand(command, 15000); }
   catch (NoTargetException nte)
   { ; }                               // empty block
}/* end move */

public void move(double x, double y, double z, boolean moveOptical, boolean moveBody) throws TrackerException
// Moves the tracker to the specified location.  If [admAutoAdjust] then the ADM is also automatically adjusted.
// If [moveBody] is true, then the move is relative to the current position.
{
   String command;

   // Same command as the other move, but with "c4", and "b" or "f" depending on moveOptical. A
   // NoTargetException is swallowed here too.
   command = "moveto " + x + " " + y + " " + z + (admAutoAdjust ? "? " : " ") + (moveBody ? "r" : "a") + " c4 " +
          (moveOptical ? "b" : "f");
   try
   { trackerCommand(command, 15000); }
   catch (NoTargetException nte)
   { ; }                                 // empty block
}/* end move */


public void home(boolean useSafetyHeight) throws TrackerException
// Sends the home command
{
   trackerCommand("home" + (useSafetyHeight ? " b" : ""), 120000);   // 2min timeout

}/* end home */

public void toggleSightOrientation() throws TrackerException
// Rotates the tracker to the other sight orientation
{
   trackerCommand("backsight", 300000);                              // 5min timeout
         
   // After a backsight, "sd ?" is sent only when auto adjust is on.
   if (admAutoAdjust)                                                // need to turn on measure state
      { trackerCommand("sd ?", 15000); }
}/* end toggleSightOrientation */

// Not supported by this tracker
public void search(double azimuth, double elevation, int admTimeout) throws TrackerException
{
   throw new UnsupportedFeatureException("Feature not supported");

} // end search

// Not supported by this tracker
public void search(double elevation, int admTimeout) throws TrackerException
{
   throw new UnsupportedFeatureException("Feature not supported");

} // end search

public void search(double azOffset, double elOffset) throws TrackerException
// Search using elevation and azimuth offset, unless the target location is already valid
{
   // Reads target status first; no search command is sent when all three axes report status 0.
   if (!targetLocationValid())
   { trackerCommand("fr " + azOffset + " " + elOffset + (admAutoAdjust ? "?" : ""), 300000); }
} /* end search */

public void search(double elOffset) throws TrackerException
// Search using only elevation offset, unless the target location is already valid
{
   if (!targetLocationValid())
   { trackerCommand("fr " + elOffset + (admAutoAdjust ? " ?" : ""), 300000); }
} /* end search */

/* ------------------------------------CHANGE MODE/STATE METHODS ---------------------------- */

public void changeMotorState(boolean onState) throws TrackerException
// Turns the motors on or off, as specified.
{
   trackerCommand("servo " + (onState ? "on" : "off"), 6000);

}/* end changeMotorState */

public void changeTrackingState(boolean isTracking) throws TrackerException
// Changes the tracking state as specified.
{
   trackerCommand("servo " + (isTracking ? "track" : "notrack"), 6000);

}/* end changeTrackingState */

/**
 * Only two modes are accepted, and set-by-ADM needs an installed ADM. Nothing is written if the
 * mode already matches. The cached admAutoAdjust is updated only after the write succeeds.
 */
public void changeDistanceMeasureMode(DistanceMode newMode) throws TrackerException
// Tries to change the distance measurement mode as specified.
{
   boolean useAdmState;

// Determine appropriate interface state
   if (newMode instanceof InterferometerOnly)
      { useAdmState = false; }
   else if (newMode instanceof InterferometerSetByADM)
   {
      if (admInstalled)
         { useAdmState = true; }
      else
         { throw new UnsupportedFeatureException("ADM not installed"); }
   }
   else
      { throw new UnsupportedFeatureException("Mode not supported"); }

// Make change only if nessary
   if (useAdmState == admAutoAdjust)
      { return; }

// Write value to tracker
   DataTag[] tags;
   Object[] values;
   tags = new DataTag[1];
   values = new Object[1];
   tags[0] = new DataTagUnsigned32("adm_auto_adjust.int_output");
   values[0] = new Long(useAdmState ? 1 : 0);

   writeOneTimeData(tags, values);

// Send async msg if we are in async mode
   if (isAsyncRunning())
   {
      // Queued into asyncComm so readAsyncMsg reports the change, since the tracker's own stream
      // is not relied on for it. Send failures are ignored.
      Object[] asyncObjects = new Object[1];
      asyncObjects[0] = new Change(3, 0.0, 0, (useAdmState ? "Interferometer Set By ADM" : "Interferometer Only"), newMode);
      try
      { asyncComm.send(asyncObjects); }
      catch (IOException ie)
      {   }
   }

// Update state
   admAutoAdjust = useAdmState;

}/* end changeDistanceMeasureMode */

public void changeTargetType(TargetType newType) throws TrackerException
// Changes the target interface as soon as is possible.
// Will throw the exception UnsupportedFeatureException is the tracker is not capable of performing this
// functionality.
{
   long code;

// Determine appropriate interface state
   if (newType instanceof SMRTargetType)
   {
      double diameter = ((SMRTargetType)newType).getDiameter();

      // Diameters are in metres, with small windows around 0.0381, 0.0127 and 0.022225. These are
      // the values targetType returns. Any other diameter is written as SMR_USER.
      if ( diameter >= 0.038 && diameter <= 0.0382 )
         code = TypeOfTarget.SMR_3_2;
      else if ( diameter >= 0.0126 && diameter <= 0.0128 )
         code = TypeOfTarget.SMR_1_2;
      else if ( diameter >= 0.0221 && diameter <= 0.0223 )
         code = TypeOfTarget.SMR_7_8;
      else
         code = TypeOfTarget.SMR_USER;
   }
   else if (newType instanceof MirrorTargetType)
      { code = TypeOfTarget.MIRROR; }
   else
      { throw new UnsupportedFeatureException("Mode not supported"); }

// Write value to tracker
   DataTag[] tags;
   Object[] values;
   tags = new DataTag[1];
   values = new Object[1];
   tags[0] = new DataTagUnsigned32("target.int_output");
   values[0] = new Long(code);

// Write out to data base
   writeOneTimeData(tags, values);

// Send async msg if we are in async mode
   if (isAsyncRunning())
    {
        Object[] asyncObjects = new Object[1];
        asyncObjects[0] = new Change(4, 0.0, 0, "Target Type", newType);
        try
        { asyncComm.send(asyncObjects); }
        catch (IOException ie)
        {  }
    }

}/* end changeTargetType */

/* ---------------------------------------MISC ------------------------------------------------------- */

public synchronized void abort()
// Aborts any commands currently in execution.
{
   try 
   {
      if (commandInProgress)
         { controlFtp.abort(); }
   } catch (FtpException fe) {; }              // just eat the exception

} /* end abort */

/**
 * releaseApps throws if any app is still running, and the connection then stays open. An FTP
 * failure leaves controlFtp set.
 */
public void disconnect() throws TrackerException
// Disconnects from the tracker.
{
   if ( !isConnected() )
      { return; }
   try 
   {
     releaseApps();
     controlFtp.disconnect();
     controlFtp = null;
   } catch (FtpException fe)
   { throw new DisconnectFailedException(); } 

}/* end disconnect */

public int sampleRate() throws TrackerException
// Returns the sample rate of the tracker - always 1KHz
{
   return SAMPLE_RATE;

}/* end sampleRate */

/* --------------------------- MEASURE --------------------------------------------------- */

private void sendStartTrigger(Ftp txFtp, MeasureCfg cfg) throws FtpException, TrackerException
// Sends the start triggger to the txFtp Ftp stream
{

  StartTrigger st = cfg.getStartTrigger();

// Send params
  if (st instanceof ExternalStartTrigger)
   { txFtp.sendLine("start_type=digio"); }
  else if (st instanceof NullStartTrigger)
    { txFtp.sendLine("start_type=nopause"); }
  else
   { throw new UnsupportedFeatureException("Unknown start trigger"); }

}/* end sendStartTrigger */

private void sendContinueTrigger(Ftp txFtp, MeasureCfg cfg) throws FtpException, TrackerException
// Sends the continue triggger to the txFtp Ftp stream
{
   ContinueTrigger ct = cfg.getContinueTrigger();

   if (ct instanceof NullContinueTrigger)
      { txFtp.sendLine("nth_type=noseq"); }
   else if (ct instanceof ExternalContinueTrigger)
      { txFtp.sendLine("nth_type=digio"); }
   else if (ct instanceof IntervalTrigger)
   {   
      txFtp.sendLine("nth_type=time");
      txFtp.sendLine("obsrate=" + (((IntervalTrigger)ct).getObservationRate()));
   }
   else if (ct instanceof DistanceTrigger)
   {
      txFtp.sendLine("nth_type=distance");
      txFtp.sendLine("distance=" + (((DistanceTrigger)ct).getDistance()));
   }
   else
      { throw new UnsupportedFeatureException("Unknown continue trigger"); }

}/* end sendContinueTrigger */

private void sendFilter(Ftp txFtp, MeasureCfg cfg) throws FtpException, TrackerException
// Sends the filter to the txFtp Ftp stream
{

// Send params
   Filter filt = cfg.getFilter();
   if (filt instanceof NullFilter)
      { txFtp.sendLine("filter=none"); }
   else if (filt instanceof AverageFilter)
      { txFtp.sendLine("filter=firstorder"); }
   else if (filt instanceof StdDevFilter)
      { txFtp.sendLine("filter=stddev"); }
   else
      { throw new UnsupportedFeatureException("Unknown filter"); }

}/* end sendFilter */

/**
 * Type codes: 1 Unsigned8, 2 Unsigned16, 3 Unsigned32, 4 Double. An unknown tag class fails before
 * anything is sent.
 */
private int[] tagTypes(DataTag[] tags) throws TrackerException
{
  int[] tagTypes = new int[tags.length];
  int i,n;

// In order to convert the byte stream to actual values, we need the type of each tag
// Types are: 1 - Unsigned8, 2 - Unsigned16, 3 - Unsigned32, 4 - Double
   n = tags.length;
   for (i = 0; i < n; i++)
   {
      if (tags[i] instanceof DataTagUnsigned8)
         { tagTypes[i] = 1; }
      else if (tags[i] instanceof DataTagUnsigned16)
         { tagTypes[i] = 2; }
      else if (tags[i] instanceof DataTagUnsigned32)
         { tagTypes[i] = 3; }
      else if (tags[i] instanceof DataTagDouble)
         { tagTypes[i] = 4; }
      else
         { throw new UnsupportedFeatureException("Unknown data tag"); }
   } // for
   return tagTypes;
} // tagTypes

/**
 * Reads one tag value of the given type code (1 to 4, as produced by tagTypes) and consumes
 * exactly eight bytes. A type code outside 1 to 4 reads nothing and returns null, which would
 * misalign every later value in the stream.
 */
private Object receiveValue(Ftp rxFtp, int type) throws FtpException
// returns the next value of the specified type
{
   Number valueObj = null;
   switch (type)
    {
      case 1 :                              // unsigned 8
         // Every tag value takes eight bytes on the wire, whatever its type. An unsigned 8 value
         // is one data byte followed by seven skipped bytes (3 padding to 32 bits, then 4 more).
         // So a tag list of Unsigned8, Unsigned16 and Double is always 24 bytes.
         short byteValue = (short) (rxFtp.receiveByte() & 0xff);
         valueObj =  new Short(byteValue);

         // The comment's 3+4 bytes add up to the seven skipped here.
         rxFtp.receiveSkip(7);               // remaining 3 bytes of packed 32 bit, 4 bytes ignored unsigned 32
         break;
      case 2 :                              // unsigned 16
         // Two data bytes, then six skipped, keep the eight-byte slot.
         valueObj = new Integer(rxFtp.receiveUnsignedShort()); // read in unsigned shortword
         rxFtp.receiveSkip(6);                 // read in remaining 2 bytes of packed 32 bit, plus 4 bytes ignored unsigned 32
         break;
      case 3 :                              // unsigned 32
         // Four data bytes, then four skipped, keep the eight-byte slot.
         valueObj = new Long(rxFtp.receiveUnsignedInt());	   // read in unsigned longword
         rxFtp.receiveSkip(4);                   //  also remaining 4 bytes ignored unsigned 32
         break;
      case 4 :                              // double
         // A double fills the whole eight-byte slot, so nothing is skipped.
         valueObj = new Double(rxFtp.receiveDouble());   // read in double
         break;
   }

   return valueObj;
} // receiveValue

/**
 * Mirror of receiveValue: writes one value in an eight-byte slot on the control connection. The
 * value object must match the tag type (Short for 1, Integer for 2, Long for 3, Double for 4), or
 * the cast throws ClassCastException.
 */
private void sendValue(Object value, int type) throws FtpException
{
   switch (type)
    {
      case 1 :                              // 8 bit unsigned must be padded to 32 bits
         short shortvalue = ((Short)value).shortValue();
         byte bytevalue = (byte) (shortvalue & 0xff);         
         controlFtp.sendByte(bytevalue);
         // One byte, one zero byte, two zero bytes and four zero bytes total 8, the same slot
         // width that receiveValue skips over.
         controlFtp.sendByte((byte)0);                      // since only unsigned 8 bits
         controlFtp.sendUnsignedShort(0);                  // need to pack with additional 16 bits &
         controlFtp.sendUnsignedInt(0);                    //  then 4 x 8 bits = 32 bits
         break;
      case 2 :                              // 16 bit unsigned must be padded to 32 bits
         controlFtp.sendUnsignedShort(((Integer)value).intValue());
         controlFtp.sendUnsignedShort(0);                  // only 16 bits of data so pad 2 x 8 bits = 16 bits
         controlFtp.sendUnsignedInt(0);                  //   + 4 x 8 bits = 32 bits
         break;
      case 3 :                              // 32 bit unsigned need 2 x 32 bits
         controlFtp.sendUnsignedInt(((Long)value).longValue());
         controlFtp.sendUnsignedInt(0);
         break;
      case 4 :                              // 64 bit double
         controlFtp.sendDouble(((Double)value).doubleValue());
         break;
   }
} // sendValue

/**
 * Uploads a measure argument file: sample counts, triggers, filter, then one point= line per tag,
 * in tag order. That order must match the types later used to decode the data stream.
 */
private void sendMeasureConfig(Ftp txFtp, MeasureCfg cfg, DataTag[] tags, String cfgFileName) throws TrackerException
// Sends the measure config file to the txFtp Ftp stream
// Tags must be checked already
{
   int      i;
   int      code;
   TrackerException t = null;

// Send start command
   try 
   {
      code = txFtp.sendStart(cfgFileName);
      if (150 != code)
         { throw responseException(txFtp, code); }

   } catch (FtpException fe)
   { throw toTrackerException(fe); }

// Send command
   try 
   {
     // maxobs=0 is always sent; the collection is ended by a stop, not by an observation count.
     txFtp.sendLine("maxobs=0");
      txFtp.sendLine("nsamps=" + (cfg.getSamplesPerObservation()));
      sendStartTrigger(txFtp, cfg);
      sendContinueTrigger(txFtp, cfg);
      sendFilter(txFtp, cfg);
      for (i = 0; i < tags.length; i++)
         { txFtp.sendLine("point=" + tags[i].getName()); }

   } catch (FtpException fe)
   { t = toTrackerException(fe); } 
   catch (TrackerException et)
   { t = et; } 
   finally
   {
      try 
      {
      // Send end command
         int endCode = txFtp.sendEnd( 10000);                          // standard timeout
         if ((226 != endCode) && (null == t))
            { t = responseException(txFtp, endCode); }
      } catch (FtpException fe)
      {
         if (null == t)
            { t = toTrackerException(fe); }
      }
   }

   if (null != t)
      { throw t; }

} /* end sendMeasureConfig */

/**
 * Reads numEvents records, each of a time stamp followed by one eight-byte slot per tag. When the
 * filter is StdDevFilter, a second full set of slots follows with the standard deviations. The
 * tagTypes array and filter must be those used when the measure was started, or the stream is
 * misread.
 */
private MeasureData[] receiveMeasureData(Ftp rxFtp, int numEvents, int[] tagTypes, Filter filt) throws FtpException
// Receives the set of measure data from the rxFtp Ftp stream
// NOTE: This method may throw FtpExceptions (must be converted to Tracker exceptions)
{
   int      i, j, n;
   Object[] values;
   MeasureStdDev stdDevData = null;
   MeasureData[] data = new MeasureData[numEvents];
   double   time;
   double   nano = 1000000;


// Read a single tag set
   for (i = 0; i < numEvents; i++)
   {
    // Get values for this event
      values = new Object[tagTypes.length];
      // The time stamp is two unsigned 32 values, whole seconds then microseconds. Example: 12 and
      // 500000 give 12.5 s.
      time = rxFtp.receiveUnsignedInt() + rxFtp.receiveUnsignedInt() / nano;  // seconds + 10^-6 seconds

      n = tagTypes.length;
      for (j = 0; j < n; j++)
         { values[j] = receiveValue(rxFtp, tagTypes[j]); }

      if (filt instanceof StdDevFilter)                 // now do standard deviations
      {
         Object[] stdDevDataValues = new Object[n];
         for (j = 0; j < n; j++)
            { stdDevDataValues[j] = receiveValue(rxFtp, tagTypes[j]); }
         // Only built for StdDevFilter; with any other filter every record carries null
         // deviations.
         stdDevData = new MeasureStdDev(stdDevDataValues);
      }
      data[i] = new MeasureData(time, values, stdDevData);
   }
   return data;
} // receiveMeasureData

/**
 * Reads point records in the fixed pointTags layout: az value/status, el value/status, dist
 * value/status. Angles are returned in radians and the distance is divided by 1e6.
 */
private MeasurePointData[] receiveMeasurePointData(Ftp rxFtp, int numEvents, Filter filt) throws FtpException
// Receives the set of measure point data from the rxFtp Ftp stream
// NOTE: This method may throw FtpExceptions (must be converted to Tracker exceptions)
{
   int      i;
   int[]status = new int[3];     // status of each of the 3 values
   MeasurePointStdDev stddev = null;  // initial value may get changed
   MeasurePointData[] data = new MeasurePointData[numEvents];
   double   time;
   double   nano = 1000000;

// Read a single tag set
   for (i = 0; i < numEvents; i++)
   {
    // Get values for this event
      time = rxFtp.receiveUnsignedInt() + rxFtp.receiveUnsignedInt() / nano;  // seconds + 10^-6 seconds
      // The raw angle is in arc seconds. IEEEremainder by 1296000 (360 * 3600) wraps it into
      // -648000..648000, then /3600 gives degrees in -180..180. Example: 1300000 becomes 4000,
      // which is 1.111 degrees.
      double pos1 = Math.IEEEremainder((Double)receiveValue(rxFtp, 4), 1296000) / 3600.0;
      double pos1Rad = Math.toRadians(pos1);
      status[0] = ((Integer)receiveValue(rxFtp, 2)).intValue();
      double pos2 = Math.IEEEremainder((Double)receiveValue(rxFtp, 4), 1296000) / 3600.0;
      double pos2Rad  = Math.toRadians(pos2);
      status[1] = ((Integer)receiveValue(rxFtp, 2)).intValue();
      // The raw distance is divided by 1e6. Example: 2500000.0 becomes 2.5.
      double pos3 = ((Double)receiveValue(rxFtp, 4)).doubleValue() / nano;
      status[2] = ((Integer)receiveValue(rxFtp, 2)).intValue();
    // Check the status
      int stat = 0;
      stat = status[0] ;
      int tempstat = status[1];
      // The statuses of all three axes are ORed, so a flag on any one axis marks the whole point.
      stat = stat|tempstat;
      int tempstatus =  (status[2]);
      stat = stat|tempstatus;
      // Error takes precedence over inaccurate. The result is 2 (error), 1 (inaccurate) or 0
      // (neither), not the raw bits.
      if (0 != (stat & StatusBits.DATA_ERROR) )
        { /*set invalid flag */ stat = 2; }
      else if (0 != (stat & StatusBits.DATA_INACCURATE) )
        { /*set inaccurate flag */ stat = 1; }
      else
        { /* set no flag */ stat = 0; }

      if (filt instanceof StdDevFilter)          // std deviations
      {
         double sd1Rad  = Math.toRadians(Math.IEEEremainder((Double)receiveValue(rxFtp, 4), 1296000) / 3600.0);
         // Skips the eight-byte slot that follows each deviation value in the stream.
         rxFtp.receiveSkip(8);                   // read in key code bytes, ignored
         double sd2Rad  = Math.toRadians(Math.IEEEremainder((Double)receiveValue(rxFtp, 4), 1296000) / 3600.0);
         rxFtp.receiveSkip(8);                   // read in key code bytes, ignored
         // The deviation of the distance uses the same 1e6 divisor as the distance itself.
         double sd3     = ((Double)receiveValue(rxFtp, 4)).doubleValue() / nano;
         rxFtp.receiveSkip(8);                   // read in key code bytes, ignored
         stddev = new MeasurePointStdDev(sd1Rad, sd2Rad, sd3);
      }

    // Create record for this data
      data[i] = new MeasurePointData(time, pos1Rad, pos2Rad, pos3, stat, stddev); 
   }
   return data;
} // receiveMeasurePointData

/**
 * Uploads the configuration, then opens measure.dat for streaming on the control connection. Until
 * stopped, that connection carries data, and checkReady rejects commands because measureActive is
 * set.
 */
private synchronized void startMeasureInternal(MeasureCfg cfg, DataTag[] tags, boolean isData) throws TrackerException
// Starts either a measure data or measure point. can throw out an exception, the isData variable
// will be set to true if a data is started, and false if a point
{
   int code;
   Object prepared = null;

   checkReady();

// Prepare config file
   try {
      prepared = prepareMeasure(cfg, tags, false, false, controlFtp, "\\data\\measure.arg");
      code = controlFtp.receiveStart("\\data\\measure.dat");
      if (150 != code)
         { throw responseException(controlFtp, code); }

   } catch (FtpException fe)
   { throw toTrackerException(fe); }

// If transfer completed, save off the last measure
   if (null != prepared)
   {
      measureTypes = (int[]) prepared;
      measureFilter = cfg.getFilter();
   }

// Set read parameters
   measureIsData = isData;
   measureActive = true;
}

/**
 * Claims the live read. The read must match the measure kind (data or point), and only one read at
 * a time is allowed. Pair every call with endRead in a finally block.
 */
private void beginRead(boolean isData) throws TrackerException
// Marks that actual live measure read is in progress, throws exception is read in progress
// Should be called at start of method that modifies the group of variables modified in this
// method.
{
   synchronized (this)
   {
      if (!isConnected())
         { throw new NotConnectedException(); }
      if (!isMeasuring() || (isData != measureIsData))
         { throw new NoDataAvailableException(); }
      if (measureReadInProgress)
         { throw new InterfaceBusyException("Read in progress"); }
      measureReadInProgress = true;
   } // synch
}

private void endRead()
// Ends a live measure data or point data read; should be called at end of the same method called at beginRead.
// Should not try to reset measure state here, as the StopMeasure may have been called during the read, and this
// state has propably changed.
{
   // Not synchronized, unlike endBkndRead; it only clears the flag that beginRead set under the
   // lock.
   measureReadInProgress = false;
}

/**
 * A stop for the other kind (data versus point) is quietly ignored. On abort failure measureActive
 * stays true.
 */
private synchronized void stopMeasureInternal(boolean isData) throws TrackerException
// If currently in execution, will abort a measure data or point set.
{
   if (!isConnected())
      { throw new NotConnectedException(); }
   if (!isMeasuring() || (measureIsData != isData))
      { return; }

   try 
   {
      controlFtp.receiveAbort();
      measureActive = false;

   } catch (FtpException fe)
   { throw toTrackerException(fe); }

} /* end stopMeasureInternal */

public void startMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException
{
   startMeasureInternal(cfg, tags, true);
} /* end startMeasure */

public MeasureData[] readMeasureData(int n) throws TrackerException
{
   MeasureData[] data;

// Mark active read for this method
   beginRead(true);
   try 
   { data = receiveMeasureData(controlFtp, n, measureTypes, measureFilter); } 
   catch (FtpException fe)
   { throw toTrackerException(fe); } 
   finally 
   { endRead(); }

   return data;
} /* end readMeasureData */

public synchronized void stopMeasure() throws TrackerException
{
   stopMeasureInternal(true); 
} /* end stopMeasure */

public void startMeasurePoint(MeasureCfg cfg) throws TrackerException
{
   startMeasureInternal(cfg, pointTags, false);
} /* end startMeasurePoint */

public MeasurePointData[] readMeasurePointData(int n) throws TrackerException
{
   MeasurePointData[]  data;

// Mark active read for this method
   beginRead(false);  // not data, a point
   try 
   { data = receiveMeasurePointData(controlFtp, n, measureFilter); } 
   catch (FtpException fe)
   { throw toTrackerException(fe); } 
   finally 
   { endRead(); }

   return data;
} /* end readMeasurePointData */

public synchronized void stopMeasurePoint() throws TrackerException
{
   stopMeasureInternal(false); 
} /* end stopMeasurePoint */

/**
 * Background measures use their own FTP connection, logged in as "user" with an empty password, to
 * the tracker's address. The control connection therefore stays free for commands. The factory and
 * normal background measures are tracked independently; each allows only one at a time.
 */
private synchronized void startBkndMeasureInternal(MeasureCfg cfg, DataTag[] tags, boolean isData, boolean isFactory) throws TrackerException
// Starts either a bkndMeasure data or point. can throw out an exception
{
  int                  code;
  Ftp                  dataFtp = null;
  Object               prepared = null;

  checkReady();

// Check state
   if (isFactory)
   {
      if (isFactoryBkndMeasuring())
         { throw new InterfaceBusyException("Factory background measure in progress"); }
   }
   else
   {
      if (isBkndMeasuring())
         { throw new InterfaceBusyException("Background measure in progress"); }
   }

// Get and open a new Ftp with remote host's IP address to user's for background measures
   try 
   {
      dataFtp = new Ftp();
      dataFtp.setDataOrientation(true);
      dataFtp.connect(controlFtp.getRemoteIPAddress().getHostAddress(), "user", "");

   // Prepare config file
      prepared = prepareMeasure(cfg, tags, true, isFactory, dataFtp, "\\data\\bkndmeas.arg");

   // Start recording
      code = dataFtp.receiveStart("\\data\\bkndmeas.dat");
      if (150 != code)
         { throw responseException(controlFtp, code); }
   } catch (FtpException fe)
   {
      try { dataFtp.disconnect(); } catch (FtpException e) { } // ignore exceptions
      throw toTrackerException(fe);
   } catch (TrackerException te)
   {
      try { dataFtp.disconnect(); } catch (FtpException e) { } // ignore exceptions
      throw te;
   }

// If transfer completed, save off the last measure
   if (isFactory)
   {
      factoryBkndFtp = dataFtp;
      if (null != prepared)
      {
         factoryBkndTypes = (int[]) prepared;
         factoryBkndFilter = cfg.getFilter();
      }
   }
   else
   {
      bkndFtp = dataFtp;
      if (null != prepared)
      {
         bkndTypes = (int[]) prepared;
         bkndFilter = cfg.getFilter();
      }
   }

// Save off type of measure
   if (isFactory)
   {
      factoryBkndIsData = isData;
      factoryBkndActive = true;
   }
   else
   {
      bkndIsData = isData;
      bkndActive = true;
   }

} /* end startBkndMeasureInternal */

/**
 * Uses its own copy of the point tag list, in the same order receiveMeasurePointData expects.
 */
public synchronized void localStartBkndMeasurePoint(MeasureCfg cfg, boolean isFactory) throws TrackerException
// Local implemented, starts a background measure point
{
   DataTag[] localPointTags = new DataTag[6];

   localPointTags[0] = new DataTagDouble("az_corrected.output");
   localPointTags[1] = new DataTagUnsigned16("az_corrected.status");
   localPointTags[2] = new DataTagDouble("el_corrected.output");
   localPointTags[3] = new DataTagUnsigned16("el_corrected.status");
   localPointTags[4] = new DataTagDouble("dist_corrected.output");
   localPointTags[5] = new DataTagUnsigned16("dist_corrected.status");
   startBkndMeasureInternal(cfg, localPointTags, false, isFactory);
}

private void beginBkndRead(boolean isData, boolean isFactory) throws TrackerException
// Marks that background measure read is in progress, throws exception is read is not
// Should be called at start of method that modifies the group of variables modified in this
// method.
{
   synchronized (this)
   {
      if (!isConnected())
         { throw new NotConnectedException(); }
      if (isFactory)
      {
         if (!isFactoryBkndMeasuring() || (isData != factoryBkndIsData))
            { throw new NoDataAvailableException(); }
         if (factoryBkndReadInProgress)
            { throw new InterfaceBusyException("Factory background read in progress"); }
         factoryBkndReadInProgress = true;
      }
      else
      {
         if (!isBkndMeasuring() || (isData != bkndIsData))
            { throw new NoDataAvailableException(); }
         if (bkndReadInProgress)
            { throw new InterfaceBusyException("Background read in progress"); }
         bkndReadInProgress = true;
      }
   } // synch
} /* end beginBkndRead */

/**
 * Retries after any FTP failure until a full block is read. Each attempt reclaims the read flag,
 * so a stop between attempts ends the loop with NoDataAvailableException from beginBkndRead.
 */
public MeasureData[] localReadBkndMeasureData(int n, boolean isFactory) throws TrackerException
// Local implementation of measure data, can be called by read of factory measure data
{
   int done;
   MeasureData[] data = null;
   do
   {
   // Mark active read for this method
      beginBkndRead(true, isFactory);  // is data
         done = 1;
      try 
      {
         if (isFactory) 
            data = receiveMeasureData(factoryBkndFtp, n, factoryBkndTypes, factoryBkndFilter); 
         else
            data = receiveMeasureData(bkndFtp, n, bkndTypes, bkndFilter);
      } 
         catch (FtpException fe)
      {
      // timed out try again
         done = 0;
      } 
      finally 
      { endBkndRead(isFactory); }
   } while (done == 0);                     // repeat until no timeout
   return data;
} /* end localReadBkndMeasureData */

private void endBkndRead(boolean isFactory)
// Ends a background measure data or point read; should be called at end of the same method called at beginBkndRead.
// Should not call bkndActive = false, as the stopMeasure could have been called during this call, so set
// state needs to remain
{
   synchronized (this)
   {
      if (isFactory)
         factoryBkndReadInProgress = false;
      else
         bkndReadInProgress = false;
   }
}


/**
 * Aborts the transfer and closes the background connection. A kind mismatch returns without doing
 * anything.
 */
private synchronized void stopBkndMeasureInternal(boolean isData, boolean isFactory) throws TrackerException
// If currently in execution, will abort a background measure data or point set and close its connection.
{
   if (!isConnected())
      { throw new NotConnectedException(); }
   if (isFactory)
   {
      if (!isFactoryBkndMeasuring() || (isData != factoryBkndIsData))
         { return; }
      try 
      {
         factoryBkndFtp.receiveAbort();
         factoryBkndActive = false;                                  // no read begins any more
         while (factoryBkndReadInProgress)                           // let the aborted read leave the connection
            { try { wait(50); } catch (InterruptedException ie) { } }
         factoryBkndFtp.disconnect();
         factoryBkndFtp = null;
      } 
      catch (FtpException fe)
      { throw toTrackerException(fe); }
   }
   else
   {
      if (!isBkndMeasuring() || (isData != bkndIsData))
         { return; }
      try 
      {
         bkndFtp.receiveAbort();
         bkndActive = false;                                         // no read begins any more
         while (bkndReadInProgress)                                  // let the aborted read leave the connection
            { try { wait(50); } catch (InterruptedException ie) { } }
         bkndFtp.disconnect();
         bkndFtp = null;
      } 
      catch (FtpException fe)
      { throw toTrackerException(fe); }
   }
}/* end stopBkndMeasureInternal */

public synchronized void startBkndMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException
{
   startBkndMeasureInternal(cfg, tags, true, false);
} /* end startBkndMeasure */

public MeasureData[] readBkndMeasureData(int n) throws TrackerException
{
   return localReadBkndMeasureData(n, false);
} /* end readBkndMeasureData */

public void stopBkndMeasure() throws TrackerException
{
   stopBkndMeasureInternal(true, false);
} /* end stopBkndMeasure */

public synchronized void startBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
{
   localStartBkndMeasurePoint(cfg, false);
} /* end startBkndMeasurePoint */

public MeasurePointData[] readBkndMeasurePointData(int n) throws TrackerException
{
  MeasurePointData[]   data = null;

// Mark active read for this method
   beginBkndRead(false, false);              // point, not factory
   try 
   { data = receiveMeasurePointData(bkndFtp, n, bkndFilter); } 
   catch (FtpException fe)
   { throw toTrackerException(fe); } 
   finally 
   { endBkndRead(false); }

   return data;
} /* end readBkndMeasurePointData */

public void stopBkndMeasurePoint() throws TrackerException
{
   stopBkndMeasureInternal(false, false); 
} /* end stopBkndMeasurePoint */

public synchronized void startFactoryBkndMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException
{
   startBkndMeasureInternal(cfg, tags, true, true);
} /* end startFactoryBkndMeasure */

public MeasureData[] readFactoryBkndMeasureData(int n) throws TrackerException
{
   return localReadBkndMeasureData(n, true);
} /* end readFactoryBkndMeasureData */

public void stopFactoryBkndMeasure() throws TrackerException
{
   stopBkndMeasureInternal(true, true); 
} /* end stopFactoryBkndMeasure */

public synchronized void startFactoryBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
{
   localStartBkndMeasurePoint(cfg, true);
} /* end startFactoryBkndMeasurePoint */

public MeasurePointData[] readFactoryBkndMeasurePointData(int n) throws TrackerException
{
  MeasurePointData[]   data = null;

// Mark active read for this method
   beginBkndRead(false, true);               // point, factory
   try 
   { data = receiveMeasurePointData(factoryBkndFtp, n, factoryBkndFilter); } 
   catch (FtpException fe)
   { throw toTrackerException(fe); } 
   finally 
   { endBkndRead(true); }

   return data;
} /* end readFactoryBkndMeasurePointData */

public void stopFactoryBkndMeasurePoint() throws TrackerException
{
   stopBkndMeasureInternal(false, true);
} /* end stopFactoryBkndMeasurePoint */

/* ------------------------------------READ/WRITE ONETIME DATA------------------------------ */

private void sendSingleTags(DataTag[] tags) throws TrackerException
// Sends a bulk single tag request to the tracker.
{
   int i;
   int code;
   TrackerException t = null;

// Send start command
   try 
   {
      code = controlFtp.sendStart("\\data\\single.arg");
      if (150 != code)
         { throw responseException(controlFtp, code); }

   } catch (FtpException fe)
   { throw toTrackerException(fe); }

// Send command
   try 
   {
      for (i = 0; i < tags.length; i++)
         { controlFtp.sendLine(tags[i].getName()); }
   } catch (FtpException fe)
   { t = toTrackerException(fe); } 
   finally
   {
      try 
      {
      // Send end command
         code = controlFtp.sendEnd( 10000);                        // standard timeout
         if ((226 != code) && (null == t))
            { t = responseException(controlFtp, code); }
      } catch (FtpException fe)
      {
         if (null == t)
            { t = toTrackerException(fe); }
      }
   }      

   if (null != t)
      { throw t; }

} /* end sendSingleTags */

/**
 * Names the tags, then uploads one eight-byte slot per value in tag order. values must be at least
 * as long as tags, each of the wrapper type matching its tag.
 */
public synchronized void writeOneTimeData(DataTag[] tags, Object[] values) throws TrackerException
// Writes a bulk single tag set to the tracker. 
// REQUIRE that each value object be of the proper type of DataTag at the same index location.
{
   int i;
   int[] tagTypes;          // sendValue is tied to this
   int code;
   TrackerException t = null;

   checkReady();

// Sending tag request
   sendSingleTags(tags);

// Start writing command
   try 
   {
      code = controlFtp.sendStart("\\data\\singlbin.dat");
      if (150 != code)
         { throw responseException(controlFtp, code); }

   } catch (FtpException fe)
   { throw toTrackerException(fe); }

   tagTypes = tagTypes(tags);

// Send data
   try 
   {
      for (i = 0; i < tags.length; i++)
         { sendValue(values[i], tagTypes[i]); }
   } catch (FtpException fe)
   { t = toTrackerException(fe); } 
   finally
   {
      try 
      {
      // Send end command
         code = controlFtp.sendEnd( 10000);                        // standard timeout
         // Any non-226 end code replaces an earlier send error.
         if (226 != code)
            { t = responseException(controlFtp, code); }
      } catch (FtpException fe)
      {
         if (null == t)
            { t = toTrackerException(fe); }
      }
   }      

   if (null != t)
      { throw t; }

} /* end writeOneTimeData */

/**
 * Names the tags, then downloads one eight-byte slot per tag. The result has Short, Integer, Long
 * or Double at each index by tag type. Rejected while a live measure or a command is running.
 */
public synchronized Object[] readOneTimeData(DataTag[] tags) throws TrackerException
// Reads a single tag set from the tracker.
// Provides value objects for each tag at same index
// Will not do read if measure or cmd in progress
{
   int i;
   Object[] values;
   int[] tagTypes;          // receiveValue is tied to this
   int code;
   TrackerException t = null;

   checkReady();

// Sending tag request
   sendSingleTags(tags);

   values = new Object[tags.length];
   tagTypes = tagTypes(tags);

// Start reading 
   try 
   {
      code = controlFtp.receiveStart("\\data\\singlbin.dat");
      if (150 != code)
         { throw responseException(controlFtp, code); }
   } catch (FtpException fe)
   { throw toTrackerException(fe); }

// Read data
   try 
   {
      for (i = 0; i < tags.length; i++)
         { values[i] = receiveValue(controlFtp, tagTypes[i]); }
   } catch (FtpException fe)
   { t = toTrackerException(fe); } 
   finally
   {
      try 
      {
      // Get end status
         code = controlFtp.receiveEnd();
         if (226 != code)
            { t = responseException(controlFtp, code); }

      } catch (FtpException fe)
      {
         if (null == t)
            { t = toTrackerException(fe); }
      }
   }      
   if (null != t)
      { throw t; }

   return values;

} /* end readOneTimeData */

/* -----------------------------------MISC STATE METHODS---------------------------------- */

public boolean targetPresent() throws TrackerException
// Returns the presence of a target.
{
   DataTag[] tags;
   Object[] values;

// Read tag
   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned32("target_state.int_output");
   values = readOneTimeData(tags);
   // Only target state 2 counts as present.
   return 2L == ((Long)values[0]).longValue();

}/* end targetPresent */

public boolean targetLocationValid() throws TrackerException
// Returns whether target location is valid.
{
   DataTag[] tags;
   Object[] values;

// Read tag
   tags = new DataTag[3];
   tags[0] = new DataTagUnsigned16("az_corrected.status");
   tags[1] = new DataTagUnsigned16("el_corrected.status");
   tags[2] = new DataTagUnsigned16("dist_corrected.status");
   values = readOneTimeData(tags);
   // Valid only if all three axis status words are 0.
   return (0 == ((Integer)values[0]).intValue())
       && (0 == ((Integer)values[1]).intValue())
       && (0 == ((Integer)values[2]).intValue());

}/* end targetLocationValid */


//  Note that these are seldom called as the appropriate private variable can be accessed directly.
//  ********************************************************************************************************

public boolean connected() throws TrackerException
// Returns whether currently connected to a tracker
{
   return isConnected();

}/* end connected */

public boolean motorsOn() throws TrackerException
// Returns whether the motors are on.
{
   DataTag[] tags;
   Object[] values;

// Read tag
   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned32("motor_state.int_output");
   values = readOneTimeData(tags);
   return MotorState.ON == ((Long)values[0]).intValue();

}/* end motorsOn */

public boolean initialized() throws TrackerException
// Returns true if any motor state except failed.
{
   return initialized(true);

}/* end initialized */

public boolean initialized(boolean referencesOrientations) throws TrackerException
// Returns true if any motor state except failed.
{
   DataTag[] tags;
   Object[] values;

// Read tag
   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned32("motor_state.int_output");
   values = readOneTimeData(tags);
   // Any motor state except FAILED counts as initialized, including OFF; the argument is ignored.
   return MotorState.FAILED != ((Long)values[0]).intValue();

}/* end initialized */

public boolean trackingOn() throws TrackerException
// Returns if the tracking state is on.
{
   DataTag[] tags;
   Object[] values;

// Read tag
   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned32("control_mode.int_output");
   values = readOneTimeData(tags);
   return ControlState.TRACKING_MODE == ((Long)values[0]).intValue();

}/* end trackingOn */

public boolean admCapable() throws TrackerException
// Returns whether an ADM is installed
{
   if (!isConnected())
      { throw new NotConnectedException(); }
   return admInstalled;

}/* end admCapable */

public boolean admOnlyCapable()
// Returns whether ADM only functionality is provided; always false
{
   return false;

}/* end admOnlyCapable */

public boolean interferometerCapable() throws TrackerException
// Always true when connected
{
   if (!isConnected())
      { throw new NotConnectedException(); }

   return true;

}/* end interferometerCapable */

public boolean levelCapable() throws TrackerException
// Returns whether a level is installed
{
   if (!isConnected())
      { throw new NotConnectedException(); }

   return levelInstalled;

}/* end levelCapable */

public DistanceMode distanceMeasureMode() throws TrackerException
// Get the tracker distance-measuring mode.
{
   if (!isConnected())
      { throw new NotConnectedException(); }

   if (admAutoAdjust)
      { return new InterferometerSetByADM(); }
   else
      { return new InterferometerOnly(); }

}/* end distanceMeasureMode */

public TargetType targetType() throws TrackerException
// Gets the target type.
{
  DataTag[] tags;
  Object[] values;

// Read tag
   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned32("target.int_output");
   values = readOneTimeData(tags);
   switch ((int)((Long)values[0]).longValue())
   {
      case TypeOfTarget.SMR_3_2 :
         return new SMRTargetType(0.0381);
      case TypeOfTarget.SMR_1_2 :
         return new SMRTargetType(0.0127);
      case TypeOfTarget.SMR_7_8 :
         return new SMRTargetType(0.022225);
      case TypeOfTarget.MIRROR :
         return new MirrorTargetType();
   }
   // Codes without a case, including SMR_USER, are reported as an SMR with diameter 0.0.
   return new SMRTargetType(0.0);

}/* end targetType */

public boolean backsightOrientation() throws TrackerException
// Returns if the current orientation is backsight
{
   DataTag[] tags;
   Object[] values;

// Read tag
   tags = new DataTag[1];
   tags[0] = new DataTagUnsigned32("fb_sight_mode.int_output");
   values = readOneTimeData(tags);
   return FBSightMode.BACKSIGHT == ((Long)values[0]).intValue();

}/* end backsightOrientation */

/* -----------------------------ASYNC METHODS-------------------------------------- */

private boolean isAsyncRunning()
// Returns true if there is an async started.
{
   return null != asyncReader;

}/* end isAsyncRunning */

/**
 * Opens a listening socket, asks the tracker to connect back to it with "statconn", and wraps the
 * accepted stream for readAsyncMsg. Requires a connection with no measure or command running.
 * Fails if async is already running.
 */
public synchronized void startAsync() throws TrackerException

// Starts an asychronous messaging system.
// Be sure to call stopAsync() after messaging is finished.
{
   int code;
   int[] byteAddress = new int[4];
   int port;
   ServerSocket server = null;

   checkReady();
   if (isAsyncRunning())
      { throw new InterfaceBusyException("Async already running"); }

   try 
   {
   // Save off most recent statuses,  changes, and alarms so that we can filter out some of duplicates
      try { lastStatuses = statusHistory(); } catch (NoDataAvailableException nae)
          { lastStatuses = null; }
      try { lastAlarms = alarmHistory(); } catch (NoDataAvailableException nae)
          { lastAlarms = null; }
      try { lastChanges = changeHistory(); } catch (NoDataAvailableException nae)
          { lastChanges = null; }
   
   // Get local ip address - casting to int instead of byte since there is no unsigned
      byte byteaddr[] = controlFtp.getIPAddress().getAddress();
      for (int i = 0; i < 4; i++)
      {
         // Java bytes are signed, so adding 256 restores 0..255. Example: -64 becomes 192.
         byteAddress[i] = byteaddr[i];
         if (byteAddress[i] < 0)
            { byteAddress[i] += 256; }
      }

   // Get anonymous port number
      server =  new ServerSocket( 0, 1);
   
   // Determine command to send
      port = server.getLocalPort();
      // The FTP-style address is four decimal bytes followed by the port split into high and low
      // bytes. Example: port 50000 is sent as 195,80 (195*256 + 80).
      String command = "statconn "
                       + byteAddress[0] + "," + byteAddress[1] + "," + byteAddress[2] + "," + byteAddress[3] + ","
                       + (port / 256) + "," + (port % 256);

   // Send the connect command
      controlFtp.commandOnly(command);

   // Set timeout and receive connection
      server.setSoTimeout( 2000);                              // 2 seconds
      // accept blocks at most the 2 s set above.
      Socket socket = server.accept();
      // The 250 ms read timeout makes readLine return regularly with InterruptedIOException.
      // readAsyncMsg then loops and can see asyncStopRequested.
      socket.setSoTimeout(250);
      socket.setReceiveBufferSize(500);
      asyncReader = new BufferedReader(new InputStreamReader( socket.getInputStream()));
   // Set inner attributes
      asyncStopRequested = false;
      asyncReadActive = false;
      code = controlFtp.responseOnly(2000);
      // Any reply but 228 fails, and the reader is closed so async does not count as running.
      if (228 != code)
      {
         asyncReader.close();
         asyncReader = null;
         throw responseException(controlFtp, code);
      }
   } catch (FtpException fe)
   {
     throw toTrackerException(fe);
   }
    catch (IOException ie)
   {
     throw new CommunicationException("IO Exception");
   }
   finally
   {
      if (null != server)
         { try { server.close(); } catch (IOException e) { } } // ignore exceptions
   }

   // Queue for messages generated locally (mode and target changes). readAsyncMsg drains it before
   // reading the socket.
   asyncComm = new ThreadComm(3);

}/* end startAsync */

/**
 * Asks a read in progress to stop and waits until it has left the reader, then closes the reader
 * and releases the waiting read. Afterwards isAsyncRunning is false, and readAsyncMsg then throws
 * NoDataAvailableException. It does not touch asyncComm.
 */
public synchronized void stopAsync() throws TrackerException
// Stop an asychronous messaging system previously started with startAsync().
{
   checkReady();
   if (!isAsyncRunning())
      { return; }

   try 
   {
   // Set variables
      asyncStopRequested = true;
      while (asyncReadActive)
         { try { wait(250); } catch (InterruptedException ie) { } }     // the read sees the flag within 250 ms
      asyncReader.close();
      asyncReader = null;
   } catch (IOException fe)
   {
   }
   asyncStopRequested = false;
   notifyAll();                                                         // release readAsyncMsg

}/* end stopAsync */

private Diagnostic parseDiagnostic(String s, StringTokenizer tokenizer)
// Tries to parse the message (in s) into a Diagnostic.
{
   double time;
   int id;
   int code;
   int severity;
   String msg;
   String token;
   
   // Diagnostic line layout: D <code hex> <param1> <param2> <task> <time> <id hex>. A missing
   // token throws NoSuchElementException, which parseAsyncMsg turns into DataFormatException.
   token = tokenizer.nextToken();                                  // skip diagnostic letter
   token = tokenizer.nextToken();                                  // get code
   // The code is hex. Codes outside 0..17 get severity 0.
   code = Integer.parseInt(token, 16);
   severity = (code >= 0) && (code < DIAG_SEVERITY.length)
      ? DIAG_SEVERITY[code]
      : 0;
   msg = "Code=" + code + " ";
   token = tokenizer.nextToken();
   msg = msg + "Param1=" + token + " ";
   token = tokenizer.nextToken();
   msg = msg + "Param2=" + token + " ";
   token = tokenizer.nextToken();
   msg = msg + "Task=" + token;
   token = tokenizer.nextToken();
   time = Double.parseDouble(token);
   token = tokenizer.nextToken();
   id = Integer.parseInt(token,16);

   return new Diagnostic(severity, time, id, msg);

}/* end parseDiagnostic */

private Change parseChange(String s, StringTokenizer tokenizer)
// Tries to parse the message (in s) into a Change.
// Expected format (with tokens):
//    'E' <code> <value> <time> <id> 
// Fields:
// <value> - if change is boolean value, then <value> is the new boolean value (1 = true, 0 = false)
//           if change is a boolean error, then <value> is the goodness of the new value
{
   String token;
   double time;
   int id;
   int code;
   int type;
   int value;
   Object newObject;

   token = tokenizer.nextToken();                                  // skip change letter
   token = tokenizer.nextToken();                                  // get code
   // Only the low 8 bits select the change type. Example: "101" hex gives 0x101 & 0xFF = 1, so
   // CHANGE_TYPES[1] = 2.
   code = Integer.parseInt(token, 16) & 0x000000FF;                  // get lower 8 bits
   // Codes beyond the table map to type 0, which yields a null new value below.
   type = (code >= 0) && (code < CHANGE_TYPES.length)
      ? CHANGE_TYPES[code]
      : 0;

// Get new Object
   token = tokenizer.nextToken();                                  // get new value/error state
   value = Integer.parseInt(token);
   switch (type)
   {
   case 1 :
      // Type 1 carries the new boolean value: 1 means true.
      newObject = new Boolean(1 == value);
      break;
   case 2 :
      // Type 2 carries goodness: 0 means good, reported as true.
      newObject = new Boolean(0 == value);
      break;
   default:
      newObject = null;
   }
   
// Parse time and address
   token = tokenizer.nextToken();
   time = Double.parseDouble(token);
   token = tokenizer.nextToken();
   id = Integer.parseInt(token,16);

   return new Change(type, time, id, s, newObject);

}/* end parseChange */

private Status parseStatus(String s, StringTokenizer tokenizer)
// Tries to parse the message (in s) into a Status object.
{
   String token;
   double time;
   int id;
   int code;
   String state;
   boolean bState;
   int type;

   token = tokenizer.nextToken();                                  // skip status letter
   token = tokenizer.nextToken();                                  // get status code
   // Low 8 bits index STATUS_TYPES; codes 24 and up map to type 0.
   code = Integer.parseInt(token, 16) & 0x000000FF;                  // get lower 8 bits
   token = tokenizer.nextToken();                                  // get state
   state = token;
   token = tokenizer.nextToken();                                  // get time
   time = Double.parseDouble(token);
   token = tokenizer.nextToken();                                  // get id
   id = Integer.parseInt(token,16);

// Convert text state to boolean
   bState = 0 == state.compareToIgnoreCase("on");

// Convert code to status type
   type = (code >= 0) && (code < STATUS_TYPES.length)
      ? STATUS_TYPES[code]
      : 0;

   return new Status(type, bState, time, id, s);
} /* end parseStatus */

private Alarm parseAlarm(String s, StringTokenizer tokenizer)
// Tries to parse the message (in s) into an Alarm object.
{
   String token;
   double time;
   int id;
   int code;
   String state;
   boolean bState;

   token = tokenizer.nextToken();                                  // skip alarm letter
   token = tokenizer.nextToken();                                  // get alarm code
   // Unlike the other codes, the alarm number is parsed as decimal.
   code = Integer.parseInt(token);                                 // parse out the number
   token = tokenizer.nextToken();                                  // get state
   state = token;
   token = tokenizer.nextToken();                                  // get time
   time = Double.parseDouble(token);
   token = tokenizer.nextToken();                                  // get id
   id = Integer.parseInt(token,16);

// Convert text state to boolean
   bState = 0 == state.compareToIgnoreCase("on");

   return new Alarm(code, bState, time, id, s);
}/* end parseAlarm */

/**
 * Dispatches on the first character of the line: S status, E change, D diagnostic, A alarm. Any
 * other letter or a short line becomes DataFormatException. A bad number throws
 * NumberFormatException, which is not converted here.
 */
private AsyncMsg parseAsyncMsg(String str) throws TrackerException
// Parses an async message of type (A, D, E, S)
// Throws DataFormatException if there's problem parsing the message.
{
   String token;
   StringTokenizer tokenizer;
   AsyncMsg msg = null;

// Parse correct async type based on first token
   tokenizer = new StringTokenizer(str);
   try 
   {
      token = tokenizer.nextToken();
      switch (token.charAt(0))
      {
         case 'S':
            msg = parseStatus(str, tokenizer);
            break;
         case 'E' :
            msg = parseChange(str, tokenizer);
            break;
         case 'D': 
            msg = parseDiagnostic(str, tokenizer);
            break;
         case 'A':
            msg = parseAlarm(str, tokenizer);
            break;
         default: 
            throw new NoSuchElementException();

      } // switch
   } catch (NoSuchElementException ne)
      { throw new DataFormatException(); }

   return msg;

}/* end parseAsyncMsg */

/**
 * Repeat filter for status messages. The snapshot is searched from its newest entry back for the
 * same code. The message is dropped if that entry is off or has a different id. Once no entry
 * matches, or the newest entry matches with the same id, the snapshot is discarded and every later
 * status passes.
 */
private Status filterStatus(Status message)
// Returns null if the most recent saved status with the same code is off or has a different id;
// otherwise returns the passed in status.
{
   boolean remove;
   int i;

   remove = false;
   if (null != lastStatuses)                               // array exists
   {
   // Start from end and work backwards until we find match, or we come to end
      for (i = lastStatuses.length-1; (i >= 0) && (message.getCode() != lastStatuses[i].getCode()); i--)
         { ; }
      boolean sameId;
         if (i >= 0 && (lastStatuses[i].getID() == message.getID()))
         {
            sameId = true;
         }
         else
         {
            sameId = false;
         }
      remove = (i >= 0)                                   // match found in code
        && (!lastStatuses[i].getState() || !sameId);
      if ((i < 0)                                         // end of list so tell caller to save most recent statuses
          || ((lastStatuses.length-1 == i) && sameId))
         { lastStatuses = null; }
   }

// Return answer
   return remove ? null : message;

}/* end filterStatus */

/**
 * Same scheme as filterStatus, keyed on alarm number. Example: if the newest saved alarm 3 has id
 * 5 and is on, an incoming alarm 3 with id 5 passes and ends filtering; with id 6 it is dropped.
 */
private Alarm filterAlarm(Alarm message)
// Returns null if the most recent saved alarm with the same number is off or has a different id;
// otherwise returns the passed in alarm.
{
   boolean remove;
   int i;
   
   remove = false;
   if (null != lastAlarms)                                 // array exists
   {
   // Start from end and work backwards until we find match, or we come to end
      for (i = lastAlarms.length-1; (i >= 0) && (message.getAlarmNumber() != lastAlarms[i].getAlarmNumber()); i--)
         { ; }
      boolean test1 = i >= 0;
      boolean test2 = test1 && lastAlarms[i].getID() == message.getID();
      boolean test3 = test1 && test2;
      // test3 equals test2, so this drops on a matched number with a different id, or a matched
      // entry that is off.
      remove = (i >= 0) && !test3 ||
                (i >= 0) && !lastAlarms[i].getState();
      if ((i < 0)                                         // end of list so tell caller to save most recent alarms
          || ((lastAlarms.length-1 == i) && (lastAlarms[i].getID() == message.getID())))
         { lastAlarms = null; }
   }

// Return answer
   return remove ? null : message;

}/* end filterAlarm */

/**
 * Unlike the status and alarm filters, any saved change with the same id and code, at any
 * position, drops the message. The snapshot is discarded only when nothing matches.
 */
private Change filterChange(Change message)
// Returns the passed in change unless there is an older change with
// the same id and code.
{
   boolean remove;
   int i;
   
   remove = false;
   if (null != lastChanges)                                // array exists
   {
   // Start from end and work backwards until we find match, or we come to end
      for (i = lastChanges.length-1; i >= 0; i--)
      {
         if ((lastChanges[i].getID() == message.getID()) && (message.getCode() == lastChanges[i].getCode()))
            { break; }
      }
      
      remove = i >= 0;
      if (i < 0)                                         // end of list so tell caller to save most recent changes
         { lastChanges = null; }
   }

// Return answer
   return remove ? null : message;

}/* end filterChange */

/**
 * Blocks until a message survives filtering, or until asyncStopRequested is set. Queued local
 * messages are returned before anything is read from the socket.
 */
public AsyncMsg readAsyncMsg() throws TrackerException
// Tries to read an asynchronous message.
// Be sure to call startAsync before calling this method.
{
   String s = null;
   AsyncMsg message = null;   

// Mark flags
   synchronized (this)
   {
      if (!isAsyncRunning())
         { throw new NoDataAvailableException(); }
      // Set under the lock so a stopper can tell that a read is in progress.
      asyncReadActive = true;
   }

// Read a message at a time until we get a legal message or we have been requested to stop
   try 
   {
      while (((null == s) || (null == message)) && !asyncStopRequested)
      {
         try 
         {
            if (asyncComm.isEmpty())
            {
               // Times out every 250 ms (set in startAsync); the InterruptedIOException below
               // makes the loop try again.
               s = asyncReader.readLine();
               message = parseAsyncMsg(s);

               // A filter returning null keeps message null, so the loop reads the next line.
               if (message instanceof Status)
                  { message = filterStatus((Status) message); }
               else if (message instanceof Alarm)
                  { message = filterAlarm((Alarm) message); }
               else if (message instanceof Change)
                  { message = filterChange((Change) message); }
            } else  // get message queued by this interface
            {
               Object[] asyncObjects = asyncComm.receive();
               message = (AsyncMsg)asyncObjects[0];
               // A non-null s is needed so the loop condition ends for a queued message.
               s = "";
            }
          // read timed out, try again
         } catch (InterruptedIOException ie)
            { ; }
       // Do not read messages after server calls stopAsync
         catch (IOException ie)
            {  throw new NoDataAvailableException();
         }
      }
      
      return message;

   } finally 
   
   {
   // Notify stopper that this read is finished
      synchronized (this)
      {
         asyncReadActive = false;
         // While a stop is requested, the reader waits here, releasing the monitor until it is
         // notified. The stop flag must be cleared and notifyAll called for this thread to return.
         while (asyncStopRequested)
         {
            try 
                { wait(); } catch (InterruptedException ex) {} 
         }
      }
   }

}/* end readAsyncMsg */

/**
 * Downloads a history file and keeps only lines that parse to exactly the given class; subclasses
 * do not match because getClass is compared. Unparseable lines are skipped. FtpNoResponseException
 * marks the end of the lines. An empty result throws NoDataAvailableException.
 */
private Object[] readHistory(String histFileName, Class type) throws TrackerException
// Reads the messages of the given class from a history file on the tracker.
{
   ArrayList list = null;
   TrackerException t = null;
   AsyncMsg message;
   int code;
   String line;

   checkReady();
   try 
   {
      list = new ArrayList();
      code = controlFtp.receiveStart(histFileName);
      if (150 != code)
         { throw responseException(controlFtp, code); }
      try 
      {
         while ((line = controlFtp.receiveLine()) != null)
         {
            try 
            {
               message = parseAsyncMsg(line);
               if (type == message.getClass())
                   { list.add(message); }

            } 
            catch (DataFormatException de)
              {  }                                  // skip lines that cannot be parsed
         }
      } 
      catch (FtpNoResponseException fe)
         { }                                        // no more lines
   } 
   catch (FtpException fe)
   { 
      t = toTrackerException(fe); 
   }             
   finally
   {
      // receiveEnd runs even after a failure so the transfer is always closed. A non-226 end code
      // replaces any earlier error.
      try 
      {
         code = controlFtp.receiveEnd();
         if (226 != code)
             { t = responseException(controlFtp, code); }
      } catch (FtpException fe)
      {
         if (null == t)
            { t = toTrackerException(fe); }
      }
   }               
   
   if (null != t)
      { throw t; }

   // An empty history is reported as NoDataAvailableException, not as an empty array.
   if ((null == list) || (0 == list.size()))
      { throw new NoDataAvailableException(); }

   return list.toArray();

} /* end readHistory */

public Diagnostic[] diagnosticHistory() throws TrackerException
// Returns the recent diagnostic messages.
{
   Diagnostic[] d;
   Object[] diagBuffer;

// Read and convert
   diagBuffer = readHistory("\\message\\diaghst.dat",
      (null == diagnosticClass ? diagnosticClass = classForName("smx.tracker.Diagnostic") : diagnosticClass));
   d = new Diagnostic[diagBuffer.length];
   for (int i = 0; i < d.length; i++)
      { d[i] = (Diagnostic)diagBuffer[i]; }

   return d;

} /* end diagnosticHistory */

public Status[] statusHistory() throws TrackerException
// Returns the recent status messages.
{
   Status[] s;
   Object[] statBuffer;

// Read and convert
   statBuffer = readHistory("\\message\\stathst.dat",
      (null == statusClass ? statusClass = classForName("smx.tracker.Status") : statusClass));
   s = new Status[statBuffer.length];
   for (int i = 0; i < s.length; i++)
      { s[i] = (Status)statBuffer[i]; }

   return s;

} /* end statusHistory */

public Alarm[] alarmHistory() throws TrackerException
// Returns the recent alarm messages.
{
   Alarm[] a;
   Object[] alarmBuffer;

// Read and convert
   alarmBuffer = readHistory("\\message\\alarmhst.dat",
      (null == alarmClass ? alarmClass = classForName("smx.tracker.Alarm") : alarmClass));
   a = new Alarm[alarmBuffer.length];
   for (int i = 0; i < a.length; i++)
      { a[i] = (Alarm)alarmBuffer[i]; }

   return a;

} /* end alarmHistory */

private Change[] changeHistory() throws TrackerException
// Returns the recent change messages.
{
   Change[] a;
   Object[] changeBuffer;

// Read and convert
   changeBuffer = readHistory("\\message\\eventhst.dat",
      (null == changeClass ? changeClass = classForName("smx.tracker.Change") : changeClass));
   a = new Change[changeBuffer.length];
   for (int i = 0; i < a.length; i++)
      { a[i] = (Change)changeBuffer[i]; }

   return a;

} /* end changeHistory */

/**
 * Requires a level installed at connect time. Runs the level (up to 2 minutes), then converts both
 * tilts from arc seconds to radians. Example: 36 arc seconds is 0.01 degrees.
 */
public LevelData measureLevel() throws TrackerException
// Measures the level
{
   if (!levelInstalled)
      { throw new UnsupportedFeatureException("Level not installed"); }

// Tell tracker to measure level and wait up to 2 minutes for it to return
   trackerCommand("level run", 120000);                              // 2 minutes

// Read data
   DataTag[] tags = new DataTag[2];
   tags[0] = new DataTagDouble("last_meas_level_rx.output");
   tags[1] = new DataTagDouble("last_meas_level_ry.output");
   Object[] osLevelData = readOneTimeData(tags);                   // read all tags at once
   double theAz = Math.toRadians( ((Double)osLevelData[0]).doubleValue() / 3600.0);
   double theEl = Math.toRadians( ((Double)osLevelData[1]).doubleValue() / 3600.0);
   return new LevelData(theAz, theEl, 0.0);

} /* end measureLevel */

/**
 * Averages enabled sensors only. Disabled ones are skipped, while any error or inaccurate flag
 * fails the whole read. Example: 20.0 and 22.0 enabled, the rest disabled, gives 21.0 with count
 * 2.
 */
public MaterialTemperatureData measureMaterialTemperature() throws TrackerException
// Measures the material temperature from up to 8 sensors,
// returns the average temperature
{
   DataTag[] tags;
   Object[] values;
   int count;
   double total;
   int i;
   int status;

   total = 0.0;
   count = 0;

// Read data
   tags = new DataTag[16];
   tags[0] = new DataTagDouble("mat_temp_1.output");
   tags[1] = new DataTagUnsigned16("mat_temp_1.status");
   tags[2] = new DataTagDouble("mat_temp_2.output");
   tags[3] = new DataTagUnsigned16("mat_temp_2.status");
   tags[4] = new DataTagDouble("mat_temp_3.output");
   tags[5] = new DataTagUnsigned16("mat_temp_3.status");
   tags[6] = new DataTagDouble("mat_temp_4.output");
   tags[7] = new DataTagUnsigned16("mat_temp_4.status");
   tags[8] = new DataTagDouble("mat_temp_5.output");
   tags[9] = new DataTagUnsigned16("mat_temp_5.status");
   tags[10] = new DataTagDouble("mat_temp_6.output");
   tags[11] = new DataTagUnsigned16("mat_temp_6.status");
   tags[12] = new DataTagDouble("mat_temp_7.output");
   tags[13] = new DataTagUnsigned16("mat_temp_7.status");
   tags[14] = new DataTagDouble("mat_temp_8.output");
   tags[15] = new DataTagUnsigned16("mat_temp_8.status");
   values = readOneTimeData(tags);

// Get the temperatures - loop over tag values +status pair at 2 at a time
   for (i = 0; i < 15; i+=2)
   {
      status = ((Integer)values[i+1]).intValue();
      if ( StatusBits.DATA_DISABLED == (status & StatusBits.DATA_DISABLED) )
         { continue; }
      else if ( StatusBits.DATA_ERROR == (status & StatusBits.DATA_ERROR) )
         { throw new InternalDeviceFailureException("Sensor error"); }
      else if ( StatusBits.DATA_INACCURATE == (status & StatusBits.DATA_INACCURATE) )
        { throw new InternalDeviceFailureException("Sensor inaccurate"); }
      total += ((Double)values[i]).doubleValue();
      count++;
   } // for

   // All sensors disabled throws rather than dividing by zero.
   if (0 == count)
      { throw new InternalDeviceFailureException("No sensors found"); }

   return new MaterialTemperatureData(total / count, count);

} /* end measureMaterialTemperature */

private void stopRecordedApp(AppRec rec)
// Stops the specified app
{
   rec.app.stop();
   rec.clear();
}

/**
 * Rebuilt on every connect, so no app is recorded as running after reconnecting. CompIT and
 * ADMComp share one class and are told apart by the name passed to the constructor.
 */
private void initAppRecords() throws TrackerException
// Creates an entry in the apps array for each app currently recognized by this interface
{
   apps = new AppRec[10];
   apps[0] = new AppRec("TrackerPad", "smx.tracker.apps4xxx.trackerpad.TrackerPad");
   apps[1] = new AppRec("AsyncMsgDisplay", "smx.tracker.apps4xxx.asyncmsgdisplay.AsyncMsgDisplay");
   apps[2] = new AppRec("HealthChecks","smx.tracker.apps4xxx.healthchecks.HealthChecks");
   apps[3] = new AppRec("MeasurePad", "smx.tracker.apps4xxx.measurepad.MeasurePad");
   apps[4] = new AppRec("Diagnostics", "smx.tracker.apps4xxx.diagnostics.Diagnostics");
   apps[5] = new AppRec("Closure", "smx.tracker.apps4xxx.closure.Closure");
   apps[6] = new AppRec("CompIT", "smx.tracker.apps4xxx.execompit.ExeCompIT");
   apps[7] = new AppRec("ADMComp", "smx.tracker.apps4xxx.execompit.ExeCompIT");
   apps[8] = new AppRec("StartupChecks", "smx.tracker.apps4xxx.startupchecks.StartupChecks");
   apps[9] = new AppRec("OperationalChecks", "smx.tracker.apps4xxx.operationalchecks.OperationalChecks");
}

/**
 * Refuses to drop the records while any app is running.
 */
private void releaseApps() throws TrackerException
// Tries to clear all resources being used by the apps
{
   if (null == apps) return;

// First make sure that all apps are stopped
   for (int i = 0; i < apps.length; i++)
   {
      if (apps[i].isSet()) throw new InterfaceBusyException("App. running");
   }
// Now release
   apps = null;
}

public synchronized String[] availableApplications() throws TrackerException
// Get a list of applications that can be started.
{
   String[] appNames;
   int i, j;

   if ( !isConnected() )
      { throw new NotConnectedException(); }

// create string list of app names, don't include ADMComp if no ADM
   if (admInstalled)  //load all modules
      appNames = new String[apps.length];
   else               //load all modules except for ADMComp
      appNames = new String[apps.length - 1];
   j = 0;
   for (i = 0; i < apps.length; i++)
   {
      if ( !(apps[i].appName.equals("ADMComp")) || admInstalled )
         appNames[j++] = apps[i].appName;
   }

   return appNames;
}

/**
 * Exact, case-sensitive match on the short app name.
 */
private AppRec findApp(String appName) throws TrackerException
// Returns the app record for the application with the specified name. Throws ApplicationFailedException if not found.
{
   int i = 0;

   while (i < apps.length && !appName.equals(apps[i].appName))
   { i++; }
   if (apps.length == i)
      { throw new ApplicationFailedException("Unknown application name"); }

   return apps[i];
}

/**
 * Loads the app class by reflection. CompIT and ADMComp get a five-argument constructor that adds
 * the app name and the tracker address as a dotted string. Other apps get the three-argument form.
 * Only one instance per name may run.
 */
public TrackerApp startApplication(String appName, String parameters, Tracker trackerInterface, JFrame frame) throws TrackerException
//   Starts up an application in a frame
{
	int i;
	TrackerApp app;
	
   checkReady();
   
   AppRec rec = findApp(appName);
   if (rec.isSet()) throw new ApplicationFailedException("Application already running");

// Load and instantiate application
	 try 
	 {
		if (rec.appName.equals("CompIT") || rec.appName.equals("ADMComp") )
		{
      	Constructor con = Class.forName(rec.fullyQualifiedName).getConstructor(new Class [] {(null == stringClass ? stringClass = classForName("java.lang.String") : stringClass),
      		                                                         (null == trackerClass ? trackerClass = classForName("smx.tracker.Tracker") : trackerClass),
      		                                                         (null == jFrameClass ? jFrameClass = classForName("javax.swing.JFrame") : jFrameClass),
      		                                                         (null == stringClass ? stringClass = classForName("java.lang.String") : stringClass),
		                                                            (null == stringClass ? stringClass = classForName("java.lang.String") : stringClass) } );
         byte[] byteaddr = controlFtp.getRemoteIPAddress().getAddress();
         int[] byteAddress = new int[4];
         for (i = 0; i < 4; i++)
         {
            // Converts signed bytes to 0..255 for the dotted address, as in startAsync.
            byteAddress[i] = (int) byteaddr[i];
            if (byteAddress[i] < 0)
                byteAddress[i] += 256;
         }
      	app = (TrackerApp) con.newInstance(new Object [] { parameters,
                                                              trackerInterface,
                                                              frame,
                                                              appName,
                                                              byteAddress[0] + "." + byteAddress[1] + "." + byteAddress[2] + "." + byteAddress[3]});
	   }
		else
		{
		   Constructor con = Class.forName(rec.fullyQualifiedName).getConstructor(new Class [] {(null == stringClass ? stringClass = classForName("java.lang.String") : stringClass),
  		                                                      (null == trackerClass ? trackerClass = classForName("smx.tracker.Tracker") : trackerClass),
		                                                      (null == jFrameClass ? jFrameClass = classForName("javax.swing.JFrame") : jFrameClass) } );
		   app = (TrackerApp) con.newInstance(new Object [] {parameters, trackerInterface, frame});
	   }
   } catch (ClassNotFoundException e) 
   { throw new ApplicationFailedException("Class not found"); }
   catch (IllegalAccessException e) 
   { throw new ApplicationFailedException("Illegal access"); }
   catch (InstantiationException e) 
   { throw new ApplicationFailedException("Instantiation failed"); }
   catch (NoSuchMethodException e) 
   { throw new ApplicationFailedException("Could not get constructor"); }
   catch (InvocationTargetException e) 
   { throw new ApplicationFailedException("Could not inovoke application"); }
   catch (FtpException e)
   { throw new ApplicationFailedException("Failed to construct"); }

   // Recorded only after construction succeeded, so a failed start leaves the slot free.
   rec.set(app);
   return app;

}/* end startApplication */

/**
 * Does nothing if the app is not running; parameters are passed unchanged.
 */
public void modifyApplication(String appName, String arParams) throws TrackerException
// Modifies the specified application as spec'd, or does nothing if app. is not running
{
   synchronized (this)
   {
   // Find our application in list of applications
      AppRec rec = findApp(appName);
      if (rec.isSet())
      {
         rec.app.modifyParameters(arParams);
      }
   }  

}/* end modifyApplication */

public TrackerApp stopApplication(String appName) throws TrackerException
// Stops the application.
{
   return stopApplication(appName, true);
}

/**
 * Returns null, not an empty array, when no apps are recorded or none is running.
 */
public synchronized String[] startedApplications() throws TrackerException
// Returns a list of the application that are running
{
   int count;
   int i, j;
   String[] names;

   if (null == apps)
      { return null; }

   count = 0;
   for (i = 0; i < apps.length; i++)
   {
      if (apps[i].isSet())
         { count++; }
   }
   if (0 == count)
      { return null; }

   names = new String[ count];
   j = 0;
   for (i = 0; i < apps.length; i++)
   {
      if (apps[i].isSet())
      {
         names[ j] = apps[i].appName;
         j++;
      }
   }
   return names;

}/* end startedApplications */

/**
 * The size comes from available() and is sent in 1200-byte blocks plus a remainder. Example: 3000
 * bytes go as 2 blocks and 600 bytes. On failure the send is aborted and the local file is always
 * closed.
 */
public void writeFile(String localFile, String remoteFile) throws TrackerException
// Writes the specified local file to the tracker
{
   int code;
   FileInputStream fis;

// Check ready state
   checkReady();

// Open local file
   try 
   { fis = new FileInputStream(localFile); } 
   catch (FileNotFoundException fe)
   { throw new FileAccessException(fe.toString()); } 
   catch (SecurityException fe)
   { throw new FileAccessException(fe.toString()); }

// Start sending command
   try 
   {
      code = controlFtp.sendStart(remoteFile);
      if (150 != code)
         { throw responseException(controlFtp, code); }
   } catch (FtpException fe)
   { throw toTrackerException(fe); }

// Read and then write blocks of data
   try 
   {
      byte[] buffer = new byte[FILE_BLOCK_SIZE];

      int size = fis.available();
      int count = size / FILE_BLOCK_SIZE;

      int i = 0;
      for (i = 0; i < count; i++)
      {
         fis.read(buffer);
         controlFtp.sendBuffer(buffer);
      }

      int remainder = size % FILE_BLOCK_SIZE;
      if (remainder > 0)
      {
         buffer = new byte[remainder];
         fis.read(buffer);
         controlFtp.sendBuffer(buffer);
      }
    } catch (FtpException fe)
      {
    try
    { controlFtp.sendAbort(); } catch (FtpException e) { } // ignore exceptions
         throw toTrackerException(fe);
    } catch (IOException ioe)
    {
    try
    { controlFtp.sendAbort(); } catch (FtpException e) { } // ignore exceptions
         throw new FileAccessException(ioe.toString());
    } finally 
   {
   // Close the file
      try { fis.close();} catch (IOException e){}
   }

// Send end message
   try 
   {
      code = controlFtp.sendEnd();
      if (226 != code)
         { throw responseException(controlFtp, code); }
   } catch (FtpException fe)
   { throw toTrackerException(fe); }
} /* WriteFile */

/**
 * Overwrites the local file. Reading continues until receiveBuffer returns 0 or less. receiveEnd
 * runs even after a failure, and a non-226 end code replaces any earlier error.
 */
public void readFile(String localFile, String remoteFile) throws TrackerException
// Reads the specified file from the tracker
{
   FileOutputStream fos;
   byte[] buffer;
   int readSize;
   int code;
   TrackerException t = null;

// Check ready state
   checkReady();

// Open local file
   buffer = new byte[FILE_BLOCK_SIZE];
   try 
        {
        fos = new FileOutputStream(localFile, false);
    } catch (FileNotFoundException fe)
        { throw new FileAccessException(fe.toString()); } 
        catch (SecurityException fe)
        { throw new FileAccessException(fe.toString()); }

// Start receiving command
   try 
   {
   // Start the retrieve file request
      code = controlFtp.receiveStart(remoteFile);
      if (150 != code)
         { throw responseException(controlFtp, code); }

   // Selectively read data
      do 
      {
         readSize = controlFtp.receiveBuffer(buffer);
         if (readSize > 0)
            { fos.write(buffer, 0, readSize); }
      } while (readSize > 0);

   } catch (FtpException fe)
   { t = toTrackerException(fe); }
   catch (IOException ioe)
   { t = new FileAccessException(ioe.toString()); }
   finally 
   {
   // Close the file
      try { fos.close(); } catch (IOException e) {}

      try 
      {
      // Send end msg and get status
         code = controlFtp.receiveEnd();
         if (226 != code)
            { t = responseException(controlFtp, code); }
      } catch (FtpException fe)
      {
         if (null == t)
            { t = toTrackerException(fe); }
      }
   }
   if (null != t)
      { throw t; }
} /* ReadFile */


/**
 * Fills values in the tag order used by changeAlarmCfg: selector, type, point, setpoint,
 * tolerance. Alarm n is bound to point EXT_TEMP_1 + n - 1. Example: alarm 1 uses 28. Unused fields
 * get fixed defaults (setpoint 20.0, tolerance 5.0).
 */
private void fillAlarmValues(int alarmNum, AlarmType type, Object[] values) throws TrackerException
// Sets the values array as though they followed the tags stored for this alarm. No checking is done, though.
{
   if (type instanceof DeviationAlarm)
   {
      values[0] = new Short(InputSelect.DATABASE_POINT);
      values[1] = new Short(AlarmSelect.DEVIATION);
      values[2] = new Integer(DatabaseIndex.EXT_TEMP_1+alarmNum-1);
      values[3] = new Double(((DeviationAlarm)type).getSetPoint());
      values[4] = new Double(((DeviationAlarm)type).getDeviation());

   } else if (type instanceof NullAlarm)
   {      
      values[0] = new Short(InputSelect.NO_SELECTION);
      values[1] = new Short(AlarmSelect.NONE);
      values[2] = new Integer(DatabaseIndex.NULL);
      values[3] = new Double(20.0);
      values[4] = new Double(5.0);

   } else if (type instanceof HighAlarm)
   {
      values[0] = new Short(InputSelect.DATABASE_POINT);
      values[1] = new Short(AlarmSelect.HIGH);
      values[2] = new Integer(DatabaseIndex.EXT_TEMP_1+alarmNum-1);
      values[3] = new Double(((HighAlarm)type).getSetPoint());
      values[4] = new Double(5.0);

   } else if (type instanceof LowAlarm)
   {
      values[0] = new Short(InputSelect.DATABASE_POINT);
      values[1] = new Short(AlarmSelect.LOW);
      values[2] = new Integer(DatabaseIndex.EXT_TEMP_1+alarmNum-1);
      values[3] = new Double(((LowAlarm)type).getSetPoint());
      values[4] = new Double(5.0);
   } else
      { throw new UnsupportedFeatureException("Unknown alarm type"); }
} /* fillAlarmValues */

/**
 * Only alarm numbers 1..8 exist.
 */
public void changeAlarmCfg(int alarmNum, AlarmType alarmType) throws TrackerException
// Changes the specified alarm config
{
   String alarmTag;
   DataTag[] tags;
   Object[] values;

// Determine tags and the values for the alarm type
   if ((alarmNum < 1) || (alarmNum > 8))
      { throw new UnsupportedFeatureException("Unknown alarm number"); }
   alarmTag = "temp_alarm_" + alarmNum;
   tags = new DataTag[5];
   values = new Object[5];
   tags[0] = new DataTagUnsigned8(alarmTag + ".input_selector");
   tags[1] = new DataTagUnsigned8(alarmTag + ".alarm_type");
   tags[2] = new DataTagUnsigned16(alarmTag + ".point");
   tags[3] = new DataTagDouble(alarmTag + ".setpoint");
   tags[4] = new DataTagDouble(alarmTag + ".tolerance");
   fillAlarmValues(alarmNum, alarmType, values);
      
// Send out one-time-data
   writeOneTimeData(tags, values);

}/* end changeAlarmCfg */

/**
 * Any alarm not bound to its own database point, or with type NONE, reads back as NullAlarm.
 * Unknown type codes also fall back to NullAlarm.
 */
private AlarmType parseAlarmType(int alarmNum, Object[] values) throws TrackerException
// Parses the values and returns appropriate alarm type
{
// First check that values give sensible values
   if ((AlarmSelect.NONE == ((Short)values[1]).shortValue())
       || (!(InputSelect.DATABASE_POINT == ((Short)values[0]).shortValue()  
               && (DatabaseIndex.EXT_TEMP_1+alarmNum-1 == ((Integer)values[2]).intValue()))))
      { return new NullAlarm(); }
      
   switch (((Short)values[1]).shortValue())
   {
      case AlarmSelect.DEVIATION: return new DeviationAlarm(((Double)values[3]).doubleValue(), ((Double)values[4]).doubleValue());
      case AlarmSelect.HIGH: return new HighAlarm(((Double)values[3]).doubleValue());
      case AlarmSelect.LOW: return new LowAlarm(((Double)values[3]).doubleValue());
   }
   return new NullAlarm();

} /* parseAlarmType */

public AlarmType alarmCfg(int alarmNum) throws TrackerException
// Reads the alarm value for the specifed alarm
{
   String alarmTag;
   DataTag[] tags;
   Object[] values;

// Determine tags and the values for the alarm type
   if ((alarmNum < 1) || (alarmNum > 8))
      { throw new UnsupportedFeatureException("Unknown alarm number"); }
   alarmTag = "temp_alarm_" + alarmNum;
   tags = new DataTag[5];
   values = new Object[5];
   tags[0] = new DataTagUnsigned8(alarmTag + ".input_selector");
   tags[1] = new DataTagUnsigned8(alarmTag + ".alarm_type");
   tags[2] = new DataTagUnsigned16(alarmTag + ".point");
   tags[3] = new DataTagDouble(alarmTag + ".setpoint");
   tags[4] = new DataTagDouble(alarmTag + ".tolerance");
   values = readOneTimeData(tags);

// Create a new alarm type out of this
   return parseAlarmType(alarmNum, values);      

} /* end alarmCfg */

/* --------------------------------EXTERNAL TEMP RELATED---------------------------------- */

public int numExternalTempSensors() throws TrackerException
// Read how many probes are supported by this interface
{
   return 8;

}/* end numExternalTempSensors */

/**
 * A sensor counts as air if its air selector points at its own database point; material is checked
 * only otherwise. Neither gives NullExtTemp.
 */
public ExtTempType externalTempType(int sensorNum) throws TrackerException
// Gets the specified external temp probe type from the tracker.
{
   String tempTag;
   ExtTempType type;
   Object[] values;
   DataTag[] tags;

   if ((sensorNum < 1) || (sensorNum > 8))
      { throw new UnsupportedFeatureException("Unknown sensor number"); }
   
// Read hardware type
   tempTag = "temp_" + sensorNum;
   tags = new DataTag[4];
   tags[0] = new DataTagUnsigned8("air_" + tempTag + ".input_selector");
   tags[1] = new DataTagUnsigned16("air_" + tempTag + ".point");
   tags[2] = new DataTagUnsigned8("mat_" + tempTag + ".input_selector");
   tags[3] = new DataTagUnsigned16("mat_" + tempTag + ".point");
   values = readOneTimeData(tags);
   
// Convert value to hardware type
   if ((InputSelect.DATABASE_POINT == ((Short)values[0]).shortValue())
       && (DatabaseIndex.EXT_TEMP_1+sensorNum-1 == ((Integer)values[1]).intValue()))
      { type = new AirExtTemp(); }
   else if ((InputSelect.DATABASE_POINT == ((Short)values[2]).shortValue())
       && (DatabaseIndex.EXT_TEMP_1+sensorNum-1 == ((Integer)values[3]).intValue()))
      { type = new MaterialExtTemp(); }
   else
      { type = new NullExtTemp(); }

   return type;

}/* end externalTempType */

/**
 * Exactly one of air and material is bound to the sensor's point; the other is cleared. Any other
 * type clears both.
 */
public void changeExternalTempType(int sensorNum, ExtTempType type) throws TrackerException
// Tries to change the type of the specified probe to the specified type.
{
   String tempTag;
   Object[] values;
   DataTag[] tags;

   if ((sensorNum < 1) || (sensorNum > 8))
      { throw new UnsupportedFeatureException("Unknown sensor number"); }
      
// Write the appropriate tags
   tempTag = "temp_" + sensorNum;
   tags = new DataTag[4];
   tags[0] = new DataTagUnsigned8("air_" + tempTag + ".input_selector");
   tags[1] = new DataTagUnsigned16("air_" + tempTag + ".point");
   tags[2] = new DataTagUnsigned8("mat_" + tempTag + ".input_selector");
   tags[3] = new DataTagUnsigned16("mat_" + tempTag + ".point");
   values = new Object[4];
   if (type instanceof AirExtTemp)
   {
      values[0] = new Short(InputSelect.DATABASE_POINT);
      values[1] = new Integer(DatabaseIndex.EXT_TEMP_1 + sensorNum - 1);
   }
   else
   {
      values[0] = new Short(InputSelect.NO_SELECTION);
      values[1] = new Integer(DatabaseIndex.NULL);
   }
   if (type instanceof MaterialExtTemp)
   {
      values[2] = new Short(InputSelect.DATABASE_POINT);
      values[3] = new Integer(DatabaseIndex.EXT_TEMP_1 + sensorNum - 1);
   }
   else
   {
      values[2] = new Short(InputSelect.NO_SELECTION);
      values[3] = new Integer(DatabaseIndex.NULL);
   }

   writeOneTimeData(tags, values);

}/* end changeExternalTempType */

public boolean externalTempTypeChangeable() throws TrackerException
// Returns whether the type of external probe can be changed
{
   if (!isConnected())
      { throw new NotConnectedException(); }

   return true;

}/* end externalTempTypeChangeable */

/**
 * The sensor must be bound as air or material. An error or inaccurate flag throws rather than
 * returning a value.
 */
public double measureExternalTempSensor(int sensorNum) throws TrackerException
// Measures the tempertature from the external temperature sensor specified.
{
   DataTag[] tags;
   Object[] values;
   int status;

   if ((sensorNum < 1) || (sensorNum > 8))
      { throw new UnsupportedFeatureException("Unknown sensor number"); }

// Read data
   tags = new DataTag[4];
   tags[0] = new DataTagDouble("temp_input_" + sensorNum + ".output");
   tags[1] = new DataTagUnsigned16("temp_input_" + sensorNum + ".status");
   tags[2] = new DataTagUnsigned8("air_temp_" + sensorNum + ".input_selector");
   tags[3] = new DataTagUnsigned8("mat_temp_" + sensorNum + ".input_selector");
   values = readOneTimeData(tags);

// Check the status of the sensor
   if ((InputSelect.DATABASE_POINT != ((Short)values[2]).intValue())
       && (InputSelect.DATABASE_POINT != ((Short)values[3]).intValue()))
      { throw new InternalDeviceFailureException("Sensor not configured"); }
   status = ((Integer)values[1]).intValue();
   if ( StatusBits.DATA_ERROR == (status & StatusBits.DATA_ERROR) )
      { throw new InternalDeviceFailureException("Sensor error"); }
   else if ( StatusBits.DATA_INACCURATE == (status & StatusBits.DATA_INACCURATE) )
      { throw new InternalDeviceFailureException("Sensor inaccurate"); }

   return ((Double)values[0]).doubleValue();

}/* end measureExternalTempSensor */

/* -----------------------------------SERVICE METHODS (ALL PRIVILEGES)-------------------------- */
public boolean standardPrivilege() throws TrackerException
// Returns true if the privilege level is at or higher than user. Throws NotConnectedException if not connected.
{
   if (!isConnected())
      { throw new NotConnectedException(); }

   return privilegeLevel >= PRIVILEGE_USER;
}/* end standardPrivilege */

public boolean adminPrivilege() throws TrackerException
// Returns true if the privilege level is at or higher than admin. Throws NotConnectedException if not connected.
{
   if (!isConnected())
      { throw new NotConnectedException(); }

   return privilegeLevel >= PRIVILEGE_ADMIN;

}/* end adminPrivilege */

public boolean factoryPrivilege() throws TrackerException
// Returns true if the privilege level is at or higher than factory. Throws NotConnectedException if not connected.
{
   if (!isConnected())
      { throw new NotConnectedException(); }

   return privilegeLevel >= PRIVILEGE_FACTORY;

}/* end factoryPrivilege */

public void readFileAbort()
{
   try
   { controlFtp.sendAbort(); }
   catch (FtpException e) { } // eat exception
}/* end readFileAbort */

public void writeFileAbort()
{
   try
   { controlFtp.sendAbort(); }
   catch (FtpException e) { } // eat exception
}/* end writeFileAbort */

			public boolean admScanCapable() throws TrackerException 
			{

				return false;
			}/* end admScanCapable */
			
			public TargetType[] availableTargetType() throws TrackerException 
			{

				TargetType[] stuff = new TargetType[5];
				stuff[0] = new SMRTargetType(0.0381);
				stuff[1] = new MirrorTargetType();
				stuff[2] = new SMRTargetType(0.0127);
				stuff[3] = new SMRTargetType(0.022225);
				stuff[4] = new SMRTargetType(0.0);
				return stuff;
			}/* end availableTargetType */

			/**
			 * All three status words are ORed; only the manual bit is tolerated. The error is
			 * chosen by priority: error, then disabled, then inaccurate, then unknown.
			 */
			public WeatherInformation getWeatherInfo() throws TrackerException {
			
			DataTag[] tags = new DataTag[6];
			tags[0] = new DataTagDouble("ambient_temp.output");
			tags[1] = new DataTagUnsigned16("ambient_temp.status");
			
			tags[2] = new DataTagDouble("air_pressure.output");
			tags[3] = new DataTagUnsigned16("air_pressure.status");
			
			tags[4] = new DataTagDouble("humidity.output");
			tags[5] = new DataTagUnsigned16("humidity.status");
			      
		
			Object[] os = readOneTimeData(tags);

			double temperature = (Double)os[0];
			double pressure = (Double)os[2];
			double humidity = (Double)os[4];
			
			/* check if any of the status codes has been set */
			int status = (((Integer)os[1]).intValue()) | (((Integer)os[3]).intValue())
			| (((Integer)os[5]).intValue());
			
			/* the manual entry bit is not an error */
			if ( (status & ~(StatusBits.DATA_MANUAL)) == 0)
			{
				return new WeatherInformation(temperature, pressure, humidity);
			}
			/* Questionable status bits set */
			else
			{
				if ( (status & StatusBits.DATA_ERROR) != 0 )
				{
					throw new InternalDeviceFailureException("Sensor error");	
				}
				else if ( (status & StatusBits.DATA_DISABLED) != 0 )
				{
					throw new InternalDeviceFailureException("Sensor disabled");	
				}
				else if ( (status & StatusBits.DATA_INACCURATE) != 0 )
				{
					throw new InternalDeviceFailureException("Sensor inaccurate");
				}			
				else
				{
					throw new InternalDeviceFailureException("Sensor unknown error");			
				}
			} 
}/* end getWeatherInfo */

public String getSerialNumber() throws TrackerException {
		return new String("4xxx");
	}/* end getSerialNumber */

	  /**
	   * reset is not used; only shutter and laser state are checked.
	   */
	  public boolean readyToInitialize(boolean reset) throws TrackerException
	  {
		    DataTag[] tags;
		    Object[] os;
		    long shutter;
		    long laser;
		    boolean ready;

		   // Read all tag values
		      tags = new DataTag[2];
		      tags[0] = new DataTagUnsigned32("shutter_state.int_output");
		      tags[1] = new DataTagUnsigned32("laser.int_output");
		      os = readOneTimeData(tags);

		   // Compute readiness
		      ready = true;
		      shutter = ((Long)os[0]).longValue();
		      laser = ((Long)os[1]).longValue();
		      if ((shutter != ShutterState.OPEN) || (laser != LaserState.LOCKED))
		         { ready =  false; }

		   return ready;
	  }
	  
	  public synchronized void factoryConnect(String ipAddress, String userName, String password) throws TrackerException
	  {
	  }
	  
	  public void factoryDisconnect() throws TrackerException
	  {
	  }

	  /**
	   * The record is cleared under the lock, but stop() runs after the lock is released. A second
	   * call sees the slot empty and returns null.
	   */
	  public TrackerApp stopApplication(String appName, boolean requireConnection) throws TrackerException
	// Stops the specified app
	//   Returns the stopped TrackerApp, or null if the app was not running
	  {
	      TrackerApp app;
	      if (requireConnection && !isConnected())
	         { throw new NotConnectedException(); }

	     synchronized(this)
	      {
	         AppRec rec = findApp(appName);
	         if (!rec.isSet()) return null;

	       // Clear the entry, then stop the application outside the lock
	         app = rec.app;
	         rec.clear();
	      }

	   app.stop();
	   return app;
	  }
	  
	  	  
    public int  applicationExitCode(String appName) throws TrackerException
    {
	
		return 4;
	  }	
	  
	  
   public void releaseLock() throws TrackerException
   {
      throw new UnsupportedFeatureException("method not supported for 4xxx trackers");
   }

   public void startSlew(double az, double el, double dist) throws TrackerException
   {
      throw new UnsupportedFeatureException("Method is not supported");
   }

   public void startSlew(double az, double el) throws TrackerException
   {
      throw new UnsupportedFeatureException("Method is not supported");
   }
   
   public void stopSlew() throws TrackerException
   {
      throw new UnsupportedFeatureException("Method is not supported");
   }
   
   public boolean isResultReportingCapable() throws TrackerException
   {
      return false;
   }
   
   public boolean isAdaptiveFilterCapable() throws TrackerException
   {
      return false;
   }
   
   public ApplicationResults applicationResults(String string) throws TrackerException
   {
      throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
   }
   
   public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException
   {
      return false;
   }
   
   
   public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException
   {
      return false;
   }

   public MPEResultsData checkADMAgainstIFM(SimplePointPairData point) throws TrackerException
   {
      throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
   }
   
   public MPEResultsData checkAngularAccuracyError(SimplePointPairData point) throws TrackerException
   {
      throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
   }
   
    public boolean isSelfCompensationNoUICapable() throws TrackerException
    {
        return false;

    }

    public void changeAirTemperatureToHardware() throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void changeAirPressureToHardware() throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void changeHumidityToHardware() throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void changeAirTemperatureToManual(double value)  throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void changeAirPressureToManual(double value)  throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void changeHumidityToManual(double value)  throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void changeLedState(int type, int state) throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public VideoData[] readVideoData() throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void startVideo(VideoCfg config) throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }

    public void stopVideo() throws TrackerException 
    {
        throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
    }
    
    public void changeGestureState(boolean on)
    throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    } // end changeGestureState
    
    public boolean  gestureRecognitionOn() 
    throws TrackerException
    {
        return false;
    }
    
	 public boolean wirelessCapable() throws TrackerException
	 {
        return false;

	 }
    
    public boolean videoCapable() throws TrackerException
    {
        return false;
        
    }
    
    public boolean gesturesCapable() throws TrackerException {
        return false;
    }
    
    public void searchUsingCamera() throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
        
    }
    
    public boolean isQuickCompensationNoUICapable() 
        throws TrackerException
    {
        return false;
    }
    
    public boolean isAACNoUICapable()
        throws TrackerException
    {
        return false;
    }
    
    public int  smartWarmupWaitState()
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public boolean	home(boolean b, boolean block)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    
    }
    
    public int   applicationPercentComplete(String appName)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public void resetCameras()
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public void comboSearch(double x1, double y1, double z1, double x2, double y2, boolean bELinked) throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
      
    }
    
    public void comboSearchInternal(double x1, double y1, double z1)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public boolean didAACPassSinceInitialization() 
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public boolean isNoUICompCalCapable()
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public int batteryChargeRemaining(int id)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public void factoryDisconnect(String ipAddr)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public int batteryState(int id)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public void changePowerButtonState(boolean state)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public boolean powerButtonState() 
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public void reboot()
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public boolean isFollowMeCapable()
    throws TrackerException
    {
        return false;
    }
    
    public void changeFollowMeState(boolean state)
    throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public boolean isFollowMeOn()
    throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public double getFollowMeSearchRadius()
    throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public void changeFollowMeSearchRadius(double newRadius)
    throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }


// Constants and related inner classes ------------------------------------------------------------

 public static class FBSightMode
   {
      public static final int FRONTSIGHT = 0;
      public static final int BACKSIGHT =  1;
   }
   
 public static class TMRType
   {
      public static final int TMR_3_2 = 0;
      public static final int TMR_3_2_And_1_2 = 1;
   }
   

 public static class TypeOfTarget
   {
      public static final int SMR_3_2 = 0;
      public static final int MIRROR = 1;
      public static final int SMR_1_2 = 2;
      public static final int SMR_7_8 = 3;
      public static final int SMR_USER = 4;
   }
   public static class ShutterState
   {
      public static final int CLOSED = 0;
      public static final int OPEN = 1;
   }
   public static class ControlState
   {
      public static final int TRACKING_MODE = 0;
      public static final int MANUAL_MODE = 1;
   }
   public static class MotorState
   {
      public static final int OFF = 0;
      public static final int ON = 1;
      public static final int FAILED = 2;
   }
   public static class LaserState
   {
      public static final int OFF = 0;
      public static final int UNLOCKED = 1;
      public static final int LOCKED = 2;
      public static final int FAILURE = 3;
   }
   public static class AlarmSelect
   {
      public static final short NONE = 0;
      public static final short DEVIATION = 1;
      public static final short HIGH = 2;
      public static final short LOW = 3;
   }

   public static class InputSelect
   {
      public static final short NO_SELECTION = 0;
      public static final short HARDWARE_INPUT = 1;
      public static final short MANUAL_INPUT = 2;
      public static final short DATABASE_POINT = 3;
   }

   public static class DatabaseIndex
   {
      public static final int NULL = 0;
      /**
       * Sensor or alarm n is bound to index EXT_TEMP_1 + n - 1, so 28..35 for 1..8.
       */
      public static final int EXT_TEMP_1 = 28;
      public static final int AIR_TEMP_1 = 36;
      public static final int MATERIAL_TEMP_1 = 44;
   }

   public static class StatusBits
   {
      /**
       * Bit flags; several can be set in one status word at once.
       */
      public static final int DATA_ERROR = 0x02;
      public static final int DATA_INACCURATE = 0x04;
      public static final int DATA_MANUAL = 0x08;
      public static final int DATA_DISABLED = 0x10;
      public static final int DATA_DEFAULT = 0x20;

   }

  // Loads the named class; a missing class is reported as NoClassDefFoundError
  static Class classForName(String name)
  {
     try { return Class.forName(name); }
     catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

// Lazily loaded class references
 static Class stringClass = null;
 static Class jFrameClass = null;
 static Class trackerClass = null;
 static Class diagnosticClass = null;
 static Class changeClass = null;
 static Class statusClass = null;
 static Class alarmClass = null;

}
