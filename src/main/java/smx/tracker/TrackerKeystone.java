package smx.tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.JarURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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

import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;

/**
  Implementation of a Tracker driver for the Keystone
  firmware.
 */
public class TrackerKeystone implements TrackerInterface {

  // //////////////////////////////////////////////////////////////////////////
  /**
    Constructs an object of this class.
   */
  public TrackerKeystone() {
    // pointTags fixes the layout that readPointData decodes: value/status pairs for azimuth,
    // zenith and distance, each value a double and each status an unsigned 16-bit word.
    // startMeasurePoint sends exactly these six tags, so changing their order or types here would
    // misalign every decoded point.
    pointTags [ 0 ] = new DataTagDouble ( "target.corrected.azimuth.value" );
    pointTags [ 1 ] = new DataTagUnsigned16
                         ( "target.corrected.azimuth.status" );
    pointTags [ 2 ] = new DataTagDouble ( "target.corrected.zenith.value" );
    pointTags [ 3 ] = new DataTagUnsigned16
                         ( "target.corrected.zenith.status" );
    pointTags [ 4 ] = new DataTagDouble ( "target.corrected.distance.value" );
    pointTags [ 5 ] = new DataTagUnsigned16
                         ( "target.corrected.distance.status" );
  }

  /**
   * Splits java.version on runs of non-digits and compares the first two numbers. "1.8.0_292"
   * gives major 1 and minor 8 and returns true; "1.5.0" gives 1 and 5 and returns false; "17.0.2"
   * returns true from the major alone. A version with only one number, such as "9", takes minor 0.
   */
  private boolean javaVersionAtLeast16() {
   boolean result = false;
   String javaVersion = System.getProperty("java.version");
   String[] parts = javaVersion.split("[^0-9]+");
   int major = Integer.parseInt(parts[0]);
   int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
   if (major > 1) {
     result = true;
   } else {
     if (major == 1) {
       result = minor >= 6 ? true : false;
     }
   }
   return result;
  }

  // //////////////////////////////////////////////////////////////////////////
  /**
    Connects this driver object to the instrument. (\c public)
   
    \param host IP address.
    \param user User name.
    \param password User password.
   
    \exception ConnectFailedException
    \exception AlreadyConnectedException
   */
  public synchronized void connect(String host, String user, String password)
         throws TrackerException {
    // exCF holds any failure from the probing phase so that the single cleanup block further down
    // can close the session and reset state before rethrowing it.
    ConnectFailedException exCF = null;
    // A non-null ftp is the connected marker that isConnected tests, so a second connect on the
    // same object is rejected rather than replacing a live session.
    if (null != ftp)
      throw new AlreadyConnectedException();
    try {
      String ipAddress = Tracker.checkAndGetIPAddress(host,
       "TrackerKeystone");
      // ftp is assigned before the login so the probes below can use it; the class loader is
      // created only after the login succeeds.
      ftp = new Ftp();
      ftp.connect(ipAddress, user, password);
      classLoader = new JarClassLoader();
    } catch (FtpException ex) {
      // Clearing ftp on a login failure leaves the object disconnected, so isConnected stays false
      // and connect can be called again.
      ftp = null;
      throw new ConnectFailedException(ex.toString());
    }
    javaVersion16 = javaVersionAtLeast16();
    try {
    // From here on every probe is a readOneTimeData call, which requires checkReady to pass; it
    // passes because no command or measurement can be running on a session that has just logged
    // in.
    DataTag[] firmwareData = new DataTag[1];
    firmwareData[0] = new DataTagUnsigned32
      ("system.version.mcu_firmware.num.value");
    // The firmware version is read as an unsigned 32-bit value and kept in firmwareVersion. Later
    // checks compare it with hexadecimal thresholds, and (firmwareVersion >> 24) takes its top
    // byte.
    firmwareVersion = ((Long)readOneTimeData(firmwareData)[0]).longValue();
    if (javaVersion16 && (firmwareVersion >> 24) < 5) {
    }
      // setUser turns the login name into privilegeLevel. An unknown name throws
      // ConnectFailedException, which the catch below keeps as is, so the session is closed and
      // the caller sees "Invalid user name".
      setUser( user );
      // loadCapabilities must run before the checks that follow, because it sets admInstalled,
      // ifmInstalled and levelInstalled from the device's capability file; it also builds
      // appRecords.
      loadCapabilities();
      // admOnlyInstalled becomes true only when admInstalled is true and the alignment tag reads
      // 1, the same value as ADM_ALIGNMENT.COLINEAR. changeDistanceMeasureMode tests this flag for
      // ADMOnly.
      admOnlyInstalled = false;
      if (admInstalled) {
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32(
                     "system.adm_alignment.value");
        long alignMode =
          ((Long)readOneTimeData(tags)[0]).longValue();
        if (1L == alignMode) {
          admOnlyInstalled = true;
        }
      }
      // admScanInstalled needs a firmware version above 0x3000000 and admInstalled. The velocity
      // compensation flag tag is read only when both hold, so firmware at or below that version is
      // not asked for it.
      admScanInstalled = false;
      DataTag[] tags = new DataTag[1];
      if ( firmwareVersion > 0x3000000L && admInstalled ) {
        tags [ 0 ] = new DataTagUnsigned32 ( "position_device.adm.velocity_comp_flag" );
        if ( 1L == ( ( Long ) readOneTimeData ( tags ) [ 0 ] ).longValue() )
          admScanInstalled = true;
      }
      // Both windowed flags use strict comparisons, so a firmware version exactly equal to
      // 0x3020000 or 0x5030000 is not capable. changeTargetType and availableTargetType rely on
      // these flags.
      windowed15Capable = false;
      if ( firmwareVersion > 0x3020000L )
        windowed15Capable = true;
      windowed78Capable = false;
      if ( firmwareVersion > 0x5030000L )
        windowed78Capable = true;
      // Result reporting is detected by trying to read a result tag. A TrackerException from the
      // read means the tag is not available, and the failure is absorbed here instead of aborting
      // the connect.
      resultReportingCapable = false;
      tags = new DataTag[1];
      tags [ 0 ] = new DataTagUnsigned32 ( "system.aim_it.result.value" );
      try {
        readOneTimeData( tags );
        resultReportingCapable = true;
      } catch ( TrackerException ex ) {
        resultReportingCapable = false;
      }

      // The value read here is discarded. The read matters only because a TrackerException from it
      // reaches the outer catch and becomes ConnectFailedException, so the connect fails when the
      // tag cannot be read.
      DataTagDouble ifmOffsetDataTag 
        = new DataTagDouble("system.spec.ifm.offset.status");
      DataTag[] dataTags = { ifmOffsetDataTag };
      readOneTimeData(dataTags);
      adaptiveFilterCapable = false;
      // Bit 0x40 of the serial type word, the same bit as TRACKER_TYPE.FORCE_V3, marks adaptive
      // filter support directly. The tags array is reused, so its single slot now names the serial
      // type tag.
      tags[0] = new DataTagUnsigned32 ( "system.serial_type.value" );
      if ( 0L != ( ( ( Long ) readOneTimeData ( tags ) [ 0 ] ).longValue() & 0x40L ) )
        adaptiveFilterCapable = true;
      else {
        // otherwise adaptive filtering is assumed when this encoder tag can be read
        tags[0] = new DataTagUnsigned32 ( "position_device.zenith_encoder.head3.input.sin.value" );
        // As with the result-reporting probe, a failed read here only clears the flag, and the
        // connect continues.
        try {
          readOneTimeData ( tags );
          adaptiveFilterCapable = true;
        }
        catch ( TrackerException ex ) {
        	adaptiveFilterCapable = false;
	}
      }
    } catch (ConnectFailedException ex) {
      // A ConnectFailedException from the probes, such as the one from setUser, is rethrown
      // unchanged so its message survives.
      exCF = ex;
    } catch (TrackerException ex) {
      // Any other TrackerException from the probes is replaced with a generic message, and the
      // original exception is dropped.
      exCF = new ConnectFailedException("Could not obtain needed info");
    }
    // Cleanup on probe failure: the session is closed on a best-effort basis with FtpException
    // ignored. resetState then clears ftp, the jar cache and the state flags, so the object looks
    // never connected when the exception is thrown.
    if (null != exCF) {
      try {
        ftp.disconnect();
      } catch (FtpException ex) {
      }
      resetState();
      throw exCF;
    }
  }
  
  /**
   * Compares two tag arrays position by position, by name only, so the same names in a different
   * order count as different. A null on either side returns false, which makes prepareMeasure
   * treat an empty cache as changed.
   */
  private boolean sameTags(DataTag[] t1, DataTag[] t2) {
    if ( t1 == null || t2 == null ) {
      return false;
    } else if ( t1.length != t2.length ) {
      return false;
    } else {
      for ( int i = 0; i < t2.length; ++i ) {
        if ( !t1[i].getName().equals(t2[i].getName()) ) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Same comparison for the type codes from tagTypes. sameTags alone would miss a tag that keeps
   * its name but changes, say, from DataTagUnsigned16 to DataTagUnsigned32, which changes how
   * readValue decodes its slot.
   */
  private boolean sameTypes(int[] t1, int[] t2) {
    if ( t1 == null || t2 == null ) {
      return false;
    } else if ( t1.length != t2.length ) {
      return false;
    } else {
      for ( int i = 0; i < t2.length; ++i ) {
        if ( t1[i] != t2[i] ) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Avoids re-uploading measurement arguments when nothing has changed, using one of three cache
   * slots: foreground, bknd or factory bknd. When the cached config, tag names and tag types all
   * match, nothing is sent and null is returned. Otherwise the argument file named by argFilHandle
   * is rewritten, the slot is refreshed and the new type codes are returned. Callers replace their
   * decoding types only on a non-null result, so an unchanged setup keeps the types from its
   * previous start.
   */
  private Object prepareMeasure(MeasureCfg cfg, DataTag[] tags,
    boolean isBackground, boolean isFactory, Ftp ftp, String argFilHandle) throws TrackerException {
    
    MeasureCfg oldCfg;
    DataTag[] oldTags;
    int[] oldTypes;
    
    int[] tags2Types = null;
    DataTag[] cachedTags = null;
    MeasureCfg cachedCfg = null;
    int[] cachedTypes = null;
    
    // isFactory matters only when isBackground is true; the foreground path has a single slot.
    if ( isBackground ) {
      if ( isFactory ) {
        oldCfg = cachedFactoryBkndMeasureCfg;
        oldTags = cachedFactoryBkndMeasureTags;
        oldTypes = cachedFactoryBkndMeasureTypes;
      } else {
        oldCfg = cachedBkndMeasureCfg;
        oldTags = cachedBkndMeasureTags;
        oldTypes = cachedBkndMeasureTypes;
      }
    } else {
      oldCfg = cachedMeasureCfg;
      oldTags = cachedMeasureTags;
      oldTypes = cachedMeasureTypes;
    }
    
    // tagTypes throws UnsupportedFeatureException for a tag that is not one of the four known
    // subclasses, before anything is sent to the device.
    tags2Types = tagTypes(tags);
    // Any of these differences forces a new upload: no cache yet, different tag names or types, or
    // a different continue trigger, filter, start trigger or sample count. Triggers and filters
    // are compared with equals, so whether two separately built but alike objects count as the
    // same depends on those classes.
    if ( oldCfg == null 
          ||  !sameTags(oldTags, tags)
          || !sameTypes(oldTypes, tags2Types)
          || !oldCfg.getContinueTrigger().equals(cfg.getContinueTrigger())
          || !cfg.getFilter().equals(oldCfg.getFilter())
          || !oldCfg.getStartTrigger().equals(cfg.getStartTrigger())
          || oldCfg.getSamplesPerObservation() != cfg.getSamplesPerObservation() ) {
      // The upload happens before the cache is written. If sendMeasureArgs throws, the slot still
      // holds the previous setup, and the next call compares against that and retries.
      sendMeasureArgs(ftp, cfg, tags, argFilHandle);
      cachedTypes = tags2Types;
      // A new MeasureCfg is built from the getters instead of keeping the caller's reference.
      cachedCfg = new MeasureCfg( cfg.getSamplesPerObservation(), cfg.getFilter(),
                                  cfg.getStartTrigger(), cfg.getContinueTrigger() );
      // Tag copies are rebuilt by subclass under the same names.
      cachedTags = new DataTag[tags.length];
      for (int i = 0; i < tags.length; ++i) {
        if (tags[i] instanceof DataTagDouble)
          cachedTags[i] = new DataTagDouble(tags[i].getName());
        else {
          if (tags[i] instanceof DataTagUnsigned16)
            (cachedTags)[i] = new DataTagUnsigned16(tags[i].getName());
          else {
            if (tags[i] instanceof DataTagUnsigned32)
              (cachedTags)[i] = new DataTagUnsigned32(tags[i].getName());
            else {
              if (tags[i] instanceof DataTagUnsigned8)
                (cachedTags)[i] = new DataTagUnsigned8(tags[i].getName());
              else
                throw new TrackerException("Unknown DataTag type passed");
            }
          }
        }
      }
      tags2Types = cachedTypes;
      // The new setup goes back into the slot that was read above. This keeps the foreground, bknd
      // and factory bknd caches apart, matching their separate argument files.
      if ( isBackground ) {
        if ( isFactory ) {
          cachedFactoryBkndMeasureTags = cachedTags;
          cachedFactoryBkndMeasureTypes = cachedTypes;
          cachedFactoryBkndMeasureCfg = cachedCfg;
        } else {
          cachedBkndMeasureTags = cachedTags;
          cachedBkndMeasureTypes = cachedTypes;
          cachedBkndMeasureCfg = cachedCfg;
        }
      } else {
        cachedMeasureTags = cachedTags;
        cachedMeasureTypes = cachedTypes;
        cachedMeasureCfg = cachedCfg;
      }
      return tags2Types;
    }
    // null tells the caller that the device still holds these arguments and its decoding types are
    // still valid.
    return null;
    
  }
  
  /**
   * Names are matched case-insensitively: "user" is level 0, "admin" is 1, and "factory" or
   * "supervis" is 2. The privilege checks and factoryConnect compare with >=, so a higher level
   * includes the lower ones.
   */
  private void setUser( String user ) throws TrackerException {
    if ( user.equalsIgnoreCase( "user" ) )
      privilegeLevel = 0;
    else if ( user.equalsIgnoreCase( "admin" ) )
      privilegeLevel = 1;
    else if ( user.equalsIgnoreCase( "factory" )
                || user.equalsIgnoreCase( "supervis" ) )
      privilegeLevel = 2;
    else
      throw new ConnectFailedException( "Invalid user name" );
  }

  /**
   * Returns the fixed SAMPLE_RATE of 1024 without asking the device.
   */
  public int sampleRate() throws TrackerException {
    return SAMPLE_RATE;
  }

  /**
   * Closes each JarFile held in jarFiles, printing and skipping any that fail, then empties the
   * map so the next application start reopens or downloads its jars. Temporary files that loadJars
   * downloaded from the device are then deleted and their list cleared; a failed delete is not
   * reported.
   */
  private void clearJarCache() {
    Iterator jc = jarFiles.values().iterator();
    while(jc.hasNext()) {
    	JarFile cachedJarFile = (JarFile) jc.next();
      try {
      	cachedJarFile.close();
      } catch (Exception exception) {
        PrintException.print(exception);
      }
    }
    jarFiles.clear();
    // remove all downloaded jars
    if (tmpDownloadedJarsPath.size() > 0) {
      for (int p = 0; p < tmpDownloadedJarsPath.size(); p++) {
        File jar = new File((String) tmpDownloadedJarsPath.get(p));
        if (jar.exists())
          jar.delete();
      }
      tmpDownloadedJarsPath.clear();
    }
  }
  
  /**
   * Puts the object back into its disconnected state. Setting ftp to null is what isConnected
   * tests. Clearing the cached configs and tags makes prepareMeasure upload arguments on the next
   * start, because a null oldCfg forces an upload even though the cached type arrays are left in
   * place. Capability flags such as windowed15Capable and adaptiveFilterCapable are not reset
   * here; connect assigns them again.
   */
  private void resetState() throws TrackerException {
    ftp = null;
    clearJarCache();
    classLoader = null;
    measureTypes = null;
    measureIsData = false;
    readInProgress = false;
    measureFilter = null;
    bkndMeasureTypes = null;
    bkndMeasureFilter = null;
    bkndMeasureIsData = false;
    bkndReadInProgress = false;
    factoryBkndMeasureTypes = null;
    factoryBkndMeasureIsData = false;
    factoryBkndReadInProgress = false;
    factoryBkndMeasureFilter = null;
    cmdInProgress = false;
    measureSocket = null;
    bkndMeasureSocket = null;
    asyncSocket = null;
    factoryBkndMeasureSocket = null;
    measurePacket = null;
    bkndMeasurePacket = null;
    asyncPacket = null;
    factoryBkndMeasurePacket = null;
    measureBuffer = null;
    bkndMeasureBuffer = null;
    asyncBuffer = null;
    factoryBkndMeasureBuffer = null;
    asyncReader = null;
    asyncReading = false;
    asyncStopping = false;
    privilegeLevel = 0;
    admInstalled = false;
    levelInstalled = false;
    ifmInstalled = false;
    admOnlyInstalled = false;
    measuring = false;
    bkndMeasuring = false;
    factoryBkndMeasuring = false;
    cachedMeasureCfg = null;
    cachedMeasureTags = null;
    cachedBkndMeasureCfg = null;
    cachedBkndMeasureTags = null;
    cachedFactoryBkndMeasureCfg = null;
    cachedFactoryBkndMeasureTags = null;
  }

  // //////////////////////////////////////////////////////////////////////////
  /**
    Disconnects this driver object from the instrument. (\c public)
   
    \exception DisconnectFailedException
   */
  public void disconnect() throws TrackerException {
    // Returns quietly when not connected. clearAppRecords runs first and throws
    // InterfaceBusyException while any application is running, so the session stays open in that
    // case. An FtpIOException or FtpNoResponseException means the link is already gone, so state
    // is reset anyway. Any other FtpException leaves the state untouched and is reported as
    // DisconnectFailedException.
    if (!isConnected())
      return;
    try {
      clearAppRecords();
    	ftp.disconnect();
      resetState();
    } catch (FtpIOException ex) {
      resetState();
    } catch (FtpNoResponseException ex) {
      resetState();
    } catch (FtpException ex) {
      throw new DisconnectFailedException();
    }
  }
  
  /**
   * Connection state is the ftp reference itself; resetState, factoryDisconnect and the
   * failed-login paths set it to null.
   */
  private boolean isConnected() {
    return null != ftp;
  }
  
  /**
   * Only the foreground stream counts here; the bknd and factory bknd streams have their own flags
   * and do not block commands.
   */
  private boolean isMeasuring() {
    return measuring;
  }
  
  /**
   * Timeouts below DEFAULT_TIMEOUT are raised to it, so changeMotorState's 100 * 60 = 6000 ms and
   * changeTargetType's 1000 ms both become 15000 ms. Methods that call sendCommand directly, such
   * as the three-argument search, keep shorter values.
   */
  public void trackerCommand(String command, int timeout)
         throws TrackerException {
    
    if (timeout < DEFAULT_TIMEOUT)
      timeout = DEFAULT_TIMEOUT;
    sendCommand(command, timeout);        

  }
  
  /**
   * The busy check and flag are set under the monitor, but the command runs outside it so that
   * abort, which is synchronized, can take the lock and interrupt the wait. Only reply 200 counts
   * as success, and other codes go through responseError. The finally block clears cmdInProgress
   * on every path, so a failed command does not leave the object busy.
   */
  private void sendCommand(String command, int timeout)
          throws TrackerException {
  	  synchronized (this) {
  		checkReady();
  		cmdInProgress = true;
  	  }
    try {
  	  int ftpResponse;
  	  ftpResponse = ftp.command(command, timeout);	  
  	  if (200 != ftpResponse)
          throw responseError(ftp, ftpResponse);
    } catch (FtpException ex) {
  	  throw translateFtpException(ex);
    } finally {
  	  synchronized (this) {
  	    cmdInProgress = false;
  	  }
    }
    
  }

  /**
   * Defaults considerWarmUp to true; readyToInitialize shows what the flag changes.
   */
  public void initialize()throws TrackerException{
    this.initialize(true);
  }

  /**
   * readyToInitialize is checked first, so an instrument that is not ready fails at once instead
   * of waiting on the 180000 ms command timeout.
   */
  public void initialize(boolean considerWarmUp) throws TrackerException{
    if (!readyToInitialize(considerWarmUp))  
      throw new TrackerException("Tracker is not ready.");  
    trackerCommand("init", 180000);
  }

  public void initializeSmart()throws TrackerException{
    this.initializeSmart(true);
  }
  
  public void initializeSmart(boolean considerWarmUp) throws TrackerException {
    if (!readyToInitialize(considerWarmUp))  
      throw new TrackerException("Tracker is not ready.");

  	// "init smart" is sent only on firmware above 0x2060000; older firmware gets a plain "init"
  	// with no error.
  	if(firmwareVersion > 0x2060000L)
      trackerCommand("init smart", 180000);
    else
      trackerCommand("init", 180000);
  }
  
  /**
   * For example, move(0.5, 1.2, 2.0, false) sends "move 0.5 1.2 2.0 a", and " r" marks relative
   * motion. A NoTargetException, which errorFromCode produces for device code 13, is swallowed, so
   * the call returns normally even when no target is found.
   */
  public void move(double azimuth, double zenith, double distance,
                     boolean relative) throws TrackerException {
    String command = "move " + azimuth + " " + zenith + " " + distance
                    + (relative ? " r" : " a");

    try {
      trackerCommand(command, 15 * 1000);
    } catch ( NoTargetException ex ) {
      // a missing target is not reported here
    }
  }
  
  /**
   * Same as the four-argument move, with a tracking suffix after the mode: " b" when tracking and
   * " f" otherwise, e.g. "move 0.5 1.2 2.0 r b".
   */
  public void move(double azimuth, double zenith, double distance,
                   boolean tracking, boolean relative) throws TrackerException {
    String command = "move " + azimuth + " " + zenith + " " + distance
      + (relative ? " r" : " a") + (tracking  ?  " b"  : " f") ;
    
    try {
      trackerCommand(command, 15 * 1000);
    } catch ( NoTargetException ex ) {
      // a missing target is not reported here
    }
  }
  
  /**
   * Sends "home b" when the target should be recaptured and plain "home" otherwise, allowing 120
   * s.
   */
  public void home(boolean recaptureTarget)throws TrackerException
  {
    trackerCommand("home" + (recaptureTarget ? " b" : ""), 120 * 1000);    
  }

  public void toggleSightOrientation() throws TrackerException
  {
    trackerCommand("backsight", 10 * 60 * 1000);    
  }

  /**
   * Sends "fr az zen" through trackerCommand with a ten-minute timeout; the overloads below take a
   * caller timeout instead.
   */
  public void search(double azimuth, double zenith)throws TrackerException
  {
    trackerCommand("fr " + azimuth + " " + zenith, 10 * 60 * 1000);    
  }

  /**
   * Goes through sendCommand directly, so the caller's timeout is used as given. Values below 1000
   * ms are rejected before anything is sent, while e.g. 5000 stays 5000 instead of being raised to
   * DEFAULT_TIMEOUT.
   */
  public void search(double azimuth, double zenith, int timeout) throws TrackerException
  {
    if ( timeout >= 1000 )
      sendCommand("fr " + azimuth + " " + zenith, timeout);    
    else
      throw new TrackerException("Timeout value is out of bounds");
  }
  /**
   * Azimuth-only search with the same 1000 ms lower bound.
   */
  public void search(double azimuth, int timeout) throws TrackerException
  {
    if ( timeout >= 1000 )
      sendCommand("fr " + azimuth, timeout);    
    else
      throw new TrackerException("Timeout value is out of bounds");
  }
  public void search(double azimuth)throws TrackerException
  {
    trackerCommand("fr " + azimuth, 10 * 60 * 1000);    
  }

  public void changeMotorState(boolean on)throws TrackerException
  {    
    // Turning motors on always adds "auto_adjust". The 6000 ms timeout is raised to 15000 ms by
    // trackerCommand.
    trackerCommand("motors " + (on ? "on auto_adjust" : "off"), 100 * 60);    
  }
  
  public void changeTrackingState(boolean on)throws TrackerException
  {
    trackerCommand("tracking " + (on ? "on" : "off"), 100 * 60);    
  }
  
  /**
   * Picks the dist_mode argument by the class of adtType and checks the capability flags set
   * during connect before sending anything. UserSpecifiedDistance needs no capability check, and
   * any other DistanceMode subclass is rejected with UnsupportedFeatureException.
   */
  public void changeDistanceMeasureMode
                (DistanceMode adtType) throws TrackerException {
    String mode;
    if (adtType instanceof InterferometerOnly) {
      if (ifmInstalled)
        mode = "ifm";
      else
        throw new UnsupportedFeatureException("IFM not installed");
    } else {
      if (adtType instanceof ADMOnly) {
        if (admOnlyInstalled)
          mode = "adm auto_adjust";
        else
          throw new UnsupportedFeatureException("ADM not installed");
      } else {
        if (adtType instanceof InterferometerSetByADM) {
          if (ifmInstalled && admInstalled)
            mode = "ifm/adm auto_adjust";
          else
            throw new UnsupportedFeatureException("IFM/ADM not installed");
          
        } else {
          
          if (adtType instanceof UserSpecifiedDistance) {
            mode = "user";
            
          } else {
            
            throw new UnsupportedFeatureException("Mode not supported");
          }
        }
      }
    }
    trackerCommand("dist_mode " + mode, 100 * 60);    
  }
  
  /**
   * Maps a target type to the device's target name. SMR diameters, in metres, are matched against
   * narrow bands around the diameters that targetTypeFromCode reports, so 0.0381 gives
   * "smr_1_1/2", while an unmatched diameter such as 0.025 falls back to "smr_user". Windowed
   * targets have no fallback: outside their bands, or without the matching capability flag, they
   * are rejected.
   */
  public void changeTargetType(TargetType targetType) throws TrackerException
  {
    String targetName = "";
    if (targetType instanceof SMRTargetType) {
      double diameter = ((SMRTargetType)targetType).getDiameter();
      if (diameter >= 0.03800 && diameter <= 0.03820) {
        targetName = "smr_1_1/2";
      } else if (diameter >= 0.01260 && diameter <= 0.01280) {
        targetName = "smr_1/2";
      } else if (diameter >= 0.02210 && diameter <= 0.02230) {
        targetName = "smr_7/8";
      } else {
        targetName = "smr_user";
      }
    } else if ( targetType instanceof WindowedSMRTargetType ) {
      double diameter = ((WindowedSMRTargetType) targetType).getDiameter();
      if ( windowed15Capable && diameter >= 0.03800 && diameter <= 0.03820 ) {
        targetName = "smr_1_1/2_windowed";
      } else if ( windowed78Capable && diameter >= 0.022224 && diameter <= 0.022226 ){
        targetName = "smr_7/8_windowed";
      } else {
        throw new UnsupportedFeatureException("Target type not supported.");
      }
    } else if ( targetType instanceof MirrorTargetType ) {
      targetName = "mirror";
    } else {
      throw new UnsupportedFeatureException("Target type not supported.");
    }
    trackerCommand("target " + targetName, 1000);    
  }

  /**
   * Only interrupts a running command. abort can take the monitor while a command runs because
   * sendCommand releases it during the wait. Errors from the abort are ignored, and measurements
   * are not touched.
   */
  public synchronized void abort() {
    try {
      if (cmdInProgress)
        ftp.abort();
    } catch (FtpException ex) {
    }
  }
  
  /**
    Starts a streaming measurement. (\c public)
   
    \param measureCfg Measurement configuration.
    \param tags Tags to be measured.
   
    \exception TrackerException
   */
  public void startMeasure(MeasureCfg measureCfg, DataTag[] tags)
    throws TrackerException
  {
    // isData true marks the stream as tag data, so only readMeasureData and stopMeasure accept it;
    // startMeasurePoint uses the same path with false.
    beginMeasure(measureCfg, tags, true);
  }
  
  /**
   * Starts the foreground stream. checkReady fails if a command or a foreground measurement is
   * running. prepareMeasure uploads the argument file only if the setup changed, and
   * sendMeasureCommand opens the UDP socket and tells the device where to send. measureTypes and
   * measureFilter are replaced only when arguments were uploaded, and measuring is set last, so a
   * failed start leaves measuring false.
   */
  private synchronized void beginMeasure(MeasureCfg measureCfg,
    DataTag[] tags, boolean isData)
    throws TrackerException
  {
    checkReady();
    Object t2t = prepareMeasure(measureCfg, tags, false, false, ftp, "\\data\\measure.arg");
    int ftpResponse = sendMeasureCommand(ftp);
    if (200 != ftpResponse)
      throw responseError(ftp, ftpResponse);
    if (null != t2t) {
      measureTypes = (int[])t2t;
      measureFilter = measureCfg.getFilter();
    }
    measureIsData = isData;
    measuring = true;
  }
  
  /**
   * Not connected is reported before busy. The bknd and factory bknd streams are not part of this
   * check.
   */
  private void checkReady() throws InterfaceBusyException,
                                   NotConnectedException
  {
    if (!isConnected())
      throw new NotConnectedException();
    else if (isMeasuring() || cmdInProgress)
      throw new InterfaceBusyException("Measure or cmd in progress");
  }
  
  /**
   * Writes the measurement argument file as key=value lines, e.g. "maxobs=0", "nsamps=10",
   * "start_type=nopause", "nth_type=time", an obsrate line, "filter=none" and one "tag=name" line
   * per tag. The upload must open with reply 150. Whatever fails while writing, the finally block
   * still closes the upload and waits up to 10 s for 226; the first error recorded is the one
   * thrown, and later ones are dropped.
   */
  private void sendMeasureArgs(Ftp ftp, MeasureCfg cfg, DataTag[] tags, String argFilHandle)
    throws TrackerException
  {
    TrackerException exception = null;
    try {
      int ftpResponse = ftp.sendStart(argFilHandle);
      if (150 != ftpResponse)
        throw responseError(ftp, ftpResponse);
    } catch (FtpException ftpException) {
      throw translateFtpException(ftpException);
    }
    try {
      ftp.sendLine("maxobs=0");
      ftp.sendLine("nsamps=" + cfg.getSamplesPerObservation());
      sendStartTrigger(ftp, cfg);
      sendContinueTrigger(ftp, cfg);
      sendFilter(ftp, cfg);
      for (int idx = 0; idx < tags.length; ++idx)
        ftp.sendLine("tag=" + tags[idx].getName());
    } catch (FtpException ftpException) {
      exception = translateFtpException(ftpException);
    } catch (TrackerException trackerException) {
      exception = trackerException;
    } finally {
      try {
        int ftpResponse;
        ftpResponse = ftp.sendEnd(10000);
        if (226 != ftpResponse && null == exception) {
          exception = responseError(ftp, ftpResponse);
        }
      } catch (FtpException ftpException) {
        if (null == exception)
          exception = translateFtpException(ftpException);
      }
    }
    if (null != exception)
      throw exception;
  }
  
  private int sendMeasureCommand(Ftp ftp)
          throws TrackerException {
    try {
  	  measureSocket = new DatagramSocket();
      measureSocket.setSoTimeout(5000);
      byte[] ipAddress = ftp.getIPAddress().getAddress();
      int port = measureSocket.getLocalPort();
      int[] host = new int[4];
      for (int idx = 0; idx < 4; ++idx) {
        host[idx] = ipAddress[idx];
        if (host[idx] < 0) host[idx] += 256;
      }
      return ftp.command("measure "
        + host[0] + ","
        + host[1] + ","
        + host[2] + ","
        + host[3] + ","
        + (port/256) + ","
        + (port%256),
        10000);
    } catch (SocketException ex) {
      if (null != measureSocket)
        measureSocket.close();
      throw new CommunicationException("measurement data exception");
    } catch (FtpException ex) {
      throw translateFtpException(ex);
    }
  }
  
  /**
   * ExternalStartTrigger maps to "digio" and NullStartTrigger to "nopause". Any other class throws
   * before a line is written, and sendMeasureArgs still closes the upload.
   */
  private void sendStartTrigger(Ftp ftp, MeasureCfg cfg) throws FtpException, TrackerException {
    StartTrigger startTrigger = cfg.getStartTrigger();
    if ( startTrigger instanceof ExternalStartTrigger ) {
      ftp.sendLine( "start_type=digio" );
    } else if ( startTrigger instanceof NullStartTrigger ) {
      ftp.sendLine( "start_type=nopause" );
    } else {
      throw new UnsupportedFeatureException( "Unknown start trigger" );
    }
  }
  
  /**
   * Interval and distance triggers add a second line carrying their parameter: obsrate from
   * getObservationRate, or distance from getDistance.
   */
  private void sendContinueTrigger(Ftp ftp, MeasureCfg cfg) throws FtpException, TrackerException {
    ContinueTrigger continueTrigger = cfg.getContinueTrigger();
    if ( continueTrigger instanceof NullContinueTrigger ) {
      ftp.sendLine( "nth_type=noseq" );
    } else if ( continueTrigger instanceof ExternalContinueTrigger ) {
      ftp.sendLine( "nth_type=digio" );
    } else if ( continueTrigger instanceof IntervalTrigger ) {
      ftp.sendLine( "nth_type=time" );
      ftp.sendLine( "obsrate=" + ((IntervalTrigger)continueTrigger).getObservationRate() );
    } else if ( continueTrigger instanceof DistanceTrigger ) {
      ftp.sendLine( "nth_type=distance" );
      ftp.sendLine( "distance=" + ((DistanceTrigger)continueTrigger).getDistance() );
    } else {
      throw new UnsupportedFeatureException( "Unknown continue trigger" );
    }
  }
  
  /**
   * Maps the filter class to a filter line. The adaptive filter needs adaptiveFilterCapable from
   * connect and sends two more lines: its sdm and a status mask. The mask is 0xFFFF, written as
   * "statusmask=65535", unless the filter is an AdaptiveFilterInternal that supplies its own.
   */
  private void sendFilter(Ftp ftp, MeasureCfg cfg) throws FtpException, TrackerException {
    Filter filter = cfg.getFilter();
    if ( filter instanceof NullFilter ) {
      ftp.sendLine( "filter=none" );
    } else if ( filter instanceof AverageFilter ) {
      ftp.sendLine( "filter=firstorder" );
    } else if ( filter instanceof StdDevFilter ) {
      ftp.sendLine( "filter=stddev" );
    } else if ( filter instanceof AdaptiveFilter ) {
      if ( !adaptiveFilterCapable )
        throw new UnsupportedFeatureException( "Adaptive filter not supported" );
      ftp.sendLine( "filter=adaptive" );
      ftp.sendLine( "sdm=" + ((AdaptiveFilter)filter).getSdm() );
      int statusMask = 0xFFFF;
      if ( filter instanceof AdaptiveFilterInternal )
        statusMask = ( ( AdaptiveFilterInternal ) filter ).getStatusMask();
      ftp.sendLine( "statusmask=" + statusMask );
    } else {
      throw new UnsupportedFeatureException( "Unknown filter" );
    }
  }
  
  /**
   * Maps an unexpected reply code to an exception class that carries the device's last reply text,
   * so callers see the device's own message. Codes 556 and 558 carry a more specific code inside
   * that text and go to errorFromCode, and any code not listed becomes a plain TrackerException.
   * If the reply text itself cannot be fetched, a CommunicationException is returned instead.
   */
  private TrackerException responseError(Ftp ftp, int code)
  {
    TrackerException exception = null;
    String lastResponse;
    try {
      lastResponse = ftp.getLastResponse();
    } catch (FtpException ftpException) {
      return new CommunicationException("Unexpected FTP exception while getting last response");
    }
    
    switch (code) {
      
      case 421:
      case 425:
      case 428:
      case 429:
      case 520:
      case 530:
        exception = new CommunicationException(lastResponse);
        break;
      case 550:
        exception = new PermissionException(lastResponse);
        break;
      case 500:
      case 501:
      case 503:
        exception = new BadCommandException(lastResponse);
        break;
      case 450:
      case 452:
      case 454:
      case 455:
      case 456:
      case 555:
        exception = new InternalTrackerException(lastResponse);
        break;
      case 340:
        // request error
        exception = new RequestException(lastResponse);
        break;
      case 453:
        // internal device failure
        exception = new InternalDeviceFailureException(lastResponse);
        break;
      case 552:
      case 557:
        // file access error
        exception = new FileAccessException(lastResponse);
        break;
      case 556:
      case 558:
        exception = errorFromCode(lastResponse);
        break;
      default:
        exception = new TrackerException(lastResponse);
        break;
    }
    
    return exception;
  }
  
  /**
   * Rethrows the exception inside a try so that catch order picks the mapping. The specific Ftp
   * exception subclasses come first, and the FtpException clause must stay last; it maps anything
   * else to CommunicationException.
   */
  private TrackerException translateFtpException(FtpException ftpException)
  {
    TrackerException exception = null;
    try {
      throw ftpException;
    } catch (FtpAbortedException ex) {
      exception = new AbortedException();
    } catch (FtpAlreadyConnectedException ex) {
      exception = new AlreadyConnectedException();
    } catch (FtpBusyException ex) {
      exception = new InterfaceBusyException("FTP is busy");
    } catch (FtpNoResponseException ex) {
      exception = new NoResponseException();
    } catch (FtpNotConnectedException ex) {
      exception = new NotConnectedException();
    } catch (FtpException ex) {
      exception = new CommunicationException("Unexpected FTP exception");
    }
    
    return exception;
  }
  
  /**
   * Skips the first whitespace-separated token of the reply and parses the second as hexadecimal.
   * A second token of "0D" gives code 13 and NoTargetException, which move swallows, and "44"
   * gives 68 and MotorStateException. The switch cases are the decimal values of that hex code. A
   * second token that is not hex yields CommunicationException, and the message carries only the
   * decimal code, e.g. "Code: 13".
   */
  private TrackerException errorFromCode(String ftpResponse)
  {
    TrackerException exception = null;
    StringTokenizer ftpTokenizer = new StringTokenizer(ftpResponse);
    ftpTokenizer.nextToken();
    String num = ftpTokenizer.nextToken();
    int code;
    try {
      code = Integer.parseInt(num, 16);
    } catch (NumberFormatException exP) {
      return new CommunicationException("FTP response string not in expected format");
    }
    String errStr = "Code: " + code;
    
    switch (code) {
      
      case 1:
        exception = new DeviceLockedException(errStr);
        break;
      case 5:
      case 15:
      case 23:
      case 68:
        exception = new MotorStateException(errStr);
        break;
      case 13:
        exception = new NoTargetException(errStr);
        break;
      case 6:
      case 19:
        exception = new LaserStateException(errStr);
        break;
      case 18:
        exception = new DoubleFaultException(errStr);
        break;
      case 70:
        exception = new HardwareNotInstalledException(errStr);
        break;
      case 30:
        exception = new TrackingStateException(errStr);
        break;
      case 27:
      case 49:
        exception = new DistanceSetException(errStr);
        break;
      case 69:
        exception = new InternalDeviceFailureException(errStr);
        break;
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
        exception = new InternalTrackerException(errStr);
        break;
      default:
        exception = new TrackerException(errStr);
        break;
    }
    
    return exception;
  }
  
  /**
   * Maps each tag subclass to the code that readValue and sendValue switch on: 1 unsigned 8, 2
   * unsigned 16, 3 unsigned 32 and 4 double, the same values as the TAG_TYPE constants. The result
   * is parallel to tags.
   */
  private int[] tagTypes(DataTag[] tags) throws TrackerException {
    int typesSize = tags.length;
    int[] tagTypes = new int[typesSize];
    for(int idx = 0; idx < typesSize; ++idx) {
      if(tags[idx] instanceof DataTagUnsigned8)
        tagTypes[idx] = 1;
      else {
        if(tags[idx] instanceof DataTagUnsigned16)
          tagTypes[idx] = 2;
        else {
          if(tags[idx] instanceof DataTagUnsigned32)
            tagTypes[idx] = 3;
          else {
            if(tags[idx] instanceof DataTagDouble)
              tagTypes[idx] = 4;
            else
              throw new UnsupportedFeatureException("Unknown data tag");
          }
        }
      }
    }
    return tagTypes;
  }
  
  /**
   * beginRead claims the stream for this reader and endRead releases it in the finally block, so a
   * failed read does not leave the stream marked busy. Socket errors become
   * CommunicationException.
   */
  public MeasureData[] readMeasureData(int aBuffer) throws TrackerException
  {
    beginRead(true);
    try {
      return readMeasurements(ftp, aBuffer, measureTypes, measureFilter);
    } catch(IOException ex) {
      throw new CommunicationException("measurement data exception");
    } catch(FtpException ex) {
      throw translateFtpException(ex);
    } finally {
      endRead();
    }
  }
  
  /**
   * Claims the foreground stream under the monitor. It fails if nothing is measuring, if the
   * stream was started for the other kind of data (e.g. readMeasureData on a point stream), or if
   * another thread is already reading.
   */
  private void beginRead(boolean isData) throws TrackerException {
    synchronized (this) {
      if (!isConnected())
        throw new NotConnectedException();
      else if (!isMeasuring() || isData != measureIsData)
        throw new NoDataAvailableException();
      else if (readInProgress)
        throw new InterfaceBusyException("Read in progress");
	  readInProgress = true;
    }
  }
  
  /**
   * Reads one datagram per record until measureArraySize records are collected, blocking until
   * then because receivePacket keeps waiting while connected. Each record has an 8-byte timestamp
   * and one 8-byte slot per tag, plus a second block for standard deviations with StdDevFilter;
   * three tags take 8 * 3 + 8 = 32 bytes, or 64 with StdDevFilter. The timestamp is two ints, the
   * second divided by 1000000 and added to the first, so 12 and 500000 give 12.5.
   */
  private MeasureData[] readMeasurements(Ftp ftp, int measureArraySize, int[] tagTypesSizes, Filter measureFilter) throws IOException, FtpException
  {
    MeasureData[] aMeastmp = new MeasureData[measureArraySize];
    for(int idxMeas = 0; idxMeas < measureArraySize; ++idxMeas) {
      if (measureFilter instanceof StdDevFilter) {
        measureBuffer = new byte[(8 * tagTypesSizes.length + 8) * 2];
      } else {
        measureBuffer = new byte[8 * tagTypesSizes.length + 8];
      }
      measurePacket = new DatagramPacket(measureBuffer, measureBuffer.length);
      receivePacket(measureSocket, measurePacket);
      if (null == measurePacket)
        throw new IOException(); // shouldn't happen
      ByteArrayInputStream tmp =
        new ByteArrayInputStream(measurePacket.getData());
      DataInputStream aDataInputStream = new DataInputStream(tmp);
      Object value[] = new Object[tagTypesSizes.length];
      double outerTime = aDataInputStream.readInt() + aDataInputStream.readInt() / 1000000D;
      for(int idxType = 0; idxType < tagTypesSizes.length; ++idxType) {
        value[idxType] = readValue(aDataInputStream, tagTypesSizes[idxType]);
      }
      MeasureStdDev measStdDevs = null;
      if (measureFilter instanceof StdDevFilter) {
        Object stdDevVals[] = new Object[tagTypesSizes.length];
        for(int idx = 0; idx < tagTypesSizes.length; ++idx) {
          stdDevVals[idx] = readValue(aDataInputStream, tagTypesSizes[idx]);
        }
        measStdDevs = new MeasureStdDev(stdDevVals);
      }
      MeasureData mData = new MeasureData(outerTime, value, measStdDevs);
      aMeastmp[idxMeas] = mData;
    }
    return aMeastmp;
  }
  
  /**
   * Releases the claim taken in beginRead.
   */
  private void endRead() {
    readInProgress = false;
  }
  
  /**
   * Decodes one value from its fixed 8-byte slot, reading the value at the start of the slot and
   * skipping the padding. Unsigned 8 reads 1 byte and skips 7, unsigned 16 reads 2 and skips 6,
   * unsigned 32 reads 4 and skips 4, and a double fills all 8. The boxed type differs by code
   * (Short, Integer, Long, Double), and callers cast to match. An unknown code returns null
   * without consuming bytes.
   */
  private Object readValue(DataInputStream aDataInputStream, int type) throws FtpException, IOException
  {
    Object res = null;
    switch(type) {
      case 1:
        short byte1 = aDataInputStream.readByte();
        // readByte is signed, so 0xFF arrives as -1; masking with 255 turns it back into 255.
        byte1 &= 255;
        Short value1 = new Short(byte1);
        res = value1;
        aDataInputStream.skip(7L);
        break;
      
      case 2:
        Integer value2 = new Integer(aDataInputStream.readUnsignedShort());
        res = value2;
        aDataInputStream.skip(6L);
        break;
      
      case 3:
        // Same idea for 32 bits: readInt gives -1 for FF FF FF FF, and the long mask turns it into
        // 4294967295.
        Long value3 = new Long( (long) aDataInputStream.readInt() & 0x0ffffffffL);
        res = value3;
        aDataInputStream.skip(4L);
        break;
      case 4:
        Double value4 = new Double(aDataInputStream.readDouble());
        res = value4;
        break;
      default:
        break;
    }
    return res;
  }
  
  /**
   * Stops only a tag-data stream; a running point stream is left alone and the call does nothing.
   */
  public synchronized void stopMeasure() throws TrackerException {
    stopMeasureInternal(true);
  }
  
  /**
   * Stops the foreground stream only if it is running and was started for this kind of data;
   * otherwise it returns silently. A bare "measure" command stops it. An FtpIOException or
   * FtpNoResponseException still closes the socket and clears measuring, because the device cannot
   * be asked again. Any other FtpException leaves measuring true and is translated.
   */
  private synchronized void stopMeasureInternal(boolean isData)
    throws TrackerException {
    if (!isConnected())
      throw new NotConnectedException();
    else if (isMeasuring() && measureIsData == isData) {
      try {
      	ftp.command("measure", 10000);
        measureSocket.close();
        measurePacket = null;
        measuring = false;
      } catch (FtpIOException ex) {
        measureSocket.close();
        measurePacket = null;
        measuring = false;
      } catch (FtpNoResponseException ex) {
        measureSocket.close();
        measurePacket = null;
        measuring = false;
      } catch (FtpException ex) {
        throw translateFtpException(ex);
      }
    }
  }
  
  /**
   * Streams the six fixed pointTags through the same argument cache as startMeasure, marked as
   * point data.
   */
  public void startMeasurePoint(MeasureCfg measureCfg)
    throws TrackerException
  {
    beginMeasure(measureCfg, pointTags, false);
  }
  
  /**
   * Like readMeasureData, but each datagram is decoded as a point. measureTypes is not used
   * because the point layout is fixed.
   */
  public MeasurePointData[] readMeasurePointData(int aBuffer) throws TrackerException
  {
    beginRead(false);
    try {
      return readPoints(ftp, aBuffer, measureFilter);
    } catch(IOException ex) {
      throw new CommunicationException("measurement data exception");
    } catch(FtpException ex) {
      throw translateFtpException(ex);
    } finally {
      endRead();
    }
  }
  
  /**
   * Fills an array of measureArraySize points, receiving one 256-byte datagram per point from the
   * socket chosen by isBknd and isFactoryBknd. After the timestamp, each datagram is decoded in
   * the fixed pointTags order: azimuth, its status, zenith, its status, distance and its status,
   * each in an 8-byte slot.
   */
  private MeasurePointData[] readPointData(Ftp ftp, int measureArraySize,
                                           Filter measureFilter, boolean isBknd,
                                           boolean isFactoryBknd)
                             throws IOException, FtpException
  {
    MeasurePointData[] aMeasPointDataTmp
                         = new MeasurePointData[measureArraySize];
    for(int idx = 0; idx < measureArraySize; ++idx) {
      ByteArrayInputStream measureByteArrayInputStream;
      if (!isBknd) {
        measureBuffer = new byte[256];
        measurePacket = new DatagramPacket(measureBuffer, measureBuffer.length);
        receivePacket(measureSocket, measurePacket);
        if (null == measurePacket)
          throw new IOException(); // shouldn't happen
        measureByteArrayInputStream =
          new ByteArrayInputStream(measurePacket.getData());
      } else if (isFactoryBknd) {
        factoryBkndMeasureBuffer = new byte[256];
        factoryBkndMeasurePacket = new DatagramPacket(factoryBkndMeasureBuffer,
                                                 factoryBkndMeasureBuffer.length);
        receivePacket(factoryBkndMeasureSocket, factoryBkndMeasurePacket);
        if (null == factoryBkndMeasurePacket)
          throw new IOException(); // shouldn't happen
        measureByteArrayInputStream =
          new ByteArrayInputStream(factoryBkndMeasurePacket.getData());
      } else {
        bkndMeasureBuffer = new byte[256];
        bkndMeasurePacket = new DatagramPacket(bkndMeasureBuffer,
                                          bkndMeasureBuffer.length);
        receivePacket(bkndMeasureSocket, bkndMeasurePacket);
        if (null == bkndMeasurePacket)
          throw new IOException(); // shouldn't happen
        measureByteArrayInputStream =
          new ByteArrayInputStream(bkndMeasurePacket.getData());
      }
      DataInputStream aDataInputStream =
                        new DataInputStream(measureByteArrayInputStream);
      double outerTime = aDataInputStream.readInt() + aDataInputStream.readInt() / 1000000D;
      double azimuth = ((Double) readValue(aDataInputStream,
                                                             4)).doubleValue();
      // Angles are wrapped into the range -pi to pi with IEEEremainder; for example, 4.0 rad
      // becomes 4.0 - 2pi, about -2.283.
      azimuth = Math.IEEEremainder(azimuth, Math.PI * 2);
      int HDist_p_status = ((Integer) readValue(aDataInputStream, 2)).intValue();
      double zenith = ((Double) readValue(aDataInputStream,
                                                           4)).doubleValue();
      zenith = Math.IEEEremainder(zenith, Math.PI * 2);
      int VDist_p_status = ((Integer) readValue(aDataInputStream, 2)).intValue();
      double distance = ((Double) readValue(aDataInputStream,
                                                            4)).doubleValue();
      int Dist_p_status = ((Integer) readValue(aDataInputStream, 2)).intValue();
      // The three status words are ORed and the worst case wins. DATA_ERROR gives 2; otherwise
      // DATA_INACCURATE gives 1. The adaptive-sampling bit also gives 1, but only when the stream
      // uses an AdaptiveFilter. The values match the POINT_STATUS constants.
      int status = HDist_p_status | VDist_p_status | Dist_p_status;
      int pointStatus = 0;
      if ( ( status & smx.tracker.TrackerKeystone.StatusBits.DATA_ERROR )
           != 0 )
        pointStatus = 2;
      else if ( ( status & smx.tracker.TrackerKeystone.StatusBits.DATA_INACCURATE )
                  != 0 )
        pointStatus = 1;
      else if ( ( status & smx.tracker.TrackerKeystone.StatusBits.DATA_ADAPTIVE_SAMPLING_INVALID )
                  != 0 && ( measureFilter instanceof AdaptiveFilter ) )
        pointStatus = 1;
      // With StdDevFilter a second block follows in the same slot layout. The status slots after
      // the angle deviations are skipped with skip(8), and the angle deviations are wrapped by pi
      // rather than 2pi.
      MeasurePointStdDev measPointStdDev = null;
      if (measureFilter instanceof StdDevFilter) {
        double azmthStdDev = (double) readValue(aDataInputStream,
                                                       4);
        azmthStdDev = Math.IEEEremainder(azmthStdDev, Math.PI);
        aDataInputStream.skip(8L);
        double zenithStdDev = (double) readValue(
                                                aDataInputStream,
                                                4);
        zenithStdDev = Math.IEEEremainder(zenithStdDev, Math.PI);
        aDataInputStream.skip(8L);
        double distStdDev = ((Double) readValue(aDataInputStream,
                                                              4)).doubleValue();
        measPointStdDev = new MeasurePointStdDev(azmthStdDev, zenithStdDev,
                                                 distStdDev);
      }

      // A point whose value is below 1.0e-25 or above 1.0e10 while its status is 0 is dropped. idx
      // is decremented so the next datagram fills the same slot, which keeps the returned array
      // full but costs one extra datagram per dropped point. Angles are tested by magnitude, but
      // distance is compared directly, so a negative distance with status 0 counts as below the
      // small threshold.
      double SMALLTHRESHOLD = 1.0e-25;
      double LARGETHRESHOLD = 1.0e10;
      boolean skipPoint = false;
      if ((Math.abs(azimuth) < SMALLTHRESHOLD &&
          0 == HDist_p_status)||
          (Math.abs(zenith) < SMALLTHRESHOLD &&
          0 == VDist_p_status)||
          (distance < SMALLTHRESHOLD &&
          0 == Dist_p_status)||
          (Math.abs(azimuth) > LARGETHRESHOLD &&
          0 == HDist_p_status)||
          (Math.abs(zenith) > LARGETHRESHOLD &&
          0 == VDist_p_status)||
          (distance > LARGETHRESHOLD &&
          0 == Dist_p_status)) {
        --idx; // point shouldn't be returned to user
        skipPoint = true;
      }
      if (!skipPoint) {
         aMeasPointDataTmp[idx] = new MeasurePointData(
                                       outerTime, azimuth, zenith, distance,
                                       pointStatus, measPointStdDev);
      }
    }

    return aMeasPointDataTmp;
  }

  /**
   * Foreground point read, with neither bknd flag set.
   */
  private MeasurePointData[] readPoints(Ftp ftp, int aBuffer, Filter measureFilter)
                                   throws IOException, FtpException
  {
    return readPointData(ftp, aBuffer, measureFilter, false, false);
  }

  /**
   * Stops a point stream only; a tag-data stream is left running.
   */
  public synchronized void stopMeasurePoint()
                           throws TrackerException
  {
    stopMeasureInternal(false);
  }

  /**
   * Starts the bknd tag-data stream. It can run alongside the factory bknd stream because each has
   * its own socket, flags and argument file.
   */
  public synchronized void startBkndMeasure(MeasureCfg measureCfg, DataTag[] tags)
    throws TrackerException
  {
    startBkndMeasureInternal(measureCfg, tags, true, false);
  }

  public synchronized void startFactoryBkndMeasure(MeasureCfg measureCfg, DataTag[] tags)
    throws TrackerException
  {
    startBkndMeasureInternal(measureCfg, tags, true, true);
  }

  /**
   * Shared start for both bknd kinds. checkReady still refuses while a command or the foreground
   * stream is running, and each kind can have only one stream at a time. The two kinds upload to
   * different argument files, bkndmeas1.arg and bkndmeas2.arg, and prepareMeasure keeps a separate
   * cache slot for each, so starting one does not invalidate the other's cached arguments. Types,
   * filter and the running flag are set only after a 200 reply.
   */
  private synchronized void startBkndMeasureInternal(MeasureCfg measureCfg,
    DataTag[] tags, boolean isData, boolean isFactoryBknd)
    throws TrackerException
  {
    checkReady();
    
    String argFilHandle = "\\data\\bkndmeas1.arg";
    if (isFactoryBknd) {
      if (isFactoryBkndMeasuring())
        throw new InterfaceBusyException("Factory background measurements in progress");
      argFilHandle = "\\data\\bkndmeas2.arg";
    } else if (isBkndMeasuring())
        throw new InterfaceBusyException("Background measurements in progress");
    
    Object t2t = prepareMeasure(measureCfg, tags, true, isFactoryBknd, ftp, argFilHandle);
    int ftpResponse = sendBkndMeasureCommand(ftp, isFactoryBknd);
    if (200 != ftpResponse)
      throw responseError(ftp, ftpResponse);
    if ( isFactoryBknd ) {
      if (null != t2t) {
        factoryBkndMeasureTypes = (int[])t2t;
        factoryBkndMeasureFilter = measureCfg.getFilter();      
      }
      factoryBkndMeasureIsData = isData;
      factoryBkndMeasuring = true;
    } else {
      if (null != t2t) {
        bkndMeasureTypes = (int[])t2t;
        bkndMeasureFilter = measureCfg.getFilter();      
      }
      bkndMeasureIsData = isData;
      bkndMeasuring = true;
    }
  }
  
  private boolean isBkndMeasuring() {
    return bkndMeasuring;
  }

  private boolean isFactoryBkndMeasuring() {
    return factoryBkndMeasuring;
  }

  /**
   * Uses the same address encoding as sendMeasureCommand, with "1 " or "2 " after "bkndmeasure"
   * choosing the stream, e.g. "bkndmeasure 2 192,168,0,10,195,80". The socket goes into the
   * matching field only after the command returns, and on a socket error it is closed here.
   */
  private int sendBkndMeasureCommand(Ftp ftp, boolean isFactoryBknd)
          throws TrackerException {
    DatagramSocket bkndSocket = null;
    try {
      bkndSocket = new DatagramSocket();
      bkndSocket.setSoTimeout(5000);
      byte[] ipAddress = ftp.getIPAddress().getAddress();
      int port = bkndSocket.getLocalPort();
      int[] host = new int[4];
      for (int idx = 0; idx < 4; ++idx) {
        host[idx] = ipAddress[idx];
        if (host[idx] < 0) host[idx] += 256;
      }
      int ftpResponse = ftp.command("bkndmeasure "
        + ( isFactoryBknd ? "2 " : "1 " )
        + host[0] + ","
        + host[1] + ","
        + host[2] + ","
        + host[3] + ","
        + (port/256) + ","
        + (port%256),
        10000);
      if ( isFactoryBknd )
        factoryBkndMeasureSocket = bkndSocket;
      else
        bkndMeasureSocket = bkndSocket;
      return ftpResponse;
    } catch (SocketException ex) {
      if (null != bkndSocket)
        bkndSocket.close();
      throw new CommunicationException("measurement data exception");
    } catch (FtpException ex) {
      throw translateFtpException(ex);
    }
  }
  
  public  MeasureData[] readBkndMeasureData(int aBuffer)
                        throws TrackerException
  {
    return readBkndData(aBuffer, false);
  }

  public  MeasureData[] readFactoryBkndMeasureData(int aBuffer)
                        throws TrackerException
  {
    return readBkndData(aBuffer, true);
  }

  /**
   * Reads a batch from a bknd stream and restarts the whole batch when an FtpException escapes;
   * records received in the failed attempt are discarded. Each attempt claims and releases the
   * stream, so another reader can get in between attempts. An IOException is not retried.
   */
  private MeasureData[] readBkndData(int aBuffer, boolean isFactoryBknd)
                        throws TrackerException
  {
    MeasureData aMeasureData[] = null;
    boolean exceptionOccurred;
    do {
      exceptionOccurred = false;
      beginBkndRead(true, isFactoryBknd);
      try {
        if ( isFactoryBknd )
          aMeasureData =
            readBkndMeasurements(true, aBuffer, factoryBkndMeasureTypes, factoryBkndMeasureFilter);
        else
          aMeasureData =
            readBkndMeasurements(false, aBuffer, bkndMeasureTypes, bkndMeasureFilter);
      } catch(IOException ex) {
        throw new CommunicationException("measurement data exception");
      } catch(FtpException ex) {
        // FTP errors are retried
        exceptionOccurred = true;
      } finally {
        endBkndRead(isFactoryBknd);
      }
    } while(exceptionOccurred);
    return aMeasureData;
  }
  
  /**
   * Same claim logic as beginRead, applied to the flags of the chosen bknd stream.
   */
  private void beginBkndRead(boolean isData, boolean isFactoryBknd)
                     throws TrackerException
  {
    synchronized (this) {
      if (!isConnected())
        throw new NotConnectedException();
      else if ( isFactoryBknd ) {
        if (!isFactoryBkndMeasuring() || isData != factoryBkndMeasureIsData)
          throw new NoDataAvailableException();
        else if (factoryBkndReadInProgress)
          throw new InterfaceBusyException("Background read in progress");
	      factoryBkndReadInProgress = true;
      } else {
        if (!isBkndMeasuring() || isData != bkndMeasureIsData)
          throw new NoDataAvailableException();
        else if (bkndReadInProgress)
          throw new InterfaceBusyException("Background read in progress");
	      bkndReadInProgress = true;
      }
    }
  }

  /**
   * Blocks until a datagram arrives. The 5000 ms socket timeout raises SocketTimeoutException, an
   * InterruptedIOException. While still connected the wait simply restarts, but once ftp is null
   * the next timeout becomes IOException, so a reader blocked here ends within about 5 s of a
   * disconnect.
   */
  private void receivePacket(DatagramSocket aSocket, DatagramPacket aPacket)
                     throws IOException {
    while(true) {
      try {
        aSocket.receive(aPacket);
        return;
      } catch(InterruptedIOException iioException) {
        if (!isConnected())
          throw new IOException();
      }
    }
  }

  /**
   * Same record layout and sizes as readMeasurements, but received through the bknd or factory
   * bknd socket and its own buffer and packet fields, so it does not touch the foreground stream's
   * fields.
   */
  private MeasureData[] readBkndMeasurements(boolean isFactoryBknd, int measureArraySize, int[] tagTypesSizes, Filter measureFilter)
                        throws IOException, FtpException
  {
    MeasureData[] aMeastmp = new MeasureData[measureArraySize];
    for(int idxMeas = 0; idxMeas < measureArraySize; ++idxMeas) {
      ByteArrayInputStream tmp;
      if ( isFactoryBknd ) {
        if (measureFilter instanceof StdDevFilter) {
          factoryBkndMeasureBuffer = new byte[(8 * tagTypesSizes.length + 8) * 2];
        } else {
          factoryBkndMeasureBuffer = new byte[8 * tagTypesSizes.length + 8];
        }
        factoryBkndMeasurePacket = new DatagramPacket(factoryBkndMeasureBuffer,
                                                 factoryBkndMeasureBuffer.length);
        receivePacket(factoryBkndMeasureSocket, factoryBkndMeasurePacket);
        if (null == factoryBkndMeasurePacket)
          throw new IOException(); // shouldn't happen
        tmp = new ByteArrayInputStream(factoryBkndMeasurePacket.getData());
      } else {
        if (measureFilter instanceof StdDevFilter) {
          bkndMeasureBuffer = new byte[(8 * tagTypesSizes.length + 8) * 2];
        } else {
          bkndMeasureBuffer = new byte[8 * tagTypesSizes.length + 8];
        }
        bkndMeasurePacket = new DatagramPacket(bkndMeasureBuffer,
                                            bkndMeasureBuffer.length);
        receivePacket(bkndMeasureSocket, bkndMeasurePacket);
        if (null == bkndMeasurePacket)
          throw new IOException(); // shouldn't happen
        tmp = new ByteArrayInputStream(bkndMeasurePacket.getData());
      }
      DataInputStream aDataInputStream = new DataInputStream(tmp);
      Object value[] = new Object[tagTypesSizes.length];
      double outerTime = aDataInputStream.readInt() + aDataInputStream.readInt() / 1000000D;
      for(int idxType = 0; idxType < tagTypesSizes.length; ++idxType) {
        value[idxType] = readValue(aDataInputStream, tagTypesSizes[idxType]);
      }
      MeasureStdDev measStdDevs = null;
      if (measureFilter instanceof StdDevFilter) {
        Object stdDevVals[] = new Object[tagTypesSizes.length];
        for(int idx = 0; idx < tagTypesSizes.length; ++idx) {
          stdDevVals[idx] = readValue(aDataInputStream, tagTypesSizes[idx]);
        }
        measStdDevs = new MeasureStdDev(stdDevVals);
      }
      MeasureData mData = new MeasureData(outerTime, value, measStdDevs);
      aMeastmp[idxMeas] = mData;
    }
    return aMeastmp;
  }
  
  /**
   * Releases the claim under the monitor.
   */
  private void endBkndRead(boolean isFactoryBknd) {
    synchronized (this) {
      if ( isFactoryBknd )
        factoryBkndReadInProgress = false;
      else
        bkndReadInProgress = false;
    }
  }

  /**
   * Stops the bknd tag-data stream, and does nothing when that stream carries point data or is not
   * running.
   */
  public void stopBkndMeasure() throws TrackerException {
    stopBkndInternal(true, false);
  }

  public void stopFactoryBkndMeasure() throws TrackerException {
    stopBkndInternal(true, true);
  }

  /**
   * "bkndmeasure 1" or "bkndmeasure 2" without an address stops the matching stream. As in
   * stopMeasureInternal, I/O and no-response errors still close the socket and clear the running
   * flag, while other FtpExceptions leave the stream marked running.
   */
  private synchronized void stopBkndInternal(boolean isData, boolean isFactoryBknd)
    throws TrackerException {
    if (!isConnected())
      throw new NotConnectedException();
    else if ( isFactoryBknd ) {
      if (isFactoryBkndMeasuring() && isData == factoryBkndMeasureIsData) {
        try {
          ftp.command("bkndmeasure 2", 10000);
          factoryBkndMeasureSocket.close();
          factoryBkndMeasurePacket = null;
          factoryBkndMeasuring = false;
        } catch (FtpIOException ex) {
          factoryBkndMeasureSocket.close();
          factoryBkndMeasurePacket = null;
          factoryBkndMeasuring = false;
        } catch (FtpNoResponseException ex) {
          factoryBkndMeasureSocket.close();
          factoryBkndMeasurePacket = null;
          factoryBkndMeasuring = false;
        } catch (FtpException ex) {
          throw translateFtpException(ex);
        }
      }
    } else {
      if (isBkndMeasuring() && isData == bkndMeasureIsData) {
        try {
          ftp.command("bkndmeasure 1", 10000);
          bkndMeasureSocket.close();
          bkndMeasurePacket = null;
          bkndMeasuring = false;
        } catch (FtpIOException ex) {
          bkndMeasureSocket.close();
          bkndMeasurePacket = null;
          bkndMeasuring = false;
        } catch (FtpNoResponseException ex) {
          bkndMeasureSocket.close();
          bkndMeasurePacket = null;
          bkndMeasuring = false;
        } catch (FtpException ex) {
          throw translateFtpException(ex);
        }
      }
    }
  }

  public synchronized void startBkndMeasurePoint(MeasureCfg measureCfg)
                              throws TrackerException
  {
    startBkndPointInternal(measureCfg, false);
  }

  public synchronized void startFactoryBkndMeasurePoint(MeasureCfg measureCfg)
                              throws TrackerException
  {
    startBkndPointInternal(measureCfg, true);
  }

  /**
   * Builds the same six tags as pointTags in a fresh array and starts them as point data (isData
   * false), so only the point read and stop methods accept the stream.
   */
  private synchronized void startBkndPointInternal(MeasureCfg measureCfg, boolean isFactoryBknd)
                              throws TrackerException
  {
    DataTag[] tags = new DataTag[6];
    tags[0] = new DataTagDouble("target.corrected.azimuth.value");
    tags[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
    tags[2] = new DataTagDouble("target.corrected.zenith.value");
    tags[3] = new DataTagUnsigned16("target.corrected.zenith.status");
    tags[4] = new DataTagDouble("target.corrected.distance.value");
    tags[5] = new DataTagUnsigned16("target.corrected.distance.status");
    startBkndMeasureInternal(measureCfg, tags, false, isFactoryBknd);
  }

 /**
  * Unlike readBkndMeasureData, an FtpException here is translated and thrown instead of retried.
  */
 public MeasurePointData[] readBkndMeasurePointData(int aBuffer)
                           throws TrackerException
  {
    beginBkndRead(false, false);
    try {
      return readBkndPoints(ftp, false, aBuffer, bkndMeasureFilter);
    } catch(IOException ex) {
      throw new CommunicationException("measurement data exception");
    } catch(FtpException ex) {
      throw translateFtpException(ex);
    } finally {
      endBkndRead(false);
    }
 }

 public MeasurePointData[] readFactoryBkndMeasurePointData(int aBuffer)
                           throws TrackerException
  {
    beginBkndRead(false, true);
    try {
      return readBkndPoints(ftp, true, aBuffer, factoryBkndMeasureFilter);
    } catch(IOException ex) {
      throw new CommunicationException("measurement data exception");
    } catch(FtpException ex) {
      throw translateFtpException(ex);
    } finally {
      endBkndRead(true);
    }
 }

 public void stopBkndMeasurePoint()throws TrackerException
  {
    stopBkndInternal(false, false);
  }

 public void stopFactoryBkndMeasurePoint()throws TrackerException
  {
    stopBkndInternal(false, true);
  }

 private MeasurePointData[] readBkndPoints(Ftp ftp, boolean isFactoryBknd, int aBuffer, Filter measureFilter)
                                    throws IOException, FtpException
  {
    return readPointData( ftp, aBuffer, measureFilter, true, isFactoryBknd );
  }

  /**
   * Starts the async message channel, one channel at a time and only while no command or
   * foreground measurement runs. The device confirms with reply 228, not 200. On any other reply
   * or error the socket is closed and asyncSocket set back to null, because a non-null asyncSocket
   * is what isAsyncRunning reports as running.
   */
  public synchronized void startAsync() throws TrackerException
  {
    int[] host = new int[4];
    checkReady();
    if (isAsyncRunning())
      throw new InterfaceBusyException("Async already running");
    
    try {
      asyncSocket = new DatagramSocket();
      asyncSocket.setSoTimeout(5000);
  	  int port = asyncSocket.getLocalPort();
      byte ipAddress[] = ftp.getIPAddress().getAddress();
      for (int idx = 0; idx < 4; ++idx) {
        host[idx] = ipAddress[idx];
        if (host[idx] < 0) host[idx] += 256;
      }
      int ftpResponse = ftp.command("asyncmsg " + host[0] + "," + host[1]
                                    + "," + host[2] + "," + host[3] + ","
                                    + (port / 256) + "," + (port % 256), 10000);
      asyncStopping = false;
      asyncReading = false;
      if (228 != ftpResponse) {
          asyncSocket.close();
          asyncSocket = null;
          throw responseError(ftp, ftpResponse);
      }
    } catch (FtpException ex) {
  	  if (null != asyncSocket) {
        asyncSocket.close();
        asyncSocket = null;
      }
  	  throw translateFtpException(ex);
    } catch (IOException ex) {
  	  if (null != asyncSocket) {
        asyncSocket.close();
        asyncSocket = null;
      }
  	  throw new CommunicationException("IO Exception");
  	}
  }
  
  private boolean isAsyncRunning() {
    return null != asyncSocket;
  }
  
  /**
   * Downloads the status history file and keeps only entries that parse as Status. The Class
   * object is looked up once and cached in a static field, and readHistory compares it with
   * getClass for exact type equality.
   */
  public Status[] statusHistory() throws TrackerException
  {
    Object[] altmp = readHistory("\\message\\stathst.dat",
      null == statusClass ? ( statusClass = classForName("smx.tracker.Status")) : statusClass );
    int arraySize = altmp.length;
    Status[] res = new Status[arraySize];
    for(int idx = 0; idx < arraySize; ++idx)
      res[idx] = (Status)altmp[idx];
    return res;
  }
  /**
   * Same pattern for the event history file and Change entries.
   */
  private Change[] changeHistory() throws TrackerException
  {
    Object[] altmp = readHistory("\\message\\eventhst.dat",
      null == changeClass ? ( changeClass = classForName("smx.tracker.Change")) : changeClass );
    int arraySize = altmp.length;
    Change[] res = new Change[arraySize];
    for(int idx = 0; idx < arraySize; ++idx)
      res[idx] = (Change)altmp[idx];
    return res;
  }
  
  /**
   * checkReady runs first, so stopping the async channel fails with InterfaceBusyException while a
   * command or foreground measurement runs. The call returns silently if no channel is open. I/O
   * and no-response errors still close and drop the socket.
   */
  public synchronized void stopAsync() throws TrackerException
  {
    checkReady();
    if (!isAsyncRunning()) return;
    
    try {
      ftp.command("asyncmsg", 1000);
  	  asyncSocket.close();
      asyncSocket = null;
  	  asyncPacket = null;
    } catch (FtpIOException ex) {
      asyncSocket.close();
      asyncSocket = null;
  	  asyncPacket = null;
    } catch (FtpNoResponseException ex) {
      asyncSocket.close();
      asyncSocket = null;
  	  asyncPacket = null;
    } catch (FtpException ex) {
  	  throw translateFtpException(ex);
    }
  	
  }
  
  /**
   * Waits for the next async message. The first line of each datagram is parsed, and the loop
   * repeats until a line parses into a message or asyncStopping becomes true, in which case null
   * is returned. An IOException from receivePacket, such as after a disconnect, becomes
   * NoDataAvailableException. asyncReading marks the reader under the monitor, and on the way out
   * the finally block waits on the monitor for as long as asyncStopping is set.
   */
  public AsyncMsg readAsyncMsg() throws TrackerException
  {
    String line = null;
    AsyncMsg res = null;
    synchronized (this)
    {
      if(!isAsyncRunning())
        throw new NoDataAvailableException();
      asyncReading = true;
    }
    try
    {
      while((line == null || res == null) && !asyncStopping)
        try
        {
          asyncBuffer = new byte[256];
          asyncPacket = new DatagramPacket(asyncBuffer, asyncBuffer.length);
          receivePacket(asyncSocket, asyncPacket);
          ByteArrayInputStream tmp = new ByteArrayInputStream(asyncPacket.getData());
          asyncReader = new BufferedReader(new InputStreamReader(tmp));
          line = asyncReader.readLine();
          res = parseMessage(line);
        }
        catch(InterruptedIOException iioException) { }
        catch(IOException ioException)
        {
          throw new NoDataAvailableException();
        }

    } finally
    {
      synchronized(this)
      {
        asyncReading = false;
        do
        {
          if(!asyncStopping)
            break;
          try
          {
            wait();
          }
          catch(InterruptedException iException) { }
        } while(true);
      }
    }
    return res;
  }

  /**
   * Same pattern for the diagnostic history file and Diagnostic entries.
   */
  public Diagnostic[] diagnosticHistory()
                      throws TrackerException
  {
    Object altmp[] = readHistory("\\message\\diaghst.dat",
      null == diagnosticClass ? ( diagnosticClass = classForName("smx.tracker.Diagnostic")) : diagnosticClass);
    int arraySize = altmp.length;
    Diagnostic aDiagnostic[] = new Diagnostic[arraySize];
    for(int idx = 0; idx < arraySize; ++idx)
      aDiagnostic[idx] = (Diagnostic)altmp[idx];
    return aDiagnostic;
  }
  
  /**
   * Downloads a history file line by line and returns the parsed messages whose class is exactly
   * outType. The download must open with 150. An FtpNoResponseException while reading is taken as
   * the end of the data, and lines that fail with DataFormatException are skipped. The finally
   * block always ends the transfer and expects 226, and a bad reply there replaces any earlier
   * exception. An empty result throws NoDataAvailableException instead of returning an empty
   * array.
   */
  private Object[] readHistory(String fileName, Class outType)
    throws TrackerException
  {
    ArrayList outObjects = null;
    TrackerException exception = null;
    
    checkReady();
    try {
      
      outObjects = new ArrayList();
      int ftpResponse = ftp.receiveStart(fileName);
      if (150 != ftpResponse)
        throw responseError(ftp, ftpResponse);
      try {
        String inRec = null;
        while (null != (inRec = ftp.receiveLine())) {
          try {
            AsyncMsg outObjTmp = parseMessage(inRec);
            if (outType == outObjTmp.getClass()) {
              outObjects.add(outObjTmp);
            }
          } catch (DataFormatException exP) {
            // Bad formatted records are just ignored
          }
        }
      } catch (FtpNoResponseException ex) {
      // eof reached
      }
      
    } catch (FtpException ex) {
  	  exception = translateFtpException(ex);
    } finally {
      try {
        int ftpResponse = ftp.receiveEnd();
        if (226 != ftpResponse)
          exception = responseError(ftp, ftpResponse);

      } catch (FtpException ex) {
        if (null == exception)
          exception = translateFtpException(ex);
      }
    }
    if (null != exception) throw exception;
    if (null == outObjects || 0 == outObjects.size())
      throw new NoDataAvailableException();
    return outObjects.toArray();
  }
  
  /**
   * Dispatches on the first character of the first token: 65 'A' is an alarm, 68 'D' a diagnostic,
   * 69 'E' a change and 83 'S' a status. An unknown letter, an empty line, or a line that runs out
   * of tokens inside a parser all end as DataFormatException.
   */
  private AsyncMsg parseMessage(String line) throws TrackerException {
    AsyncMsg res = null;
    StringTokenizer tokenizer = null;
    tokenizer = new StringTokenizer(line);
    try {
      switch(tokenizer.nextToken().charAt(0)) {
        case 65:
          res = parseAlarm(line, tokenizer);
          break;
        case 68:
          res = parseDiagnostic(line, tokenizer);
          break;
        case 69:
          res = parseChange(line, tokenizer);
          break;
        case 83:
          res = parseStatus(line, tokenizer);
          break;
        default:
        throw new NoSuchElementException();
      }
    } catch (NoSuchElementException ex) {
      throw new DataFormatException();
    }
    return res;
  }

  /**
   * Parses a hex code followed by two parameters, a task, a decimal value and a hex status. The
   * type comes from DIAGNOSTIC_TYPES indexed by the code, with 0 for codes outside the table; code
   * "7" gives type 4. The message text is rebuilt as "Code=7 Param1=... Param2=... Task=..." and
   * replaces the original line.
   */
  private Diagnostic parseDiagnostic(String line, StringTokenizer tokenizer)
  {
  	int code = Integer.parseInt(tokenizer.nextToken(), 16);
    int type = 0;
    if (code >= 0 && code < DIAGNOSTIC_TYPES.length) {
      type = DIAGNOSTIC_TYPES[code];
    }
    line = "Code=" + code + " ";
    line += "Param1=" + tokenizer.nextToken() + " ";
    line += "Param2=" + tokenizer.nextToken() + " ";
    line += "Task=" + tokenizer.nextToken();
    double value = Double.parseDouble(tokenizer.nextToken());
    int status = Integer.parseInt(tokenizer.nextToken(), 16);
    return new Diagnostic(type, value, status, line);
  }
  
  
  /**
   * Only the low byte of the hex code is used to index CHANGE_TYPES, so "101" and "01" both give
   * index 1 and type 2. The decimal value is read according to the type: for type 1 it is true
   * when 1, for type 2 true when 0, type 3 gives a distance mode, and type 4 a target type, or
   * null if the code is unknown. Other types keep a null value, and the original line is kept as
   * the message.
   */
  private Change parseChange(String line, StringTokenizer tokenizer)
  {
  	int code = Integer.parseInt(tokenizer.nextToken(), 16) & 0xff;
    int type;
    if (code >= 0 && code < CHANGE_TYPES.length) {
      type = CHANGE_TYPES[code];
    } else {
      type = 0;
    }
    int tmpValue = Integer.parseInt(tokenizer.nextToken());
    Object value = null;
    switch(type) {
      case 1:
        value = Boolean.valueOf(1 == tmpValue);
        break;
      case 2:
        value = Boolean.valueOf(0 == tmpValue);
        break;
      case 3:
        value = distanceModeFromCode((int)tmpValue);
        break;
      case 4:
        try {
          value = targetTypeFromCode((int)tmpValue);
        } catch (TrackerException ex) {
          value = null;
        }
        break;
    }
    double tmpValue2 = Double.parseDouble(tokenizer.nextToken());
    int status = Integer.parseInt(tokenizer.nextToken(), 16);
    return new Change(type, tmpValue2, status, line, value);
  }
  
  /**
   * Status lines carry a hex code, an on/off word, a value and a hex status. "on" in any case
   * gives true. The low byte of the code indexes STATUS_TYPES, so code "3" gives type 21, and
   * codes outside the table give 0.
   */
  private Status parseStatus(String line, StringTokenizer tokenizer)
  {
  	int code = Integer.parseInt(tokenizer.nextToken(), 16) & 0xff;
    String state = tokenizer.nextToken();
    double value = Double.parseDouble(tokenizer.nextToken());
    int status = Integer.parseInt(tokenizer.nextToken(), 16);
    boolean bValue = (0 == state.compareToIgnoreCase("on"));
    int type;
    if (code >= 0 && code < STATUS_TYPES.length) {
      type = STATUS_TYPES[code];
    } else {
      type = 0;
    }
    return new Status(type, bValue, value, status, line);
  }
  
  /**
   * Alarm numbers are decimal, unlike the hex codes of the other message kinds.
   */
  private Alarm parseAlarm(String line, StringTokenizer tokenizer)
  {
  	int alarmnumber = Integer.parseInt(tokenizer.nextToken());
    String state = tokenizer.nextToken();
    double value = Double.parseDouble(tokenizer.nextToken());
    int status = Integer.parseInt(tokenizer.nextToken(), 16);
    boolean bValue = (0 == state.compareToIgnoreCase("on"));
    return new Alarm(alarmnumber, bValue, value, status, line);
  }
  
  /**
   * Same pattern for the alarm history file and Alarm entries.
   */
  public Alarm[] alarmHistory()
                 throws TrackerException
  {
    Object altmp[] = readHistory("\\message\\alarmhst.dat",
      null == alarmClass ? ( alarmClass = classForName("smx.tracker.Alarm")) : alarmClass );
    int arraySize = altmp.length;
    Alarm aAlarm[] = new Alarm[arraySize];
    for(int idx = 0; idx < arraySize; ++idx)
      aAlarm[idx] = (Alarm)altmp[idx];
    return aAlarm;
  }
  
  /**
   * Writes tag values in two uploads: the tag names go to the argument file through
   * sendSingleArgs, then the values go as binary to the data file. values is parallel to tags, and
   * each element must be the boxed type sendValue casts to for its tag (Short, Integer, Long or
   * Double); otherwise a ClassCastException escapes. The finally block always ends the upload and
   * expects 226, and a bad reply there replaces an earlier error.
   */
  public synchronized void writeOneTimeData(DataTag[] tags, Object[] values)
    throws TrackerException {
    
    TrackerException exception = null;
    checkReady();
    sendSingleArgs(tags);
    try {
      
      int ftpResponse = ftp.sendStart("\\data\\singlbin.dat");
      if (150 != ftpResponse)
        throw responseError(ftp, ftpResponse);
      
    } catch (FtpException ftpException) {
      throw translateFtpException(ftpException);
    }
    int[] type = tagTypes(tags);
    try {
      
      for (int idx = 0; idx < tags.length; ++idx)
        sendValue(values[idx], type[idx]);
      
    } catch (FtpException ex) {
      
      exception = translateFtpException(ex);
      
    } finally {
      try {
        int ftpResponse;
        ftpResponse = ftp.sendEnd(10000);
        if (226 != ftpResponse)
          exception = responseError(ftp, ftpResponse);
      } catch (FtpException ex) {
        if (null == exception)
          exception = translateFtpException(ex);
      }
    }
    if (null != exception) throw exception;
  }
  
  /**
   * Writes one value as a fixed 8-byte slot, mirroring readValue. Unsigned 8 takes 1 + 1 + 2 + 4
   * bytes, unsigned 16 takes 2 + 2 + 4, unsigned 32 takes 4 + 4 and a double 8, with zero padding
   * after the value. An unsigned 8 value of 200 is narrowed to the byte 0xC8. Unknown codes write
   * nothing.
   */
  private void sendValue(Object value, int type) throws FtpException {
    switch(type) {
      case 1:
        byte byteVal = (byte)((Short)value).shortValue();
        ftp.sendByte(byteVal);
        byteVal = 0;
        ftp.sendByte(byteVal);
        short shortVal = 0;
        ftp.sendUnsignedShort(shortVal);
        int intVal = 0;
        ftp.sendUnsignedInt(intVal);
        break;
      case 2:
        ftp.sendUnsignedShort(((Integer)value).intValue());
        short intVal1 = 0;
        ftp.sendUnsignedShort(intVal1);
        int longVal = 0;
        ftp.sendUnsignedInt(longVal);
        break;
      case 3:
        ftp.sendUnsignedInt(((Long)value).longValue());
        int longVal2 = 0;
        ftp.sendUnsignedInt(longVal2);
        break;
      case 4:
        ftp.sendDouble(((Double)value).doubleValue());
        break;
      default:
      break;
    }
  }
  
  /**
   * Reads current tag values: the names go up through sendSingleArgs, then the binary data file
   * comes back with one 8-byte slot per tag in tag order. Because it calls checkReady, it fails
   * while a command or foreground measurement runs, and so does every status query built on it.
   * The result holds readValue's boxed types, so callers cast to Short, Integer, Long or Double by
   * tag type.
   */
  public synchronized Object[] readOneTimeData(DataTag[] tags)
    throws TrackerException {
    
    TrackerException exception = null;
    checkReady();
    sendSingleArgs(tags);
    Object[] values = new Object[tags.length];
    int[] type = tagTypes(tags);
    try {
      
      int ftpResponse = ftp.receiveStart("\\data\\singlbin.dat");
      if (150 != ftpResponse)
        throw responseError(ftp, ftpResponse);
      
    } catch (FtpException ftpException) {
      throw translateFtpException(ftpException);
    }
    try {
      
      for (int idx = 0; idx < tags.length; ++idx)
        values[idx] = readValue(ftp, type[idx]);
      
    } catch (FtpException ex) {
      
      exception = translateFtpException(ex);
      
    } finally {
      try {
        int ftpResponse;
        ftpResponse = ftp.receiveEnd();
        if (226 != ftpResponse)
          exception = responseError(ftp, ftpResponse);
      } catch (FtpException ex) {
        if (null == exception)
          exception = translateFtpException(ex);
      }
    }
    if (null != exception) throw exception;
    return values;
  }

  /**
   * Uploads the tag names one per line with no key prefix, unlike the tag= lines of measurement
   * arguments. The upload is always closed in finally, and the first error is the one thrown.
   */
  private void sendSingleArgs(DataTag[] tags) throws TrackerException {
    TrackerException exception = null;
    try {
      
      int ftpResponse = ftp.sendStart("\\data\\single.arg");
      if (150 != ftpResponse)
        throw responseError(ftp, ftpResponse);
      
    } catch (FtpException ftpException) {
      throw translateFtpException(ftpException);
    }
    try {
      
      for (int idx = 0; idx < tags.length; ++idx)
        ftp.sendLine(tags[idx].getName());

    } catch (FtpException ex) {
      
      exception = translateFtpException(ex);
      
    } finally {
      try {
        int ftpResponse;
        ftpResponse = ftp.sendEnd(10000);
        if (226 != ftpResponse && null == exception) {
          exception = responseError(ftp, ftpResponse);
        }
      } catch (FtpException ex) {
        if (null == exception)
          exception = translateFtpException(ex);
      }
    }
    if (null != exception) throw exception;
  }
  
  /**
   * Same 8-byte slot decoding as the datagram version, read from the open Ftp download instead.
   */
  private Object readValue(Ftp ftp, int type) throws FtpException {
    Object res = null;
    switch(type) {
      case 1:
        short byte1 = ftp.receiveByte();
        byte1 &= 255;
        Short value1 = new Short(byte1);
        res = value1;
        ftp.receiveSkip(7);
        break;
      
      case 2:
        Integer value2 = new Integer(ftp.receiveUnsignedShort());
        res = value2;
        ftp.receiveSkip(6);
        break;
      
      case 3:
        Long value3 = new Long(ftp.receiveUnsignedInt());
        res = value3;
        ftp.receiveSkip(4);
        break;
      case 4:
        Double value4 = new Double(ftp.receiveDouble());
        res = value4;
        break;
      default:
      break;
    }
    return res;
  }
  
  public boolean connected() throws TrackerException
  {
    return isConnected();
  }

  /**
   * State 2 is TargetState.TARGET_PRESENT, so a marginal target (1) counts as absent.
   */
  public boolean targetPresent() throws TrackerException
  {
    DataTag[] tag = new DataTag[1];
    tag[0] = new DataTagUnsigned32("target.state");
    Object tmtp[] = readOneTimeData(tag);
    return ((Long)tmtp[0]).intValue() == 2;
  }
  
  /**
   * True only when all three corrected statuses are 0, that is, no status bit at all is set.
   */
  public boolean targetLocationValid() throws TrackerException
  {
    DataTag[] tag = new DataTag[3];
    tag[0] = new DataTagUnsigned16("target.corrected.azimuth.status");
    tag[1] = new DataTagUnsigned16("target.corrected.zenith.status");
    tag[2] = new DataTagUnsigned16("target.corrected.distance.status");
    Object tmtp[] = readOneTimeData(tag);
    return ((Integer)tmtp[0]).intValue() == 0 && ((Integer)tmtp[1]).intValue() == 0 && ((Integer)tmtp[2]).intValue() == 0;
  }
  
  /**
   * Only MotorState.ON (1) counts as on.
   */
  public boolean motorsOn()throws TrackerException
  {
    DataTag[] tag = new DataTag[1];
    tag[0] = new DataTagUnsigned32("servo.motor_state.current");
    Object tmtp[] = readOneTimeData(tag);
    return ((Long)tmtp[0]).intValue() == 1;
  }
  
  public boolean initialized() throws TrackerException{
    return this.initialized(true);
  }
  
  /**
   * Returns false when the motor state is anything other than OFF (0) or ON (1). It also returns
   * false when the position sensor status has DATA_NOT_INITIALIZED (0x20), or when either encoder
   * status has DATA_ERROR (1) or DATA_NOT_INITIALIZED. With considerWarmUp false, one more read
   * must show a zero status on the zero-correction time tag.
   */
  public boolean initialized(boolean considerWarmUp) throws TrackerException
  {
    DataTag[] tag = new DataTag[4];
    tag[0] = new DataTagUnsigned32("servo.motor_state.current");
    tag[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
    tag[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
    tag[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
    
    Object tmtp[] = readOneTimeData(tag);
    if(((Long)tmtp[0]).longValue() != 0 && ((Long)tmtp[0]).longValue() != 1)
      return false;
    if((((Integer)tmtp[1]).intValue() & 0x20) != 0)
      return false;
    if((1 & ((Integer)tmtp[2]).intValue()) != 0 || (0x20 & ((Integer)tmtp[2]).intValue()) != 0 ||
       (1 & ((Integer)tmtp[3]).intValue()) != 0 || (0x20 & ((Integer)tmtp[3]).intValue()) != 0)
      return false;
    if ( ! considerWarmUp ) {
    	DataTag[] tag1 = new DataTag[1];
    	tag1[0] = new DataTagUnsigned16("system.zero_correct.time.status" );  
		Object tmtp1[] = readOneTimeData(tag1);
		if ( ( (Integer) tmtp1[0]).intValue() != 0) 
		return false;
    }
    return true;
  }
    
  /**
   * TrackingMode.ON is 0, so the comparison is with 0 rather than 1.
   */
  public boolean trackingOn()throws TrackerException
  {
    DataTag[] tag = new DataTag[1];
    tag[0] = new DataTagUnsigned32("servo.tracking_mode");
    Object tmtp[] = readOneTimeData(tag);
    return ((Long)tmtp[0]).intValue() == 0;
  }

  /**
   * admCapable, admOnlyCapable, interferometerCapable and levelCapable return flags set during
   * connect, without reading the device.
   */
  public boolean admCapable()throws TrackerException{
    return admInstalled;
  }

  public boolean admOnlyCapable(){
      return admOnlyInstalled;
  }

  public boolean interferometerCapable()throws TrackerException{
    return ifmInstalled;
  }

  public boolean levelCapable() throws TrackerException{
    return levelInstalled;
  }
  
  /**
   * Reads the distance mode code and maps it with distanceModeFromCode.
   */
  public DistanceMode distanceMeasureMode() throws TrackerException{
    DataTag[] tag = new DataTag[1];
    tag[0] = new DataTagUnsigned32("system.distance_mode");
    Object tmtp[] = readOneTimeData(tag);
    return distanceModeFromCode((int)((Long)tmtp[0]).longValue());
  }

  /**
   * Codes follow the DistanceMeasureMode constants: 0 USER_SPECIFIED, 1 IFM_ONLY, 2 IFM_SET_BY_ADM
   * and 3 ADM_ONLY. Any other code falls back to InterferometerOnly instead of failing.
   * parseChange uses the same mapping.
   */
  private DistanceMode distanceModeFromCode(int code){
    DistanceMode idisttype = null;
    switch(code) {
      case 0:
        idisttype = new UserSpecifiedDistance();
        break;
      
      case 1:
        idisttype = new InterferometerOnly();
        break;
      case 2:
        idisttype = new InterferometerSetByADM();
        break;
      case 3:
        idisttype = new ADMOnly();
        break;
      default:
        idisttype = new InterferometerOnly();
      break;
    }
    return idisttype;
  }

  public TargetType targetType()throws TrackerException{
    DataTag[] tag = new DataTag[1];
    tag[0] = new DataTagUnsigned32("target.type");
    Object tmtp[] = readOneTimeData(tag);
    return targetTypeFromCode((int)((Long)tmtp[0]).longValue());
  }
  
  /**
   * Codes follow TypeOfTarget, and SMR_USER (4) comes back with diameter 0. The fixed diameters
   * here are the centres of the bands changeTargetType accepts. Unknown codes throw, which
   * parseChange turns into a null value.
   */
  private TargetType targetTypeFromCode(int code) throws TrackerException {
    switch(code) {
      case 0:
        return new SMRTargetType(0.0381);
      
      case 2:
        return new SMRTargetType(0.0127);
      
      case 3:
        return new SMRTargetType(0.022225);
      
      case 4:
        return new SMRTargetType(0);
      
      case 1:
        return new MirrorTargetType();
      case 5:
        return new WindowedSMRTargetType(0.03810);
      case 6:
        return new WindowedSMRTargetType(0.022225);
      default:
        throw new UnsupportedFeatureException("Target type not supported.");
    }
  }

  /**
   * 1 is FBSightMode.BACKSIGHT.
   */
  public boolean backsightOrientation()throws TrackerException{
    DataTag[] tag = new DataTag[1];
    tag[0] = new DataTagUnsigned32("system.orientation");
    Object tmtp[] = readOneTimeData(tag);
    return ((Long)tmtp[0]).intValue() == 1;
  }

  /**
   * Runs the level command first, allowing 120 s, and then reads the tilt values it produced. An
   * error bit (1) on any axis is checked before an inaccurate bit (2), so when both appear, even
   * on different axes, the result is "Level error".
   */
  public LevelData measureLevel()throws TrackerException{
    double rz = 0.0D;
    double ry = 0.0D;
    double rx = 0.0D;
    if(!levelInstalled)
      throw new UnsupportedFeatureException("Level not installed");
    trackerCommand("level run", 120 * 1000);
    DataTag[] tag = new DataTag[6];
    tag[0] = new DataTagDouble("fine_level.tilt.rx.value");
    tag[1] = new DataTagUnsigned16("fine_level.tilt.rx.status");
    tag[2] = new DataTagDouble("fine_level.tilt.ry.value");
    tag[3] = new DataTagUnsigned16("fine_level.tilt.ry.status");
    tag[4] = new DataTagDouble("fine_level.tilt.rz.value");
    tag[5] = new DataTagUnsigned16("fine_level.tilt.rz.status");
    Object tmtp[] = readOneTimeData(tag);
    int rxStatus = ((Integer)tmtp[1]).intValue();
    int ryStatus = ((Integer)tmtp[3]).intValue();
    int rzStatus = ((Integer)tmtp[5]).intValue();
    if((rxStatus & 0x1) != 0 || (ryStatus & 0x1) != 0 || (rzStatus & 0x1) != 0)
      throw new InternalDeviceFailureException("Level error");
    if((rxStatus & 0x2) != 0 || (ryStatus & 0x2) != 0 || (rzStatus & 0x2) != 0)
      throw new InternalDeviceFailureException("Level inaccurate");
    rx = ((Double)tmtp[0]).doubleValue();
    ry = ((Double)tmtp[2]).doubleValue();
    rz = ((Double)tmtp[4]).doubleValue();
    return new LevelData(rx, ry, rz);
  }

  /**
   * A count of zero means no sensor and is reported before any status bit. The bits are then
   * checked in the order DATA_DISABLED (0x80), DATA_INACCURATE (2), DATA_ERROR (1), and the first
   * one set decides the message.
   */
  public MaterialTemperatureData measureMaterialTemperature()throws TrackerException{
    double mattemp = 0.0D;
    int mnumber = 0;
    int status = 0;
    DataTag[] tag = new DataTag[3];
    tag[0] = new DataTagDouble("weather.current.ext_material.value");
    tag[1] = new DataTagUnsigned16("weather.current.ext_material.status");
    tag[2] = new DataTagUnsigned32("weather.current.ext_material.count");
    Object tmtp[] = readOneTimeData(tag);
    mattemp = ((Double)tmtp[0]).doubleValue();
    status = ((Integer)tmtp[1]).intValue();
    mnumber = (int)((Long)tmtp[2]).longValue();
    if(mnumber == 0)
      throw new InternalDeviceFailureException("Sensor not found");
    if((status & 0x80) != 0)
      throw new InternalDeviceFailureException("Sensor disabled");
    if((status & 0x2) != 0)
      throw new InternalDeviceFailureException("Sensor inaccurate");
    if((status & 0x1) != 0)
      throw new InternalDeviceFailureException("Sensor error");
    return new MaterialTemperatureData(mattemp, mnumber);
  }

  /**
   * Starts an application by reflection. The first start fixes localSource from its record; when a
   * later start needs the other source, all cached jars are closed and a new JarClassLoader
   * replaces the old one, so classes from the previous source are not reused. An application
   * already running is refused. setAppName opens or downloads the jars, the class must have a
   * public constructor taking String, Tracker and JFrame, and the record is marked running with
   * the new instance. Reflection and jar failures are printed and wrapped in
   * ApplicationFailedException.
   */
  public TrackerApp startApplication(String strAppName,
                                     String strParams,
                                     Tracker trkInstance,
                                     JFrame parent)
                    throws TrackerException
  {
    TrackerApp trkApp = null;
    Class constArguments[] = {
      null, null, null };
    Object objArguments[] = {
      null, null, null
    };

    checkReady();

    AppRec appRec = findAppRec(strAppName);

    if(false == localSourceInitialized) {
      // init only once
      localSource = appRec.readFromLocal;
      localSourceInitialized = true;
    }
    // switching between local and firmware jars drops the cached jars
    if(localSource != appRec.readFromLocal) {
      clearJarCache();
      classLoader = null;
      classLoader = new JarClassLoader();
      localSource = appRec.readFromLocal;
    }
    if(appRec.isSet())
       throw new ApplicationFailedException("Application already running");
    try {
      classLoader.setAppName(strAppName);
      Class appClass = classLoader.loadClass(appRec.fullQualifiedName);
      // The parameter Class objects are cached in static fields on first use.
      constArguments[0] = null == stringClass ? ( stringClass = classForName("java.lang.String")) : stringClass;
      constArguments[1] = null == trackerClass ? ( trackerClass = classForName("smx.tracker.Tracker")) : trackerClass;
      constArguments[2] = null == jFrameClass ? ( jFrameClass = classForName("javax.swing.JFrame")) : jFrameClass;
      Constructor constructor = appClass.getConstructor(constArguments);
      objArguments[0] = strParams;
      objArguments[1] = trkInstance;
      objArguments[2] = parent;
      trkApp = (TrackerApp)constructor.newInstance(objArguments);
      // The loop finds the first record with this name, the same one findAppRec returned, and set
      // stores that same object back into the list.
      for(int idx = 0; idx < appRecords.size(); ++idx) {
        AppRec currRec = (AppRec)appRecords.get(idx);
        if (currRec.appName.equals(strAppName)) {
          currRec.set(trkApp);
          appRecords.set(idx, currRec);
          return trkApp;
        }
      }
      return trkApp;
    } catch (FtpException e) {
      PrintException.print( e );
      throw new ApplicationFailedException("Could not invoke application");
    } catch (ClassNotFoundException e) {
      PrintException.print( e );
      throw new ApplicationFailedException(e.getMessage());
    } catch (IllegalAccessException e) {
      PrintException.print( e );
      throw new ApplicationFailedException("Illegal access");
    } catch (InstantiationException e) {
      PrintException.print( e );
      throw new ApplicationFailedException("Instantiation failed");
    } catch (NoSuchMethodException e) {
      PrintException.print( e );
      throw new ApplicationFailedException("Could not get constructor");
    } catch (InvocationTargetException e) {
      PrintException.print( e );
      throw new ApplicationFailedException("Could not invoke application");
    }
  }

  /**
   * Parses the device's capability file section by section. An [APPS] line such as: Name,
   * pkg.Main, "a.jar" "b.jar" becomes an AppRec whose firmware jar list in slot 0 holds the names
   * between the quotes. An [OPTIONAL HARDWARE] line needs three space-separated tokens, where the
   * first names IFM, ADM or LEVEL and the third is 0 or 1. Other sections are skipped. A section
   * ends at a blank line, a line with '[', or the end of the file.
   */
  private void loadCapabilities() throws TrackerException{
    int ftpResponseCode = 0;
    String readStr = "";
    String tmpStr1 = "";
    appRecords = new LinkedList();
    StringTokenizer stokenizer = null;
    try {
      ftpResponseCode = ftp.receiveStart("\\signatur\\capability.dat");
      if (150 != ftpResponseCode)
        throw responseError(ftp, ftpResponseCode);
    } catch (FtpException ftpEx) {
      throw translateFtpException(ftpEx);
    }
    try {
      readStr = ftp.receiveLine();
      while (readStr != null)
      {
        int index = readStr.indexOf('[');
        // A line containing '[' is a header, and its name is the text from the second character up
        // to ']'. When an inner loop stops at the next header, readStr still holds that line, so
        // the outer loop treats it as a header without reading a new line.
        if(index != -1) {
          tmpStr1 = readStr.substring(1, readStr.indexOf(']'));
          if(tmpStr1.toUpperCase(Locale.ENGLISH).equals("APPS")) {
            // process Apps section
            String appName = "";
            String fullQListName = "";
            String jarFileListName = "";
            String[] tmpSJarName = null;

            readStr = ftp.receiveLine();
            while(readStr != null && !readStr.equals("") &&
                  readStr.indexOf('[') == -1) {
              stokenizer = new StringTokenizer(readStr, ",");
              appName = stokenizer.nextToken().trim();
              fullQListName = stokenizer.nextToken().trim();
              jarFileListName = stokenizer.nextToken().trim();
              // pick up the individual quoted jar file names
              StringTokenizer jarTokenizer =
                new StringTokenizer(jarFileListName, " ");
              int jarNumber = jarTokenizer.countTokens();
              tmpSJarName = new String[jarNumber];
              for(int idx = 0; idx < jarNumber; ++idx) {
                // using space to tokenize
                tmpStr1 = jarTokenizer.nextToken().trim();
                tmpSJarName[idx] = tmpStr1.substring(1, tmpStr1.indexOf('"', 1));

              }
              Object jarSet[] = new Object[2];
              jarSet[0] = tmpSJarName;
              AppRec appRec = new AppRec( appName, fullQListName, jarSet, false );
              appRecords.add(appRec);
              readStr = ftp.receiveLine();
            }
          }
          // Reading what the optional Hardware Tracker has installed
          else if(tmpStr1.toUpperCase(Locale.ENGLISH).equals("OPTIONAL HARDWARE")) {
            String hardwareName = "";
            boolean tkInst = false;
            String opt1Name = null;
            readStr = ftp.receiveLine();

            while (readStr != null && !readStr.equals("") && readStr.indexOf('[') == -1) {
              stokenizer = new StringTokenizer(readStr, " ");
              hardwareName = stokenizer.nextToken().trim().toUpperCase(Locale.ENGLISH);
              stokenizer.nextToken();
              opt1Name = stokenizer.nextToken().trim();
              // A flag that is neither 0 nor 1 keeps the tkInst value from the previous line.
              if(opt1Name.equals("0"))  // not installed
                tkInst = false;
              else if(opt1Name.equals("1")) // installed
                tkInst = true;
              if(hardwareName.equals("IFM"))
                ifmInstalled = tkInst;  //is installed interferometer
              else if(hardwareName.equals("ADM"))
                admInstalled = tkInst;  // is installed ADM
              else if(hardwareName.equals("LEVEL"))
                levelInstalled = tkInst; // is installed Level
              readStr = ftp.receiveLine();
            }
          }
          else {
            // skip the lines of any other section
            readStr = ftp.receiveLine();
            while(readStr != null && !readStr.equals("") && readStr.indexOf('[') == -1) {
                readStr = ftp.receiveLine();
            }
          }
        }
        else
          readStr = ftp.receiveLine();
      }
    } catch (FtpException ftpEx) {
      // A read error stops parsing but keeps what was already parsed. The transfer is still ended
      // in finally, and the local apps file is still merged in.
      PrintException.print(ftpEx);
    } finally {
      try {
        ftpResponseCode = ftp.receiveEnd();
      }
      catch (FtpException ftpEx) {  // we are ignoring in case of any exception
      }
    }    
    // add the applications listed in the local apps file
    loadAppsFile();
  }
  
  /**
   * Merges the local apps file, found under the directory from findInstallDir, into appRecords.
   * Each line needs four comma-separated fields, e.g. Name, pkg.Main, "x.jar", LoadFirst=true, and
   * jar names are taken from between the quotes and prefixed with /apps/. A name already known
   * from the firmware gets this list in slot 1 and readFromLocal set from LoadFirst; an unknown
   * name is added as a local-only record. A missing file or read error leaves appRecords as the
   * firmware built it.
   */
  private void loadAppsFile() {
    String appName = "";
    String fullQListName = "";
    String jarFileListName = "";
    String options = "";
    String tmpStr1 = "";
    String optStr = "";
    String[] tmpSJarName = null;
    boolean LoadFirst = false;
    StringTokenizer tokenizer = null;
    String readStr = "";
    int index = 0;

    localJarPath = findInstallDir();
    try {
      BufferedReader br = new BufferedReader(new FileReader( localJarPath + "/apps/Apps.txt"));
      while ((readStr = br.readLine()) != null) {
      	tokenizer = new StringTokenizer(readStr, ",");
        appName = tokenizer.nextToken().trim();
        fullQListName = tokenizer.nextToken().trim();
        jarFileListName = tokenizer.nextToken().trim();
        options = tokenizer.nextToken().trim();
        // pick up the individual quoted jar file names
        StringTokenizer jarTokenizer = new StringTokenizer(jarFileListName, " ");
        int jarNumber = jarTokenizer.countTokens();
        tmpSJarName = new String[jarNumber];
        for(int idx = 0; idx < jarNumber; ++idx) {
          // using space to tokenize
          tmpStr1 = jarTokenizer.nextToken().trim();
          index = tmpStr1.indexOf('"', 1);
          tmpStr1 = tmpStr1.substring(1, index);
          tmpStr1 = "/apps/" + tmpStr1;
          tmpSJarName[idx] = tmpStr1;
        }
        StringTokenizer tknizer = new StringTokenizer(options, "=");
        optStr = tknizer.nextToken().trim();
        // Only the option LoadFirst=true, in any case, turns LoadFirst on; any other option or
        // value leaves it false.
        if(optStr.toUpperCase(Locale.ENGLISH).equals("LOADFIRST")) {
          optStr = tknizer.nextToken().trim();
          if(optStr.toUpperCase(Locale.ENGLISH).equals("TRUE"))
            LoadFirst = true;
          else LoadFirst = false;
        }
        else LoadFirst = false;
        // check if there exist already an instance of 'AppRec' 
        // with given name. this is necessary since we load from
        // local drive and firmware
        int idx = 0;
        for (idx = 0; idx < appRecords.size(); idx++) {
          AppRec setRec = (AppRec)appRecords.get(idx);
          if (appName.equals(setRec.appName)) {
            // update the flag
            setRec.readFromLocal = LoadFirst;
            // keep the local jar names next to the firmware jar names
            setRec.jarFileName[1] = tmpSJarName;
            // we can't add this instance again
            break;
          }      
        }
        if (idx == appRecords.size()) {
          // this instance does not exist in the list, so lets add.
          Object jarSet[] = new Object[2];
          jarSet[1] = tmpSJarName;
          AppRec appRec = new AppRec( appName, fullQListName, jarSet, true );
          appRecords.add(appRec);
        }
      }
      // close the file
      br.close();
    } 
    catch ( FileNotFoundException ex ) {
      // ignore
    }
    catch ( IOException ex) {
    	; // ignore
    }
  }
  
  /**
   * Finds the directory of tracker.jar on the class path. Entries are split only on ';' and their
   * components only on '\'. For C:\app\lib\tracker.jar the components before the jar give
   * C:/app/lib, and a bare tracker.jar entry gives the working directory with forward slashes.
   * Returns null when no entry has a component named TRACKER.JAR in any case.
   */
  private String findInstallDir() {
  	// get the name of the directory in which the tracker.jar file is present
  	// from the list of the class path entries
  	String classPathEntry = "";
    String tmpStr = "";
  	StringTokenizer tokenizer = null;
  	tokenizer = new StringTokenizer( System.getProperty("java.class.path"), ";"); 
  	int cnt = tokenizer.countTokens();
  	for (int idx = 0; idx < cnt; idx++) {
  	  classPathEntry = tokenizer.nextToken().trim();
  	  StringTokenizer tmptokenizer = new StringTokenizer(classPathEntry, "\\");
  	  int tmpcnt = tmptokenizer.countTokens();
      // each element seperated by '\' is one token
      String dirPath = "";
  	  for (int jdx = 0; jdx < tmpcnt; jdx++) {
  	    tmpStr = tmptokenizer.nextToken().trim();
    	if (tmpStr.toUpperCase(Locale.ENGLISH).equals("TRACKER.JAR"))
          return dirPath.length() == 0 ? System.getProperty("user.dir").replace('\\', '/') : dirPath.substring(0, dirPath.length()-1);
        dirPath += tmpStr + "/";
  	  }	
  	}
  	return null;
  }
  
  /**
   * Refuses with InterfaceBusyException while any application is running and leaves the list
   * intact; otherwise the list is emptied. disconnect relies on this refusal to keep the session
   * open.
   */
  private void clearAppRecords() throws TrackerException {
    if ( appRecords.size() == 0 )
      return;
    for ( int i = 0; i < appRecords.size(); ++i ) {
      AppRec appRec = (AppRec)appRecords.get(i);
      if ( appRec.isSet() )
        throw new InterfaceBusyException("Application running");
    }
    appRecords.clear();
  }
  
  /**
   * Returns the first record with this name. If the next record with the same name loads from
   * local, its readFromLocal is copied onto the first one, so a local preference wins. An unknown
   * name throws ApplicationFailedException, so the result is never null.
   */
  private AppRec findAppRec( String strAppName ) throws TrackerException {
    AppRec retValue = null;
    for(int idx1 = 0; idx1 < appRecords.size(); ++idx1) {      
      AppRec currRec = (AppRec)appRecords.get(idx1);
      if (strAppName.equals(currRec.appName)) {
        retValue = currRec;
        int idx2 = idx1;
        for(++idx2; idx2 < appRecords.size(); ++idx2) {
            currRec = (AppRec)appRecords.get(idx2);
            if (strAppName.equals(currRec.appName)) {
              if(currRec.readFromLocal)
                retValue.readFromLocal = currRec.readFromLocal;
              break;
            }
         }
         break;
       }
    }
    if ( retValue == null )
      throw new ApplicationFailedException("Unknown application name");
    return retValue;
  }

  /**
   * Passes new parameters only to a running application; otherwise nothing happens.
   */
  public void modifyApplication(String strAppName,
                                String strParams)
                throws TrackerException
  {
    synchronized ( TrackerKeystone.this ) {
      AppRec appRec = findAppRec( strAppName );
      if ( appRec.isSet() )
        appRec.app.modifyParameters( strParams );
    }
  }

  public TrackerApp stopApplication(String strAppName)
                    throws TrackerException
  {
    return stopApplication(strAppName, true);
  }
  
  /**
   * stop comes before clear, so clear can still ask the stopped application for its exit code and
   * results before the reference is dropped.
   */
  private void stopAppRec(AppRec appRec) {
    appRec.app.stop();
    appRec.clear();
  }
  
  /**
   * Returns null rather than an empty array when no application is running. The first pass counts
   * running records so the array can be sized.
   */
  public String[] startedApplications() throws TrackerException{
    String[] resapp = null;
    if(appRecords.size() == 0)
      return resapp;
    int countTmp = 0;
    for(int idx = 0; idx < appRecords.size(); ++idx) {
      AppRec currRec = (AppRec)appRecords.get(idx);
      if ( currRec.isSet() )
        ++countTmp;
    }
    if (countTmp == 0)
      return resapp;
    resapp = new String[countTmp];
    countTmp = 0;
    for(int idx = 0; idx < appRecords.size(); ++idx) {
      AppRec currRec = (AppRec)appRecords.get(idx);
      if ( currRec.isSet() ) 
        resapp[countTmp++] = currRec.appName;
    }
    return resapp;
  }

  public synchronized String[] availableApplications() throws TrackerException{
    if (!isConnected())
      throw new NotConnectedException();
    String[] resapp = new String[appRecords.size()];
    for(int idx = 0; idx < appRecords.size(); ++idx) {
      resapp[idx] = ((AppRec)appRecords.get(idx)).appName;
    }
    return resapp;
  }

  /**
   * Uploads a local file. The size is taken once from available() at the start, and the data is
   * sent in 1200-byte chunks plus the remainder, so 3000 bytes go as two chunks and then 600
   * bytes. On an I/O or Ftp error the upload is aborted and the error thrown, and the local stream
   * is closed in every case. The upload must open with 150 and end with 226.
   */
  public void writeFile(String localFileName, String ftpFileName)throws TrackerException
  {
    checkReady();
    FileInputStream fileIn = null;
    try {
      fileIn = new FileInputStream(localFileName);
    } catch (FileNotFoundException ex) {
      throw new FileAccessException(ex.toString());
    } catch (SecurityException ex) {
      throw new FileAccessException(ex.toString());
    }
    try {
    	
      int ftpResponse = ftp.sendStart(ftpFileName);
      if (150 != ftpResponse)
        throw responseError(ftp, ftpResponse);
      
    } catch (FtpException ftpException) {
      throw translateFtpException(ftpException);
    }
    try {
      int bytesAvailable = fileIn.available();
      int chunks = bytesAvailable / FILE_CHUNK_SIZE;
      if (chunks > 0) {
        byte buf[] = new byte[FILE_CHUNK_SIZE];
        for (int idx = 0; idx < chunks; ++idx) {
          fileIn.read(buf);
          ftp.sendBuffer(buf);
        }
      }
      int rest = bytesAvailable % FILE_CHUNK_SIZE;
      if (rest > 0) {
        byte buf[] = new byte[rest];
        fileIn.read(buf);
        ftp.sendBuffer(buf);
      }
    } catch (FtpException ex) {
      try {
        ftp.sendAbort();
      } catch (FtpException exP) {
      }
      throw translateFtpException(ex);
    } catch (IOException ex) {
      try {
        ftp.sendAbort();
      } catch (FtpException exP) {
      }
      throw new FileAccessException(ex.toString());
    } finally {
      try {
        fileIn.close();
      } catch (IOException exP) {
      }
    }
    try {
      int ftpResponse;
      ftpResponse = ftp.sendEnd();
      if (226 != ftpResponse)
        throw responseError(ftp, ftpResponse);
    } catch (FtpException ex) {
      throw translateFtpException(ex);
    }
  }

  /**
   * Downloads into a local file, truncating it first, and copies chunks until receiveBuffer
   * returns zero or less. The local file is closed and the transfer ended in finally, and a bad
   * end reply replaces any earlier error. checkReady makes it fail while busy, which also applies
   * when loadJars downloads application jars through it.
   */
  public void readFile(String localFileName, String ftpFileName)
    throws TrackerException {
    TrackerException exception = null;
    checkReady();
    byte recvBuf[] = new byte[FILE_CHUNK_SIZE];
    FileOutputStream fileOut = null;
    try {
      fileOut = new FileOutputStream(localFileName, false);
  } catch (FileNotFoundException ex) {
    throw new FileAccessException(ex.toString());
  } catch (SecurityException ex) {
    throw new FileAccessException(ex.toString());
  }
  try {
    int ftpResponse = ftp.receiveStart(ftpFileName);
    if (150 != ftpResponse)
  	throw responseError(ftp, ftpResponse);
    for (;;) {
  	  int bytesReceived;
  	  bytesReceived = ftp.receiveBuffer(recvBuf);
  	  if (bytesReceived > 0)
        fileOut.write(recvBuf, 0, bytesReceived);
  	  if (bytesReceived <= 0) break;
        }
      } catch (FtpException ex) {
        exception = translateFtpException(ex);
      } catch (IOException ex) {
        exception = new FileAccessException(ex.toString());
      } finally {
        try {
  	      fileOut.close();
        } catch (IOException exP) {
        }
        try {
      	  int ftpResponse;
          ftpResponse = ftp.receiveEnd();
          if (226 != ftpResponse)
            exception = responseError(ftp, ftpResponse);
        } catch (FtpException ex) {
          if (null == exception)
            exception = translateFtpException(ex);
        }
      }
      if (null != exception) throw exception;
    }

    /**
     * Alarm numbers 1 to 8 map to the tags alarm.N.type, alarm.N.setpoint and alarm.N.deviation,
     * all written in one writeOneTimeData call.
     */
    public void changeAlarmCfg(int number, AlarmType type)throws TrackerException
    {
      DataTag[] tags = new DataTag[3];
      Object[] values = new Object[3];
      if(number < 1 || number > 8)
        throw new UnsupportedFeatureException("Unknown alarm number");
      String str = "alarm.";
      str = str + number;
      tags[0] = new DataTagUnsigned32(str + ".type");
      tags[1] = new DataTagDouble(str + ".setpoint");
      tags[2] = new DataTagDouble(str + ".deviation");
      writeAlarmValues(type, values);
      writeOneTimeData(tags, values);
    }

    /**
     * Type codes follow AlarmSelect: 1 DEVIATION with both values, 0 NONE, 2 HIGH and 3 LOW. Types
     * without a deviation write fixed numbers into the unused slots, so every tag still gets a
     * value of the boxed type writeOneTimeData expects.
     */
    private void writeAlarmValues(AlarmType type, Object values[])throws TrackerException
    {
      if(type instanceof DeviationAlarm)
      {
        values[0] = new Long(1L);
        values[1] = new Double(((DeviationAlarm)type).getSetPoint());
        values[2] = new Double(((DeviationAlarm)type).getDeviation());
        return;
      }
      if(type instanceof NullAlarm)
      {
        values[0] = new Long(0L);
        values[1] = new Double(20D);
        values[2] = new Double(5D);
        return;
      }
      if(type instanceof HighAlarm)
      {
        values[0] = new Long(2L);
        values[1] = new Double(((HighAlarm)type).getSetPoint());
        values[2] = new Double(5D);
      } else
      if(type instanceof LowAlarm)
      {
        values[0] = new Long(3L);
        values[1] = new Double(((LowAlarm)type).getSetPoint());
        values[2] = new Double(5D);
      } else
      {
        throw new UnsupportedFeatureException("Unknown alarm type");
      }
    }

    public AlarmType alarmCfg(int number)throws TrackerException
    {
      DataTag[] tags = new DataTag[3];
      Object values[] = null;
      if(number < 1 || number > 8)
        throw new UnsupportedFeatureException("Unknown alarm number");
      String str = "alarm.";
      str = str + number;
      tags[0] = new DataTagUnsigned32(str + ".type");
      tags[1] = new DataTagDouble(str + ".setpoint");
      tags[2] = new DataTagDouble(str + ".deviation");
      values = readOneTimeData(tags);
      return alarmFromValues(number, values);
    }

    /**
     * Reverse of writeAlarmValues; an unknown type code reads as NullAlarm.
     */
    private AlarmType alarmFromValues(int number, Object values[])throws TrackerException
    {
      long type = ((Long)values[0]).longValue();
      if(type == 0L)
        return new NullAlarm();
      if(type == 2L)
        return new HighAlarm(((Double)values[1]).doubleValue());
      if(type == 3L)
        return new LowAlarm(((Double)values[1]).doubleValue());
      if(type == 1L)
        return new DeviationAlarm(((Double)values[1]).doubleValue(), ((Double)values[2]).doubleValue());
      else
        return new NullAlarm();
    }

    /**
     * Code 1 is TempSensorType.AIR and 2 is MATERIAL; anything else, including 0, gives
     * NullExtTemp.
     */
    public ExtTempType externalTempType(int number)throws TrackerException
    {
      DataTag tags[] = new DataTag[1];
      ExtTempType type= null;
      if(number < 1 || number > 8)
        throw new UnsupportedFeatureException("Unknown sensor number");
      String str = "weather.device.temperature.ext";
      str = str + number;
      str = str + ".type";
      tags[0] = new DataTagUnsigned32(str);
      Object values[] = readOneTimeData(tags);
      if(((Long)values[0]).longValue() == 1L)
        type = new AirExtTemp();
      else
      if(((Long)values[0]).longValue() == 2L)
        type = new MaterialExtTemp();
      else
        type = new NullExtTemp();
     return type;
    }

    public void changeExternalTempType(int number, ExtTempType type)throws TrackerException
    {
      throw new UnsupportedFeatureException("Can't change external temp type.");
    }

    public boolean externalTempTypeChangeable()throws TrackerException
    {
      return false;
    }

    /**
     * The count matches the 1 to 8 range that the sensor methods accept.
     */
    public int numExternalTempSensors()throws TrackerException
    {
      return 8;
    }

    /**
     * Status bit 1 (error) is checked before bit 2 (inaccurate).
     */
    public double measureExternalTempSensor(int number)throws TrackerException
    {
      DataTag tags[] = new DataTag[2];
      if(number < 1 || number > 8)
        throw new UnsupportedFeatureException("Unknown sensor number");
      String str = "weather.device.temperature.ext";
      str = str + number;
      str = str + ".reading.value";
      tags[0] = new DataTagDouble(str);
      str = "weather.device.temperature.ext" + number;
      str = str + ".reading.status";
      tags[1] = new DataTagUnsigned16(str);
      Object values[] = readOneTimeData(tags);
      int exTmpStatusbits = ((Integer)values[1]).intValue();
      if((exTmpStatusbits & 0x1) != 0)
        throw new InternalDeviceFailureException("Sensor error");
      if((exTmpStatusbits & 0x2) != 0)
        throw new InternalDeviceFailureException("Sensor inaccurate");
      else
        return ((Double)values[0]).doubleValue();
    }

    /**
     * privilegeLevel is only set to 0, 1 or 2, so this returns true whenever connected.
     */
    public boolean standardPrivilege()throws TrackerException
    {
      if(!isConnected())
        throw new NotConnectedException();
      return privilegeLevel >= 0;
    }

    public boolean adminPrivilege()throws TrackerException
    {
      if(!isConnected())
        throw new NotConnectedException();
      return privilegeLevel >= 1;
    }

    public boolean factoryPrivilege()throws TrackerException
    {
      if(!isConnected())
        throw new NotConnectedException();
      return privilegeLevel >= 2;
    }

	/**
	 * Aborts a transfer without taking the monitor or checking state, and ignores errors.
	 */
	public void readFileAbort() {
		try {
  	      ftp.sendAbort();
      } catch (FtpException ex) {
      }
	}
	public void writeFileAbort() {
		try {
  	      ftp.sendAbort();
      } catch (FtpException ex) {
      }
	}

	public boolean admScanCapable() throws TrackerException {
	  return admScanInstalled;
	}
	/**
	 * Five fixed types plus one per windowed flag; with both flags set the array has 7 entries,
	 * with the windowed ones last.
	 */
	public TargetType[] availableTargetType() throws TrackerException { 
		int sz = 5;
		if ( windowed15Capable ) {
			++sz;
		}
		if ( windowed78Capable ) {
			++sz;
		}
		TargetType[] types = new TargetType[sz];
		int idx = 0;
		types[idx++] = new SMRTargetType(0.0381);
		types[idx++] = new MirrorTargetType();
		types[idx++] = new SMRTargetType(0.0127);
		types[idx++] = new SMRTargetType(0.022225);
		types[idx++] = new SMRTargetType(0);
		if ( windowed15Capable ) {
			types[idx++] = new WindowedSMRTargetType(0.0381);
		}
		if ( windowed78Capable ) {
			types[idx++] = new WindowedSMRTargetType(0.022225);
		}
		return types;
	}
	/**
	 * Reads weather values with their status and source codes, ORing the three status words. If
	 * nothing other than DATA_MANUAL (64) is set, the values are returned, so manually entered
	 * values pass. Otherwise the first match in the order error, disabled, inaccurate decides the
	 * message: 64 | 2 = 66 reports "Sensor inaccurate".
	 */
	public smx.tracker.WeatherInformation getWeatherInfo() throws TrackerException {
		DataTag[] tags = new DataTag[9];
    tags[0] = new DataTagDouble("weather.current.air_temperature.value");
    tags[1] = new DataTagUnsigned16("weather.current.air_temperature.status");
    tags[2] = new DataTagDouble("weather.current.air_pressure.value");
    tags[3] = new DataTagUnsigned16("weather.current.air_pressure.status");
    tags[4] = new DataTagDouble("weather.current.humidity.value");
    tags[5] = new DataTagUnsigned16("weather.current.humidity.status");    
    tags[6] = new DataTagUnsigned32("weather.config.air_temperature.source");
    tags[7] = new DataTagUnsigned32("weather.config.air_pressure.source");
    tags[8] = new DataTagUnsigned32("weather.config.humidity.source");
    Object[] weatherData = readOneTimeData(tags);
    double temperature = ((Double)weatherData[0]).doubleValue();
    double airPressure = ((Double)weatherData[2]).doubleValue();
    double humidity = ((Double)weatherData[4]).doubleValue();
    long temperatureSrcCode = ((Long)weatherData[6]).longValue();
    long airPressureSrcCode = ((Long)weatherData[7]).longValue();
    long humiditySrcCode = ((Long)weatherData[8]).longValue();
    int status = ((Integer)weatherData[1]).intValue() 
                        | ((Integer)weatherData[3]).intValue() 
                        | ((Integer)weatherData[5]).intValue();
    if (0 == (status & ~smx.tracker.TrackerKeystone.StatusBits.DATA_MANUAL)) {
      return new WeatherInformation(temperature, airPressure, humidity, 
                                    temperatureSrcCode, airPressureSrcCode, humiditySrcCode);
    } 
    if ((status & smx.tracker.TrackerKeystone.StatusBits.DATA_ERROR)!= 0) {
      throw new InternalDeviceFailureException("Sensor error");
    }
    if ((status & smx.tracker.TrackerKeystone.StatusBits.DATA_DISABLED) != 0) {
      throw new InternalDeviceFailureException("Sensor disabled");
    }
    if ((status & smx.tracker.TrackerKeystone.StatusBits.DATA_INACCURATE) != 0) {
      throw new InternalDeviceFailureException("Sensor inaccurate");
    }
    throw new InternalDeviceFailureException("Sensor unknown error");
  }

        /**
         * Builds a serial-number string from the serial number and type. Both status words must be
         * 0. A prefix is chosen from type bits 0x8, 0x1 and 0x2 and the adaptiveFilterCapable and
         * admScanInstalled flags from connect; with no prefix, "Laser Instrument" is returned. The
         * number follows "00" and is zero-padded to 7 digits, so prefix "L01" with number 1234
         * gives "L0100" + "000" + "1234" = "L01000001234".
         */
        public String getSerialNumber() throws TrackerException{
           String serialNumber = "";
           DataTag tags[] = new DataTag[4];
           tags [0]  = new DataTagUnsigned32("system.serial_num.value");
           tags [1]  = new DataTagUnsigned32("system.serial_type.value");
           tags [2]  = new DataTagUnsigned16("system.serial_num.status");
           tags [3]  = new DataTagUnsigned16("system.serial_type.status");
           Object values[] = readOneTimeData(tags);
           long serialNum = ((Long)values[0]).longValue();
           long serialType = ((Long)values[1]).longValue();
           int status = (((Integer)values[2]).intValue()| ((Integer)values[3]).intValue());
           if( 0 == status ){
                  if( 0 != (serialType & 8L)){ //ADVANTAGE family
 	 	  	      if( 0 != (serialType & 1L) ){ //IFM
                            if(  0 == (serialType & 2L) ){  //Not ADM
                                serialNumber = "L04";
                            }
                    }
		  }
		  else if( adaptiveFilterCapable ){
	 	  	 if( 0 != (serialType & 2L) ){ //ADM
                            serialNumber = "Y01";
                            if( 0 != (serialType & 1L) ){ //IFM
                                serialNumber = "Y02";
                            }
                         }
                  }
                  else if( admScanInstalled ){
                         if( 0 != (serialType & 2L) ){ //ADM
                             serialNumber = "X01";
                             if( 0 != (serialType & 1L) ){ //IFM
                                  serialNumber = "X02";
                             }
                         }
                   }
                   else if( 0 != (serialType & 1L) ){ //IFM
                         serialNumber = "L01";
                         if( 0 != (serialType & 2L) ){ //ADM
                                serialNumber = "L03";
                         }
                  }
           }   
           if( "" == serialNumber)
                 return "Laser Instrument";
           serialNumber = serialNumber + "00";
           String serialNumberTmp = serialNum + ""; 
           int cnt = 7 - serialNumberTmp.length();
           for(int idx=0; idx < cnt; idx++ ){
 	 	serialNumber = serialNumber + "0";
            }
           serialNumber = serialNumber + serialNum;
           return serialNumber;
         }
  /**
   * With considerWarmUp false, a smart warm-up state of 1 (SMART_WARMUP_STATE.IN_PROGRESS) means
   * not ready; a failed read of that tag is ignored. Next, if type bit 0x1 is set, the laser
   * control state must be 2 (ControlState.ON_LOCKED). If bit 0x1 is clear, the instrument counts
   * as ready only when it has bit 0x2.
   */
  public boolean readyToInitialize(boolean considerWarmUp) throws TrackerException{
    if(!considerWarmUp ){
      DataTag[] tags = new DataTag[1];
      tags[0] = new DataTagUnsigned32("system.smart_warmup.state");
      try{
       Object warmUpState[] = readOneTimeData(tags);
       if(((Long)warmUpState[0]).longValue() == 1L)
           return false;
      }
      catch( TrackerException ex ){
      }
    }
    DataTag tags[] = new DataTag[1];
    tags [0]  = new DataTagUnsigned32("system.serial_type.value");
    Object values[] = readOneTimeData(tags); 
    long serialType = ((Long)values[0]).longValue(); 
    if(0 != (serialType & 1L)){  //IFM
       tags[0] = new DataTagUnsigned32("position_device.interferometer.laser_control.state");
       Object laserState[] = readOneTimeData(tags);
       if(((Long)laserState[0]).longValue() != 2L) //on locked state
          return false;
    }
    else if(0 == (serialType & 2L)) //not ADM
       return false;    
    return true;
  
  }  

  /**
   * Reopens a session after factoryDisconnect. It needs privilegeLevel 2, which factoryDisconnect
   * leaves in place, no open session, and factoryDisconnected set. Unlike connect, it logs in to
   * host as given, without address checking or capability probing, so the flags from the earlier
   * connect stay in use.
   */
  public synchronized void factoryConnect(String host, String user, String password) throws TrackerException{
   if(!( privilegeLevel >= 2))	
       throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
   if( isConnected() )
       throw new TrackerException("Will have to disconnect to the Tracker using the " +
                                  "factoryDisconnect() method to use this method");
   if( !factoryDisconnected )
       throw new TrackerException("Will have to connect and disconnect to the Tracker using " +
                                   "connect() and factoryDisconnect() methods to use this method");

   ftp = new Ftp();
   try{
        ftp.connect(host, user, password);
	factoryConnected = true;
	factoryDisconnected = false;
   }
   catch(FtpException ex){
        ftp = null;	
        throw new ConnectFailedException(ex.toString());
   }
  }

  /**
   * Closes the session but keeps privilegeLevel, the app records and the capability flags so that
   * factoryConnect can reopen it. Only the measurement argument caches are cleared, which forces
   * the arguments to be uploaded again on the next start.
   */
  public void factoryDisconnect() throws TrackerException{
    if( ! (privilegeLevel >= 2 ) )
       throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
    if( !isConnected() )
       throw new TrackerException("Will have to connect to the Tracker using connect()" +
                                   " or factoryConnect() method to call this method");
    try {
       ftp.disconnect();
       ftp = null;
       factoryDisconnected = true;
       factoryConnected = false;
      
       cachedMeasureCfg = null;
       cachedMeasureTags = null;
       cachedBkndMeasureCfg = null;
       cachedBkndMeasureTags = null;
       cachedFactoryBkndMeasureCfg = null;
       cachedFactoryBkndMeasureTags = null;
    } catch (FtpIOException ex) {
    } catch (FtpNoResponseException ex) {
    } catch (FtpException ex) {
        throw new DisconnectFailedException();
    }
  }

  /**
   * With throwExceptionIfUnconnected false, an application can be stopped after the session is
   * gone. Returns null if the application is not running; otherwise returns the instance after
   * stopping it.
   */
  public TrackerApp stopApplication(String strAppName, boolean throwExceptionIfUnconnected)
                     throws TrackerException
  {
    if(throwExceptionIfUnconnected && !isConnected())
       throw new NotConnectedException();
    AppRec appRec = findAppRec( strAppName );
    if ( !appRec.isSet() )
      return null;
    TrackerApp trkApp = appRec.app;
    stopAppRec( appRec );
    return trkApp;
  }

  /**
   * A live instance reports its own exit code. Otherwise the code captured when it stopped is
   * returned, or NEVER_RUN for a record that was never started.
   */
  public int applicationExitCode(String strAppName)
                    throws TrackerException
  {
   AppRec appRec = findAppRec( strAppName );
   if ( appRec.app != null )
     return appRec.app.applicationExitCode();
   else
     return appRec.appExitCode; 
  }

  public void releaseLock() throws TrackerException{
    trackerCommand("release_lock", 10000);
  }
  /**
   * Velocities above 2.0 in magnitude on either axis are rejected. A negative timeout is rejected,
   * zero leaves the timeout out of the command, and a positive one is appended, so startSlew(0.5,
   * -0.1, 3.0) sends "slew 0.5 -0.1 3.0". The 10000 ms command timeout is raised to 15000 ms by
   * trackerCommand.
   */
  public void startSlew(double az, double zen, double timeout) throws TrackerException
  {
    double MAX_TRACKER_SLEW_VELOCITY = 2.0;
    final int DEFAULT_CMD_TIMEOUT = 10000;
    if (Math.abs(az) > MAX_TRACKER_SLEW_VELOCITY 
           || Math.abs(zen) > MAX_TRACKER_SLEW_VELOCITY) {
	  throw new TrackerException("Velocity value exceeds maximum permissible value");
    }
    if (timeout < 0.0 ) {
      throw new TrackerException("Minimum value for time is 1 second");
    }
    else if (timeout > 0.0 ) {
      trackerCommand("slew " + az + " " + zen +" " + timeout, DEFAULT_CMD_TIMEOUT);
    } else {
      trackerCommand("slew " + az + " " + zen, DEFAULT_CMD_TIMEOUT);
    }
    
  }

  public void startSlew(double azSpeed, double zenSpeed) throws TrackerException
  {
    startSlew(azSpeed, zenSpeed, 0.0); 
  }

  /**
   * Stopping is a slew at zero velocity, sent as "slew 0.0 0.0".
   */
  public void stopSlew() throws TrackerException
  {
    startSlew(0.0, 0.0);
  }

  public boolean isResultReportingCapable() throws TrackerException {
    return resultReportingCapable;
  }

  public boolean isAdaptiveFilterCapable() throws TrackerException {
    return adaptiveFilterCapable;
  }

  /**
   * Needs resultReportingCapable from connect. Pointing, AngularAccuracy and ADM are answered from
   * result and time tags: result 0 is Pass, 1 is Fail and any other value Recommendation.
   * HealthChecks, StartupChecks and SelfCompensation are answered from the application records
   * instead. Names match in any case.
   */
  public ApplicationResults applicationResults(String appName) throws TrackerException {
    if ( !resultReportingCapable ) {
      throw new UnsupportedFeatureException("Feature not supported");
    }
    DataTag[] dataTags = new DataTag[2];
    if ( appName.equalsIgnoreCase("Pointing") ) {
      dataTags[0] = new DataTagUnsigned32("system.aim_it.result.value");
      dataTags[1] = new DataTagUnsigned32("system.aim_it.time.value");
    }
    else if ( appName.equalsIgnoreCase("AngularAccuracy") ) {
      dataTags[0] = new DataTagUnsigned32("system.aa_check.result.value");
      dataTags[1] = new DataTagUnsigned32("system.aa_check.time.value");
    } 
    else if ( appName.equalsIgnoreCase("ADM") ) {
      dataTags[0] = new DataTagUnsigned32("system.adm_check.result.value");
      dataTags[1] = new DataTagUnsigned32("system.adm_check.time.value");
    } 
    else if ( appName.equalsIgnoreCase("HealthChecks") || appName.equalsIgnoreCase("StartupChecks") || 
              appName.equalsIgnoreCase("SelfCompensation") ) {
      return applicationResultsByName( appName );
    }
    else {
      throw new UnsupportedFeatureException("Feature not supported");
    }
    Object[] values = readOneTimeData(dataTags);
    long resultCode = ((Long)values[0]).longValue();
    long time = ((Long)values[1]).longValue();
    switch ((int)resultCode) {
      case 0: // pass      
        return new ApplicationResults("Pass", time);
      case 1: // fail   
        return new ApplicationResults("Fail", time);
      case 2: // recommend   
        return new ApplicationResults("Recommendation", time);
      default: // unknown result
        return new ApplicationResults("Recommendation", time);
    }
  }

  /**
   * SelfCompensation is looked up as the CompIT record. A running instance answers directly.
   * Otherwise the results captured when it stopped are returned, but only if its last exit code
   * was CLOSED or CANCELLED; every other case, including a record never run, gives "Unknown
   * result" with time 0.
   */
  private ApplicationResults applicationResultsByName(String appName) throws TrackerException {
    if ( !( appName.equalsIgnoreCase("HealthChecks")
            || appName.equalsIgnoreCase("StartupChecks") 
            || appName.equalsIgnoreCase("SelfCompensation") ) ) {
      return new ApplicationResults("Unknown result", 0L);
    } 
    if ( appName.equalsIgnoreCase("SelfCompensation") ) {
      appName = "CompIT";
    }
    AppRec appRec = findAppRec(appName);
    int exitCode = appRec.appExitCode;
    if ( null != appRec.app ) {
      return appRec.app.applicationResults();
    } 
    else if ( ApplicationExitCode.CLOSED == exitCode
              || ApplicationExitCode.CANCELLED == exitCode ) {
      if ( appRec.app != null ) {
        return appRec.app.applicationResults();
      }
      else {
        return appRec.appResults;
      }
    }
    else {
      return new ApplicationResults("Unknown result", 0L);
    }
  }

  public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException {
    return  windowed15Capable;
  }

  public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException {
    return windowed78Capable;
  }

  /**
   * Compares two distances. The reading is their absolute difference and the limit comes from
   * admTolerance at the first distance. The result carries the reading, the limit, their ratio and
   * whether the reading is within the limit; a difference of 0.00002 against a limit of 0.00004
   * gives ratio 0.5 and a pass.
   */
  private MPEResultsData checkMpe(double firstPoint, double secondPoint)
                             throws TrackerException {
    double engineeringReading
             = Math.abs( ( firstPoint - secondPoint) );
    double mpe = admTolerance(firstPoint);
    return new MPEResultsData(engineeringReading, mpe, 
      engineeringReading / mpe, engineeringReading <= mpe);
  }

  /**
   * Compares two Cartesian points. The reading is the length of their difference, and the limit is
   * transverseTolerance at the first point's distance from the origin.
   */
  private MPEResultsData checkMpe3D(double[] firstPoint, double[] secondPoint)
     throws TrackerException {
    double[] firstPointMinusSecondPoint = new double[3];
    firstPointMinusSecondPoint[0] = 
                      firstPoint[0] - secondPoint[0];
    firstPointMinusSecondPoint[1] =
                      firstPoint[1] - secondPoint[1]; 
    firstPointMinusSecondPoint[2] = 
                      firstPoint[2] - secondPoint[2]; 

    double engineeringReading
             = vectorLength(firstPointMinusSecondPoint);  
    double mpe = transverseTolerance(vectorLength(firstPoint));
    return new MPEResultsData(engineeringReading, mpe, 
      engineeringReading / mpe, engineeringReading <= mpe);
  }
  
  /**
   * Compares index 2 of each point, the distance in the spherical order that sphericalToCartesian
   * uses, with checkMpe.
   */
  public MPEResultsData checkADMAgainstIFM(SimplePointPairData points)
                        throws TrackerException {
    double[] secondPoint = points.getSecondPoint(); 
    return checkMpe( points.getFirstPoint()[2],
                     secondPoint[2] );
  }
   
  /**
   * Converts [phi, theta, rho] in place to [x, y, z], with theta measured from the z axis: phi 0,
   * theta pi/2 and rho 2 become about (2, 0, 0). The inputs are copied to locals first because the
   * array is overwritten.
   */
  private void sphericalToCartesian(double[] sphericalPoint) {
    double phi = sphericalPoint[0];
    double theta = sphericalPoint[1];
    double rho = sphericalPoint[2];
    //x
    sphericalPoint[0] = rho * Math.cos(phi) * Math.sin(theta);
    //y
    sphericalPoint[1] = rho * Math.sin(phi) * Math.sin(theta);
    //z
    sphericalPoint[2] = rho * Math.cos(theta);
  }  

  private double vectorLength(double[] vec) {
    return Math.sqrt((vec[0]*vec[0]) + 
           (vec[1]*vec[1]) + (vec[2]*vec[2])); 
  }

  /**
   * The arrays from the getters are converted in place before the 3D comparison.
   */
  public MPEResultsData checkAngularAccuracyError(SimplePointPairData points)
                        throws TrackerException {
    double[] secondPoint = points.getSecondPoint();
    double[] firstPoint  = points.getFirstPoint();
    sphericalToCartesian(secondPoint);
    sphericalToCartesian(firstPoint);
    return checkMpe3D(firstPoint, secondPoint);
  }


  /**
   * Loads the CompIT application class through the shared class loader and checks its superclass
   * for the method; any load failure gives false. As a side effect, this opens or downloads the
   * application's jars.
   */
  public boolean isSelfCompensationNoUICapable() throws TrackerException {
    String appName = "CompIT";
    AppRec appRec = findAppRec(appName);
	boolean res = false;
    try {
      classLoader.setAppName(appName);
      Class cls = classLoader.loadClass(appRec.fullQualifiedName);
      res = supportsSelfCompNoUi(cls);
    } catch (FtpException ex) {
    }
    catch (TrackerException e){
    }
    catch (ClassNotFoundException e) {
    }
	return res;
  }

  public boolean isNoUICompCalCapable() throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }
  
  /**
   * getMethod with null parameter types looks up a public method with no parameters, here on the
   * superclass only. Any exception or error means the method is not supported and is printed.
   */
  private boolean supportsSelfCompNoUi(Class comp) {
    String methodName = "isSelfCompNoUICapable";
    boolean result = false;
    try {
      comp.getSuperclass().getMethod(methodName, null);
      result = true;
    }
    catch (Exception ex) {
      PrintException.print(ex);
    }
    catch ( Error er ) {
      PrintException.print(er);
    }
    return result;
  } 

  /**
   * Source 1 is InputSelect.HARDWARE_INPUT; each of the three hardware switches writes only its
   * source tag.
   */
  public void changeAirTemperatureToHardware() throws TrackerException {
	DataTag[] tags = new DataTag[1];
    tags[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
    Object[] values = new Object[1];
    values[0] = new Long(1L);
    writeOneTimeData(tags, values);
  }

  public void changeAirPressureToHardware() throws TrackerException {
    DataTag[] tags = new DataTag[1];
    tags[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
    Object[] values = new Object[1];
    values[0] = new Long(1L);
    writeOneTimeData(tags, values);
  }

  public void changeHumidityToHardware() throws TrackerException {
    DataTag[] tags = new DataTag[1];
    tags[0] = new DataTagUnsigned32("weather.config.humidity.source");
    Object[] values = new Object[1];
    values[0] = new Long(1L);
    writeOneTimeData(tags, values);
  }

  /**
   * Accepts -20 to 60 inclusive. Source 2 (InputSelect.MANUAL_INPUT) is written together with the
   * manual value in one call.
   */
  public void changeAirTemperatureToManual(double aTemp)
                throws TrackerException {
    DataTag[] tags = new DataTag[2];
    if(aTemp > MAX_AIR_TEMPERATURE || aTemp < MIN_AIR_TEMPERATURE) {
      throw new TrackerException("Air Temperature value is out of bounds");
    }
    tags[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
    tags[1] = new DataTagDouble("weather.config.air_temperature.manual");
    Object[] values = new Object[2];
    values[0] = new Long(2L);
    values[1] = new Double(aTemp);
    writeOneTimeData(tags, values);
  }
 
  /**
   * Accepts 225 to 900 inclusive and writes the manual source and value together.
   */
  public void changeAirPressureToManual(double aPressure) 
                throws TrackerException {
    DataTag[] tags = new DataTag[2];
    if(aPressure > MAX_AIR_PRESSURE || aPressure < MIN_AIR_PRESSURE) {
      throw new TrackerException("Air Pressure value is out of bounds");
    }
    tags[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
    tags[1] = new DataTagDouble("weather.config.air_pressure.manual");
    Object[] values = new Object[2]; 
    values[0] = new Long(2L);
    values[1] = new Double(aPressure);
    writeOneTimeData(tags, values);
  }

  /**
   * Takes a percentage from 0 to 100 and writes it as a fraction, so 45 becomes 0.45.
   */
  public void changeHumidityToManual(double aHumidity)
                throws TrackerException {
    DataTag[] tags = new DataTag[2];
    if(aHumidity > MAX_HUMIDITY || aHumidity < MIN_HUMIDITY) {
      throw new TrackerException("Humidity value is out of bounds");
    }  
    tags[0] = new DataTagUnsigned32("weather.config.humidity.source");
    tags[1] = new DataTagDouble("weather.config.humidity.manual");
    Object[] values = new Object[2];
    values[0] = new Long(2L);
    values[1] = new Double(aHumidity / 100.0);
    writeOneTimeData(tags, values);
  }
  
  public void changeLedState(int led, int state) throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }
    
  public VideoData[] readVideoData()throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }
  
  public void startVideo(VideoCfg videoCfg)throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }
  
  public void stopVideo()throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }
  
  public void changeGestureState(boolean status)throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }
  
  public boolean gestureRecognitionOn()throws TrackerException{
    return false;
  }
  
  public boolean wirelessCapable()throws TrackerException{
    return false;
  }
  
  public boolean videoCapable()throws TrackerException{
    return false;
  }
  
  public boolean gesturesCapable()throws TrackerException{
    return false;
  }
  
  public void searchUsingCamera()throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }
  
  /**
   * Loads the ADM spec offset and scale on first use, which it detects by both still being 0, and
   * returns offset + distance * scale; with offset 0.00001 and scale 0.000001, a distance of 10
   * gives 0.00002. specLoaded is set only when both statuses are 0, and transverseTolerance sets
   * the same flag. If it is not set, InternalTrackerException is thrown.
   */
  private double admTolerance(double distance) throws TrackerException {
    // ADM distance limits are:
    // |measuredValue - referenceValue| <= offset + ( adm * distance )
    if ( 0 == admOffset && 0 == admScale ) {
      DataTagDouble admOffsetDataTag 
        = new DataTagDouble("system.spec.adm.offset.value");
      DataTagUnsigned16 admOffsetDataTag2
        = new DataTagUnsigned16("system.spec.adm.offset.status");
      DataTagDouble admScaleDataTag 
        = new DataTagDouble("system.spec.adm.scale.value");
      DataTagUnsigned16 admScaleDataTag2
        = new DataTagUnsigned16("system.spec.adm.scale.status");
      DataTag[] dataTags = { admOffsetDataTag, admOffsetDataTag2,
                             admScaleDataTag, admScaleDataTag2 };
      Object[] tagVals = readOneTimeData(dataTags);
      if ( null != tagVals ) {
        int idx = 0;
        admOffset = ( (Double)tagVals[idx++] ).doubleValue();
        int admOffsetStatus = ( (Integer)tagVals[idx++] ).intValue();
        admScale = ( (Double)tagVals[idx++] ).doubleValue();
        int admScaleStatus = ( (Integer)tagVals[idx++] ).intValue();
        if (0 == admOffsetStatus && 0 == admScaleStatus) {
          specLoaded = true;
        }
      }
    }
    if ( false == specLoaded ) {
      throw new InternalTrackerException();
    }
    return admOffset + ( distance * admScale );
  }

  /**
   * Same lazy load for the transverse spec, with the limit doubled: 2 * (offset + distance *
   * scale).
   */
  private double transverseTolerance(double distance) throws TrackerException {
    // Transverse distance limits are:
    // 2 * ( offset + ( transverse * distance ) )
    if ( 0 == transverseOffset && 0 == transverseScale ) {
      DataTagDouble transverseOffsetDataTag 
        = new DataTagDouble("system.spec.transverse.offset.value");
      DataTagUnsigned16 transverseOffsetDataTag2
        = new DataTagUnsigned16("system.spec.transverse.offset.status");
      DataTagDouble transverseScaleDataTag 
        = new DataTagDouble("system.spec.transverse.scale.value");
      DataTagUnsigned16 transverseScaleDataTag2
        = new DataTagUnsigned16("system.spec.transverse.scale.status");
      DataTag[] dataTags = { transverseOffsetDataTag, transverseOffsetDataTag2,
                             transverseScaleDataTag, transverseScaleDataTag2 };
      Object[] tagVals = readOneTimeData(dataTags);
      if ( null != tagVals ) {
        int idx = 0;
        transverseOffset = ( (Double)tagVals[idx++] ).doubleValue();
        int transverseOffsetStatus = ( (Integer)tagVals[idx++] ).intValue();
        transverseScale = ( (Double)tagVals[idx++] ).doubleValue();
        int transverseScaleStatus = ( (Integer)tagVals[idx++] ).intValue();
        if (0 == transverseOffsetStatus && 0 == transverseScaleStatus) {
          specLoaded = true;
        }
      }
    }
    if ( false == specLoaded ) {
      throw new InternalTrackerException();
    }
    return 2.0 * ( transverseOffset + ( distance * transverseScale ) );
  }

  /**
   * The nested constant classes name device codes that the methods above compare against, such as
   * MotorState in initialized and StatusBits in readPointData and getWeatherInfo.
   */
  public static class ADMState {
    public static final int FINE = 0;
    public static final int COARSE = 1;
    public static final int FORCED_FINE = 2;
    public static final int FORCED_COARSE = 3;
    public static final int ERROR = 4;
  }

  public static class ADM_ALIGNMENT {
    public static final int PEAK = 0;
    public static final int COLINEAR = 1;
  }

  public static class TRACKER_TYPE {
    public static final int IFM = 1;
    public static final int ADM = 2;
    public static final int NO_FINE_LEVEL = 4;
    public static final int ADVANTAGE = 8;
    public static final int X = 0x10;
    public static final int CAMERA = 0x20;
    public static final int FORCE_V3 = 0x40;
  }

  public static class SMART_WARMUP_STATE {
    public static final int DEFAULT = 0;
    public static final int IN_PROGRESS = 1;
    public static final int DONE = 2;
    public static final int TERMINATE = 3;
    public static final int ERROR = 4;
  }

  public static class AlarmOutput {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class AzPostThermalCompState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class AutoGainAdjustState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class PayloadThermalCompState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class SmartWarmUpState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class OnTrackerTargetThermalCompState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class ADMAutoAdjustState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class ADMVelocityCompState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class EncoderImproveState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class ApplicationResultCode {
    public static final int PASS = 0;
    public static final int FAIL = 1;
    public static final int RECOMMANDATION = 2;
  }

  public static class ApplicationExitCode {
    public static final int CLOSED = 0;
    public static final int CANCELLED = 1;
    public static final int RUNNING = 2;
    public static final int NEVER_RUN = 3;
    public static final int UNSUPPORTED = 4;
  }

  public static class TrackerOrientation {
    public static final int Z_UP = 0;
    public static final int Z_DOWN = 1;
    public static final int Y_UP = 2;
    public static final int Y_DOWN = 3;
    public static final int X_DOWN = 4;
    public static final int X_UP = 5;
  }

  public static class TempSensorType {
    public static final int NONE = 0;
    public static final int AIR = 1;
    public static final int MATERIAL = 2;
  }

  public static class TargetState {
    public static final int NO_TARGET = 0;
    public static final int MARGINAL_TARGET = 1;
    public static final int TARGET_PRESENT = 2;
  }

  public static class DistanceMeasureMode {
    public static final int USER_SPECIFIED = 0;
    public static final int IFM_ONLY = 1;
    public static final int IFM_SET_BY_ADM = 2;
    public static final int ADM_ONLY = 3;
  }

  public static class TypeOfTarget {
    public static final int SMR_3_2 = 0;
    public static final int MIRROR = 1;
    public static final int SMR_1_2 = 2;
    public static final int SMR_7_8 = 3;
    public static final int SMR_USER = 4;
    public static final int SMR_3_2_WINDOWED = 5;
    public static final int SMR_7_8_WINDOWED = 6;
  }

  public static class FBSightMode {
    public static final int FRONTSIGHT = 0;
    public static final int BACKSIGHT = 1;
  }

  public static class TrackingMode {
    public static final int ON = 0;
    public static final int OFF = 1;
  }

  public static class MotorState {
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int FULL_MANUAL_CONTROL = 2;
    public static final int TORQUE_MANUAL_CONTROL = 3;
    public static final int FAILED = 4;
    public static final int NEVER_INITIALIZED = 5;
    public static final int FULL_MANUAL_FAILED = 6;
    public static final int FULL_MANUAL_NEVER_INITIALIZED = 7;
    public static final int INITIALIZING = 8;
  }

  public static class InternalTemperatureStability {
    public static final int NOT_STABLE = 0;
    public static final int STABLE = 1;
    public static final int CANNOT_DETERMINE_STABILITY = 2;
  }

  public static class ControlState {
    public static final int OFF = 0;
    public static final int ON_UNLOCKED = 1;
    public static final int ON_LOCKED = 2;
    public static final int MANUAL = 3;
    public static final int ERROR = 4;
  }

  public static class PointBeamState {
    public static final int OFF = 0;
    public static final int ON = 2;
    public static final int ERROR = 4;
  }

  public static class AlarmSelect {
    public static final int NONE = 0;
    public static final int DEVIATION = 1;
    public static final int HIGH = 2;
    public static final int LOW = 3;
  }

  public static class InputSelect {
    public static final int NO_SELECTION = 0;
    public static final int HARDWARE_INPUT = 1;
    public static final int MANUAL_INPUT = 2;
  }

  /**
   * Status words are bit sets. Methods OR several words together and then test single bits, such
   * as DATA_ERROR (1) and DATA_INACCURATE (2).
   */
  public static class StatusBits {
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
    public static final int DATA_ADAPTIVE_SAMPLING_INVALID = 4096;
  }

  public int smartWarmupWaitState() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean home(boolean recaptureTarget, boolean standby) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean isQuickCompensationNoUICapable() throws TrackerException {
	  return false;
  }

  public boolean isAACNoUICapable() throws TrackerException {
	  return false;
  }

  public int applicationPercentComplete(String appName) throws TrackerException
  {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void resetCameras() throws TrackerException
  {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void comboSearch(double azPos, double zenPos, double azSlewRate, 
    double zenSlewRate, double timeout, boolean justToPoint) throws TrackerException
  {
    throw new UnsupportedFeatureException("Feature not supported");    
  }

  public void comboSearchInternal( double azSlewRate, double zenSlewRate, double timeout) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }



  public boolean didAACPassSinceInitialization() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public int batteryChargeRemaining(int batteryId) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void factoryDisconnect(String host) throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public int batteryState(int batteryId) throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changePowerButtonState(boolean state) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean powerButtonState() throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void reboot() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }
   
   public boolean isFollowMeCapable() throws TrackerException {
      return false;
   }

  public void changeFollowMeState(boolean state) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean isFollowMeOn() throws TrackerException{
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public double getFollowMeSearchRadius() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeFollowMeSearchRadius(double searchRadius) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError for the lazy static Class
   * caches.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

	/**
	 * Per-application record. jarFileName has two slots, each a String[] or null: slot 0 holds
	 * firmware jar paths from the capability file and slot 1 local /apps/ paths. app is non-null
	 * only while the application runs, and appExitCode and appResults keep the outcome after it
	 * stops.
	 */
	private class AppRec {
    
    public String appName = null;
    public String fullQualifiedName = null;
    public Object[] jarFileName = null;
    public TrackerApp app = null;
    public boolean readFromLocal = false;
    public int appExitCode = smx.tracker.TrackerKeystone.ApplicationExitCode.NEVER_RUN;
    public ApplicationResults appResults;
    
    public AppRec(String strAppName,
                  String fullQualifiedName2,
                  Object[] jarNames,
                  boolean localDrive) {
      appName = strAppName;
      fullQualifiedName = fullQualifiedName2;
      jarFileName = jarNames;
      readFromLocal = localDrive;
      app = null;
      appResults = new ApplicationResults("Unknown result", 0L);
    }
    
    /**
     * Marks the record running and sets its exit code to RUNNING.
     */
    public void set( TrackerApp trApp ) {
      app = trApp;
      appExitCode = smx.tracker.TrackerKeystone.ApplicationExitCode.RUNNING;
    }
    
    /**
     * Captures the exit code and results from the instance before dropping it; if either call
     * fails, the earlier values stay.
     */
    public void clear() {
      try {
        if ( app != null ) {
          appExitCode = app.applicationExitCode();
          appResults = app.applicationResults();
        }
      }
      catch( TrackerException ex ) {
        // ignore
      }
      app = null;
    }
    
    public boolean isSet() {
      return ( app != null );
    }
	  
  }

  /**
   * Loads application classes from the jars in the outer jarFiles map. findClass and
   * getResourceAsStream search every cached jar, not only the current application's, while
   * getResource searches jarNames from the last loadJars.
   */
  private class JarClassLoader extends SecureClassLoader {
  	
  	public JarClassLoader()
    {
      jarNames = null;
      remoteHost = null;
    }

    /**
     * Opens the jars listed for the record from the chosen source. Jars already in jarFiles are
     * reused. Local jars are opened under localJarPath; remote ones are downloaded with readFile
     * into a randomly named temp file that clearJarCache deletes later. New jars go into jarFiles
     * only after every jar has opened, so a failure leaves the map unchanged and throws
     * ClassNotFoundException. A missing list for the source also throws, which lets setAppName try
     * the other source.
     */
    private void loadJars(AppRec rec, boolean local) throws ClassNotFoundException, TrackerException, FtpException {
      String tmpSName[] = null;
      if(local){
      	tmpSName = (String[])rec.jarFileName[1];
      }
      else
      {
        tmpSName = (String[])rec.jarFileName[0];
        computeRemoteIp();
      }
      if(tmpSName == null){
        System.err.println("tmpjarnames == null");
        throw new ClassNotFoundException("Application cannot be found in either local jars or in Tracker firmware");         	
      }
      int jarNumber = tmpSName.length;
      ArrayList cachingJ = new ArrayList(10);
      ArrayList cachingN = new ArrayList(10);
      for ( int i = 0; i < jarNumber; ++i ) {
        JarFile cachedJarFile = 
          (JarFile) jarFiles.get( tmpSName[i] );
        // only jars that are not cached yet are opened
        if ( cachedJarFile == null ) {
          URL  url = null;
          try {
          	JarFile jarFile = null;
            if(local){
              // A local URL looks like jar:file:/C:/app/lib/apps/x.jar!/, joining localJarPath
              // with the /apps/ name.
              url = new URL( "jar:file:/" + localJarPath + tmpSName[i] + "!/" );
            }
            else {
              String tmpdir = System.getProperty("java.io.tmpdir");
              String filename = new File(tmpdir, randomJarName()).getPath();
              readFile(filename, tmpSName[i]);
              url = new URL("jar:" + new File(filename).toURI() + "!/");
              tmpDownloadedJarsPath.add(filename);
            }	
            JarURLConnection jarConn =
             (JarURLConnection) url.openConnection();
            // With caches disabled, this connection opens its own JarFile rather than a shared
            // cached one, and clearJarCache closes it later.
            jarConn.setUseCaches(false);
            jarConn.connect();
            jarFile = jarConn.getJarFile();
            cachingN.add(tmpSName[i]);
            cachingJ.add(jarFile);
          }
          catch (Exception e) {
            // the requested jar could not be opened
            System.err.println("jar downloading error for jar name : " 
		+ tmpSName[i] + " exception = " + e.toString() + " msg = " + e.getMessage());
            throw new ClassNotFoundException("Error with JAR file downloading: " 
                                          + tmpSName[i]);
          }
        }
      }
      jarNames = tmpSName;
      for(int k=0; k < cachingN.size() ; k++)
      	jarFiles.put(cachingN.get(k), cachingJ.get(k));
      int cnt = 0;
      Collection jfcoll = TrackerKeystone.this.jarFiles.values();
      Iterator jc = jfcoll.iterator();
      while(jc.hasNext()) {
        jc.next();
        cnt++;
      }
    }

    /**
     * Loads the record's jars from its preferred source and, if that fails with
     * ClassNotFoundException, from the other one; a failure of the second attempt propagates.
     */
    public void setAppName(String strAppName) throws ClassNotFoundException, 
                                                     TrackerException,
                                                     FtpException {
      AppRec rec;
      boolean local;
      rec = TrackerKeystone.this.findAppRec(strAppName);
    	if(rec == null)
        throw new ClassNotFoundException(strAppName);
      local = rec.readFromLocal;
      try {
        loadJars(rec, local);  //load the jars from local or remote source
    	}
      catch(ClassNotFoundException cnfEx) {
        loadJars(rec, !local);
      }
    }
      
    /**
     * Resources under smx/tracker/appskeystone/utility come from the first jar whose name contains
     * "utility", and all others from the first jar without it. The returned URL points into that
     * jar's file. Any failure, including no matching jar, is printed and returns null.
     */
    public URL getResource(String name) {
      try {
        JarFile jarFile = null;
    		boolean isUtilityLookup = name.startsWith("smx/tracker/appskeystone/utility");
    		// utility resources come from a utility jar, others from a non-utility jar
    		int location = 0;
    		while(location < jarNames.length) {
          if (isUtilityLookup) {
            if (jarNames[location].indexOf("utility")!=-1)
              break;
          } else {
              if (jarNames[location].indexOf("utility") == -1)
                break;
          }
          location++;
        }
        jarFile = (JarFile) TrackerKeystone.this.jarFiles.get( jarNames[location] );
        if ( jarFile == null )
          return null;
        return new URL ("jar:"+new File(jarFile.getName()).toURI()
                         +"!/"+name);
      }
      catch (Exception e) {
        System.err.println("ex = " + e.getMessage() + "\ntostr = " + e.toString());
        return null;
      }
    }
     
    /**
     * Returns the entry stream from the first cached jar that has the name. JarFile.getInputStream
     * gives null for a missing entry, so the loop moves on to the next jar.
     */
    public InputStream getResourceAsStream(String name) {
      InputStream inStrm = null;
      JarFile jfile = null;
      try {
        Collection jfcoll = TrackerKeystone.this.jarFiles.values();
        Iterator jc = jfcoll.iterator();
        while(jc.hasNext()) {
          jfile = (JarFile) jc.next();
          inStrm = jfile.getInputStream(new ZipEntry(name));
          if (inStrm != null)
            return inStrm;
        }
      }
      catch(IOException jioEx) {
        System.err.println("ex = " + jioEx.getMessage()
                             +"\nnew getResource failed bcoz of Exception : "+ jioEx.toString());
        return null;
      }
      return null;
    }
    
    /**
     * Turns a class name into its entry path, so a.b.C becomes a/b/C.class, and defines the class
     * from the first cached jar that has it. Every failure is reported as ClassNotFoundException.
     */
    public Class findClass(String name) throws ClassNotFoundException {
      Class cls = null;
      InputStream classInputStream = null;
      JarFile jar = null;
      try {
        String fileName = name.replace('.', '/') + ".class";
        Collection jfcoll = TrackerKeystone.this.jarFiles.values();
    		Iterator jc = jfcoll.iterator();
    		while(jc.hasNext()) {
    			jar = (JarFile) jc.next();
    			classInputStream = jar.getInputStream(new ZipEntry(fileName));
    			if (classInputStream != null)
    				break;
    		}     
        if (classInputStream == null)
          throw new ClassNotFoundException("No Class found by name : " + name);
        byte classData[] = readStream(classInputStream);
        cls = defineClass(name, classData, 0, classData.length);
        if (cls == null)
          throw new ClassNotFoundException("Error defining class : " + name);
      }
      catch (Exception e) {
        throw new ClassNotFoundException("Error with JAR file accessing/reading: "
                                          + name);
      }
      return cls;
    }

    /**
     * Sizes the buffer from available(), loops until that many bytes are read, then closes the
     * stream.
     */
    private byte[] readStream(InputStream is) throws IOException {    
      int read;
      int size = is.available();
      byte bstream[] = new byte[size];
      read = is.read(bstream, 0, size);
      while (read < size)
        read += is.read(bstream, read, size - read);
      is.close();
      return bstream;
    }

    /**
     * Builds the remote address in dotted form, once per loader, with the same signed-byte
     * correction as the measure commands.
     */
    private void computeRemoteIp() throws FtpException {
      if ( remoteHost != null )
        return;
      byte[] ip = ftp.getRemoteIPAddress().getAddress();
      int[] host = new int[4];
      // convert the signed address bytes to unsigned values
      for (int idx = 0; idx < 4; ++idx) {
        host[idx] = ip[idx];
        if (host[idx] < 0) host[idx] += 256;
      }
      remoteHost = host[0] + "." 
                    + host[1] + "."
                    + host[2] + "."
                    + host[3];
    }

  	/**
  	 * Temp file names are "jar_cachefi" followed by 20 random digits from 1 to 9 and ".tmp".
  	 */
  	private String randomJarName() {
  		String jname = "jar_cachefi";
  		for(int idx = 0; idx < 20; idx++) {
  			int ranNum = generator.nextInt(9) + 1; 
  			jname = jname + ranNum;
  		}
  		jname = jname + ".tmp";
  		return jname;
  	}

  	/**
  	 * jarNames holds the names from the last loadJars and is the list getResource searches.
  	 */
  	private String[] jarNames;
    private String remoteHost;

  }

  /**
   * null means disconnected; every command and transfer goes through this one session.
   */
  private Ftp ftp = null;
  private LinkedList appRecords = null;
  private String localJarPath = "";
  /**
   * Decoding types and filter of the foreground stream, set by beginMeasure when arguments are
   * uploaded; the bknd and factory bknd streams below have their own.
   */
  private int[] measureTypes = null;
  private boolean measureIsData = false;
  private boolean readInProgress = false;
  private Filter measureFilter = null;
  private int[] bkndMeasureTypes = null;
  private boolean bkndMeasureIsData = false;
  private boolean bkndReadInProgress = false;
  private Filter bkndMeasureFilter = null;
  private int[] factoryBkndMeasureTypes = null;
  private boolean factoryBkndReadInProgress = false;
  private boolean factoryBkndMeasureIsData = false;
  private Filter factoryBkndMeasureFilter = null;
  /**
   * Set while sendCommand waits for a reply, so checkReady can refuse other work and abort knows a
   * command is running.
   */
  private boolean cmdInProgress = false;
  /**
   * Each stream has its own socket, packet and buffer; the packet and buffer fields are replaced
   * for every datagram received.
   */
  private DatagramSocket measureSocket = null;
  private DatagramSocket bkndMeasureSocket = null;
  private DatagramSocket asyncSocket = null;
  private DatagramSocket factoryBkndMeasureSocket = null;
  private DatagramPacket measurePacket = null;
  private DatagramPacket bkndMeasurePacket = null;
  private DatagramPacket asyncPacket = null;
  private DatagramPacket factoryBkndMeasurePacket = null;
  private final int socketTimeout = 5000;
  private byte measureBuffer[] = null;
  private byte bkndMeasureBuffer[] = null;
  private byte asyncBuffer[] = null;
  private byte factoryBkndMeasureBuffer[] = null;
  private BufferedReader asyncReader = null;
  private boolean asyncReading = false;
  private boolean asyncStopping = false;
  private int privilegeLevel = 0;
  private boolean admInstalled = false;
  private boolean levelInstalled = false;
  private boolean ifmInstalled = false;
  private boolean admOnlyInstalled = false;
  private boolean admScanInstalled = false;
  private boolean windowed15Capable = false;
  private boolean windowed78Capable = false;
  private boolean resultReportingCapable = false;
  private boolean adaptiveFilterCapable = false;
  /**
   * Tag type codes shared by tagTypes, readValue and sendValue.
   */
  private final static int TAG_TYPE_UNSIGNED8 = 1;
  private final static int TAG_TYPE_UNSIGNED16 = 2;
  private final static int TAG_TYPE_UNSIGNED32 = 3;
  private final static int TAG_TYPE_DOUBLE = 4;
  /**
   * Point status values produced by readPointData.
   */
  private final static int POINT_STATUS_OK = 0;
  private final static int POINT_STATUS_INACCURATE = 1;
  private final static int POINT_STATUS_ERROR = 2;
  private final static int ADM_ALIGNMENT_PEAK_MODE = 0;
  private final static int ADM_ALIGNMENT_COLINEAR_MODE = 1;
  private DataTag[] pointTags= new DataTag[6];
  private boolean measuring = false;
  private boolean bkndMeasuring = false;
  private boolean factoryBkndMeasuring = false;
  /**
   * Cached arguments per stream kind, used by prepareMeasure; a null config forces the next start
   * to upload.
   */
  private MeasureCfg cachedMeasureCfg = null;
  private DataTag[] cachedMeasureTags = null;
  private int[] cachedMeasureTypes = null;
  private MeasureCfg cachedBkndMeasureCfg = null;
  private DataTag[] cachedBkndMeasureTags = null;
  private int[] cachedBkndMeasureTypes = null;
  private MeasureCfg cachedFactoryBkndMeasureCfg = null;
  private DataTag[] cachedFactoryBkndMeasureTags = null;
  private int[] cachedFactoryBkndMeasureTypes = null;
  /**
   * Firmware version read at connect and compared with hexadecimal thresholds.
   */
  private long firmwareVersion = 0;
  private JarClassLoader classLoader = null;
  /**
   * Open JarFiles keyed by the jar name from the app record, shared by all applications and
   * emptied by clearJarCache.
   */
  private Map jarFiles = Collections.synchronizedMap(new HashMap(500));
  private boolean factoryConnected = false;
  private boolean factoryDisconnected = false;
  private boolean javaVersion16 = false;
  /**
   * Temp files downloaded by loadJars and deleted by clearJarCache.
   */
  ArrayList tmpDownloadedJarsPath = new ArrayList(10);
  Random generator = new Random();

  
  /**
   * Lookup tables indexed by message code for the history and async parsers; codes outside a table
   * map to type 0.
   */
  private static final int DIAGNOSTIC_TYPES[] = {
    0, 8, 8, 8, 8, 8, 1, 4, 5, 8,
    8, 3, 6, 8
  };

  private static final int CHANGE_TYPES[] = {
    0, 2, 1, 4, 3
  };

  private static final int STATUS_TYPES[] = {
    0, 1, 2, 21, 3, 4, 5, 6, 7, 8,
    9, 10, 11, 12, 14, 18, 16, 17, 19, 20,
    0, 22, 23, 24
  };

  /**
   * Chunk size for writeFile uploads and readFile downloads.
   */
  private static final int FILE_CHUNK_SIZE = 1200;

  private static final int SAMPLE_RATE = 1024;

  /**
   * Lower bound that trackerCommand applies to every timeout.
   */
  private static final int DEFAULT_TIMEOUT = 15 * 1000;
  private static final double MAX_AIR_PRESSURE = 900.0;
  private static final double MIN_AIR_PRESSURE = 225.0;
  private static final double MAX_AIR_TEMPERATURE = 60; // deg C
  private static final double MIN_AIR_TEMPERATURE = -20; // deg C
  private static final double MAX_HUMIDITY = 100.0; // percent
  private static final double MIN_HUMIDITY = 0.0; // percent

  /**
   * localSource records whether the last started application loaded from local jars;
   * startApplication rebuilds the class loader when it changes.
   */
  private boolean localSourceInitialized = false;
  private boolean localSource = false;
  
  /**
   * Spec values cached by admTolerance and transverseTolerance, where zero means not yet loaded.
   */
  private boolean specLoaded = false;
  private double admOffset = 0.0;
  private double admScale = 0.0;
  private double transverseOffset = 0.0;
  private double transverseScale = 0.0;

  /**
   * Class objects cached on first use by the history readers and startApplication.
   */
  static Class stringClass;
  static Class jFrameClass;
  static Class alarmClass;
  static Class changeClass;
  static Class diagnosticClass;
  static Class statusClass;
  static Class trackerClass;
  
}
