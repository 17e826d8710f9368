package smx.tracker;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

/**
 * Implementation of the low-level tracker interface for Vector trackers,
 * controlled over FTP.
 */
public class TrackerVector implements TrackerInterface
{

	/**
	 * Object used to communicate with the tracker controller.
	 */
	private Ftp	ftp			= null;

	/**
	 * List of application records.
	 */
	private LinkedList appRecs= null;

	/**
	 * Local base directory of tracker applications.
	 */
	private String localPath = "";

	/**
	 * A class loader enabling access to tracker applications.
	 */
	private JarClassLoader classLoader = null;

	private String pointingMode = "";

	/**
	 * Set once the first started application has fixed the local flag.
	 */
	private boolean localFlagSet = false;
	private boolean lastReadFromLocal = false;

	/*
	 * Send a series of assorted tag names to the tracker hardware.
	 * Leave the command channel in sync in the event of an exception.
	 */
	private static void sendTagNames(Ftp ftp, DataTag[] tags) throws TrackerException {
		// Holds the first failure only; later errors from the data transfer or the close never
		// replace it.
		TrackerException ex = null;
		try {	
			int code = ftp.sendStart("\\data\\single.arg");
			// 150 is the FTP reply that opens a data transfer; 226 below reports it completed.
			if (code != 150) throw newFtpStatusException(ftp, code);
		}	catch (FtpException e) {
			throw wrapFtpException(e);
		}
		try {
			for (int k = 0; k < tags.length; ++k)
				ftp.sendLine(tags[k].getName());
		}	catch (FtpException e) {
			ex = wrapFtpException(e);
		}	finally {
			// sendEnd runs even after a failed send, so the data transfer is always closed and the
			// command channel stays in step for the next request.
			try {
				int code = ftp.sendEnd(10000);
				if (code != 226 && ex == null) ex = newFtpStatusException(ftp, code);
			}	catch (FtpException e) {
				if (ex == null) ex = wrapFtpException(e);
			}
		}
		/* If any error, then pass to caller... */
		if (null != ex)
			throw ex;
	}
	
	/**
	 * Read a typed value from the Vector tracker. The value is target endian
	 * independent, so this read works properly on all platforms.
	 *
	 * @param ftp					Rx stream
	 * @param type				1=short, 2=int, 3=long, 4=double
	 * @return 						Number object with Java Object API
	 */
	private static Object readTypedValue(Ftp ftp, int type) throws FtpException {
		Number o = null;
		switch (type) {
		case 1: {
			// Every value takes 8 bytes on the stream: a 1-byte short plus 7 skipped, a 2-byte
			// unsigned short plus 6, a 4-byte unsigned int plus 4, or a full 8-byte double. The
			// mask keeps the short in 0..255.
			short value =  (short) (0xFF & (short) ftp.receiveByte());
			o = new Short(value);
			ftp.receiveSkip(7);
			break;
		}
		case 2:
			// Type 2 yields an Integer and type 3 a Long, so callers' casts of the results must
			// match the type each tag reads.
			o = new Integer( ftp.receiveUnsignedShort());
			ftp.receiveSkip(6);
			break;
		case 3:
			o = new Long(ftp.receiveUnsignedInt());
			ftp.receiveSkip(4);
			break;
		case 4:
			o = new Double(ftp.receiveDouble());
			break;
		}
		// An unknown type returns null and consumes no bytes.
		return o;
	}

	public boolean connected() throws TrackerException {
		return checkConnected();
	}
	
	public boolean targetPresent() throws TrackerException {
		DataTag[] tags = {new DataTagUnsigned32("target.state")};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 2 ;
	}
	
	public boolean targetLocationValid() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned16("target.corrected.azimuth.status"),
			new DataTagUnsigned16("target.corrected.zenith.status"),
			new DataTagUnsigned16("target.corrected.distance.status")
		};
		
		Object[] results = readOneTimeData(tags);
		
		// The location is valid only if all three status words are zero.
		if( 
            ( (Integer)(results[0]) ).intValue() == 0 &&
            ( (Integer)(results[1]) ).intValue() == 0 &&
            ( (Integer)(results[2]) ).intValue() == 0     )     {
			return true;
		}		
		else {			
			return false;			
		}
	}

	public boolean motorsOn() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("servo.motor_state.current")
		};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 1;
	}

	public boolean initialized() throws TrackerException {
		return initialized(true);
	}

	public boolean initialized(boolean compensatorOnly) throws TrackerException {

		DataTag[] tags1 = {
			new DataTagUnsigned32("servo.motor_state.current")
			,new DataTagUnsigned16("position_device.psd.raw.a.status")
			,new DataTagUnsigned16("position_device.azimuth_encoder.reading.status")
			,new DataTagUnsigned16("position_device.zenith_encoder.reading.status")
		};
		Object[] results1 = readOneTimeData( tags1);

		// Motor states other than 0 (off) or 1 (on) count as not initialized.
		if ((((Long)(results1[0])).longValue() == 0) ||
			(((Long)(results1[0])).longValue() == 1) ){
			/* Motor state is off or on */
		} else {
			return false;
		}

		if((((Integer)results1[1]).intValue() & 0x0020) != 0)
		{
			return false;
		}

		if((  ((Integer)(results1[2])).intValue()&0x0001 ) != 0 ||
		   (  ((Integer)(results1[2])).intValue()&0x0020 ) != 0 ||
		   (  ((Integer)(results1[3])).intValue()&0x0001 ) != 0 ||
		   (  ((Integer)(results1[3])).intValue()&0x0020 ) != 0    ){
			return false;
		}

        // The no-argument initialized() passes true, so the zero-correction status is only checked
        // on explicit request.
        if (! compensatorOnly) {
    		DataTag[] tags2 = {
    			new DataTagUnsigned16("system.zero_correct.time.status")
    		};
    		Object[] results2 = readOneTimeData( tags2);
    
    		if(	(  ((Integer)(results2[0])).intValue() !=0 ) )  {
    			return false;
    		}

        }

		return true;
	}

	public boolean trackingOn() throws TrackerException {

		DataTag[] tags = {
			new DataTagUnsigned32("servo.tracking_mode")
		};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 0;
	}

	public boolean admCapable() throws TrackerException {
		return true;
	}

	public boolean admOnlyCapable(){
		return true;
	}

	public boolean interferometerCapable() throws TrackerException {
		return false;
	}

	public boolean levelCapable() throws TrackerException {
        return true;
	}

	public DistanceMode distanceMeasureMode() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("system.distance_mode")
		};

		long distanceMode = ((Long)readOneTimeData(
			tags)[0]).longValue();
		return distanceModeFor((int)distanceMode);
	}

	private DistanceMode distanceModeFor(int mode) {
		switch (mode) {
		case 0x00:
			return new UserSpecifiedDistance();
		case 0x01:
			return new InterferometerOnly();
		case 0x02:
			return new InterferometerSetByADM();
		case 0x03:
			return new ADMOnly();
		default:
			// Unknown distance modes fall back to InterferometerOnly, while targetTypeFor throws
			// for unknown types.
			return new InterferometerOnly();
		}
	}

	public TargetType targetType() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("target.type")
		};
		return targetTypeFor((int)((Long)readOneTimeData(tags)[0]).longValue());
	}

	private TargetType targetTypeFor(int type) throws TrackerException {
		switch (type) {
		case 0x00:
			// Sizes in metres: 0.0381 is 1.5 in, 0.5 * 0.0254 is 12.7 mm and 0.875 * 0.0254 is
			// 22.225 mm.
			return new SMRTargetType(0.0381);
		case 0x01:
			return new MirrorTargetType();
		case 0x02:
			return new SMRTargetType(0.5 * 0.0254 );
		case 0x03:
			return new SMRTargetType(0.875 * 0.0254);
		case 0x04:
			return new SMRTargetType(0.000);
		case 0x05:
			return new WindowedSMRTargetType(0.0381);
		case 0x06:
			return new WindowedSMRTargetType( 0.875 * 0.0254);
		default:
			throw new UnsupportedFeatureException("Target type not supported.");
		}
	}

	public boolean backsightOrientation() throws TrackerException {
		DataTag[] tags = {
			new DataTagUnsigned32("system.orientation")
		};
		return ((Long)readOneTimeData(tags)[0]).intValue() == 1;
	}

	public LevelData measureLevel() throws TrackerException {
		DataTag[] tags = null;

		double tx = 0;
		double ty = 0;
		double tz = 0;
		int  txs = 0;
		int  tys = 0;
		int  tzs = 0;

		// The level run must finish before the tilt values are read.
		trackerCommand("level run",180000);

		DataTag[] tags3 = {
			new DataTagDouble("fine_level.tilt.rx.value"),
			new DataTagUnsigned16("fine_level.tilt.rx.status"),
			new DataTagDouble("fine_level.tilt.ry.value"),
			new DataTagUnsigned16("fine_level.tilt.ry.status"),
			new DataTagDouble("fine_level.tilt.rz.value"),
			new DataTagUnsigned16("fine_level.tilt.rz.status"),
		};

		Object[] results3 = readOneTimeData( tags3);

		txs = ((Integer)(results3[1])).intValue();
		tys = ((Integer)(results3[3])).intValue();
		tzs = ((Integer)(results3[5])).intValue();


		// Error bits on any axis are checked before inaccuracy bits, so an error always wins over
		// inaccuracy on another axis.
		if((txs&0x0001) != 0 || (tys&0x0001) != 0 || (tzs&0x0001) != 0){
			throw new InternalDeviceFailureException("Level error");

		} else if((txs&0x0002) != 0 || (tys&0x0002) != 0 ||  (tzs&0x0002) != 0){
			throw new InternalDeviceFailureException("Level inaccurate");
		}

		tx = ((Double)(results3[0])).doubleValue();
		ty = ((Double)(results3[2])).doubleValue();
		tz = ((Double)(results3[4])).doubleValue();
		return(new LevelData(tx,ty,tz));

	}

	public MaterialTemperatureData measureMaterialTemperature() throws TrackerException {
		DataTag[] tags4 = null;

		double tm = 0;
		int  tms = 0;
		int  tcs = 0;
		
		DataTag[] tags5 = {
			new DataTagDouble("weather.current.ext_material.value"),
			new DataTagUnsigned16("weather.current.ext_material.status"),
			new DataTagUnsigned32("weather.current.ext_material.count"),
		};
		
		Object[] results4 = readOneTimeData( tags5);
				
		tm = ((Double)(results4[0])).doubleValue();
		tms = ((Integer)(results4[1])).intValue();
		tcs = (int) ((Long) (results4[2])).longValue();	

		// The order of these checks sets the reported cause: no sensor count, then disabled,
		// inaccurate, and error bits.
		if(tcs==0) {
			throw new InternalDeviceFailureException("Sensor not found");
		} else if((tms&0x0080) != 0){
			throw new InternalDeviceFailureException("Sensor disabled");
		} else if((tms&0x0002) != 0){
			throw new InternalDeviceFailureException("Sensor inaccurate");		
		} else if((tms&0x0001) != 0 ){
			throw new InternalDeviceFailureException("Sensor error");
		} 
		
		return(new MaterialTemperatureData(tm,tcs));
	}

	public TrackerApp startApplication(String appName, String heir, Tracker mainTracker, JFrame mainFrame)throws TrackerException {

		Class[] signature = new Class[3];
		Object[] params 	= new Object[3];
		
		requireConnection();
		AppRec ar 	= findAppRec(appName);

		// The first started application fixes the class loader's source without rebuilding the
		// loader; after that, switching between local and tracker sources replaces the loader.
		if(false == localFlagSet) {
			lastReadFromLocal = ar.readFromLocal;
			localFlagSet = true;
		}
		/**
		 * Check if the currently established classloader needs to be switched
		 */
		if (lastReadFromLocal != ar.readFromLocal)
		{
			unloadClassLoader();
			classLoader = null;
			classLoader = new JarClassLoader();
			lastReadFromLocal = ar.readFromLocal;

		}

		if(ar.isSet()) {
			throw new ApplicationFailedException("Application already running");
		}
										
		try {
			classLoader.setAppName(appName);
			Class appClass 	= classLoader.loadClass(ar.fullQualifiedName);
			/*
			 * The application constructor takes the parameters
			 * (String, Tracker, JFrame).
			 */
			signature[0] = String.class;
			signature[1] = Tracker.class;
			signature[2] = JFrame.class;
			
			// The application class needs a public constructor taking exactly (String, Tracker,
			// JFrame).
			Constructor cons= appClass.getConstructor(signature);
			params[0] = heir;
			params[1] = mainTracker;
			params[2] = mainFrame;
			TrackerApp app 	= (TrackerApp)cons.newInstance(params);
			
			
			// Set the pointing mode if needed
			if("CompIT".equalsIgnoreCase(appName)){
				int modeStart = 0;
				if(null != heir){
					// Locale.ENGLISH keeps the case mapping independent of the default locale.
					// QUICK_COMP is tested first, so a heir naming both gets QuickComp; if it
					// names neither, pointingMode keeps its previous value.
					if(-1 != heir.toUpperCase(Locale.ENGLISH).indexOf("QUICK_COMP")){						
						pointingMode = "QuickComp";
					}else if((-1 != heir.toUpperCase(Locale.ENGLISH).indexOf("AAC")) || (-1 != heir.toUpperCase(Locale.ENGLISH).indexOf("QBC"))){
						pointingMode = "AngularAccuracy";
					}
				} 
			}
			
			
			for (int i = 0; i < appRecs.size(); i++)
			{					
				AppRec  ar2 = (AppRec)appRecs.get(i);					
				if (ar2.appName.equals(appName) )
				{
					ar2.set(app);
					appRecs.set(i,ar2);						
					if (pointingMode.length() > 0)
					{							
						// The pointing record is marked with the same running app, so it also
						// counts as running in isSet checks and clearIdleApps.
						syncPointingApp(app);	
					}							
					break;					
				}						
			}
			return app;
			
		} catch (FtpException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Could not invoke application");
			
		} catch (ClassNotFoundException e){
			PrintException.print(e);
			throw new ApplicationFailedException(e.getMessage());
			
		} catch (IllegalAccessException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Illegal access");
			
		} catch (InstantiationException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Instantiation failed");
			
		} catch (NoSuchMethodException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Could not get constructor");
			
		} catch (InvocationTargetException e) {
			PrintException.print(e);
			throw new ApplicationFailedException("Could not invoke application");
		}
	}

	private void syncPointingApp(TrackerApp mainApp)
	{
		AppRec  ar2 = null;
		for (int i = 0; i < appRecs.size(); i++)
		{
			ar2 = (AppRec)appRecs.get(i);
			if (ar2.appName.equals(pointingMode) )
			{
				if (null != mainApp)
				{					
					ar2.set(mainApp);							
					appRecs.set(i,ar2);
				}
				else
				{
					ar2.clear();
				}
				break;
		}	
	}

	}

	/**
	 * Load tracker application capabilities from the tracker.
	 */
	private void loadCapabilities() throws TrackerException 
	{
		appRecs = new LinkedList();
		String 	appName = "";
		String 	appVersion = "";
		String 	appFiles = "";
		String 	appOptions = "";
		
		boolean	readLocal = false; //false as default for all apps from tracker
		String 	line = "";
		try 
		{
			int code = ftp.receiveStart("\\signatur\\capability.dat");
			if (code != 150) throw newFtpStatusException(ftp, code);
		} catch (FtpException e) {
			throw wrapFtpException(e);
		}
	
		try 
		{			
			while (line != null) 
			{
				line = ftp.receiveLine();
				if (line.indexOf('[') == -1) continue;
				String s = line.substring(1, line.indexOf(']'));
				if (s.toUpperCase(Locale.ENGLISH).equals("APPS")) 
				{
					appName = "";
					appVersion = "";
					appFiles = "";
					line = ftp.receiveLine();
					while (line != null && !line.equals("") && line.indexOf('[') == -1) 
					{
						StringTokenizer st = new StringTokenizer(line, ",");
						appName = st.nextToken().trim();
						appVersion = st.nextToken().trim();
						appFiles = st.nextToken().trim();
						StringTokenizer st1 = new StringTokenizer(appFiles, " ");
						int nFiles = st1.countTokens();
						String[] arr1 = new String[nFiles];
						for (int i = 0; i < nFiles; i++) 
						{
							// File names are quoted; take the text up to the closing quote
							String token = st1.nextToken().trim();
							// A file token such as "a.jar" yields a.jar: the text from after the
							// opening quote to the next quote.
							arr1[i] = token.substring(1, token.indexOf('"', 1));
						}
						
						//Add elements into one array with arbitrary type
						Object[] arr3 = new Object[2];
						// Slot 0 holds the file list read from the tracker; slot 1 is filled by
						// loadLocalApps with local files.
						arr3[0] = arr1;						

						AppRec ar = new AppRec(appName, appVersion, arr3, readLocal);	
						appRecs.add(ar);						
						
						if ("CompIT".equalsIgnoreCase(appName))
						{	
							/** The pointing methods run as CompIT and
							*	get records of their own.
							*/														
							ar = new AppRec("Pointing", appVersion, arr3, readLocal);	
							// The three extra records share the CompIT array object, so a later
							// change to its slots shows in all of them.
							appRecs.add(ar);	
							ar = new AppRec("AngularAccuracy", appVersion, arr3, readLocal);	
							appRecs.add(ar);	
							ar = new AppRec("QuickComp", appVersion, arr3, readLocal);	
							appRecs.add(ar);	
						}
						line = ftp.receiveLine();
					}
				} else if(s.toUpperCase(Locale.ENGLISH).equals("OPTIONAL HARDWARE")) {
					appName = "";
					appVersion = "";
					line = ftp.receiveLine();
					boolean co2Laser;
					while (line != null && !line.equals("") && line.indexOf('[') == -1) 
					{
						StringTokenizer st = new StringTokenizer(line, " ");
						appName = st.nextToken().trim();
						appName = appName.toUpperCase(Locale.ENGLISH);
						st.nextToken();
						appVersion = st.nextToken().trim();

						if(appVersion.equals("0")) {
							co2Laser = false;
						} else if(appVersion.equals("1")) {
							co2Laser = true;
						}
						line = ftp.receiveLine();
					}
				} else {
					line = ftp.receiveLine();
					// Lines of unknown sections are skipped up to a blank line or the next
					// bracketed header.
					while (line != null && !line.equals("") && line.indexOf('[') == -1) 
					{
						line = ftp.receiveLine();
					}
				}
			}
		} catch (FtpException e) {
			// A read error is logged rather than thrown. Records parsed so far are kept, the
			// transfer is still ended, and local apps are still loaded.
			PrintException.print(e);
		} finally {
			try {
				ftp.receiveEnd();
			} catch (FtpException ignore) {/*ignore*/}
		}		
		loadLocalApps();		
	}
	
	/**
	 * Create the application record for application file located on
	 * local drives.
	 */
	private void loadLocalApps() 
	{
		String appName = "";
		String appVersion = "";
		String appFiles = "";
		String appOptions = "";
		String line;
		boolean readLocal = false;
		String appsPath = "/apps/Vantage/";	
		localPath = findAppBaseDir();
		BufferedReader in = null;
		
		// Read <base dir>/apps/Vantage/Apps.txt if it exists
		try 
		{
			FileReader fr = new FileReader(localPath + appsPath + "Apps.txt");
			in = new BufferedReader(fr);			
		} catch (FileNotFoundException e) {
			// With no Apps.txt, only the records read from the tracker remain.
			return;
		}
		
		try
		{		
			while ( (line = in.readLine()) != null)
			{
				// Each line needs four comma-separated fields: name, version, quoted file names
				// and an option, e.g. App, 1.0, "x.jar", LOADFIRST=TRUE.
				StringTokenizer st = new StringTokenizer(line, ",");
				appName = st.nextToken().trim();
				appVersion = st.nextToken().trim();
				appFiles = st.nextToken().trim();
				appOptions = st.nextToken().trim();
				StringTokenizer st1 = new StringTokenizer(appFiles, " ");
				int nFiles = st1.countTokens();
				String[] arr1 = new String[nFiles];
				for (int i = 0; i < nFiles; i++) 
				{
					// File names are quoted; take the text up to the closing quote
					String token = st1.nextToken().trim();
					// Local file names are stored under the /apps/Vantage/ prefix, e.g. "x.jar"
					// becomes /apps/Vantage/x.jar.
					arr1[i] = appsPath + token.substring(1, token.indexOf('"', 1));
				}
				st1 = new StringTokenizer(appOptions, "=");
				String name = st1.nextToken().trim();
				name = name.toUpperCase(Locale.ENGLISH);
				if(name.equals("LOADFIRST")) 
				{
					String result = st1.nextToken().trim();
					result = result.toUpperCase(Locale.ENGLISH);
					if(result.equals("TRUE")) {
						readLocal = true;
					} else {
						readLocal = false;
					}
				} else {
					readLocal = false;
				}
				// Add new apps into the array list or update the files and readlocal
				// flag if the app already exists
				int j;
				// Only the first record with the same name is updated; its tracker file list in
				// slot 0 is kept.
				for (j = 0; j < appRecs.size(); j++)
				{					
					AppRec  ar = (AppRec)appRecs.get(j);					
					if (appName.equals(ar.appName) )
					{
						ar.readFromLocal = readLocal;
						ar.jarFileName[1] = arr1;						
						break;					
					}						
				}
				// If the app was not found in the array list add it...
				if(j == appRecs.size())
				{
					// A purely local app has no tracker file list; slot 0 stays null.
					Object[] arr3 = new Object[2];
					arr3[1] = arr1;								

					AppRec ar = new AppRec(appName, appVersion, arr3, readLocal);	
					appRecs.add(ar);
				}
			}
			in.close();
		} catch (FileNotFoundException e1) {			
		} catch (IOException e2) {			
		}			
	}

	/**
	 * Find the base directory for tracker applications.
	 * 
	 * @return						The base dir; or null if not found
	 */
	private String findAppBaseDir()
	{
		String path = "";
		String token = "";
		String nextToken = "";
		int i = 0;
		int k = 0;
		// Class path entries are split on ';' and '\\'. The result uses '/' and drops the trailing
		// one, e.g. C:\t\lib\tracker.jar gives C:/t/lib.
		StringTokenizer st2 = new StringTokenizer(System.getProperty("java.class.path"), ";");
		k = st2.countTokens();
		for (i = 0; i < k; i++) 
		{
			path = st2.nextToken().trim();
			StringTokenizer st3 = new StringTokenizer(path, "\\");
			int k2 = st3.countTokens();
			// Find the directory path for the Apps by looking for TRACKER.JAR
			path = token = "";
			for (int j = 0; j < k2; j++) 
			{
				token = st3.nextToken().trim();
				if (token.toUpperCase(Locale.ENGLISH).equals("TRACKER.JAR")) 
				{
					path = path.substring(0, path.length()-1);
					return path;
				} else {
					path += token + "/";				}
			}	
		}
		return null;
	}

	/**
	 * Clear the application records unless an application is running.
	 */
	private void clearIdleApps() throws TrackerException {
		// All or nothing: if any app is running, nothing is cleared.
		if (appRecs.size() == 0) return;
		for (int i = 0; i < appRecs.size(); i++) 
		{
			AppRec ar = (AppRec)appRecs.get(i);
			/* Refuse if any app is running */
			if (ar.isSet())	throw new InterfaceBusyException("Application running");
		}
		appRecs.clear();
		return;
	}

	/**
	 * Find a cached application capabilities record.
	 * 
	 * @param appName			Name of the application class
	 * @return								The corresponding app record
	 */
	private AppRec findAppRec(String appName) throws TrackerException 
	{
		int i, j;	
		AppRec recMatch = null;	
		for ( i = 0 ; i < appRecs.size() ; i++ )
		{
			AppRec ar = (AppRec)appRecs.get(i);
			if (appName.equals(ar.appName) )
			{
				// Continue searching for a matching app with readFromLocal == true
				for (j = i + 1 ; j < appRecs.size() ; j++)
				{
					AppRec arTemp = (AppRec)appRecs.get(j);
					if (appName.equals(arTemp.appName) )
					{
						if (arTemp.readFromLocal)
						{
							// Take over the local flag
							ar.readFromLocal = arTemp.readFromLocal;
						}
						break;
					}
				}
				return ar;
			}
		}
		throw new ApplicationFailedException("Unknown application name");
	}

	public void modifyApplication(String appName, String parameters) throws TrackerException {
		synchronized (this) {
			AppRec ar = findAppRec(appName);
			// Does nothing if the application is not running.
			if (ar.isSet()) ar.app.modifyParameters(parameters);
		}
	}

	public TrackerApp stopApplication(String appName) throws TrackerException
	{
		return stopApplication(appName, true);
	}

	private void stopAppRec(AppRec ar)
	{
		// The app is stopped before its record is cleared; the shared pointing record is then
		// cleared too.
		ar.app.stop();
		ar.clear();
		syncPointingApp(null);
	}

}
