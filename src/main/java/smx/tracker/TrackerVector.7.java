package smx.tracker;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerVector implements TrackerInterface 
{
    private Ftp _$11719 = null;
    private boolean _$11734 = false;
    private DatagramSocket _$11735 = null;
    private JarClassLoader _$11778 = null;
    /**
     * Keys are jar names as Strings and values JarFile objects, as getJarFile casts them.
     */
    private Map _$11779 = Collections.synchronizedMap(new HashMap(500));
    boolean generalVideoFlag = false;
    boolean videoInProgress = false;
    private VideoCfg _$12874 = null;
    private Socket _$12878;
    private ServerSocket _$12879;
    private InputStream _$12880;
    private DataInputStream _$12881;
    /**
     * Set only when all four spec statuses read zero.
     */
    private boolean _$12195 = false;
    /**
     * The four spec values stay 0.0 until loaded; the ADM pair at 0.0 marks them as not yet read.
     */
    private double _$12196 = 0.0;
    private double _$12197 = 0.0;
    private double _$12200 = 0.0;
    private double _$12201 = 0.0;
    
    /**
     * The tolerance is scaled by the length of the first argument, which checkAngularAccuracyError
     * fills with the actual point. The difference is first minus second, and its magnitude is the
     * same either way.
     */
    private MPEResultsData _$12174(double[] referenceSphericalRFVec,
			   					   double[] actualSphericalRFVec)
    	throws TrackerException
    {
    	double measuredAngleRad = 0.0;
    	double correctedMPETop = 0.0;
    	double correctedMPEBot = 0.0;
    	double ratio = 0.0;
    	boolean isWithinSpec = false;
    	
    	// difference of the two cartesian vectors
    	// X=x[0], Y=x[1], z=x[2]
    	double[] diffCart = new double[3];
    	diffCart[0] = referenceSphericalRFVec[0] - actualSphericalRFVec[0];
    	diffCart[1] = referenceSphericalRFVec[1] - actualSphericalRFVec[1];
    	diffCart[2] = referenceSphericalRFVec[2] - actualSphericalRFVec[2];
    	
    	// calculate displacement (error magnitude) of point in 3D
    	measuredAngleRad = _$12178(diffCart);
    	
    	// compute max allowable error (correct MPE)
    	correctedMPETop = _$12181(_$12178(referenceSphericalRFVec));
    	correctedMPEBot = correctedMPETop;
    	
    	// calculate percent of the allowable error using measured error (error magnitude)
    	//           and allowed error - tolerance = correctedMPEBot.
    	ratio = measuredAngleRad/correctedMPEBot;
    	// With a zero tolerance the ratio is Infinity, or NaN when the error is zero too, while
    	// isWithinSpec still follows this comparison. An error of 0.03 against a tolerance of 0.04
    	// gives ratio 0.75, within spec.
    	if (measuredAngleRad <= correctedMPEBot)
    	{
    		isWithinSpec = true;
    	}
    	MPEResultsData results;
    	results = new MPEResultsData(measuredAngleRad, correctedMPETop, ratio, isWithinSpec);
    	return(results);
    }
    
    public MPEResultsData checkAngularAccuracyError(SimplePointPairData position)
    	throws TrackerException
    {
    	// Rotation Angles:
    	double[] referenceSphericalRFVec = position.getSecondPoint();
    	double[] actualSphericalRFVec = position.getFirstPoint();
    	
    	// Convert to cartesian
    	_$12184(referenceSphericalRFVec);
    	_$12184(actualSphericalRFVec);
		// Call _$12174 passing vectors in cartesian coordinates
    	return (_$12174(actualSphericalRFVec, referenceSphericalRFVec));

    }
    
    public MPEResultsData checkADMAgainstIFM(SimplePointPairData position)
    	throws TrackerException
    {
    	double[] referenceSphericalRFVec = position.getSecondPoint();
    	double[] actualSphericalRFVec = position.getFirstPoint();
    	// Note that we are checking radius not 3D vector position
    	return(_$12169(actualSphericalRFVec[2],referenceSphericalRFVec[2]));
    }
       
    
    private double _$12178(double[] vec)
    {
    	return(Math.sqrt(vec[0]*vec[0] + vec[1]*vec[1] + vec[2]*vec[2]));
    }
    
    /**
     * Converts in place, with ver measured from the vertical axis. hor 0, ver pi/2 and rad 2 give
     * (2, 0, 0); ver 0 gives (0, 0, rad).
     */
    private void _$12184(double[] sphericalVec)
    // Spherical coordinates are x[0] = horizontal angle (azimuth)
    //                           x[1] = vertical angle (zenith)
    //                           x[2] = radius

    {

    	double hor = sphericalVec[0];	// azimuth
    	double ver = sphericalVec[1];	// zenith
    	double rad = sphericalVec[2];
    	double sZen = 0.0;
   
        sZen = Math.sin(ver);

        sphericalVec[0] = rad * Math.cos(hor) * sZen;
        sphericalVec[1] = rad * Math.sin(hor) * sZen;
        sphericalVec[2] = rad * Math.cos(ver);

    }
    
    public boolean isSelfCompensationNoUICapable()
    	throws TrackerException
    {
    	// A TrackerException from finding the application record propagates; only loading failures
    	// return false.
    	String appName = "CompIT";
    	// Get AppRec for the compensation application.
    	AppRec appRec = _$11928(appName);
    	Class compClass = null;
    	
    	try {
			// Load the compensation class from its jar file.
			_$11778.setAppName(appName);
			compClass = _$11778.loadClass(appRec.fullQualifiedName);
			return(_$12191(compClass));
    	} catch (FtpException e) {
    		return false;
    	} catch (TrackerException|ClassNotFoundException e) {
    		return false;
    	}
    }   	
    
	private boolean _$12191(Class compClass)
	{
		try {
			Class base = compClass.getSuperclass();
			// A null parameter-type array means a public no-argument method. It is looked up on
			// the superclass; a missing superclass or any load error gives false.
			base.getMethod("isSelfCompNoUICapable", null);
			return true;
		} catch (Exception e) {
			PrintException.print(e);

		} catch (Error e) {
			PrintException.print(e);

		}
		return false;
	}

	public void changeAirTemperatureToHardware()
		throws TrackerException
	{
		DataTag tag[] = new DataTag[1];
		Object parm[] = new Object[1];
		
		tag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
		parm[0] = new Long(1);
		writeOneTimeData(tag, parm);
		return;
	}

	public void changeAirPressureToHardware()
		throws TrackerException
	{
		DataTag tag[] = new DataTag[1];
		Object parm[] = new Object[1];
		
		tag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
		parm[0] = new Long(1);
		writeOneTimeData(tag, parm);
		return;
	}
	
	public void changeHumidityToHardware()
		throws TrackerException
	{
		DataTag tag[] = new DataTag[1];
		Object parm[] = new Object[1];
		
		tag[0] = new DataTagUnsigned32("weather.config.humidity.source");
		parm[0] = new Long(1);
		writeOneTimeData(tag, parm);
		return;
    }

    public void changeAirTemperatureToManual(double temperature)
    	throws TrackerException
    {
		DataTag tag[] = new DataTag[2];
		Object parm[] = new Object[2];
		
		// Bounds are inclusive: -20 and 60 are accepted.
		if ((temperature > 60.0) || (temperature < -20.0))
		{
			throw (new TrackerException("Air Temperature value is out of bounds"));
		}
		
		tag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
		tag[1] = new DataTagDouble("weather.config.air_temperature.manual");
		// Source 2 is written together with the manual value in one call; the hardware setters
		// write source 1 alone.
		parm[0] = new Long(2);
		parm[1] = new Double(temperature);
		writeOneTimeData(tag, parm);
		return;
    }

    public void changeAirPressureToManual(double pressure)
    	throws TrackerException
    {
		DataTag tag[] = new DataTag[2];
		Object parm[] = new Object[2];
		
		if ((pressure > 900.0) || (pressure < 225.0))
		{
			throw (new TrackerException("Air Pressure value is out of bounds"));
		}

		tag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
		tag[1] = new DataTagDouble("weather.config.air_pressure.manual");
		parm[0] =  new Long(2);
		parm[1] = new Double(pressure);
		writeOneTimeData(tag, parm);
		return;
    }
    
    public void changeHumidityToManual(double humidity)
    	throws TrackerException
    {
		DataTag tag[] = new DataTag[2];
		Object parm[] = new Object[2];
		
		if ((humidity > 100.0) || (humidity < 0.0))
		{
			throw (new TrackerException("Humidity value is out of bounds"));
		}

		tag[0] = new DataTagUnsigned32("weather.config.humidity.source");
		tag[1] = new DataTagDouble("weather.config.humidity.manual");
		parm[0] =  new Long(2);
		// Humidity is given in percent and written as a fraction, so 45 becomes 0.45.
		parm[1] = new Double(humidity/100.0);
		writeOneTimeData(tag, parm);
		return;
    }
    
    public void changeLedState(int led, int rate)
    	throws TrackerException
    {
    	String idStr = "triad";
    	String colorStr = "";
    	String rateStr = "";
    	switch (led)
    	{
    	case 0: // Yellow
    		colorStr = "yellow";
    		break;
    	case 1: // Blue
    		colorStr = "blue";
    		break;
    	case 2: // Both
    		colorStr = "blue yellow";
    		break;
    	// An unknown led or rate leaves its part empty and the command is still sent. Led 2 with
    	// rate 3 sends "led triad blue yellow 5".
    	default:
    		break;
    	}
    	
    	switch (rate)
    	{
    	case 0: // Off
    		rateStr = "0";
    		break;
    	case 1: // Slow
    		rateStr = "1";
    		break;
    	case 2: // Medium
    		rateStr = "2";
    		break;
    	case 3: // Fast
    		rateStr = "5";
    		break;
    	case 4: // Continuous
    		rateStr = "15";
    		break;
    	default:
    		break;
    	}
    	String command = "led " + idStr + " " + colorStr + " " + rateStr;
    	// 3 min timeout
    	trackerCommand(command, 180000);
    }
    
    private void _$12740() throws TrackerException
    {
    	DataTag[] temperatureId = { new DataTagDouble("case_temperature.16.reading.value") };
    	try {
    		readOneTimeData(temperatureId);
    	} catch ( TrackerException ex ) {
    		// Any failure to read case temperature sensor 16 is reported as a mismatched tracker
    		// type.
    		throw new ConnectFailedException("Tracker type specified and tracker being connected to are not same");
    	}
    }
        
    public void startVideo(VideoCfg vCfg)
        throws TrackerException
    {
        // Start the video stream with FTP only.
        _$12867(vCfg, true);
    }
    
    private synchronized void _$12867(VideoCfg vCfg, boolean status)
        throws TrackerException
    {
    	int i;
    	
    	// Assume anything can happen and will potentially 
    	// get a TrackerException for any of the statements.
    	
		// do a video request with FTP
        _$11996();

        i = _$12870(_$11719);
        // The flags are set only after reply 222, so a failed start leaves video marked as
        // stopped.
        if (i != 222)
        	throw (_$11997(_$11719, i));
        generalVideoFlag = status;
    	videoInProgress = true;
    }

    private void _$12871() throws InterfaceBusyException, NotConnectedException 
    {
    	// Checks run in this order, so a disconnected tracker is reported as not connected even
    	// while busy.
    	if (!_$10692())
    		throw (new NotConnectedException());
    	
        if (_$11734)
            throw (new InterfaceBusyException("Command in progress"));
        
        if (videoInProgress)
            throw (new InterfaceBusyException("Videoin progress"));
    }

    private void _$12872(Ftp ftp, VideoCfg cfg, String command) throws TrackerException
    {
    	int i;
    	TrackerException te = null;
    	
    	try {
	    	i = ftp.sendStart(command);
			if (i != 150)
				throw (_$11997(ftp, i));
    	} catch (FtpException e) {
    		throw (_$11998(e));
    	}
    	
    	try {
    		try {
		    	ftp.sendLine("frmrate="+cfg.getFrameRate());
		    	ftp.sendLine("imgwdth="+cfg.getImageWidth());
		    	ftp.sendLine("imght="+cfg.getImageHeight());
		    	ftp.sendLine("camera="+cfg.getCameraInUse());
    		} catch (FtpException e) {
    			te = _$11998(e);
    		}
    	} finally {
    		try {
    			// sendEnd runs even when sending a line failed, so the transfer is always closed.
    			// The first recorded error is the one thrown. Start must answer 150 and end 226.
    			i = ftp.sendEnd(10000);
    			if (i != 226 && te == null)
    				te = _$11997(ftp, i);
    		} catch (FtpException e) {
    			if (te == null)
    				te = _$11998(e);
    		}
    	}
    	if (te != null)
    		throw(te);
    }
    
    private int _$12873(Ftp ftp) throws TrackerException
    {
    	try {
    		_$11735 = new DatagramSocket();
    		_$11735.setSoTimeout(5000);
    		
    		// Get the IP address.
    		byte[] lbytes = ftp.getIPAddress().getAddress();
    		
    		// Get the local port.
    		int localPort = _$11735.getLocalPort();
    		
    		// Convert each byte to an unsigned value.
    		int[] ubytes = new int[4];
    		for (int loop = 0; loop < 4; ++loop)
    		{
    			ubytes[loop] = (int) lbytes[loop];
    			// Java bytes are signed; adding 256 turns -64 back into octet 192.
    			if (ubytes[loop] < 0) ubytes[loop] += 256;
    		}
    		
    		// Address and port go out as six comma-separated decimals: four IPv4 octets, then the
    		// port's high and low byte. Port 50000 gives 195,80. Only the first four address bytes
    		// are read, so the link must be IPv4.
    		String aString = "video " + ubytes[0] + "," + ubytes[1] + "," + ubytes[2] + "," +
    						 ubytes[3] + "," + (localPort / 256) + "," + (localPort % 256);

    		int responseCode = ftp.command(aString, 10000);
    		
    		return responseCode;
    	} catch (SocketException e) {
    		// The datagram socket is closed only when socket setup fails; otherwise it stays open
    		// in the field.
    		if (_$11735 != null) _$11735.close();
    		throw (new CommunicationException("video data exception"));
    	} catch (FtpException e) {
    		throw (_$11998(e));
    	}
    }
    
    /**
     * Configuration is sent only when it differs from the last one kept. A new VideoCfg built from
     * cfg's fields is stored for the next comparison.
     */
    private void _$12875(VideoCfg cfg, Ftp ftp, String command)
    	throws TrackerException
    {
    	if (!_$12874.equals(cfg))
    		_$12872(ftp, cfg, command);
    	_$12874 = new VideoCfg(cfg.getFrameRate(), cfg.getImageWidth(), cfg.getImageHeight(), cfg.getCameraInUse());
    }
    
    public synchronized void stopVideo()
        throws TrackerException
    {
    	// Call throwing method.
    	_$12876(true);
    }
    
    private void _$12877() throws TrackerException 
    {
    	// An IOException from any close skips the closes after it and leaves all four fields set.
    	try {
			// The input streams exist only after video data has been read.
			if (_$12878 != null) _$12878.close();
			if (_$12879 != null) _$12879.close();
			if (_$12880 != null) _$12880.close();
			if (_$12881 != null) _$12881.close();
			
			_$12878 = null;
			_$12879 = null;
			_$12880 = null;
			_$12881 = null;
		} catch (IOException e) {
			throw (new TrackerException("Failed to close Video Sockets"));
		}
    }
    
    private synchronized void _$12876(boolean flag)
        throws TrackerException
    {
    	if (!_$10692())
    		throw (new NotConnectedException());
    	
    	// Stop the video stream if it is running.
    	if (videoInProgress) {
    		try {
	    		_$11719.command("video", 10000);
	            // Flags are cleared before the sockets are closed, so video counts as stopped even
	            // if closing fails.
	            videoInProgress = false;
	            generalVideoFlag = false;
	            _$12877();
	    	} catch (FtpException e) {
	    		throw (_$11998(e));
	    	}
    	}
    }
    
    private int _$12870(Ftp ftp) throws TrackerException 
    {
    	// A data connection is opened only when none exists and no stream runs. Otherwise the call
    	// fails as busy without contacting the tracker.
    	if (null == _$12878 && !videoInProgress)
    	{
	    	try {
		    	int[] ubytes = new int[4];
		    	int localPort;
	
				// Port 0 takes any free local port; a backlog of 1 admits the tracker's single
				// connection.
				_$12879 = new ServerSocket(0, 1);
			
	    		// Get the IP address.
	    		byte[] lbytes = ftp.getIPAddress().getAddress();
	    		
				// Convert each byte to an unsigned value.
	    		for (int loop = 0; loop < 4; ++loop)
	    		{
	    			ubytes[loop] = (int) lbytes[loop];
	    			if (ubytes[loop] < 0) ubytes[loop] += 256;
	    		}
	    		localPort = _$12879.getLocalPort();

	    		String aString = "video " + ubytes[0] + "," + ubytes[1] + "," +
				 ubytes[2] + "," +  ubytes[3] + "," + (localPort / 256) +
				 "," + (localPort % 256);
	    		 
	    		int responseCode;
	    		responseCode = ftp.command(aString, 10000);
	    		 
	 			try {
	 				// The tracker must connect back within 10 seconds of the command, or setup
	 				// fails.
	 				_$12879.setSoTimeout(10000);
	 				_$12878 = _$12879.accept();
	 				_$12878.setReceiveBufferSize(65536);
	 				return (responseCode);
	 			} catch (IOException e) {
	 				throw (new TrackerException("video problem"));
	 			}
			} catch (Exception e) {
				// Every failure, including the accept timeout, is rethrown as a plain
				// TrackerException carrying the original message.
				PrintException.print(e);
				throw(new TrackerException(e.getMessage()));
			}
    	}
    	throw ( new InterfaceBusyException("Video data transmission in progress") );
    }
        
    /**
     * Returns null, not an empty array, when no video is running.
     */
    public VideoData[] readVideoData() throws TrackerException {
    	VideoData videoData[] = null;
    	Long time = null;
    	ByteBuffer byteBuffer = null;
    	int bytesRead = 0;
    	int bytesToRead = 0;
    	int dataType = -1;
    	
    	// If no video data ignore call...
    	if (false == videoInProgress)
    		return(videoData);
    	
    	// A NullPointerException here means the video stream was stopped meanwhile.
    	try {
    		// If not done, create the input stream and the data input stream.
	    	if ( (null == _$12880) && (null == _$12881) ) {
	    		_$12880 = _$12878.getInputStream();
	    		_$12881 = new DataInputStream(_$12880);
	    	}
	
			// Wait until video data is available.
	    	int retries = 0;
	    	int bytesAvailable = 0;
	    	boolean timeout = false;
	    	// Polls every 100 ms, up to 100 times (about 10 seconds), before reporting no data.
	    	do {
	    		// Check how much data is available.
	    		bytesAvailable = _$12881.available();
	    		if (bytesAvailable > 0) break;
	
	    		// Give up after 100 tries.
	    		if (++retries >= 100) timeout = true;
	
	    		// Give other threads a chance to run.
	    		try {
	    			Thread.currentThread().sleep(100);
	    		} catch (InterruptedException e) {
	    		}
	    		
	    	} while (!timeout);
	       	
	    	// Report that no data is available.
	    	if (bytesAvailable <= 0)
	    	{
	    		throw ( new NoDataAvailableException() );	
	    	}

	    	// Read the video packet header.
	    	bytesRead = 0;
	    	int count = 0;
	    	Long dataSize = null;
	    			
	    	bytesToRead = 0;
	    	videoData = null;
	    	byte[] binaryArray = null;
	
	    	Runtime rt = Runtime.getRuntime();
	    	long maxAvailableMem = rt.maxMemory();
	    	long totMem = rt.totalMemory(); 
	    	long freeMem = rt.freeMemory();
	    	
	    	// Loop looking for a type.
	    	while(true)
	    	{
	    		// Markers are searched one 4-byte word at a time and unknown words are dropped, so
	    		// reading resumes at the next recognized marker. Long.toHexString gives no leading
	    		// zeros and the compare ignores case. The last two markers both yield target data.
	    		// Header words are big-endian unsigned 32-bit values.
	    		Long dataType1 = new Long(_$12881.readInt() & 0xFFFFFFFFL);
	    		String eString = Long.toHexString(dataType1);
    	
	    		if (eString.equalsIgnoreCase("12345678") == true)
	    			dataType = VideoData.VIDEO_TYPE;
	    		else if (eString.equalsIgnoreCase("12345679") == true)
	    			dataType = VideoData.TARGET_TYPE;
	    		else if (eString.equalsIgnoreCase("1234567A") == true)
	    			dataType = VideoData.TARGET_TYPE;
	    		else
	    			continue;
	    		break;
	    	};
	    	
	    	// Get the size of the video data.
	    	dataSize = new Long(_$12881.readInt() & 0xFFFFFFFFL);
	    	if (dataType == VideoData.VIDEO_TYPE)
	    		count = 0;
	    	
	    	// Read the timestamp.
	    	time = new Long(_$12881.readInt() & 0xFFFFFFFFL);
	    	
	    	// Allocate space for data to be read, within the memory the VM can still provide.
	    	long packetSize = dataSize.longValue();
	    	// Free heap is estimated as maxMemory minus memory in use. A packet larger than that,
	    	// or than an int can hold, is refused before allocation.
	    	if (packetSize > Integer.MAX_VALUE || packetSize > maxAvailableMem - (totMem - freeMem))
	    		throw (new IOException("Video packet size out of range"));
	    	int size = (int)packetSize;
	    	byteBuffer = ByteBuffer.allocate(size);
	
	    	bytesToRead = (int)(dataSize.longValue()  - bytesRead);
	    	binaryArray = byteBuffer.array();
	    	do {
	    		int chunk;
	    		if (bytesToRead > 1200) {
	    			// At most 1200 bytes per read. A read may return fewer, so the loop runs until
	    			// the declared size is reached, and end of stream fails the packet.
	    			chunk = _$12881.read(binaryArray, bytesRead, 1200);
	    		} else {
	    			chunk = _$12881.read(binaryArray, bytesRead, bytesToRead);
	    		}
	    		// The stream ended before the packet was complete.
	    		if (chunk < 0)
	    			throw (new IOException("End of video stream"));
	    		bytesRead += chunk;
	    		bytesToRead = (int)(dataSize.longValue() - bytesRead);  			
	    	} while(bytesRead < dataSize.longValue());
	    	// ISO-8859-1 maps each byte to exactly one char, so the text keeps the packet's byte
	    	// positions.
	    	Charset cs = Charset.forName("ISO-8859-1");
	    	CharBuffer cb = cs.decode(byteBuffer);
	    	String string = null;
	    	if (dataType == VideoData.TARGET_TYPE)
	    	{
	    		string = new String (cb.array());
	    	}
	    	videoData = new VideoData[1];
	    	videoData[0] = new VideoData(0.0, binaryArray, cb.array(), dataType, dataSize, time);
	    	byteBuffer.clear();
	    	
	    	if (((int)bytesRead - (int)dataSize.longValue()) == 0 && bytesToRead != 0)
	    	{
	    	}
    	} catch (IOException e) {
    		throw (new TrackerException("Video IO Exception"));
    	} catch (NullPointerException e) {
    		// A concurrent stop clears the fields, which shows up as a null stream. The message
    		// depends on whether video is still marked as running.
    		if (videoInProgress) {
    			throw (new TrackerException("Video Socket Null Exception"));
    		} else {
    			PrintException.print(e);
    			throw (new TrackerException("Video already stopped. No Video to show."));
    		}
    	} 
    	
    	return(videoData);
    }
    
    JarFile getJarFile(String appName)
    {
    	if (null != _$11779 && !_$11779.isEmpty())
    	{
    		// Find the jar whose name ends with the application name.
    		Object[] keys = _$11779.keySet().toArray();
    		for (int i = 0; i < keys.length; ++i)
    		{
    			// Matches by name suffix, case-insensitive under Locale.ENGLISH so the default
    			// locale cannot change the result. When several names match, HashMap order
    			// decides, which is unspecified.
    			if (((String)keys[i]).toLowerCase(Locale.ENGLISH).endsWith(appName.toLowerCase(Locale.ENGLISH)))
    				return (JarFile)_$11779.get(keys[i]);
    		}
    		return null;
    	}
    	return null;
    }
    
    public void changeGestureState(boolean gr)
	    throws TrackerException
	{
	    String command = "gesture_ctrl ";
	    command += (gr ? "on" : "off");
	    
    	// 6 sec max timeout
	    trackerCommand(command, 6000);
	}

    public boolean gestureRecognitionOn()
		throws TrackerException
	{
	      DataTag[] id = new DataTag[1];
	      id[0] = new DataTagUnsigned32("target_camera.gesture_mode");
	      Object[] val = readOneTimeData(id);		
	      int val2 = ((Long)val[0]).intValue();
	      // Only gesture mode 1 counts as on.
	      return ( val2 == 1 );
	}
    
    public boolean wirelessCapable()
	    throws TrackerException
	{
	    DataTag[] st = { new DataTagUnsigned32("system.serial_type.value") };
	    Object[] val = readOneTimeData(st);
	    // Bit 0 flags wireless, bit 2 video and bit 3 gestures; a value of 0x0D reports all three.
	    int val2 = ((Long)val[0]).intValue();
	    
	    // Get the wireless serial type flag...
        if ( (val2 & 0x01) == 0 ) 
     		 return false;
        
		return true;
	}

    public boolean videoCapable()
	    throws TrackerException
	{
	    DataTag[] st = { new DataTagUnsigned32("system.serial_type.value") };
	    Object[] val = readOneTimeData(st);
	    int val2 = ((Long)val[0]).intValue();
	    
	    // Get the video serial type flag...
        if ( (val2 & 0x4) == 0 ) 
     		 return false;
        
		return true;
	}

    public boolean gesturesCapable()
	    throws TrackerException
	{
	    DataTag[] st = { new DataTagUnsigned32("system.serial_type.value") };
	    Object[] val = readOneTimeData(st);
	    int val2 = ((Long)val[0]).intValue();
	    
	    // Get the gesture serial type flag...
        if ( (val2 & 0x8) == 0 ) 
     		return false;

		return true;
	}

    public void searchUsingCamera()
    throws TrackerException
{
	    // Check if video stops or not available...
	    if (!videoCapable())
	        throw (new TrackerException("Video disabled. Camera search not supported"));	
	    
	    // Create a string for storing messages
	    String s;
	    
	    //Read x an y Camera values
	    DataTag[] st = { new DataTagDouble("target_camera.diag.center_smr.x.value"),
	    		new DataTagDouble("target_camera.diag.center_smr.y.value"),
	    		new DataTagUnsigned32("target_camera.diag.tgt_count.registered") };
	    Object[] val = null;
	    
	    double x = 0D;
	    double y = 0D;
	    int retries = 0;
	    long regCount = 0;
	    // Up to three reads one second apart. A target needs non-NaN, nonzero x and y and at least
	    // one registered target, so a target exactly on an axis counts as none.
	    for (retries = 0; retries < 3; ++retries)
	    {
	    	val = readOneTimeData(st);
	    	x = ((Double)val[0]).doubleValue();
	    	y = ((Double)val[1]).doubleValue();
	    	regCount = ((Long)val[2]).longValue();
	    
	    	// Make sure we have a target.
	    	if (Double.isNaN(x) == false && Double.isNaN(y) == false)
	    		if (x != 0 && y != 0 && regCount >= 1)
	    			break;
	    	try { Thread.sleep(1000); } catch (InterruptedException e) {}
	    }
	    
	    // Double check to make sure.
	    if (retries == 3) throw new TrackerException("No target in field of view");
	
	    // Create a force_gesture
	    int timeout = 10000; 
	    s = "finding targets @(" + x + ", " + y + ")";
	    _$10160(s);
	    trackerCommand("force_gesture  "+x+" "+y, timeout); 
	    
	    // Wait 2s into the gesture command, then poll for the target over the timeout.
	    try { Thread.sleep(2000); } catch (InterruptedException e) {}
	    int tcount = 10;
	    // After a 2 s pause come ten checks 1 s apart (10000 / 10), then a final check, about 12 s
	    // in all.
	    for (int trys = 0; trys < tcount; ++trys)
	    {
	    	if (targetPresent()) return;
		    try { Thread.sleep(timeout/tcount); } catch (InterruptedException e) {}
	    }
	    if (!targetPresent())
	    	throw new TrackerException("Cameras failed to find target");	
}
    
    private boolean _$12745()
       throws TrackerException
    {
    	DataTag [] id1 = new DataTag[1];
    	DataTag [] id2 = new DataTag[4];
    	
    	id2[0] = new DataTagUnsigned32("servo.motor_state.current");
    	id2[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
    	id2[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
    	id2[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
    	Object[] val = readOneTimeData(id2);
    	// Motor state must be exactly 1, the PSD status must have bit 0x20 clear, and both encoder
    	// statuses must have bits 0x01 and 0x20 clear.
    	if (((Long)val[0]).longValue() != 1) {
    		return false;
        }
    			
    	if (0 != (((Integer)val[1]).intValue() & 0x20))
    	{
    		return false;
    	}
    			
    	if (0 == ( 1 & ((Integer)val[2]).intValue()) && (0 == (0x20 & ((Integer)val[2]).intValue())) 
    		&& 0 == ( 1 & ((Integer)val[3]).intValue()) && (0 == (0x20 & ((Integer)val[3]).intValue())))
    	{ 
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    private void _$12928() 
     	throws TrackerException	
    {
      	// Values are fetched only while both ADM values are 0.0. After one read with any nonzero
      	// ADM value, a bad status is never re-read and every later call throws. If the device
      	// reports both as 0.0, the read repeats on every call.
      	Object[] id4; 
      	  	      	
  	// Read the specification values only while none are loaded.
  	if ( (0.0 == _$12196) && (0.0 == _$12197) )
  	{
		DataTag id[] = new DataTag[8];
		
			id[0] = new DataTagDouble("system.spec.adm.offset.value");
			id[1] = new DataTagUnsigned16("system.spec.adm.offset.status");
			id[2] = new DataTagDouble("system.spec.adm.scale.value");
			id[3] = new DataTagUnsigned16("system.spec.adm.scale.status");
			id[4] = new DataTagDouble("system.spec.transverse.offset.value");
			id[5] = new DataTagUnsigned16("system.spec.transverse.offset.status");
			id[6] = new DataTagDouble("system.spec.transverse.scale.value");
			id[7] = new DataTagUnsigned16("system.spec.transverse.scale.status");
			
			id4 = readOneTimeData(id);
			if (null != id4)
			{
				int i = 0;
				_$12196 = ((Double)id4[i++]).doubleValue();
				int admOffsetStatus = ((Integer)id4[i++]).intValue();

				_$12197 = ((Double)id4[i++]).doubleValue();
				int admScaleStatus = ((Integer)id4[i++]).intValue();

				_$12200 = ((Double)id4[i++]).doubleValue();
				int transverseOffsetStatus = ((Integer)id4[i++]).intValue();

				_$12201 = ((Double)id4[i++]).doubleValue();
				int transverseScaleStatus = ((Integer)id4[i++]).intValue();
				if ( (0 == admOffsetStatus) && (0 == admScaleStatus) 
					&& (0 == transverseOffsetStatus) && (0 == transverseScaleStatus))
				{
					_$12195 = true;
				}
			}
  	}
		
     	if (false == _$12195)
     		throw (new InternalTrackerException());
    }
    
    private double _$12173(double vectorLength)
    	throws TrackerException
    {
    	_$12928(); 
	    // ADM tolerance grows linearly with range and is not doubled: offset 0.01, scale 0.001 at
	    // length 10 give 0.02.
	    return _$12196 + (vectorLength * _$12197);
    }

    private double _$12181(double vectorLength)
    	throws TrackerException
    {
    	double correction = 0;
    	_$12928();
    	
    	// Transverse tolerance is twice offset plus length times scale: offset 0.01, scale 0.001
    	// and length 10 give 2 * (0.01 + 0.01) = 0.04.
    	correction = 2.0 * (_$12200 + (vectorLength * _$12201));
    	return correction;
    }

    private Class _$12931()
    	throws TrackerException
    {
    	String appName = "CompIT";
    	// Get AppRec for the compensation application.
    	AppRec appRec = _$11928(appName);
    	Class compClass = null;
    	
    	try {
			// Load the compensation class from its jar file.
			_$11778.setAppName(appName);
			compClass = _$11778.loadClass(appRec.fullQualifiedName);
			// Any loading failure becomes InternalTrackerException.
			compClass.getSuperclass();
    	} catch (Exception e) {
    		throw (new InternalTrackerException());
    	}
    	return(compClass);
    }   	
    
	public boolean isQuickCompensationNoUICapable()
		throws TrackerException
	{
		try {
			Class compClass = _$12931();
			// This method is looked up on the loaded class itself, not its superclass. Any
			// failure, including loading, returns false.
			compClass.getMethod("isQuickCompNoUICapable", null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isAACNoUICapable()
		throws TrackerException
	{
		try {
			Class compClass = _$12931();
			compClass.getMethod("isAACNoUICapable", null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
