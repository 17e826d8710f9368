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

/** Vector Tracker.
 *
 * @see DataTag
 * @see MeasureCfg
 */
public class TrackerVector implements TrackerInterface
{
	private Ftp _$11719 = null;

	private boolean _$11727 = false;
	private boolean _$11728 = false;
	private Filter _$11729 = null;
	private boolean _$11731 = false;
	private boolean _$11732 = false;
	private Filter _$11733 = null;

	private DatagramSocket _$11736 = null;
	private DatagramSocket _$11737 = null;
	private DatagramSocket _$11738 = null;
	private DatagramPacket _$11740 = null;
	private DatagramPacket _$11741 = null;
	private DatagramPacket _$11742 = null;
	private byte[] _$11744 = null;
	private byte[] _$11745 = null;
	private byte[] _$11746 = null;
	private BufferedReader _$11747 = null;
	private boolean _$11748 = false;
	private boolean _$11749 = false;
	private boolean _$8124 = false;
	private boolean _$8127 = false;

	// maps the device's diagnostic code to the Diagnostic type
	private static final int[] _$11784 = {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
	// maps the device's event code to the Change type
	private static final int[] _$11785 = {0, 2, 1, 4, 3};
	// maps the device's status code to the Status type
	private static final int[] _$11786 = {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22,
			23, 24};

	/**
	 * Receives one packet per result, so i of zero gives an empty array. flag true reads the
	 * factory stream on _$11738, false the one on _$11736.
	 */
	private MeasureData[] _$12069(boolean flag, int i, int ai[], Filter filter)
		throws IOException, FtpException
	{
		MeasureData Measuredata[] = new MeasureData[i];
		for(int i2 = 0; i2 < i; i2++)
		{
			ByteArrayInputStream bArrayInput;
			if(flag)
			{
				if(filter instanceof StdDevFilter)
				{
					// The buffer holds an 8-byte timestamp plus 8 bytes per tag, doubled for a
					// StdDevFilter. With the six point tags that is 8 + 6*8 = 56 bytes, or 112.
					_$11746 = new byte[2 * (8 + ai.length * 8)];
				} else
				{
					_$11746 = new byte[(8 + ai.length * 8)];
				}
				_$11742 = new DatagramPacket(_$11746, _$11746.length);
				_$12032(_$11738, _$11742);
				// The stop methods set this packet field to null, so a stop that runs during the
				// receive ends this read with an IOException.
				if(null == _$11742)
					throw new IOException();
				bArrayInput = new ByteArrayInputStream(_$11742.getData());
			} else
			{
				if(filter instanceof StdDevFilter)
				{
					_$11744 = new byte[2 * (8 + ai.length * 8)];
				} else
				{
					_$11744 = new byte[(8 + ai.length * 8)];
				}
				_$11740 = new DatagramPacket(_$11744, _$11744.length);
				_$12032(_$11736, _$11740);
				if(null == _$11740)
					throw new IOException();
				bArrayInput = new ByteArrayInputStream(_$11740.getData());
			}
			// packet: timestamp (seconds, microseconds), the values and,
			// for a StdDevFilter, their standard deviations
			DataInputStream dataInput = new DataInputStream(bArrayInput);
			Object Values[] = new Object[ai.length];

			// Whole seconds plus microseconds: the readings 12 and 500000 give 12.5.
			double d = dataInput.readInt() + (double)dataInput.readInt() / 1000000D;
			for(int j3 = 0; j3 < ai.length; j3++)
				Values[j3] = _$12034(dataInput, ai[j3]);
			MeasureStdDev StdDev = null;
			if(filter instanceof StdDevFilter)
			{
				Object stdVariance[] = new Object[ai.length];
				for(int k3 = 0; k3 < ai.length; k3++)
					stdVariance[k3] = _$12034(dataInput, ai[k3]);

				StdDev = new MeasureStdDev(stdVariance);
			}
			Measuredata[i2] = new MeasureData(d, Values, StdDev);
		}
		return Measuredata;
	}

	private void _$12070(boolean flag)
	{
		synchronized(this)
		{
			if(flag)
			{
				_$11731 = false;
			} else
			{
				_$11727 = false;
			}
		}
	}

	public void stopBkndMeasure()
	throws TrackerException
	{
		_$12073(true, false);
	}

	/** stop a continuous factory measuring.
	 * @exception  CommunicationException a communication error has occured
	 * @exception  NotConnectedException no connection to the device established
	 */

	public void stopFactoryBkndMeasure()
	throws TrackerException
	{
		_$12073(true, true);
	}

	private synchronized void _$12073(boolean flag, boolean flag1)
	throws TrackerException
	{
		if(!_$10692())
			throw new NotConnectedException();
		// flag1 picks the factory stream on _$11738 over the normal one on _$11736.
		if(flag1)
		{
			// Acts only if the running measurement's flag equals flag, which is true from
			// stopBkndMeasure and false from the point variant. Stopping the other kind does
			// nothing.
			if(_$12062() && flag == _$11732)
				try
				{
					// On success, and also on FtpIOException or FtpNoResponseException, the
					// factory socket is closed and its packet cleared. Any other FtpException
					// leaves them as they are and is rethrown.
					_$11719.command("bkndmeasure 2", 10000);
					_$11738.close();
					_$11742 = null;
					_$8127 = false;
				}
				catch(FtpIOException fio)
				{
					_$11738.close();
					_$11742 = null;
					_$8127 = false;
				}
				catch(FtpNoResponseException fnr)
				{
					_$11738.close();
					_$11742 = null;
					_$8127 = false;
				}
				catch(FtpException ftpexception)
				{
					throw _$11998(ftpexception);
				}
		} else
		{
			if(_$12063() && flag == _$11728)
				try
				{
					// Same rules for the normal stream on _$11736.
					_$11719.command("bkndmeasure 1", 10000);
					_$11736.close();
					_$11740 = null;
					_$8124 = false;
				}
				catch(FtpIOException fio)
				{
					_$11736.close();
					_$11740 = null;
					_$8124 = false;
				}
				catch(FtpNoResponseException fnr)
				{
					_$11736.close();
					_$11740 = null;
					_$8124 = false;
				}
				catch(FtpException ftpexception)
				{
					throw _$11998(ftpexception);
				}
		}
	}


	/** starts a background measuring of the corrected
	 * spherical coordinates (azimuth, zenith, distance) and their status values.
	 * @exception  NotConnectedException no connection to the device established
	 */

	public synchronized void startBkndMeasurePoint(MeasureCfg measureCfg)
	throws TrackerException {
		_$12074(measureCfg, false);
	}

	public synchronized void startFactoryBkndMeasurePoint(MeasureCfg measureCfg)
	throws TrackerException {
		_$12074(measureCfg, true);
	}

	private synchronized void _$12074(MeasureCfg measureCfg, boolean flag)
	throws TrackerException {
		// The tags come in value/status pairs for azimuth, zenith and distance, and are passed on
		// in this order.
		DataTag datatag[] = new DataTag[6];
		datatag[0] = new DataTagDouble("target.corrected.azimuth.value");
		datatag[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
		datatag[2] = new DataTagDouble("target.corrected.zenith.value");
		datatag[3] = new DataTagUnsigned16("target.corrected.zenith.status");
		datatag[4] = new DataTagDouble("target.corrected.distance.value");
		datatag[5] = new DataTagUnsigned16("target.corrected.distance.status");
		_$12058(measureCfg, datatag, false, flag);
	}

	/** returns the corrected spherical coordinates of a background measurement.
	 *
	 * @param i number of points to read
	 * @exception  CommunicationException a communication error has occured.
	 */
	public MeasurePointData[] readBkndMeasurePointData(int i)
	throws TrackerException {
		_$12068(false, false);
		try
		{
			MeasurePointData[] aflag = _$12076(_$11719, false, i, _$11729);
			return aflag;
		}
		catch(IOException ioexception)
		{
			throw new CommunicationException("measurement data exception");
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		finally
		{
			// Runs after success and failure alike, so _$11727 is always cleared.
			_$12070(false);
		}
	}


	public MeasurePointData[] readFactoryBkndMeasurePointData(int i)
	throws TrackerException {
		_$12068(false, true);
		try
		{
			MeasurePointData[] measurepointdata = _$12076(_$11719, true, i, _$11733);
			return measurepointdata;
		}
		catch(IOException ioexception)
		{
			throw new CommunicationException("measurement data exception");
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		finally
		{
			// Same for the factory flag _$11731.
			_$12070(true);
		}
	}

	// Stop a Continuous Measure for Corrected Spherical Coordinates.
	public void stopBkndMeasurePoint()
	throws TrackerException
	{
		_$12073(false, false);
	}

	public void stopFactoryBkndMeasurePoint()
	throws TrackerException
	{
		_$12073(false, true);
	}

	//--------------------------------   Unterstuetzende Methoden  -------------------------

	private MeasurePointData[] _$12076(Ftp ftp, boolean flag, int i, Filter filter)
		throws IOException, FtpException
		{
			return _$12043(ftp, i, filter, true, flag);
		}

	/** Start asynchronous communication with Vector.
	 *  With this method a UDP-Port is opened. The address and the port number
	 * 	are sent to the Vector with the command asyncmsg.
	 * 	The Async-Messages must be polled from the Client
	 *  with the method readAsyncMsg.<br>
	 *
	 * @exception CommunicationException = communication exception
	 * @exception InterfaceBusyException it is not possible to open two udp-ports to receive async. messages
	 *
	 * @see #readAsyncMsg
	 * @see #stopAsync
	 */
	public synchronized void startAsync()
	throws TrackerException {
		int i = 0;
		int ai[] = new int[4];
		_$11996();
		// Only one async socket may exist, so a second call throws before opening another port.
		if(_$8180())
			throw new InterfaceBusyException("Async already running");
		try
		{
			// create a socket
			_$11737 = new DatagramSocket();
			// set a receive timeout, 5 second
			_$11737.setSoTimeout(5000);
			//get port number
			i = _$11737.getLocalPort();
			// address bytes as unsigned values
			byte[] bytes = _$11719.getIPAddress().getAddress();
			for(int k = 0; k < 4; k++)
			{
				// Java bytes are signed, so an address byte read as -64 becomes 192.
				ai[k] = (int)bytes[k];
				if(ai[k] < 0)
					ai[k] = 256 + ai[k];
			}
			// The port goes as high and low byte: port 50000 is sent as 195,80.
			int j = _$11719.command("asyncmsg " + ai[0] + "," + ai[1] + "," + ai[2] + "," + ai[3] + "," + i / 256 + "," + i % 256, 10000);
			// Both reader flags start cleared for the new session. readAsyncMsg sets _$11748 while
			// it reads and leaves its loop once _$11749 is set.
			_$11749 = false;
			_$11748 = false;
			if(j != 228 && j == 556)
				throw _$11997(_$11719, j);
			return;
		}
		catch(FtpException ftpexception)
		{
			// Closing and clearing the socket on failure makes _$8180 report not started, so
			// startAsync can be called again.
			if(_$11737 != null)
			{
				_$11737.close();
				_$11737 = null;
			}
			throw _$11998(ftpexception);
		}
		catch(IOException ioe)
		{
			if(_$11737 != null)
			{
				_$11737.close();
				_$11737 = null;
			}
			throw new CommunicationException("IO Exception");
		}
	}

	/**	Gibt an ob die asynchrone Kommunikation schon gestartet wurde.
	 */
	private boolean _$8180()
	{
		return _$11737 != null;
	}


	/** Read Status History from Vector.
	 *  Read the file  "\\message\\stathst.dat"  from Vector and stores it in a
	 *  Status array.
	 *
	 * @exception  NoDataAvailableException no data over reading session or the file is empty
	 * @exception  CommunicationException communication exception
	 *
	 * @return Status[] - Array of Status
	 */
	public Status[] statusHistory()
	throws TrackerException
	{
		Object aobj[] = _$12077("\\message\\stathst.dat", Status.class);
		Status status[] = new Status[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			status[i] = (Status)aobj[i];

		return status;
	}



	private Change[] _$12078()
	throws TrackerException
	{
		Object aobj[] = _$12077("\\message\\eventhst.dat", Change.class);
		Change change[] = new Change[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			change[i] = (Change)aobj[i];

		return change;
	}

	/** Stop async communication with Vector.
	 *  Sends the command asyncmsg without parameters and closes the UDP-Port.
	 *
	 * @exception CommunicationException = communication exception
	 * @exception NotConnectedException = not connected
	 *
	 * @see #startAsync
	 */
	public synchronized void stopAsync()
	throws TrackerException
	{
		_$11996();
		if(!_$8180())
			return;
		try
		{
			// Allows 1 s for the reply. A lost connection or no reply still closes the port and
			// clears the state.
			_$11719.command("asyncmsg", 1000);
			_$11737.close();
			_$11737 = null;
			_$11741 = null;
		}
		catch(FtpIOException fio)
		{
			_$11737.close();
			_$11737 = null;
			_$11741 = null;

		}
		catch(FtpNoResponseException fnr)
		{
			_$11737.close();
			_$11737 = null;
			_$11741 = null;
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
	}

	/**	Reading a message from the UDP-Port.
	 *
	 * Waits until a message is received or the reading is stopped.
	 *
	 * @exception  NoDataAvailableException    async communication is not started or the port could not be read
	 * @exception  DataFormatException         message not understood or misformated
	 *
	 * How to differentiate between status- and change-message.
	 * if( msg instanceof Alarm)
	 *
	 * @return AsyncMsg object
	 *
	 * @see #startAsync
	 * @see #stopAsync
	 */
	//Read Asynchronous Messages from Vector.
	public AsyncMsg readAsyncMsg()
	throws TrackerException
	{
		String s = null;
		AsyncMsg asyncmsg1 = null;
		synchronized(this)
		{
			if(!_$8180())
				throw new NoDataAvailableException();
			// Set under the lock so other threads can see a read in progress.
			_$11748 = true;
		}
		try
		{
			do
			{
				try
				{
					// The 5 s receive timeout set in startAsync ends each wait with an
					// InterruptedIOException, which is ignored, so _$11749 is checked again at
					// least that often. The loop ends once a line has been parsed.
					if(s != null && asyncmsg1 != null || _$11749)
						break;
					// Only the first line of each datagram, at most 256 bytes, is parsed.
					_$11745 = new byte[256];
					_$11741 = new DatagramPacket(_$11745, _$11745.length);
					_$12032(_$11737, _$11741);
					ByteArrayInputStream bArr = new ByteArrayInputStream(_$11741.getData());
					_$11747 = new BufferedReader(new InputStreamReader(bArr));
					s = _$11747.readLine();
					asyncmsg1 = _$12081(s);
				}
				catch(InterruptedIOException iteioexception)
				{
				}
				catch(IOException ie)
				{
					throw new NoDataAvailableException();
				}
			} while(true);

			return asyncmsg1;

		}
		finally
		{
			synchronized(this)
			{
				// Clears the reading flag, then blocks while _$11749 is set until another thread
				// notifies this object. Interrupts do not end the wait.
				_$11748 = false;
				do
				{
					if(!_$11749)
						break;
					try
					{
						wait();
					}
					catch(InterruptedException _ex) { }
				} while(true);
			}
		}
	}

	/** Read Diagnostic History from Vector.
	 *  Read the file "\\message\\diaghst.dat" from Vector and stores it in a
	 * 	Diagnostic array.
	 *
	 * @exception  NoDataAvailableException no data over reading session or the file is empty
	 * @exception  CommunicationException communication exception
	 *
	 * @return Diagnostic[] - Array of Diagnostic
	 *
	 * @see #startAsync
	 * @see #stopAsync
	 */
	public Diagnostic[] diagnosticHistory()
	throws TrackerException
	{
		Object aobj[] = _$12077("\\message\\diaghst.dat", Diagnostic.class);
		Diagnostic diagnostic[] = new Diagnostic[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			diagnostic[i] = (Diagnostic)aobj[i];

		return diagnostic;
	}

	/** read message history, keeping only the messages of the given class.
	 * Lines that cannot be parsed are skipped.
	 * @exception  NoDataAvailableException    no data available
	 * @exception  CommunicationException      communication error
	 *
	 */
	private Object[] _$12077(String filename, Class class1)
		throws TrackerException
	{
		Object aobj[] = null;
		ArrayList arraylist = null;
		TrackerException trackerexception = null;
		_$11996();
		try
		{
			arraylist = new ArrayList();
			int i = _$11719.receiveStart(filename);
			// Reply 150 must open the transfer. Any other reply becomes a TrackerException, and
			// receiveEnd still runs in the finally block.
			if(150 != i)
				throw _$11997(_$11719, i);
			try
			{
				String s;
				// A missing reply during the read ends it quietly, keeping the lines gathered so
				// far. Lines that fail to parse are dropped.
				while((s = _$11719.receiveLine()) != null)
				{
					try
					{
						AsyncMsg obj = _$12081(s);
						// Exact class match: instances of subclasses of class1 are not kept.
						if(class1 == obj.getClass())
							arraylist.add(obj);
					}
					catch(DataFormatException dataformatexception) { }
				}
			}
			catch(FtpNoResponseException ftpnoresponseexception) { }
		}
		catch(FtpException _ex)
		{
			trackerexception = _$11998(_ex);
		}
		finally
		{
			try
			{
				int j = _$11719.receiveEnd();
				// Reply 226 ends a good transfer. Any other reply replaces an error recorded
				// earlier, while an FtpException here is kept only if none was.
				if(226 != j)
					trackerexception = _$11997(_$11719, j);
			}
			catch(FtpException ftpexception2)
			{
				if(null == trackerexception)
					trackerexception = _$11998(ftpexception2);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
		// Also reached when the file held only messages of other types.
		if(null == arraylist || 0 == arraylist.size())
		{
			throw new NoDataAvailableException();
		} else
		{
			aobj = arraylist.toArray();
			return aobj;
		}
	}


	private AsyncMsg _$12081(String s)
	throws TrackerException
	{
		StringTokenizer stringtokenizer = new StringTokenizer(s);
		AsyncMsg asyncmsg = null;
		try
		{
			// Only the first character of the first token selects the parser. An empty line or a
			// missing field raises NoSuchElementException, reported as DataFormatException.
			switch(stringtokenizer.nextToken().charAt(0))
			{
				case 68:		// 'D'
					asyncmsg = _$12084(s, stringtokenizer);
					break;

				case 69:		// 'E'
					asyncmsg = _$12085(s, stringtokenizer);
					break;

				case 65:		// 'A'
					asyncmsg = _$12087(s, stringtokenizer);
					break;

				case 83:		// 'S'
					asyncmsg = _$12086(s, stringtokenizer);
					break;

				default:
					throw new NoSuchElementException();
			}
		}
		catch(NoSuchElementException nosuchelementexception)
		{
			throw new DataFormatException();
		}
		return asyncmsg;
	}

	private Diagnostic _$12084(String s, StringTokenizer stringtokenizer)
	{
		// Fields: hex code, two params, task, time, hex value. A code outside the table maps to
		// type 0, and code 0B (11) maps to 3.
		int i = Integer.parseInt(stringtokenizer.nextToken(), 16);
		int j = 0;
		if(i >= 0 && i < _$11784.length)
			j = _$11784[i];
		String s1 = "Code=" + i + " ";
		s1 = s1 + "Param1=" + stringtokenizer.nextToken() + " ";
		s1 = s1 + "Param2=" + stringtokenizer.nextToken() + " ";
		s1 = s1 + "Task=" + stringtokenizer.nextToken();
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int k = Integer.parseInt(stringtokenizer.nextToken(), 16);
		return new Diagnostic(j, d, k, s1);
	}

	private Change _$12085(String s, StringTokenizer stringtokenizer)
	{
		// Only the low byte of the hex code counts: 103 becomes 3, which maps to 4. Codes past the
		// table map to 0.
		int i = Integer.parseInt(stringtokenizer.nextToken(), 16) & 0xff;
		int j = 0;
		if(i >= 0 && i < _$11785.length)
			j = _$11785[i];
		Object obj = null;
		int k = Integer.parseInt(stringtokenizer.nextToken());
		// The decimal argument gives the value. Type 1 is true when it is 1, type 2 when it is 0,
		// and a failing _$12091 leaves the value null.
		switch(j)
		{
			case 1:
				obj = new Boolean(1 == k);
				break;

			case 2:
				obj = new Boolean(0 == k);
				break;

			case 3:
				obj = _$12092(k);
				break;

			case 4:
				try
				{
					obj = _$12091(k);
				}
				catch(TrackerException jmfexception)
				{
					obj = null;
				}
				break;

			default:
				obj = null;
				break;
		}
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int l = Integer.parseInt(stringtokenizer.nextToken(), 16);
		return new Change(j, d, l, s, obj);
	}

	private Status _$12086(String s, StringTokenizer stringtokenizer)
	{
		// Status line: hex code (low byte only), on/off word, time, hex value. Only "on", in any
		// case, counts as on, and code 3 maps to 21.
		int i = Integer.parseInt(stringtokenizer.nextToken(), 16) & 0xff;
		String s1 = stringtokenizer.nextToken();
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int j = Integer.parseInt(stringtokenizer.nextToken(), 16);
		boolean flag = s1.compareToIgnoreCase("on") == 0;
		int k = 0;
		if(i >= 0 && i < _$11786.length)
			k = _$11786[i];
		return new Status(k, flag, d, j, s);
	}

	private Alarm _$12087(String s, StringTokenizer stringtokenizer)
	{
		// Unlike the other messages, the alarm code is decimal and is not mapped.
		int i = Integer.parseInt(stringtokenizer.nextToken());
		String s1 = stringtokenizer.nextToken();
		double d = Double.parseDouble(stringtokenizer.nextToken());
		int j = Integer.parseInt(stringtokenizer.nextToken(), 16);
		boolean flag = s1.compareToIgnoreCase("on") == 0;
		return new Alarm(i, flag, d, j, s);
	}

	/** read alarm history.
	 * @exception  NoDataAvailableException    no data available
	 * @exception  CommunicationException      communication error
	 *
	 * @return array of alarms
	 *
	 * @see #startAsync
	 * @see #stopAsync
	 */
	public Alarm[] alarmHistory()
	throws TrackerException
	{
		Object aobj[] = _$12077("\\message\\alarmhst.dat", Alarm.class);
		Alarm alarm[] = new Alarm[aobj.length];
		for(int i = 0; i < aobj.length; i++)
			alarm[i] = (Alarm)aobj[i];

		return alarm;
	}

	private void _$12835(Ftp ftp1, DataTag adatatag[], Object aobj[])
		throws TrackerException
	{
		TrackerException trackerexception = null;
		_$12095(ftp1, adatatag);
		try
		{
			// Values are written only after reply 150, each as 8 bytes in tag order. aobj needs
			// one entry per tag.
			int i = ftp1.sendStart("\\data\\singlbin.dat");
			if(150 != i)
				throw _$11997(ftp1, i);
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		int ai[] = _$11986(adatatag);
		try
		{
			for(int j = 0; j < adatatag.length; j++)
				_$12096(ftp1, aobj[j], ai[j]);

		}
		catch(FtpException _ex)
		{
			trackerexception = _$11998(_ex);
		}
		finally
		{
			try
			{
				// sendEnd runs even after a failed write, and a reply other than 226 replaces the
				// earlier error.
				int k = ftp1.sendEnd(10000);
				if(226 != k)
					trackerexception = _$11997(ftp1, k);
			}
			catch(FtpException ftpexception2)
			{
				if(null == trackerexception)
					trackerexception = _$11998(ftpexception2);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
		else
			return;
	}

	// Write single measure data to Vector.
	//
	// @param DataTag       Instance of the DataTag class
	// @param Data          values to write, one per DataTag
	// @throws TrackerException           if the method fails
	//         CommunicationException      communication error
	//         NotConnectedException       no connection to the device established
	public synchronized void writeOneTimeData(DataTag adatatag[], Object aobj[])
	throws TrackerException
	{
		_$11996();
		_$12835(_$11719, adatatag, aobj);
	}

	/**
	 * Each case writes exactly 8 bytes. A Short sends its low byte and 7 zero bytes (300 goes as
	 * 44), an Integer sends 2 bytes and 6 zeros, a Long 4 bytes and 4 zeros, and a Double all 8.
	 * Any other code writes nothing, and a value of the wrong wrapper type throws
	 * ClassCastException.
	 */
	private static void _$12096(Ftp ftp1, Object obj, int i)
		throws FtpException
		{
			//@see DataTag
			switch(i)
			{
				case 1:
					ftp1.sendByte((byte)(((Short)obj).shortValue() & 0xff));
					ftp1.sendByte((byte)0);
					ftp1.sendUnsignedShort(0);
					ftp1.sendUnsignedInt(0L);
					break;

				case 2:
					ftp1.sendUnsignedShort(((Integer)obj).intValue());
					ftp1.sendUnsignedShort(0);
					ftp1.sendUnsignedInt(0L);
					break;

				case 3:
					ftp1.sendUnsignedInt(((Long)obj).longValue());
					ftp1.sendUnsignedInt(0L);
					break;

				case 4:
					ftp1.sendDouble(((Double)obj).doubleValue());
					break;
			}
		}

	// Reads the tag values, trying up to three times.
	static Object[] getTagData(Ftp ftp1, DataTag adatatag[])
		throws TrackerException
	{
		Object aobj[] = null;
		TrackerException trackerexception = null;
		_$12095(ftp1, adatatag);
		// Up to three full transfers, and only the last error is thrown. _$12095 runs once before
		// the loop, so its failure is not retried.
		for(int i = 0; i < 3; i++)
		{
			trackerexception = null;
			try
			{
				aobj = _$12836(ftp1, adatatag);
			}
			catch(TrackerException jmfexception1)
			{
				trackerexception = jmfexception1;
			}
			if(null == trackerexception)
				break;
		}

		if(null != trackerexception)
			throw trackerexception;
		else
			return aobj;
	}

	// Read single measure data from Vector.
	//
	// @return Object[]                  destination Object to store the measured data
	// @param  DataTag[]                 DataTag[] for the data to be measured
	// @throws TrackerException           if the method fails
	//         CommunicationException      communication error
	//         NotConnectedException       no connection to the device established
	public synchronized Object[] readOneTimeData(DataTag adatatag[])
	throws TrackerException
	{
		_$11996();
		return getTagData(_$11719, adatatag);
	}



	private static Object[] _$12836(Ftp ftp1, DataTag adatatag[])
		throws TrackerException {
		TrackerException trackerexception = null;
		Object aobj[] = new Object[adatatag.length];
		int ai[] = _$11986(adatatag);
		try
		{
			int i = ftp1.receiveStart("\\data\\singlbin.dat");
			if(150 != i)
				throw _$11997(ftp1, i);
		}
		catch(FtpException ftpexception)
		{
			throw _$11998(ftpexception);
		}
		try
		{
			// One value per tag, read in tag order with the code _$11986 gives for that tag.
			for(int j = 0; j < adatatag.length; j++)
				aobj[j] = _$12034(ftp1, ai[j]);

		}
		catch(FtpException _ex)
		{
			trackerexception = _$11998(_ex);
		}
		finally
		{
			try
			{
				// Runs even when reading failed, and a reply other than 226 replaces the earlier
				// error.
				int k = ftp1.receiveEnd();
				if(226 != k)
					trackerexception = _$11997(ftp1, k);
			}
			catch(FtpException ftpexception2)
			{
				if(null == trackerexception)
					trackerexception = _$11998(ftpexception2);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
		else
			return aobj;
	}
}
