package smx.tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

/**
 * Tracker communication class for Cypher command set interface.
 */
public class TrackerCypher implements TrackerInterface {
	/**
	 * Ftp session.  Null if not yet connected.
	 */
	private Ftp ftp = null;
	
	/**
	 * Current background measurement indices.
	 */
	private int[] bkndIndices = null;
	
	/**
	 * Current background measurement read busy status.
	 */
	private boolean bkndReadBusy = false;
	
	/**
	 * Measurement kind flag of the current background measurement.
	 */
	private boolean bkndMeasureFlag = false;
	
	/**
	 * Current background measurement filter.
	 */
	private Filter bkndFilter = null;
	
	/**
	 * Factory background measurement indices.
	 */
	private int[] factoryIndices = null;
	
	/**
	 * Factory background measurement read busy status.
	 */
	private boolean factoryReadBusy = false;
	
	/**
	 * Measurement kind flag of the current factory background measurement.
	 */
	private boolean factoryMeasureFlag = false;
	
	/**
	 * Factory background measurement filter.
	 */
	private Filter factoryFilter = null;
	
	/**
	 * Socket for reading background data.
	 */
	private DatagramSocket bkndSocket = null;
	
	/**
	 * Socket for reading asynchronous messages, null if not enabled.
	 */
	private DatagramSocket asyncSocket = null;
	
	/**
	 * Socket for reading factory background data.
	 */
	private DatagramSocket factorySocket = null;
	
	/**
	 * Packet for reading background data.
	 */
	private DatagramPacket bkndPacket = null;
	
	/**
	 * Packet for reading asynchronous messages.
	 */
	private DatagramPacket asyncPacket = null;
	
	/**
	 * Packet for reading factory background data.
	 */
	private DatagramPacket factoryPacket = null;
	
	/**
	 * Buffer for reading background packet.
	 */
	private byte[] bkndBuffer = null;
	
	/**
	 * Buffer for reading asynchronous packet.
	 */
	private byte[] asyncBuffer = null;
	
	/**
	 * Buffer for reading factory background packet.
	 */
	private byte[] factoryBuffer = null;
	
	/**
	 * Reader for reading asynchronous packets, null if not enabled.
	 */
	private BufferedReader asyncReader = null;
	
	/**
	 * True iff asynchronous packet is reading.
	 */
	private boolean asyncReading = false;
	
	/**
	 * True iff asynchronous packet reading should be stopped.
	 */
	private boolean asyncStopping = false;
	
	/**
	 * True iff background measurement is running.
	 */
	private boolean bkndRunning = false;
	
	/**
	 * True iff factory background measurement is running.
	 */
	private boolean factoryRunning = false;
	
	/**
	 * Translation table for reading/parsing back history.
	 */
	private static final int[] DIAG_CODE_TYPES = {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
	
	/**
	 * Translation table for reading/parsing back history.
	 */
	private static final int[] CHANGE_TYPES = {0, 2, 1, 4, 3};
	
	/**
	 * Translation table for reading/parsing back history.
	 */
	private static final int[] STATUS_TYPES = {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22,
			23, 24};
	
	/***********************************/
	/* Background Measurement methods. */
	/***********************************/
	
	/**
	 * Reads numReturn data from the current background or factory background
	 * measurement, retrying while Ftp protocol errors occur.
	 *
	 * @param numReturn The number of data items to read.
	 * @param factoryBkndFlag True iff factory background assumed.
	 * @return Background data.
	 */
	private MeasureData[] readBkndMeasureData (int numReturn, boolean factoryBkndFlag) throws TrackerException {
		MeasureData[] measureData = null;
		boolean retry;
		do {
			// This sits outside the try on purpose. If the check throws, the busy flag was never
			// set, so releaseMeasureAccess must not run.
			checkMeasureAccess (true, factoryBkndFlag);
			retry = false;
			try {
				if (factoryBkndFlag) {
					measureData = readMeasureData (true, numReturn, factoryIndices, factoryFilter);
				}
				else {
					measureData = readMeasureData (false, numReturn, bkndIndices, bkndFilter);
				}
			}
			catch (IOException ioex) {
				throw new CommunicationException ("measurement data exception");
			}
			catch (FtpException ftpex) {
				// Any FtpException sends the loop round again, with no limit on attempts. The
				// finally block has already cleared the busy flag, so each attempt re-runs the
				// connection, running and kind checks.
				retry = true;
			}
			finally {
				releaseMeasureAccess (factoryBkndFlag);
			}
		} while (retry);
		return measureData;
	}
	
	/**
	 * Checks current connection status, background measurement availability
	 * and background read status.  Sets the background read busy flag, if
	 * necessary.
	 */
	private void checkMeasureAccess (boolean factoryFlag, boolean factoryBkndFlag) 
			throws TrackerException {
		synchronized (this) {
			/* Check that tracker is connected */
			if (false == isConnected()) {
				throw new NotConnectedException();
			}
			
			if (factoryBkndFlag) {
				// The kind flag must match the one the running measurement was started with.
				// readBkndMeasureData passes true and the point reads pass false, so neither can
				// consume the other's stream.
				if ((false == isFactoryRunning()) || (factoryFlag != factoryMeasureFlag)) {
					throw new NoDataAvailableException();
				}
				
				if (factoryReadBusy) {
					throw new InterfaceBusyException ("Background read in progress");
				}
				
				// The flag is set inside the lock, so only one reader per stream gets through.
				// Every caller must clear it with releaseMeasureAccess in a finally.
				factoryReadBusy = true;
			}
			else {
				if ((false == isBkndRunning()) || (factoryFlag != bkndMeasureFlag)) {
					throw new NoDataAvailableException();
				}
		
				/* Check that background is not busy */
				if (bkndReadBusy) {
					throw new InterfaceBusyException ("Background read in progress");
				}
				
				bkndReadBusy = true;
			}
		}
	}
	
	/**
	 * Releases the background read busy flag.
	 */
	private void releaseMeasureAccess (boolean factoryFlag) {
		synchronized (this) {
			if (factoryFlag) {
				factoryReadBusy = false;
			}
			else {
				bkndReadBusy = false;
			}
		}
	}
	
	/**
	 * Reads background measure data from the background or factory background socket.
	 *
	 * @param factoryFlag True iff the factory background socket is read.
	 * @param numReturn The number of data items to read.
	 * @param indices The indices of the values in each packet.
	 * @param filter The measurement filter.
	 * @return Background data.
	 * @throws IOException if an IO error occurs while reading.
	 * @throws FtpException if an Ftp protocol error occurs while reading.
	 */
	private MeasureData[] readMeasureData(boolean factoryFlag, int numReturn, int[] indices, Filter filter) throws IOException, FtpException {
		// A numReturn of 0 gives an empty array, and a negative value throws
		// NegativeArraySizeException.
		MeasureData[] measureData = new MeasureData[numReturn];
		for (int j = 0; j < numReturn; j++) {
			/* Get packet */
			ByteArrayInputStream byteArrayStream = null;
			if (factoryFlag) {				
				// Each requested value gets an 8-byte slot, plus 8 bytes for the two time ints.
				// With 6 indices that is 56 bytes. A StdDevFilter doubles it to 112, which leaves
				// room for the second set of values read below.
				if (filter instanceof StdDevFilter)
					factoryBuffer = new byte[(indices.length * 8 + 8) * 2];
				else
					factoryBuffer = new byte[indices.length * 8 + 8];
				factoryPacket = new DatagramPacket(factoryBuffer, factoryBuffer.length);
	
				receivePacket(factorySocket, factoryPacket);
	
				// stopMeasure sets this field to null under the object lock while this read runs
				// without it. This check turns a stop during a read into an IOException.
				if (null == factoryPacket) {
					throw new IOException();
				}
				byteArrayStream = new ByteArrayInputStream(factoryPacket.getData());
			}
			else {
				if (filter instanceof StdDevFilter)
					bkndBuffer = new byte[(indices.length * 8 + 8) * 2];
				else
					bkndBuffer = new byte[indices.length * 8 + 8];
				bkndPacket = new DatagramPacket(bkndBuffer, bkndBuffer.length);
	
				receivePacket(bkndSocket, bkndPacket);
	
				if (null == bkndPacket) {
					throw new IOException();
				}
				byteArrayStream = new ByteArrayInputStream(bkndPacket.getData());
			}
			DataInputStream packetStream = new DataInputStream(byteArrayStream);
			
			/* Get data */
			Object[] data = new Object[indices.length];
			// The header is two signed 32-bit ints, whole seconds and then microseconds, combined
			// into seconds as a double. For example, 100 and 250000 give 100.25.
			double time = (long)packetStream.readInt() + (long)packetStream.readInt()/1000000.0;
			for (int i = 0; i < indices.length; i++) {
				data[i] = readValue(packetStream, indices[i]);
			}
			
			MeasureStdDev stdDev = null;
			if (filter instanceof StdDevFilter) {
				// The deviations follow the values in the same index order.
				Object[] scrap = new Object[indices.length];
				for (int i = 0; i < indices.length; i++) {
					scrap[i] = readValue(packetStream, indices[i]);
				}
				stdDev = new MeasureStdDev(scrap);
			}
			
			measureData[j] = new MeasureData(time, data, stdDev);
		}
		return measureData;
	}

	/**
	 * Receives a packet on the given socket.  This method is used instead
	 * of <code>socket.receive()</code>.  It calls <code>socket.receive()</code>
	 * but catches any timeouts.  If a timeout is caught this method checks the
	 * connection status and throws an IOException if disconnected; otherwise
	 * it tries again until a packet is received.
	 * 
	 * @param socket The DatagramSocket to receive.
	 * @param packet The DatagramPacket to fill.
	 */
	private void receivePacket (DatagramSocket socket, DatagramPacket packet) throws IOException {
		// Only InterruptedIOException, which includes socket timeouts, is retried. While still
		// connected this waits for a packet indefinitely. Without a socket timeout a disconnect is
		// never noticed here.
		while (true) {
			try {
				socket.receive (packet);
				break;
			}
			catch (InterruptedIOException intex) {
				if (false == isConnected()) {
					/* We just got disconnected */
					throw new IOException();
				}
			}
		}
	} 
	
	/**
	 * Stops the factory background measurement.
	 * 
	 * @throws TrackerException
	 */
	public void stopFactoryBkndMeasure() throws TrackerException {
		// Kind true matches readBkndMeasureData. stopFactoryBkndMeasurePoint passes false instead.
		stopMeasure (true,true);
	}
	
	/**
	 * Stops the background measurement.
	 * 
	 * @throws TrackerException
	 */
	public void stopBkndMeasure() throws TrackerException {
		stopMeasure (true,false);
	}
	
	/**
	 * Stops the specified background or factory measurement.
	 * 
	 * @param factoryFlag Measurement kind flag that must match the running measurement.
	 * @param factoryBkndFlag True iff factory background assumed.
	 * @throws TrackerException
	 */
	private synchronized void stopMeasure (boolean factoryFlag, boolean factoryBkndFlag) throws TrackerException {
		if(!isConnected()){
			throw new NotConnectedException();
		}
		
		if (factoryBkndFlag) {
			// If nothing is running, or the running measurement is of the other kind, this returns
			// without sending anything.
			if (isFactoryRunning() && (factoryFlag == factoryMeasureFlag)) {
				try {
					ftp.command("bkndmeasure 2", 10000);
					
					factorySocket.close();
					factoryPacket = null;
					
					factoryRunning = false;
				}
				catch (FtpIOException ftpioex) {
					factorySocket.close();
					factoryPacket = null;
					
					factoryRunning = false;
				}
				catch (FtpNoResponseException ftpnrex) {
					factorySocket.close();
					factoryPacket = null;
					
					factoryRunning = false;
				}
				catch(FtpException ftpex){
					
					throw (convertException(ftpex));
				}
			}
		}
		else {
			if (isBkndRunning() && (factoryFlag == bkndMeasureFlag)) {
				try{
					ftp.command("bkndmeasure 1", 10000);
					
					bkndSocket.close();
					bkndPacket = null;
					
					bkndRunning = false;
				}catch (FtpIOException ftpioex) {
					bkndSocket.close();
					bkndPacket = null;
					
					bkndRunning = false;
				}
				catch (FtpNoResponseException ftpnrex) {
					bkndSocket.close();
					bkndPacket = null;
					
					bkndRunning = false;
				}
				catch(FtpException ftpex){
					throw (convertException(ftpex));
				}
			}
		}
	}
	
	/*******************************************/
	/* Background Measure Point methods. */
	/*******************************************/
	
	/**
	 * Starts a default (azimuth, zenith, distance) background measurement point.
	 * Possibly empties current background data.
	 * 
	 * @see TrackerInterface#startBkndMeasurePoint(MeasureCfg)
	 */
	public synchronized void startBkndMeasurePoint (MeasureCfg cfg) throws TrackerException 
	{
		startMeasureWithCfg (cfg, false);
	}
	
	/**
	 * Starts a default (azimuth, zenith, distance) factory background measurement point.
	 * Possibly empties current background data.
	 * 
	 * @see TrackerInterface#startFactoryBkndMeasurePoint(MeasureCfg)
	 */
	public synchronized void startFactoryBkndMeasurePoint  (MeasureCfg cfg) throws TrackerException 
	{
		startMeasureWithCfg (cfg, true);
	}
	
	/**
	 * Starts a measurement of the corrected azimuth, zenith and distance values
	 * and their statuses.
	 */
	private synchronized void startMeasureWithCfg (MeasureCfg cfg, boolean factoryFlag) throws TrackerException 
	{
		DataTag[] indices = new DataTag[6];
		
		indices[0] = new DataTagDouble("target.corrected.azimuth.value");
		indices[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
		indices[2] = new DataTagDouble("target.corrected.zenith.value");
		indices[3] = new DataTagUnsigned16("target.corrected.zenith.status");
		indices[4] = new DataTagDouble("target.corrected.distance.value");
		indices[5] = new DataTagUnsigned16("target.corrected.distance.status");
		
		// Point measurements start with kind false, which is the value the point read and stop
		// methods check for.
		startMeasureTags (cfg, indices, false,factoryFlag);
	}
	
	/**
	 * Reads numPoints data points from the current background measurement operation.
	 * 
	 * @see TrackerInterface#readBkndMeasurePointData(int)
	 */
	public MeasurePointData[] readBkndMeasurePointData(int numPoints) throws TrackerException
	{
		MeasurePointData[] data = null;
		// Unlike readBkndMeasureData, an FtpException here is converted and thrown, not retried.
		checkMeasureAccess (false,false);
		
		try {
			data = readPointsFrom (ftp,false,numPoints,bkndFilter);
		}
		catch (IOException ioex) {
			throw new CommunicationException ("measurement data exception");
		}
		catch (FtpException ftpex) {
			throw convertException (ftpex);
		}
		finally {
			releaseMeasureAccess(false);
		}
		
		return (data);
	}
	
	/**
	 * Reads numPoints data points from the factory background measurement operation.
	 * 
	 * @see TrackerInterface#readFactoryBkndMeasurePointData(int)
	 */
	public MeasurePointData[]  readFactoryBkndMeasurePointData(int numPoints) throws TrackerException
	{
		MeasurePointData[] data = null;
		checkMeasureAccess (false,true);
		
		try {
			data = readPointsFrom (ftp,true,numPoints,factoryFilter);
		}
		catch (IOException ioex) {
			throw new CommunicationException ("measurement data exception");
		}
		catch (FtpException ftpex) {
			throw convertException (ftpex);
		}
		finally {
			releaseMeasureAccess(true);
		}
		
		return (data);
	}
	
	/**
	 * Stops background measurement operation, if running.
	 * 
	 * @see TrackerInterface#stopBkndMeasurePoint()
	 */
	public void stopBkndMeasurePoint() throws TrackerException  {
		stopMeasure (false,false);
	}
	
	/**
	 * Stops factory background measurement operation, if running.
	 * 
	 * @see TrackerInterface#stopFactoryBkndMeasurePoint()
	 */
	public void stopFactoryBkndMeasurePoint() throws TrackerException  {
		stopMeasure (false,true);
	}
	
	/**
	 * Reads numPoints data from the current background or factory background 
	 * 'measure point' operation.
	 * 
	 * @param ftp The FTP connection.
	 * @param factoryFlag True iff factory assumed.
	 * @param numPoints The number of data points to read.
	 * @param filter The measurement filter.
	 * @return The data points.
	 * @throws IOException if an IO error occurs while reading.
	 * @throws FtpException if an Ftp protocol error occurs while reading.
	 */
	private MeasurePointData[] readPointsFrom(Ftp ftp, boolean factoryFlag, int numPoints, Filter filter) throws IOException, FtpException {
		 MeasurePointData[] measureData = readPoints(ftp,numPoints,filter,true,factoryFlag);
		 return measureData;
	}
	
	/***************************************/
	/* Asynchronous Interface methods.     */
	/***************************************/
	
	/**
	 * Starts asynchronous message interface.
	 */
	public synchronized void startAsync() throws TrackerException {
		int[] ip = new int[4];
		
		/* Check that we're connected */
		checkReady();
		
		/* Check that async is not already running */
		if (isAsyncRunning()) {
			throw new InterfaceBusyException ("Async already running");
		}
		
		/* Try to start async */
		try{			
			/* Open a UDP socket */
			asyncSocket = new DatagramSocket();
			// The 5000 ms timeout wakes receivePacket regularly so it can notice a lost
			// connection.
			asyncSocket.setSoTimeout (5000);
			
			/* Get the port number and local IP address */
			int port = asyncSocket.getLocalPort();
			byte[] address = ftp.getIPAddress().getAddress();
			for (int i = 0; i < ip.length; i++) {
				ip[i] = address[i];
				// For example, an address byte of -64 becomes 192.
				if (ip[i] < 0) ip[i] += 0x100; //byte is signed, make it unsigned
			}
			
			/* Issue the command */
			int status = ftp.command("asyncmsg " + ip[0] + "," + ip[1] + "," + ip[2] + "," + ip[3] 
			                                        + "," + port/256 + "," + port%256, 10000);
			
			/* Reset status variables.  After this async should not be stopping or reading. */
			asyncStopping = false;
			asyncReading = false;
			
			/* Check status */
			switch (status){
				case 228: 		
					break;
				case 556:
					throw toTrackerException (ftp, status);
			}
		}catch(FtpException ftpex){
			// Clearing the socket makes isAsyncRunning report false again, so startAsync can be
			// retried.
			if (asyncSocket != null) {
				asyncSocket.close();
				asyncSocket = null;
			}
			
			throw convertException (ftpex);
		}catch (IOException ioex) {
			if (asyncSocket != null) {
				asyncSocket.close();
				asyncSocket = null;
			}
			
			throw new CommunicationException("IO Exception");
		}
	}
	
	/**
	 * Checks if async reader is running.
	 */
	private boolean isAsyncRunning () {
		// Async is running exactly when the socket is non-null. Start, stop and read all rely on
		// this.
		return (asyncSocket != null);
	}
	
	/**
	 * Return an array of 'status' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	public Status[] statusHistory() throws TrackerException {
		Status[] ret = null;
		// Every element is exactly a Status, because readHistory filters on the class.
		Object[] array = readHistory("\\message\\stathst.dat", Status.class);
		ret = new Status[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Status)array[i];
		}
		
		return ret;
	}
	
	/**
	 * Return an array of 'change' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	private Change[] changeHistory() throws TrackerException {
		Change[] ret = null;
		Object[] array = readHistory("\\message\\eventhst.dat", Change.class);
		ret = new Change[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Change)array[i];
		}
		
		return ret;
	}
	
	/**
	 * Stops asynchronous message interface.
	 */
	public synchronized void stopAsync() throws TrackerException {
		/* Check that we're connected */
		checkReady();
		
		/* Check that async is running */
		if (false == isAsyncRunning()) {
			// Stopping when async is not running does nothing.
			return; // Already done so just return
		}
		
		/* Try to stop async */
		try{
			/* Issue the command */
			ftp.command("asyncmsg", 1000);
			
			/* Close the socket */
			asyncSocket.close();
			asyncSocket = null;
			asyncPacket = null;
		}catch(FtpIOException ftpioex){
			asyncSocket.close();
			asyncSocket = null;
			asyncPacket = null;
		}catch(FtpNoResponseException ftpnrex){
			asyncSocket.close();
			asyncSocket = null;
			asyncPacket = null;
		}catch(FtpException ftpex){
			throw (convertException (ftpex));
		}
	}
	
	/**
	 * Reads an asynchronous message.  Blocks until one is available or stopped.
	 */
	public AsyncMsg readAsyncMsg() throws TrackerException {
		/* Check that we're still reading */
		synchronized (this) {
			if (false == isAsyncRunning()) {
				throw new NoDataAvailableException();
			}
			
			// Set under the lock so that a stopping thread can see a read in progress.
			asyncReading = true;
		}
		
		/* After this method has been called asyncReading should be true and should
		 * become false only after method has ended.  Async should be stopping only if 
		 * asyncStopping is set to true to cause termination of method.
		 */
		
		/* Read until a message is available or reading is stopped */
		AsyncMsg msg = null;
		try {
			// Codes other than 1, 2 and 3, inactive alarms, and code 3 with a non-zero reading
			// status all leave msg null, so reading continues.
			while ((null == msg) && (false == asyncStopping)) {
				try {
					/* Get a new packet */
					asyncBuffer = new byte[256];
					asyncPacket = new DatagramPacket (asyncBuffer, asyncBuffer.length);
					receivePacket (asyncSocket, asyncPacket);
					
					ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(asyncPacket.getData());
					
					asyncReader = new BufferedReader(new InputStreamReader(byteArrayStream));
					DataInputStream packetStream = new DataInputStream(byteArrayStream);
					
					/* Get data */
					int code = packetStream.readUnsignedShort();
					// The mask gives 0..255, so byte 0xFF reads as 255 rather than -1.
					short param1 = (short)packetStream.readByte();
					param1 = (short)(param1 & 0xff);
					short param2 = (short)packetStream.readByte();
					param2 = (short)(param2 & 0xff);
					double param3 = 0.0;
					// The packet is a 2-byte code, two 1-byte params, then an 8-byte value. When
					// param1 is 1, the value is an int in the first 4 bytes, and the skip keeps
					// the layout aligned.
					if (param1 == 1) {
						param3 = (double)(packetStream.readInt());
						packetStream.skipBytes(4);
					}
					else {
						param3 = packetStream.readDouble();
					}
					boolean state = (param2 == 1) ? true : false;
					long time = System.currentTimeMillis();
					// Whole seconds since the epoch.
					time = time / 1000;
					
					/* Alarm messages are generated from the async message codes. */
					
					/* Test if alarm is active */
					if ((1 == code) || (2 == code)) {
						int gsiAlarm = 1;
						if (2 == code)
							gsiAlarm = 2;
						if (isAlarmActive(gsiAlarm))
							msg = new Alarm(gsiAlarm, state, time, -1, Double.toString(param3));
					}
					else if (3 == code) {
						/* Report the alarm only when the external temperature reading status is 0 */
						Object[] obj = readOneTimeData(new DataTag[] {new DataTagUnsigned16("weather.device.temperature.ext1.reading.status")});
						boolean alarmFlag = false;
				    	if(((Integer)obj[0]).intValue() == 0){
				    		alarmFlag = true;
				    	}
				    	else{
				    		/* Ignore message */
				    		alarmFlag = false;
				    	}
						if (true == alarmFlag)
							msg = new Alarm(code, state, time, -1, Double.toString(param3));
					}
				}
				catch (InterruptedIOException intex) {
					/* Reading timeout.  Just loop */
					msg = null;
				}
				catch (IOException ioex) {
					// Any other IO error ends the read. The finally block still clears
					// asyncReading.
					throw new NoDataAvailableException();
				}
			}
		}
		finally {
			/* Let go of the lock */
			synchronized (this) {
				asyncReading = false;
				
				/* Are we waiting for stop? */
				while (asyncStopping) {
					try {
						wait();
					}
					catch (InterruptedException scrap) {}
				}
			}
		}
		
		return (msg);
	}
	
	/**
	 * Return an array of 'diagnostic' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	public Diagnostic[] diagnosticHistory() throws TrackerException {
		Diagnostic[] ret = null;
		Object[] array = readHistory("\\message\\diaghst.dat", Diagnostic.class);
		ret = new Diagnostic[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Diagnostic)array[i];
		}
		
		return ret;
	}
	
	/**
	 * Return an array of objects from history buffer.
	 * 
	 * @param path The path of the history file.
	 * @param type The type of the history entries to return.
	 * @return An array of history data.
	 */
	private Object[] readHistory(String path, Class type) throws TrackerException{
		ArrayList dataArray = null;
		TrackerException except = null;
		
		checkReady();
		
		try{
			dataArray = new ArrayList();
			
			int status = ftp.receiveStart(path);
			
			// 150 and 226 are the standard FTP replies for "transfer starting" and "transfer
			// complete".
			if(150 != status){
				throw toTrackerException (ftp, status);
			}
			try{
				String line = null;
				while(null != (line = ftp.receiveLine())){
					try{
						AsyncMsg obj = parseAsyncMsg(line);
						// History files can hold several entry kinds. Only entries whose class
						// equals type exactly are kept; subclasses are dropped too.
						if(type == obj.getClass())
		                	dataArray.add(obj);
					}catch(DataFormatException dfmtex){
						//Does not match format just ignore
					}
				}
			}catch(FtpNoResponseException noresex){
				// Treated as end of data
			}
		}catch(FtpException ftpex){
			except = convertException (ftpex);
		}finally{
				// receiveEnd always runs, even after a failed transfer. A non-226 end status
				// replaces any earlier exception. An exception thrown by receiveEnd itself is kept
				// only when nothing failed before.
				try{
					int status = ftp.receiveEnd();
					if(226 != status){
						except = toTrackerException (ftp, status);
					}
				}catch(FtpException ftpex){
					if(null == except){
						except = convertException (ftpex);
					}
				}
		}
		
		if(null != except){
			throw except;
		}
		
		// An empty result is reported as NoDataAvailableException. The history methods never
		// return an empty array.
		if(null != dataArray && 0 != dataArray.size()){
			return dataArray.toArray();
		}else{
			throw new NoDataAvailableException();
		}
	}
	
	/**
	 * Parses a line of text that describes an asynchronous message.
	 * 
	 * @param text The line to parse.
	 * @return An AsyncMsg object or subclass thereof.
	 * @throws DataFormatException if text does not match the specification.
	 */
	private AsyncMsg parseAsyncMsg (String text) throws TrackerException {
		/* Break into tokens */
		AsyncMsg msg = null;
		StringTokenizer tokens = new StringTokenizer (text);
	
		try {
			/* Determine first character */
			switch (tokens.nextToken().charAt(0)) {
			case 'A':
				msg = parseAlarm (text, tokens);
				break;
			case 'E':
				msg = parseChange (text, tokens);
				break;
			case 'S':
				msg = parseStatus (text, tokens);
				break;
			case 'D':
				msg = parseDiagnostic (text, tokens);
				break;
			default:
				throw new NoSuchElementException();
			}
		}
		catch (NoSuchElementException ex) {
			throw new DataFormatException();
		}
	
		/* Return object */
		return (msg);
	}
	
	/**
	 * Parses a diagnostic history entry.
	 */
	private Diagnostic parseDiagnostic (String text, StringTokenizer tokens) {
		// Hex field. For example, "0B" is 11 and maps to DIAG_CODE_TYPES[11] = 3. Values outside
		// the table give code 0.
		int type = Integer.parseInt (tokens.nextToken(), 16);
		int code = 0;
		if ((type >= 0) && (type < DIAG_CODE_TYPES.length)){
			code = DIAG_CODE_TYPES[type];
		}
		
		String textParams = "Code=" + type + " ";
		textParams += "Param1=" + tokens.nextToken() + " ";
		textParams += "Param2=" + tokens.nextToken() + " ";
		textParams += "Task=" + tokens.nextToken();
		double time = Double.parseDouble (tokens.nextToken());
		int nb = Integer.parseInt (tokens.nextToken(), 16);
		Diagnostic obj = new Diagnostic (code, time, nb, textParams);
		
		return (obj);
	}
	
	/**
	 * Parses a change history entry.
	 */
	private Change parseChange (String text, StringTokenizer tokens) {
		int cmd = Integer.parseInt (tokens.nextToken(), 16);
		// Only the low byte selects the type. For example, "0103" gives 3, which maps to
		// CHANGE_TYPES[3] = 4. Values outside the table give type 0.
		int cmdType = cmd & 0xff;
		int type = 0;
		if ((cmdType >= 0) && (cmdType < CHANGE_TYPES.length)){
			type = CHANGE_TYPES[cmdType];
		}
		
		/* Parse value depending on type */
		Object newValue = null;
		int temp = Integer.parseInt (tokens.nextToken());
		switch (type) {
		case 1:
			newValue = new Boolean (1 == temp);
			break;
		case 2:
			// Type 2 is inverted: a value of 0 means true.
			newValue = new Boolean (0 == temp);
			break;
		case 3:
			newValue = distanceModeOf (temp);
			break;
		case 4:
			// An unknown target type leaves newValue null instead of failing the whole entry.
			try{
				newValue = targetTypeOf (temp);
			}catch(TrackerException trex){
				newValue = null;
			}
			break;
		}
		
		double mtime = Double.parseDouble(tokens.nextToken());
		int staticFlags = Integer.parseInt(tokens.nextToken(),16);
		
		Change msg = new Change (type, mtime, staticFlags, text, newValue);
		return (msg);
	}
	
	/**
	 * Parses a status history entry.
	 */
	private Status parseStatus (String text, StringTokenizer tokens) {
		int cmd = Integer.parseInt (tokens.nextToken(), 16);
		int cmdType = cmd & 0xff;
		String state = tokens.nextToken();
		double mtime = Double.parseDouble(tokens.nextToken());
		int staticFlags = Integer.parseInt(tokens.nextToken(),16);
		// "on" in any letter case gives true; every other word gives false.
		boolean flag = (0 == state.compareToIgnoreCase ("on"));
		int type = 0;
		// For example, cmdType 3 maps to 21. Values outside the table give type 0.
		if ((cmdType >= 0) && (cmdType < STATUS_TYPES.length)){
			type = STATUS_TYPES[cmdType];
		}
		return (new Status (type, flag, mtime, staticFlags, text));
	}
	
	/**
	 * Parses an alarm.
	 */
	private Alarm parseAlarm (String text, StringTokenizer tokens) {
		// The alarm type is decimal, unlike the hex fields around it.
		int type = Integer.parseInt (tokens.nextToken());
		String state = tokens.nextToken();
		double time = Double.parseDouble (tokens.nextToken());
		int nb = Integer.parseInt (tokens.nextToken(), 16);
		boolean flag = (0 == state.compareToIgnoreCase ("on"));
		return (new Alarm (type, flag, time, nb, text));
	}
	
	/**
	 * Return an array of 'alarm' objects from history buffer.
	 * 
	 * @return An array of history data.
	 */
	public Alarm[] alarmHistory() throws TrackerException {
		Alarm[] ret = null;
		// Each "\\" in the Java literal is a single backslash in the path sent.
		Object[] array = readHistory("\\message\\alarmhst.dat", Alarm.class);
		ret = new Alarm[array.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (Alarm)array[i];
		}
		
		return ret;
	}
	
}
