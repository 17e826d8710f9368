package smx.tracker;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

/**
 * This class implements the TrackerInterface exposing all the trackerlib methods
 * to the user.
 */
public class TrackerCypher implements TrackerInterface {

  // The Core class which provides access to the FTP services
  private Ftp ftp = null;

  // command in progress flag
  private boolean commandInProgress = false;

  // The socket object for data service.
  private DatagramSocket dataSocket = null;

  // The connection access level
  private int accessLevel = 0;

  // The Class loader object
  private JarClassLoader classLoader = null;

  // The factory connected state variable
  private boolean factoryConnected = false;

  // To keep the video in progress variable so that queries are not allowed when
  // video is in progress
  boolean generalVideoFlag = false;
  boolean videoInProgress = false;

  private VideoCfg lastVideoCfg = null;

  // Socket to connect to video server
  private Socket videoSocket;

  // Server Socket to listening to video
  private ServerSocket videoServerSocket;

  private InputStream videoInput;

  private DataInputStream videoDataInput;

  private boolean factoryMode = false;

  // Returns the target types supported by the tracker; SMR diameters are in
  // meters
  public TargetType[] availableTargetType() throws TrackerException {
    TargetType[] targetTypes = new TargetType[7];
    // 0.0381 m is 1.5 inch, 0.0127 m is 0.5 inch and 0.022225 m is 7/8 inch.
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
    // The three status words are OR-ed, so a flag raised by any one sensor fails the whole
    // reading.
    int status = ((Integer) values[1]).intValue()
        | ((Integer) values[3]).intValue() | ((Integer) values[5]).intValue();
    // status bit 0x40 is not treated as an error
    if ((status & ~0x40) == 0) {
      return new WeatherInformation(temperature, pressure, humidity,
          temperatureSource, pressureSource, humiditySource);
    }
    // The checks run in priority order: a sensor error is reported before disabled, and disabled
    // before inaccurate, when several bits are set.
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
    // The V20 prefix needs both statuses to be zero and bit 2 of the type set; otherwise the plain
    // model name is returned with no number.
    if (serialNumberStatus == 0 && serialTypeStatus == 0
        && (serialType & 2L) != 0L) {
      prefix = "V20";
    }
    if (prefix.isEmpty()) {
      return "VantageS";
    }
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
    DataTag[] warmupTag = new DataTag[1];
    if (!ignoreWarmup) {
      warmupTag[0] = new DataTagUnsigned32("system.smart_warmup.state");
      try {
        // A failed read counts as ready, so trackers without this tag can still be initialized.
        return ((Long) readOneTimeData(warmupTag)[0]).longValue() != 1L;
      } catch (TrackerException e) {
        return true;
      }
    }
    return true;
  }

  public synchronized void factoryConnect(String strUserName, String strPassword,
      String strQuit) throws TrackerException {
    // This local value shadows the field and is true when either the access level is at least 2 or
    // the field is set.
    boolean factoryMode = false;
    if (accessLevel >= 2) {
      factoryMode = true;
    }
    if (this.factoryMode) {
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
    // The connection must already be closed, and a factory connection must have been made earlier.
    if (!factoryConnected) {
      throw new TrackerException("Will have to connect and "
          + "disconnect to the Tracker using connect() "
          + "and factoryDisconnect() methods to use this method");
    }
    connectFactory(strUserName, strPassword, strQuit);
  }

  public void factoryDisconnect() throws TrackerException {
    boolean factoryMode = false;
    if (accessLevel >= 2) {
      factoryMode = true;
    }
    if (this.factoryMode) {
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
    disconnectFactory();
  }

  // Stops the given application and returns it, or null if it was not set
  public TrackerApp stopApplication(String appName, boolean checkConnection)
      throws TrackerException {
    if (checkConnection && !isConnected()) {
      throw new NotConnectedException();
    }
    AppRec appRec = findApp(appName);
    // A null result means the application was not set and nothing was removed.
    if (!appRec.isSet()) {
      return null;
    }
    TrackerApp app = appRec.app;
    removeApp(appRec);
    return app;
  }

  // Method that returns application closing result.
  public int applicationExitCode(String appName) throws TrackerException {
    AppRec appRec = findApp(appName);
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
    double maxVelocity = 2.0;
    int timeout = 10000;
    // Each axis is limited separately, so the limit applies to the absolute value of either
    // velocity.
    if (Math.abs(azimuthVelocity) > maxVelocity
        || Math.abs(elevationVelocity) > maxVelocity) {
      throw new TrackerException(
          "Velocity value exceeds maximum permissible value");
    }
    // A zero time sends the command without a duration; only negative times are rejected.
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
    // Zero velocities with no duration make the tracker stop moving.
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
    DataTag[] resultTags = new DataTag[2];
    AppRec appRec = findApp(appName);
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
      // These applications report through their own record rather than tracker tags; any exit code
      // other than 0 or 1 gives an unknown result.
      int exitCode = appRec.appExitCode;
      // A running application's exit code takes precedence over the stored one.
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
              // Details take the prefix before the number check, so a non-numeric prefix still
              // stays in the details while raw measurements remain null.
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
    // Result 0 is Pass, 1 Fail, 2 Recommendation; any other value loses the details.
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
    double difference = Math.abs(calculatedLinearError - expectedLinearError);
    double tolerance = toleranceFor(calculatedLinearError);
    MPEResultsData mpe = new MPEResultsData(difference, tolerance, difference
        / tolerance, difference <= tolerance);
    return mpe;
  }

  // This function checks the distance between two cartesian points against the
  // range based tolerance
  private MPEResultsData checkAngularError(double[] bearing1, double[] bearing2)
      throws TrackerException {
    double difference = vectorLength(new double[] {
        bearing1[0] - bearing2[0], bearing1[1] - bearing2[1],
        bearing1[2] - bearing2[2] });
    // The tolerance depends on the distance of the first point, which equals its range after
    // conversion.
    double tolerance = toleranceForRange(vectorLength(bearing1));

    MPEResultsData mpe = new MPEResultsData(difference, tolerance, difference
        / tolerance, difference <= tolerance);

    return mpe;
  }

  public MPEResultsData checkADMAgainstIFM(SimplePointPairData input)
      throws TrackerException {
    double[] secondPoint = input.getSecondPoint();
    // Only the third component of each point, the range, is compared.
    return checkLinearError(input.getFirstPoint()[2], secondPoint[2]);
  }

  // This method converts the spherical readings (azimuth, elevation, range) in
  // place into a 3D cartesian vector.
  private void toCartesian(double[] sphericalValue) {
    double azimuth = sphericalValue[0];
    double elevation = sphericalValue[1];
    double range = sphericalValue[2];
    double sinElevation = Math.sin(elevation);
    // Elevation is measured from the vertical axis, since z uses its cosine; an elevation of 0
    // puts the point on the z axis.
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
    double[] secondPoint = input.getSecondPoint();
    double[] firstPoint = input.getFirstPoint();
    // The returned arrays are overwritten in place, and each must hold azimuth, elevation and
    // range in that order.
    toCartesian(secondPoint);
    toCartesian(firstPoint);
    return checkAngularError(firstPoint, secondPoint);
  }

  // This method is used to know if self compensation NoUI is supported or not.
  public boolean isSelfCompensationNoUICapable() throws TrackerException {
    boolean flag = false;
    String appName = "CompIT";
    AppRec app = findApp(appName);
    Class<?> appClass = null;
    try {
      // The application name must be set before loading so the loader fetches the right
      // application.
      classLoader.setAppName(appName);
      // The capability is false whenever download, loading or the lookup fails.
      appClass = classLoader.loadClass(app.fullQualifiedName);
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
    try {
      // Only public no-argument methods of the superclass or its ancestors are found; any failure
      // means not capable.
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
    // The bounds are inclusive, so exactly -20 and 60 are accepted.
    if (temperature > 60.0 || temperature < -20.0) {
      throw new TrackerException("Air Temperature value is out of bounds");
    }
    airTempTag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
    airTempTag[1] = new DataTagDouble("weather.config.air_temperature.manual");
    // Source 2 selects the manual value written alongside it; the hardware methods write 1.
    value[0] = new Long(2);
    value[1] = new Double(temperature);
    writeOneTimeData(airTempTag, value);
  }

  public void changeAirPressureToManual(double pressure)
      throws TrackerException {
    DataTag[] airPressureTag = new DataTag[2];
    Object[] value = new Object[2];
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
    // Humidity is given in percent and written as a fraction, e.g. 45 becomes 0.45.
    value[1] = new Double(humidity / 100.0);
    writeOneTimeData(humidityTag, value);
  }

  public void changeLedState(int color, int state) throws TrackerException {
    String subsystem = "triad";
    String colorString = "";
    String stateString = "";
    // An unlisted color or state leaves an empty word in the command.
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
      // State 3 is sent as 5 and state 4 as 15.
      stateString = "5";
      break;
    case 4:
      stateString = "15";
      break;
    }

    String command = "led " + subsystem + " " + colorString + " " + stateString;
    // The LED command may take up to 180000 ms, three minutes.
    trackerCommand(command, 180000);
  }

  // A method to verify that the tracker is the right type
  private void verifyTrackerType() throws TrackerException {
    DataTag[] caseTempTag = { new DataTagDouble("case_temperature.16.reading.value") };
    try {
      // Any failure of this read is reported as a tracker type mismatch, whatever its cause.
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

    checkReady();
    int iCode = startVideoTransfer(ftp);
    // The video flags are only set after the tracker answers 222.
    if (iCode != 222) {
      throw (toTrackerException(ftp, iCode));
    }
    generalVideoFlag = triadFlag;
    videoInProgress = true;
  }

  private void checkVideoIdle() throws InterfaceBusyException,
      NotConnectedException {
    // The connection check runs before the busy checks, so a disconnected tracker always reports
    // not connected.
    if (!isConnected()) {
      throw new NotConnectedException();
    }

    else if (commandInProgress) {
      throw new InterfaceBusyException("Command in progress");
    }
    if (videoInProgress) {
      throw new InterfaceBusyException("Videoin progress");
    }
  }

  // Sends frame rate, resolution and camera of the video configuration
  private void sendVideoConfig(Ftp f, VideoCfg videoCfg, String command)
      throws TrackerException {
    TrackerException te = null;
    try {
      int iCode = f.sendStart(command);
      if (iCode != 150) {
        throw (toTrackerException(f, iCode));
      }
    } catch (FtpException e) {
      throw (toTrackerException(e));
    }
    try {
      f.sendLine("frmrate=" + videoCfg.getFrameRate());
      f.sendLine("imgwdth=" + videoCfg.getImageWidth());
      f.sendLine("imght=" + videoCfg.getImageHeight());
      f.sendLine("camera=" + videoCfg.getCameraInUse());
    } catch (FtpException e) {
      te = toTrackerException(e);
    } finally {
      try {
        int iCode = f.sendEnd(10000);
        // Only the first error is kept; later errors are dropped so the original cause is thrown.
        if (iCode != 226 && te == null) {
          te = toTrackerException(f, iCode);
        }
      } catch (FtpException e) {
        if (te == null) {
          te = toTrackerException(e);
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
      dataSocket = new DatagramSocket();
      // A receive on this socket waits at most 5000 ms.
      dataSocket.setSoTimeout(5000);
      byte[] addr = f.getIPAddress().getAddress();
      int localPort = dataSocket.getLocalPort();
      int[] iparg = new int[4];
      for (int i = 0; i < 4; i++) {
        // Java bytes are signed, so octets above 127 come back negative; adding 0x100 restores the
        // 0 to 255 value, e.g. -64 becomes 192.
        iparg[i] = addr[i];
        if (iparg[i] < 0) {
          iparg[i] += 0x100;
        }
      }
      // The port goes out as high byte then low byte, e.g. port 50000 is sent as 195,80 because
      // 195 * 256 + 80 = 50000.
      return f.command("click_to_drive " + iparg[0] + "," + iparg[1] + ","
          + iparg[2] + "," + iparg[3] + "," + localPort / 256 + ","
          + (localPort % 256), 10000);
    } catch (SocketException e) {
      if (dataSocket != null) {
        dataSocket.close();
      }
      throw new CommunicationException("video data exception");
    } catch (FtpException e) {
      throw toTrackerException(e);
    }
  }

  private void applyVideoCfg(VideoCfg videoCfg, Ftp f, String command)
      throws TrackerException {
    // The last configuration must not be null here; the settings are only sent when they differ
    // from it.
    if (!lastVideoCfg.equals(videoCfg)) {
      sendVideoConfig(f, videoCfg, command);
    }
    // A copy is stored so later changes to the caller's object do not affect the comparison; after
    // a send failure the old value stays, so a retry sends again.
    lastVideoCfg = new VideoCfg(videoCfg.getFrameRate(),
        videoCfg.getImageWidth(), videoCfg.getImageHeight(),
        videoCfg.getCameraInUse());
  }

  public synchronized void stopVideo() throws TrackerException {
    stopVideoInternal(true);
  }

  private void closeVideoSockets() throws TrackerException {
    try {
      // The fields are cleared only when all four closes succeed; the first failing close leaves
      // the rest open.
      videoSocket.close();
      videoServerSocket.close();
      videoInput.close();
      videoDataInput.close();
      videoSocket = null;
      videoServerSocket = null;
      videoInput = null;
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
    // Stopping is a no-op when no video is running.
    if (videoInProgress) {
      try {
        ftp.command("target_data", 10000);
        // The flags are cleared before the sockets close, so a close failure still leaves video
        // marked as stopped.
        videoInProgress = false;
        generalVideoFlag = false;
        closeVideoSockets();
      } catch (FtpException e) {
        throw toTrackerException(e);
      }
    }
  }
}
