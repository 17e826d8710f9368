package smx.tracker;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

/**
 * TrackerVector is SMR Tracker interface class.
*/    
public class TrackerVector implements TrackerInterface
{
    ///////////////////////////////////////////////////////////////////  
    private Ftp ftp = null;
    private String jarDirectory= ""; 
    private Map jarFiles = Collections.synchronizedMap(new HashMap(500));
    ArrayList tmpDownloadedJarsPath = new ArrayList(10);
    Random generator = new Random();
    private String trackerAddress = null;
    ///////////////////////////////////////////////////////////////////  

    private Object[] waitForTargetData(DataTag[] tags, boolean fwSearch )
        throws TrackerException
    {
        long tStart = System.currentTimeMillis();
        boolean error=false;
        double pdvalue;
        double pd_direction=0;
        long sqlvalue;
        double pd_power=0;
        int tracker_state=0;
		int setupCompleted=0;
        Object[] target_data = null;
        try { Thread.sleep(500); } catch (InterruptedException ex) {}
        while((System.currentTimeMillis()-tStart) <=3500) {
			error = false;
			pdvalue = 0; pd_direction = 0; sqlvalue=0; pd_power = 0;
            target_data = readOneTimeData(tags);
            pdvalue = ((Double) target_data[0]).doubleValue();
            pd_direction = ((Double) target_data[1]).doubleValue();
            sqlvalue = ((Long) target_data[2]).longValue();
            pd_power = ((Double) target_data[5]).doubleValue()*100;
			tracker_state = ( (Long) target_data[8]).intValue();
		    setupCompleted =  ( (Integer) target_data[4]).intValue();
			if (false == fwSearch) {
		        if( (2 == tracker_state) && (0 == setupCompleted)) {
                    // Tracker state 2 with setup not completed: stop waiting.
					return null;
                }
			}
            if (
                Double.isNaN(pdvalue) ||
                Double.isNaN(pd_direction) ||
                (pdvalue == 0) ||
                (pd_direction == 0) ||
                (sqlvalue < 1)
            ) {
				error = true;
            } else
                break;
		}

        if((null == target_data) || (error == true && pd_power<0.05)) {
            throw new TrackerException(
                "No target in field of view");
        }
        else
        {
            log("Time to get CAM data after a move = "+
                (System.currentTimeMillis()-tStart)+" millis");
            return target_data;
        }
    }

    public void comboSearch() throws TrackerException
    {
        search(-1, -1, -1, -1, -1, true);
    }
    /** 
     * Determines if the Angular Accuracy Compensation(AAC) passed last
     * time AND also made sure if the last time AAC ran was AFTER the tracker
     * was initialized.
     *
     * @return true if AAC passed last time and was performed AFTER tracker
     * initialization otherwise false
     * @throws TrackerException
     */
    public boolean didAACPassSinceInitialization() throws TrackerException
    {
        boolean OK = true;
        ApplicationResults appRsults = applicationResults("AngularAccuracy");
        long aaCRanAtSecs = appRsults.getTime();
        Date dt = new Date(aaCRanAtSecs*1000);
        log("Last AAC: "+appRsults.getResult()+
            ", ran @ : "+appRsults.getTime()+ " Date: "+dt.toString()+
            " (Details:"+appRsults.getDetails()+")");
        // We got the last time AAC was ran and passed/failed last time.
        long trackerLifeStart = -1;
        long trackerCompensationDoneAt = -1;
        long currentTimeSecs = -1;
        Object objs[] = readStartupTime();
        if(null==objs)
            return false; // readStartup time failed indicating something wrong
        else
        {
            if(false==((Boolean)objs[0]).booleanValue())
            {
                // failed to get the start up time. Communication problem ?
                log("Failed to get the tracker start up time. Possible communication issue.");
                throw new TrackerException("Failed to determine when tracker was turned on"+
                    " possibly due to communication/network issue.");
            }
            trackerLifeStart =((Long)objs[1]).longValue();
            currentTimeSecs = System.currentTimeMillis();
            int initialProgress = 1; // flag indicating tracker not done initialization of accuracy
            if(objs.length>2)
            {
                trackerCompensationDoneAt = ((Long)objs[2]).longValue();
                initialProgress = ((Integer)objs[3]).intValue();
            }
            log("Tracker Powered on since @ "+trackerLifeStart+
            " seconds, in other words @ "+new Date(currentTimeSecs-trackerLifeStart*1000).toString());

            if(0!=initialProgress)
            {
                log("Tracker is not initialized yet!");
                OK = false; // nothing more to do.  We are not initialized!
            }
            else
            {
                // The tracker is initialized. Check to see if last AAC run
                // was performed after the initialization
                    log("Tracker initialized @ "+trackerCompensationDoneAt+
                        " seconds since powered on, in other words @ "+
                        new Date(currentTimeSecs-
                        (trackerLifeStart-trackerCompensationDoneAt)*1000).toString());
                    if(aaCRanAtSecs*1000>=(currentTimeSecs -
                        ((trackerLifeStart-trackerCompensationDoneAt)*1000)))
                    {
                        // AAC ran after tracker initialization. Check if it passed or not
                        if(appRsults.getResult().trim().equalsIgnoreCase("pass"))
                        {
                            log("Last AAC since initializing the tracker passed, so OK to use the tracker :) .");
                        }
                        else
                        {
                            // AAC ran after tracker init but not gotten within tolerance.
                            OK = false; // tracker unusable
                            log("Last AAC that was run after initializing the tracker failed. Re-run AAC.");
                        }
                    }
                    else
                    {
                        OK = false; // AAC not run since tracker initialization
                        log("Tracker accuracy is not checked since initializing the tracker. Run AAC.");
                    }
            }
        }
        return OK;
    }
    private Object[] readStartupTime() throws TrackerException
    {
        long secs = -1;
        boolean lastTimeStampOK = false;
        boolean fileOpenedAndClosedOK = false;
        boolean ftpDisConnectOK = false;
        Object[] rslts = null;
        Ftp ftpSession = new Ftp();
        try
        {
            if(ftpSession!=null)
            {
                ftpSession.connect(trackerAddress, "factory", "FACTORY_PASSWORD");
                // Read zero correct time tags
                DataTag tags[] = new DataTag[2];
                tags[0] = new DataTagUnsigned32("system.zero_correct.time.value");
                tags[1] = new DataTagUnsigned16("system.zero_correct.time.status");
                checkConnection();
                rslts = getTagData(ftpSession, tags);
                try
                {
                    int responseCode = ftpSession.receiveStart("\\diagnose\\time.dat");
                    try
                    {
                        if(150==responseCode)
                        {
                            String line = ftpSession.receiveLine();
                            if(line!=null)
                            {
                                StringTokenizer st_two = new StringTokenizer(line,"=");
                                st_two.nextToken();
                                secs = Long.parseLong(st_two.nextToken().trim());
                                lastTimeStampOK = true;
                            }
                        }
                    }
                    finally
                    {
                        ftpSession.receiveEnd();
                        fileOpenedAndClosedOK = true;
                    }
                }
                finally
                {
                    ftpSession.disconnect();
                    ftpDisConnectOK = true;
                }
            }
        }
        catch(NumberFormatException nfe)
        {
            log(nfe.toString());
        }
        catch(FtpException fe)
        {
            log(fe.toString());
        }
        catch(TrackerException te)
        {
            log(te.toString());
        }
        catch(Exception el)
        {
            log(el.toString());
        }
        boolean allOK = (lastTimeStampOK&&fileOpenedAndClosedOK&&ftpDisConnectOK);
		if(null!=rslts)
        {
            return new Object[]
            {
                new Boolean(allOK), new Long(secs),
                rslts[0], rslts[1]
            };
        }
        else
            return null;
    }
    /**
     * Tells whether the No ui compensation calibration is possible or not.
	 */
    public boolean isNoUICompCalCapable() throws TrackerException
    {
        boolean ret = false;
        try
        {
            // Check if tracker app class supports this method
            trackerClass().getMethod("isNoUICompCalCapable",null);
            ret = true;
        }
        catch(Exception e)
        {
            // method not available: not capable
        }
        return ret;
    }
    /** Gets the battery charge remaining
     *  @param  items tag item
     *  @return batteryChargeRemaining value of the tag (items)
     *
     */
    public int batteryChargeRemaining(int items) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    public void factoryDisconnect(String s) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Gets the battery state.
     *  @param  items tag item
     *  @return batteryState value of the tag (items)
     *
     */
    public int batteryState(int items) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Change power button state.
     *  @param  state power button state (on/off)
     *
     */
    public void changePowerButtonState(boolean state) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Get power button state.
     */
    public boolean powerButtonState() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Reboots tracker.
     */
    public void reboot() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Checks if Tracker is Follow Me capable.
     */
    public boolean isFollowMeCapable() throws TrackerException{
    	return false;
    }
    /** Turns Follow Me ON or OFF.
     */
    public void changeFollowMeState(boolean state) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Gets the state of Follow Me.
     */
    public boolean isFollowMeOn() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Gets Follow Me search radius in meters
     */
    public double getFollowMeSearchRadius() throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    /** Sets Follow Me search radius in meters.
     */
    public void changeFollowMeSearchRadius(double radius) throws TrackerException{
    	throw new UnsupportedFeatureException("Feature not supported");
    }
    
    public static class GestureRecognitionMode
    {
        public static final int ON=1;
        public static final int OFF=0;
    }
    
    // Stores info about an application.
    private class AppRec
    {
        public String appName;
        public String fullQualifiedName;
        public Object[] jarFileName;
        public TrackerApp app;
        public boolean readFromLocal;
        public AppRec(String appName, String fqn, Object[] jarFileName,
            boolean readFromLocal)
        {
            this.readFromLocal=false;
            this.appExitCode=ApplicationExitCode.NEVER_RUN;
            this.appPercentComplete=-1;
            this.appName=appName;
            this.fullQualifiedName=fqn;
            this.jarFileName=jarFileName;
            this.readFromLocal = readFromLocal;
            this.app=null;
            this.appResults = new ApplicationResults("Unknown result",0L);
        }
        public void set(TrackerApp app)
        {
            this.app = app;
            this.appExitCode=ApplicationExitCode.RUNNING;
            this.appPercentComplete=1;
        }
        public void clear()
        {
            try
            {
                if(app!=null)
                {
                    this.appExitCode=app.applicationExitCode();
                    this.appResults = app.applicationResults();
                    this.appPercentComplete=app.applicationPercentComplete();
                }
            }
            catch(TrackerException te)
            {
                //if exception then appExitCode and percent are remain at old values.
            }
            this.app=null;
        }
        public boolean isSet()
        {
            return (app!=null);
        }
        void setAppName(String appName){this.appName = appName;}
        public int appExitCode;
        public ApplicationResults appResults;
        public int appPercentComplete;
    }



    /**
     * A ClassLoader that can load classes from the JAR files of an
     * application, read either from the local jar directory or
     * downloaded from the tracker.
     *
     * @see java.lang.ClassLoader
     */
    private class JarClassLoader extends SecureClassLoader
    {
        private String[] jarNames = null;
        private String remoteAddress=null;

        public JarClassLoader()
        {
            this.jarNames = null;
            this.remoteAddress = null;
        }
        private void loadJars(AppRec appRec, boolean readLocal) throws
              ClassNotFoundException, TrackerException, FtpException
        {
            JarFile j = null;
            String[] tmpjarnames = null;
            if(readLocal)
            {
                tmpjarnames = (String[])appRec.jarFileName[1];
            }
            else
            {
                tmpjarnames = (String[])appRec.jarFileName[0];
                resolveRemoteAddress();
            }
            if(tmpjarnames==null)
            {
                System.err.println("tmpjarnames == null");
                throw new
                    ClassNotFoundException("Application cannot be found in either local jars or in Tracker firmware");
            }
            int len = tmpjarnames.length;
            ArrayList newJars = new ArrayList(10);
            ArrayList jarNames = new ArrayList(10);
            int i;
            // Open every jar that is not cached yet
            for( i=0; i<len; i++ ) {
                j = (JarFile) jarFiles.get(tmpjarnames[i]);
                if( j == null) {
                try {
                    URL url=null;
                    if(readLocal)
                    {
                        url = new URL("jar:file:/" + jarDirectory + tmpjarnames[i] + "!/");
                    }
                    else
                    {
                        String tmpDir = System.getProperty("java.io.tmpdir");
                        String tmpJar = tmpDir+"\\"+randomJarName();
                        // Now actually download the jar into cache
                        readFile(tmpJar, tmpjarnames[i]);
                        url = new URL("jar", "" , -1, "file:/"+tmpJar+"!/");
                        // track the downloaded jar path to clear it later by
                        // the application control.
                        tmpDownloadedJarsPath.add(tmpJar);
                    }

                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.connect();
                    j = connection.getJarFile();
                    jarNames.add(tmpjarnames[i]);
                    newJars.add(j);
                }
                catch (Exception e)
                {
                    System.err.println("jar downloading error for jar name : "+tmpjarnames[i]+
                        " exception = "+e.toString()+" msg = "+e.getMessage());
                    throw new ClassNotFoundException("Error with JAR file downloading: " + tmpjarnames[i]);
                }
            }
            }
            this.jarNames = tmpjarnames;
            for(i=0; i<jarNames.size(); i++) {
                jarFiles.put(jarNames.get(i), newJars.get(i));
            }
            int kk = 0;
            j = null;
            for( Iterator itt = jarFiles.values().iterator(); itt.hasNext(); kk++) {
                j = (JarFile) itt.next();
            }
        }
        public void setAppName(String appName) throws ClassNotFoundException,
            TrackerException,FtpException
        {
            AppRec rec = findAppRec(appName);
            if(rec==null)
                throw new ClassNotFoundException(appName);
            boolean readLocal = rec.readFromLocal;
            try
            {
               loadJars(rec, readLocal);
            }
            catch(ClassNotFoundException cnfe)
            {
                // retry with the other jar source
                loadJars(rec, !readLocal);
            }
        }
        /**
         * Returns the URL to the resource within one of the JAR files
         * with the appropriate prefix added. Resources of the utility
         * package are looked up in the utility jar, all others in the
         * first non-utility jar.
         *
         * If the resource requested is not found, returns null.
         *
         * @param name class name to find using jar library paths as a
         * guide.
         * @return URL of resource; null if not found.
         */
        public URL getResource(String name) {
            URL ret = null;
            try {
                JarFile j = null;
                boolean utilityOnly =
                  name.startsWith("smx/tracker/appskeystone/utility");
                String[] tmpjarnames = this.jarNames;
                int len = tmpjarnames.length; // shorten text
                int i;
                for(i = 0; i < len; i++)// find the jar from the jars given
                {
                  if (utilityOnly){
                    if (tmpjarnames[i].indexOf("utility") != -1)
                      break;
                  }
                  else
                  if (tmpjarnames[i].indexOf("utility") == -1)
                      break;
                }
                j = (JarFile) jarFiles.get(tmpjarnames[i]);
                if (j != null) {
                    ret = new URL("jar:file:/" + j.getName() + "!/" +name);
                }
            }
            catch (Exception e) {
                // just eat up the exception and let it return null data
                System.err.println("ex = "+e.getMessage()+"\n"+
                    "tostr = "+e.toString());
                ret = null;
            }
            return ret;
        }
        /**
         * Returns an InputStream for reading the specified resource.
         *
         * @param name The resource name.
         * @return An input stream for reading the resource; null if the
         * resource could not be found.
         */
        public InputStream getResourceAsStream(String name)
        {
            InputStream ret = null;
            try {
                JarFile j = null;
                for (Iterator itt = jarFiles.values().iterator();
                     itt.hasNext();) {
                  j = (JarFile) itt.next();
                  ret = j.getInputStream(new ZipEntry(name));
                  if (ret != null)
                    break;
                }
            }
            catch(IOException ioe) {
                System.err.println("ex = "+ioe.getMessage()+"\n"+"new getResource failed bcoz of Exception : "+ioe.toString());
                ret = null;
            }
            return ret;
        }
        /**
         * Finds the class with the specified name and creates a Class
         * object for it. This class load implementation searches the
         * classes in the JAR files that instance was given using
         * {@link #setAppName(String)}.
         *
         * @param name Name of the class.
         * @return A Class object representing the class.
         * @exception ClassNotFoundException Thrown if the class cannot be find.
         */
        public Class findClass(String name) throws ClassNotFoundException
        {
            InputStream input = null;
            try {
                JarFile j = null;
                String resourcename = name.replace('.', '/');
                resourcename = resourcename + ".class";
                for (Iterator itt = jarFiles.values().iterator();
                       itt.hasNext(); ) {
                  j = (JarFile) itt.next();
                  input = j.getInputStream(new ZipEntry(resourcename));
                  if (input != null)
                    break;
                }
                if(input==null)
                    throw new ClassNotFoundException("No Class found by name : "+name);

                byte[] b = readStream(input);
                Class c = this.defineClass(name, b, 0, b.length);
                if (c == null) {
                    throw new ClassNotFoundException("Error defining class : " +
                        name);
                }
                return c;
            } catch (Exception e) {
                throw new ClassNotFoundException("Error with JAR file accessing/reading: " + name);
            }
        }
        private byte[] readStream(InputStream input) throws IOException {
           int sizing = input.available();
           byte[] buf = new byte[sizing];
           int offset = 0;

           offset = input.read(buf, offset, sizing);
           while (offset < sizing) {
               offset += input.read(buf, offset, sizing - offset);
           }
           input.close();
           return buf;
        }

        private void resolveRemoteAddress() throws FtpException
        {
            if(remoteAddress!=null)
                return;
            byte[] temp = ftp.getRemoteIPAddress().getAddress();
            int[] addr = new int[4];
            int i;
            for (i = 0; i<4; i++)
            {
                addr[i]=temp[i];
                if (addr[i]<0)
                addr[i]+=256;
            }
            remoteAddress = ""+addr[0]+"."+
                addr[1]+"."+addr[2]+"."+addr[3];
        }
        private String randomJarName()
        {
            String name = "jar_cachefv";
            int rndmNumber = -1;
            for(int i=0; i<20; i++)
            {
                rndmNumber = generator.nextInt(9)+1;
                name +=rndmNumber;
            }
            name = name+".tmp";
            return name;
        }
    }
    // End class JarClassLoader
    public static class TrackerCapabilities
    {
        public static final int WIRELESS=0x0001;
        public static final int VIDEO=0x0004;
        public static final int GESTURES=0x0008;
    }

    public static class ApplicationResultCode
    {
        public static final int PASS=0;
        public static final int FAIL=1;
        public static final int RECOMMANDATION=2;

    }

    public static class ApplicationExitCode
    {
        public static final int CLOSED=0;
        public static final int CANCELLED=1;
        public static final int RUNNING=2;
        public static final int NEVER_RUN=3;
        public static final int UNSUPPORTED=4;
        }

    public static class EncoderImproveState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }

    public static class ADMVelocityCompState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }

    public static class ADMAutoAdjustState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }

    public static class OnTrackerTargetThermalCompState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class SmartWarmUpState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class PayloadThermalCompState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class AutoGainAdjustState
    {
        public static final int DISABLE=0;
        public static final int ENABLE=1;
    }
    // AzPostThermalComp Enum definition
    public static class AzPostThermalCompState
    {
        public static final int OFF=0;
        public static final int ON=1;
    }    
    // Alarm output enum
    public static class AlarmOutput
    {
        public static final int OFF=0;
        public static final int ON=1;
    }
    public static class SMART_WARMUP_STATE
    {
        public static final int DEFAULT = 0;
        public static final int IN_PROGRESS = 1;
        public static final int DONE = 2;
        public static final int TERMINATE = 3;    
        public static final int ERROR = 4;
    }

    // The position tracker type enum
    public static class TRACKER_TYPE
    {
        public  static final int VANTAGE = 2;
    }
	
	// The ADM Alignment enum
    public static class ADM_ALIGNMENT
	{
		public static final int PEAK = 0;
		public static final int COLINEAR = 1;
	}
	
	// The ADM state enum 
    public static class ADMState
    {	
	    
	    public static final int FINE = 0;
	    public static final int COARSE = 1;
	    public static final int FORCED_FINE = 2;
	    public static final int FORCED_COARSE = 3;
	    public static final int ERROR = 4;
    }
	
	//Tracker orientation enum
    public static class TrackerOrientation
    {
	
	    public static final int Z_UP = 0;
	    public static final int Z_DOWN = 1;
	    public static final int Y_UP = 2;
	    public static final int Y_DOWN  = 3;
	    public static final int X_DOWN  = 4;
	    public static final int X_UP  = 5;

    }
	
	//Air or Material Temperature sensors enum
    public static class TempSensorType	
	{
		public static final int NONE = 0;
		public static final int AIR = 1;
		public static final int  MATERIAL = 2;
	}

	//State of target detection enum
	public static class TargetState
	{
		public static final int NO_TARGET = 0;
		public static final int MARGINAL_TARGET = 1;
		public static final int TARGET_PRESENT = 2;
	}
	
	//Distance measurement mode enum
	public static class DistanceMeasureMode
	{
		public static final int  USER_SPECIFIED	 = 0;
		public static final int IFM_ONLY = 1;
		public static final int IFM_SET_BY_ADM = 2;
		public static final int  ADM_ONLY = 3;
	}
	
	//Type of target enum
	public static class TypeOfTarget
	{
	    public static final int SMR_3_2 = 0;
	    public static final int MIRROR	 = 1;
	    public static final int  SMR_1_2 = 2;
	    public static final int SMR_7_8 = 3;
	    public static final int SMR_USER = 4;
	    public static final int   SMR_3_2_WINDOWED = 5;
	    public static final int SMR_7_8_WINDOWED = 6;
	}
	
	//TFB Sight selector positions enum
	public static class FBSightMode  
	{
	    public static final int FRONTSIGHT = 0;
	    public static final int BACKSIGHT  = 1;
	}
	
	//Tracking mode enum
	public static class TrackingMode 
	{
	    public static final int  ON   = 0;
	    public static final int OFF = 1;
	}

	//Motor state enum
	public  static class MotorState
	{
        public static final int OFF = 0;
        public static final int ON = 1;
		public static final int FULL_MANUAL_CONTROL = 2;
		public static final int TORQUE_MANUAL_CONTROL= 3;
	    public  static final int FAILED = 4;		
        public static final int NEVER_INITIALIZED = 5;
	    public static final int FULL_MANUAL_FAILED = 6;
	    public static final int FULL_MANUAL_NEVER_INITIALIZED = 7;
	    public static final int INITIALIZING = 8;
    }
	//Temp stability enum
    public static class InternalTemperatureStability
    {	
        public static final int NOT_STABLE = 0;
	    public static final int STABLE = 1;
        public static final int CANNOT_DETERMINE_STABILITY = 2;
    }

    //control state enum
    public static class ControlState
    {
        public static final int OFF = 0;
	    public static final int ON_UNLOCKED = 1;
        public static final int ON_LOCKED = 2;
        public static final int MANUAL = 3;
        public static final int ERROR = 4;
    }

    //laser state enum
    public static class PointBeamState
    {
        public static final int OFF = 0;
        public static final int ON = 2;
        public static final int ERROR = 4;
    }

    //alarm select enum
    public static class AlarmSelect
    {
        public static final int NONE = 0;
        public static final int DEVIATION = 1;
        public static final int HIGH = 2;
        public static final int LOW = 3;
    }
    //input select enum
    public static class InputSelect
    {
        public static final int NO_SELECTION   = 0;
        public static final int HARDWARE_INPUT = 1;
        public static final int MANUAL_INPUT   = 2;
    }

    //STATUS enum
    public static class StatusBits
    {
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
    }
}
