package smx.tracker;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerCypher implements TrackerInterface {
    private Ftp ftp = null;
    private boolean ftpConnected = false;
    private long mcuVersion = 0L;
    private boolean debug = false;

    /**
     * Runs the line-jump index-offset routine: slews both axes across the encoder index at 250 Hz
     * sampling, computes new index offsets per axis and writes them to the tracker with a seconds
     * timestamp. It returns quietly when the tracker has no line-jump data, and throws
     * TrackerException when the latch edges are not found or the write fails.
     */
    private void initializeLineJump() throws TrackerException {
        int rev = 2;
        int maxSamples = 25000;
        int count = 8192;
        int numTimoutCycles = 25;
        boolean doInit = true;
        //check to see if we have Line Jump data
        try {
            // The read is only a probe: a TrackerException here means the tracker has no line-jump
            // data, and the method returns without doing anything.
            DataTagDouble azref0 = new DataTagDouble("servo.compensation.azimuth.ref.value");
            Object[] readVals = readOneTimeData(new DataTag[] {azref0});
        } catch (TrackerException e) {
            doInit = false;
        }

        if (!doInit) { return; }

        //initialize all data objects to null
        MeasureData d0 = null;
        MeasureData d1 = null;
        MeasureData d2 = null;
        MeasureData d3 = null;
        MeasureData d4 = null;
        MeasureData d5 = null;
        MeasureData d6 = null;
        MeasureData d7 = null;
        MeasureData d8 = null;
        MeasureData d9 = null;
        MeasureData d10 = null;
        MeasureData d11 = null;
        MeasureData d12 = null;
        MeasureData d13 = null;
        MeasureData d14 = null;
        MeasureData d15 = null;
        MeasureData d16 = null;
        MeasureData d17 = null;
        MeasureData dLast = null;
        PrintWriter pWriter = null;

        //initialize our list with maxSamples as our initial capacity
        ArrayList calibrationData = new ArrayList(maxSamples);
        try {
            //build the startup log path
            try {
                String localDir = "StartupChecks";
                // Gives "StartupChecks\StartupChecksLog.txt", a relative path with a Windows
                // separator.
                String logPath = localDir + "\\" + localDir + "Log";
                String logName = logPath + ".txt";
                getStartupLogPath(logName);
                log(pWriter, "");
                log(pWriter, "Initialize Driver " + (new Date()).toString());
            } catch (Exception e) {                                                                             }

            int[] mcuVersionNo = convertToVersionNumber(mcuVersion);
            log(pWriter, "MCU ".concat(Integer.toString(mcuVersionNo[0])).concat(".").concat(Integer.toString(mcuVersionNo[1])).concat(".").concat(Integer.toString(mcuVersionNo[2])).concat(".").concat(Integer.toString(mcuVersionNo[3])).concat(" Driver ").concat(
                    "Driver_b4.3.0.18"));

            DataTagUnsigned32 Ip0 = null;
            DataTagDouble Iv0 = null;
            DataTagDouble ref0 = null;
            DataTagUnsigned32 Ip1 = null;
            DataTagDouble Iv1 = null;
            DataTagDouble ref1 = null;
            DataTag[] oneTimeTags = null;
            DataTag[] measureTags = null;
            Object[] readVals = null;
            DataTag[] GetOffsetTags;

            //check to see if the Line Jump compensation values are set
            Ip0 = new DataTagUnsigned32("servo.compensation.azimuth.ip.value");
            Iv0 = new DataTagDouble("servo.compensation.azimuth.iv.value");
            ref0 = new DataTagDouble("servo.compensation.azimuth.ref.value");
            Ip1 = new DataTagUnsigned32("servo.compensation.zenith.ip.value");
            Iv1 = new DataTagDouble("servo.compensation.zenith.iv.value");
            ref1 = new DataTagDouble("servo.compensation.zenith.ref.value");
            oneTimeTags = new DataTag[] {Ip0, Iv0, ref0, Ip1, Iv1, ref1};
            readVals = readOneTimeData(oneTimeTags);

            // A total of zero is taken to mean compensation was never run. The method returns
            // before any motion command, but the finally block still sends the stop, debug-off and
            // slew-stop commands.
            if (
                    (((Long) (readVals[0])).longValue() +
                    ((Double) (readVals[1])).doubleValue() +
                    ((Double) (readVals[2])).doubleValue() +
                    ((Long) (readVals[0])).longValue() +
                    ((Double) (readVals[1])).doubleValue() +
                    ((Double) (readVals[2])).doubleValue()
                    ) == 0.0) {
                log(pWriter,
                        "Encoder Line jump compensation has not been run on this tracker. Cannot execute line jump in driver");
                return;
            }
            String command = "debug on enc";
            trackerCommand(command, 180000);
            //read the current index offsets
            GetOffsetTags = new DataTag[] {
                    new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
                    new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value")
                    };
            readVals = readOneTimeData(GetOffsetTags);

            // Offsets are read and logged here so the values from before the run appear in the log
            // next to the new ones.
            if (pWriter != null) {
                double azLCG = ((Double) (readVals[0])).doubleValue();
                double zeLCG = ((Double) (readVals[1])).doubleValue();
                log(pWriter, "Az Offset: " + azLCG + " Ze Offset: " + zeLCG);
            }
            //move to a new position based on azref and zeref
            GetOffsetTags = new DataTag[] {
                    new DataTagDouble("servo.compensation.azimuth.ref.value"),
                    new DataTagDouble("servo.compensation.zenith.ref.value")
                    };
            readVals = readOneTimeData(GetOffsetTags);
            double azref = ((Double) (readVals[0])).doubleValue();
            // Steps each axis back by 2π·rev/count radians before the slew starts, so the slew
            // then runs across the index position. With rev = 2 and count = 8192 that is 4π/8192 ≈
            // 0.001534 rad below the stored reference.
            double newazref = azref - (2.0 * Math.PI * rev) / count;
            double zeref = ((Double) (readVals[1])).doubleValue();
            double newzeref = zeref - (2.0 * Math.PI * rev) / count;
            log(pWriter, "Az ref: " + azref + " Ze ref: " + zeref);
            String moveCmd = "moveaxis " + newazref + " " + newzeref + " a";
            log(pWriter, moveCmd);
            trackerCommand(moveCmd, 180000);

            long azImages;
            long zeImages;

            // The order of these tags fixes the element index used for every sample: 0 is the
            // azimuth latch and 8 the zenith latch (read in the edge loop), 1–7 and 9–15 are
            // encoder readings and head sin/cos pairs, and 16–17 are the commanded positions.
            // Reordering this list means changing the edge loop and the array copy loop too.
            measureTags = new DataTag[] {
                    new DataTagUnsigned32("servo.index_latched.azimuth.value"),
                    new DataTagDouble("position_device.azimuth_encoder.reading.value"),
                    new DataTagDouble("position_device.azimuth_encoder.head1.input.sin.value"),
                    new DataTagDouble("position_device.azimuth_encoder.head1.input.cos.value") ,
                    new DataTagDouble("position_device.azimuth_encoder.head2.input.sin.value") ,
                    new DataTagDouble("position_device.azimuth_encoder.head2.input.cos.value") ,
                    new DataTagDouble("position_device.azimuth_encoder.head3.input.sin.value"),
                    new DataTagDouble("position_device.azimuth_encoder.head3.input.cos.value"),
                    new DataTagUnsigned32("servo.index_latched.zenith.value"),
                    new DataTagDouble("position_device.zenith_encoder.reading.value"),
                    new DataTagDouble("position_device.zenith_encoder.head1.input.sin.value"),
                    new DataTagDouble("position_device.zenith_encoder.head1.input.cos.value") ,
                    new DataTagDouble("position_device.zenith_encoder.head2.input.sin.value") ,
                    new DataTagDouble("position_device.zenith_encoder.head2.input.cos.value") ,
                    new DataTagDouble("position_device.zenith_encoder.head3.input.sin.value"),
                    new DataTagDouble("position_device.zenith_encoder.head3.input.cos.value"),
                    new DataTagDouble("servo.data.azimuth.command_pos"),
                    new DataTagDouble("servo.data.zenith.command_pos")


            };
            MeasureCfg measCfg = null;

            //start measure with rate=250Hz
            measCfg = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new IntervalTrigger(
                    1.0 / 250.0));
            // An interval trigger of 1/250 s = 0.004 s gives 250 samples per second with no filter
            // and no start trigger.
            startFactoryBkndMeasure(measCfg, measureTags);

            //start the slew
            trackerCommand("slew 0.00005 0.00005 100", 180000);
            log(pWriter, "Executed slew");
            //start data collection loop
            // Indicates if we've found the leading edge of the LCG
            boolean azLCGLeadingEdgeFound = false;
            boolean azLCGTrailingEdgeFound = false;
            boolean zeLCGLeadingEdgeFound = false;
            boolean zeLCGTrailingEdgeFound = false;
            int lcgReadGapCount = 0;
            int emptyDataMeasureCount = 0;
            // Loop exit rules: 26 reads in a row with no data ends the method without writing
            // anything; otherwise collection stops once all four latch edges are seen and both
            // latches then read 0 for 1001 samples in a row (about 4 s at 250 Hz), or once more
            // than maxSamples samples are held (25001, about 100 s).
            while (true) {
                MeasureData[] data = null;
                try {
                    //collect the data
                    data = readFactoryBkndMeasureData(1);
                    emptyDataMeasureCount = 0;
                } catch (NoDataAvailableException e) {
                    // Counts only consecutive empty reads; any successful read resets the count,
                    // so a single gap never causes a timeout.
                    emptyDataMeasureCount++;

                    //have we timed out?
                    if (emptyDataMeasureCount > numTimoutCycles) {
                        // measure failed, leave without computing new values
                        log(pWriter, "Initialize failed. Could not obtain background data");
                        return;
                    }
                    continue; // go try to get new data again
                }
                // One sample is requested per read, so only data[0] is used.
                MeasureData newSample = (MeasureData) (data[0]);
                //add the data to our list
                calibrationData.add(newSample);
                // Grab the LCG values
                azImages = ((Long) newSample.getDataElement(0)).longValue();
                zeImages = ((Long) newSample.getDataElement(8)).longValue();
                // Update edge information
                if ((azImages == 1) && (azLCGLeadingEdgeFound == false)) {
                    azLCGLeadingEdgeFound = true;
                    log(pWriter, "azLeadingEdgeFound");
                }
                // The trailing edge is only accepted after a leading edge, and only the first 1→0
                // change is recorded; later pulses do not change the flags.
                if ((azImages == 0) && (azLCGLeadingEdgeFound == true) && (azLCGTrailingEdgeFound == false)) {
                    azLCGTrailingEdgeFound = true;
                    log(pWriter, "azTrailingEdgeFound");
                }
                if ((zeImages == 1) && (zeLCGLeadingEdgeFound == false)) {
                    zeLCGLeadingEdgeFound = true;
                    log(pWriter, "zeLeadingEdgeFound");
                }
                if ((zeImages == 0) && zeLCGLeadingEdgeFound & (zeLCGTrailingEdgeFound == false)) {
                    zeLCGTrailingEdgeFound = true;
                    log(pWriter, "zeTrailingEdgeFound");
                }
                // finished if both LCG and trailing edges found
                if ((azLCGLeadingEdgeFound == true) && (azLCGTrailingEdgeFound == true) &&
                        (zeLCGLeadingEdgeFound == true) && (zeLCGTrailingEdgeFound == true)) {
                    // count consecutive samples where both latches read zero
                    if ((azImages == 0) && (zeImages == 0)) {
                        // Any sample where either latch is non-zero restarts the run of 1001 zero
                        // samples.
                        lcgReadGapCount++;
                    } else {
                        // Reset the readGapCount if we lose lock
                        lcgReadGapCount = 0;
                    }
                    // end once both latches have read zero more than 1000 times in a row
                    if (lcgReadGapCount > 1000) {
                        // end conditions met
                        break;
                    }
                }
                if (calibrationData.size() > maxSamples) {
                    // end max data
                    break;
                }
                newSample = null;
            }
            //stop the measure
            stopFactoryBkndMeasure();
            log(pWriter, "stopMeasure");
            // Encoder debug is switched off before the slew stop, the reverse of the order used at
            // start-up.
            command = "debug off enc";
            trackerCommand(command, 180000);
            command = "slew 0 0 0";
            //stop the slew movement
            trackerCommand(command, 180000);
            log(pWriter, "stop slew");
            try {
                // Gives the slew stop 2 s before the data is processed. An interrupt only shortens
                // the wait.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            log(pWriter, "save data");

            // Collection can also end on the sample limit before every edge has been seen. No
            // offsets are computed then, and the finally block still stops the measurement and the
            // slew.
            if (!(azLCGLeadingEdgeFound && azLCGTrailingEdgeFound && zeLCGLeadingEdgeFound && zeLCGTrailingEdgeFound)) {
                log(pWriter, "Initialize failed, Failed to find latch");
                throw new TrackerException("Initialize failed, Failed to find latch");
            }
            long lcgIndex[] = new long[calibrationData.size()];
            double lcgEncoderDistance[] = new double[calibrationData.size()];
            double head1COSIn[] = new double[calibrationData.size()];
            double head1SINIn[] = new double[calibrationData.size()];
            double head2COSIn[] = new double[calibrationData.size()];
            double head2SINIn[] = new double[calibrationData.size()];
            double head3COSIn[] = new double[calibrationData.size()];
            double head3SINIn[] = new double[calibrationData.size()];
            long azLCGIndex[] = new long[calibrationData.size()];
            double azLCGEncoderDistance[] = new double[calibrationData.size()];
            double azhead1COSIn[] = new double[calibrationData.size()];
            double azhead1SINIn[] = new double[calibrationData.size()];
            double azhead2COSIn[] = new double[calibrationData.size()];
            double azhead2SINIn[] = new double[calibrationData.size()];
            double azhead3COSIn[] = new double[calibrationData.size()];
            double azhead3SINIn[] = new double[calibrationData.size()];
            double azcommandPos[] = new double[calibrationData.size()];
            double zecommandPos[] = new double[calibrationData.size()];

            // write data to arrays
            for (int i = 0; i < calibrationData.size(); i++) {
                MeasureData calData = (MeasureData) calibrationData.get(i);
                int elementIndex = 0;
                // The sequential elementIndex must follow the measureTags order exactly: each
                // head's sin comes before its cos, and the unprefixed arrays hold zenith data from
                // element 8 on.
                azLCGIndex[i] = ((Long) calData.getDataElement(elementIndex++)).longValue();
                azLCGEncoderDistance[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead1SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead1COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead2SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead2COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead3SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azhead3COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                lcgIndex[i] = ((Long) calData.getDataElement(elementIndex++)).longValue();
                lcgEncoderDistance[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head1SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head1COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head2SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head2COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head3SINIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                head3COSIn[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                azcommandPos[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
                zecommandPos[i] = ((Double) calData.getDataElement(elementIndex++)).doubleValue();
            }

            double newCompValue = 0.0;
            DataTag[] azGetOffsetTags = new DataTag[] {
                    new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
                    new DataTagDouble("servo.compensation.azimuth.ref.value"),
                    new DataTagDouble("servo.compensation.azimuth.iv.value"),
                    new DataTagUnsigned32("servo.compensation.azimuth.ip.value")
            };
            readVals = readOneTimeData(azGetOffsetTags);
            log(pWriter, "Values being sent to math Az");
            log(pWriter, ("Index Offset ").concat(String.valueOf(readVals[0])).concat(" Az ref ").concat(String.valueOf(readVals[1])).concat(
                    " Az iv ").concat(String.valueOf(readVals[2])).concat(" Az ip ").concat(String.valueOf(readVals[3])));
            // The kernel gets the azimuth offset, ref, iv and ip values, read again after
            // collection, together with the azimuth arrays. Its result becomes the new azimuth
            // index offset.
            newCompValue = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse("azimuth", pWriter,
                    ((Double) (readVals[0])).doubleValue(),
                    ((Double) (readVals[1])).doubleValue(),
                    ((Double) (readVals[2])).doubleValue(),
                    (int) ((Long) (readVals[3])).longValue(),
                    azLCGEncoderDistance, azLCGIndex, azhead1SINIn, azhead1COSIn, azhead2SINIn,
                    azhead2COSIn, azhead3SINIn, azhead3COSIn, azcommandPos);
            double azLcgOffset = newCompValue;
            //Ze calculation
            DataTag[] zeGetOffSetTags = new DataTag[] {
                    new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
                    new DataTagDouble("servo.compensation.zenith.ref.value"),
                    new DataTagDouble("servo.compensation.zenith.iv.value"),
                    new DataTagUnsigned32("servo.compensation.zenith.ip.value")
            };
            readVals = readOneTimeData(zeGetOffSetTags);
            log(pWriter, "Values being sent to math Ze");
            log(pWriter, ("Index Offset ").concat(String.valueOf(readVals[0])).concat(" Ze ref ").concat(String.valueOf(readVals[1])).concat(
                    " Ze iv ").concat(String.valueOf(readVals[2])).concat(" Ze ip ").concat(String.valueOf(readVals[3])));
            newCompValue = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse("zenith", pWriter,
                    ((Double) (readVals[0])).doubleValue(),
                    ((Double) (readVals[1])).doubleValue(),
                    ((Double) (readVals[2])).doubleValue(),
                    (int) ((Long) (readVals[3])).longValue(),
                    lcgEncoderDistance, lcgIndex, head1SINIn, head1COSIn, head2SINIn, head2COSIn, head3SINIn, head3COSIn, zecommandPos);
            double zeLcgOffset = newCompValue;
            DataTag[] setOffSetTags = new DataTag[] {
                    new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
                    new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
                    new DataTagUnsigned32("position_device.azimuth_encoder.compensation.index_offset.time.value"),
                    new DataTagUnsigned32("position_device.zenith_encoder.compensation.index_offset.time.value")
            };
            // Write new values to tracker
            log(pWriter, "Turn motors off before writing values");
            // Motors are off while the offsets are written and are turned back on afterwards, on
            // success and on write failure alike. Failure is reported as a new TrackerException
            // after the motors are back on.
            changeMotorState(false);
            log(pWriter, "Update new Values");
            // TimeStamp is time in seconds
            long timeStamp = System.currentTimeMillis() / 1000;
            log(pWriter, "New Az Offset: " + azLcgOffset + " New Ze Offset: " + zeLcgOffset + " timestamp: " + timeStamp);
            try {
                // The timestamp is seconds since the epoch, written to both Unsigned32 time tags,
                // so both axes share one time.
                writeOneTimeData(setOffSetTags, new Object[] {
                        new Double(azLcgOffset),
                        new Double(zeLcgOffset),
                        new Long(timeStamp),
                        new Long(timeStamp)});
                log(pWriter, "Updated new Values");
            } catch (TrackerException e) {
                log(pWriter, "Failed to update new Values");
                //Motors on
                changeMotorState(true);
                throw new TrackerException("Failed to write new Line Jump Correction values");
            }
            log(pWriter, "Turning motors on");
            //Motors on
            changeMotorState(true);
        } finally {
            // This runs on every exit path, including the early returns. It repeats the
            // stop-measure, debug-off and slew-stop commands even when the main path already sent
            // them or never started them, so the tracker is never left slewing or in encoder debug
            // mode.
            log(pWriter, "in finally");
            stopFactoryBkndMeasure();
            String command = "debug off enc";
            trackerCommand(command, 180000);
            command = "slew 0 0 0";
            trackerCommand(command, 180000);
            calibrationData.clear();
            //close the startup log
            if (pWriter != null) {
                pWriter.flush();
                pWriter.close();
            }
            //clean up memory
            d0 = null;
            d1 = null;
            d2 = null;
            d3 = null;
            d4 = null;
            d5 = null;
            d6 = null;
            d7 = null;
            d8 = null;
            d9 = null;
            d10 = null;
            d11 = null;
            d12 = null;
            d13 = null;
            d14 = null;
            d15 = null;
            d16 = null;
            d17 = null;
            dLast = null;
        }
    }

    /**
     * Console echo happens only when debug is true.
     */
    private void log(String logMsg) {
        if (debug) {
            System.out.println(logMsg);
        }
    }

    /**
     * A null writer skips the file but still echoes to the console when debug is on.
     */
    private void log(PrintWriter logFile, String logMsg) {
        if (logFile != null) {
            logFile.println(logMsg);
        }
        log(logMsg);
    }

    /**
     * Writes the samples to linejump.csv in the working directory. The header is "TimeStamp,"
     * followed by each tag name and a trailing comma; each row is the sample time followed by its
     * elements. An IOException is swallowed, so nothing reports that the file was not written.
     */
    private void writeLineJumpCsv(DataTag[] targetTags, ArrayList allData) {
        String seperator = ",";
        String dir = System.getProperty("user.dir");
        String filename = "\\linejump.csv";
        File linejumpFile = null;
        try {
            // An existing file is first renamed to "linejump.csv<millis>.csv". If renameTo fails,
            // the writer opened in append mode adds the new rows to the old file.
            linejumpFile = new File(dir + filename);
            //if the file exists rename it prior to creating a new one
            if (linejumpFile.exists()) {
                //add a time stamp to the current file name
                String currentTime = Long.toString(System.currentTimeMillis());
                //create a new file with the time stamp
                String linejumpNewFileName = dir + filename + currentTime + ".csv";
                File newFile = new File(linejumpNewFileName);
                //move the current to the new file name with a time stamp
                if (linejumpFile.exists()) {
                    linejumpFile.renameTo(newFile);
                }
            }
            //create the file writer
            PrintWriter writer = new PrintWriter(new FileWriter(dir + filename, true), false);
            String targetInfo = "TimeStamp" + seperator;
            if (writer != null) {
                for (int i = 0; i < targetTags.length; i++) {
                    targetInfo = targetInfo + targetTags[i].getName() + seperator;
                }
                writer.println(targetInfo);
                for (int i = 0; i < allData.size(); i++) {
                    String dataString = "";
                    MeasureData newMeasure = (MeasureData) allData.get(i);
                    //get the time when the measure was taken
                    dataString = newMeasure.time() + seperator;
                    // Only Double, Integer and Long elements are written. An element of any other
                    // type is skipped entirely, so that row has fewer columns than the header.
                    for (int j = 0; j < newMeasure.getNumDataElements(); j++) {
                        if (newMeasure.getDataElement(j) instanceof Double) {
                            Double test = (Double) newMeasure.getDataElement(j);
                            double value = test.doubleValue();
                            dataString = dataString + value + seperator;
                        } else if (newMeasure.getDataElement(j) instanceof Integer) {
                            Integer val = (Integer) newMeasure.getDataElement(j);
                            int test = (int) (val.intValue());
                            dataString = dataString + test + seperator;
                        } else if (newMeasure.getDataElement(j) instanceof Long) {
                            Long val = (Long) newMeasure.getDataElement(j);
                            long test = val.longValue();
                            dataString = dataString + test + seperator;
                        }
                    }
                    writer.println(dataString);
                }
                writer.println();
                //flush the buffer and close the stream
                writer.flush();
                writer.close();
            }
        } catch (IOException exception) {
        }
    }
    /**
     * Splits the low 32 bits into four bytes, most significant first; higher bits are ignored.
     * Example: 0x04030012 gives {4, 3, 0, 18}. Each byte is masked before shifting, so every part
     * is in 0..255.
     */
    protected int[] convertToVersionNumber(long g) {
        final long firstByte = 0x000000FF;
        int[] versionNumber = new int[4];
        long lResult = (g & (firstByte << 24)) >> 24;
        versionNumber[0] = Integer.parseInt(Long.toString(lResult));
        lResult = (g & (firstByte << 16)) >> 16;
        versionNumber[1] = Integer.parseInt(Long.toString(lResult));
        lResult = (g & (firstByte << 8)) >> 8;
        versionNumber[2] = Integer.parseInt(Long.toString(lResult));
        lResult = (g & (firstByte));
        versionNumber[3] = Integer.parseInt(Long.toString(lResult));
        return versionNumber;
    }
    //takes in the file name and returns back the path
    private static String getStartupLogPath(String logName) {
        // Builds ALLUSERSPROFILE + "\<vendor folder>\" + logName. On Windows XP the last segment
        // of APPDATA, including its leading backslash, is inserted after ALLUSERSPROFILE first.
        String path = "";
        // on Windows XP the user folder name from APPDATA is appended to the all-users profile
        String appData = System.getenv("APPDATA");
        String allUserProfile = System.getenv("ALLUSERSPROFILE");
        String os = System.getProperty("os.name");
        if (os.equals("Windows XP")) {
            String user = appData.substring(appData.lastIndexOf("\\"), appData.length());
            allUserProfile = allUserProfile + user;
        }
        String myPath = allUserProfile + "\\" + "Example Vendor\\";
        path = myPath + logName;
        return path;
    }
    /**
     * Smart initialization.
     * @exception TrackerException if not able to initlaize or not ready to initialize
     */
    public void initializeSmart() throws TrackerException {
        initializeSmart(true);
    }
    /**
     * Smart initialization.
     * @param promptUser tells if the initialize should prompt for user interaction
     * @exception TrackerException if not able to initlaize or not ready to initialize
     */
    public void initializeSmart(boolean promptUser) throws TrackerException {
        // Readiness is checked before any command is sent, and not being ready throws without
        // touching the tracker.
        if (readyToInitialize(promptUser) == false)
            throw new TrackerException("Tracker is not ready.");
        //we perform actions after whole tracker init, so get yes/no here for whether some are needed later
        boolean tempSmartInitCheck = needsSmartInitCheck();
        //now do init
        String command = "init smart";
        trackerCommand(command, 1000 * 180);
        //perform any actions here
        if (tempSmartInitCheck)
            afterSmartInit();
    }
    /**
     * Moves the spot to the specified position. A NoTargetException is ignored.
     * @param az Azimuth
     * @param ze Zenith
     * @param ra Radius
     * @param relative Relative flag
     * @exception TrackerException
     */
    public void move(double az, double ze, double ra, boolean relative) throws TrackerException {
        // Example command: "move 1.0 2.0 3.0 a". Only NoTargetException is swallowed; other
        // TrackerExceptions reach the caller. The timeout is 15 s.
        String command = "move " + az + " " + ze + " " + ra;
        if (relative)
            command += " r";
        else
            command += " a";
        try {
            trackerCommand(command, 15000);
        } catch (NoTargetException e) {
        }
    }
    /**
     * Moves the spot to the specified position. A NoTargetException is ignored.
     * @param az Azimuth
     * @param ze Zenith
     * @param ra Radius
     * @param backsight If true, appends the "b" option, otherwise "f"
     * @param relative Relative flag
     * @exception TrackerException
     */
    public void move(double az, double ze, double ra, boolean backsight, boolean relative) throws TrackerException {
        String command = "move " + az + " " + ze + " " + ra;
        if (relative)
            command += " r";
        else
            command += " a";
        if (backsight)
            command += " b";
        else
            command += " f";
        try {
            trackerCommand(command, 15000);
        } catch (NoTargetException e) {
        }
    }
    /**
     * Homes the tracker
     * @param bias whether or not to do bias testing as part of home
     * @exception TrackerException
     */
    public void home(boolean bias) throws TrackerException {
        String command = "home";
        if (bias)
            command += " b";
        trackerCommand(command, 1000 * 120);
    }
    /**
     * Convenience command. Toggles the sight orientation of the tracker
     * @exception TrackerException
     */
    public void toggleSightOrientation() throws TrackerException {
        String command = "backsight";
        trackerCommand(command, 1000 * 60 * 10);
    }
    /**
     * Searches for a target starting at the specified zenith angle
     * @param startZe The starting zenith angle
     * @param timeout The timeout, in milliseconds
     * @throws TrackerException
     */
    public void search(double startZe, int timeout) throws TrackerException {
        // Timeouts below 1000 ms are rejected before anything is sent. The overloads without a
        // timeout use trackerCommand with a fixed 10-minute limit instead.
        if (timeout < 1000) {
            throw new TrackerException("Timeout value is out of bounds");
        }
        trackerCommandWithTimeout("fr ".concat(Double.toString(startZe)), timeout);
    }
    /**
     * Searches for a target between the specified zenith angles
     * @param startZe The starting zenith angle
     * @param endZe The final zenith angle
     * @param timeout The timeout, in milliseconds
     * @throws TrackerException
     */
    public void search(double startZe, double endZe, int timeout) throws TrackerException {
        if (timeout < 1000) {
            throw new TrackerException("Timeout value is out of bounds");
        }
        trackerCommandWithTimeout("fr ".concat(Double.toString(startZe)).concat(" ").concat(Double.toString(endZe)), timeout);
    }
    /**
     * Searches for a target between the specified zenith angles
     * @param startZe The starting zenith angle
     * @param endZe The final zenith angle
     * @throws TrackerException
     */
    public void search(double startZe, double endZe) throws TrackerException {
        trackerCommand("fr ".concat(Double.toString(startZe)).concat(" ").concat(Double.toString(endZe)), 1000 * 60 * 10);
    }
    /**
     * Searches for a target at the specified zenith angle
     * @param ze The zenith angle
     * @throws TrackerException
     */
    public void search(double ze) throws TrackerException {
        trackerCommand("fr ".concat(Double.toString(ze)), 1000 * 60 * 10);
    }
    /**
     * Turns the motors on and off
     * @param state True for on, False for off
     * @exception TrackerException
     */
    public void changeMotorState(boolean state) throws TrackerException {
        // Turning the motors on always adds auto_adjust; "off" takes no option. The timeout is 6
        // s.
        String command = "motors " + ((state) ? "on auto_adjust" : "off");
        trackerCommand(command, 1000 * 6);
    }
    /**
     * Turns the tracking algorithms on and off
     * @param state True for on, False for off
     * @exception TrackerException
     */
    public void changeTrackingState(boolean state) throws TrackerException {
        String command = "tracking " + ((state) ? "on" : "off");
        trackerCommand(command, 1000 * 6);
    }
    /**
     * Changes the distance mode
     * @param distanceMode The distance mode to change to
     * @exception TrackerException
     */
    public void changeDistanceMeasureMode(DistanceMode distanceMode) throws TrackerException {
        if (distanceMode instanceof ADMOnly) {
            trackerCommand("dist_mode adm auto_adjust", 1000 * 6);
        } else if (distanceMode instanceof UserSpecifiedDistance) {
            trackerCommand("dist_mode user", 1000 * 6);
        } else {
            throw new UnsupportedFeatureException("Mode not supported");
        }
    }
    /**
     * Changes the target type
     * @param targetType The target type to change to
     * @exception TrackerException
     */
    public void changeTargetType(TargetType targetType) throws TrackerException {
        String command = "target ";
        if (targetType instanceof SMRTargetType) {
            double diameter = ((SMRTargetType) targetType).getDiameter();
            String newtarget = "smr_user";
            // The diameter bands are inclusive at both ends. For a plain SMR, a diameter outside
            // every band falls back to smr_user.
            if (diameter >= 0.038 && diameter <= 0.0382) {
                newtarget = "smr_1_1/2";
            } else if (diameter >= 0.0126 && diameter <= 0.0128) {
                newtarget = "smr_1/2";
            } else if (diameter >= 0.0221 && diameter <= 0.0223) {
                newtarget = "smr_7/8";
            }
            command += newtarget;
        } else if (targetType instanceof WindowedSMRTargetType) {
            double diameter = ((WindowedSMRTargetType) targetType).getDiameter();
            String newtarget = "";
            // Windowed SMRs have no user fallback and no 1/2 size; any other diameter throws
            // UnsupportedFeatureException.
            if (diameter >= 0.038 && diameter <= 0.0382) {
                newtarget = "smr_1_1/2_windowed";
            } else if (diameter >= 0.0221 && diameter <= 0.0223) {
                newtarget = "smr_7/8_windowed";
            } else {
                throw new UnsupportedFeatureException("Target type not supported.");
            }
            command += newtarget;
        } else if (targetType instanceof MirrorTargetType) {
            command += "mirror";
        } else {
            throw new UnsupportedFeatureException("Target type not supported.");
        }
        trackerCommand(command, 1000);
    }
    /**
     * Aborts the current command
     */
    public synchronized void abort() {
        // Synchronized so abort calls are serialized. When there is no FTP connection this does
        // nothing, and FtpException is ignored, so the caller never learns whether the abort
        // reached the tracker.
        try {
            if (ftpConnected)
                ftp.abort();
        } catch (FtpException e) {
            //ignore
        }
    }
    /**
     * Starts measuring with the specified parameters
     *
     * @param measCfg The specified configuration
     * @param dataCfg The specified data output
     * @exception TrackerException
     */
    public void startMeasure(MeasureCfg measCfg, DataTag[] dataCfg) throws TrackerException {
        startMeasureInternal(measCfg, dataCfg, true);
    }
}
