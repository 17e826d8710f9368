package smx.tracker;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerVector implements TrackerInterface 
{
	private Ftp _$11719						= null;				// main control channel
	private int[] _$11722					= null;
	private boolean _$11723					= false;
	private Filter _$11725					= null;															
	private boolean _$11734 				= false;
	private boolean _$8121 					= false;
	private long _$11776					= 0L;
	
	
	private boolean _$12813					= false;	// turn output on or off within driver

	/**
	 * Runs the encoder line jump compensation from background measurement data
	 * taken while slewing both axes across their index latches.
	 */
	private void _$12744() throws TrackerException
	{
		int numberOfTurns = 2;
		int maximumDataPoints = 25000;
		int countsPerRev = 8192;
		final double TWOPI = (Math.PI * 2.0);
		int maxTries = 25;
		boolean sifCorrectionsFound = true;
		
		// check that the compensation values can be read
		try
		{
			// This is a probe read. If the ref tag cannot be read, the whole routine is skipped
			// without raising an error.
			readOneTimeData(new DataTag[]
					 {						
						new DataTagDouble("servo.compensation.azimuth.ref.value")
					});
		}
		catch (TrackerException e)
		{
			sifCorrectionsFound = false;
		}
		// check value
		if (!sifCorrectionsFound)
		{
			return;
		}
		
		Object[] latchIndexArray = null;
		Object[] latchValue1Array = null;
		Object[] latchValue2Array = null;
		Object[] latchValue3Array = null;
		Object[] latchValue4Array = null;
		Object[] latchValue5Array = null;
		Object[] latchValue6Array = null;
		Object[] encoderPositionArray = null;
		Object[] servoCommandPosArray = null;
		Object[] latchIndexArray1 = null;
		Object[] latchValue1Array1 = null;
		Object[] latchValue2Array1 = null;
		Object[] latchValue3Array1 = null;
		Object[] latchValue4Array1 = null;
		Object[] latchValue5Array1 = null;
		Object[] latchValue6Array1 = null;
		Object[] encoderPositionArray1 = null;
		Object[] servoCommandPosArray1 = null;
		Object[] refArray = null;
		
		String dirName = null;
		String fileName = null;
		PrintWriter pw = null;
		
		ArrayList data = new ArrayList(maximumDataPoints);

		try
		{
			// Log setup failures are swallowed so that logging never stops the compensation run.
			try
			{
				dirName = "StartupChecks";
				fileName = "StartupChecksLog";
				_$12776(dirName + "\\" + fileName + ".txt");			
				_$10160(pw, "");
				_$10160(pw, "Initialize Driver " + new Date().toString());
			}
			catch (Exception e)
			{
			}	
			
			int[] mcuVersionNumber = convertToVersionNumber(_$11776);
			
			String mcuVersionString = "MCU " + mcuVersionNumber[0] + "." +
											   mcuVersionNumber[1] + "." +
											   mcuVersionNumber[2] + "." +
											   mcuVersionNumber[3];
			mcuVersionString += " Driver " + "Driver_v5.0.2.3";								 
			_$10160(pw, mcuVersionString);

			Object[] compensationValues = readOneTimeData(new DataTag[]
																  {   
																	new DataTagUnsigned32("servo.compensation.azimuth.ip.value"),
																	new DataTagDouble("servo.compensation.azimuth.iv.value"),
																	new DataTagDouble("servo.compensation.azimuth.ref.value"),
																	new DataTagUnsigned32("servo.compensation.zenith.ip.value"),
																	new DataTagDouble("servo.compensation.zenith.iv.value"),
																	new DataTagDouble("servo.compensation.zenith.ref.value")
																});
																
			// The two ip values are Unsigned32 tags and arrive as Long; the rest are Double. All
			// six summing to exactly zero is taken to mean compensation has never been run, and
			// the method returns before any axis moves.
			if ( ((Long)compensationValues[0] + (Double)compensationValues[1] + (Double)compensationValues[2] +
                     (Long)compensationValues[3] + (Double)compensationValues[4] + (Double)compensationValues[5]) == 0)
			{
				_$10160(pw, "Encoder Line jump compensation has not been run on this tracker. Cannot execute line jump in driver");
				return;	
			}

			// Encoder debug is switched off both on the normal path and again in finally.
			trackerCommand("debug on enc",180000);


			Object[] getLineJumpOffset = readOneTimeData(new DataTag[]
																	 {   
																	new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
																	new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value")
																	 });
			
			// log offset values
			if (pw != null)
			{
				double azIndexOffset = (Double)getLineJumpOffset[0];
				double zeIndexOffset = (Double)getLineJumpOffset[1];
				_$10160(pw, "Az Offset: " + azIndexOffset + " Ze Offset: " + zeIndexOffset);
			}
			
			// read ref values
			Object[] refValues = readOneTimeData(new DataTag[]
																	 {   
																		new DataTagDouble("servo.compensation.azimuth.ref.value"),
																		new DataTagDouble("servo.compensation.zenith.ref.value")
																														
																	 });
			

			// compute new goal position
			double azRefDeltaETen6 = (Double)refValues[0];
			double azGoToInEnc = 0;
	
			double zeRefDeltaETen6 = (Double)refValues[1];
			double zeGoToInEnc = 0;
			
			// The goal is the ref minus 2 * 2π / 8192 ≈ 0.001534. For example, a ref of 1.0 gives
			// a goal of about 0.998466.
			azGoToInEnc = azRefDeltaETen6 - (numberOfTurns * TWOPI) / countsPerRev;	
			zeGoToInEnc = zeRefDeltaETen6 - (numberOfTurns * TWOPI) / countsPerRev;	

			_$10160(pw, "Az ref: " + azRefDeltaETen6 + " Ze ref: " + zeRefDeltaETen6);
			

			String command = "moveaxis " + azGoToInEnc + " " + zeGoToInEnc + " a" ;
			_$10160(pw, command);
			trackerCommand(command,180000);
			
			// set up background measure of latch and encoder data
			DataTag[] measureTags = new DataTag[] 
					{   
						new DataTagUnsigned32("servo.index_latched.azimuth.value"),		// az latch
						new DataTagDouble("position_device.azimuth_encoder.reading.value"),		// az encoder reading
						new DataTagDouble("position_device.azimuth_encoder.head1.input.sin.value"),	// az head 1 sin
						new DataTagDouble("position_device.azimuth_encoder.head1.input.cos.value"),	// az head 1 cos
						new DataTagDouble("position_device.azimuth_encoder.head2.input.sin.value"),	// az head 2 sin
						new DataTagDouble("position_device.azimuth_encoder.head2.input.cos.value"),	// az head 2 cos
						new DataTagDouble("position_device.azimuth_encoder.head3.input.sin.value"),	// az head 3 sin
						new DataTagDouble("position_device.azimuth_encoder.head3.input.cos.value"),	// az head 3 cos	
						
						
						new DataTagUnsigned32("servo.index_latched.zenith.value"),	// ze latch
						new DataTagDouble("position_device.zenith_encoder.reading.value"),		// ze encoder reading
						new DataTagDouble("position_device.zenith_encoder.head1.input.sin.value"),	// ze head 1 sin
						new DataTagDouble("position_device.zenith_encoder.head1.input.cos.value"),	// ze head 1 cos
						new DataTagDouble("position_device.zenith_encoder.head2.input.sin.value"),	// ze head 2 sin
						new DataTagDouble("position_device.zenith_encoder.head2.input.cos.value"),	// ze head 2 cos
						new DataTagDouble("position_device.zenith_encoder.head3.input.sin.value"),	// ze head 3 sin
						new DataTagDouble("position_device.zenith_encoder.head3.input.cos.value"),		// ze head 3 cos
												
						new DataTagDouble("servo.data.azimuth.command_pos"),
						new DataTagDouble("servo.data.zenith.command_pos")

					};
			
			Filter returnAllFilter = new NullFilter();
			// NullFilter with an interval trigger of 0.004 reports every sample taken at that
			// interval.
			MeasureCfg fullReportCfg = new MeasureCfg(1, returnAllFilter, new NullStartTrigger(), 
							   									new IntervalTrigger(0.004));		
		
			startFactoryBkndMeasure (fullReportCfg, measureTags);
			
			// slew axes to find latch position
			command = "slew 0.00005 0.00005 100"; 
			trackerCommand(command,180000);
			_$10160(pw, "Executed slew");
			
			// track leading and trailing latch edges of both axes
			boolean azLeadingEdgePositiveFound = false;
			boolean azTrailingEdgePositiveFound = false;
			
			boolean zeLeadingEdgePositiveFound = false;
			boolean zeTrailingEdgePositiveFound = false;

			boolean dataCaptured = false;
			
			int counter = 0;
			int azAndZeZeroLatchCount = 0;				
			
			int i;
			MeasureData[] returnMsmtData = null;

			// The loop ends in one of three ways. More than maxTries consecutive empty reads (26)
			// returns with no result. All four edges plus more than 1000 consecutive samples with
			// both latches at 0 ends it normally. More than maximumDataPoints samples (25001) also
			// ends it, and edge detection is still used afterwards.
			while (!dataCaptured)
			{
				if (counter > maxTries)
				{
					_$10160(pw, "Initialize failed. Could not obtain background data");
					return;
				}
				try
				{
	
					returnMsmtData = readFactoryBkndMeasureData (1);
					
				}
	
				catch (NoDataAvailableException e)
				{
					counter++;
					continue;									
				}	
				// This resets after every successful read, so only consecutive misses count toward
				// maxTries.
				counter = 0;

				data.add(returnMsmtData[0]);
				
				// Indices 0 and 8 are the positions of the two latch tags in measureTags.
				// Reordering that array requires changing these indices and the fill loop below.
				long azimuthLatchState = (Long)(returnMsmtData[0].getDataElement(0));
				long zeLatchState = (Long)(returnMsmtData[0].getDataElement(8));
			
				// keep track of leading and trailing edges
				if ((azimuthLatchState == 1) && !azLeadingEdgePositiveFound)
				{
					azLeadingEdgePositiveFound = true;

					_$10160(pw, "azLeadingEdgeFound");
				}
				if ((azimuthLatchState == 0) && azLeadingEdgePositiveFound && 
												!azTrailingEdgePositiveFound)
				{
					azTrailingEdgePositiveFound = true;

					_$10160(pw, "azTrailingEdgeFound");
				}
				if ((zeLatchState == 1) && !zeLeadingEdgePositiveFound)
				{
					zeLeadingEdgePositiveFound = true;

					_$10160(pw, "zeLeadingEdgeFound");
				}
				if ((zeLatchState == 0) && zeLeadingEdgePositiveFound & !zeTrailingEdgePositiveFound)
				{
					zeTrailingEdgePositiveFound = true;

					_$10160(pw, "zeTrailingEdgeFound");
				}
			
				if (azLeadingEdgePositiveFound & azTrailingEdgePositiveFound & 
						zeLeadingEdgePositiveFound & zeTrailingEdgePositiveFound)
				{
					
					// Once both axes have both edges, this counts consecutive samples where both
					// latches are low. Any high sample restarts the count.
					if ((azimuthLatchState == 0) && (zeLatchState == 0))
					{
						azAndZeZeroLatchCount++;
					}
					else
					{
						azAndZeZeroLatchCount = 0;	// always set it to zero
					}
				
					if (azAndZeZeroLatchCount > 1000)
						dataCaptured = true;
				}
				if(data.size() > maximumDataPoints)
				{
					break;
				}
			}
			
			// call stop measure
			
			stopFactoryBkndMeasure();
			_$10160(pw, "stopMeasure");
			
			trackerCommand("debug off enc",180000);
			trackerCommand("slew 0 0 0",180000);
			_$10160(pw, "stop slew");			
			
			// wait 2 secs
			try 
			{
				// An interrupt only shortens the wait and is not re-raised.
				Thread.sleep(2000);
			} 
			catch (InterruptedException ee) 
			{

			}			
			
			_$10160(pw, "save data");

			
			// if data was captured the calculate the line Jump 
			if (azLeadingEdgePositiveFound & azTrailingEdgePositiveFound & 
				zeLeadingEdgePositiveFound & zeTrailingEdgePositiveFound)
			{
				// set up arrays
				long[] azLatchIndexArrayLong = new long[data.size()];
				double[] azEncReadingArray = new double[data.size()];
				double[] azHead1SinArray = new double[data.size()];
				double[] azHead1CosArray = new double[data.size()];	
				double[] azHead2SinArray = new double[data.size()];
				double[] azHead2CosArray = new double[data.size()];	
				double[] azHead3SinArray = new double[data.size()];
				double[] azHead3CosArray = new double[data.size()];	

				long[] zeLatchIndexArrayLong = new long[data.size()];
				double[] zeEncReadingArray = new double[data.size()];
				double[] zeHead1SinArray = new double[data.size()];
				double[] zeHead1CosArray = new double[data.size()];	
				double[] zeHead2SinArray = new double[data.size()];
				double[] zeHead2CosArray = new double[data.size()];	
				double[] zeHead3SinArray = new double[data.size()];
				double[] zeHead3CosArray = new double[data.size()];	
				double[] azServoCommandArray = new double[data.size()];
				double[]zeServoCommandArray = new double[data.size()];		
				
				// now fill arrays
				for (i = 0; i < data.size(); i ++)
				{
					MeasureData lineJumpMeasureData = (MeasureData)data.get(i);
					
					int k = 0;
					
					azLatchIndexArrayLong[i] = (Long)lineJumpMeasureData.getDataElement(k++);
					azEncReadingArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead1SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead1CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead2SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead2CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead3SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					azHead3CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeLatchIndexArrayLong[i] = (Long)lineJumpMeasureData.getDataElement(k++);
					zeEncReadingArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead1SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead1CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead2SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead2CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead3SinArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					zeHead3CosArray[i] = (Double)lineJumpMeasureData.getDataElement(k++);
					// Elements 16 and 17 are the two command_pos tags, the last entries of
					// measureTags. k has already reached 16 at this point.
					azServoCommandArray[i] = (Double)lineJumpMeasureData.getDataElement(16);
					zeServoCommandArray[i] = (Double)lineJumpMeasureData.getDataElement(17);	
				}

				// calculate line jump here
				// read in values
				
				Object[] lineJumpValues = readOneTimeData(new DataTag[]
						 {   
							new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
							new DataTagDouble("servo.compensation.azimuth.ref.value"),
							new DataTagDouble("servo.compensation.azimuth.iv.value"),
							new DataTagUnsigned32("servo.compensation.azimuth.ip.value")
						});

				_$10160(pw, "Values being sent to math Az");
				_$10160(pw, "Index Offset " + lineJumpValues[0] + " Az ref " + lineJumpValues[1] + " Az iv " + lineJumpValues[2] + " Az ip " + lineJumpValues[3]);
				
				// The unsigned 32-bit ip value is read as a Long and narrowed to int for the
				// kernel call.
				double indexOffsetAz = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse
																	("azimuth", pw,
																	(Double)lineJumpValues[0],
																	(Double)lineJumpValues[1],
																	(Double)lineJumpValues[2],
																	(int)((Long)lineJumpValues[3]).longValue(),
																	azEncReadingArray,
																	azLatchIndexArrayLong,	
																	azHead1SinArray,
																	azHead1CosArray,
																	azHead2SinArray,
																	azHead2CosArray,
																	azHead3SinArray,
																	azHead3CosArray,
																	azServoCommandArray);


	            lineJumpValues = readOneTimeData(new DataTag[]
						 {   
							new DataTagDouble("position_device.zenith_encoder." +
											   "compensation.index_offset.value"),
							new DataTagDouble("servo.compensation.zenith.ref.value"),
							new DataTagDouble("servo.compensation.zenith.iv.value"),
							new DataTagUnsigned32("servo.compensation.zenith.ip.value")
						});

				_$10160(pw, "Values being sent to math Ze");
				_$10160(pw, "Index Offset " + lineJumpValues[0] + " Ze ref " + lineJumpValues[1] + " Ze iv " + lineJumpValues[2] + " Ze ip " + lineJumpValues[3]);

				double indexOffsetZe = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse
																	("zenith", pw,
																	(Double)lineJumpValues[0],
																	(Double)lineJumpValues[1],
																	(Double)lineJumpValues[2],
																	(int)((Long)lineJumpValues[3]).longValue(),
																	zeEncReadingArray,
																	zeLatchIndexArrayLong,
																	zeHead1SinArray,
																	zeHead1CosArray,
																	zeHead2SinArray,
																	zeHead2CosArray,
																	zeHead3SinArray,
																	zeHead3CosArray,
																	zeServoCommandArray);
						
				// set new line jump values
				DataTag[] lineJumpDataValues = new DataTag[] 
				{   
					new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
					new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
					new DataTagUnsigned32("position_device.azimuth_encoder.compensation.index_offset.time.value"),
					new DataTagUnsigned32("position_device.zenith_encoder.compensation.index_offset.time.value")
				};								
				
				// Motors are switched off around the write. If the write fails, they are switched
				// back on before the exception is thrown, so both paths end with motors on unless
				// changeMotorState itself throws.
				_$10160(pw, "Turn motors off before writing values");
				changeMotorState(false);
				_$10160(pw, "Update new Values");					
				// Seconds since the epoch. The same timestamp is stored for both axes.
				long timeInSec = (long)(System.currentTimeMillis() / 1000);
				_$10160(pw, "New Az Offset: " + indexOffsetAz + " New Ze Offset: " + indexOffsetZe + " timestamp: " + timeInSec);
				try
				{
					// The value order must match lineJumpDataValues: az offset, ze offset, az
					// time, ze time.
					writeOneTimeData(lineJumpDataValues, new Object[] {new Double(indexOffsetAz), new Double(indexOffsetZe), new Long(timeInSec), new Long(timeInSec)});
					_$10160(pw, "Updated new Values");	
				}
				catch (TrackerException ee)
				{
					/* if the values cannot be written turn the motors back on and throw exception*/
					_$10160(pw, "Failed to update new Values");
					changeMotorState(true);	
					throw new TrackerException ("Failed to write new Line Jump Correction values");
				}

				_$10160(pw, "Turning motors on");				
				changeMotorState(true);					
				
			}
			else
			{
				_$10160(pw, "Initialize failed, Failed to find latch");
				throw new TrackerException ("Initialize failed, Failed to find latch");
			}
			
		}
		finally
		{	
			_$10160(pw, "in finally");
			stopFactoryBkndMeasure();
			
			trackerCommand("debug off enc",180000);
			trackerCommand("slew 0 0 0",180000);
			
			data.clear();

			if(pw != null)
			{
				pw.flush();
				pw.close();
			}

			
			latchIndexArray = null;
			latchValue1Array = null;
			latchValue2Array = null;
			latchValue3Array = null;
			latchValue4Array = null;
			latchValue5Array = null;
			latchValue6Array = null;
			encoderPositionArray = null;
			servoCommandPosArray = null;
			latchIndexArray1 = null;
			latchValue1Array1 = null;
			latchValue2Array1 = null;
			latchValue3Array1 = null;
			latchValue4Array1 = null;
			latchValue5Array1 = null;
			latchValue6Array1 = null;
			encoderPositionArray1 = null;
			servoCommandPosArray1 = null;
			refArray = null;
			

		}
	}	
	
	/**
	 * Console output appears only while _$12813 is set.
	 */
	private void _$10160(String msg)
	{
		if (this._$12813)
		{
			System.out.println(msg);
		}
	}

	/**
	 * Writes to pw when it is non-null, then always passes the message to the console variant.
	 */
	private void _$10160(PrintWriter pw, String msg)
	{
		if (pw != null)
		{	
			pw.println(msg);
		}	
		_$10160(msg);
	}	
		
	
	/**
	 * Writes the collected measurement data to linejump.csv in the working directory,
	 * renaming an existing file first.
	 */
	
	private void _$12814(DataTag[] tags, ArrayList data)
	{
		String CVSDELIM = ",";
		String saveFileDir = System.getProperty("user.dir");		
		String lineJumpFileName = "\\linejump.csv";

		try 
		{
			File f = null;
			f = new File(saveFileDir + lineJumpFileName);
			if(f.exists())
			{
				String tempString = Long.toString(System.currentTimeMillis());
				tempString = saveFileDir + lineJumpFileName + tempString + ".csv";
				File f2 = new File(tempString);
				if(f.exists())
				{
					f.renameTo(f2);
				}
			}

			PrintWriter pw = new PrintWriter(new FileWriter(saveFileDir + lineJumpFileName, true), false);


			if (pw != null)
			{
				String header = "TimeStamp" + CVSDELIM;
				int i;
				for(i = 0; i < tags.length; i ++)
				{
					header += tags[i].getName() + CVSDELIM;
				}
				pw.println(header);
				for(i = 0; i< data.size(); i ++)
				{
					String msg = "";				

					MeasureData measuredData =  (MeasureData)data.get(i);
					msg += measuredData.time() + CVSDELIM;

					// Elements that are not Double, Integer or Long are skipped without an empty
					// cell, so later values in that row move one column left of their header.
					for(int j = 0 ; j < measuredData.getNumDataElements(); j++)
					{
						if(measuredData.getDataElement(j) instanceof Double)
						{
							double tmp = (Double)measuredData.getDataElement(j);
							msg += tmp + CVSDELIM;
						}
						else if(measuredData.getDataElement(j) instanceof Integer)
						{
							int tmp = (Integer)measuredData.getDataElement(j);
							msg += tmp + CVSDELIM;
						}
						else if(measuredData.getDataElement(j) instanceof Long)
						{
							long tmp = (Long)measuredData.getDataElement(j);
							msg += tmp + CVSDELIM;
						}
					}
					pw.println(msg);

				}
				pw.println();
				pw.flush();
				pw.close();
			}

		} catch (IOException e) {}
	}
	
	

	 /**
	    * Converts a long containing an encoded version into a set of four integers
	    */
	   protected int[] convertToVersionNumber( long num )
	   {
	      final long Mask = 255;
	      
	      int[] arrVersionNum = new int[ 4 ];
	      
	      arrVersionNum[0] = Integer.parseInt(Long.toString(( num  &  (Mask<<24) )>>24));
	      arrVersionNum[1] = Integer.parseInt(Long.toString(( num  &  (Mask<<16) )>>16));
	      arrVersionNum[2] = Integer.parseInt(Long.toString(( num  &  (Mask<<8) )>>8));
	      arrVersionNum[3] = Integer.parseInt(Long.toString(( num  &  Mask)));
	      
	      return arrVersionNum;
	   }
	   
	   /**
	    * Builds a path under ALLUSERSPROFILE. On "Windows XP", the last segment of APPDATA,
	    * including its leading backslash, is appended first. That branch throws
	    * NullPointerException if APPDATA is unset.
	    */
	   private static String _$12776(String fileName)
	   {

		   String directory = "";
		   String version = "";
		   String globalDirectory = "";
		   String appdata = System.getenv("APPDATA");
		   String temp = "";
		   String commonData = "";

		   commonData = System.getenv("ALLUSERSPROFILE");
		   version = System.getProperty("os.name");

		   // see if this is XP operating system
		   if (version.equals("Windows XP"))
		   {
			   temp = appdata.substring(appdata.lastIndexOf("\\"), appdata.length());
			   commonData = commonData + temp;      
		   }
		   globalDirectory = commonData;
		   directory = globalDirectory + "\\FARO Laser\\" + fileName;
		   return directory;
	   }	 

	public void initializeSmart() throws TrackerException 
	{
		this.initializeSmart(true);
	}

	/**
	 * Readiness is checked before anything is sent. _$12742 runs before "init smart", and _$12743
	 * runs afterwards only if _$12742 returned true.
	 */
	public void initializeSmart(boolean factoryInit) throws TrackerException 
	{
	
		boolean readyToInit = this.readyToInitialize(factoryInit);
		if (readyToInit == false)
		{
			throw new TrackerException("Tracker is not ready.");
		}
		
		boolean findingCompensatorDone = false;
		
		findingCompensatorDone = _$12742();
		
		String smartInitCmd = "init smart";
		trackerCommand(smartInitCmd,180000);
	
		if (findingCompensatorDone == true)
		{
			_$12743();
		}	
	}
	

	/**
	 * Appends " r" for a relative move or " a" for an absolute one. NoTargetException is
	 * swallowed, so a move that ends without a target still returns normally.
	 */
	public void move(double az, double el, double dist, boolean isRelative) throws TrackerException 
	{
		String cmd = "move " + az + " " + el + " " + dist;
		if (isRelative)
			cmd += " r";
		else
			cmd += " a";

		try
		{
			trackerCommand(cmd, 15000);
		}
		catch(NoTargetException e)
		{
			
		}
	}

	public void move(double az, double el, double dist, boolean backsight, boolean isRelative) throws TrackerException 
	{
		String cmd = "move " + az + " " + el + " " + dist;
		if (isRelative)
			cmd += " r";
		else
			cmd += " a";
		// The sight flag follows the r/a flag; " b" or " f" is always appended.
		if (backsight)
			cmd += " b";
		else
			cmd += " f";
	
		try
		{
			trackerCommand(cmd, 15000);
		}
		catch(NoTargetException e)
		{
			
		}
	}

	public void home(boolean backsight) throws TrackerException 
	{
		// Only backsight adds a flag. Otherwise the bare "home" command is sent.
		String cmd = "home" + (backsight ? " b" : "");
		trackerCommand(cmd,120000);
	}

	public void toggleSightOrientation() throws TrackerException 
	{
		String cmd = "backsight";
		trackerCommand(cmd,600000);
	}

	public void search(double delta, int searchTimeout) throws TrackerException 
	{
		// Timeouts below 1000 are rejected. These timeout overloads go through _$11995, while the
		// overloads without a timeout call trackerCommand with 600000.
		if (searchTimeout < 1000)
		{
			throw new TrackerException("Timeout value is out of bounds");
		}
		String cmd = "fr " + delta;
		_$11995(cmd, searchTimeout);
	}

	public void search(double deltaAz, double deltaZe, int searchTimeout) throws TrackerException 
	{
		if (searchTimeout < 1000)
		{
			throw new TrackerException("Timeout value is out of bounds");
		}
		String cmd = "fr " + deltaAz + " " + deltaZe;
		_$11995(cmd, searchTimeout);
	}

	public void search(double az, double el) throws TrackerException 
	{
		int defaultSearchTimeout = 600000;
		String cmd = "fr " + az + " " + el;
		trackerCommand(cmd,defaultSearchTimeout);
	}

	public void search(double azimuth) throws TrackerException 
	{
		int defaultSearchTimeout = 600000;
		String cmd = "fr " + azimuth;
		trackerCommand(cmd,defaultSearchTimeout);
	}

	public void changeMotorState(boolean active) throws TrackerException 
	{
		String cmd = "motors " + (active ? "on auto_adjust" : "off");
		trackerCommand(cmd,6000);
	}
	
	public void changeTrackingState(boolean active) throws TrackerException 
	{
		String cmd = "tracking " + (active ? "on" : "off");
		trackerCommand(cmd,6000);
	}

	public void changeDistanceMeasureMode(DistanceMode mode) throws TrackerException 
	{
		if (mode instanceof ADMOnly) 
		{
			String cmd = "dist_mode adm auto_adjust";
			trackerCommand(cmd, 6000);
		}
		else if (mode instanceof UserSpecifiedDistance) 
		{
			String cmd = "dist_mode user";
			trackerCommand(cmd, 6000);
		}
		else 
		{
			throw new UnsupportedFeatureException("Mode not supported");
		}
	}

	/**
	 * Each diameter band spans 0.0002, for example 0.0381 maps to smr_1_1/2. A plain SMR outside
	 * every band falls back to smr_user, but a windowed SMR outside its bands is rejected.
	 */
	public void changeTargetType(TargetType target) throws TrackerException 
	{
		String targetString = "";
		if (target instanceof SMRTargetType) 
		{
			double t = ((SMRTargetType)target).getDiameter();
			if (t >= 0.038 && t <= 0.0382) 
			{
				targetString = "smr_1_1/2";
			} 
			else if (t >= 0.0126 && t <= 0.0128) 
			{
				targetString = "smr_1/2";
			} 
			else if (t >= 0.0221 && t <= 0.0223) 
			{
				targetString = "smr_7/8";
			}
			else
			{
				targetString = "smr_user";
			}
		} 
		else if (target instanceof WindowedSMRTargetType) 
		{
			double t = ((WindowedSMRTargetType)target).getDiameter();
			if (t >= 0.038 && t <= 0.0382) 
			{
				targetString = "smr_1_1/2_windowed";
			} 
			else if (t >= 0.0221 && t <= 0.0223) 
			{
				targetString = "smr_7/8_windowed";
			} 
			else 
			{
				throw new UnsupportedFeatureException("Target type not supported.");
			}
		} 
		else if (target instanceof MirrorTargetType) 
		{
			targetString = "mirror";
		} 
		else 
		{
			throw new UnsupportedFeatureException("Target type not supported.");
		}

		String cmd = "target " + targetString;
		trackerCommand(cmd, 1000);	
	}

	/**
	 * The abort is only forwarded while _$11734 is set, and an FtpException from it is ignored.
	 */
	public synchronized void abort() 
	{
		try
		{		
			if(_$11734)
			{
				_$11719.abort();
			}			
		}

		catch (FtpException e)
		{
			// a failed abort is ignored
		}			
	}

	public void startMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException 
	{
		_$12005(cfg, tags, true);
	}

	/**
	 * State changes only after a 200 reply. If ids is null, the previous _$11722 and _$11725 are
	 * kept, while _$11723 and _$8121 are still updated.
	 */
	private synchronized void _$12005(MeasureCfg cfg, DataTag[] tags, boolean isContinuous) throws TrackerException 
	{
		_$11996();

		Object ids = _$11978(cfg, tags, false, false, _$11719, "\\data\\measure.arg");
		// parse reply
		int returnCode = _$12008(_$11719);
		if (returnCode != 200) 
		{
			// command failed
			throw _$11997(_$11719, returnCode);
		}
		if(ids != null)
		{
			_$11722 = (int[]) ids;
			_$11725 = cfg.getFilter();
		}
		_$11723 = isContinuous;
		_$8121 = true;
	}

	/**
	 * The connection is checked before busy state, so a disconnected interface reports
	 * NotConnectedException even when something is in progress.
	 */
	private void _$11996() throws InterfaceBusyException, NotConnectedException 
	{
		if (!_$10692()) 
		{
			throw new NotConnectedException();
		}
		if (_$11993() || _$11734) 
		{
			throw new InterfaceBusyException("Measure or cmd in progress");
		}
	}	
}
