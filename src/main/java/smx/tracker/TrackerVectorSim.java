/*
 * Simulates a tracker for TrackerInterface callers: pointing angles, range and lock flags live in
 * fields, and measurement calls answer from them with uniform random noise added. The constructor
 * reads a scene file of trackers, nests, targets, material temperature, noise and coordinate type,
 * then relocates the nests into the chosen tracker's local spherical frame; connect picks a
 * tracker by address, relocates again and fills the application table. initialize must come before
 * move, search, toggleSightOrientation and measureLevel. The inner TrkSimInterfaceImplementer lets
 * a running simulator application move nests, block targets and change noise, which updates the
 * lock and, under a distance trigger, queues points that receivePoints hands to readers. Blocking
 * calls go through pause, which records the sleeping thread so abort and the stop methods can
 * interrupt it and wait on this object's monitor.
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

/**
 * Instance fields are shared by the public methods, the inner simulator interface and any thread
 * blocked in pause or receivePoints; only the methods marked synchronized take this object's lock,
 * so the pose and lock flags are otherwise read and written without it.
 */
public class TrackerVectorSim implements TrackerInterface {
    private boolean connected = false;
    /**
     * True only while the pointing direction has a target that is not blocked; under the null and
     * interval triggers readBkndMeasurePointData reports zero angles and range while it is false.
     */
    private boolean targetPresent = false;
    /**
     * Together with targetPresent this picks each point's status code: 0 when both are true, 1
     * when present but not valid, 2 otherwise.
     */
    private boolean targetLocationValid = false;
    private boolean motorsOn = false;
    private boolean initialized = false;
    private boolean trackingOn = false;
    /**
     * Set by move when the zenith lands in [-π, 0] and flipped by toggleSightOrientation; while
     * set, readings mirror the azimuth by π and negate the zenith.
     */
    private boolean backsight = false;
    private Filter filter;
    private TargetType targetType;
    /**
     * Returned by distanceMeasureMode(); changeDistanceMeasureMode only ever replaces it with
     * another ADMOnly.
     */
    private DistanceMode distanceMeasureMode = new ADMOnly();
    /**
     * Only the value 1 is ever assigned here; when it is 1 readings use baseDistance, and nest
     * updates also copy the nest range into distance.
     */
    private int measureModeCode;
    /**
     * Filled by MATERIAL_TEMP lines and replaced by clones from the simulator;
     * measureMaterialTemperature reads its temperature and status.
     */
    private MaterialTemp materialTemp;
    private int privilegeLevel;

    private String ipAddress;
    private String connectArg1;
    private String connectArg2;
    /**
     * Built with the constructor; startApplication creates a separate instance for each
     * SimulatorAPI start.
     */
    private TrkSimInterfaceImplementer simInterface;

    /**
     * Pointing azimuth in radians, as a nest position or move argument gives it; only the
     * back-sight fold in move wraps it into [-π, π].
     */
    private double azimuth;
    private double zenith;
    /**
     * Range last set by move or reported by readBkndMeasurePointData; relative moves add to it and
     * search(radius) uses it as the search range.
     */
    private double lastDistance;
    /**
     * Range change of the locked nest since baseDistance was set, written when the simulator moves
     * a nest; readings add it to the base range. Example: base 2.0 and a nest moved to 2.15 give
     * an offset of 0.15 and a reading range of 2.15.
     */
    private double distanceOffset;
    /**
     * Range of the locked nest or of the last move or search, the reference from which
     * distanceOffset is measured.
     */
    private double baseDistance;
    /**
     * Range used by readings when measureModeCode is not 1.
     */
    private double distance;
    /**
     * Spherical points {az, ze, r} appended by sendPoints and taken from the front by
     * receivePoints, both under this object's monitor.
     */
    private ArrayList pointQueue;
    /**
     * Tag name to value, filled once by loadOneTimeData; writeOneTimeData only replaces values
     * under names already present, so the key set never changes after construction.
     */
    private HashMap oneTimeData;

    /**
     * Trackers parsed from the data file or set by the simulator; connect chooses among them by IP
     * address.
     */
    private LinkedList trackerList;
    /**
     * Nests in the current tracker's local spherical frame {az, ze, r}, rebuilt by
     * relocateNestList; every target lookup and search reads this list.
     */
    private LinkedList nestList;
    // The same nests in user coordinates, relocated again on connect
    private LinkedList userNestList;
    private LinkedList targetList;
    /**
     * 0 or 1, from the data file or the simulator; 1 means nest positions are stored already
     * spherical, 0 means stored Cartesian and converted by relocateNestList.
     */
    private int coordinateSystemType;
    /**
     * Thread currently sleeping in pause, null otherwise; abort and the stop methods interrupt it
     * and wait until pause's finally block clears it and notifies.
     */
    private Thread measureThread;
    // Set by the stop methods, so receivePoints stops waiting; cleared by the next start.
    private boolean pointsStopped;
    /**
     * Index in trackerList of the tracker chosen by the last successful connect.
     */
    private int trackerIndex = 0;
    /**
     * Pose source for relocateNestList and measureLevel; a blank Trackers until connect and again
     * after disconnect.
     */
    private Trackers currentTracker;
    /**
     * Target the pose is locked on, or one with an empty name for none; it is replaced, not
     * edited, whenever the lock changes.
     */
    private Target currentTarget;
    /**
     * Read on every point reading: index 0 is the angle spread, 1 the range spread, 2 the spread
     * on each Cartesian axis.
     */
    private Noise noise;
    /**
     * Null until startBkndMeasurePoint accepts one; chooses how readBkndMeasurePointData paces
     * observations and whether setSimPosition queues points.
     */
    private ContinueTrigger continueTrigger;
    /**
     * Under NullContinueTrigger each observation sleeps samplesPerObservation/4 ms, which at the
     * 4000 per second SAMPLE_RATE is the time to take that many samples: 1000 samples give 250 ms.
     */
    private int samplesPerObservation;
    private String dataFileName;
    /**
     * Spherical position (azimuth 0, zenith 0.75π, range 0.14) given to every nest whose name
     * starts with TMR_, whatever the tracker; home(false) points here.
     */
    public static final double[] TMR_LOCATION = {0,Math.PI*0.75,0.14};
    /**
     * The privilege checks compare privilegeLevel against these ranks; at its starting value 0
     * only the standard check passes.
     */
    private static final int PRIVILEGE_STANDARD = 0;
    private static final int PRIVILEGE_ADMIN = 1;
    private static final int PRIVILEGE_FACTORY = 2;
    private static final int SAMPLE_RATE = 4000;
    /**
     * Tags saved by startBkndMeasure and looked up on each readBkndMeasureData; while null a read
     * throws NoDataAvailableException.
     */
    private DataTag[] bkndTags;

    /**
     * Sensor numbers 1 to this count are accepted by externalTempType.
     */
    private int externalTempSensorCount = 4;

    /**
     * Order matters: loadData must run first because it sets coordinateSystemType and the lists
     * that relocateNestList reads, and this first relocation uses a blank Trackers pose until
     * connect relocates again for the chosen tracker.
     */
    public TrackerVectorSim() {
	dataFileName = "temp.dat";
	pointQueue = new ArrayList();
	measureModeCode = 1;
	targetType = new SMRTargetType(0.0381);
	measureThread = null;
	oneTimeData = new HashMap();
	simInterface = new TrkSimInterfaceImplementer();
	trackerList = new LinkedList();
	nestList = new LinkedList();
	targetList = new LinkedList();
	materialTemp = new MaterialTemp();
	noise = new Noise();
	currentTracker = new Trackers();
	currentTarget = new Target();
	loadData(dataFileName);
	// userNestList keeps the nests as loaded; relocateNestList assigns a new list to nestList and
	// leaves this one untouched.
	userNestList = nestList;
	relocateNestList(nestList);
	loadOneTimeData();
    }

    /**
     * Requires a disconnected simulator and an address that matches a loaded tracker; on success
     * the pose and range are reset, nests are relocated into the new tracker's frame and the
     * application table is rebuilt before connected is set.
     */
    public void connect(String ipa, String arg1, String arg2) throws TrackerException {
	if (this.connected) {
	    throw new AlreadyConnectedException();
	} else {
	    boolean foundIP = false;
	    // There is no break, so when several trackers share the address the last one in the list
	    // is chosen.
	    for(int i=0; i<trackerList.size();i++) {
		if(ipa.equals(((Trackers)trackerList.get(i)).getIPAddress())) {
		    foundIP = true;
		    trackerIndex = i;
		}
	    }
	    if(foundIP) {
		this.ipAddress = ipa;
		connectArg1 = arg1;
		connectArg2 = arg2;
		this.currentTracker = (Trackers)trackerList.get(trackerIndex);
		// Relocating from userNestList rather than nestList starts from the positions as loaded,
		// so switching trackers does not transform already transformed positions.
		relocateNestList(userNestList);
		currentTarget = new Target();
		azimuth = 0;
		zenith = 0;
		baseDistance = 0;
		distance = 0;
		distanceOffset = 0;
		initApps();
		connected = true;
	    } else {
		throw new ConnectFailedException("ipAddress not found");
	    }
	}
    }

    /**
     * releaseApps runs after the pose and target are cleared, so when it throws
     * InterfaceBusyException because an application is still running, the pose is reset but
     * connected stays true.
     */
    public void disconnect() throws TrackerException {
	if (!connected) {
		throw new NotConnectedException();
	} else {
	    currentTracker = new Trackers();
	    currentTarget = new Target();
	    azimuth = 0;
	    zenith = 0;
	    baseDistance = 0;
	    distance = 0;
	    distanceOffset = 0;
	    targetPresent = false;
	    targetLocationValid = false;
	    releaseApps();
	    connected = false;
	}
	
    }

    public void trackerCommand(String command1, int errorExpected) throws TrackerException {
    }

    public void initialize() throws TrackerException {
        initialize(true);
    }
	
    /**
     * readyToInitialize returns true in this class, so here the exception is not thrown. The 30 s
     * pause can be cut short by abort; pause swallows the interrupt, so the state below is set
     * either way and the motors end up on.
     */
    public void initialize(boolean fast) throws TrackerException {
	if (!readyToInitialize(fast)) {
	    throw new TrackerException("Tracker is not ready.");
	} else {
	    this.pause(30000);
	    azimuth = 0;
	    zenith = 0;
	    baseDistance = 0;
	    distance = 0.0;
	    distanceOffset = 0.0;
	    targetPresent = false;
	    targetLocationValid = false;
	    initialized = true;
	    motorsOn = true;
	}

    }

    public void initializeSmart() throws TrackerException {
        initializeSmart(true);
    }
	
    /**
     * Same check, same 30 s pause and the same reset of pose and flags as initialize(boolean).
     */
    public void initializeSmart(boolean fast) throws TrackerException {
	if (!readyToInitialize(fast)) {
	    throw new TrackerException("Tracker is not ready.");
	} else {
	    this.pause(30000);
	    azimuth = 0;
	    zenith = 0;
	    baseDistance = 0;
	    distance = 0.0;
	    distanceOffset = 0.0;
	    targetPresent = false;
	    targetLocationValid = false;
	    initialized = true;
	    motorsOn = true;
	}
    }

    /**
     * Needs initialized and motors on, else MotorStateException. With initialOrientation true the
     * angles are added to the current ones and the range to lastDistance; otherwise they replace
     * them. Any lock is dropped, the direction is folded into back sight when the zenith is in
     * [-π, 0], and findNearestTarget decides whether the new direction lands on a target, in which
     * case the pose snaps to that nest.
     */
    public void move(double az, double ze, double distance, boolean initialOrientation) throws TrackerException {
	if(initialized && motorsOn) {
	    this.pause(2000);
	    if(initialOrientation) {                              
                this.azimuth += az;
                this.zenith += ze;
		// The parameter, not the field, is changed here; the sum then becomes distance,
		// baseDistance and lastDistance below.
		distance += this.lastDistance;
            } else {
                this.azimuth = az;
                this.zenith = ze;
            }
	    distanceOffset=0;
	    this.distance = distance;
	    this.baseDistance = distance;
	    this.lastDistance = distance;
	    targetPresent = false;
	    targetLocationValid = false;
	    currentTarget = new Target();
	    // Example: move(0.5, -1.0, 2, false) gives az 0.5+π = 3.6416, wrapped by IEEEremainder to
	    // -2.6416, ze 1.0 and backsight true; the boundary zeniths -π and 0 fold too, so a move to
	    // zenith 0 sets backsight.
	    if((this.zenith >= -Math.PI)&&(this.zenith <= 0)) {
		this.azimuth += Math.PI;
                this.azimuth=Math.IEEEremainder(this.azimuth, 2*Math.PI);
                this.zenith = -this.zenith;
                this.zenith=Math.IEEEremainder(this.zenith, 2*Math.PI);
		backsight = true;
	    } else {
		backsight = false;
	    }
	    // An empty target name stands for no target, here and throughout the class.
	    currentTarget = findNearestTarget(this.azimuth, this.zenith);
	    if(!currentTarget.getTargetName().equals("")) {
		updateTargetFromNest(distance);
		targetPresent = true;
		targetLocationValid = true;
	    } else {
		targetPresent = false;
		targetLocationValid = false;
	    }
	}
	else { throw new MotorStateException("Tracker is not initialized"); }
    }
    
    /**
     * Copies the spherical position of each nest whose classmate name equals the current target's
     * name into azimuth, zenith and baseDistance and resets distanceOffset; if several nests
     * match, the last one wins.
     */
    private void updateTargetFromNest(double distance_in_m) {
	Nest n;
	for(int i=0; i<nestList.size(); i++) {
	    n=(Nest)nestList.get(i);
	    if(n.getClassmateName().equals(currentTarget.getTargetName())) {
		azimuth = n.getPosition()[0];
                zenith = n.getPosition()[1];
                baseDistance = n.getPosition()[2];
		distanceOffset = 0.0;
		if (measureModeCode == 1) {
                    distance = n.getPosition()[2];
		} 
 	    }	    	 	    
        }
    }

    /**
     * Returns the target whose nest is within the pointing tolerance and closest in range, or an
     * empty Target when none qualifies or when the closest one is blocked; a farther unblocked
     * target behind a blocked one is not returned. Only nests with a non-empty classmate name and
     * a target whose classmate equals the nest name count.
     */
    private Target findNearestTarget(double az, double ze) {
        boolean firstRun=true;
        boolean foundTarget = false;
        Target targetToReturn = new Target();
	double az_tmp, ze_tmp, r_tmp, targetToReturn_r = 0;
        for(int i=0; i<nestList.size(); i++) {
	    Nest n = (Nest)nestList.get(i);
	    az_tmp = n.getPosition()[0];
	    ze_tmp = n.getPosition()[1];
	    r_tmp = n.getPosition()[2];
            // Angular offset times nest range approximates the arc length at the nest: at 5 m an
            // offset of 0.0003 rad gives 0.0015, inside; 0.0005 rad gives 0.0025, outside.
            if(Math.sqrt(Math.pow((az-az_tmp),2)+Math.pow((ze-ze_tmp),2))*r_tmp <= .002) { // 0.002 arcs out a 4mm circle
                if(!n.getClassmateName().equals("")) {
                    for(int j=0;j<targetList.size();j++) {
                        Target target = (Target)targetList.get(j);
                        if(target.getClassmate().equals(n.getNestName())) {  // is a target
                            if(firstRun) {
                                targetToReturn = target;
				targetToReturn_r = r_tmp;
                                foundTarget = true;
                                firstRun = false;
                            } else if(r_tmp < targetToReturn_r) {    // several targets in the same direction, keep the nearest
                                // Equal ranges keep the first candidate found, since the test
                                // above is strictly less than.
                                targetToReturn = target;
				targetToReturn_r = r_tmp;
                                foundTarget = true;
                            }                  
                        }
                    }
                }
            }
        }
        if (foundTarget) {
            // Blocked status is compared with the exact string "Blocked", as set by loadData and
            // setSimTargetBlocked.
            if(targetToReturn.getTargetStatus().equals("Blocked")) {
                return new Target();
            } else {
                return targetToReturn;
            }
        } else {
            return new Target();
        }
    }

    /**
     * Converts the Cartesian point with cartesianToSpherical and makes an absolute or relative
     * move by the cartesianCoords flag, which is passed as move's relative flag;
     * initialOrientation only presets backsight, which move then recomputes from the zenith. At
     * the origin the conversion returns null and reading it throws NullPointerException.
     */
    public void move(double x, double y, double z, boolean initialOrientation, boolean cartesianCoords) throws TrackerException {
	double az, ze, dist;
	double[] polarcoords = new double[3];
	polarcoords = this.cartesianToSpherical(x, y, z);
	if(initialOrientation) { this.backsight = initialOrientation; }
	az = polarcoords[0];
	ze = polarcoords[1];
	dist = polarcoords[2];
	this.move(az, ze, dist, cartesianCoords);
    }

    /**
     * With initialOrientation true the direction (π, -0.75π) has a zenith in [-π, 0], so move
     * folds it to azimuth 0, zenith 0.75π with backsight set: the TMR_LOCATION direction seen in
     * back sight. Otherwise TMR_LOCATION is used directly in front sight.
     */
    public void home(boolean initialOrientation) throws TrackerException {
	if(initialOrientation) {
	    move(Math.PI,-Math.PI*.75,.14,false);
	} else {
	    move(0,Math.PI*.75,.14,false);
	}
    }

    /**
     * Only the flag flips after a 2 s pause; the stored azimuth and zenith stay, and the flip
     * shows in readings as the az+π, -ze mirror.
     */
    public void toggleSightOrientation() throws TrackerException {
	if(initialized && motorsOn) {
	    this.pause(2000);
	    if(backsight) { backsight = false; }
	    else { backsight = true; }
	}
	else { throw new MotorStateException("Tracker is not initialized"); }
    }

    public boolean backsightOrientation() throws TrackerException {
	return backsight;
    }

    /**
     * Runs the same box search as search(width, height); searchNum has no effect on it.
     */
    public void search(double width, double height, int searchNum) throws TrackerException {
        this.search(width,height);
    }

    /**
     * The radius acts as the box width and lastDistance as the range, so the search half-angle is
     * atan(radius / lastDistance).
     */
    public void search(double radius, int searchNum) throws TrackerException {
        this.search(radius,lastDistance);
    }

    /**
     * Does nothing when already locked. Otherwise it sets the range to height, looks in a square
     * of half-angle atan(width/height) around the current direction for nests with a classmate
     * name, and locks on the angularly nearest; a miss or a blocked result clears the lock and
     * throws NoTargetException. Example: width 0.1 at height 2 gives atan(0.05) ≈ 0.05 rad either
     * way in azimuth and zenith.
     */
    public void search(double width, double height) throws TrackerException {
	Nest n;
	double azn, zen, rn, az_temp=0, ze_temp=0, r_temp = 0;
	double r = 0;
	double temp;
	Target foundTarget = new Target();
	boolean firstRun = true;
	if(initialized && motorsOn) {
	    if(this.targetPresent) {
		// already locked on a target
	    }
	    else {
		// The range becomes height before the result is known, so a failed search still leaves
		// distance and baseDistance at height.
		distanceOffset = 0;
		this.distance = height;
		this.baseDistance = height;
		boolean found=false;
		// At height 0 the ratio is infinite and the half-angle is π/2; with width 0 as well it is
		// NaN, every comparison below fails and the search throws NoTargetException.
		double az_max = this.azimuth+Math.atan(width/height);
		double az_min = this.azimuth-Math.atan(width/height);
		double ze_max = this.zenith+Math.atan(width/height);
		double ze_min = this.zenith-Math.atan(width/height);
		for (int i=0; i<nestList.size();i++) {
		    temp = 0.0;
		    n = new Nest();
		    n = (Nest)nestList.get(i);
		    if(!n.getClassmateName().equals("")) {
			azn = n.getPosition()[0];
			zen = n.getPosition()[1];
			rn = n.getPosition()[2];
			if((azn<=az_max) && (azn>=az_min) && (zen<=ze_max) && (zen>=ze_min)) {
			    // Candidates are ranked by plain angular distance from the current direction, not
			    // by range as in findNearestTarget.
			    temp = Math.sqrt(Math.pow((azn-azimuth),2)+Math.pow((zen-zenith),2));
			    if(firstRun) {
				r = temp;
				az_temp = azn;
				ze_temp = zen;
				r_temp = rn;
				found = true;
				firstRun = false;
				for(int j=0; j<targetList.size(); j++) {
				    Target t = (Target)targetList.get(j);
				    if(t.getClassmate().equals(n.getNestName())) {
					foundTarget = t;
				    }
				}
			    } else if(temp<r) {
				r = temp;
				az_temp = azn;
				ze_temp = zen;
				r_temp = rn;
				found = true;
				for(int j=0; j<targetList.size(); j++) {
				    Target t = (Target)targetList.get(j);
				    if(t.getClassmate().equals(n.getNestName())) {
					foundTarget = t;
				    }
				}
			    }
			}
		    }
		}
		// In mode 1 the range snaps to the found nest's range; otherwise it stays at height.
		if(found && !foundTarget.getTargetStatus().equals("Blocked")) {
		    azimuth = az_temp;
		    zenith = ze_temp;
		    if (measureModeCode == 1) {
			baseDistance = r_temp;
			distance = r_temp;
		    }
		    currentTarget = foundTarget;
		    targetPresent = true;
		    targetLocationValid = true;
		} else {
		    targetPresent = false;
		    targetLocationValid = false;
		    currentTarget = new Target();
		    throw new NoTargetException("Target not found");
		}
	    }
	} else {
	    throw new MotorStateException("Tracker is not initialized");
	}
    }

    public void search(double radius) throws TrackerException {
	this.search(radius, lastDistance); 
    }

    /**
     * Turning the motors off makes move, search, toggleSightOrientation and measureLevel throw
     * MotorStateException until they are turned on again.
     */
    public void changeMotorState(boolean newMotorState) throws TrackerException {
	if(!initialized) {
	    throw new MotorStateException("Tracker is not initialized");
	}
	this.motorsOn = newMotorState;
    }

    /**
     * Only stored for trackingOn(); no other method reads it.
     */
    public void changeTrackingState(boolean newTrackingState) throws TrackerException {
	this.trackingOn = newTrackingState;
    }

    /**
     * Only ADMOnly is accepted. targetLocationValid is set even with no lock, but the status code
     * stays 2 while targetPresent is false.
     */
    public void changeDistanceMeasureMode(DistanceMode newMode) throws TrackerException {
	if (newMode instanceof ADMOnly) {
	    measureModeCode = 1;
	    targetLocationValid = true;
	    distanceMeasureMode = newMode;
	} else {
	    throw new UnsupportedFeatureException("Mode is not supported");
	}
    }

    /**
     * Accepts SMR and mirror target types and stores the object as given; the type is only
     * returned by targetType() and does not change readings.
     */
    public void changeTargetType(TargetType newTarget) throws TrackerException {
	if ((newTarget instanceof SMRTargetType)||(newTarget instanceof MirrorTargetType)) {
	    targetType = newTarget;
	} else {
	    throw new UnsupportedFeatureException("Mode is not supported");
	}
    }

    public TargetType targetType() {
	return targetType;
    }

    public DistanceMode distanceMeasureMode() {
	return distanceMeasureMode;
    }

    /**
     * These history queries return null, not an empty array, so callers must check before
     * indexing.
     */
    public Alarm[] alarmHistory() {
	return null;
    }

    public Status[] statusHistory() {
	return null;
    }

    public Diagnostic[] diagnosticHistory() {
	return null;
    }

    /**
     * Interrupts the thread sleeping in pause and waits, which releases the monitor, until pause's
     * finally block clears measureThread and calls notifyAll. With no pause in progress it returns
     * at once.
     */
    public synchronized void abort() {
	if (null != measureThread) {
	    measureThread.interrupt();
	    try {
		    wait();
	    } catch(InterruptedException e) {
	    }
	}
    }

    public int sampleRate() throws TrackerException {
	return SAMPLE_RATE;
    }

    /**
     * startMeasure and readMeasureData forward to the background versions, so foreground and
     * background measurements share bkndTags.
     */
    public void startMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException {
	startBkndMeasure(config, tags);
    }

    public MeasureData[] readMeasureData(int numObservations) throws TrackerException {
	return readBkndMeasureData(numObservations);
    }

    public synchronized void stopMeasure() throws TrackerException {
    }

    public void startMeasurePoint(MeasureCfg config) throws TrackerException {
	startBkndMeasurePoint(config);
    }

    /**
     * The array allocated here is replaced by the one readBkndMeasurePointData builds, so length
     * and contents come from that call.
     */
    public MeasurePointData[] readMeasurePointData(int numObservations) throws TrackerException {
	MeasurePointData[] measurepd = new MeasurePointData[numObservations];
	measurepd = readBkndMeasurePointData(numObservations);
	return measurepd;
    }

    /**
     * Setting pointsStopped and notifying first wakes any reader blocked in receivePoints, which
     * then throws AbortedException; the pause interrupt and wait follow, and the queue is emptied
     * last so a later start does not replay old points.
     */
    public synchronized void stopMeasurePoint() throws TrackerException {
	pointsStopped = true;
	notifyAll();

	if (null != measureThread) {
	    measureThread.interrupt();
	    try {
		wait();
	    } catch(InterruptedException e) {
	    }
	}

        if(pointQueue.size() != 0) {
            pointQueue.clear();
        }

    }

    /**
     * Only saves the tags; values are looked up when readBkndMeasureData runs, so writes made
     * between start and read are seen.
     */
    public synchronized void startBkndMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException {
	bkndTags = tags;
    }
    
    /**
     * Tag values are looked up once before the 2 s pause, and every returned record shares that
     * same values array, with a timestamp in seconds. A negative count throws
     * NegativeArraySizeException before any lookup; a count of 0 still pauses and returns an empty
     * array.
     */
    public MeasureData[] readBkndMeasureData(int numObservations) throws TrackerException {
	Object[] nextElements;
	MeasureData[] measure = new MeasureData[numObservations];
	nextElements = readOneTimeData(bkndTags);
	this.pause(2000);
	for(int i=0; i<numObservations; i++) {
	    measure[i] = new MeasureData((double)System.currentTimeMillis()/1000, nextElements, null);
	}
	return measure;
    }

    public void stopBkndMeasure() throws TrackerException {
    }

    /**
     * pointsStopped is cleared before validation, so a rejected configuration still re-enables
     * receivePoints. The trigger is checked and stored before the filter, so a bad filter throws
     * after the new trigger is already in place.
     */
    public synchronized void startBkndMeasurePoint(MeasureCfg config) throws TrackerException {
	pointsStopped = false;
	ContinueTrigger newContinueTrigger;
	Filter newFilter;
	
	newContinueTrigger = config.getContinueTrigger();
	newFilter = config.getFilter();
        samplesPerObservation = config.getSamplesPerObservation();
	
	if(!((newContinueTrigger instanceof IntervalTrigger) || (newContinueTrigger instanceof DistanceTrigger) ||
	   (newContinueTrigger instanceof NullContinueTrigger) || (newContinueTrigger instanceof ExternalContinueTrigger))) {
	    throw new UnsupportedFeatureException("Unknown continue trigger");
	} else {
	    continueTrigger=newContinueTrigger;
	}

	if((newFilter instanceof AverageFilter) || (newFilter instanceof NullFilter) || (newFilter instanceof StdDevFilter) || (newFilter instanceof AdaptiveFilter)) {
	    filter=newFilter;
	} else {
	    throw new UnsupportedFeatureException("Filter is not supported");
	}
    }

    /**
     * Readings use the range that matches the mode: in ADM mode the base nest range, otherwise the
     * distance, each plus the offset made by sim nest movements.
     */
    public MeasurePointData[] readBkndMeasurePointData(int numObservations) throws TrackerException {
	MeasurePointData[] measurepd;
	double[] spherical = new double[3];
	double x, y, z;
	double az, ze, r;
        int status;
	Random rand1 = new Random();
	
	// Writing lastDistance here lets later relative moves and search(radius) start from the range
	// just reported.
	if(measureModeCode == 1) {
	    lastDistance = baseDistance+this.distanceOffset;
	} else {
	    lastDistance = this.distance+this.distanceOffset;
	}
	az = this.azimuth;
	ze = this.zenith;
	r = this.lastDistance;

        if(targetPresent) {
            // Each angle gets a uniform offset in [-noise[0], noise[0]) and the range one in
            // [-noise[1], noise[1]); after conversion each Cartesian axis gets one in [-noise[2],
            // noise[2]). The fourth noise value is not read here. With noise[0] = 1e-5 an azimuth
            // of 0.5 lands in [0.49999, 0.50001).
            az=az+noise.getNoise()[0]*(2.0*rand1.nextDouble()-1.0);
            ze=ze+noise.getNoise()[0]*(2.0*rand1.nextDouble()-1.0);
            r=r+noise.getNoise()[1]*(2.0*rand1.nextDouble()-1.0);

            double[] cartesian = sphericalToCartesian(az, ze, r);

            x = cartesian[0]+noise.getNoise()[2]*(2.0*rand1.nextDouble()-1.0);
            y = cartesian[1]+noise.getNoise()[2]*(2.0*rand1.nextDouble()-1.0);
            z = cartesian[2]+noise.getNoise()[2]*(2.0*rand1.nextDouble()-1.0);

            // Converting back recomputes all three spherical values from the perturbed point, so
            // the Cartesian noise also spreads into the angles.
            spherical = cartesianToSpherical(x,y,z);
            az = spherical[0];
            ze = spherical[1];
            r = spherical[2];

            // The same mirror as move's fold: azimuth 2.5 becomes 2.5+π = 5.6416, wrapped to
            // -0.6416, and zenith 1.2 becomes -1.2.
            if(backsight) {
                double tmp = az;
                tmp = tmp+Math.PI;
                az = Math.IEEEremainder(tmp, (double)2.0*Math.PI);
                ze = -ze;
                ze=Math.IEEEremainder(ze, 2*Math.PI);
            }
        }
        else {
            az = 0.0;
            ze = 0.0;
            r = 0.0;
        }

        if(targetPresent && targetLocationValid) {
            status = 0;
        } else if(this.targetPresent && !this.targetLocationValid) {
            status = 1;
        } else {
            status = 2;
        }

	// One reading is computed per call, so under the null and interval triggers every observation
	// repeats the same angles and range and differs only in timestamp.
	measurepd = new MeasurePointData[numObservations];
	
	if(continueTrigger instanceof NullContinueTrigger) {
	    for(int i=0;i<numObservations;i++) {
		// Integer division: 3 samples per observation give a 0 ms pause, and a count of -4 or
		// below gives a negative sleep, which pause turns into AbortedException.
		this.pause(samplesPerObservation/4);
		measurepd[i] = new MeasurePointData((double)System.currentTimeMillis()/1000, az, ze, r, status, null);
	    }
	} else if(continueTrigger instanceof IntervalTrigger) {
	    // The rate is used as seconds between observations: 0.5 gives a 500 ms pause before each
	    // observation.
	    double observationRate = ((IntervalTrigger)continueTrigger).getObservationRate();
	    for(int i=0;i<numObservations;i++) {
		this.pause((int)(1000*observationRate));
		measurepd[i] = new MeasurePointData((double)System.currentTimeMillis()/1000, az, ze, r, status, null);
	    }
	} else if(continueTrigger instanceof DistanceTrigger) {
	    for(int i=0; i<numObservations; i++) {
		double[] noKnownPoint = new double[3];
		// Each observation blocks until the simulator queues a point, so the values come from the
		// queue rather than the reading above, with the current status; a stop while waiting
		// throws AbortedException and the partly filled array is lost.
		double[] queuedPoint = receivePoints();
		measurepd[i] = new MeasurePointData((double)System.currentTimeMillis()/1000, queuedPoint[0], queuedPoint[1], queuedPoint[2], status, null);
	    }
	}
	
	// Under ExternalContinueTrigger, or when no configuration has been started, none of the
	// branches runs and the array is returned with every entry null.
	return measurepd;
    }


    /**
     * Same stop sequence as stopMeasurePoint, except that points already queued are kept and
     * receivePoints still hands them out before it reports the stop.
     */
    public synchronized void stopBkndMeasurePoint() throws TrackerException {
	pointsStopped = true;
	notifyAll();

	if (null != measureThread) {
	    measureThread.interrupt();
	    try {
		wait();
	    } catch(InterruptedException e) {

	    }
	}

    }

    public synchronized void startAsync() throws TrackerException {
    }

    public synchronized void stopAsync() throws TrackerException {
    }

    public AsyncMsg readAsyncMsg() throws TrackerException {
	// No messages. Waits as a tracker does for one, so a reading loop does not spin.
	try { Thread.sleep(100); } catch (InterruptedException e) { }
	throw new NoDataAvailableException();
    }

    /**
     * Every name must already be a key. Tags are applied one at a time, so an unknown name part
     * way through leaves the earlier values written. dataLocations must be at least as long as
     * dataTags, or the index runs past its end.
     */
    public synchronized void writeOneTimeData(DataTag[] dataTags, Object[] dataLocations) throws TrackerException {
	String name;

	if (null == dataTags) {
	    throw new NoDataAvailableException();
	} else {
	    int num = dataTags.length;
	    for (int i = 0; i < num; i++) {
		name = dataTags[i].getName();
		if (!oneTimeData.containsKey(name)) {
		    throw new NoDataAvailableException();
		} else {
		    oneTimeData.put(name, dataLocations[i]);
		}
	    }
	}
    }

    /**
     * All or nothing: the first unknown name throws and no array is returned. The returned array
     * holds the map's own value objects.
     */
    public synchronized Object[] readOneTimeData(DataTag[] dataTags) throws TrackerException {
	Object[] nextElements;
	String name;

	if (null == dataTags) {
	    throw new NoDataAvailableException();
	} else {
	    int num = dataTags.length;
	    nextElements = new Object[num];
	    for (int i = 0; i < num; i++) {
		name = dataTags[i].getName();
		if (!oneTimeData.containsKey(name)) {
		    throw new NoDataAvailableException();
		} else {
		    nextElements[i] = oneTimeData.get(name);
		}
	    }
	}
	return nextElements;
    }

    public boolean connected() throws TrackerException {
	return this.connected;
    }

    public boolean targetPresent() throws TrackerException {
	return this.targetPresent;
    }

    public boolean targetLocationValid() throws TrackerException {
	return this.targetLocationValid;
    }

    public boolean motorsOn() throws TrackerException {
	return this.motorsOn;
    }

    public boolean initialized() throws TrackerException {
        return initialized(true);
    }
    
    /**
     * The fast flag does not change the answer.
     */
    public boolean initialized(boolean fast) throws TrackerException {
	return this.initialized;
    }


    public boolean trackingOn() throws TrackerException {
	return this.trackingOn;
    }

    public boolean admCapable() throws TrackerException {
        return true;
    }

    public boolean admOnlyCapable() {
	return true;
    }

    /**
     * Throws instead of returning false, so callers probing capabilities must catch
     * UnsupportedFeatureException here.
     */
    public boolean interferometerCapable() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public boolean levelCapable() throws TrackerException {
	return true;
    }
    
    /**
     * Needs initialized and motors on, then pauses 30 s. The current tracker's first two rotation
     * angles must both lie within ±2° (±0.0349 rad), else InternalDeviceFailureException: rotation
     * {0.01, -0.02, …} passes, an angle of 0.04 fails. The third value is read as temperature but
     * LevelData gets 0.
     */
    public LevelData measureLevel() throws TrackerException {
	double angleX, angleY, temperature;
	LevelData levelData;
	if(initialized && motorsOn) {
	    this.pause(30000);
	    angleX = currentTracker.getRotation()[0];
	    angleY = currentTracker.getRotation()[1];
	    temperature = currentTracker.getRotation()[2];
	    if( (angleX <= 2*Math.PI/180) && (angleX >= -2*Math.PI/180) && (angleY <= 2*Math.PI/180) && (angleY >= -2*Math.PI/180) ) {
		levelData = new LevelData(angleX, angleY, 0);
	    }
	    else {
		throw new InternalDeviceFailureException("Level fall out of range");
	    }
	}
	else { throw new MotorStateException("Tracker is not initialized"); }
	return levelData;
    }
    
    public MaterialTemperatureData measureMaterialTemperature() throws TrackerException {
	// Accepts material temperature status 0 or 2^6 = 64, compared as doubles; any other status
	// throws InternalDeviceFailureException.
	if(0 == this.materialTemp.getStatus() || Math.pow(2,6) == this.materialTemp.getStatus()) {
	    MaterialTemperatureData materialtempdata;
	    double temp;
	    temp = this.materialTemp.getTemperature();
	    materialtempdata = new MaterialTemperatureData(temp, 1);
	    return materialtempdata;
	}
	else { throw new InternalDeviceFailureException("Sensor error"); }
    }

    public void startFactoryBkndMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }

    public MeasureData[] readFactoryBkndMeasureData(int numObservations) throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }

    public void stopFactoryBkndMeasure() throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }

    public void startFactoryBkndMeasurePoint(MeasureCfg config) throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }

    public MeasurePointData[] readFactoryBkndMeasurePointData(int numObservations) throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }

    public void stopFactoryBkndMeasurePoint() throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }


    public synchronized void writeFile(String str, String fileName) throws TrackerException {
    }

    public synchronized void readFile(String str, String fileName) throws TrackerException {
    }

    public void readFileAbort() {
    }

    public void writeFileAbort() {
    }

    public void changeAlarmCfg(int number, AlarmType type) throws TrackerException {
    }

    public AlarmType alarmCfg(int number) throws TrackerException {
	AlarmType type = null;
	return type;
    }

    public boolean admScanCapable() throws TrackerException {
	return true;
    }

    /**
     * Returns seven new objects on each call; changeTargetType accepts the SMR and mirror ones.
     */
    public TargetType[] availableTargetType() throws TrackerException {
	TargetType[] targettype = new TargetType[7];
	targettype[0] = new SMRTargetType(0.0381);
	targettype[1] = new MirrorTargetType();
	targettype[2] = new SMRTargetType(0.0127);
	targettype[3] = new SMRTargetType(0.022225);
	targettype[4] = new SMRTargetType(0.000);
	targettype[5] = new WindowedSMRTargetType(0.0381);
	targettype[6] = new WindowedSMRTargetType(0.022225);
        return targettype;
}

    public WeatherInformation getWeatherInfo() throws TrackerException{
	// Fixed weather values of 20, 760 and 0.5, independent of the data file and of oneTimeData.
	return new WeatherInformation(20, 760, .5);
    }


    public String getSerialNumber() throws TrackerException {
	return new String("Simulator");
    }

    public boolean readyToInitialize(boolean fast) throws TrackerException {
        return true;
    }

    public void factoryConnect(String s1,String s2,String s3) throws TrackerException {
    }

    public void factoryDisconnect() throws TrackerException {
    }

    public int numExternalTempSensors() throws TrackerException {
	// Fixed at 4, while oneTimeData holds raw values for Ext1 to Ext8.
	return externalTempSensorCount;
    }

    public ExtTempType externalTempType(int num) throws TrackerException { 
	ExtTempType thingey = null;
	if (num < 1 || num > externalTempSensorCount) {
	    throw new UnsupportedFeatureException("Unknown sensor number");
	}
	thingey  = new MaterialExtTemp();
	return thingey;
    }

    public void changeExternalTempType(int num, ExtTempType type) throws TrackerException {
	throw new UnsupportedFeatureException();
    }

    public double measureExternalTempSensor(int num) throws TrackerException { 
	throw new UnsupportedFeatureException("Not implemented");
    }

    public boolean externalTempTypeChangeable() throws TrackerException {
	return false;
    }


    // private member function definitions
  
    private void pause(int new_dur) throws TrackerException {
	// Records the current thread under the lock so abort and the stop methods can interrupt it. An
	// interrupt ends the sleep early and is swallowed, so the caller continues as if the full time
	// had passed; the finally block clears the record and notifies waiters even when the sleep
	// throws.
	try {
	    synchronized(this) {
		measureThread = Thread.currentThread();
	    }
	    Thread.sleep(new_dur);
	} catch (InterruptedException e) {
	} catch (Exception e) {
	    throw new AbortedException();
	} finally {
	    synchronized (this) {
		measureThread = null;
		// An interrupt that came after the sleep ended must not reach the next wait.
		Thread.interrupted();
		notifyAll();
	    }
	}
    }

    /**
     * Converts the spherical start and end to Cartesian and queues floor(length/distance) points
     * at steps of distance along the line, starting at the start point and stopping short of the
     * end. Example: length 1.0 and step 0.3 give 3 points at 0, 0.3 and 0.6. Equal start and end
     * queue nothing but still notify waiters.
     */
    public synchronized void sendPoints(double[] start, double[] end, double distance) {
	double[] initPoint = new double[3];
	double[] finalPoint = new double[3];
	double[] tempPoint = new double[3];
	initPoint[0] = start[2]*Math.sin(start[1])*Math.cos(start[0]);
	initPoint[1] = start[2]*Math.sin(start[1])*Math.sin(start[0]);
	initPoint[2] = start[2]*Math.cos(start[1]);
	finalPoint[0] = end[2]*Math.sin(end[1])*Math.cos(end[0]);
	finalPoint[1] = end[2]*Math.sin(end[1])*Math.sin(end[0]);
	finalPoint[2] = end[2]*Math.cos(end[1]);
	double length = Math.sqrt(Math.pow((initPoint[0]-finalPoint[0]),2)+Math.pow((initPoint[1]-finalPoint[1]),2)+Math.pow((initPoint[2]-finalPoint[2]),2));
	int delta = (int)Math.floor(length/distance);
	for(int i=0; i<delta; i++) {
	    double[] temp = new double[3];
	    for(int j=0; j<3; j++) {
		// Each axis steps by its share of the step length, so the queued points follow the
		// straight line to the end point.
		tempPoint[j] = initPoint[j] + (finalPoint[j] - initPoint[j])*distance*i/length;
	    }
	    // cartesianToSpherical returns a new array, so each queued entry is independent even
	    // though tempPoint is reused.
	    temp = cartesianToSpherical(tempPoint[0], tempPoint[1], tempPoint[2]);
	    pointQueue.add(temp);
	}
	// Wakes readers blocked in receivePoints.
	notifyAll();
    }

    /**
     * The reader blocks until at least one point is queued or the measurement is stopped.
     * Interrupts are swallowed and the loop keeps waiting, so abort() cannot release a reader
     * stuck here.
     */
    public synchronized double[] receivePoints() throws TrackerException {
	while(pointQueue.size() == 0) {
	    // The stop flag is checked only while the queue is empty, so queued points are still
	    // returned after a stop until they run out.
	    if (pointsStopped) throw new AbortedException();
	    try {
		wait();
	    } catch (InterruptedException ie) {
	    }
	}
	notifyAll();
	// The oldest point is taken first.
	return (double[])pointQueue.remove(0);
    }

    /**
     * Builds a new nestList of clones in the current tracker's frame; nl is only read, so passing
     * nestList itself works because the field is replaced before the loop while nl still refers to
     * the old list. TMR_ nests take TMR_LOCATION and are not transformed, so they sit at the same
     * local position for any tracker; other nests are converted to spherical when the coordinate
     * type is 0 and then moved into the tracker frame.
     */
    public void relocateNestList(LinkedList nl) {
	nestList = new LinkedList();
	Nest n = new Nest();
	Nest n_temp = new Nest();
	for(int i=0; i<nl.size();i++) {
	    double[] anglePosition = new double[3];
	    double[] cartPosition = new double[3];
	    n_temp = (Nest)nl.get(i);
	    n = (Nest)n_temp.clone();
	    if(n_temp.getNestName().startsWith("TMR_")) {
		anglePosition = TMR_LOCATION;
	    } else {
		anglePosition = n.getPosition();
	    }
	    if(coordinateSystemType == 1) {
		cartPosition = anglePosition;
	    } else {
		if(n_temp.getNestName().startsWith("TMR_")) {
		    cartPosition = anglePosition;
		} else {
		    cartPosition = cartesianToSpherical(anglePosition[0],anglePosition[1],anglePosition[2]);
		}
	    }
	    if(!n_temp.getNestName().startsWith("TMR_")) {
		cartPosition = transformToLocal(cartPosition, currentTracker.getPosition(), currentTracker.getRotation());
	    } 
 	    n.setAbsPosition(cartPosition);
	    nestList.add(i,n);
	}
    }

    /**
     * Applies move's back-sight fold to a direction: az -2.6416 and ze 1.0 become az 0.5 and ze
     * -1.0; the range passes through.
     */
    private double[] normalizeAngles(double az, double ze, double r) {
	double[] normalizedAngles = new double[3];
	double azTemp = Math.IEEEremainder((az+Math.PI),(double)2.0*Math.PI);
	double zeTemp = Math.IEEEremainder(-ze,(double)2.0*Math.PI);
	normalizedAngles[0] = azTemp;
	normalizedAngles[1] = zeTemp;
	normalizedAngles[2] = r;

	return normalizedAngles;
    }

    /**
     * Zenith is measured from the +z axis and azimuth from +x toward +y: (0, π/2, 2) gives (2, 0,
     * about 1.2e-16).
     */
    private double[] sphericalToCartesian(double az, double ze, double r) {
	double[] cartesianAngles = new double[3];
	cartesianAngles[0] = r*Math.sin(ze)*Math.cos(az);
	cartesianAngles[1] = r*Math.sin(ze)*Math.sin(az);
	cartesianAngles[2] = r*Math.cos(ze);
	return cartesianAngles;
    }

    /**
     * Returns {az, ze, r} with azimuth in [-π, π] and zenith acos(z/r) in [0, π], or null for the
     * origin. Example (1, -1, 0): atan gives -π/4, the quadrant rule and the y < 0 rule each add
     * π, giving 7π/4, which IEEEremainder wraps back to -π/4; (0, 0, 5) gives (0, 0, 5).
     */
    private double[] cartesianToSpherical(double x, double y, double z) {
	double az, ze, r;
	double[] polarAngles = new double[3];
	//might not work for all dual quadrants
	if(x != 0) {
	    az = Math.atan(y/x);
	    if ((x < 0 && y >= 0) || (x > 0 && y < 0)) {
		az = az + Math.PI;
	    }
	} else if(y == 0) {
	    if(z == 0) {
		// error
		return null;
	    } else {
		az = 0;	//landing directly north or south
	    }
	} else {
	    az = Math.PI/2; //landing directly east
	}
	if(y < 0) {
	    az = az + Math.PI;  //landing on west side
	}
	r = Math.sqrt(Math.pow(x,2)+Math.pow(y,2)+Math.pow(z,2));
	ze = Math.acos(z/r);
	
	az=Math.IEEEremainder(az, 2*Math.PI);
        // IEEEremainder leaves the zenith as it is, since acos already returns a value in [0, π].
        ze=Math.IEEEremainder(ze, 2*Math.PI);

	polarAngles[0] = az;
	polarAngles[1] = ze;
	polarAngles[2] = r;
	
	return polarAngles;
    }

    /**
     * The inverse of transformToLocal: the local spherical point is made Cartesian, rotated about
     * z by rotation[2], then about y by rotation[1], then about x by rotation[0], then shifted by
     * origin and returned as spherical. transformToLocal applies the opposite rotations in reverse
     * order after subtracting origin, so coordTransfer(transformToLocal(p, o, R), o, R) gives back
     * p.
     */
    public double[] coordTransfer(double[] target, double[] origin, double[] rotation) {
	double[][] translate = new double[3][3];
	double[][] xoffset = new double[3][3];
	double[][] yoffset = new double[3][3];
	double[] oc = new double[3];
	double[] oc_translated = new double[3];
	oc[0] = target[2]*Math.sin(target[1])*Math.cos(target[0]);
	oc[1] = target[2]*Math.sin(target[1])*Math.sin(target[0]);
	oc[2] = target[2]*Math.cos(target[1]);
	for(int i=0; i<3; i++) {
	    oc_translated[i] = oc[i];
	    for(int j=0; j<3; j++) {
		if(i==j) {
		    translate[i][j] = 1.0;
		    xoffset[i][j] = 1.0;
		    yoffset[i][j] = 1.0;
		}
	    }
	}
	// The loop above leaves identity matrices; these lines fill in the standard positive rotation
	// terms, the transposes of those in transformToLocal.
	translate[1][1] = Math.cos(rotation[0]);
	translate[2][2] = Math.cos(rotation[0]);
	translate[1][2] = -Math.sin(rotation[0]);
	translate[2][1] = Math.sin(rotation[0]);
	xoffset[0][0] = Math.cos(rotation[1]);
    	xoffset[0][2] = Math.sin(rotation[1]);
    	xoffset[2][0] = -Math.sin(rotation[1]);
    	xoffset[2][2] = Math.cos(rotation[1]);
    	yoffset[0][0] = Math.cos(rotation[2]);
    	yoffset[0][1] = -Math.sin(rotation[2]);
    	yoffset[1][0] = Math.sin(rotation[2]);
    	yoffset[1][1] = Math.cos(rotation[2]);
	double[] position_before_translation = new double[3];
	position_before_translation = multiply(translate,multiply(xoffset,multiply(yoffset,oc_translated)));
	
	for(int i=0; i<3; i++) {
	    position_before_translation[i] = position_before_translation[i] + origin[i];
	}
	return cartesianToSpherical(position_before_translation[0],position_before_translation[1],position_before_translation[2]);
    }

    /**
     * Subtracts origin from the Cartesian form of target, then rotates by -rotation[0] about x,
     * -rotation[1] about y and -rotation[2] about z, in that order, and returns spherical.
     * Example: origin (1, 0, 0), zero rotation and target (0, π/2, 3) give Cartesian (3, 0, 0),
     * then (2, 0, 0), so about (0, π/2, 2).
     */
    private double[] transformToLocal(double[] target, double[] origin, double[] rotation) {
	double[][] translate = new double[3][3];
	double[][] xrotation = new double[3][3];
	double[][] yrotation = new double[3][3];
	double[] oc = new double[3];
	double[] oc_translated = new double[3];
	oc[0] = target[2]*Math.sin(target[1])*Math.cos(target[0]);
	oc[1] = target[2]*Math.sin(target[1])*Math.sin(target[0]);
	oc[2] = target[2]*Math.cos(target[1]);
	for(int i=0; i<3; i++) {
	    // The origin is the tracker position in the nests' Cartesian frame, so subtracting it
	    // first puts the tracker at the local origin before rotating.
	    oc_translated[i] = oc[i] - origin[i];
	    for(int j=0; j<3; j++) {
		if(i==j) {
		    translate[i][j] = 1.0;
		    xrotation[i][j] = 1.0;
		    yrotation[i][j] = 1.0;
		}
	    }
	}
	translate[1][1] = Math.cos(rotation[0]);
	translate[2][2] = Math.cos(rotation[0]);
	translate[1][2] = Math.sin(rotation[0]);
	translate[2][1] = -Math.sin(rotation[0]);
	xrotation[0][0] = Math.cos(rotation[1]);
	xrotation[0][2] = -Math.sin(rotation[1]);
	xrotation[2][2] = Math.cos(rotation[1]);
	xrotation[2][0] = Math.sin(rotation[1]);
	yrotation[0][0] = Math.cos(rotation[2]);
	yrotation[0][1] = Math.sin(rotation[2]);
	yrotation[1][0] = -Math.sin(rotation[2]);
	yrotation[1][1] = Math.cos(rotation[2]);
	double[] position_before_translation = new double[3];
	position_before_translation = multiply(yrotation,multiply(xrotation,multiply(translate,oc_translated)));
	
	return cartesianToSpherical(position_before_translation[0],position_before_translation[1],position_before_translation[2]);
    }

    /**
     * Plain 3×3 by 3-vector product into a new array; C starts at zeros, so += sums each row.
     */
    private double[] multiply(double[][] A, double[] B) {
	double[] C = new double[3];
	for(int i=0; i<3; i++) {
	    for(int j=0; j<3; j++) {
		C[i] += A[i][j]*B[j];
	    }
	}
	return C;
    }

    public void startSlew(double horizontal, double vertical, double distance) throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }
 
    public void startSlew(double horizontal, double vertical) throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }
 
   public void stopSlew() throws TrackerException {
	throw new UnsupportedFeatureException("Method is not supported");
    }


    // Simulator File Methods

    public void loadData(String fName) {
	// Reads the scene file line by line: text after ';' is dropped, blank lines are skipped, the
	// first quoted string is the name and the second the classmate, and the rest is split on
	// whitespace with the first token as keyword. TRACKER name IP x y z rx ry rz, NEST name x y z,
	// TARGET name nest YES|NO, MATERIAL_TEMP value status, NOISE four values and
	// COORDINATE_SYSTEM_TYPE 0|1 are read; other keywords are skipped. A number that does not
	// parse throws NumberFormatException, which is not caught here and leaves the constructor.
	LinkedList tl = new LinkedList();
	LinkedList nl = new LinkedList();
	LinkedList targetl = new LinkedList();
	BufferedReader input;
	StringTokenizer st;
	String strLine;
	
	try {
	    input = new BufferedReader(new FileReader(fName));
	    while((strLine=input.readLine())!=null) {
		String str;
		String trackId = "";
		String targetId = "";
		String firstString = "";
		int ind;
		if((ind=strLine.indexOf(';'))!=-1) {
		    str = strLine.substring(0,ind);
		} else {
		    str = strLine;
		}
		if(str.trim().equals("")) continue;
		
		int begQuote = 0;
		int endQuote = 0;
		int newStart = 0;
		// Cutting out the first quoted pair makes the second search find the next one; a quote
		// without a partner stays in the string and ends up inside a token.
		if(((begQuote=str.indexOf('"',newStart))!=-1)&&((endQuote=str.indexOf('"',begQuote+1))!=-1)) {
		    trackId = str.substring(begQuote+1,endQuote);
		    str = str.substring(0,begQuote)+str.substring(endQuote+1);
		}
		newStart = 0;
		if(((begQuote=str.indexOf('"',newStart))!=-1)&&((endQuote=str.indexOf('"',begQuote+1))!=-1)) {
		    targetId = str.substring(begQuote+1,endQuote);
		    str = str.substring(0,begQuote)+str.substring(endQuote+1);
		}
		    
		// Example: NEST "N1" 1 2 3 "T1" gives name N1, classmate T1 and tokens NEST 1 2 3, since
		// quoted parts may sit anywhere on the line.
		st = new StringTokenizer(str," \t\n\r");
		firstString = st.nextToken();
		if(firstString.equals("TRACKER")) {
		    Trackers t = new Trackers();
		    t.setName(trackId);
		    t.setIPAddress(st.nextToken());
		    // targetId starts as "" and never becomes null, so the classmate is always set, to ""
		    // when the line has only one quoted string.
		    if(!(targetId == null)) {
			t.setClassmate(targetId);
		    }
		    double[] t_position = new double[3];
		    double[] t_rotation = new double[3];
		    for(int i=0; i<3; i++ ) {
			t_position[i] = new Double(st.nextToken()).doubleValue();
		    }
		    for(int i=0; i<3; i++ ) {
			t_rotation[i] = new Double(st.nextToken()).doubleValue();
		    }
		    t.setAbsPosition(t_position,t_rotation);
		    tl.add(t);
		}
		else if(firstString.equals("NEST")) {
		    Nest n = new Nest();
		    n.setNestName(trackId);
		    if(!(targetId == null)) {
			n.setClassmateName(targetId);
		    }
		    double[] n_position = new double[3];
		    for(int i=0; i<3; i++ ) {
			n_position[i] = new Double(st.nextToken()).doubleValue();
		    }
		    n.setAbsPosition(n_position);
		    nl.add(n);
		} else if(firstString.equals("TARGET")) {
		    Target target = new Target();
		    target.setTargetName(trackId);
		    target.setClassmate(targetId);
		    // Only the exact token YES marks a target blocked; anything else leaves it unblocked.
		    // A TARGET line without the token throws NoSuchElementException.
		    if(st.nextToken().equals("YES")) {
			target.setTargetStatus("Blocked");
		    } else {
			target.setTargetStatus("");
		    }
		    targetl.add(target);
		} else if(firstString.equals("MATERIAL_TEMP")) {
		    materialTemp.setTemperature((new Double(st.nextToken()).doubleValue()));
		    materialTemp.setStatus((new Integer(st.nextToken()).intValue()));
		} else if(firstString.equals("NOISE")) {
		    double[] n = new double[4];
		    // More than four values are read in groups of four and the last group wins; a count
		    // that is not a multiple of four runs out of tokens and throws NoSuchElementException.
		    while(st.countTokens() != 0) {
			for(int i=0; i<4; i++) {
			    n[i] = new Double(st.nextToken()).doubleValue();
			}
		    }
		    noise.setNoise(n);
		} else if(firstString.equals("COORDINATE_SYSTEM_TYPE")) {
		    // With no value after the keyword the earlier type stays.
		    if(st.countTokens() != 0) {
			coordinateSystemType = new Integer(st.nextToken()).intValue();
			if((coordinateSystemType < 0) || (coordinateSystemType > 1)) {
			    coordinateSystemType = 0;   // fall back to type 0 if out of range
			}
		    }
		}
	    }
	    input.close();
	    // The parsed lists replace the fields only after the whole file has been read. A short
	    // line throws NoSuchElementException, which skips this; the default tracker and its TMR
	    // nest are then built in the catch below.
	    trackerList = tl;
	    nestList = nl;
	    targetList = targetl;
	    // With a readable file that has no TRACKER line a default tracker is added; its TMR nest
	    // is stored in the file's coordinate form, Cartesian for type 0 and spherical for type 1,
	    // as the loop below does for each tracker.
	    if(trackerList.size() == 0) {
		Trackers t = new Trackers();
		t.setIPAddress("203.0.113.100");
		t.setName("DefaultTracker");
		trackerList.add(t);
		Nest tmr = new Nest();
		tmr.setNestName("TMR_DefaultTracker");
		double[] temp_TMR_location = TMR_LOCATION;
		if(coordinateSystemType == 0) {
		    temp_TMR_location = sphericalToCartesian(TMR_LOCATION[0],TMR_LOCATION[1],TMR_LOCATION[2]);
		}
		tmr.setAbsPosition(temp_TMR_location);
		nestList.add(tmr);
	    }
	    // Each tracker gets a TMR_<name> nest and, when the tracker has a classmate, a target of
	    // that name linked to the nest; since relocateNestList puts every TMR_ nest at
	    // TMR_LOCATION, pointing there finds such a target.
	    for(int i=0; i<trackerList.size(); i++) {
		Trackers t = (Trackers)trackerList.get(i);
		Nest n = new Nest();
		if(!t.getClassmate().equals("")) {
		    n.setClassmateName(t.getClassmate());
		}
		n.setNestName("TMR_"+t.getName());
		double[] temp_TMR_location = TMR_LOCATION;
		if(coordinateSystemType == 0) {
		    temp_TMR_location = sphericalToCartesian(TMR_LOCATION[0],TMR_LOCATION[1],TMR_LOCATION[2]);
		}
		n.setAbsPosition(temp_TMR_location);
		nestList.add(n);

                Target target = new Target();
                if(!t.getClassmate().equals("")) {
                    target.setTargetName(t.getClassmate());
                    target.setClassmate("TMR_"+t.getName());
                    targetList.add(target);
                }
	    }
	} catch(IOException | NoSuchElementException e) {
	    // With no readable file, or a short line, the default tracker and its TMR nest are built
	    // here. The nest position is always made Cartesian, whatever the coordinate type.
	    Trackers t = new Trackers();
	    t.setIPAddress("203.0.113.100");
	    t.setName("DefaultTracker");
	    trackerList.add(t);
	    Nest tmr = new Nest();
	    tmr.setNestName("TMR_DefaultTracker");
	    tmr.setAbsPosition(sphericalToCartesian(TMR_LOCATION[0],TMR_LOCATION[1],TMR_LOCATION[2]));
	    nestList.add(tmr);
	}
    }

	
    /**
     * Writes the current lists to result.dat in the keyword layout loadData reads, using
     * Double.toString so numbers parse back with new Double; IOException is swallowed, so a failed
     * open writes nothing and reports nothing.
     */
    private void writeResultFile() {
	PrintWriter output;
	double[] temp_position, temp_rotation, temp_abs_position;
	try {
	    // The true flag turns on autoflush, so each println reaches the file without waiting for
	    // close.
	    output = new PrintWriter(new FileWriter("result.dat"), true);
	    output.println(";tracker information");
	    for(int i=0; i<trackerList.size(); i++) {
		Trackers t = (Trackers)trackerList.get(i);
		output.print("TRACKER "+"\""+t.getName()+"\""+" "+t.getIPAddress()+" ");
		temp_position = t.getPosition();
		for(int j=0; j<3; j++) {
		    output.print((new Double (temp_position[j])).toString()+" ");
		}
		temp_rotation = t.getRotation();
		for(int j=0; j<3; j++) {
		    output.print((new Double (temp_rotation[j])).toString()+" ");
		}
		if(!t.getClassmate().equals("")) {
		    output.print("\""+t.getClassmate()+"\"");
		}
		output.println("");
	    }
	    output.println(";nest information");
	    if(nestList.size() != 0) {
		nestList.removeFirst();
	    }
	    for(int i=0; i<nestList.size(); i++) {
		Nest n = (Nest)nestList.get(i);
		output.print("NEST "+"\""+n.getNestName()+"\" ");
		temp_abs_position = n.getPosition();
		for(int k=0; k<3; k++) {
		    output.print((new Double(temp_abs_position[k])).toString()+" ");
		}
		if(n.getClassmateName() != "") {
		    output.print("\""+n.getClassmateName()+"\"");
		}
		output.println("");
	    }
	    output.println(";target information");
	    for(int i=0; i<targetList.size(); i++) {
		if(((Target)targetList.get(i)).getClassmate().equals("TMR")) {
		    targetList.remove(i);
		}
	    }
	    for(int i=0; i<targetList.size(); i++) {
		Target t = (Target)targetList.get(i);
		output.print("TARGET "+"\""+t.getTargetName()+"\""+" \""+t.getClassmate()+"\""+" ");
		// An empty status is written as NO and any other as YES, matching loadData's YES test.
		if(t.getTargetStatus().equals("")) {
		    output.print("NO");
		} else {
		    output.print("YES");
		}
		output.println("");
	    }
	    output.println(";material temperature");
	    output.print("MATERIAL_TEMP "+materialTemp.getTemperature()+" "+materialTemp.getStatus());
	    output.println("");
	    output.println(";noise");
	    output.print("NOISE ");
	    double[] temp_noise = noise.getNoise();
	    for(int j=0; j<4; j++) {
		output.print((new Double(temp_noise[j])).toString()+" ");
	    }
	    output.println("");
	    output.println(";coordinate system");
	    output.print("COORDINATE_SYSTEM_TYPE "+coordinateSystemType);
	    output.println("");
	    output.close();
	} catch (IOException ie) {
	}
    }

    /**
     * Fixed table of tag values. Its keys are the only names writeOneTimeData accepts and
     * readOneTimeData can return; values are mostly Double, with Long for the status and
     * int_output entries, so callers must cast per tag.
     */
    private void loadOneTimeData() {
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Data Sheet.T0", new Double(0.23546875));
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
        oneTimeData.put("Weather.Device.Air Pressure.Reading", new Double(500));
        oneTimeData.put("Weather.Device.Air Pressure.Compensation.Offset", new Double(100));
        oneTimeData.put("Weather.Device.Humidity.Compensation.Data Sheet.Offset", new Double(0.865));
        oneTimeData.put("Weather.Device.Humidity.Compensation.Data Sheet.Scale", new Double(32.352));



        oneTimeData.put("System.Stored Location.1 1/2 TMR.Azimuth", new Double(1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Zenith", new Double(1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Distance", new Double(1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Azimuth Backsight", new Double(181.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Zenith Backsight", new Double(-1.5));
        oneTimeData.put("System.Stored Location.1 1/2 TMR.Distance Backsight", new Double(1.5));

        oneTimeData.put("System.Stored Location.1/2 TMR.Azimuth", new Double(.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Zenith", new Double(.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Distance", new Double(.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Azimuth Backsight", new Double(180.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Zenith Backsight", new Double(-.5));
        oneTimeData.put("System.Stored Location.1/2 TMR.Distance Backsight", new Double(.5));

        oneTimeData.put("System.Stored Location.7/8 TMR.Azimuth", new Double(.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Zenith", new Double(.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Distance", new Double(.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Azimuth Backsight", new Double(180.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Zenith Backsight", new Double(-.875));
        oneTimeData.put("System.Stored Location.7/8 TMR.Distance Backsight", new Double(.875));
	
        oneTimeData.put("System.Stored Location.Cube.Azimuth", new Double(1));
        oneTimeData.put("System.Stored Location.Cube.Zenith", new Double(1));
        oneTimeData.put("System.Stored Location.Cube.Distance", new Double(1));
        oneTimeData.put("System.Stored Location.Cube.Azimuth Backsight", new Double(4.14));
        oneTimeData.put("System.Stored Location.Cube.Zenith Backsight", new Double(-1));
        oneTimeData.put("System.Stored Location.Cube.Distance Backsight", new Double(1));
        oneTimeData.put("System.Stored Location.Mirror.Azimuth", new Double(2));
        oneTimeData.put("System.Stored Location.Mirror.Zenith", new Double(2));
        oneTimeData.put("System.Stored Location.Mirror.Distance", new Double(2));
        oneTimeData.put("System.Stored Location.Mirror.Azimuth Backsight", new Double(5.14));
        oneTimeData.put("System.Stored Location.Mirror.Zenith Backsight", new Double(-2));
        oneTimeData.put("System.Stored Location.Mirror.Distance Backsight", new Double(2));


        oneTimeData.put("Position Device.PSD.Raw.A", new Double(.25));
        oneTimeData.put("Position Device.PSD.Raw.B", new Double(.25));
        oneTimeData.put("Position Device.PSD.Raw.C", new Double(.25));
        oneTimeData.put("Position Device.PSD.Raw.D", new Double(.25));
        oneTimeData.put("Position Device.PSD.Scale", new Double(.25));
        oneTimeData.put("Position Device.Azimuth Encoder.Raw", new Double(.8));
        oneTimeData.put("Position Device.Zenith Encoder.Raw", new Double(.8));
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

        oneTimeData.put("Standard.Encoder.Raw", new Double(0));

        oneTimeData.put("Weather.Device.Temperature.Ext1.Raw", new Double(25));
        oneTimeData.put("Weather.Device.Temperature.Ext2.Raw", new Double(25));
        oneTimeData.put("Weather.Device.Temperature.Ext3.Raw", new Double(25));
        oneTimeData.put("Weather.Device.Temperature.Ext4.Raw", new Double(25));
        oneTimeData.put("Weather.Device.Temperature.Ext5.Raw", new Double(25));
        oneTimeData.put("Weather.Device.Temperature.Ext6.Raw", new Double(25));
        oneTimeData.put("Weather.Device.Temperature.Ext7.Raw", new Double(25));
        oneTimeData.put("Weather.Device.Temperature.Ext8.Raw", new Double(25));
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
        // Stored as Long, unlike the Double values around it.
        oneTimeData.put("Weather.Device.Temperature.Installed.Raw.Status", new Long(0));
        oneTimeData.put("Weather.Device.Temperature.Installed.Compensation.A", new Double(0.1));
        oneTimeData.put("Weather.Device.Temperature.Installed.Compensation.B", new Double(0.1));
        oneTimeData.put("Weather.Device.Temperature.Installed.Compensation.C", new Double(0.1));

        oneTimeData.put("System.Device.Temperature.Int1.Raw", new Double(25));
        oneTimeData.put("System.Device.Temperature.Int2.Raw", new Double(25));
        oneTimeData.put("System.Device.Temperature.Int3.Raw", new Double(25));
        oneTimeData.put("System.Device.Temperature.Int4.Raw", new Double(25));
        oneTimeData.put("System.Device.Temperature.Int5.Raw", new Double(25));
        oneTimeData.put("System.Device.Temperature.Int6.Raw", new Double(25));
        oneTimeData.put("System.Device.Temperature.Int7.Raw", new Double(25));
        oneTimeData.put("System.Device.Temperature.Isolator.Raw", new Double(25));
        oneTimeData.put("FanCtrl.1.Temperature.Raw", new Double(25));
        oneTimeData.put("FanCtrl.2.Temperature.Raw", new Double(25));
        oneTimeData.put("FanCtrl.3.Temperature.Raw", new Double(25));
        oneTimeData.put("FanCtrl.4.Temperature.Raw", new Double(25));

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
        // These replace the FanCtrl.N.Temperature.Raw values of 25 put above, since put
        // overwrites: reads return 25.1, 25.2, 25.3 and 25.4.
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

        oneTimeData.put("FanCtrl.Isolator.Command Output", new Double(.5));
        oneTimeData.put("FanCtrl.Isolator.Temperature.Raw", new Double(25.5));
        oneTimeData.put("FanCtrl.Isolator.Set Point", new Double(5));
        oneTimeData.put("FanCtrl.Isolator.P", new Double(5));
        oneTimeData.put("FanCtrl.Isolator.I", new Double(5));
        oneTimeData.put("FanCtrl.Isolator.D", new Double(5));

	
        oneTimeData.put("Servo.Data.Azimuth.Command Torque", new Double(.1));
        oneTimeData.put("Servo.Data.Azimuth.Command Pos", new Double(.1));
        oneTimeData.put("Position Device.Azimuth Encoder.Reading", new Double(.1));
        oneTimeData.put("Servo.Tuning.Azimuth.P", new Double(.1));
        oneTimeData.put("Servo.Tuning.Azimuth.I", new Double(.1));
        oneTimeData.put("Servo.Tuning.Azimuth.D", new Double(.1));
        oneTimeData.put("Servo.Tuning.Azimuth.VFF", new Double(.1));
        oneTimeData.put("Servo.Data.Zenith.Command Torque", new Double(.2));
        oneTimeData.put("Servo.Data.Zenith.Command Pos", new Double(.2));
        oneTimeData.put("Position Device.Zenith Encoder.Reading", new Double(.2));
        oneTimeData.put("Servo.Tuning.Zenith.P", new Double(.2));
        oneTimeData.put("Servo.Tuning.Zenith.I", new Double(.2));
        oneTimeData.put("Servo.Tuning.Zenith.D", new Double(.2));
        oneTimeData.put("Servo.Tuning.Zenith.VFF", new Double(.2));

        oneTimeData.put("Target.Uncorrected.Azimuth", new Double(0));
        oneTimeData.put("Target.Uncorrected.Zenith", new Double(90));

        oneTimeData.put("Position Device.Azimuth Encoder.Compensation.Index Offset", new Double(.9));
        oneTimeData.put("Position Device.Zenith Encoder.Compensation.Index Offset", new Double(.9));

        oneTimeData.put("Level.Compensation.Data Sheet.Pos Scale", new Double(.5));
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

        // Stored as Long; a caller that casts these to Double gets ClassCastException.
        oneTimeData.put("motor_state.int_output", new Long(1));
        oneTimeData.put("control_mode.int_output", new Long(0));

        oneTimeData.put("adm_state.int_output", new Long(1));
        oneTimeData.put("shutter_state.int_output", new Long(1));
        oneTimeData.put("laser.int_output", new Long(2));


    }

    /**
     * Gives a simulator application write access to this object's fields. Each call changes the
     * pose, lists or lock directly without taking the lock, except through sendPoints, which is
     * synchronized on the outer object.
     */
    private class TrkSimInterfaceImplementer implements TrackerSimInterface {
	public TrkSimInterfaceImplementer() {
	}

	/**
	 * ipAddress is set only by connect, so this is null before the first connect.
	 */
	public String getSimIPAddress() {
	    return ipAddress;
	}
	
	/**
	 * Called after a nest has moved. The position used is the one already stored under n's name in
	 * nestList, not n's own. If that nest carries the current target the pointing follows it;
	 * otherwise the nearest target at the current direction is looked up again. Under a distance
	 * trigger points are queued from the direction before the move to the nest's position.
	 */
	public void setSimPosition(int trkNum, Nest n) {
	    double[] o_c_temp = new double[3];
	    double[] o_c_spher = new double[3];
	    Target target_temp = new Target();
	    Nest nest_temp = new Nest();
	    // The pointing before any change is saved here as the start of the point trail.
	    o_c_temp[0] = azimuth;
	    o_c_temp[1] = zenith;
	    o_c_temp[2] = lastDistance;
	    for(int i=0; i<nestList.size(); i++) {
		nest_temp = (Nest)nestList.get(i);
		if(nest_temp.getNestName().equals(n.getNestName())) {
		    break;
		}
	    }
	    double[] absNestPosition = nest_temp.getPosition();
	    if(!currentTarget.getTargetName().equals("") && currentTarget.getTargetName().equals(n.getClassmateName())) {
		// allow for currently selected target/ tracker to be rotated/ translated

		azimuth = absNestPosition[0];
		zenith = absNestPosition[1];
		// In ADM mode readings use baseDistance + distanceOffset, so the reported range follows
		// the nest while baseDistance stays fixed.
		distanceOffset = absNestPosition[2] - baseDistance;
	    } else {
        	Target target = findNearestTarget(azimuth, zenith);
        	if(!target.getTargetName().equals("")) {
		    targetLocationValid = true;
		    currentTarget = target;
		    // updateTargetFromNest sets baseDistance to the nest range, so the loop below gives an
		    // offset of 0 for the matching nest.
		    updateTargetFromNest(lastDistance);
		    targetPresent = true;
		    for(int i=0; i<nestList.size(); i++) {
			n = (Nest)nestList.get(i);
				if(n.getClassmateName().equals(currentTarget.getTargetName())) {
				    distanceOffset = n.getPosition()[2] - baseDistance;
				}
		    }
        	} else {
		    targetPresent = false;
		    targetLocationValid = false;
		    currentTarget = new Target();
        	}	   
	    }

	    // Only the distance trigger produces queued points; the other triggers read the pose
	    // directly.
	    if(continueTrigger instanceof DistanceTrigger) {
		double distance = ((DistanceTrigger)continueTrigger).getDistance();
		sendPoints(o_c_temp, absNestPosition, distance);
	    }

	}
	
	/**
	 * Only the pose record changes; nests are relocated into the new frame at the next
	 * setSimNestList or connect.
	 */
	public void setSimTrkPosition(double[] abs, double[] rel) {
	    currentTracker.setAbsPosition(abs,rel);
	}
	
	/**
	 * Without a lock, tries to acquire one at the current direction. With a lock, follows the
	 * first nest whose classmate is the current target, except TMR_ nests, which stay at
	 * TMR_LOCATION.
	 */
	public void updateSimPosition() {
	    if(currentTarget.getTargetName().equals("")) {
		currentTarget = findNearestTarget(azimuth, zenith);
		if(!currentTarget.getTargetName().equals("")) {
		    updateTargetFromNest(lastDistance);
		    targetPresent = true;
		    targetLocationValid = true;
		} else {
		    targetPresent = false;
		    targetLocationValid = false;
		}
	    }
	    Nest currentNest = new Nest();
	    if(!currentTarget.getTargetName().equals("")) {
		for(int i=0; i<nestList.size(); i++) {
		    currentNest = (Nest)nestList.get(i);
		    if(currentNest.getClassmateName().equals(currentTarget.getTargetName())) {
			break;
		    }
		}
		if(!currentNest.getNestName().startsWith("TMR_")) {
 		    double[] nestPosition = currentNest.getPosition();
		    azimuth = nestPosition[0];
		    zenith = nestPosition[1];
		    distanceOffset = nestPosition[2] - baseDistance;
		}
	    }
	}
	
	public void setSimMaterialTempData(MaterialTemp temp) {
	    // Clones, so later changes to the caller's object do not reach the simulator.
	    materialTemp = (MaterialTemp)temp.clone();
	}
	
	public void setSimNoiseData(Noise noise) {
	    TrackerVectorSim.this.noise = (Noise)noise.clone();
	}

	/**
	 * The cloned list becomes userNestList, the untransformed copy that connect relocates from,
	 * and relocateNestList then builds a separate transformed nestList from it.
	 */
	public void setSimNestList(LinkedList nl) {
	    nestList = new LinkedList();
	    Nest n = new Nest();
	    Nest n_temp = new Nest();
	    for(int i=0; i<nl.size(); i++) {
		n_temp = (Nest)nl.get(i);
		n = (Nest)n_temp.clone();
		nestList.add(i,n);
	    }

	    userNestList = nestList;
	    relocateNestList(nestList);
	}
	
	/**
	 * Replaces targetList with clones of the given targets, so later changes to the caller's
	 * objects are not seen.
	 */
	public void setSimTargetList(LinkedList targetList) {
	    TrackerVectorSim.this.targetList = new LinkedList();
	    Target target = new Target();
	    Target target_temp = new Target();
	    for(int i=0; i<targetList.size(); i++) {
		target_temp = (Target)targetList.get(i);
		target = (Target)target_temp.clone();
		TrackerVectorSim.this.targetList.add(i,target);
	    }
	}
	public void setSimTrackerList(LinkedList trackerList) {
	    TrackerVectorSim.this.trackerList = new LinkedList();
	    Trackers tracker = new Trackers();
	    Trackers tracker_temp = new Trackers();
	    for(int i=0; i<trackerList.size(); i++) {
		tracker_temp = (Trackers)trackerList.get(i);
		tracker = (Trackers)tracker_temp.clone();
		TrackerVectorSim.this.trackerList.add(i,tracker);
	    }
	}
	/**
	 * Sets the current target by index without moving the pose or changing the lock flags; an
	 * index outside the list throws IndexOutOfBoundsException.
	 */
	public void setSimCurrentTarget(int trkNum) {
	    currentTarget = (Target)targetList.get(trkNum);
	}
	/**
	 * Sets the status on every target with t's name. Blocking the current target drops the lock;
	 * unblocking looks again at the current direction and may lock onto any target there, not only
	 * t.
	 */
	public void setSimTargetBlocked(boolean b, Target t) {
	    for(int i=0; i<targetList.size();i++) {
		Target t_temp = (Target)targetList.get(i);
		if(t.getTargetName().equals(t_temp.getTargetName())) {
		    if(b) {
			t_temp.setTargetStatus("Blocked");
		    } else {
			t_temp.setTargetStatus("");
		    }
		}
	    }

	    if(b) {
		if(!currentTarget.getTargetName().equals("") && t.getTargetName().equals(currentTarget.getTargetName())) {
		    targetPresent = false;
		    targetLocationValid = false;
		    currentTarget = new Target();
		}
	    } else {
		Target nearestTarget = findNearestTarget(azimuth, zenith);
		if(nearestTarget.getTargetName().equals("")) {
		    targetPresent = false;
		    targetLocationValid = false;
		    currentTarget = new Target();
		} else {
		    currentTarget = nearestTarget;
		    targetPresent = true;
		    updateTargetFromNest(lastDistance);
		    // Only mode 1 is ever set, so the location is marked valid whenever a target is found.
		    if (measureModeCode == 1) {
			targetLocationValid = true;
		    }
		}
	    }

	}

	/**
	 * Drops the lock only when t is the current target; targetList keeps the target.
	 */
	public void deleteSimTarget(Target t) {
	    if(t.getTargetName().equals(currentTarget.getTargetName())) {
		targetPresent = false;
		targetLocationValid = false;
		currentTarget = new Target();
	    }
	}

	/**
	 * Takes effect at the next relocateNestList, through setSimNestList or connect.
	 */
	public void setSimCoordinate(int type) {
	    coordinateSystemType = type;
	}
    }


    /**
     * One slot per known application: its short name, the class to construct, and the running
     * instance or null.
     */
    private class AppRec {
        String appName;
        String fullyQualifiedName;
        TrackerApp app;

        AppRec(String newAppName, String newFullyQualifiedName) {
            appName = newAppName;
            fullyQualifiedName = newFullyQualifiedName;
            app = null;
        }
        
        void set(TrackerApp newApp) {
            app = newApp;
        }
        
        void clear() {
            app = null;
        }
        
        boolean isSet() {
            return null != app;
        }
    }


    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be called
     * inside expressions; startApplication's catch clauses do not catch this Error, so it
     * propagates to the caller.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }  

    // app method definitions

    private static final int ADM_MODE = 1;
    /**
     * Null before connect and after disconnect; initApps fills it with nine records.
     */
    private AppRec[] apps;

    // lazily resolved constructor argument classes
    static Class stringClass;
    /**
     * Cached on first use and shared by all instances, through the conditional expressions in
     * startApplication.
     */
    static Class jFrameClass;
    static Class simulatorInterfaceClass;
    static Class trackerClass;

    /**
     * Needs a connection, a name from the table and no running instance of it. SimulatorAPI is
     * constructed with (String, Tracker, JFrame, TrackerSimInterface) and the others with the
     * first three; the record is set only after the constructor returns, so a failure leaves the
     * slot free. Reflection failures become ApplicationFailedException.
     */
    public TrackerApp startApplication(String name, String preferences,
			 Tracker guiTrk, JFrame mainFrame) throws TrackerException {
	if (!connected) {
	    throw new NotConnectedException();
	}

	AppRec newApp = findApp(name);
	if (newApp.isSet()) {
            throw new ApplicationFailedException("Application already running");
	}

        try {
	    TrackerApp newTrackerApp;
	    Class[] argClasses;
	    Constructor appConstructor;
	    Object[] args;

	    if(newApp.appName.equals("SimulatorAPI")) {
		argClasses = new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, trackerClass == null ? (trackerClass = classForName("smx.tracker.Tracker")) : trackerClass, jFrameClass == null ? (jFrameClass = classForName("javax.swing.JFrame")) : jFrameClass, simulatorInterfaceClass == null ? (simulatorInterfaceClass = classForName("smx.tracker.AppsKeystoneSim.SimulatorAPI.TrackerSimInterface")) : simulatorInterfaceClass};
		appConstructor = Class.forName(newApp.fullyQualifiedName).getConstructor(argClasses);
		// Each start gets its own TrkSimInterfaceImplementer, but all of them act on this
		// simulator's fields.
		args = new Object[] {preferences, guiTrk, mainFrame, new TrkSimInterfaceImplementer()};
		newTrackerApp = (TrackerApp)appConstructor.newInstance(args);
	    } else {
		argClasses = new Class[] {stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, trackerClass == null ? (trackerClass = classForName("smx.tracker.Tracker")) : trackerClass, jFrameClass == null ? (jFrameClass = classForName("javax.swing.JFrame")) : jFrameClass};
		appConstructor = Class.forName(newApp.fullyQualifiedName).getConstructor(argClasses);
		args = new Object[] {preferences, guiTrk, mainFrame};
		newTrackerApp = (TrackerApp)appConstructor.newInstance(args);
	    }
	    newApp.set(newTrackerApp);
	    return newTrackerApp;
	} catch (ClassNotFoundException cnfe) {
            throw new ApplicationFailedException("Class not found");
	} catch (IllegalAccessException iae) {
            throw new ApplicationFailedException("Illegal access");
	} catch (InstantiationException ie) {
            throw new ApplicationFailedException("Instantiation failed");
	} catch (NoSuchMethodException nsme) {
	    throw new ApplicationFailedException("Could not get constructor");
	} catch (InvocationTargetException ite) {
	    throw new ApplicationFailedException("Could not inovoke application");
	}
    }

    /**
     * Unknown names throw ApplicationFailedException; a known but stopped application is left
     * alone.
     */
    public void modifyApplication(String name, String newPreferences) throws TrackerException {
	synchronized(this) {
	    AppRec rec = findApp(name);
	    if (rec.isSet()) {
		rec.app.modifyParameters(newPreferences);
	    }
	}
    }

    public TrackerApp stopApplication(String name) throws TrackerException {

	return stopApplication(name, true);
    }

    /**
     * The connection is checked only when doSynchronization is true. Returns null when the
     * application is not running, otherwise stops it and returns the instance that was running.
     */
    public TrackerApp stopApplication(String name,
			 boolean doSynchronization) throws TrackerException {
	if (doSynchronization && !connected) {
	    throw new NotConnectedException();
	}

	AppRec rec = findApp(name);
	if (!rec.isSet()) {
	    return null;
	}

	TrackerApp prevApp = rec.app;
	stopApp(rec);

	return prevApp;
    }

    /**
     * Returns 4 for every name, running or not.
     */
    public int applicationExitCode(String name) throws TrackerException {

	return 4;
    }

    /**
     * Linear, case-sensitive match on the short name; no match throws ApplicationFailedException.
     */
    private AppRec findApp(String name) throws TrackerException {
	int i = 0;
	while ((i < apps.length) && (!name.equals(apps[i].appName))) {
	    i++;
	}

	if (apps.length == i) {
	    throw new ApplicationFailedException("Unknown application name");
	}
	return apps[i];
    }

    /**
     * The slot is cleared after stop returns, which frees the name for the next startApplication.
     */
    private void stopApp(AppRec rec) {

	rec.app.stop();
	rec.clear();
    }

    /**
     * Nine fixed records; their order is the order availableApplications reports.
     */
    private void initApps() throws TrackerException {

	apps = new AppRec[9];
	apps[0] = new AppRec("SimulatorAPI",
		 "smx.tracker.AppsKeystoneSim.SimulatorAPI.SimulatorAPI");
	apps[1] = new AppRec("TrackerPad",
		 "smx.tracker.apps4xxx.trackerpad.TrackerPad");
	apps[2] = new AppRec("CompIT",
		 "smx.tracker.appskeystone.compit.CompIT");
	apps[3] = new AppRec("HealthChecks4xxx",
		 "smx.tracker.apps4xxx.healthchecks.HealthChecks");
	apps[4] = new AppRec("MeasurePad",
		 "smx.tracker.apps4xxx.measurepad.MeasurePad");
	apps[5] = new AppRec("Diagnostics4xxx",
		 "smx.tracker.apps4xxx.diagnostics.Diagnostics");
	apps[6] = new AppRec("Closure",
		 "smx.tracker.appskeystone.closure.Closure");
	apps[7] = new AppRec("HealthChecksKeystone",
		 "smx.tracker.appskeystone.healthchecks.HealthChecks");
	apps[8] = new AppRec("DiagnosticsKeystone",
		 "smx.tracker.appskeystone.diagnostics.Diagnostics");
    }

    /**
     * Refuses with InterfaceBusyException while any application runs, leaving the table in place;
     * with nothing running the table is dropped.
     */
    private void releaseApps() throws TrackerException {

        if (null == apps) {
            return;
        }

	for (int i = 0; i < apps.length; i++) {
	    if (apps[i].isSet()) {
		throw new InterfaceBusyException("App. running");
	    }
	}
	apps = null;
    }

    /**
     * Names come from the table built at connect, so every connected call lists the same nine
     * names.
     */
    public String[] availableApplications() throws TrackerException {

	if (!connected) {
	    throw new NotConnectedException();
	}
	String[] names = new String[apps.length];
	for (int i = 0; i < apps.length; i++) {
	    names[i] = apps[i].appName;
	}
	return names;
    }

    public boolean standardPrivilege() throws TrackerException {
	if (!connected) {
	    throw new NotConnectedException();
	}
	return privilegeLevel >= PRIVILEGE_STANDARD;
    }


    public boolean adminPrivilege() throws TrackerException {
	if (!connected) {
	    throw new NotConnectedException();
	}
	return privilegeLevel >= PRIVILEGE_ADMIN;
    }


    public boolean factoryPrivilege() throws TrackerException {
	if (!connected) {
	    throw new NotConnectedException();
	}
	return privilegeLevel >= PRIVILEGE_FACTORY;
    }


    /**
     * Counts first to size the array, then fills it in table order; returns null rather than an
     * empty array when nothing runs or the table is absent.
     */
    public String[] startedApplications() throws TrackerException {
	int numApps = 0;
 
        if (null == apps) {
            return null;
        }
       
	for (int i = 0; i < apps.length; i++) {
	    if (apps[i].isSet()) {
		numApps++;
	    }
	}
	if (0 == numApps) {
	    return null;
	}
	String[] names = new String[numApps];
	int j = 0;
	for (int i = 0; i < apps.length; i++) {
	    if (apps[i].isSet()) {
		names[j] = apps[i].appName;
		j++;
	    }
	}
	return names;
    }

    /**
     * This and checkAngularAccuracyError throw UnsupportedFeatureException on every call.
     */
    public MPEResultsData checkADMAgainstIFM(SimplePointPairData data) throws TrackerException
    {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public MPEResultsData checkAngularAccuracyError(SimplePointPairData data) throws TrackerException
    {
        throw new UnsupportedFeatureException("Feature not supported");
    }

    /**
     * Most capability queries from here on return false and most commands throw
     * UnsupportedFeatureException; none of them changes any state.
     */
    public boolean isAACNoUICapable() throws TrackerException
    {
	return false;
    }

    public boolean isSelfCompensationNoUICapable() throws TrackerException {
	return false;
    }

    public boolean isQuickCompensationNoUICapable() throws TrackerException {
	return false;
    }

    public boolean isResultReportingCapable() throws TrackerException {
	return false;
    }

    public boolean isAdaptiveFilterCapable() throws TrackerException {
	return false;
    }

    public int smartWarmupWaitState() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeAirTemperatureToHardware() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeAirPressureToHardware() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeHumidityToHardware() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeAirTemperatureToManual(double temp) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeAirPressureToManual(double pressure) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeHumidityToManual(double humidity) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeLedState(int id, int state) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }


    public VideoData[] readVideoData() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void startVideo(VideoCfg config) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void stopVideo() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }


    public void changeGestureState(boolean newgesturestate) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }
    

    public boolean gestureRecognitionOn() throws TrackerException {
	return false;
    }

    public boolean wirelessCapable() throws TrackerException {
	return false;
    }

    public boolean videoCapable() throws TrackerException {
	return false;
    }

    public boolean gesturesCapable() throws TrackerException {
	return false;
    }

    public void searchUsingCamera() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }


    public ApplicationResults applicationResults(String str) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }


    public int applicationPercentComplete(String str) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    /**
     * Both windowed target queries answer true, in line with the windowed entries
     * availableTargetType lists.
     */
    public boolean is_1_5_WindowedSMRTargetCapable () throws TrackerException {
	return true;
    }
	
    public boolean is_7_8_WindowedSMRTargetCapable () throws TrackerException {
	return true;
    }

    public void resetCameras() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public boolean isNoUICompCalCapable() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public boolean didAACPassSinceInitialization() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void comboSearch(double width, double height, double azimuthDecentering, double zenithDecentering, double motionRate, boolean displayCurrentScanAzCoords) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void comboSearchInternal(double azNormal, double zeNormal, double dist) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    /**
     * Does nothing, so callers need no lock handling with the simulator.
     */
    public void releaseLock() throws TrackerException {
    }

    public int batteryState(int id) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changePowerButtonState(boolean newbuttonstate) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public boolean powerButtonState() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void reboot() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public int batteryChargeRemaining(int index) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void factoryDisconnect(String additionalDisconnect) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    /**
     * Unlike home(boolean), this form throws and never moves the pose.
     */
    public boolean home(boolean moveToOrientationProfile1, boolean waitTillHomePositionReached) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public boolean isFollowMeCapable() throws TrackerException {
	return false;
    }

    public void changeFollowMeState(boolean state) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public boolean isFollowMeOn() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public double getFollowMeSearchRadius() throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

    public void changeFollowMeSearchRadius(double radius) throws TrackerException {
	throw new UnsupportedFeatureException("Feature not supported");
    }

}
