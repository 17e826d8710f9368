package smx.tracker;
import java.io.PrintWriter;
import java.util.Date;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

/**
 * 
 * Control object for Cypher laser tracker.
 * 
 * <p>
 * Utilizes Ftp class to control tracker.
 * 
 * 
 */
public class TrackerCypher implements TrackerInterface {
    private Ftp trackerFtp = null; // ftp connection
    private boolean rebooting = false; // reboot in progress
    private MeasureCfg cfg1 = null;
    private DataTag[] tags1 = null;
    private MeasureCfg cfg2 = null;
    private DataTag[] tags2 = null;
    private MeasureCfg cfg3 = null;
    private DataTag[] tags3 = null;
    private boolean connected = false; // indicates Ftp connection is made
    private boolean disconnected = false; // disconnected from the tracker
    PrintWriter combo_search_log_writer = null;
    private String host = null;
    private boolean factoryLoggedIn = false; // factory login succeeded
    
    /**
     * Writes one comma-separated combo search record to the combo search log.
     */
    private void logComboResult (Object[] smrReadings){
    	// Index 2, 8 and 11 to 15 must be Longs, index 4 an Integer, and the rest Doubles. The
    	// Longs are truncated to int, and the record ends with a trailing comma.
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
        // timeSince is updated before each read, so one more read can happen after the limit
        // passes.
        while (timeSince < 10000){
        	timeSince = System.currentTimeMillis() - startedTime;
        	data = this.readOneTimeData(tags);
            targetAvail = ((Long)data[1]).intValue();
            camState = ((Long) data[0]).intValue();
            log("CAM state: "+camState);
            // Before the hunt starts, states below 4 are polled with a 100 ms pause. After 2 s the
            // loop gives up and breaks.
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
            	// While the hunt is running (state 4 or more), the loop polls again without
            	// sleeping. The first later reading below 4 ends the wait.
            	if(camState >= 4){
            		continue;
            	}
            }
            break;
        }
        log("\n\t\t\t\t\ttotal time waiting for camera hunt: "+timeSince + ", and the target state value = " +targetAvail);
        return targetAvail;
    }
    
    private double azimuthFromPixel(double startAz, double sourceAz, double startZen,
							        double actualPixel, double pixelCalTerm) throws TrackerException{
    	// Math.sin takes radians, so the zenith must be in radians. The pixel offset is divided by
    	// sin(zenith), so it grows as zenith nears 0 and is unbounded at 0. Example: (110 - 100) *
    	// 0.001 / sin(pi/2) + 1.0 = 1.01.
    	double az = ((actualPixel - startAz) * pixelCalTerm) / Math.sin(startZen)  + sourceAz;
    	return az;
    }
    
    private double zenithFromPixel(double startZen, double sourceZen,
								   double actualPixel, double pixelCalTerm) throws TrackerException{
		// The sign is opposite to the azimuth formula, and there is no sin term. Example: 1.5 +
		// (90 - 100) * -0.001 = 1.51.
		double zen = sourceZen + (actualPixel - startZen) * -pixelCalTerm;
		return zen;
    }
    
    private boolean checkNominalWithinTolerance(DataTag[] tags,
												double sourceAz, double sourceZen,
												double tolerance1, double tolerance2)
    throws TrackerException{
    	log("Checking...with tols ("+tolerance1+", "+tolerance2+")");
    	Object[] nominal = readOneTimeData(tags);
        // The tags must hold Doubles at indexes 9 and 10.
        double nomAz = ((Double)nominal[9]).doubleValue();
        double nomZen = ((Double)nominal[10]).doubleValue();
        log("Delta from Nominal : ("+(Math.abs(nomAz-sourceAz))+", "+(Math.abs(nomZen-sourceZen))+")");
        // Exceeding either tolerance is enough to move back to the nominal position with a 15 s
        // command timeout.
        if((Math.abs(nomAz-sourceAz) > tolerance1) || (Math.abs(nomZen-sourceZen) > tolerance2)){
        	log("Moving back to NOMINAL location");
        	double origAz = sourceAz;
        	double origZen = sourceZen;
        	sendCommand("moveaxis "+origAz+" "+origZen+" a",15000);
        	return(false);
        }
        return(true);
    }
    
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
            // The -1 sentinel is matched within +/-0.01, and all three values must be -1 for this
            // branch.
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
                // Aiming at the camera's SMR needs valid pixels, a positive distance and both
                // tolerances negative. Otherwise the current commanded direction is used, and
                // startRange stays as the camera estimate.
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
			        // The arguments are in a different order from the parameter names. This
			        // computes (tracking_center_x - smrX) * scale / sin(commandZen) + commandAz.
			        nominalAz = azimuthFromPixel(smrXpixel,sourceAz,sourceZen,sourceXpixel,pixelCalTerm);
			        nominalZen = zenithFromPixel(smrYpixel,sourceZen,sourceYpixel,pixelCalTerm);
                }else{
                   // Search around the current direction
                   nominalAz = ((Double)startpos[0]).doubleValue();
                   nominalZen = ((Double)startpos[1]).doubleValue();
                }
            }
            // Also reached when the sentinel branch took a non-positive camera distance. The range
            // then falls back to the estimate check and then to 15.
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
        	// Without a camera, only a negative startRange asks for a full hunt. A range of
        	// exactly 0 does not.
        	needFullHunt = startRange < 0.0;
        }
        runComboSearch(nominalAz, nominalZen, startRange, tolerance1, tolerance2,zentron,needFullHunt);
    }
    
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
            // Unlike comboSearch, this branch uses the camera pixels and distance without checking
            // that they are valid. A bad distance is caught by the check below.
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
            // Written as !(x > 0) so that a NaN range also throws.
            if(!(initial_range > 0.0)){
            	throw new TrackerException("No target in field of view");
            }
            // A camera is present here, so runComboSearch is never asked for a full hunt, and the
            // tolerances are always -1.
            runComboSearch(nominalAz, nominalZen, initial_range, -1.0, -1.0, true, false);
        }  else{
        	// No camera to guess the nominal from, so do a full hunt
        	runComboSearch(nominalAz, nominalZen, initial_range, -1.0, -1.0, true, true);
        }
    }
    
    private Object[] waitForTargetData(DataTag[] tags) throws TrackerException {
    	return(waitForTargetData(tags,false));
    }
    
    private Object[] waitForTargetData(DataTag[] tags,boolean waitIfIdle) throws TrackerException {
    	long timeReady = System.currentTimeMillis();
        long maxWaitTime = 3500;
        double quality = 0.0;
        Object[] smrdata = null;
        boolean smrDataNotAvailable =  false;
        try{
        	// timeReady was taken before this sleep, so only about 3 s of the 3.5 s window is left
        	// for polling.
        	Thread.sleep(500);  // Give it time to get out of idle to measuring
		} catch( InterruptedException ie) {
		}
        // There is no sleep between polls. Each pass waits only as long as readOneTimeData takes.
        while( System.currentTimeMillis() - timeReady <=  maxWaitTime){
        	smrDataNotAvailable = false;
	        smrdata = readOneTimeData(tags);
	        double x = ((Double)smrdata[0]).doubleValue();
	        double y = ((Double)smrdata[1]).doubleValue();
	        long r = ((Long)smrdata[2]).longValue();
	        quality = ((Double)smrdata[5]).doubleValue() * 100.0;
	        int tstate =((Long)smrdata[8]).intValue();
	        int status = ((Integer)smrdata[4]).intValue();
	        // A target-lost reading (state 2, status 0) returns null at once, unless the caller
	        // asked to keep waiting.
	        if(waitIfIdle == false && tstate ==2 && status ==0){
	        	// Target lost
	        	return(null);
	        }
	        // A reading counts when x and y are non-zero and not NaN and r is at least 1.
	        if( !Double.isNaN(x) && !Double.isNaN(y) && x != 0.0 && y != 0.0 && r >= 1){
	        	break;
	        }
	        smrDataNotAvailable = true;
        }  
        // Data is still returned when no reading counted, provided quality (scaled by 100) is at
        // least 0.05, i.e. raw 0.0005 or more. A NaN quality also passes this test.
        if(null != smrdata && (!smrDataNotAvailable || !(quality < 0.05))){
	        log("Time to get CAM data after a move = "+(System.currentTimeMillis() - timeReady)+ " millis");
	        return(smrdata);
        }
        throw new TrackerException("No target in field of view");
	}
    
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
    	// A null reading returns false without an exception.
    	if(null != tprofiles){
    	   	if( ! ((Boolean)tprofiles[0]).booleanValue() ){
    	   		log("Failed to get the tracker start up time. Possible communication issue.");
    	   		throw(new TrackerException("Failed to determine when tracker was turned on possibly due to communication/network issue."));
    	   	}
    	   	
    	   	long systime = ((Long)tprofiles[1]).longValue();
    	   	long currsystime = System.currentTimeMillis();
    	   	long zerotime = -1;
    	   	int systemzerostatus = 1;
    	   	// When the array is short, systemzerostatus stays 1, which takes the not-initialized
    	   	// path and returns false.
    	   	if( tprofiles.length > 2){
    	   		zerotime = ((Long)tprofiles[2]).longValue();
    	   		systemzerostatus = ((Integer)tprofiles[3]).intValue();
    	   	}
    	   	// systime is seconds since power-on, so power-on time in ms is now - systime * 1000.
    	   	Date timeFrompowerOn = new Date(currsystime - (systime * 1000));
    	   	log("Tracker Powered on since @ "+systime+" seconds, in other words @ "+timeFrompowerOn.toString());
    	   	if(0 != systemzerostatus){
    	   		log("Tracker is not initialized yet!");
    	   	}else{
    	   		// zerotime is seconds from power-on to initialization. Example: systime 3600 and
    	   		// zerotime 600 put initialization 3000 s ago.
    	   		timeFrompowerOn = new Date(currsystime - (systime-zerotime) * 1000);
    	   		log("Tracker initialized @ "+zerotime+" seconds since powered on, in other words @ "+timeFrompowerOn.toString());  
    	   		// The AAC counts only if its timestamp (seconds, scaled to ms) is at or after the
    	   		// initialization moment. Only then is the result compared, trimmed and
    	   		// case-insensitive, with "pass".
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
    		// Element 0 is always true here, and the caller depends on the layout [Boolean, Long,
    		// Long, Integer].
    		return(new Object[] {new Boolean(true),(Long)tprofiles[0],tprofiles[1],tprofiles[2]});
    	}else{
    		return(null);
    	}
    }
    
    public boolean isNoUICompCalCapable() throws TrackerException {
        try {
            // Any exception, including one from compCalClass() itself, yields false. A null
            // parameter list looks up the no-argument method.
            compCalClass().getMethod("isNoUICompCalCapable", null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    private boolean isBatteryPresent(int battNum) throws TrackerException {
        // Only batteries 1 and 2 are accepted.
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

    public int batteryChargeRemaining(int battNum) throws TrackerException {
        if (!isBatteryPresent(battNum)) {
            throw new InternalDeviceFailureException("Battery not present");
        }
        DataTag[] battChargeTags = {
                new DataTagUnsigned32("system.power.battery" + battNum + ".percent_remaining.value"),
                new DataTagUnsigned16("system.power.battery" + battNum + ".percent_remaining.status") };
        Object[] val = readOneTimeData(battChargeTags);
        // The status is read again here, so it can differ from the reading in isBatteryPresent.
        int battStatus = ((Integer) val[1]).intValue();
        if (battStatus != 0) {
            throw new InternalDeviceFailureException("Battery error");
        }
        return ((Long) val[0]).intValue();
    }

    public void factoryDisconnect(String factoryPass) throws TrackerException {
        Ftp ftp = null;
        try{
            ftp = new Ftp();
            try{
                // This login only checks the password and is closed again. A failure in
                // disconnect() also lands in the catch below, after factoryLoggedIn has already
                // been set.
                ftp.connect(host,"factory",factoryPass);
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
        // Reached only when the factory login succeeded.
        factoryDisconnect();
    }
    
    public int batteryState(int battNum) throws TrackerException {
        if (!isBatteryPresent(battNum)) {
            // An absent battery returns 4 before any alarm tag is read.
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
        // Only the larger of the two alarm registers is tested.
        int alarmReg = (alarm1 > alarm2) ? alarm1 : alarm2;
        // The order of these tests matters. Example: 0x90 and 0x20 give 0x90, which is not above
        // 0x100 and has bit 0x10 set, so the result is 2.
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
    
    public void changePowerButtonState(boolean on) throws TrackerException {
    	long pwrButtonMode =  2;
        DataTag[] tgts = { new DataTagUnsigned32("system.power.button.value") };
        if(on == false){
        	pwrButtonMode = 1;
        }
        Object[] vals = { new Long(pwrButtonMode) };
        // The value is written before savecfg, so the saved configuration includes it.
        writeOneTimeData(tgts, vals);
        // Save the setting on the tracker; allow up to 3 minutes for the command to finish.
        trackerCommand("savecfg power_psoc",180000);
    }
    
    public boolean powerButtonState() throws TrackerException {
    	DataTag[] tgts = { new DataTagUnsigned32("system.power.button.value") };
    	// Any value other than exactly 2 reads as false.
    	return ((((Long)readOneTimeData(tgts)[0])).longValue() ==  2);
    }
    
    /**
     * Make Ftp connection
     */
    private void connectFtp(String host, String user, String pwd)
            throws ConnectFailedException {
        trackerFtp = new Ftp();
        try {
            trackerFtp.connect(host, user, pwd);
            connected = true;
            disconnected = false;
            // Each new connection clears factory login, so factory privilege has to be gained
            // again for every session.
            factoryLoggedIn = false;
        } catch (FtpException e) {
            // On failure, connected and disconnected keep their previous values.
            trackerFtp = null;
            throw new ConnectFailedException(e.toString());
        }
    }

    /**
     * Close Ftp connection
     */
    private void disconnectFtp() throws DisconnectFailedException {
        try {
            // The cached configs and tags are cleared only when disconnect() returns normally.
            trackerFtp.disconnect();
            trackerFtp = null;
            disconnected = true;
            connected = false;

            cfg1 = null;
            tags1 = null;
            cfg2 = null;
            tags2 = null;
            cfg3 = null;
            tags3 = null;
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
        // rebooting is set and cleared under the object lock, and the finally block clears it
        // whatever happens.
        synchronized(this){
            rebooting = true;
        }
    	try {
	        Ftp newFtp = null;
	        String lname = "user";
	        String lpass = "";
	        if(factoryPrivilege()){
	        	// log in as factory when the current session has factory privilege
	        	lname = "factory";
	        	lpass = "<factory-password>";
	        }
	        // The second connection is opened before the current one is closed, so the reboot
	        // command is sent over it. The same credentials are used to reconnect.
	        newFtp = new Ftp();
        	try {
	        	if (newFtp != null){
	               	newFtp.connect(host,lname,lpass);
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
	        		// The reboot command is given 10 s to answer. Any reply other than 200 is
	        		// treated as failure.
	        		int code = newFtp.command("reboot", non_Responsive_timeout);
	        		if (code != 200){
	        			throw commandException(trackerFtp,code);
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
	        			connectFtp(host,lname,lpass);
	        			recon = true;
	        		} catch (Exception e2){
	        			recon = false;
	        			al1 = "Failed to reboot tracker. Communications Failed. Please try to reconnect to the tracker again";
	        		}	
	        	}else{
		        	try{
		        		// The wait before the first reconnect is 30 s. The worst case is about 30
		        		// s plus 15 tries with a 10 s sleep after each failure, roughly 180 s plus
		        		// connect time.
		        		Thread.sleep(30000);
		        	} catch( InterruptedException ie) {
		        	}
		        	int numTries = 0;
		        	while(recon == false && numTries < 15){
		        	  try {
		        		connectFtp(host,lname,lpass);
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
	        	// A failed reboot command still throws here, even when the immediate reconnect
	        	// succeeded.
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
}
