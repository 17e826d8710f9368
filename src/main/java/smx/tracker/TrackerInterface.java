package smx.tracker;

import javax.swing.JFrame;

public interface TrackerInterface {

   public void connect(String trkAdr, String trkPort, String trkProtocolVersion)
          throws TrackerException;

   public void disconnect() throws TrackerException;

   public void trackerCommand(String cmd, int flags) throws TrackerException;

   /**
    * Initialize the <code>Tracker</code>. The <code>Tracker</code> is ready to
    * receive new commands after initialization is complete.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException if a synchronous command is in progress or
    * <b>smartInitializationComplete</b> is true.
    * @exception NotEnoughResourceException if resource available is not enough.
    */
   public void initialize() throws TrackerException;
   
   /**
    * Initialize the <code>Tracker</code>. The <code>Tracker</code> is ready to
    * receive new commands after initialization is complete.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException if a synchronous command is in progress or
    * <b>smartInitializationComplete</b> is true.
    * @exception NotEnoughResourceException if resource available is not enough.
    */
   public void initialize(boolean skipAAC) throws TrackerException;

   /**
    * Initialize the <code>Tracker</code>. The <code>Tracker</code> is ready to
    * receive new commands after initialization is complete.
    * The initialization process may be terminated with the active asynchronous
    * message at AsyncMsg.smartInitializationComplete() == true, in which case
    * the <code>Tracker</code> is NOT ready to receive new commands but just to be
    * home (if have home).
    * @exception NotConnectedException
    * @exception TrackerIsBusyException if a synchronous command is in progress or
    * <b>smartInitializationComplete</b> is true.
    * @exception NotEnoughResourceException if resource available is not enough.
    */
   public void initializeSmart() throws TrackerException;
   
   /**
    * Initialize the <code>Tracker</code>. The <code>Tracker</code> is ready to
    * receive new commands after initialization is complete.
    * The initialization process may be terminated with the active asynchronous
    * message at AsyncMsg.smartInitializationComplete() == true, in which case
    * the <code>Tracker</code> is NOT ready to receive new commands but just to be
    * home (if have home).
    * @exception NotConnectedException
    * @exception TrackerIsBusyException if a synchronous command is in progress or
    * <b>smartInitializationComplete</b> is true.
    * @exception NotEnoughResourceException if resource available is not enough.
    */
   public void initializeSmart(boolean skipAAC) throws TrackerException;

   /**
    * Move to the horizontal and vertical angles (and distance where applicable)
    * target.  The <code>Tracker</code> is ready to
    * receive new commands after the move completes.
    * @param horizontal horizontal angle of the target in radians.
    * @param vertical vertical angle of the target in radians.
    * @param distance distance of target in meters (0 for no search range).
    * @param tflg I-Trackers: measure target after the move; AT-Trackers: turn on
    *                                    tracking after the move
    * @exception NotConnectedException
    * @exception TrackerIsBusyException if a synchronous command is in progress or
    * <b>smartInitializationComplete</b> is true.
    * @exception MotorsOffException if motors need to be turned on.
    * @exception CannotMoveException if angles are out of move range.
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    * @exception NoTargetException if unable to find the target within the search
    * distance.
    * @exception TargetObstructedException if the move is obstructed.
    * @exception NotInitializedException if the <code>Tracker</code> is not initialized.
    */
   public void move(double horizontal, double vertical, double distance, boolean tflg)
             throws TrackerException;

   /**
    * Move to the horizontal and vertical angles (and distance where applicable)
    * target.  The <code>Tracker</code> is ready to
    * receive new commands after the move completes.
    * @param horizontal horizontal angle of the target in radians.
    * @param vertical vertical angle of the target in radians.
    * @param distance distance of target in meters (0 for no search range).
    * @param tflg I-Trackers: measure target after the move; AT-Trackers: turn on
    *                                    tracking after the move
    * @param skipAAC - skip parameter disbaling the automatic Quick Compensation calibration before moving to the target
    * @exception NotConnectedException
    * @exception TrackerIsBusyException if a synchronous command is in progress or
    * <b>smartInitializationComplete</b> is true.
    * @exception MotorsOffException if motors need to be turned on.
    * @exception CannotMoveException if angles are out of move range.
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    * @exception NoTargetException if unable to find the target within the search
    * distance.
    * @exception TargetObstructedException if the move is obstructed.
    * @exception NotInitializedException if the <code>Tracker</code> is not initialized.
    * @exception InvalidParameterException
    * @exception UnsatisfiedPrerequisiteException
    * @exception MeasurementPointNotAllowed if post-move measurement is not allowed from
    * current window (ADM Window).
    * @exception IncompatibleTrackerException
    */
   public void move(double horizontal, double vertical, double distance, boolean tflg, boolean skipAAC)
     throws TrackerException;

   /**
    * Home.  In home mode, the <code>Tracker</code> holds its position and re-activates
    * target tracking as soon as a Home Target is resolved.
    *
    * @param hflg I-Trackers: true to measure after homing; AT-Trackers: turn on
    *                                    tracking after homing.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception EmergencyStopException
    * @exception NoTargetException if no home target defined.
    */
   public void home(boolean hflg) throws TrackerException;

   /**
    * Toggle an <code>AT4xMT</code> Tracker between Frontsight and Backsight
    * Orientations.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception NotInitializedException
    */
   public void toggleSightOrientation() throws TrackerException;

   /**
    * Search a preset cone for the target.
    * @param range the radius of the cone in radians.
    * @param nticks the number of tick marks in the search pattern (outward and back).
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception CannotMoveException
    * @exception NoTargetException
    * @exception NotInitializedException
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    */
   public void search(double range, int nticks) throws TrackerException;

   /**
    * Search a cone centered at the supplied horizontal and vertical angles.
    * @param nticks the number of tick marks in the search pattern (outward and back).
    * @param hcent horizontal angle of the cone center in radians.
    * @param vcent vertical angle of the cone center in radians.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception CannotMoveException
    * @exception NoTargetException
    * @exception NotInitializedException
    */
   public void search(double hcent, double vcent, int nticks) throws TrackerException;

   /**
    * Search a preset cone for the target
    * from the supplied horizontal and vertical angles.
    * @param hcent horizontal angle of the cone center in radians.
    * @param vcent vertical angle of the cone center in radians.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception CannotMoveException
    * @exception NoTargetException
    * @exception NotInitializedException
    */
   public void search(double hcent, double vcent) throws TrackerException;

   /**
    * Search a preset cone for the target
    * from the current horizontal and vertical angles.
    * @param range the radius of the cone in radians.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception CannotMoveException
    * @exception NoTargetException
    * @exception NotInitializedException
    */
   public void search(double range) throws TrackerException;

   /**
    * Change n-state of motors. if <boolean> == true, turns motors on,
    * if <boolean> == false, turns motors off.
    * @param trueForOn n-state of motors.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException if smartInitializationComplete returned true
    * with asynchronous message.
    * @exception NotInitializedException
    */
   public void changeMotorState(boolean trueForOn) throws TrackerException;

   /**
    * Change tracking state. If tracking is turned "on" the <code>Tracker</code>
    * tracks and maintains the target.
    * @param trackingOn tracking state.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception InvalidParameterException
    * @exception NotInitializedException
    */
   public void changeTrackingState(boolean trackingOn) throws TrackerException;

   /**
    * Change distance mode to normal or high density.
    * High density mode is supported for an AT-x Tracker only.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception NotSupportedFeatureException
    * @exception NotInitializedException
    */
   public void changeDistanceMeasureMode(DistanceMode distMode) throws TrackerException;

   /**
    * Change target type.
    * @param targ the target type. The type description is always the same for
    * different runs of the same application.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception InvalidParameterException
    * @exception NoTargetException
    * @exception NotInitializedException
    */
   public void changeTargetType(TargetType targ) throws TrackerException;

   /**
    * Abort a current asynchronous command. If no active command the call is ignored.
    * @exception NotConnectedException
    */
   public void abort();

   /**
    * Report the current measurement rate.
    * @return the number of measurements per second performed by the
    *  currently selected sensor (or sensors).
    * @exception NotConnectedException
    */
   public int sampleRate() throws TrackerException;

   /**
    * Start distance measurement.
    * @param cfgInfo specifies how to measure.
    * @param dataIdent specifies what to measure.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception IncompatibleTrackerException
    * @exception MotorsOffException
    * @exception NoTargetException
    * @exception MeasurementPointNotAllowed if something prevents moving to the
    * measurement position.
    * @exception CannotMeasureException if target location cannot be measured.
    * @exception InvalidParameterException
    * @exception LevelerTotalOverflowException
    * @exception LevelMissingException
    * @exception NotInitializedException
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    */
   public void startMeasure(MeasureCfg cfgInfo, DataTag[] dataIdent)
                   throws TrackerException;

   /**
    * Read available data from the currently running distance measurement.
    * NOTE: All data types in the same time frame will have the same time tag.
    *       @see #startMeasure()
    * @param count the number of time frames to read.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    * @exception LevelMissingException
    */
   public MeasureData[] readMeasureData(int count)
                              throws TrackerException;

   /**
    * Stop the currently running distance measurement.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    */
   public void stopMeasure() throws TrackerException;

   /**
    * Start a point measurement using information supplied in
    * <code>cfgInfo</code>. The measurement behavior follows from
    * <code>MeasureCfg</code> values.
    * @param cfgInfo specifies how to measure the point.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception IncompatibleTrackerException
    * @exception MotorsOffException
    * @exception NoTargetException
    * @exception MeasurementPointNotAllowed
    * @exception CannotMeasureException
    * @exception InvalidParameterException
    * @exception LevelerTotalOverflowException
    * @exception LevelMissingException
    * @exception NotInitializedException
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    */
   public void startMeasurePoint(MeasureCfg cfgInfo) throws TrackerException;

   /**
    * Read available results from the currently running point measurement command.
    * NOTE: All data types in the same time frame will have the same time tag.
    *       @see #startMeasurePoint()
    * @param timeOut timeout period in milliseconds (0 - return immediately
    * with currently available data).
    * @exception NotConnectedException
    * @exception NoMeasurementCommand
    */
   public MeasurePointData[] readMeasurePointData(int timeOut)
                               throws TrackerException;

   /**
    * Stop a point measurement.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    */
   public void stopMeasurePoint() throws TrackerException;

   /**
    * Begin a backgrund distance measurement with information supplied in <code>cfgInfo</code>.
    * Measurement section ends when the backgroundStopMeasure or changeTrackingState
    * method is called.
    * @param cfgInfo specifies how to measure.
    * @param dataIdent specifies what to measure.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception NoTargetException
    * @exception MeasurementPointNotAllowed
    * @exception CannotMeasureException
    * @exception InvalidParameterException
    * @exception LevelerTotalOverflowException
    * @exception LevelMissingException
    * @exception NotInitializedException
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    */
   public void startBkndMeasure(MeasureCfg cfgInfo, DataTag[] dataIdent)
                   throws TrackerException;

   /**
    * Read available data from the currently running backgroung distance measurement.
    * NOTE: All data types in the same time frame will have the same time tag.
    *       @see #startBkndMeasure()
    * @param count the number of time frames to read.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    * @exception LevelMissingException
    */
   public MeasureData[] readBkndMeasureData(int count)
                         throws TrackerException;

   /**
    * Stop the currently running background distance measurement.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    */
   public void stopBkndMeasure() throws TrackerException;

   /**
    * Begin a background point measurement with information supplied in <code>cfgInfo</code>.
    * Measurement section ends when the backgroundStopMeasurePoint or changeTrackingState
    * method is called.
    * @param cfgInfo specifies how to measure.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception IncompatibleTrackerException
    * @exception MotorsOffException
    * @exception NoTargetException
    * @exception MeasurementPointNotAllowed
    * @exception CannotMeasureException
    * @exception InvalidParameterException
    * @exception LevelerTotalOverflowException
    * @exception LevelMissingException
    * @exception NotInitializedException
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    */
   public void  startBkndMeasurePoint(MeasureCfg cfgInfo) throws TrackerException;

   /**
    * Read available results from the currently running background point measurement.
    * NOTE: All data types in the same time frame will have the same time tag.
    *       @see #startBkndMeasurePoint()
    * @param timeOut timeout period in milliseconds (0 - return immediately
    * with currently available data).
    * @exception NotConnectedException
    * @exception NoMeasurementCommand
    * @return array of MeasurePointData, time frames.
    */
   public MeasurePointData[] readBkndMeasurePointData(int timeOut)
                               throws TrackerException;

   /**
    * Stop a background point measurement.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    */
   public void stopBkndMeasurePoint() throws TrackerException;

   /**
    * Create background distance measurement. All input parameters
    * are set from factory configuration.
    * @param cfgInfo specifies how to measure.
    * @param dataIdent specifies what to measure.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception MotorsOffException
    * @exception NoTargetException
    * @exception MeasurementPointNotAllowed
    * @exception CannotMeasureException
    * @exception InvalidParameterException
    * @exception LevelerTotalOverflowException
    * @exception LevelMissingException
    * @exception NotInitializedException
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    */
   public void startFactoryBkndMeasure(MeasureCfg cfgInfo, DataTag[] dataIdent)
                   throws TrackerException;

   /**
    * Read available data from the currently running factory background distance measurement.
    * NOTE: All data types in the same time frame will have the same time tag.
    *       @see #startFactoryBkndMeasure()
    * @param count the number of time frames to read.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    * @exception LevelMissingException
    */
   public MeasureData[] readFactoryBkndMeasureData(int count)
                         throws TrackerException;

   /**
    * Stop the currently running factory background distance measurement.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    */
   public void stopFactoryBkndMeasure() throws TrackerException;

   /**
    * Create factory background point measurement. All input parameters
    * are set from factory configuration
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception IncompatibleTrackerException
    * @exception MotorsOffException
    * @exception NoTargetException
    * @exception MeasurementPointNotAllowed
    * @exception CannotMeasureException
    * @exception InvalidParameterException
    * @exception LevelerTotalOverflowException
    * @exception LevelMissingException
    * @exception NotInitializedException
    * @exception EmergencyStopException if this <code>Tracker</code> received an
    * emergency stop condition.
    */
   public void startFactoryBkndMeasurePoint(MeasureCfg cfgInfo) throws TrackerException;


   /**
    * Read available results from the currently running factory background point measurement.
    * NOTE: All data types in the same time frame will have the same time tag.
    *       @see #startFactoryBkndMeasurePoint()
    * @param timeOut timeout period in milliseconds (0 - return immediately
    * with currently available data).
    * @exception NotConnectedException
    * @exception NoMeasurementCommand
    */
   public MeasurePointData[] readFactoryBkndMeasurePointData(int timeOut)
                               throws TrackerException;

   /**
    * Stop factory background point measurement.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception NoMeasurementCommand
    */
   public void stopFactoryBkndMeasurePoint() throws TrackerException;


   /**
    * Begin receiving asynchronous messages.
    * @exception AsyncAlreadyStarted
    * @exception NotConnectedException
    */
   public void startAsync() throws TrackerException;

   /**
    * Stop asynchronous mode.
    * @exception NotConnectedException
    */
   public void stopAsync() throws TrackerException;

   /**
    * Read one of the asynchronous messages for this <code>Tracker</code>.
    * This routine will only return when a message is available.
    * Messages are handled in order, oldest first.
    * @return asynchronous message.
    * @exception NotConnectedException
    * @exception AsyncNotActive
    */
   public AsyncMsg readAsyncMsg() throws TrackerException;

     /**
     * Retrieve and clear the history of diagnostic messages.
     * @return array of {@link Diagnostic Diagnostic} objects.
     */
   public Diagnostic[] diagnosticHistory() throws TrackerException;

   /**
    * Retrieve and clear the status history.
    * @return array of {@link Status Status} objects.
    */
   public Status[] statusHistory() throws TrackerException;

   /**
    * Retrieve and clear the alarm history.
    * @return array of {@link smx.tracker.Alarm Alarm} objects.
    */
   public Alarm[] alarmHistory() throws TrackerException;

   /**
    * Change <code>Tracker</code> data fields. Arrays specify a list of
    * fields and fields formated information.
    * @param dataNames specifies the field names. The field name description is always the same for
    * different runs of the same application.
    * @param dataValues contains the formatted field data (<code>Object</code>
    * list must be in order with the <code>String</code> list).
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception InvalidParameterException
    */
   public void writeOneTimeData(DataTag[] dataNames, Object[] dataValues)
                   throws TrackerException;

   /**
    * Fetch current values of specified <code>Tracker</code> data fields.
    * @param dataNames specifies the the field names. The field name description is always the same for
    * different runs of the same application.
    * @return formatted <code>String</code> data in order the
    * corresponds (one-to-one) with the passed String.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception InvalidParameterException
    */
   public Object[] readOneTimeData(DataTag[] dataNames) throws TrackerException;

   /**
    * @return true if there is a live connection.
    * @exception TrackerIsBusyException
    */
   public boolean connected() throws TrackerException;

   /**
    * @return true if a target is held.*
    * @exception NotConnectedException
    */
   public boolean targetPresent() throws TrackerException;

   /**
    * @return true if a target is held and the computed location is valid.*
    * @exception NotConnectedException
    */
   public boolean targetLocationValid() throws TrackerException;

   /**
    * @return true if the command line motors are on.
    * @exception NotConnectedException
    */
   public boolean motorsOn() throws TrackerException;

   /**
    * @return true if <code>Tracker</code> is initialized. The
    * initialization procedure is necessary to activate this <b>Tracker</b>'s
    * home target and send software updates to sensor elements.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public boolean initialized() throws TrackerException;

   /**
    * this version only for use by smartInitialization process
    * @exception NotConnectedException 
    * @exception TrackerIsBusyException
    */
   public boolean initialized(boolean ignoreSmartInitComplete) throws TrackerException;
   
   /**
    * @return true if tracking is "on".
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public boolean trackingOn() throws TrackerException;

   /**
    * @return true if <code>Tracker</code> is ADM-capable.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public boolean admCapable() throws TrackerException;

   /**
    * @return true if <code>Tracker's</code> IFM mode is not installed/enabled.
    */
   public boolean admOnlyCapable();

   /**
    * @return true if <code>Tracker</code> is interferometer-capable.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public boolean interferometerCapable() throws TrackerException;

   /**
    * @return true if <code>Tracker</code> is capable of reporting level data.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public boolean levelCapable() throws TrackerException;

   /**
    * @return distance measurement mode.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public DistanceMode distanceMeasureMode() throws TrackerException;

   /**
    * @return the current target type.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public TargetType targetType() throws TrackerException;

   /**
    * @return the Frontsight/Backsight state.
    * Returns true for Backsight orientation, FALSE for Frontsight orientation.
    * @exception TrackerIsBusyException
    */
   public boolean backsightOrientation() throws TrackerException;

   /**
    * @return the raw level values.
    * @exception NotConnectedException
    * @exception LevelMissingException
    * @exception TrackerIsBusyException
    */
   public LevelData measureLevel() throws TrackerException;

   /**
    * @return the measured material type temperature.
    * @exception NotConnectedException
    * @exception TemperatureMeterMissingException
    * @exception TrackerIsBusyException
    */
   public MaterialTemperatureData measureMaterialTemperature() throws TrackerException;

   /**
    * @return list of available <code>Application</code> object names.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public String[] availableApplications() throws TrackerException;

   /**
    * Create and initialize a new <code>Application</code> object.
    * When startApplication completes, the <code>Application</code> is
    * fully specified and ready to run (or is already running).
    * @param appName
    * @param parms how to create and constrain the application.
    * @param trk
    * @param frm always-on-top frame, null -> not always on top.
    * @return a reference to the new application object.
    * null if the <code>Application</code> is invalid.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception IncompatibleTrackerException if an
    * <code>Application</code> is not compatible with this <code>Tracker</code>.
    */
   public TrackerApp startApplication(String appName, String parms,
                                      Tracker trk, JFrame frm)
                                      throws TrackerException;

   /**
    * Update a new <code>Application's</code> initialization.
    * @param appName
    * @param parms how to create and constrain the application.
    * @exception NotConnectedException
    */
   public void modifyApplication(String appName, String parms)
                   throws TrackerException;

   /**
    * Stop this <code>Application</code>.
    * @param appName
    * @return a reference to the stopped application.
    * null if the <code>Application</code> is invalid.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception ApplicationBusy if application is executing a synchronous command.
    */
   public TrackerApp stopApplication(String appName)
                  throws TrackerException;

   /**
    * @return list of running applications.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public String[] startedApplications() throws TrackerException;

   /**
    * Write string passed to file passed. File must exist and be blank.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception InvalidParameterException
    */
   public void writeFile(String fileName, String info) throws TrackerException;

   /**
    * Read from file specified string array passed.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception InvalidParameterException
    */
   public void readFile(String fileName, String info) throws TrackerException;

   /**
    * Change the alarm severities the <code>Tracker</code> will produce (when able).
    * @param alarmNum the alarm id number. These numbers are the same for
    * different runs of the same application.
    * @param alarmSeverity the new alarm severity.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public void changeAlarmCfg(int alarmNum, AlarmType alarmSeverity)
            throws TrackerException;

   /**
    * Return the severities for the alarm specified.
    * @param alarmNum the alarm id number. These numbers are the same for
    * different runs of the same application.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public AlarmType alarmCfg(int alarmNum) throws TrackerException;

   /**
    * @return the number of temperature inputs on the Tracker.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    * @exception ExternalTemperatureMeterMissingException
    */
   public int numExternalTempSensors() throws TrackerException;

  /**
   * Retrieves the type of external temperature sensor attached to a given channel.
   * Legal value for 'channel' is 0 through numExternalTempSensors minus 1.
   */ 
  public ExtTempType externalTempType(int channel) throws TrackerException;

  /**
   * Set the type of external temperature sensor attached to a given channel.
   * Legal value for 'channel' is 0 through numExternalTempSensors minus 1.
   */ 
  public void changeExternalTempType(int channel, ExtTempType type) throws TrackerException;

  /**
   * @return true if the calling app is allowed to change the external temperature type.
   */
  public boolean externalTempTypeChangeable() throws TrackerException;
   
   /**
    * @return the temperature of an SMR attached to one of the temperature inputs.
    * The value 0 corresponds to the first channel, 1 the second, and so on.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public double measureExternalTempSensor(int sensorNum) throws TrackerException;

   /**
    * @return true if <code>Tracker</code> is ready to accept standard privileges.
    * @exception NotConnectedException
    */
   public boolean standardPrivilege() throws TrackerException;

   /**
    * @return true if <code>Tracker</code> is ready to accept advanced
    * ("administrator") privileges.
    * @exception NotConnectedException
    */
   public boolean adminPrivilege() throws TrackerException;

   /**
    * @return true if <code>Tracker</code> is ready to accept factory
    * ("factory") privileges.
    * @exception NotConnectedException
    */
   public boolean factoryPrivilege() throws TrackerException;

   /**
    * Interrupt a long running file read.
    */
   public void readFileAbort();

   /**
    * Interrupt a long running file write.
    */
   public void writeFileAbort();


   /**
    * @return true if <code>Tracker</code> ADM can scan
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
   public boolean admScanCapable() throws TrackerException;

   /**
    * @return array of current groups of available target types.
    * @exception NotConnectedException
    * @exception TrackerIsBusyException
    */
    public TargetType[] availableTargetType() throws TrackerException;
    
    /**
     * @return WeatherInformation values.
     * @throws TrackerException
     */
    public WeatherInformation getWeatherInfo() throws TrackerException;

    /**
    * Get a number uniquely identifying this tracker.
    */
    public String getSerialNumber() throws TrackerException;
    

    /**
     * True when initialize(skipAAC) can start in the current tracker state.
     */
    public boolean readyToInitialize(boolean skipAAC) throws TrackerException;

    public void factoryConnect(String trkAdr, String trkPort, String trkProtocolVersion) throws TrackerException;
    public void factoryDisconnect() throws TrackerException;
    
    /**
     * When restart is true the application is started again after it stops.
     */
    public TrackerApp stopApplication(String applName, boolean restart) throws TrackerException;
    public int applicationExitCode(String applName) throws TrackerException;

    public void releaseLock() throws TrackerException;

    //
    // Slew support
    //
    public void startSlew(double hrad, double vrad, double distance) throws TrackerException;
    /**
     * Without a distance, the slew uses angles only.
     */
    public void startSlew(double hrad, double vrad) throws TrackerException;
    public void stopSlew() throws TrackerException;

    //
    // Result Reporting / Adaptive Filtering
    //
    public boolean isResultReportingCapable() throws TrackerException;
    public boolean isAdaptiveFilterCapable() throws TrackerException;
    /**
     * The argument is passed as a tracker address, not an application name.
     */
    public ApplicationResults applicationResults(String trkAdr) throws TrackerException;

    public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException;
    
    public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException;
    public MPEResultsData checkADMAgainstIFM(SimplePointPairData pp) throws TrackerException;
    public MPEResultsData checkAngularAccuracyError(SimplePointPairData pp) throws TrackerException;
    
    public boolean isSelfCompensationNoUICapable() throws TrackerException;
    
    //
    // Methods for setting air temp, pressure, and humidity
    //
    public void changeAirTemperatureToHardware() throws TrackerException;
    public void changeAirPressureToHardware() throws TrackerException;
    public void changeHumidityToHardware() throws TrackerException;
    public void changeAirTemperatureToManual(double airTemp) throws TrackerException;
    public void changeAirPressureToManual(double airPressure) throws TrackerException;
    public void changeHumidityToManual(double humidity) throws TrackerException;

    //
    // LED support
    //
    public void changeLedState(int led, int state) throws TrackerException;
    
    //Video camera
    public smx.tracker.VideoData []  readVideoData() throws TrackerException;
    
    //Video start
    public void startVideo(smx.tracker.VideoCfg videoCfg) throws TrackerException;
   
    //Video stop
    public void stopVideo() throws TrackerException;
    
    //Gesture recognition state change
    public void changeGestureState(boolean gestureState) throws TrackerException;
   
    //Check if gesture recognition is on
    public boolean gestureRecognitionOn() throws TrackerException;
   
    //Wireless capable state
    public boolean wirelessCapable() throws TrackerException;
    
    //Video capable state
    public boolean videoCapable() throws TrackerException;
    
    //Gestures capable state
    public boolean gesturesCapable() throws TrackerException;
    
    public void searchUsingCamera() throws TrackerException;

    public boolean isQuickCompensationNoUICapable() throws TrackerException;

    public boolean isAACNoUICapable() throws TrackerException;

    /**
     * Returns an integer wait-state code for smart warmup.
     */
    public int smartWarmupWaitState() throws TrackerException;

    /**
     * Unlike home(boolean), reports its outcome as a boolean result.
     */
    public boolean home(boolean hflg, boolean skipAAC) throws TrackerException;

    public int applicationPercentComplete(String applName) throws TrackerException;

    public void resetCameras() throws TrackerException;

    /**
     * Combined search around hcent and vcent; distance, range and radius limit the search, and
     * flag selects an option.
     */
    public void comboSearch(double hcent, double vcent, double distance, double range, double radius, boolean flag) throws TrackerException;

    /**
     * Internal variant of comboSearch that takes only center angles and distance.
     */
    public void comboSearchInternal(double hcent, double vcent, double distance) throws TrackerException;

    public boolean didAACPassSinceInitialization() throws TrackerException;

    public boolean isNoUICompCalCapable() throws TrackerException;

    //Battery and power
    public int batteryChargeRemaining(int battery) throws TrackerException;

    /**
     * Disconnect variant that carries a reason text.
     */
    public void factoryDisconnect(String reason) throws TrackerException;

    public int batteryState(int battery) throws TrackerException;

    public void changePowerButtonState(boolean enabled) throws TrackerException;

    public boolean powerButtonState() throws TrackerException;

    public void reboot() throws TrackerException;

    //Follow-me support
    public boolean isFollowMeCapable() throws TrackerException;

    public void changeFollowMeState(boolean followMeOn) throws TrackerException;

    public boolean isFollowMeOn() throws TrackerException;

    /**
     * The radius pairs with changeFollowMeSearchRadius.
     */
    public double getFollowMeSearchRadius() throws TrackerException;

    public void changeFollowMeSearchRadius(double radius) throws TrackerException;

}
