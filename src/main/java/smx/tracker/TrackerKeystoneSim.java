/*
 * Simulates a laser tracker behind TrackerInterface, using an in-memory model of trackers, nests
 * and targets that the constructor reads from a text file and converts into the selected tracker's
 * spherical frame. Move, search and the point readers share the pointing fields and the
 * targetPresent and targetLocationValid flags, which the inner TrkSimInterfaceImplementer also
 * rewrites on behalf of a SimulatorAPI application. A client connects by a tracker's address,
 * initializes to turn the motors on, locks a target with move or search, then starts and reads
 * background point data. Long waits go through waitMillis so that abort and the stop methods can
 * cut them short. Distance-triggered reads block on a queue that sendPoints fills.
 */
package smx.tracker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import smx.tracker.AppsKeystoneSim.SimulatorAPI.MaterialTemp;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Nest;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Noise;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Target;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.TrackerSimInterface;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Trackers;

//----------------------------------------------------------------------------
// Keystone simulator
//
public class TrackerKeystoneSim implements TrackerInterface {

    // Connected ip address
    private String connectedIp;
    // Connected user
    private String connectedUser = null;
    // Password of connected user
    private String connectedPassword = null;
    // Tracker connected status.  True if connected
    private boolean connected = false;
    // Tracker tracking status.  True if tracking
    private boolean trackingOn = false;
    // Flag to indicate that motors are on
    private boolean motorsOn = false;
    // Flag to indicate that target is present
    private boolean targetPresent = false;
    // Flag to indicate that target location is valid
    private boolean targetLocationValid =false;
    // Backsight flag.  True if the backsight is measured
    private boolean backsight = false;
    // Name of user data file
    private String dataFileName;
    // Initialization flag
    private boolean initialized = false;
    // Target type
    private TargetType targetType = new SMRTargetType(0.0381);
    // Distance measurement mode
    private DistanceMode distanceMode = new InterferometerSetByADM();
    // Trigger used for continuous data
    private ContinueTrigger continueTrigger;
    // Filter used for continuous data
    private Filter filter;
    // List of trackers from user data file
    private LinkedList trackerList = null;
    // List of nests from user data file
    private LinkedList nestList = null;
    // The same nests in user coordinates, relocated again on connect
    private LinkedList userNestList = null;
    // List of targets from user data file
    private LinkedList targetList = null;
    // Material temperature from user data file
    private MaterialTemp materialTemp = null;
    // Noise data from user data file
    private Noise noise = null;
    // Current tracker in keystone
    private Trackers currentTracker;
    // Current target connected to
    private Target currentTarget;
    // Coordinate system type
    private int coordinateSystemType;
    // Number of samples for each continuous data observation
    private int samplesPerObservation;
    // Index number of current tracker
    private int trackerIndex = 0;
    // Distance measurement mode flag
    private int distanceMeasure = DISTANCE_INTERFEROMETER_SET_BY_ADM;
    // Privilege level
    private int privilegeLevel;
    // Azimuth angle of target pointing
    private double pointAzimuth;
    // Zenith angle of target pointing
    private double pointZenith;
    // Distance correction of target pointing
    private double distanceCorrection;
    // Current distance to target
    private double currentDistance;
    // ADM distance to target
    private double baseDistance;
    // ADM only distance to target
    private double admDistance;
    // Array to save interpolated points
    private ArrayList pendingPoints = new ArrayList();
    
    // One time data object
    private HashMap oneTimeData = new HashMap();
    // Synchronization object used by private waitMillis method.
    // Non-null means thread is sleeping
    private Thread sleepingThread = null;
    // Set by the stop methods, so receivePoints stops waiting; cleared by the next start.
    private boolean pointsStopped = false;

    // Simulator interface implementation
    private TrkSimInterfaceImplementer simInterface;

    // Available applications
    private AppRec[] applications;

    // Tags used for background measurement
    private DataTag[] measureTags;

    //
    // Measurement mode constants
    //
    // Range only
    private static final int DISTANCE_ADM_ONLY             = 1;
    // High accuracy
    private static final int DISTANCE_INTERFEROMETER       = 2;
    // High speed
    private static final int DISTANCE_INTERFEROMETER_SET_BY_ADM = 3;

    // Location of TMR
    public static final double[] TMR_LOCATION = {0, Math.PI*3/4, 0.14};

    // Privilege levels
    private static final int PRIVILEGE_STANDARD    = 0;
    /**
     * privilegeLevel is never assigned in this class, so it keeps its default of 0. With these
     * levels, standardPrivilege returns true while adminPrivilege and factoryPrivilege return
     * false.
     */
    private static final int PRIVILEGE_ADMIN       = 1;
    private static final int PRIVILEGE_FACTORY     = 2;

    /**
     * Returned by sampleRate. The NullContinueTrigger read waits samplesPerObservation/4
     * milliseconds, which is the time that many samples take at 4000 per second; for example, 1000
     * samples wait 250 ms.
     */
    private static final int SAMPLE_RATE = 4000;



//
// Constructor
//
    public TrackerKeystoneSim(){
        // A relative name, so the file is looked up in the process working directory. If it cannot
        // be opened, loadData falls back to a single default tracker.
        this.dataFileName = "temp.dat" ;
    
        // One simulator-interface instance is kept here. startApplication builds its own instance
        // for SimulatorAPI, and that instance is also bound to this simulator.
        this.simInterface = new TrkSimInterfaceImplementer();
        // The lists must exist before loadData runs, because its catch path appends the default
        // tracker and nest to trackerList and nestList instead of replacing them.
        this.trackerList = new LinkedList();
        this.nestList = new LinkedList();
        this.targetList = new LinkedList();
        // MATERIAL_TEMP and NOISE lines in the data file write into these objects, so they are
        // created before loadData.
        this.materialTemp = new MaterialTemp();
        this.noise = new Noise();
        // relocateNestList reads this tracker's position and rotation, so a placeholder tracker is
        // needed before the first relocation; connect relocates again for the real tracker.
        this.currentTracker = new Trackers();
        this.currentTarget = new Target();

        // Replaces trackerList, nestList and targetList with what the file holds, plus a TMR nest
        // for every tracker.
        this.loadData(this.dataFileName);
        // relocateNestList builds a new nestList of clones, so userNestList keeps the nests in the
        // file's own coordinates. connect and setSimNestList relocate from this copy again.
        this.userNestList = this.nestList;
        // Re-locate targets from user file to tracker coordinate system
        this.relocateNestList(this.nestList);
        
        // Fills oneTimeData. readOneTimeData and writeOneTimeData accept only the keys put there.
        this.loadDefaults();
    }  // end of constructor

    
    
//--------------------------------------------------------------------------
// connect method
//
    public void connect(String ipAddress, String username, String password)
            throws TrackerException {

        // A second connect without a disconnect in between is rejected, even when the address is
        // the same.
        if (this.connected) {
            throw  new AlreadyConnectedException() ;
        }

        boolean connectFlag = false;
        // The loop does not break, so when several trackers share the address the last one in the
        // list is chosen.
        for (int i = 0; i < this.trackerList.size(); i++){
            if ( ipAddress.equals( ( (Trackers) this.trackerList.get(i)).
                                  getIPAddress() ) ){
                connectFlag = true;
                this.trackerIndex = i;
            }
        }

        // Only addresses present in trackerList are accepted; username and password are stored but
        // never checked.
        if (connectFlag){
            this.connectedIp = ipAddress;
            this.connectedUser = username;
            this.connectedPassword = password;

            // Find current tracker and target
            this.currentTracker = (Trackers) this.trackerList.get(this.trackerIndex);
            // Nests are re-derived from the user-coordinate list against the chosen tracker's
            // pose, so every later angle comparison uses this tracker's frame.
            this.relocateNestList(this.userNestList);
            // Pointing and distance state is reset so that nothing carries over from a previous
            // session or from the placeholder tracker.
            this.currentTarget = new Target();
            this.pointAzimuth = 0;
            this.pointZenith = 0;
            this.admDistance = 0;
            this.baseDistance = 0;
            this.distanceCorrection = 0;

            // Load up all APPS Objects
            this.initAppsAll();

            // connected is set only after the application table is rebuilt, so startApplication
            // never sees a connected simulator without a table.
            this.connected = true;
        } else {
            // An unknown address leaves every field unchanged, including any earlier trackerIndex.
            throw  new ConnectFailedException("ipAddress not found") ;
        }
    }



//--------------------------------------------------------------------------
// disconnectServer method
//
    public void disconnect() throws TrackerException {

        // Disconnecting twice throws on the second call.
        if ( !this.connected) {
                throw  new NotConnectedException() ;
        }

        // Pointing, distances and target flags are cleared before the application check below.
        this.currentTracker = new Trackers();
        this.currentTarget = new Target();
        this.pointAzimuth = 0;
        this.pointZenith = 0;
        this.admDistance = 0;
        this.baseDistance = 0;
        this.distanceCorrection = 0;
        this.targetPresent = false;
        this.targetLocationValid = false;


        // Release all started apps
        this.releaseApps();

        // If an application is still running, releaseApps throws before this line is reached. The
        // pointing state above is then already cleared while connected stays true.
        this.connected = false;
    }


//--------------------------------------------------------------------------
// trackerCommand method
//
    public void trackerCommand(String command, int milliseconds)
                               throws TrackerException
    {
    }


//--------------------------------------------------------------------------
// initializeServer method
//
    public void initialize() throws TrackerException {
        // The no-argument form skips the calibration check. readyToInitialize ignores that flag
        // anyway.
        this.initialize(true);

    }


//--------------------------------------------------------------------------
// initializeServer method
//
    public void initialize(boolean skipCalcheck) throws TrackerException {

        // Check status of the tracker system to insure that it is ready to initialize
        if ( !this.readyToInitialize(skipCalcheck)){
            // readyToInitialize in this class always returns true, so this exception is only
            // thrown if that method is changed.
            throw  new TrackerException("Tracker is not ready.") ;
        }

        // Wait 30 seconds to simulate initialization
        this.waitMillis(30000);

        // Initial current position to zero
        this.pointAzimuth = 0;
        // waitMillis swallows an interrupt, so an abort during the 30-second wait shortens it but
        // initialization still completes and these fields are still reset.
        this.pointZenith = 0;
        this.admDistance = 0;
        this.baseDistance = 0;
        this.distanceCorrection = 0;

        this.targetPresent = false;
        this.targetLocationValid = false;
        // move, search, toggleSightOrientation and measureLevel all require initialized and
        // motorsOn to be true, so one of the initialize methods must run first.
        this.initialized = true;
        // changeMotorState can later turn the motors off, which blocks moves again until they are
        // turned back on.
        this.motorsOn = true;

    }




//--------------------------------------------------------------------------
// initializeServerFast method
//
    public void initializeSmart() throws TrackerException {
        // Same defaults as initialize(): the calibration check is skipped.
        this.initializeSmart(true);

    }


//--------------------------------------------------------------------------
// initializeServerFast method
//
    public void initializeSmart(boolean skipCalcheck) throws TrackerException {

        // Check status of the tracker system to insure that it is ready to initialize
        if ( !this.readyToInitialize(skipCalcheck)){
            // Unreachable with the readyToInitialize in this class, which always returns true.
            throw  new TrackerException("Tracker is not ready.") ;
        }


        // Wait 30 seconds to simulate initialization
        this.waitMillis(30000);

        // The smart variant does the same work as initialize, including the 30-second wait.
        pointAzimuth = 0;
        pointZenith = 0;
        admDistance = 0;
        baseDistance = 0;
        distanceCorrection = 0;

        targetPresent = false;
        targetLocationValid = false;
        // After this the tracker is initialized with motors on but no target, so a move or search
        // is needed before measuring.
        this.initialized = true;
        this.motorsOn = true;

    }


//--------------------------------------------------------------------------
// moveServer method
//
    public void move(double azimuthAngle, double zenithAngle,
                     double distance, boolean relFlag) throws TrackerException {

        // Set only when findTargetNear returns a target with a non-empty name.
        boolean targetFound = false;

        // Make sure motors are on before moving to new position otherwise
        // throw an exception
        if ( !this.initialized || !this.motorsOn) {
            // The check runs before the 2-second wait, so a rejected move costs no time.
            throw  new MotorStateException("Tracker is not initialized") ;
        }

        // Simulate move
        this.waitMillis(2000);
        
        // A relative move adds to the current position
        if ( relFlag){
            // A relative move adds the angles to the current pointing and the distance to
            // currentDistance. currentDistance was last set by a move or a point read, not by
            // search.
            this.pointAzimuth += azimuthAngle;
            this.pointZenith += zenithAngle;
            distance += this.currentDistance;
        } else {
            // An absolute move replaces both angles; the distance argument is used unchanged
            // below.
            this.pointAzimuth = azimuthAngle;
            this.pointZenith = zenithAngle;
        }

        // If distance measurement mode is only admMode, distance comes from
        // absolute distance measurement which is contained in
        // this.baseDistance.  If interferometer mode, distFromTracker + baseDistance
        // If in move mode distFromTracker is set to 0
        this.distanceCorrection = 0;
        // All three distance fields take the requested distance, so a read with no nest snap
        // reports exactly that distance in every mode.
        this.baseDistance = distance;
        this.admDistance = distance;
        this.currentDistance = distance;
        
        // Both flags are cleared first so that a failed lookup leaves no stale lock.
        targetPresent = false;
        targetLocationValid = false;

        // Clear current target so we will find appropriate target
        this.currentTarget = new Target();

        // A zenith between -PI and 0 means backsight
        if (this.pointZenith >= -Math.PI &&
            this.pointZenith <= 0)
        {
            // Backsight stuff
            // Azimuth
           this.pointAzimuth += Math.PI;
           // A backsight request is folded into frontsight angles. For example, home(true) moves
           // to (PI, -3PI/4): the azimuth becomes 2PI and wraps to 0, and the zenith becomes
           // 3PI/4, the same direction as frontsight home. A zenith of exactly 0 also counts as
           // backsight.
           this.pointAzimuth =  Math.IEEEremainder(this.pointAzimuth, 2*Math.PI);

           // Zenith
           this.pointZenith = - pointZenith;
           // IEEEremainder with 2PI keeps the angle within [-PI, PI].
           this.pointZenith = Math.IEEEremainder(this.pointZenith, 2*Math.PI);

           // readBkndMeasurePointData uses this flag to report the point in backsight angles
           // again.
           this.backsight = true;
        } else {
            // Frontsight
            this.backsight = false;
        }

        // Try to find matching nest in list
        currentTarget = this.findTargetNear(this.pointAzimuth, this.pointZenith);
        // findTargetNear returns a target object whose name is empty when no unblocked target sits
        // within tolerance.
        if ( ! currentTarget.getTargetName().equals("")){
            // Snaps pointing onto the paired nest; the angles passed to move are replaced by the
            // nest's angles.
            this.updateFromNest(distance);
            targetFound = true;
        }

        // If currentTarget name is still empty (""), no target was found
        if (targetFound){
            // Both flags become true together here. In interferometer-only mode the location is
            // still reported as valid after a move.
            targetPresent = true;
            targetLocationValid = true;
        } else {
            targetPresent = false;
            targetLocationValid = false;
        }

    }   // end of move method

    
//--------------------------------------------------------------------------
// updateFromNest method
//
    private void updateFromNest(double distance){
        // Assign position based on attached nest
        for ( int i = 0; i < nestList.size(); i++){
            // Every nest whose classmate name equals the current target's name is applied in turn,
            // so when several nests match, the last one in the list wins.
            Nest tempNest = (Nest) nestList.get(i);

            // Nests name their target through the classmate name, while targets name their nest
            // through getClassmate; both links are used across this class.
            if ( tempNest.getClassmateName().equals(currentTarget.getTargetName())){
                this.pointAzimuth = tempNest.getPosition()[0];
                this.pointZenith  = tempNest.getPosition()[1];
                // admDistance always takes the nest's distance, whatever the mode, so the ADM-only
                // read reports the nest distance.
                this.admDistance  = tempNest.getPosition()[2];
                this.distanceCorrection = 0;
                // Update baseDistance based on distance measurement mode
                // ADM
                if ( distanceMeasure == DISTANCE_ADM_ONLY ||
                     distanceMeasure == DISTANCE_INTERFEROMETER_SET_BY_ADM ){
                    // In both ADM-based modes the base distance comes from the nest, so the
                    // reported distance jumps to the true nest distance.
                    this.baseDistance = tempNest.getPosition()[2];
                // Indefinite distance
                } else if ( distanceMeasure == DISTANCE_INTERFEROMETER)  {
                    // In interferometer-only mode the base keeps the caller's distance. Only a
                    // later correction or a mode change to InterferometerSetByADM brings it to the
                    // nest distance.
                    this.baseDistance = distance;
                }
            }
        }
    }   // end of updateFromNest



//--------------------------------------------------------------------------
// findTargetNear method
//
    private Target findTargetNear(double azimuth, double zenith){
        // Holds the tracker-to-nest distance of the best candidate so far, not the offset.
        double    nearAbsDistance = 0;

        boolean foundTarget = false;
        boolean first = true;
    
        // Stays as this empty target when nothing qualifies, and that is what callers test for.
        Target    nearTarget = new Target();

        // Use angular offset times distance to see if nest is near
        for ( int i = 0; i < this.nestList.size(); i++){
            Nest tempNest = (Nest) this.nestList.get(i);
            double azLocation = tempNest.getPosition()[0];
            double zeLocation = tempNest.getPosition()[1];
            double distance = tempNest.getPosition()[2];

            // Angular offset to the nest scaled by its distance
            double solidAngle = Math.sqrt( Math.pow( (azimuth - azLocation),2) +
                         Math.pow( (zenith - zeLocation),2) ) * distance;

            // See if the scaled offset is within 0.002
            if ( solidAngle <= 0.002) {

                // See if tempNest has any classmates
                if ( tempNest.getClassmateName().equals("")){
                    // ClassmateName is empty so it has no classmates,
                    // and it doesn't represent a tracker
                    if ( ! foundTarget){
                        // Do nothing
                    }
                } else {
                    // Find classmate specified in tempNest
                    for ( int j = 0; j < targetList.size(); j++){
                        // The pairing used here is target classmate equals nest name. Every target
                        // naming this nest is considered.
                        Target tempTarget = (Target) targetList.get(j);
                        if (tempTarget.getClassmate().equals(tempNest.getNestName())){
                            // Check distance if it is smaller
                            if (first){
                                // The first qualifying pair is taken outright. Later ones replace
                                // it only when strictly closer to the tracker, so a tie keeps the
                                // earlier one in list order.
                                nearAbsDistance = distance;
                                first = false;
                                nearTarget = tempTarget;
                                foundTarget = true;
                                
                            } else {

                                // Check range
                                if ( distance < nearAbsDistance){
                                    // Closer by distance from the tracker, not by angular offset
                                    // from the pointing direction.
                                    nearAbsDistance = distance;
                                    nearTarget = tempTarget;
                                    foundTarget = true;
                                }            
                            }

                        }   // end if correct target
                    }

                }   // end else ClassmateName is not empty

                
            }   // end if nest is near

        }  // end for loop

        // A blocked target counts as not found
        if ( foundTarget){
            // Blocking is checked only after the nearest candidate is chosen. If the nearest is
            // blocked, the result is empty even when a farther unblocked target also qualified.
            if ( nearTarget.getTargetStatus().equals("Blocked")){
                nearTarget = new Target();    
            }            
        } else {
            // Didn't find target so clear out nearTarget
            nearTarget = new Target();    
        }

        // Callers replace currentTarget with this result, so an empty result also clears any
        // previous lock.
        return nearTarget;
    }   // end of method

    
//--------------------------------------------------------------------------
// move method
//
    public void move(double x, double y, double z, boolean backsight,
                     boolean relFlag) throws TrackerException {

        // cartesianToSpherical returns null for the origin, and indexing that result throws
        // NullPointerException.
        double[] absPoints = new double[3];
        absPoints = this.cartesianToSpherical(x, y, z);

        // Assign backsight to this.backsight and allow
        // it to change if target was hit
        if (backsight){
            // The spherical move reassigns backsight from the resulting zenith on every call that
            // passes its motor check, so this value only survives when that check throws.
            this.backsight = backsight;
        }

        // relFlag is handled by the spherical move
        this.move( absPoints[0], absPoints[1], absPoints[2], relFlag);

    }  // end move method


//--------------------------------------------------------------------------
// home method
//
    public void home(boolean backsight) throws TrackerException { 

        // Frontsight home is exactly TMR_LOCATION, where relocateNestList places every TMR nest.
        // The offset there is 0, so a target paired with the TMR nest is found. Backsight home
        // folds to the same angles.
        if ( backsight){
            // Backsight home position
            this.move(Math.PI, -Math.PI*3/4, 0.14, false);
        } else {
            // Frontsight home position
            this.move(0, Math.PI*3/4, 0.14, false);
        }
    }   // end of home


    
//--------------------------------------------------------------------------
// toggleSightOrientation method
//
    public void toggleSightOrientation() throws TrackerException {

        // Make sure motors are on before moving to new position otherwise
        // throw an exception
        if ( !this.initialized || !this.motorsOn) {
            // Only the flag flips; the pointing angles and the target lock stay as they are, and
            // later point reads report backsight angles while the flag is set.
            throw  new MotorStateException("Tracker is not initialized") ;
        }
       
        // Simulate move
        this.waitMillis(2000);
       
        // Toggle sight orientation
        this.backsight = !this.backsight;

    }


//--------------------------------------------------------------------------
// getSightOrientation method
//
    public boolean backsightOrientation() throws TrackerException {
        // Set by move from the zenith sign and flipped by toggleSightOrientation.
        return this.backsight;
    }

//--------------------------------------------------------------------------
// search method
//
    public void search(double horizontalRadius, double verticalRadius,
                       int responseTime)throws TrackerException { 
        // responseTime is not used in software
        this.search(horizontalRadius, verticalRadius);
    }


//--------------------------------------------------------------------------
// search method
//
    public void search(double angularWindow, int responseTime)
                       throws TrackerException {
        // responseTime is not used in software
        this.search(angularWindow, this.currentDistance);
    }

    
    
//--------------------------------------------------------------------------
// search method
//
    public void search(double horizontalRadius, double verticalRadius ) 
                       throws TrackerException {

        // Work variables for the nest currently tested: azimuth, zenith and distance.
        double azTemp;
        double zeTemp;
        double solidTemp;
        boolean foundTarget = false;
        boolean firstTarget = true;

        // The nearest candidate's angles and distance, copied into the pointing state once the
        // loop ends.
        double nearAbsAz=0; // Azimuth 
        double nearAbsZe=0; // Zenith  
        double nearAbsDi=0; // distance
        double nearAbsAngle=0; // angle of nearest nest to search center
        double nearAngle=0; // angle    
        // Stays empty when no target names the chosen nest, so the blocked test below then passes.
        Target nearTarget = new Target();

        // Make sure motors are on before moving to new position otherwise
        // throw an exception
        if ( !this.initialized || !this.motorsOn) {
            // The motor check runs before the early return, so an uninitialized tracker throws
            // even when a target is present.
            throw  new MotorStateException("Tracker is not initialized") ;
        }
        
        // Check to see if a target is blocking
        if ( this.targetPresent){
            // With a target already present, search returns without throwing and leaves all
            // distances untouched.
            return;    // a target was already locked on
        }        

        // Initialize distances
        this.baseDistance = verticalRadius;
        // verticalRadius is treated as the distance to the search area. It also stays in
        // baseDistance and admDistance when the search fails.
        this.distanceCorrection = 0;
        // Set before the loop so that a failed search still leaves ADM and base distances at the
        // searched range.
        this.admDistance = verticalRadius;

        // The half-width is atan(horizontalRadius/verticalRadius); for example, 0.1 over 1.0 gives
        // about 0.0997 rad on each side. When verticalRadius is 0, a positive radius gives PI/2,
        // and 0/0 gives NaN, so no nest ever qualifies.
        double azTestHigh = this.pointAzimuth + Math.atan(horizontalRadius/verticalRadius);
        double azTestLow  = this.pointAzimuth - Math.atan(horizontalRadius/verticalRadius);

        // The zenith window uses the same half-width as the azimuth window, so verticalRadius acts
        // only as the distance divisor.
        double zeTestHigh = this.pointZenith + Math.atan(horizontalRadius/verticalRadius);
        double zeTestLow  = this.pointZenith - Math.atan(horizontalRadius/verticalRadius);

        // Find nest closest to current position
        // Find matching nest in list
        for ( int i = 0; i < this.nestList.size(); i++){
            Nest tempNest = new Nest();
            // The fresh Nest is discarded; the list element itself is read.
            tempNest = (Nest) this.nestList.get(i);

            // Nests with no classmate name cannot hold a target and are skipped.
            if ( ! tempNest.getClassmateName().equals("")){

                azTemp = tempNest.getPosition()[0];
                zeTemp = tempNest.getPosition()[1];
                // The tracker-to-nest distance, used as the ADM distance if this nest is chosen.
                solidTemp = tempNest.getPosition()[2];

                // Check that azTemp is within the azimuth search window
                if ( azTemp <= azTestHigh &&
                     azTemp >= azTestLow ){
                    // Check to see if zeTemp is within limits
                    if ( zeTemp <= zeTestHigh &&
                         zeTemp >= zeTestLow){

                        // If this is first target that is within radius just store it
                        if ( firstTarget){ 
                            // Get angle to center of search
                            nearAngle = Math.sqrt( Math.pow((azTemp - this.pointAzimuth), 2) +
                                                   Math.pow((zeTemp - this.pointZenith), 2) );

                            // The first nest inside the window is kept whatever its angular
                            // offset; later ones must be strictly nearer.
                            nearAbsAz = azTemp;
                            nearAbsZe = zeTemp;
                            nearAbsDi = solidTemp;
                            nearAbsAngle = nearAngle;
                            firstTarget = false;

                            // If no target names this nest, nearTarget keeps its previous value.
                            // The last target naming it wins.
                            for (int j = 0; j < this.targetList.size(); j++){
                                Target tempTarget = (Target) this.targetList.get(j);
                                if ( tempTarget.getClassmate().equals(tempNest.getNestName() )){
                                   nearTarget = tempTarget;
                                }
                            }
                            
                        } else {
                            // See if this target is the nearer than the recorded one
                            nearAngle = Math.sqrt( Math.pow((azTemp - this.pointAzimuth), 2) +
                                                   Math.pow((zeTemp - this.pointZenith), 2) );
                            // Ties keep the earlier nest in list order.
                            if ( nearAngle < nearAbsAngle){
                               nearAbsAz = azTemp;
                               nearAbsZe = zeTemp;
                               nearAbsDi = solidTemp;
                               nearAbsAngle = nearAngle;

                               for (int j = 0; j < this.targetList.size(); j++){
                                   Target tempTarget = (Target) this.targetList.get(j);
                                   if ( tempTarget.getClassmate().equals(tempNest.getNestName() )){
                                      nearTarget = tempTarget;
                                   }
                               }
                            }
                        }    // end if firstTarget
                        // Set for any nest inside the window, even when no target names it.
                        foundTarget = true;                        
                    }   // end if zeTemp within right limits
                }   // end if azTemp within right limits                
            }   // end if ( ! tempNest.getClassmateName().equals(""))  
            
        }  // end for loop


        // If we found a target that is not blocked, move to this.search(azimuth and zenith)
        if ( foundTarget && ! nearTarget.getTargetStatus().equals("Blocked")){
            // Pointing snaps to the nest angles, so the reported direction is the nest's, not the
            // search centre's.
            pointAzimuth = nearAbsAz;
            pointZenith = nearAbsZe;

            
            // If distance measurement mode is only admMode, distance comes from
            // absolute distance measurement which is contained in
            // this.baseDistance.
            if ( distanceMeasure == DISTANCE_ADM_ONLY ||
                 distanceMeasure == DISTANCE_INTERFEROMETER_SET_BY_ADM ){
                // In the ADM-based modes both distances become the nest distance, so reads report
                // the true range at once.
                this.admDistance = nearAbsDi;
                this.baseDistance = nearAbsDi;
            } else if ( distanceMeasure == DISTANCE_INTERFEROMETER) {
                this.admDistance = nearAbsDi;
                // Interferometer-only keeps the searched range as base, while admDistance still
                // records the nest distance.
                this.baseDistance = verticalRadius;
            }

            // The target object from targetList itself, so later status changes made through the
            // simulator interface show here.
            this.currentTarget = nearTarget;
            
            // Change flags to indicate that a target was found
            this.targetPresent = true;
            // Unlike the ADM branch of changeDistanceMeasureMode, this sets valid even in
            // interferometer-only mode.
            this.targetLocationValid = true;
            
        // Didn't find target so throw no target exception
        } else {
            // Make sure that targetLocation and target attributes are cleared
            this.targetPresent = false;
            // Pointing angles are left unchanged on failure, but the distances were already set to
            // verticalRadius above.
            this.targetLocationValid = false;
            this.currentTarget = new Target();
            // Callers can tell a failed search by this exception; the early-return case does not
            // throw.
            throw new NoTargetException("Target not found");    
        }

    }    // end of search (double) method



//--------------------------------------------------------------------------
// search method
//
    public void search(double angularWindow) throws TrackerException {

        // currentDistance serves as the range, so after a move to distance 2.0 a window of 0.01
        // gives a half-width of atan(0.005). A currentDistance of 0 widens the window to PI/2 on
        // each side.
        search(angularWindow, this.currentDistance);

    }    // end of search angularWindow method


    
//--------------------------------------------------------------------------
// changeMotorState method
//
    public void changeMotorState(boolean motorsOn) throws TrackerException {
        // Only a later initialize sets initialized, so the motor state cannot change before one
        // runs.
        if(!this.initialized) {
            throw  new MotorStateException("Tracker is not initialized") ;
        } else {
            // Turning motors off makes move, search, toggleSightOrientation and measureLevel throw
            // MotorStateException.
            this.motorsOn = motorsOn;
        }
    }

    
//--------------------------------------------------------------------------
// trackingOn method
//
    public boolean trackingOn() throws TrackerException {
        // A plain flag; nothing else in this class reads it.
        return this.trackingOn;
    }


//--------------------------------------------------------------------------
// changeTrackingState method
//
    public void changeTrackingState(boolean on) throws TrackerException {
        // Accepted in any state, including before connect or initialize.
        this.trackingOn = on;
    }

//--------------------------------------------------------------------------
// changeDistanceMeasureMode method
//
    public void changeDistanceMeasureMode(DistanceMode mode)
        throws TrackerException {

        // The mode object is stored as given, and the int code below drives every distance
        // decision in this class.
        if ( mode instanceof InterferometerOnly){
            this.distanceMeasure = DISTANCE_INTERFEROMETER;
            // Switching to interferometer-only keeps targetLocationValid unless the current target
            // is marked Blocked.
            if ( currentTarget.getTargetStatus().equals("Blocked")){
                targetLocationValid = false;
            }
            this.distanceMode = mode;
        } else if ( mode instanceof InterferometerSetByADM ){
            // Switching to InterferometerSetByADM re-reads the range from the nest paired with the
            // current target.
            this.distanceMeasure = DISTANCE_INTERFEROMETER_SET_BY_ADM;

            // Go through and find nest matching current target, and update other data
            Nest targetNest = new Nest();
            // When no nest matches, the loop leaves targetNest at the last nest in the list. When
            // the list is empty, the fresh Nest is kept.
            for (int i = 0; i < this.nestList.size(); i++){
                targetNest = (Nest) this.nestList.get(i);
                if (targetNest.getClassmateName().equals(currentTarget.getTargetName())){
                    break;
                }
            }

            // Assign base and ADM distances
            this.baseDistance = targetNest.getPosition()[2];
            // Both distances equal the nest range and the correction is cleared, so the next read
            // reports the nest range exactly.
            this.admDistance  = targetNest.getPosition()[2];
            this.distanceCorrection = 0;
            // Set even when no target is present; targetPresent is left as it was.
            this.targetLocationValid = true;
            this.distanceMode = mode;
         
        } else if ( mode instanceof ADMOnly ){
            this.distanceMeasure = DISTANCE_ADM_ONLY;
            // ADM-only reads admDistance directly, so the location is valid without re-reading a
            // nest.
            this.targetLocationValid = true;
            this.distanceMode = mode;
        } else {
            // Any other mode leaves distanceMeasure and distanceMode unchanged.
            throw new UnsupportedFeatureException("Mode is not supported");
        }
    }




//--------------------------------------------------------------------------
// changeTargetType method
//
    public void changeTargetType(TargetType targetType)
        throws TrackerException
    {

        // Any SMR size or mirror is accepted, not only the entries listed by availableTargetType.
        if (targetType instanceof SMRTargetType ||
            targetType instanceof MirrorTargetType ) {
            // Stored only; no distance or search logic in this class reads the target type.
            this.targetType = targetType;
        } else {
            throw new UnsupportedFeatureException("Mode is not supported");
        }
    }

    
    
//--------------------------------------------------------------------------
// targetType method
//
    public TargetType targetType() {
        // Starts as the 0.0381 SMR type that is also the first entry of availableTargetType.
        return this.targetType;
    }


//--------------------------------------------------------------------------
// distanceMeasureMode method
//
    public DistanceMode distanceMeasureMode(){
        // Returns the object last passed to changeDistanceMeasureMode, or the
        // InterferometerSetByADM default.
        return this.distanceMode;
    }


//--------------------------------------------------------------------------
// getAlarmHistory method
//
    public Alarm[] alarmHistory(){
        // Stub method
        return null;
    }



//--------------------------------------------------------------------------
// getStatusHistory method
//
    public Status[] statusHistory(){
        // Stub method
        return null;
    }


//--------------------------------------------------------------------------
// getDiagnosticsHistory method
//
    public Diagnostic[] diagnosticHistory(){
        // Stub method
        return null;
    }

    /**
     * Synchronized so that wait() below can release the monitor, which waitMillis needs in its
     * finally block before it can notify.
     */
    public synchronized void abort() { 
        // With no thread inside waitMillis, abort returns at once. A thread blocked in
        // receivePoints is not recorded here and is not woken.
        if (null != sleepingThread) {
            // The sleeper catches the interrupt, clears sleepingThread and calls notifyAll, which
            // ends the wait below.
            sleepingThread.interrupt();
            try {
                // There is no loop, so a notifyAll from sendPoints or receivePoints also ends this
                // wait, possibly before the sleeper has finished.
                wait();
            } catch (InterruptedException ee) {
            }
        }
    } 

//Measum Functions
    
    public int sampleRate() throws TrackerException
    {
        // A constant, independent of the configured trigger or filter.
        return SAMPLE_RATE;
    }

    public void startMeasure(MeasureCfg cfg, DataTag[] tags)
        throws TrackerException
    {
        // The foreground and background forms behave the same; only the tags are kept.
        startBkndMeasure(cfg, tags);
    }

    public MeasureData[] readMeasureData(int len) throws TrackerException
    {
        MeasureData[] meas = null;

        // Takes at least 2 seconds through waitMillis.
        meas = readBkndMeasureData(len);

        return meas;
    }

    /**
     * Nothing to stop: readBkndMeasureData produces its entries inside the call.
     */
    public synchronized void stopMeasure() throws TrackerException 
    { } 

    
    public void startMeasurePoint(MeasureCfg cfg) throws TrackerException
    {
        // Throws UnsupportedFeatureException for a trigger or filter type that
        // startBkndMeasurePoint does not list.
        startBkndMeasurePoint(cfg);
    }

    public MeasurePointData[] readMeasurePointData(int len) throws TrackerException
    {
        // This array is replaced by the one readBkndMeasurePointData returns.
        MeasurePointData[] meas = new MeasurePointData[len];
        
        meas = readBkndMeasurePointData(len); // This will return an [] MeasurePointData
        
        return meas;
    }

    public synchronized void stopMeasurePoint() throws TrackerException 
    { 
        // The flag makes a receivePoints caller throw AbortedException instead of waiting again.
        // notifyAll wakes such a caller so it can see the flag.
        pointsStopped = true;
        notifyAll();
        // A reader sleeping in waitMillis for a timed trigger is interrupted, and this call waits
        // until that sleep's finally block has run.
        if (null != sleepingThread) {
            sleepingThread.interrupt();
            try {
                wait();
            } catch (InterruptedException ee) { }
        }

        // Points queued by sendPoints are dropped, so the next distance-triggered read waits for
        // new moves. startBkndMeasurePoint does not clear them.
        if (pendingPoints.size() != 0)
        {        
            pendingPoints.clear();
        }
    } 

    public synchronized void startBkndMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException
    {
        // The configuration is ignored; only the tags decide what each read returns.
        measureTags = tags;
    }
 
    public MeasureData[] readBkndMeasureData(int len) throws TrackerException 
    {
        // Every entry is filled, and each one shares the single values array read below.
        MeasureData[] mData = new MeasureData[len];
        Object[] data;

        // Throws NoDataAvailableException when no tags were stored or any tag name is not a
        // oneTimeData key; no entries are built then.
        data = readOneTimeData(measureTags);

        // One 2-second wait per call, however many entries are requested.
        waitMillis(2000);
        
        for (int i = 0; i < len; i++)
        {
            // The timestamp is in seconds with a fraction, taken as each entry is built, so
            // entries of one call differ only by microseconds.
            mData[i] = new MeasureData(((double)System.currentTimeMillis())/1000,
                                       data,
                                       null);
        }

        // With len 0 an empty array is returned after the 2-second wait.
        return mData;
    }

    /**
     * Nothing is held between reads, so stopping needs no work.
     */
    public void stopBkndMeasure() throws TrackerException
    { }

    public synchronized void startBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
    {
        // Cleared first so that a receivePoints call after a stop waits again instead of throwing.
        pointsStopped = false;
        // Both are read from the configuration before either is checked, so a bad filter is
        // reported even when the trigger is fine.
        ContinueTrigger trigger = cfg.getContinueTrigger();
        Filter secondFilter = cfg.getFilter();

        // Stored before validation, so a rejected configuration still changes the
        // NullContinueTrigger wait.
        this.samplesPerObservation = cfg.getSamplesPerObservation();

    
        // ExternalContinueTrigger is accepted here, but readBkndMeasurePointData has no branch for
        // it, so reads then return null entries at once.
        if (trigger instanceof IntervalTrigger ||
            trigger instanceof DistanceTrigger ||
            trigger instanceof NullContinueTrigger ||
            trigger instanceof ExternalContinueTrigger)
        {
            this.continueTrigger = trigger;
        }
        else
        {
            // The previous trigger stays in place when the new one is rejected.
            throw new UnsupportedFeatureException("Unknown continue trigger");
        }

        if (secondFilter instanceof AverageFilter ||
            secondFilter instanceof NullFilter ||
            secondFilter instanceof StdDevFilter ||
            secondFilter instanceof AdaptiveFilter)
        {
            // The filter is stored, but no reading code in this class applies it.
            this.filter = secondFilter;
        }
        else
        {
            // A rejected filter leaves the new trigger already stored.
            throw new UnsupportedFeatureException("Filter is not supported");
        }
    }
 
    public MeasurePointData[] readBkndMeasurePointData(int len)
        throws TrackerException   
    {
        // Replaced by the conversion results below; the initial array is never read.
        double[] azGl = new double[3];
        // A new default-seeded generator per call, so noise differs between calls.
        Random random = new Random();

        double rawAZ;
        double rawZE;
        double rawDI;

        int status;



        // ADM-only reports admDistance. The other modes report base plus correction; for example,
        // base 2.0 with correction 0.05 gives 2.05. The result is stored for relative moves and
        // searches.
        if ( this.distanceMeasure == DISTANCE_ADM_ONLY)
            this.currentDistance = this.admDistance;
        else
            this.currentDistance = this.baseDistance + this.distanceCorrection;


        // The noise-free point. It is also used as the start point by setSimPosition.
        double azA = this.pointAzimuth;
        double zeA = this.pointZenith;
        double diA = this.currentDistance;

        
        // These stay 0 when no target is present, so a read without a target reports the origin
        // with status 2.
        double azB = 0;
        double zeB = 0;
        double diB = 0;

        double azC = 0;
        double zeC = 0;
        double diC = 0;

        if ( this.targetPresent){
            // Apply angular and distance noise
            azB = azA + this.noise.getNoise()[0]*(2*random.nextDouble() - 1);
            // Angular noise, index 0 of the noise data, is uniform in [-n, n) and applied to both
            // angles; index 1 applies the same way to distance.
            zeB = zeA + this.noise.getNoise()[0]*(2*random.nextDouble() - 1);
            // Uses the separate distance noise value, index 1.
            diB = diA + this.noise.getNoise()[1]*(2*random.nextDouble() - 1);

            // Change point to cartesian coordinates
            azGl = this.sphericalToCartesian(azB,zeB,diB);

            //Apply noise to mimic noisy measurements
            azGl[0] += this.noise.getNoise()[2]*(2*random.nextDouble() - 1);
            // Per-axis noise, index 2, is added in cartesian form, so it shifts angles more at
            // short range.
            azGl[1] += this.noise.getNoise()[2]*(2*random.nextDouble() - 1);
            azGl[2] += this.noise.getNoise()[2]*(2*random.nextDouble() - 1);

            // Change noisy cartesian coordinates back to spherical coordinates
            azGl = this.cartesianToSpherical(azGl[0], azGl[1], azGl[2]);

            // Instruments with backsight return backsight spherical coordinates
            if ( this.backsight ){
                // Same fold as in move, applied in reverse. For example, azimuth 0.5 and zenith
                // 1.2 become 0.5+PI, which wraps to about -2.64, and -1.2.
                azGl[0] += Math.PI;
                azGl[0] =  Math.IEEEremainder(azGl[0], 2*Math.PI);

                azGl[1] = -azGl[1];
                // A negative zenith marks a backsight reading, matching the range that move treats
                // as backsight.
                azGl[1] = Math.IEEEremainder(azGl[1], 2*Math.PI);
            }

            // One noisy point per call; every entry of a timed read repeats it.
            azC = azGl[0];
            zeC = azGl[1];
            diC = azGl[2];

        }


        // Angles are in radians, as used everywhere in this class.
        rawAZ = azC;
        rawZE = zeC;
        rawDI = diC;

        // Status 0 means a present target with a valid location, 1 a present target with an
        // invalid location, and 2 no target. It is computed once per call, before any waiting.
        if ( this.targetPresent){
            if ( this.targetLocationValid){
                status = 0;
            } else {
                status = 1;
            }
        } else {
            status = 2;
        }


        // Entries stay null when the trigger matches none of the branches below, including when no
        // start was called.
        MeasurePointData[] mData = new MeasurePointData[len];

        if (continueTrigger instanceof NullContinueTrigger)
	    {
            // Each entry waits before being built, so a read of len entries takes about len times
            // the per-entry wait.
            for (int i = 0; i < len; i++)
            {
                // Integer division: fewer than 4 samples gives a 0 ms wait, and a negative count
                // makes Thread.sleep reject the value, which surfaces as AbortedException.
                waitMillis(samplesPerObservation/4);
                mData[i] = new MeasurePointData(((double)System.currentTimeMillis())/1000,
                                                 rawAZ,
                                                 rawZE,
                                                 rawDI,
                                                 status,
                                                 null );
            }
	    }
        else if (continueTrigger instanceof IntervalTrigger)
	    {
            // Treated as seconds between observations: 0.5 gives 500 ms per entry.
            double rate =
                ((IntervalTrigger)(this.continueTrigger)).getObservationRate();
            for (int i = 0; i < len; i++)
            {
                // The cast truncates, so a rate below 0.001 gives no wait.
                waitMillis((int)(1000.0 * rate));
                mData[i] = new MeasurePointData(((double)System.currentTimeMillis())/1000,
                                                 rawAZ,
                                                 rawZE,
                                                 rawDI,
                                                 status,
                                                 null );
            }
	    }
        else if (continueTrigger instanceof DistanceTrigger)
	    {
            // Each entry blocks until setSimPosition queues points or a stop sets pointsStopped. A
            // stop during the read throws AbortedException and loses the entries read so far.
            for (int i = 0; i < len; i++)
            {
                double[] measured = new double[3];
                // Interpolated coordinates are used instead of the noisy point, with no noise
                // applied; the status still comes from the start of the call.
                measured = receivePoints();
                mData[i] = new MeasurePointData(((double)System.currentTimeMillis())/1000,
                                                 measured[0],
                                                 measured[1],
                                                 measured[2],
                                                 status,
                                                 null );
            }
	    }

        // Timed reads repeat the same coordinates with fresh timestamps.
        return mData;
    }



    public synchronized void stopBkndMeasurePoint() throws TrackerException
    { 
        // Same wake-up sequence as stopMeasurePoint, but queued points are kept for the next
        // start.
        pointsStopped = true;
        notifyAll();
        if (null != sleepingThread) {
            sleepingThread.interrupt();
            try {
                // Waits for the waitMillis finally block, which notifies once sleepingThread is
                // cleared.
                wait();
            } catch (InterruptedException ee) { }
        }
    } 

    /**
     * Asynchronous messages are never produced, so start and stop have nothing to do.
     */
    public synchronized void startAsync() throws TrackerException 
    { } 
    public synchronized void stopAsync() throws TrackerException
    { } 

    public AsyncMsg readAsyncMsg() throws TrackerException
    {
        // No messages. Waits as a tracker does for one, so a reading loop does not spin.
        try { Thread.sleep(100); } catch (InterruptedException e) { }
        // Thrown whether or not the sleep was interrupted, so a caller always gets
        // NoDataAvailableException.
        throw new NoDataAvailableException();

    }
    public synchronized void writeOneTimeData(DataTag[] tags, Object[] values)
        throws TrackerException
    {
       String tName;

       // A null tag array is rejected before anything is written.
       if (null == tags)
        {
            throw new NoDataAvailableException();
        }
        else
        {
            // values must have at least as many elements as tags, or an index past its end throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0, n = tags.length; i < n; i++)
            {
                tName = tags[i].getName();
            
                // Only keys that loadDefaults created can be written; unknown names are refused
                // rather than added.
                if (oneTimeData.containsKey(tName))
                {
                    oneTimeData.put(tName, values[i]);
                }
                else
                {
                    // Tags earlier in the array are already written when a later unknown tag
                    // throws.
                    throw new NoDataAvailableException();
                }
            }
        }        
    }

    /**
     * Synchronized with writeOneTimeData, so a read never sees a half-applied write.
     */
    public synchronized Object[] readOneTimeData(DataTag[] tags)
        throws TrackerException
    {
        Object[] values;
        String tName = "";

        if (null == tags)
        {
            throw new NoDataAvailableException();
        }

        // Filled in tag order; the array is discarded if any tag is unknown, so callers get every
        // value or none.
        values = new Object[tags.length];
        
        for (int i = 0, n = tags.length; i < n; i++)
        {
            tName = tags[i].getName();
                                    
            if (oneTimeData.containsKey(tName))
            {
                // Returns the stored objects themselves, which are mostly Double and, for a few
                // keys, Long.
                values[i] = oneTimeData.get(tName);
            }
            else
            {
                // A single unknown tag fails the whole read.
                throw new NoDataAvailableException();
            }
        }

        return values;
    }

//--------------------------------------------------------------------------
// connected method
//
    public boolean connected() throws TrackerException {
        // True between a successful connect and a disconnect whose application check passed.
        return this.connected;
    }
    
    
//--------------------------------------------------------------------------
// targetPresent method
//
    public boolean targetPresent() throws TrackerException {
        // Set by move, search and the simulator interface; cleared on disconnect and
        // initialization.
        return this.targetPresent;
    }

//--------------------------------------------------------------------------
// targetLocationValid method
//
    public boolean targetLocationValid() throws TrackerException {
        // Can be false while a target is present, for example after the target changes in
        // interferometer-only mode.
        return this.targetLocationValid;
    }


//--------------------------------------------------------------------------
// motorsOn method
//
    public boolean motorsOn() throws TrackerException {
        // Turned on only by initialization and changed afterwards by changeMotorState.
        return this.motorsOn;
    }

//--------------------------------------------------------------------------
// initialized method
//
    public boolean initialized() throws TrackerException {
        // Both forms return the same flag.
        return initialized(true);
    }

//--------------------------------------------------------------------------
// initialized method
//
    public boolean initialized(boolean skipCalcheck) throws TrackerException {
        // The argument has no effect.
        return this.initialized;
    }

    
//--------------------------------------------------------------------------
// admCapable method
//
    public boolean admCapable() throws TrackerException {
        // Reports true regardless of the connected tracker.
        boolean capable;
        capable = true;
        return capable;
    }

//--------------------------------------------------------------------------
// admOnlyCapable method
//
    public boolean admOnlyCapable() {
        // Matches changeDistanceMeasureMode, which accepts ADMOnly.
        return true;
    }

//--------------------------------------------------------------------------
// interferometerCapable method
//
    public boolean interferometerCapable() throws TrackerException {
        // For simulator, any tracker can do interferometry
        return true;
    }

    
//--------------------------------------------------------------------------
// levelCapable method
//
    public boolean levelCapable() throws TrackerException {
        // Reports true, and measureLevel always attempts a measurement.
        boolean levelCap;
        levelCap = true;
        return levelCap;
    }

    
//--------------------------------------------------------------------------
// levelService method
//
    public LevelData measureLevel() throws TrackerException {
        // Assigned only when both angles pass the check; otherwise the method throws.
        LevelData leveldata = null;

        // Check to see if tracker is ready to do level service
        if ( !this.initialized || !this.motorsOn) {
            // The motor check happens before the 30-second wait.
            throw  new MotorStateException("Tracker is not initialized") ;
        }

        // Pause for 30 seconds to simulate moving into level position
        this.waitMillis(30000);

        // Get rotation values and check to see if they are within 2 degrees of level
        double rotX = this.currentTracker.getRotation()[0];
        // Rotations come from the current tracker, set by the data file or by setSimTrkPosition.
        double rotY = this.currentTracker.getRotation()[1];
        // Only X and Y take part in the level check and the result.
        double rotZ = this.currentTracker.getRotation()[2];

        // Check to see if all values are within 2 degrees of level
        if (rotX <= Math.PI/180*2 && rotX >= -Math.PI/180*2 &&
            rotY <= Math.PI/180*2 && rotY >= -Math.PI/180*2 ){
            // Two degrees is PI/180*2, about 0.0349 rad, inclusive on both sides. For example,
            // rotX 0.03 passes and 0.04 fails. The third value is reported as 0.
            leveldata = new LevelData(rotX, rotY, 0);
        } else {
            // An out-of-range tilt still costs the full 30-second wait first.
            throw  new InternalDeviceFailureException("Level fall out of range") ;
        }

        return leveldata;
    }


//--------------------------------------------------------------------------
// getMaterialTemp method
//
    public MaterialTemperatureData measureMaterialTemperature()
        throws TrackerException{

        MaterialTemperatureData   matTempData;
        double                    materialTemperature;

        // The integer status is compared with the double 2^6, so status 0 or 64 is accepted and
        // every other value raises InternalDeviceFailureException.
        if( materialTemp.getStatus() == 0 || materialTemp.getStatus() == Math.pow(2,6)){
            // Tap into materialTemp from user entered data
            materialTemperature = this.materialTemp.getTemperature();
        } else {
            throw new InternalDeviceFailureException("Sensor error");
        }

        // Create materialTemperatureData
        matTempData = new MaterialTemperatureData(materialTemperature, 1);

        // A new object on each call, built from the last file value or the value set through
        // setSimMaterialTempData.
        return  matTempData;

    }

    
//--------------------------------------------------------------------------
// startApplication method
//
    public TrackerApp startApplication(String appName, String title,
                                        Tracker tracker, 
                                        JFrame parentFrame )
        throws TrackerException
    {
        // Assigned in every branch of the try block; any failure leaves the method by an
        // exception.
        TrackerApp newApp;
        // Make sure that we are connected to the keystone
        if ( ! this.connected) {
            // The application table exists only while connected, so this check also guards
            // findApp.
            throw  new NotConnectedException() ;
        }

        // Unknown names throw ApplicationFailedException.
        AppRec rec = findApp(appName);

        // One running instance per name; stopApplication clears it.
        if (rec.isSet()) {
            // This application is already running, cannot start another instance
            throw  new ApplicationFailedException( "Application already running") ;
        }

        try {
            // SimulatorAPI receives an extra interface object bound to this simulator, through
            // which it moves the instrument, replaces lists and blocks targets.
            if (rec.appName.equals("SimulatorAPI"))
            {
                // SimulatorAPI takes a Tracker simulation interface for passing simulation variables
                // to tracker object
                Constructor construct = Class.forName(rec.fullyQualifiedName).getConstructor
                    (new Class[]{ classForName("java.lang.String"),
                                  classForName("smx.tracker.Tracker"),
                                  classForName("javax.swing.JFrame"),
                                  classForName("smx.tracker.AppsKeystoneSim.SimulatorAPI.TrackerSimInterface")
                                  });

                // Arguments are passed in the order of the four parameter classes above.
                newApp = (TrackerApp) construct.newInstance(new Object[] {title, tracker, parentFrame, new TrkSimInterfaceImplementer()});
            }
            else
            {
                // All other apps get a Tracker
                Constructor construct = Class.forName(rec.fullyQualifiedName).getConstructor
                    (new Class[]{ classForName("java.lang.String"),
                                  classForName("smx.tracker.Tracker"),
                                  classForName("javax.swing.JFrame") });

                // Every other application gets a three-argument constructor with the title,
                // tracker and parent frame.
                newApp = (TrackerApp) construct.newInstance(new Object[] {title, tracker, parentFrame});
            }
        }
        catch (ClassNotFoundException ee) {
            // Reflection failures are mapped to ApplicationFailedException. A class that is not a
            // TrackerApp fails the cast with ClassCastException, which is not mapped.
            throw new ApplicationFailedException("Class not found");
        }
        catch (java.lang.IllegalAccessException ee) {
            throw new ApplicationFailedException("Illegal access");
        }
        catch (java.lang.InstantiationException ee) {
            throw new ApplicationFailedException("Instantiation failed");
        }
        catch (java.lang.NoSuchMethodException ee) {
            throw new ApplicationFailedException("Could not get constructor");
        }
        catch (InvocationTargetException ee) {
            // An exception thrown inside the application's constructor arrives wrapped and is
            // reported with this message.
            throw new ApplicationFailedException("Could not inovoke application");
        }

        // The record is set only after construction succeeds, so a failed start leaves the name
        // free.
        rec.set(newApp);
        
        return newApp;
    }


    /**
     * Parameters are passed only to a running instance; a known but stopped application is
     * silently ignored.
     */
    public void modifyApplication (String appName, String params) throws TrackerException {

        synchronized (this) {

            // Unknown names still throw, even though a stopped application is ignored.
            AppRec rec = findApp(appName);

            if (rec.isSet()) {
                // found the application application class defined in this rec
                rec.app.modifyParameters( params );
            }

        } // end synchronized

        return;
    } // end method

    
    public TrackerApp stopApplication(String appName) throws TrackerException {

        // The one-argument form requires a connection.
        return stopApplication(appName,true);
    }


    private AppRec findApp(String appName) throws TrackerException
    {
        // A linear scan over the table built by initAppsAll.
        int i = 0;

        // applications is null before the first connect and after a disconnect, so this lookup
        // then throws NullPointerException rather than ApplicationFailedException.
        while (i < applications.length && ! appName.equals(applications[i].appName))
            i++;

        if (applications.length == i)
        {
            // Reaching the end of the table means no entry matched.
            throw  new ApplicationFailedException( "Unknown application name") ;
        }

        return applications[i];
    }
    

    /**
     * Pairs a fixed application name and its class name with the running instance, if any.
     */
    private class AppRec
    {
        String appName;
        String fullyQualifiedName;
        TrackerApp app;
        
        AppRec (String name, String fullyQualifiedName)
        {
            this.appName = name;
            this.fullyQualifiedName = fullyQualifiedName;
            this.app = null;
        }
        
        /**
         * Marks the application as running.
         */
        void set (TrackerApp ta)
        {
            this.app = ta;
        }

        void clear ()
        {
            // Frees the name for another startApplication.
            this.app = null;

        }

        boolean isSet()
        {
            // A record counts as running exactly while it holds an instance.
            return null != this.app;
        }

    }


    private void stopApp(AppRec rec)
    {
        // The record is cleared only after stop returns, so if stop throws, the application still
        // counts as running.
        rec.app.stop();
        rec.clear();
    }
    
    /**
     * Rebuilt on every connect, so every entry starts with no running instance.
     */
    private void initAppsAll() throws TrackerException {
        // Create AppRec array
        applications = new AppRec[9];

        // Array order is the order availableApplications reports. startApplication special-cases
        // the name SimulatorAPI.
        applications[0] = new AppRec("SimulatorAPI", "smx.tracker.AppsKeystoneSim.SimulatorAPI.SimulatorAPI");
        applications[1] = new AppRec("TrackerPad", "smx.tracker.apps4xxx.trackerpad.TrackerPad");
        applications[2] = new AppRec("CompIT", "smx.tracker.appskeystone.compit.CompIT");
        applications[3] = new AppRec("HealthChecks4xxx", "smx.tracker.apps4xxx.healthchecks.HealthChecks");
        applications[4] = new AppRec("MeasurePad", "smx.tracker.apps4xxx.measurepad.MeasurePad");
        applications[5] = new AppRec("Diagnostics4xxx", "smx.tracker.apps4xxx.diagnostics.Diagnostics");
        applications[6] = new AppRec("Closure", "smx.tracker.appskeystone.closure.Closure");
        applications[7] = new AppRec("HealthChecksKeystone", "smx.tracker.appskeystone.healthchecks.HealthChecks");
        applications[8] = new AppRec("DiagnosticsKeystone", "smx.tracker.appskeystone.diagnostics.Diagnostics");


    } // end method



    private void releaseApps() throws TrackerException
    {
        // Nothing to release when no table exists, for example on a second disconnect attempt
        // after a failed one.
        if (null == applications)
            return;

        for (int i = 0; i < applications.length; i++)
        {
            // Any running application blocks the disconnect; none is stopped automatically.
            if (applications[i].isSet())
            {
                // Abort because something is still running
                throw new InterfaceBusyException("App. running");
            }
        }
        // The table is dropped, so findApp and availableApplications need a new connect.
        applications = null;
    } // end method

    
    public String[] availableApplications() throws TrackerException {
        // A connected simulator always has a table, so the loop below can index it.
        if ( ! this.connected) {
            throw  new NotConnectedException() ;
        }
        String[] apps = new String[applications.length];

        for (int i = 0; i < applications.length; i++)
        {
            // Names are reported in table order whether or not the application is running.
            apps[i] = applications[i].appName;
        }

        return apps;        
    }

            
    public boolean standardPrivilege() throws TrackerException { 
        if ( ! this.connected) {
            throw  new NotConnectedException() ;
        }
        // With privilegeLevel at 0 this is true whenever connected.
        return this.privilegeLevel >= PRIVILEGE_STANDARD;        
    }
    
    public boolean adminPrivilege() throws TrackerException { 
        if ( ! this.connected) {
            throw  new NotConnectedException() ;
        }
        // False with the unassigned privilegeLevel of 0.
        return this.privilegeLevel >= PRIVILEGE_ADMIN;     
    }
    
    public boolean factoryPrivilege() throws TrackerException { 
        if ( ! this.connected) {
            throw  new NotConnectedException() ;
        }
        // False with the unassigned privilegeLevel of 0.
        return this.privilegeLevel >= PRIVILEGE_FACTORY;  
    }
    
            
    public String[] startedApplications() throws TrackerException { 

        // Unlike availableApplications, this needs no connection; without a table it returns null.
        if (null == applications)
            return null;

        int numStarted = 0;

        for (int i = 0; i < applications.length; i++)
        {
            if (applications[i].isSet())
                numStarted++;
        }

        // Returns null rather than an empty array when nothing runs.
        if (0 == numStarted)
            return null;

        String[] apps = new String[numStarted];

        // i walks the table and j the result, so running names keep table order with no gaps.
        for (int i = 0, j = 0; i < applications.length; i++)
        {
            if (applications[i].isSet())
            {
                apps[j] = applications[i].appName;
                j++;
            }

        }

        return apps;
    }


    /**
     * File transfer has no effect in the simulator.
     */
    public synchronized void writeFile(String filename, String fileContents) throws TrackerException {

    }

    public synchronized void readFile(String filename, String fileBuffer) throws TrackerException {

    }

    /**
     * Alarm configuration is ignored, and alarmCfg returns null.
     */
    public void changeAlarmCfg(int statusAlarm, AlarmType alarmType) throws TrackerException {

    }

    public AlarmType alarmCfg(int statusAlarm) throws TrackerException {

        return null;
    }
    

    public int numExternalTempSensors() throws TrackerException {

        // Matches the range 1 to 8 accepted by externalTempType.
        return 8;
    }
    
    public ExtTempType externalTempType(int sensor) throws TrackerException  {

        // Sensor numbers start at 1.
        if (sensor < 1 || sensor > 8) {
            throw new UnsupportedFeatureException("Unknown sensor number");
        }

        // Every valid sensor reports the same type, as a new object per call.
        return new MaterialExtTemp();
    }

        
    public void changeExternalTempType(int sensor, ExtTempType externalTemperatureType)
    throws  TrackerException
    {
        // Consistent with externalTempTypeChangeable returning false.
        throw new UnsupportedFeatureException( ) ;
    }

    public double measureExternalTempSensor(int sensor) throws TrackerException {

        // No external reading is available, even though the eight sensor types are reported.
        throw new UnsupportedFeatureException("Not implemented");
    }

        
    public boolean externalTempTypeChangeable() throws TrackerException {

        // Matches changeExternalTempType always throwing.
        return false;
    }

//--------------------------------------------------------------------------
// waitMillis method
//   Synchronized supports the "abort" functionality
    private void waitMillis(int millis) throws TrackerException
    {
        // Only one sleeper is recorded at a time; if two threads wait at once, the later one
        // replaces the earlier and abort interrupts only that one.
        try 
        {
            synchronized(this)
            {
                // Recorded under the monitor so that abort and the stop methods read a consistent
                // value.
                sleepingThread = Thread.currentThread();
            }
            // The sleep runs outside the monitor, so other synchronized methods, including abort,
            // can run while it lasts.
            Thread.sleep(millis);
        } catch (InterruptedException ee) { 
        } 
        catch (Exception ee) {
            // Other failures, such as Thread.sleep rejecting a negative time, become
            // AbortedException. An interrupt is swallowed and the caller continues as if the wait
            // had ended.
            throw new AbortedException();
        } finally {
            synchronized(this)
            {
                sleepingThread = null;
                // An interrupt that came after the sleep ended must not reach the next wait.
                Thread.interrupted();
                // Wakes an abort or stop call that is waiting for this sleep to end.
                notifyAll();
            }
        }
    }

    public synchronized void sendPoints(double[] p1, double[] p2, double step)
    {
        double[] c1 = new double[3];
        double[] c2 = new double[3];
        double[] ca = new double[3];

        // Converts the start point from azimuth, zenith and distance to x, y and z, the same
        // formula as sphericalToCartesian.
        c1[0] = p1[2]*Math.sin(p1[1])*Math.cos(p1[0]);
        c1[1] = p1[2]*Math.sin(p1[1])*Math.sin(p1[0]);
        c1[2] = p1[2]*Math.cos(p1[1]);
        
        c2[0] = p2[2]*Math.sin(p2[1])*Math.cos(p2[0]);
        c2[1] = p2[2]*Math.sin(p2[1])*Math.sin(p2[0]);
        c2[2] = p2[2]*Math.cos(p2[1]);

        // The straight-line distance between the two positions sets how many points fit.
        double length = Math.sqrt(Math.pow(c1[0] - c2[0],2) + 
                              Math.pow(c1[1] - c2[1],2) +
                              Math.pow(c1[2] - c2[2],2));
        // Points are spaced by step along the chord. For example, length 1.0 with step 0.3 gives 3
        // points at 0, 0.3 and 0.6 from the start; the end point itself is never queued. A step of
        // 0 with a nonzero length makes number the largest int.
        int number = (int)(Math.floor(length/step));
        double[] temp;
        temp = new double[3];

        for (int i = 0; i < number; i++)
        {
            // A fresh array for each point, because the queue keeps references.
            temp = new double[3]; 

            for (int j = 0; j < 3; j++)
            {
                // Each axis moves by its share of step*i along the line to c2. With i = 0 every
                // point starts exactly at c1.
                temp[j] = c1[j] + (c2[j] - c1[j])*step*i/length;
            }                

            // Queued points are in spherical form, the form receivePoints hands to
            // readBkndMeasurePointData.
            temp = cartesianToSpherical(temp[0],temp[1],temp[2]);

            // The only null result is a point at the origin, which is skipped.
            if (temp != null)
                pendingPoints.add(temp);
        }

        // Wakes any receivePoints caller waiting for the queue.
        notifyAll(); 
    }        

    public synchronized double[] receivePoints() throws TrackerException
    {

       double[] result;

       // Waits until sendPoints has queued at least one point. An interrupt is swallowed, so the
       // loop keeps waiting. A distance-triggered read blocks until the simulator position
       // changes, or until the measurement is stopped.
       while (pendingPoints.size() == 0)
       {
           // Checked only while the queue is empty, so queued points are still delivered after a
           // stop.
           if (pointsStopped) throw new AbortedException();
           try 
           {
               // Releases the monitor so sendPoints and the stop methods can run.
               wait();
           } catch (InterruptedException e) { } 
       }
       // Wakes a stop call that may be waiting on the same monitor.
       notifyAll();
       // First in, first out, so points come back in the order they were interpolated.
       result = (double[])pendingPoints.remove(0);
       return result;
    }    

///////////////////////////////////////////////////////////////////    
    public void relocateNestList(LinkedList orgNestList){

        // A new list is built, so the argument, usually userNestList, keeps its user coordinates.
        this.nestList = new LinkedList();

        Nest tmrNest = new Nest();
        Nest tempNest = new Nest();
        // Change nests from user file to current tracker coordinate system    
        for ( int i = 0; i < orgNestList.size(); i++){
            
            double[] newPosition = new double[3];
            double[] tempPosition = new double[3];
            tempNest = (Nest) orgNestList.get(i);
            // Working on a clone keeps setAbsPosition below from changing the nest in the argument
            // list.
            tempNest = (Nest)tempNest.clone();
            
            // if one of the nests is the TMR, use tmrLocation instead of
            // location in list
            if ( tempNest.getNestName().startsWith("TMR_")){
                // TMR nests ignore their stored position and use TMR_LOCATION, which is already
                // spherical and in tracker coordinates.
                tempPosition = TMR_LOCATION;

            } else {
                // Any nest whose name does not start with TMR_ uses its stored position.
                tempPosition = tempNest.getPosition();                
            }

            // Change position from cartesian to spherical if necessary
            if( this.coordinateSystemType == 1){
                // do nothing because coordinates are already spherical
                newPosition = tempPosition;

            } else {
                // Change coordinates to spherical, if not TMR which is already spherical
                if ( tempNest.getNestName().startsWith("TMR_")){
                    // Do nothing because tmrLocation is already in spherical coordinates
                    newPosition = tempPosition;
                } else {
                    // Change coordinates to spherical because they are in cartesian
                    newPosition = this.cartesianToSpherical( 
                                                              tempPosition[0],
                                                              tempPosition[1],
                                                              tempPosition[2] );
                
                }

            }

            // Transform all points except the TMR because its location
            // is already in tracker coordinates
            if ( ! tempNest.getNestName().startsWith("TMR_")){
                // transform point to tracker coordinates
                newPosition = this.transformToTracker(newPosition,
                              this.currentTracker.getPosition(),  
                              this.currentTracker.getRotation()) ;

            }

            // The converted position replaces the clone's position, in tracker-frame spherical
            // form.
            tempNest.setAbsPosition(newPosition);
            // Added at the same index, so the relocated list keeps the order of the input.
            this.nestList.add(i, tempNest);
        }


    }   // end of method






//--------------------------------------------------------------------------
// normalizeAngles method
//  This method takes in spherical coordinates in azimuth, zenith and distance
//  format and converts azimuth and zenith angles to the opposite sight
//  orientation, bounded to between -PI and +PI.

    private double[] normalizeAngles(double azimuthAngle,
                                     double zenithAngle,
                                     double distance)
    {
        // Same fold as the backsight branch of move. For example, (0.5, 1.2, d) gives (about
        // -2.64, -1.2, d).
        double[] newNests = new double[3];

        // Adding PI turns the azimuth round; the remainder keeps it within [-PI, PI].
        double azimuthTemp = Math.IEEEremainder(azimuthAngle + Math.PI , 2*Math.PI);

        double zenithTemp = - zenithAngle;
        // Only the sign changes for a zenith already within [-PI, PI].
        zenithTemp = Math.IEEEremainder(zenithTemp, 2*Math.PI);

        newNests[0] = azimuthTemp;
        newNests[1] = zenithTemp;
        newNests[2] = distance;


        // The distance passes through unchanged.
        return newNests;
    }   // end method


//--------------------------------------------------------------------------
// sphericalToCartesian method
//
    private double[] sphericalToCartesian( double azimuth, double zenith,
                                           double distance ){
    
        // Zenith is measured from the +z axis and azimuth from +x toward +y. For example, (0,
        // PI/2, 1) gives about (1, 0, 0).
        double[] cartPos = new double[3];
        
        cartPos[0] = distance * Math.sin(zenith) * Math.cos(azimuth);
        cartPos[1] = distance * Math.sin(zenith) * Math.sin(azimuth);
        cartPos[2] = distance * Math.cos(zenith);

        // Converting the result back with cartesianToSpherical returns the input, after angle
        // wrapping, for any nonzero distance.
        return cartPos;
        
    }

//--------------------------------------------------------------------------
// cartesianToSpherical method
//
    private double[] cartesianToSpherical(double x, double y, double z){
        // The conversion starts from atan(y/x) and then corrects the quadrant.
        double[] newCoords = new double[3];

        // Convert to spherical coordinates
        if ( x != 0 ){
            // atan gives only -PI/2 to PI/2, so the two adjustments below move the angle into the
            // correct quadrant.
            newCoords[0] = Math.atan( y/x );
            if ( ( ( x < 0 ) && ( y >= 0 ) ) || ( ( x > 0 ) && ( y < 0 ) ) ){
                // For x>0 and y<0, PI is added here and again below, and the total 2PI is removed
                // by the final remainder. For example, (1, -1, 0) gives -PI/4 in the end.
                newCoords[0] += Math.PI;
            }

        } else {
            // With x equal to 0 the angle comes from the sign of y, or is 0 on the z axis.
            if ( y == 0 ){
                if ( z == 0 ){
                    // Can not compute and unusual case so don't return answer
                    return null;
                } else {
                    // Point is on the z-axis so both y and x are zero azimuth angle is 0
                    newCoords[0] = 0;
                }
            } else {
                // Point is on y-axis so x is zero azimuth angle is Pi/2
                newCoords[0] = Math.PI /2;
            }

        }
        
        // if y is less than zero, add another Pi -to put position in right qudrant
        if ( y < 0 ){
            // For x<0 and y<0, only this PI applies. For example, (-1, -1, 0) gives PI/4 + PI,
            // which the remainder turns into -3PI/4.
            newCoords[0] += Math.PI;
        }

        // The distance is never 0 here, because the origin returned null above, so the division
        // below is defined.
        newCoords[2] = Math.sqrt(Math.pow(x,2) + Math.pow(y,2) + Math.pow(z,2));
        // acos gives a zenith in [0, PI], which the remainder below leaves unchanged.
        newCoords[1] = Math.acos(z/newCoords[2]);

        // Normalize angles
        newCoords[0] = Math.IEEEremainder(newCoords[0], 2*Math.PI);   // Azimuth angle
        // Azimuth ends in [-PI, PI].
        newCoords[1] = Math.IEEEremainder(newCoords[1], 2*Math.PI);   // Zenith angle

        // Callers that index the result must not pass the origin.
        return newCoords;
    }    // end method

    
//--------------------------------------------------------------------------
// coordTransfer method
//
    public double[] coordTransfer (double[] sphereCoords, double[] transPts, double[] rotationPts) {

        // Reposition Coordinate
        double [][] rotationMtrX = new double [3][3];
        // Java zero-fills the arrays, so only the diagonal and the rotation terms need setting.
        double [][] rotationMtrY = new double [3][3];
        double [][] rotationMtrZ = new double [3][3];
        double [] resultantCoord = new double [3];
        // The input is spherical; the rotation works on cartesian values.
        double [] cartCoords = new double[3];

        //Convert to Cartesian Coordinates
        cartCoords[0] = sphereCoords[2]*Math.sin(sphereCoords[1])*Math.cos(sphereCoords[0]);
        // Same formula as sphericalToCartesian.
        cartCoords[1] = sphereCoords[2]*Math.sin(sphereCoords[1])*Math.sin(sphereCoords[0]);
        cartCoords[2] = sphereCoords[2]*Math.cos(sphereCoords[1]);

        //Initialize matrices
        for (int i=0; i<3; i++){
            // The point is copied so the matrices can be applied to it.
            resultantCoord[i] = cartCoords[i];
            for (int j=0; j<3; j++){
                // Identity diagonal; the rotation terms below overwrite the entries each axis
                // needs.
                if (i==j) {
                    rotationMtrX[i][j] = 1;
                    rotationMtrY[i][j] = 1;
                    rotationMtrZ[i][j] = 1;
                }
            }
        }

        // Rotation about x by the first rotation value.
        rotationMtrX[1][1] = Math.cos(rotationPts[0]);
        rotationMtrX[2][2] = Math.cos(rotationPts[0]);
        rotationMtrX[1][2] = -Math.sin(rotationPts[0]);
        rotationMtrX[2][1] = Math.sin(rotationPts[0]);

        // Rotation about y by the second value.
        rotationMtrY[0][0] = Math.cos(rotationPts[1]);
        rotationMtrY[0][2] = Math.sin(rotationPts[1]);
        rotationMtrY[2][0] = -Math.sin(rotationPts[1]);
        rotationMtrY[2][2] = Math.cos(rotationPts[1]);

        // Rotation about z by the third value.
        rotationMtrZ[0][0] = Math.cos(rotationPts[2]);
        rotationMtrZ[0][1] = -Math.sin(rotationPts[2]);
        rotationMtrZ[1][0] = Math.sin(rotationPts[2]);
        rotationMtrZ[1][1] = Math.cos(rotationPts[2]);

        // Apply Rotation Matrix to Points
        resultantCoord = multiply(rotationMtrX, multiply(rotationMtrY, multiply(rotationMtrZ, resultantCoord)));
        //Apply Translation Point to trackers
        for (int i=0; i<3; i++){
            // The translation is added after rotating. Together with the Z, Y, X order this undoes
            // transformToTracker, which subtracts the translation first and applies the transposed
            // matrices in X, Y, Z order.
            resultantCoord[i] += transPts[i];
        }

        // Return resultantCoords in spherical coordinates
        return cartesianToSpherical(resultantCoord[0], resultantCoord[1], resultantCoord[2]);
        
    } // end of coordinateTransform


    
//--------------------------------------------------------------------------
// transformToTracker method
//
    private double[] transformToTracker(double[] sphereCoords, double[] transPts, double[] rotationPts) {

        // Reposition Coordinate
        double [][] rotationMtrX = new double [3][3];
        // Java zero-fills the arrays, so only the diagonal and the rotation terms need setting.
        double [][] rotationMtrY = new double [3][3];
        double [][] rotationMtrZ = new double [3][3];
        double [] coor = new double [3];
        double [] cartCoords = new double [3];

        //Convert to Cartesian Coordinates
        cartCoords[0] = sphereCoords[2]*Math.sin(sphereCoords[1])*Math.cos(sphereCoords[0]);
        // Same formula as sphericalToCartesian.
        cartCoords[1] = sphereCoords[2]*Math.sin(sphereCoords[1])*Math.sin(sphereCoords[0]);
        cartCoords[2] = sphereCoords[2]*Math.cos(sphereCoords[1]);

        for (int i=0; i<3; i++){
            //subtract the location of the tracker from target to locate target in tracker coo sys
            coor[i] = cartCoords[i] - transPts[i];
            // Identity diagonal; the trigonometric terms are set below.
            for (int j=0; j<3; j++){
                if (i==j) {
                    rotationMtrX[i][j] = 1;
                    rotationMtrY[i][j] = 1;
                    rotationMtrZ[i][j] = 1;
                }
            }
        }

        // These matrices are the transposes of those in coordTransfer, so each one undoes the
        // matching rotation.
        rotationMtrX[1][1] = Math.cos(rotationPts[0]);
        rotationMtrX[2][2] = Math.cos(rotationPts[0]);
        rotationMtrX[1][2] = Math.sin(rotationPts[0]);
        rotationMtrX[2][1] = -Math.sin(rotationPts[0]);

        // Transposed rotation about y.
        rotationMtrY[0][0] = Math.cos(rotationPts[1]);
        rotationMtrY[0][2] = -Math.sin(rotationPts[1]);
        rotationMtrY[2][2] = Math.cos(rotationPts[1]);
        rotationMtrY[2][0] = Math.sin(rotationPts[1]);

        // Transposed rotation about z.
        rotationMtrZ[0][0] = Math.cos(rotationPts[2]);
        rotationMtrZ[0][1] = Math.sin(rotationPts[2]);
        rotationMtrZ[1][0] = -Math.sin(rotationPts[2]);
        rotationMtrZ[1][1] = Math.cos(rotationPts[2]);

        // Apply Rotation Matrix to Points
        coor = multiply(rotationMtrZ, multiply(rotationMtrY, multiply(rotationMtrX, coor)));
        
        // Returns null when the relocated point coincides with the tracker position.
        return cartesianToSpherical(coor[0], coor[1], coor[2]);
    } // end of coordinateTransform



//--------------------------------------------------------------------------
// multiply method
//
    private double[] multiply(double[][] matrix, double[] mtrix) {
        // Relies on Java zero-filling the array to accumulate the sums.
        double[] nwMtrix = new double[3];
        for (int i=0; i<3; i++){
            for (int j=0; j<3; j++){
                // Row i of the matrix dotted with the vector; only the 3 by 3 case is handled.
                nwMtrix[i] += matrix[i][j]*mtrix[j];
            }
        }
        // A new array, so the input vector is not changed.
        return nwMtrix;
    } // end of multiply method



//-------------------------------------------------------------------------
// loadData method
//
    public void loadData(String fileName){

        // Results go into these lists and replace the fields only after the whole file has parsed,
        // so a failure part-way leaves the previous lists in place.
        LinkedList tempTList  =  new LinkedList();
        LinkedList tempNList  =  new LinkedList();
        LinkedList tempTaList =  new LinkedList();

        try {
            // A missing file raises FileNotFoundException, an IOException, and the catch block
            // below then installs the default tracker.
            BufferedReader in = new BufferedReader(new FileReader(fileName));

            String rawInput;

            // One record per line, for example TRACKER "T1" <address> 1 2 3 0 0 0 "TGT". The first
            // quoted string is the name and the second the classmate.
            while( ( rawInput = in.readLine() ) != null ){
                // Reset for every line, so an unquoted line gets empty name and classmate.
                String name = "";
                String classmate = "";

                //Deal with comments
                int commentPosition;
                String commentRemoved;

                // Everything after the first semicolon is dropped, including a semicolon inside a
                // quoted name.
                if ( (commentPosition = rawInput.indexOf(';')) != -1){
                    commentRemoved = rawInput.substring(0, commentPosition);
                } else {
                    commentRemoved = rawInput;
                }

                //***********************************************************
                // Trackers or Nests with more than one nameString
                //***********************************************************
                // If line is empty
                if (commentRemoved.trim().equals("")){
                    // Blank and comment-only lines are skipped before tokenizing, so they never
                    // trigger NoSuchElementException.
                    continue;
                }
                int firstQuotePosition;
                int secondQuotePosition;

                String cuttedRawInput;

                // Deal with extra names in quotation marks
                if ( (firstQuotePosition = commentRemoved.indexOf('\"', 0)) != -1 &&
                     (secondQuotePosition = commentRemoved.indexOf('\"', firstQuotePosition+1)) != -1 ){
                    // The name may contain spaces because it is taken before tokenizing.
                    name = commentRemoved.substring(firstQuotePosition + 1, secondQuotePosition);

                    // The quoted text is removed so its words are not read as fields.
                    cuttedRawInput = (commentRemoved.substring(0, firstQuotePosition)) +
                                commentRemoved.substring(secondQuotePosition + 1);
                } else {
                    cuttedRawInput = commentRemoved;
                }

                //**************************************************************
                // Second Quotation
                //**************************************************************

                // Deal with second quotation marks which is found in Targets and Trackers
                String finalRawInput;

                if ( (firstQuotePosition = cuttedRawInput.indexOf('\"', 0)) != -1 &&
                     (secondQuotePosition = cuttedRawInput.indexOf('\"', firstQuotePosition+1)) != -1 ){
                    // The second quoted string is the classmate, the nest a target or tracker is
                    // paired with.
                    classmate = cuttedRawInput.substring(firstQuotePosition + 1, secondQuotePosition);

                    // Removing both quoted strings leaves only the unquoted fields.
                    finalRawInput = (cuttedRawInput.substring(0, firstQuotePosition)) +
                                cuttedRawInput.substring(secondQuotePosition + 1);
                } else {
                    finalRawInput = cuttedRawInput;
                }

                //*************************************************************
                // Main Bulk
                //*************************************************************
                StringTokenizer tok = new StringTokenizer(finalRawInput, " \t\n\r");

                // A line holding only quoted text has no token left and throws
                // NoSuchElementException, which abandons the whole file for the default setup.
                String typeString = tok.nextToken(); // Type of data

                // Lines of an unknown type fall through every branch and are ignored.
                if ( typeString.equals("TRACKER")){

                    // Create trackerData
                    Trackers tempTracker = new Trackers();
                    
                    // First step is to get trackerName
                    tempTracker.setName(name);

                    // Second step is fill IP address field
                    tempTracker.setIPAddress( tok.nextToken() );

                    // Third step fill classmate, because classmate exists
                    if (classmate != null){
                        // classmate starts as an empty string, so this assignment runs for every
                        // tracker line.
                        tempTracker.setClassmate(classmate);
                    }

                    double [] position = new double[3];
                    double [] rotation = new double[3];

                    // Forth step is to get Position
                    for ( int j = 0; j < 3; j++){
                        String posTemp = tok.nextToken();
                        // A malformed number throws NumberFormatException, which the catch below
                        // does not handle, so it leaves the constructor.
                        position[j] = ( new Double (posTemp)).doubleValue();
                    }


                    // Fifth step is to get rotation
                    for ( int j = 0; j < 3; j++){
                        String rotTemp = tok.nextToken();
                        // Three position values come before three rotation values, the order
                        // saveData writes.
                        rotation[j] = (new Double(rotTemp)).doubleValue();
                    }

                    // Position and rotation are stored together, as setSimTrkPosition also does.
                    tempTracker.setAbsPosition(position, rotation);

                    // Finally add tracker to trackerList
                    tempTList.add(tempTracker);

                } else if (typeString.equals("NEST")){
                    // NestData
                    Nest tempNest = new Nest();

                    // First step is to get nest name
                    tempNest.setNestName(name);

                    // Second step is to add classmate name
                    if (classmate != null){
                        // The classmate name links the nest to a target of that name.
                        tempNest.setClassmateName(classmate);
                    }

                    double[] position = new double[3];
                    
                    for ( int j = 0; j < 3; j++ ){
                        String position2 = tok.nextToken();
                        // Values are in the file's coordinate system, cartesian or spherical
                        // according to COORDINATE_SYSTEM_TYPE.
                        position[j] = ( new Double (position2)).doubleValue();
                    }
                    // Still in file coordinates; relocateNestList converts them later.
                    tempNest.setAbsPosition(position);

                    tempNList.add(tempNest);

                } else if (typeString.equals("TARGET")){
                    // TargetData
                    Target tempTarget = new Target();

                    // First step is to get Target Name

                    tempTarget.setTargetName(name);

                    // Second step is to add classmate name
                    tempTarget.setClassmate(classmate);
                    
                    // Third step is to add Target status
                    // if Yes then blocked and no then empty
                    if ( tok.nextToken().equals("YES")){
                        // Only the exact token YES blocks the target; any other word leaves it
                        // unblocked.
                        tempTarget.setTargetStatus("Blocked");
                    } else {
                        tempTarget.setTargetStatus("");
                    }

                    // Targets need no position; their place comes from the nest they name.
                    tempTaList.add(tempTarget);

                } else if (typeString.equals("MATERIAL_TEMP")){

                    // Sets the shared object in place, so a later MATERIAL_TEMP line overrides an
                    // earlier one.
                    this.materialTemp.setTemperature(
                            new Double( tok.nextToken() ).doubleValue()
                                                        );
                    // measureMaterialTemperature accepts this status only when it is 0 or 64.
                    this.materialTemp.setStatus(
                            new Integer( tok.nextToken() ).intValue()
                                               );
                } else if (typeString.equals("NOISE")){

                    // Four values are expected. readBkndMeasurePointData uses the first three as
                    // angle, distance and cartesian noise.
                    double[] noiseData = new double[4];

                    // Values are read in groups of four until none remain, so with eight values
                    // the second group wins. A count that is not a multiple of four throws
                    // NoSuchElementException.
                    while ( tok.countTokens() != 0 ){
                        for ( int k = 0; k < 4; k++ ){
                            noiseData[k] = (new Double( tok.nextToken() ) ).doubleValue();
                        }
                    }

                    // With no values after NOISE, four zeros are stored.
                    this.noise.setNoise(noiseData);
                } else if (typeString.equals("COORDINATE_SYSTEM_TYPE")){

                    // A bare keyword leaves the previous setting unchanged.
                    if ( tok.countTokens() != 0 ){

                        // 1 means nest positions in the file are spherical; 0 means cartesian.
                        this.coordinateSystemType = (new Integer( tok.nextToken() ) ).intValue();

                        // Insure that coordinate system type is 0 or 1
                        if ( this.coordinateSystemType < 0 ||
                             this.coordinateSystemType > 1){
                            // Out-of-range values fall back to 0, cartesian.
                            this.coordinateSystemType = 0;
                        }

                    }

                }

            } // end of while loop
            // Closed only on the normal path.
            in.close();


            // The parsed lists replace the fields together.
            this.trackerList = tempTList;
            this.nestList = tempNList;
            this.targetList = tempTaList;

            // If trackerList is empty make a standard trackerList with a few
            // standard items
            if ( this.trackerList.size() == 0){
                // A file with no TRACKER line still gets one tracker so that connect has an
                // address to match.
                Trackers defaultTracker = new Trackers();
                defaultTracker.setIPAddress("203.0.113.100");
                defaultTracker.setName("DefaultTracker");
                this.trackerList.add(defaultTracker);

                Nest defaultNest = new Nest();
                defaultNest.setNestName("TMR_DefaultTracker");
                // relocateNestList replaces the position of every TMR nest with TMR_LOCATION, so
                // this converted value matters only for the user-coordinate list.
                double[] newPosition = TMR_LOCATION;
                // Stored in cartesian form to match nests read from a cartesian file.
                if (this.coordinateSystemType == 0 ){
                    newPosition = this.sphericalToCartesian(newPosition[0],
                                                            newPosition[1],
                                                            newPosition[2] );
                }
                defaultNest.setAbsPosition(newPosition);

                this.nestList.add(defaultNest);
            }
            
            
            //*****************************************************************
            // Go through trackerList and add a TMR nest and target for each tracker
            //*****************************************************************
            for (int i = 0; i < this.trackerList.size(); i++){
                // Every tracker, including the default one added above, gets its own TMR nest and,
                // when paired, a target.
                Trackers tempTracker = (Trackers) this.trackerList.get(i);

                Nest selfNest = new Nest();
                // The tracker's second quoted string names the target that sits in its TMR nest.
                if (!tempTracker.getClassmate().equals("") ){
                    selfNest.setClassmateName(tempTracker.getClassmate());
                }
                // The TMR_ prefix is what relocateNestList and updateSimPosition test to recognise
                // these nests.
                selfNest.setNestName("TMR_" + tempTracker.getName());
                // Convert tmrLocation to cartesian coordinates if user has placed coordinateSystemType to zero
                double[] defaultLocation = TMR_LOCATION;
                if (this.coordinateSystemType == 0 ){
                   // Converted only for a cartesian file, matching how other nests are stored.
                   defaultLocation = this.sphericalToCartesian(defaultLocation[0],
                                                               defaultLocation[1],
                                                               defaultLocation[2] );
                }
                selfNest.setAbsPosition(defaultLocation);
                this.nestList.add(selfNest);

                // The target points back to the TMR nest, completing the two-way link that
                // findTargetNear and search follow.
                Target tempTarget = new Target();
                if ( ! tempTracker.getClassmate().equals("")){
                    tempTarget.setTargetName(tempTracker.getClassmate());
                    tempTarget.setClassmate("TMR_" + tempTracker.getName());
                    // Trackers without a classmate get a TMR nest but no target, so nothing is
                    // found at home.
                    this.targetList.add(tempTarget);
                }
            }


        } catch (IOException | NoSuchElementException ioe){
            // Since data file could not be read, or a line is short, make default trackerList
            // with a few standard items
            Trackers defaultTracker = new Trackers();
            // On a read failure this appends to the current lists. In the constructor those are
            // the empty lists created first.
            defaultTracker.setIPAddress("203.0.113.100");
            defaultTracker.setName("DefaultTracker");
            this.trackerList.add(defaultTracker);

            // No target is added, so searching at home finds nothing with this default.
            Nest defaultNest = new Nest();
            defaultNest.setNestName("TMR_DefaultTracker");
            double[] newPosition = TMR_LOCATION;
            // Converted to cartesian regardless of COORDINATE_SYSTEM_TYPE, unlike the normal path.
            newPosition = this.sphericalToCartesian(newPosition[0],
                                                    newPosition[1],
                                                    newPosition[2] );
            defaultNest.setAbsPosition(newPosition);

            // The caught exception is not reported; the default setup is the only sign of the
            // failure.
            this.nestList.add(defaultNest);
        }
    }



//-------------------------------------------------------------------------
// saveData method
//
    private void saveData(){
        
        try {
            // Writes result.dat in the working directory with autoflush; any IOException is
            // ignored, so a failed save is not reported.
            PrintWriter out = new PrintWriter(new FileWriter("result.dat"), true);

            // Save Tracker information
            out.println(";tracker information");
            for ( int i = 0; i < this.trackerList.size(); i++){
                Trackers tempTracker = (Trackers) this.trackerList.get(i);
                // Save Tracker name in quotation marks and print IP address
                out.print( "TRACKER \"" + tempTracker.getName() + "\" " +
                           tempTracker.getIPAddress() + " ");

                // Save position of tracker
                double[] position = tempTracker.getPosition();
                for ( int j = 0; j < 3; j++){
                    out.print(new Double(position[j]).toString() + " ");
                }

                // Save rotation values
                double[] rotation = tempTracker.getRotation();
                for (int j = 0; j < 3; j++){
                    out.print(new Double(rotation[j]).toString() + " ");
                }

                // An unpaired tracker's line ends after the rotation values.
                if (! tempTracker.getClassmate().equals("") ){
                    out.print("\"" + tempTracker.getClassmate() + "\"");
                }

                out.println("");
            }

            out.println(";nest information");
            // Remove first nest
            if ( this.nestList.size() != 0){
                this.nestList.removeFirst();
            }
            for (int i = 0; i < this.nestList.size(); i++){
                Nest tempNest = (Nest) this.nestList.get(i);

                // Save nest name
                out.print("NEST \"" + tempNest.getNestName() + "\" ");

                // Save Nest position
                double[] position = tempNest.getPosition();
                for (int j = 0; j < 3; j++){
                    // Positions are written as currently held, which for nestList are relocated
                    // tracker-frame spherical values.
                    out.print(new Double(position[j]).toString() + " ");
                }

                // Save classmate name
                if (tempNest.getClassmateName() != ""){
                    out.print("\"" + tempNest.getClassmateName() + "\"");
                }

                out.println("");
            }

            out.println(";target information");
            // Remove all targets from targetList regarding the TMR
            for ( int i = 0; i < this.targetList.size(); i++){
                if ( ((Target) this.targetList.get(i)).getClassmate().equals("TMR") ){
                    this.targetList.remove(i);
                }
            }
            // Save targets
            for (int i = 0; i < this.targetList.size(); i++){
                Target tempTarget = (Target) this.targetList.get(i);

                // Save target name
                out.print("TARGET \"" + tempTarget.getTargetName() + "\" " +
                          "\"" + tempTarget.getClassmate() + "\"" + " ");

                // Save blocked yes or no
                if (tempTarget.getTargetStatus().equals("")){
                    // NO for unblocked and YES for Blocked, mirroring the token loadData tests.
                    out.print("NO");
                } else {
                    out.print("YES");
                }

                out.println("");
            }

            //Save Material temperatures
            out.println(";material temperature");
            // Temperature and status on one line, in the order loadData reads them.
            out.print("MATERIAL_TEMP " + this.materialTemp.getTemperature()
                      + " " + this.materialTemp.getStatus() );
            out.println("");

            out.println(";noise");
            // Save Noise
            out.print("NOISE ");
            double[] noiseData = this.noise.getNoise();
            for (int i = 0; i < 4; i++){
                // Exactly four values, one group as loadData expects.
                out.print(new Double(noiseData[i]).toString() + " ");
            }
            out.println("");

            out.println(";coordinate system");
            // Written last; loadData applies it to later lines only when it is read, so a file
            // reloaded in this order parses earlier nests under the previous setting.
            out.print("COORDINATE_SYSTEM_TYPE " + this.coordinateSystemType);
            out.println("");
            
            // Only reached when no exception occurs.
            out.close();


        } catch (IOException ioe){
            
        }

    }




    private void loadDefaults() {

        //-------------------------------------------------------------
        // Setup one time data
        //-------------------------------------------------------------

        // Dummy values.  Reading and writing one time data only requires
        // that the key exists.

        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.T0", new Double(0.23546875));
        // These keys define the tag set: readOneTimeData and writeOneTimeData refuse any name not
        // put here.
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a20", new Double(-0.0512315));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a11", new Double(0.0208004));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.k", new Double(2));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a30", new Double(0.00358119));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a21", new Double(-0.00591751));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a00", new Double(-0.0529813));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a01", new Double(0.0226044));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a31", new Double(0.00405172));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a10", new Double(0.672379));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a02", new Double(-0.0269995));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a12", new Double(0.0024508));
        // Values are Double unless created as Long, and readers receive the stored type.
        oneTimeData.put("Weather.Device.Air Pressure.Reading", new Double(500));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Offset", new Double(100));
        oneTimeData.put("Weather.Device.Humidity.Compensation.Data Sheet.Offset", new Double(0.865));
        oneTimeData.put("Weather.Device.Humidity.Compensation.Data Sheet.Scale", new Double(32.352));
        // Stored location keys come in groups of azimuth, zenith and distance, each with a
        // backsight form.
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Azimuth", new Double(1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Zenith", new Double(1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Distance", new Double(1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Azimuth Backsight", new Double(181.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Zenith Backsight", new Double(-1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Distance Backsight", new Double(1.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Azimuth", new Double(0.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Zenith", new Double(0.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Distance", new Double(0.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Azimuth Backsight", new Double(180.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Zenith Backsight", new Double(-0.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Distance Backsight", new Double(0.5));
        oneTimeData.put("System.Stored Location.7/8 TMR.Azimuth", new Double(0.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Zenith", new Double(0.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Distance", new Double(0.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Azimuth Backsight", new Double(180.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Zenith Backsight", new Double(-0.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Distance Backsight", new Double(0.875));
        oneTimeData.put("System.Stored Location.Cube.Azimuth", new Double(1.0));
        oneTimeData.put("System.Stored Location.Cube.Zenith", new Double(1.0));
        oneTimeData.put("System.Stored Location.Cube.Distance", new Double(1.0));
        oneTimeData.put("System.Stored Location.Cube.Azimuth Backsight", new Double(4.14));
        oneTimeData.put("System.Stored Location.Cube.Zenith Backsight", new Double(-1.0));
        oneTimeData.put("System.Stored Location.Cube.Distance Backsight", new Double(1.0));
        oneTimeData.put("System.Stored Location.Mirror.Azimuth", new Double(2.0));
        oneTimeData.put("System.Stored Location.Mirror.Zenith", new Double(2.0));
        oneTimeData.put("System.Stored Location.Mirror.Distance", new Double(2.0));
        oneTimeData.put("System.Stored Location.Mirror.Azimuth Backsight", new Double(5.14));
        oneTimeData.put("System.Stored Location.Mirror.Zenith Backsight", new Double(-2.0));
        oneTimeData.put("System.Stored Location.Mirror.Distance Backsight", new Double(2.0));
        oneTimeData.put("Position Device.PSD.Raw.A", new Double(0.25));
        oneTimeData.put("Position Device.PSD.Raw.B", new Double(0.25));
        oneTimeData.put("Position Device.PSD.Raw.C", new Double(0.25));
        oneTimeData.put("Position Device.PSD.Raw.D", new Double(0.25));
        oneTimeData.put("Position Device.PSD.Scale", new Double(0.25));
        oneTimeData.put("Position Device.Azimuth Encoder.Raw", new Double(0.8));
        oneTimeData.put("Position Device.Zenith Encoder.Raw", new Double(0.8));
        // Seventy-two azimuth map entries follow, all 0.
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map1", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map2", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map3", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map4", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map5", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map6", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map7", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map8", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map9", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map10", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map11", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map12", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map13", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map14", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map15", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map16", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map17", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map18", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map19", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map20", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map21", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map22", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map23", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map24", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map25", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map26", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map27", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map28", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map29", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map30", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map31", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map32", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map33", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map34", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map35", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map36", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map37", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map38", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map39", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map40", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map41", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map42", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map43", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map44", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map45", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map46", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map47", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map48", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map49", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map50", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map51", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map52", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map53", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map54", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map55", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map56", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map57", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map58", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map59", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map60", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map61", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map62", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map63", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map64", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map65", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map66", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map67", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map68", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map69", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map70", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map71", new Double(0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Map72", new Double(0));
        // Seventy-two zenith map entries follow, all 90.
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map1", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map2", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map3", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map4", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map5", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map6", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map7", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map8", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map9", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map10", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map11", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map12", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map13", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map14", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map15", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map16", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map17", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map18", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map19", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map20", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map21", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map22", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map23", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map24", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map25", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map26", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map27", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map28", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map29", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map30", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map31", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map32", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map33", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map34", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map35", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map36", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map37", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map38", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map39", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map40", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map41", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map42", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map43", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map44", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map45", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map46", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map47", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map48", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map49", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map50", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map51", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map52", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map53", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map54", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map55", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map56", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map57", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map58", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map59", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map60", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map61", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map62", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map63", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map64", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map65", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map66", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map67", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map68", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map69", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map70", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map71", new Double(90));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Map72", new Double(90));
        oneTimeData.put("Standard.Encoder.Raw", new Double(0.0));
        oneTimeData.put("Weather.Device.Temperature.Ext1.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext2.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext3.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext4.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext5.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext6.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext7.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext8.Raw", new Double(25.0));
        oneTimeData.put("Weather.Device.Temperature.Ext1.Compensation.A", new Double(0.1));
        oneTimeData.put("Weather.Device.Temperature.Ext1.Compensation.B", new Double(0.1));
        oneTimeData.put("Weather.Device.Temperature.Ext1.Compensation.C", new Double(0.1));
        oneTimeData.put("Weather.Device.Temperature.Ext2.Compensation.A", new Double(0.2));
        oneTimeData.put("Weather.Device.Temperature.Ext2.Compensation.B", new Double(0.2));
        oneTimeData.put("Weather.Device.Temperature.Ext2.Compensation.C", new Double(0.2));
        oneTimeData.put("Weather.Device.Temperature.Ext3.Compensation.A", new Double(0.3));
        oneTimeData.put("Weather.Device.Temperature.Ext3.Compensation.B", new Double(0.3));
        oneTimeData.put("Weather.Device.Temperature.Ext3.Compensation.C", new Double(0.3));
        oneTimeData.put("Weather.Device.Temperature.Ext4.Compensation.A", new Double(0.4));
        oneTimeData.put("Weather.Device.Temperature.Ext4.Compensation.B", new Double(0.4));
        oneTimeData.put("Weather.Device.Temperature.Ext4.Compensation.C", new Double(0.4));
        oneTimeData.put("Weather.Device.Temperature.Ext5.Compensation.A", new Double(0.5));
        oneTimeData.put("Weather.Device.Temperature.Ext5.Compensation.B", new Double(0.5));
        oneTimeData.put("Weather.Device.Temperature.Ext5.Compensation.C", new Double(0.5));
        oneTimeData.put("Weather.Device.Temperature.Ext6.Compensation.A", new Double(0.6));
        oneTimeData.put("Weather.Device.Temperature.Ext6.Compensation.B", new Double(0.6));
        oneTimeData.put("Weather.Device.Temperature.Ext6.Compensation.C", new Double(0.6));
        oneTimeData.put("Weather.Device.Temperature.Ext7.Compensation.A", new Double(0.7));
        oneTimeData.put("Weather.Device.Temperature.Ext7.Compensation.B", new Double(0.7));
        oneTimeData.put("Weather.Device.Temperature.Ext7.Compensation.C", new Double(0.7));
        oneTimeData.put("Weather.Device.Temperature.Ext8.Compensation.A", new Double(0.8));
        oneTimeData.put("Weather.Device.Temperature.Ext8.Compensation.B", new Double(0.8));
        oneTimeData.put("Weather.Device.Temperature.Ext8.Compensation.C", new Double(0.8));
        oneTimeData.put("Weather.Device.Temperature.Installed.Raw.Value", new Double(25));
        // A Long, unlike the Double values around it.
        oneTimeData.put("Weather.Device.Temperature.Installed.Raw.Status", new Long(0));
        oneTimeData.put("Weather.Device.Temperature.Installed.Compensation.A", new Double(0.1));
        oneTimeData.put("Weather.Device.Temperature.Installed.Compensation.B", new Double(0.1));
        oneTimeData.put("Weather.Device.Temperature.Installed.Compensation.C", new Double(0.1));
        oneTimeData.put("System.Device.Temperature.Int1.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Int2.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Int3.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Int4.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Int5.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Int6.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Int7.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Isolator.Raw", new Double(25.0));
        // FanCtrl temperature raw keys are put here and again further down; the later put replaces
        // these values.
        oneTimeData.put("FanCtrl.1.Temperature.Raw", new Double(25.0));
        oneTimeData.put("FanCtrl.2.Temperature.Raw", new Double(25.0));
        oneTimeData.put("FanCtrl.3.Temperature.Raw", new Double(25.0));
        oneTimeData.put("FanCtrl.4.Temperature.Raw", new Double(25.0));
        oneTimeData.put("System.Device.Temperature.Int1.Compensation.A", new Double(0.1));
        oneTimeData.put("System.Device.Temperature.Int1.Compensation.B", new Double(0.1));
        oneTimeData.put("System.Device.Temperature.Int1.Compensation.C", new Double(0.1));
        oneTimeData.put("System.Device.Temperature.Int2.Compensation.A", new Double(0.2));
        oneTimeData.put("System.Device.Temperature.Int2.Compensation.B", new Double(0.2));
        oneTimeData.put("System.Device.Temperature.Int2.Compensation.C", new Double(0.2));
        oneTimeData.put("System.Device.Temperature.Int3.Compensation.A", new Double(0.3));
        oneTimeData.put("System.Device.Temperature.Int3.Compensation.B", new Double(0.3));
        oneTimeData.put("System.Device.Temperature.Int3.Compensation.C", new Double(0.3));
        oneTimeData.put("System.Device.Temperature.Int4.Compensation.A", new Double(0.4));
        oneTimeData.put("System.Device.Temperature.Int4.Compensation.B", new Double(0.4));
        oneTimeData.put("System.Device.Temperature.Int4.Compensation.C", new Double(0.4));
        oneTimeData.put("System.Device.Temperature.Int5.Compensation.A", new Double(0.5));
        oneTimeData.put("System.Device.Temperature.Int5.Compensation.B", new Double(0.5));
        oneTimeData.put("System.Device.Temperature.Int5.Compensation.C", new Double(0.5));
        oneTimeData.put("System.Device.Temperature.Int6.Compensation.A", new Double(0.6));
        oneTimeData.put("System.Device.Temperature.Int6.Compensation.B", new Double(0.6));
        oneTimeData.put("System.Device.Temperature.Int6.Compensation.C", new Double(0.6));
        oneTimeData.put("System.Device.Temperature.Int7.Compensation.A", new Double(0.7));
        oneTimeData.put("System.Device.Temperature.Int7.Compensation.B", new Double(0.7));
        oneTimeData.put("System.Device.Temperature.Int7.Compensation.C", new Double(0.7));
        oneTimeData.put("System.Device.Temperature.Isolator.Compensation.A", new Double(0.8));
        oneTimeData.put("System.Device.Temperature.Isolator.Compensation.B", new Double(0.8));
        oneTimeData.put("System.Device.Temperature.Isolator.Compensation.C", new Double(0.8));
        oneTimeData.put("FanCtrl.1.Temperature.Compensation.A", new Double(0.9));
        oneTimeData.put("FanCtrl.1.Temperature.Compensation.B", new Double(0.9));
        oneTimeData.put("FanCtrl.1.Temperature.Compensation.C", new Double(0.9));
        oneTimeData.put("FanCtrl.2.Temperature.Compensation.A", new Double(10));
        oneTimeData.put("FanCtrl.2.Temperature.Compensation.B", new Double(10));
        oneTimeData.put("FanCtrl.2.Temperature.Compensation.C", new Double(10));
        oneTimeData.put("FanCtrl.3.Temperature.Compensation.A", new Double(11));
        oneTimeData.put("FanCtrl.3.Temperature.Compensation.B", new Double(11));
        oneTimeData.put("FanCtrl.3.Temperature.Compensation.C", new Double(11));
        oneTimeData.put("FanCtrl.4.Temperature.Compensation.A", new Double(12));
        oneTimeData.put("FanCtrl.4.Temperature.Compensation.B", new Double(12));
        oneTimeData.put("FanCtrl.4.Temperature.Compensation.C", new Double(12));
        oneTimeData.put("FanCtrl.1.Command Output", new Double(0.1));
        // Replaces the 25.0 stored for this key above, so reads return 25.1.
        oneTimeData.put("FanCtrl.1.Temperature.Raw", new Double(25.1));
        oneTimeData.put("FanCtrl.1.Set Point", new Double(1));
        oneTimeData.put("FanCtrl.1.P", new Double(1));
        oneTimeData.put("FanCtrl.1.I", new Double(1));
        oneTimeData.put("FanCtrl.1.D", new Double(1));
        oneTimeData.put("FanCtrl.2.Command Output", new Double(0.2));
        oneTimeData.put("FanCtrl.2.Temperature.Raw", new Double(25.2));
        oneTimeData.put("FanCtrl.2.Set Point", new Double(2));
        oneTimeData.put("FanCtrl.2.P", new Double(2));
        oneTimeData.put("FanCtrl.2.I", new Double(2));
        oneTimeData.put("FanCtrl.2.D", new Double(2));
        oneTimeData.put("FanCtrl.3.Command Output", new Double(0.3));
        oneTimeData.put("FanCtrl.3.Temperature.Raw", new Double(25.3));
        oneTimeData.put("FanCtrl.3.Set Point", new Double(3));
        oneTimeData.put("FanCtrl.3.P", new Double(3));
        oneTimeData.put("FanCtrl.3.I", new Double(3));
        oneTimeData.put("FanCtrl.3.D", new Double(3));
        oneTimeData.put("FanCtrl.4.Command Output", new Double(0.4));
        oneTimeData.put("FanCtrl.4.Temperature.Raw", new Double(25.4));
        oneTimeData.put("FanCtrl.4.Set Point", new Double(4));
        oneTimeData.put("FanCtrl.4.P", new Double(4));
        oneTimeData.put("FanCtrl.4.I", new Double(4));
        oneTimeData.put("FanCtrl.4.D", new Double(4));
        oneTimeData.put("FanCtrl.Isolator.Command Output", new Double(0.5));
        oneTimeData.put("FanCtrl.Isolator.Temperature.Raw", new Double(25.5));
        oneTimeData.put("FanCtrl.Isolator.Set Point", new Double(5));
        oneTimeData.put("FanCtrl.Isolator.P", new Double(5));
        oneTimeData.put("FanCtrl.Isolator.I", new Double(5));
        oneTimeData.put("FanCtrl.Isolator.D", new Double(5));
        // Servo keys pair command and tuning values per axis.
        oneTimeData.put("Servo.Data.Azimuth.Command Torque", new Double(0.1));
        oneTimeData.put("Servo.Data.Azimuth.Command Pos", new Double(0.1));
        oneTimeData.put("Position Device.Azimuth Encoder.Reading", new Double(0.1));
        oneTimeData.put("Servo.Tuning.Azimuth.P", new Double(0.1));
        oneTimeData.put("Servo.Tuning.Azimuth.I", new Double(0.1));
        oneTimeData.put("Servo.Tuning.Azimuth.D", new Double(0.1));
        oneTimeData.put("Servo.Tuning.Azimuth.VFF", new Double(0.1));
        oneTimeData.put("Servo.Data.Zenith.Command Torque", new Double(0.2));
        oneTimeData.put("Servo.Data.Zenith.Command Pos", new Double(0.2));
        oneTimeData.put("Position Device.Zenith Encoder.Reading", new Double(0.2));
        oneTimeData.put("Servo.Tuning.Zenith.P", new Double(0.2));
        oneTimeData.put("Servo.Tuning.Zenith.I", new Double(0.2));
        oneTimeData.put("Servo.Tuning.Zenith.D", new Double(0.2));
        oneTimeData.put("Servo.Tuning.Zenith.VFF", new Double(0.2));
        oneTimeData.put("Target.Uncorrected.Azimuth", new Double(0.0));
        oneTimeData.put("Target.Uncorrected.Zenith", new Double(90.0));
        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Index Offset", new Double(0.9));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Index Offset", new Double(0.9));
        oneTimeData.put("Level.Compensation.Data Sheet.Pos Scale", new Double(0.5));
        oneTimeData.put("Level.Compensation.Data Sheet.Actual Temp", new Double(25));
        oneTimeData.put("Level.Compensation.Data Sheet.Scale Temp", new Double(25.5));
        oneTimeData.put("Level.Compensation.Data Sheet.Temp Scale", new Double(0.5));
        oneTimeData.put("Level.Compensation.Data Sheet.Temp Raw", new Double(0.5));
        oneTimeData.put("Level.Compensation.Data Sheet.1st Order Scale", new Double(0.5));
        oneTimeData.put("Level.Compensation.Temperature.Scale", new Double(0.5));
        oneTimeData.put("Level.Compensation.Temperature.Offset", new Double(0.5));
        oneTimeData.put("Level.Compensation.Scale", new Double(0.5));
        oneTimeData.put("Level.Compensation.Scale Temperature", new Double(25.5));
        oneTimeData.put("Level.Compensation.Horizontal Yaw", new Double(0.5));
        oneTimeData.put("Level.Compensation.Vertical Yaw", new Double(0.5));
        oneTimeData.put("Coarse Level.Raw.RX", new Double(0.2));
        oneTimeData.put("Coarse Level.Raw.RY", new Double(0.2));
        oneTimeData.put("Coarse Level.Compensation.Scale", new Double(0.5));
        oneTimeData.put("Coarse Level.Compensation.OffsetRX", new Double(0.6));
        oneTimeData.put("Coarse Level.Compensation.OffsetRY", new Double(0.6));
        // The int_output keys are stored as Long objects.
        oneTimeData.put("motor_state.int_output", new Long(1));
        oneTimeData.put("control_mode.int_output", new Long(0));
        oneTimeData.put("adm_state.int_output", new Long(1));
        oneTimeData.put("shutter_state.int_output", new Long(1));
        oneTimeData.put("laser.int_output", new Long(2));
    }
    
    public void startFactoryBkndMeasure(MeasureCfg Mc, DataTag[] Dt)
                                        throws TrackerException
    {
        // Factory background measurement is not simulated; every factory call throws.
        throw new UnsupportedFeatureException("Method is not supported");
    }

	public MeasureData[] readFactoryBkndMeasureData(int numberPts)
                                        throws TrackerException
    {
        // Same for reading factory data.
        throw new UnsupportedFeatureException("Method is not supported");        
    }

	public void stopFactoryBkndMeasure()
                                        throws TrackerException
    {
        // Same for stopping.
        throw new UnsupportedFeatureException("Method is not supported");    
    }

	public void startFactoryBkndMeasurePoint(MeasureCfg Mc)
                                        throws TrackerException
    {
        
        // Same for the point form.
        throw new UnsupportedFeatureException("Method is not supported");        
    }

	public MeasurePointData[] readFactoryBkndMeasurePointData(int numberPts)
                                        throws TrackerException
    {
        // Same for reading factory points.
        throw new UnsupportedFeatureException("Method is not supported");        
    }

	public void stopFactoryBkndMeasurePoint()
                                        throws TrackerException
    {
        // Same for stopping factory points.
        throw new UnsupportedFeatureException("Method is not supported");        
    }

    /**
     * Nothing to abort, because file transfer does nothing.
     */
    public void readFileAbort()
    {
    }

    public void writeFileAbort()
    {
    }

    public boolean admScanCapable() throws TrackerException 
    {
        // Reported as capable, though no scan method is simulated here.
        return true;
    }



    public TargetType[] availableTargetType()
        throws TrackerException {
        // Five entries, in a fixed order.
        TargetType[] totalTarget = new TargetType[5];

        // Same type as the default targetType field.
        totalTarget[0] = new SMRTargetType(0.0381);
        totalTarget[1] = new MirrorTargetType();
        totalTarget[2] = new SMRTargetType(0.0127);
        totalTarget[3] = new SMRTargetType(0.022225);

        // Listed as given; changeTargetType accepts any SMR size.
        totalTarget[4] = new SMRTargetType(0.0);

        return totalTarget;
    }
    


    
    public WeatherInformation getWeatherInfo()
                                        throws TrackerException {
      // Fixed values, returned as a new object on each call.
      double newTemp=20;
      double newPress=760;
      double newHum=0.5;

      WeatherInformation newWeather = new WeatherInformation(newTemp, newPress, newHum);
      return newWeather;
    }


    public String getSerialNumber()
        throws TrackerException
    {
        // A constant in place of a serial number.
        String serial = new String("Simulator");
        return serial;
    }


    public boolean readyToInitialize(boolean ignore) throws TrackerException
    {
	// Always ready, so both initialize forms skip their exception.
	return true;
    }
    
    
    /**
     * Factory connection has no effect and does not set connected.
     */
    public void factoryConnect(String ipAddress, String username, String password)
        throws TrackerException
    {
    }


    public void factoryDisconnect()
        throws TrackerException
    {
    }

    public TrackerApp stopApplication(String appName, boolean waitForExit)
        throws TrackerException
    { 
        // Only the waiting form requires a connection. The non-waiting form still needs the
        // application table that exists only while connected.
        if (waitForExit && ! this.connected)
        {
            throw new NotConnectedException();            
        }
        
        AppRec rec = findApp(appName);
        TrackerApp result;

        // Stopping an application that is not running is not an error.
        if (! rec.isSet()) {
            // Application wasn't set - just return null
            return null;
        }

        result = rec.app; // Saving here and releasing after stopApp sets the reference to null

        // Calls the application's stop and clears the record.
        stopApp(rec);

        return result;
    }

    public int applicationExitCode ( String appName ) throws TrackerException
    { 
        // A constant for every name, running or not; the name is not checked.
        return 4; 
    }

    /**
     * No lock is held, so there is nothing to release.
     */
    public void releaseLock() throws TrackerException
    {
    }

    public void startSlew(double horizontalVelocity, double verticalVelocity, 
                          double angularVelocityThreshold) 
        throws TrackerException
    {
        // Slewing is not simulated in any form.
        throw new UnsupportedFeatureException("Method is not supported");
    }

    public void startSlew(double horizontalVelocity, double verticalVelocity) 
        throws TrackerException
    { 
        throw new UnsupportedFeatureException("Method is not supported");
    }

    public void stopSlew() 
        throws TrackerException
    { 
        throw new UnsupportedFeatureException("Method is not supported");
    }

    public boolean isResultReportingCapable() throws TrackerException
    { 
        // The capability queries below report false or throw, so clients skip those features.
        return false;
    }

    public boolean isAdaptiveFilterCapable() throws TrackerException 
    {
        return false;
    }

    public ApplicationResults applicationResults(String appName) 
        throws TrackerException
    { 
        // No results are kept for applications.
        throw new UnsupportedFeatureException("Feature not supported"); 
    }

    /**
     * Windowed SMR targets are reported unsupported.
     */
    public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException { return false; }
    public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException { return false; }

    
    /**
     * Point-pair accuracy checks are not simulated.
     */
    public MPEResultsData checkADMAgainstIFM( SimplePointPairData data ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    public MPEResultsData checkAngularAccuracyError( SimplePointPairData data ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Compensation without a user interface is reported unavailable.
     */
    public boolean isSelfCompensationNoUICapable() throws TrackerException
    { return false; }
    
    /**
     * Weather sources cannot be switched; getWeatherInfo reports constants.
     */
    public void changeAirTemperatureToHardware() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    public void changeAirPressureToHardware() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    public void changeHumidityToHardware() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    
    /**
     * Manual weather values are refused as well.
     */
    public void changeAirTemperatureToManual( double temp ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    public void changeAirPressureToManual( double millibars ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    public void changeHumidityToManual( double humidity ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    
    /**
     * LEDs are not simulated.
     */
    public void changeLedState(int ledNumber, int ledState) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
        
    /**
     * Video is not simulated, matching videoCapable returning false.
     */
    public VideoData[] readVideoData() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    public void startVideo(VideoCfg videoCfg) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    public void stopVideo() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    
    /**
     * Gestures are not simulated, matching gesturesCapable returning false.
     */
    public void changeGestureState( boolean enable ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }
    /**
     * Always off, since the state cannot be changed.
     */
    public boolean gestureRecognitionOn() throws TrackerException
    { return false; }
    
    /**
     * Reported as a wired-only tracker.
     */
    public boolean wirelessCapable() throws TrackerException
    { return false; }
    public boolean videoCapable() throws TrackerException
    { return false; }
    public boolean gesturesCapable() throws TrackerException
    { return false; }

    /**
     * Camera search is not simulated; the plain search methods are available.
     */
    public void searchUsingCamera() throws  TrackerException 
    { throw new UnsupportedFeatureException("Feature not supported"); }
    
    /**
     * Quick compensation is reported unavailable.
     */
    public boolean isQuickCompensationNoUICapable() throws TrackerException
    { return false; }
    
    public boolean isAACNoUICapable() throws TrackerException
    { return false; }

    /**
     * Warm-up state is not simulated.
     */
    public int smartWarmupWaitState() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * This home form throws, while home(boolean) moves to the home position.
     */
    public boolean home( boolean cameraIsUp, boolean wait ) throws TrackerException 
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Progress is not tracked for applications.
     */
    public int applicationPercentComplete(String appName) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Cameras are not simulated.
     */
    public void resetCameras() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Combined searches are not simulated; search covers angle windows.
     */
    public void comboSearch( double horAngle, double verAngle, double radialDist, double windowHorAngle, double windowVerAngle, boolean relFlag) 
        throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * The internal form is not simulated either.
     */
    public void comboSearchInternal(double horAngle, double verAngle, double windowHorAngle) 
        throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }   

    
    /**
     * No compensation history is kept.
     */
    public boolean didAACPassSinceInitialization() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Capability unknown, so the query throws instead of returning false.
     */
    public boolean isNoUICompCalCapable() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }


    /**
     * Batteries are not simulated.
     */
    public int batteryChargeRemaining( int batteryCode ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * This factory disconnect form throws, while the no-argument form does nothing.
     */
    public void factoryDisconnect(String password) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Battery state is not simulated.
     */
    public int batteryState( int batteryCode) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Power button handling is not simulated.
     */
    public void changePowerButtonState( boolean on ) throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    public boolean powerButtonState() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }

    /**
     * Rebooting is not simulated.
     */
    public void reboot() throws TrackerException
    { throw new UnsupportedFeatureException("Feature not supported"); }


    //FollowMe
    public boolean isFollowMeCapable() throws TrackerException
    { return false; }

    /**
     * Follow-me is reported unavailable by isFollowMeCapable, and every follow-me call throws.
     */
    public void changeFollowMeState (boolean on) throws TrackerException
    {
         throw new UnsupportedFeatureException("Feature not supported");
    }
     
    /**
     * No follow-me state is kept.
     */
    public boolean isFollowMeOn() throws TrackerException
    {
         throw new UnsupportedFeatureException("Feature not supported");
    }

    /**
     * No search radius is kept.
     */
    public double getFollowMeSearchRadius()throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }
    
     /**
      * The radius cannot be set.
      */
     public void changeFollowMeSearchRadius(double radians)throws TrackerException
    {
         throw new UnsupportedFeatureException("Feature not supported");
    }

    static Class classForName(String name)
    {
        try
        {
            // Used in startApplication to build constructor parameter lists.
            return Class.forName(name);
        }
        catch (ClassNotFoundException ee)
        {
            // Turned into an Error, which startApplication's catch blocks do not handle, so a
            // missing parameter class propagates past them.
            throw new NoClassDefFoundError(ee.getMessage());
        }
    }

    //--------------------------------------------------------------------------
    // TrkSimInterfaceImplementer class
    // Implements the simulator interface
    private class TrkSimInterfaceImplementer implements TrackerSimInterface
    {
        /**
         * Being a non-static inner class, every instance reads and writes the enclosing
         * simulator's fields directly, without synchronization, while a client may be reading
         * points.
         */
        public TrkSimInterfaceImplementer() {
        }

        public String getSimIPAddress()
        {
            // Null before the first connect; a later disconnect does not clear it.
            return connectedIp;
        }
        
	public void setSimPosition( int trackerSight, Nest nestData )
	{
	    // The pointing before the change, used as the start of the interpolated path.
	    double[] currentInstrumentPos = new double[3];
	    double[] newInstrumentPos = new double[3];
            // Kept when nestList is empty; when no name matches, the loop leaves the last nest
            // instead.
            Nest currentNest = new Nest();

            currentInstrumentPos[0] = pointAzimuth;
            currentInstrumentPos[1] = pointZenith;
            // currentDistance is updated only by move and by point reads, so the start distance
            // may lag behind later searches.
            currentInstrumentPos[2] = currentDistance;

            // Find nest in nestList
            for (int i = 0; i < nestList.size(); i++){
                currentNest = (Nest) nestList.get(i);
                if ( currentNest.getNestName().equals(nestData.getNestName())){
                    break;
                }
            }
            // Assign newPosition based on nest found in nestList
            newInstrumentPos = currentNest.getPosition();


            // Check if user has locked onto a diff target
            if ( ! currentTarget.getTargetName().equals("") && currentTarget.getTargetName().equals(nestData.getClassmateName() )){
                // Same target so just update instrument postion
                pointAzimuth = newInstrumentPos[0];
                pointZenith  = newInstrumentPos[1];
                // The correction is the nest range minus the ADM range. For example, admDistance
                // 2.0 and a nest at 2.3 give 0.3, so non-ADM reads report base plus 0.3.
                distanceCorrection = newInstrumentPos[2] - admDistance;
            } else {
                // Find if there was a target near currentInstrumentPos
                Target target = findTargetNear(pointAzimuth, pointZenith);
                if ( ! target.getTargetName().equals("")){
                    // If in interferometer measurement mode then need to put new
                    // targetLocationValid as true
                    if ( distanceMeasure == DISTANCE_INTERFEROMETER ){
                        // If new target is different, interferometer has to be initialized again
                        if ( ! target.getTargetName().equals(currentTarget.getTargetName()) ){
                            targetLocationValid = false;
                        }
                        
                    } else {
                        // ADM mode so location is always valid
                        targetLocationValid = true;
                    }

                    // A target was found
                    currentTarget = target;
                    // Snaps the pointing and ADM range onto the target's nest; in ADM modes the
                    // base range follows.
                    updateFromNest(currentDistance);
                    targetPresent = true;
                    // Find nest matching current target
                    for (int i = 0; i < nestList.size(); i++){
                        Nest nest = (Nest) nestList.get(i);
                        // updateFromNest has just set admDistance from the same nest, so with one
                        // nest per target the correction ends at 0.
                        if (nest.getClassmateName().equals(currentTarget.getTargetName()) ){
                            // When several nests name the target, the last one decides the
                            // correction.
                            distanceCorrection = nest.getPosition()[2] - admDistance;
                        }
                    }

                } else {
                    // A target was not found
                    targetPresent = false;
                    targetLocationValid = false;
                    currentTarget = new Target();
                }


            }

            // Queue interpolated points for distance triggered measurement
            if ( continueTrigger instanceof DistanceTrigger){
                // Only a distance trigger queues points; the timed triggers read the current
                // pointing instead.
                double step = ((DistanceTrigger)continueTrigger).getDistance();
                // The path runs from the old pointing to the nest position whether or not a target
                // was found there.
                sendPoints(currentInstrumentPos, newInstrumentPos, step );
            }

	}
        
        
	public void setSimTrkPosition(double newPosition[], double newRotation[])
	{
            // Only the pose changes. Nest positions stay in the previous frame until the next
            // connect or setSimNestList relocates them.
            currentTracker.setAbsPosition(newPosition, newRotation);
	}    
    
	public void updateSimPosition()
	{
            // A new target is sought only when none is locked; an existing lock is kept.
            if ( currentTarget.getTargetName().equals("") ){
                currentTarget  = findTargetNear(pointAzimuth, pointZenith);
                if ( ! currentTarget.getTargetName().equals("")){
                    // Same acquisition as move: snap to the nest and set both flags.
                    updateFromNest(currentDistance);
                    targetPresent = true;
                    targetLocationValid = true;
                } else {
                    targetPresent = false;
                    targetLocationValid = false;
                }
            }

            // Kept when nestList is empty; when no nest matches, the loop leaves the last nest
            // instead.
            Nest tempNest = new Nest();
            if ( ! currentTarget.getTargetName().equals("")){

                // Find nest matching currentTarget
                for (int i = 0; i < nestList.size(); i++){
                    tempNest = (Nest) nestList.get(i);
                    // The first nest naming the target is used, unlike updateFromNest where the
                    // last match wins.
                    if (tempNest.getClassmateName().equals(currentTarget.getTargetName())){
                        break;
                    }                
                }
                
                // If currentTarget exists and it isn't the TMR, update
                // instrument postion and distance to that target
                if ( ! tempNest.getNestName().startsWith("TMR_")){
                    double[] tempPosition = tempNest.getPosition();
                    pointAzimuth = tempPosition[0];
                    pointZenith  = tempPosition[1];
                    // Matches setSimPosition: non-ADM reads then report the nest range through the
                    // correction.
                    distanceCorrection = tempPosition[2] - admDistance;
                }
            } else {
                // Do nothing because there is no target
            }

	}

	public void setSimMaterialTempData(MaterialTemp materTemp)
	{
	    // The object returned by clone() is stored instead of the caller's, so
	    // measureMaterialTemperature reads this copy.
	    materialTemp = (MaterialTemp)materTemp.clone();
	}    

	public void setSimNoiseData(Noise newNoise)
	{
	    // Same for noise; the next point read uses the new values.
	    noise = (Noise)newNoise.clone();
	}    


	public void setSimNestList(LinkedList nests)
	{
            // A new list replaces the current one before relocation.
            nestList = new LinkedList();
            Nest oldNest = new Nest();
	    Nest newNest = new Nest();
            for ( int i = 0; i < nests.size(); i++){
                newNest = (Nest) nests.get(i);
                // Clones are stored, so the caller's nest objects stay out of the simulator's
                // lists.
                oldNest = (Nest) newNest.clone();
                nestList.add(i, oldNest);
            }
            // The copied list becomes the user-coordinate source for later connects.
            userNestList = nestList;
            // Relocation replaces nestList with tracker-frame clones, leaving userNestList in user
            // coordinates.
            relocateNestList(nestList);
	}    


	public void setSimTargetList(LinkedList targets)
	{
            // currentTarget keeps referring to the object from the old list until a move, search
            // or update replaces it.
            Target tempTarget = new Target();
            targetList = new LinkedList();
	    Target newTarget = new Target();
            for ( int i = 0; i < targets.size(); i++){
                newTarget = (Target) targets.get(i);
                // Clones are stored, so blocking through setSimTargetBlocked changes only these
                // copies.
                tempTarget = (Target) newTarget.clone();
                targetList.add(i, tempTarget);
            }
        }    


	public void setSimTrackerList(LinkedList trackers)
	{
            // The pose of currentTracker is unchanged; the next connect looks up the address in
            // this new list.
            Trackers tempTracker = new Trackers();

            trackerList = new LinkedList();
	    Trackers newTracker = new Trackers();

            for ( int i = 0; i < trackers.size(); i++){
                newTracker = (Trackers) trackers.get(i);
                // Clones are stored in the same order as the argument.
                tempTracker = (Trackers) newTracker.clone();
                trackerList.add(i, tempTracker);
            }
	    
	}

	public void setSimCurrentTarget(int targetLocation)
	{
            // The list element itself becomes the lock, without flag or pointing changes; an index
            // outside the list throws IndexOutOfBoundsException.
            currentTarget = (Target) targetList.get(targetLocation);
	    
	}


	public void setSimTargetBlocked(boolean targetBlocked, Target changedTarget)
	{
            // Change targetList Item
            for ( int i = 0; i < targetList.size(); i++){
                // Every target with the given name gets the new status, since names are matched
                // rather than objects.
                Target tempTarget = (Target) targetList.get(i);
                if ( changedTarget.getTargetName().equals(tempTarget.getTargetName()) ){
                    if (targetBlocked){
                        // A blocked target is skipped by findTargetNear and by search.
                        tempTarget.setTargetStatus("Blocked");
                    } else {
                        tempTarget.setTargetStatus("");
                    }
                }
            }


            // Target currently has attached nest, either because user has locked
            // instrument onto it or it has been found during a move or search
            if ( ! targetBlocked){
                // Unlock possibility of currentTarget being out there
                Target unlockedTarget = findTargetNear(pointAzimuth, pointZenith);
                if ( unlockedTarget.getTargetName().equals("")){
                    // No target near the pointing clears the lock, even when one was held before.
                    targetPresent = false;
                    targetLocationValid = false;
                    currentTarget = new Target();
                } else {
                    currentTarget = unlockedTarget;
                    targetPresent = true;
                    // Snaps pointing and ranges onto the nest of the newly found target.
                    updateFromNest(currentDistance);
                    
                    // Make sure targetlocation is correct vis a vis measurement mode
                    if ( distanceMeasure == DISTANCE_ADM_ONLY ||
                         distanceMeasure == DISTANCE_INTERFEROMETER_SET_BY_ADM){
                        // The ADM-based modes re-establish the range at once.
                        targetLocationValid = true;
                    } else if (distanceMeasure == DISTANCE_INTERFEROMETER) {
                        // Interferometer-only needs a new reference after losing the beam, so the
                        // location is invalid.
                        targetLocationValid = false;
                    }
                    
                }
            } else {
                // Locked target has been blocked and it is the desired one by user
                if ( ! currentTarget.getTargetName().equals("") &&
                     changedTarget.getTargetName().equals(currentTarget.getTargetName()) ){
                    // Blocking the locked target drops the lock; blocking any other target leaves
                    // the lock alone.
                    targetPresent = false;
                    targetLocationValid = false;
                    currentTarget = new Target();
                }
            }

	}
    
	public void deleteSimTarget(Target inTarget)
	{
            // a target has been deleted
            if ( inTarget.getTargetName().equals(currentTarget.getTargetName()) ){
                // there is no target present now
                targetPresent = false;
                targetLocationValid = false;
                // Pointing and distances are kept; only the lock and flags are cleared.
                currentTarget = new Target();
            }

	}
        
	public void setSimCoordinate(int coordinateType)
	{
            // Not range-checked here, unlike loadData. relocateNestList treats any value other
            // than 1 as cartesian, and the change applies only from the next relocation.
            coordinateSystemType = coordinateType;
	}
        
    }

    
}  // end of class
