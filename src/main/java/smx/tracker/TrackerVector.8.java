package smx.tracker;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpNoResponseException;

public class TrackerVector implements TrackerInterface
{
    private Ftp ftp = null;
    private long mcuVersion = 0;
    
    /**
     * Waits up to 20 s (20 reads, 1 s apart) while warmup is active. It then reads a start value
     * from the diagnose file and returns the rise of the current thermal init time above it,
     * scaled by 1.024. Example: file 5000, current 6000 gives round(1000 * 1.024) = 1024. The
     * result is 0 when the difference is not positive.
     */
    private long readThermalInitTime() throws TrackerException
    {
        long retval = -1;
        TrackerException exception = null;
        
        checkConnection();
        
        DataTag[] tags =
        {
                new DataTagUnsigned32("system.thermal_init.time.value"),
                new DataTagUnsigned32("system.smart_warmup.state")
        };
        
        Object[] tag_values;
        int i = 0;
        
        boolean warmupInProgress = true;
        while (i < 20 && warmupInProgress) {
            tag_values = readOneTimeData(tags);
        
            // Warmup counts as in progress only when the time value is 0 and the warmup state is
            // exactly 1. After 20 waits the file is read regardless.
            warmupInProgress = ((Long)tag_values[0]).longValue() == 0 && ((Long)tag_values[1]).longValue() == 1;
        
            if (warmupInProgress) {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
                ++i;
            }
        }
                
        String channelName = "\\diagnose\\time.dat";

        try
        {
            int status = ftp.receiveStart(channelName);
            // 150 is the FTP reply for a transfer about to start. Any other code aborts before
            // reading, but the finally block still ends the transfer.
            if (status != 150)
            {
                throw ftpStatusException(ftp, status);
            }

            String modeLine = null;
            try {
                // The last numeric line wins. If none parses, retval stays -1 and the result is
                // the current value plus one, scaled.
                while ((modeLine = ftp.receiveLine()) != null)
                {
                    try
                    {
                        if (modeLine != null)
                        {
                            // The value is the text between the first and second '=', trimmed. A
                            // non-numeric value is skipped, and a missing response ends reading
                            // without error.
                            StringTokenizer tk = new StringTokenizer(modeLine, "=");
                            tk.nextToken();
                            retval = Long.parseLong(tk.nextToken().trim());
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        //ignore.
                    }
                }
            } catch (FtpNoResponseException e) {
                //ignore
            }
        }
        catch (FtpException e)
        {
            exception = ftpException(e);
        }
        finally
        { // always end the transfer.
            try
            {
                int status = ftp.receiveEnd();
                // 226 is the FTP transfer-complete reply. A bad closing status replaces an earlier
                // error, while an exception during closing keeps the first error.
                if (status != 226)
                {
                    exception = ftpStatusException(ftp, status);
                }
            }
            catch (FtpException e)
            {
                if (null == exception)
                {
                    exception = ftpException(e);
                }
            }
        }
        if (null != exception)
        {
            throw exception;
        }

        tags = new DataTag[] {new DataTagUnsigned32("system.thermal_init.time.value")};

        long delta = ((Long)readOneTimeData(tags)[0]).longValue() - retval;

        if (delta > 0)
        {
            return Math.round(delta * 1.024);
        }
        else
        {
            return 0;
        }
    }


    /**
     * Only major version 1 takes the older path: minor 0, or minor 1 with patch 6 or below.
     * Example: 1.1.6 goes old, 1.1.7 sends one home command. mcuVersion is refreshed on every
     * call.
     */
    public boolean home(boolean move_camera_after, boolean move_if_cannot_find_target) throws TrackerException
    {
       boolean isOK = true;

       // special treatment for old MCU
       DataTag[] tags = new DataTag[1];
       tags[0] = new DataTagUnsigned32("system.version.mcu_firmware.num.value");  
       Object[] results = readOneTimeData(tags);
       mcuVersion = ((Long)results[0]).longValue();
       int[] mcuv = convertToVersionNumber(mcuVersion);

       boolean _use_old_home = false;
       if (mcuv[0] == 1) {
	 if (mcuv[1] < 1) {
	   _use_old_home = true;
	 } else if (mcuv[1] == 1) {
	   if (mcuv[2] <= 6) {
	     _use_old_home = true;
	   }
	 }
       }

       if (_use_old_home) {
	 home(move_camera_after);
	 if (move_if_cannot_find_target) {
	   // On the old path the target check runs only when move_if_cannot_find_target is set;
	   // otherwise the result is true.
	   isOK = targetLocationValid();
	 }
       } else {
	 try {
	   // Options are appended only when requested, and homing may take up to 120 s. A
	   // NoTargetException is reported as false, not thrown.
	   trackerCommand("home"
			+ (move_camera_after ? " b" : "") +
		       (move_if_cannot_find_target  ? " target_required" : ""),
		       120000);
         } catch (NoTargetException err) {
           isOK = false;
         }
       }
       
       return isOK;
    }

    /**
     * Returns 0 when ready or when the remaining time is 0 or less; otherwise a bucket from 1
     * (longest) to 4. Example: 3000 gives 1, 1500 gives 2, 600 gives 3, 120 gives 4.
     */
    public int smartWarmupWaitState() throws TrackerException {
       int retval = 0;

       boolean readyToInit = readyToInitialize(false);

       if (!readyToInit) {
          // read how long we need to warmup
          long seconds = readThermalInitTime();

	  if (seconds > smartWarmupLimit1) {
	    retval = 1;
	  } else if (seconds > smartWarmupLimit2 && seconds <= smartWarmupLimit1) {
	    retval = 2;
	  } else if (seconds > smartWarmupLimit3 && seconds <= smartWarmupLimit2) {
	    retval = 3;
	  } else if (seconds > smartWarmupLimit4 && seconds <= smartWarmupLimit3) {
	    retval = 4;
	  }
       }

       return retval;
    }


    /**
     * Thresholds in descending order. A boundary value belongs to the lower bucket, so exactly
     * 2700 gives 2.
     */
    static private int smartWarmupLimit1 = 2700;
    static private int smartWarmupLimit2 = 1200;
    static private int smartWarmupLimit3 = 300;
    static private int smartWarmupLimit4 = 0;


    private LinkedList apps = null;

             boolean printed_once = false;

   public int applicationPercentComplete(String fileName) throws TrackerException {
       AppRec rec = null;
       rec = findApp(fileName);

       if (null==rec || rec.app == null) {
	 throw new TrackerException("Application \"" + fileName + "\" is not running.");
       }

       if (false == printed_once) {
	 printed_once = true;

	 for (int i = 0; i < apps.size(); ++i) {
	   AppRec other = (AppRec) apps.get(i);
	 }
       }

       return rec.app.applicationPercentComplete();
    }


    /**
     * Requires video. After the reset command it polls system_ready once a second for up to 21 s
     * and stops at 1. Only a final value of 0 is reported as failure.
     */
    public void resetCameras() throws TrackerException
    {
        // Check if video is enabled or not
        if (videoCapable() == false)
        {
            throw new TrackerException("Video disabled. Reset cameras is not supported");
        }
              
        String commandName = "set_camera_mode" + " " + "reset";
        sendCommand(commandName, 18000);
       
        final DataTag diagSystemReady =
            new DataTagUnsigned32("target_camera.diag.system_ready");
        
        Object[] data = new Object[1];
        int nloops = 21;
        for (int i=0; i < nloops; i++)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
            data = readOneTimeData( new DataTag[] {diagSystemReady});
            long diagSysRdy = (Long)data[0];
            
            if( diagSysRdy == 1 )
                break;
        }
        if( ((Long)data[0]) == 0 )
        {
            throw new TrackerException("Failed to reset cameras");
        }
     }

    /**
     * Uses an ADM spiral when adm is positive, otherwise a plain one. Errors are swallowed because
     * callers re-read the state and judge the outcome.
     */
    private void spiralSearch( double radians, double adm, int timeout)
       throws TrackerException
       {
       // if we have an ADM then do an ADM spiral.
       try // failures are okay on this, if everything doesnt verify again we will throw an exception.
         {
         if( adm > 0.0 )
            {
            logLine("\t SPIRAL with ADM");
            search( radians, adm, timeout);
            }
         else
            {
            logLine("\t SPIRAL");
            search(radians, timeout);
            }
         }
      catch( TrackerException e )
         {
         }
      }

     /**
      * Returns null when the read fails or yields nothing; only element 0 is returned.
      */
     MeasureData extractFactoryBkndDataFromTracker(int connectTimeoutMillis) {
         MeasureData md = null;

         MeasureData[] analysis = null;
         try {
            analysis = readFactoryBkndMeasureData(connectTimeoutMillis);
         } catch (TrackerException e) {
            e.printStackTrace();
         }

         if (analysis == null) {
            return md;
         }
         // only the first channel data is used.
         md = analysis[0];

         return md;

      }

    /**
     * Needs the tag layout of comboSearchImpl, and null source_data means a fresh read. Returns -1
     * when no spiral was needed (PSD at or under 0.1 % and ADM bit 0 set), 0 when the spiral ended
     * with target state 2, and 1 otherwise.
     */
    int checkAndRunSpiralSearch( Object[] source_data,
       DataTag[] tags,
       int connectTimeoutMillis,
       double suggestedInitialSpiralRadius
       )
        throws TrackerException
      {
      int retval = -1;
      if( null == source_data
         )
         {
         source_data = readOneTimeData( tags);
         }
      logData("carss");
      logData(source_data);
      // Intensity is a fraction: 0.002 becomes 0.2 %, above the 0.1 % threshold, so a spiral
      // starts.
      double psd_percent = ((Double) source_data[5]).doubleValue() * 100.0;
      double camera_x = ((Double) source_data[0]).doubleValue();
      double camera_y = ((Double) source_data[1]).doubleValue();
      double azimuthMCU = ((Double) source_data[9]).doubleValue();
      double zenithMCU = ((Double) source_data[10]).doubleValue();
      double adm = ((Double) source_data[3]).doubleValue();
      int adm_status = ((Integer) source_data[4]).intValue();
      boolean adm_bad = (1 != (1 & adm_status));
      // if the adm is valid and a spiral radius is suggested, spiral with that radius.
      if( !adm_bad
         && suggestedInitialSpiralRadius > 0.0
         )
         {
         // Setting adm_bad forces a spiral and passes the suggested radius as adm, so spiralSearch
         // takes the ADM branch.
         adm = suggestedInitialSpiralRadius;
         adm_bad = true;
         }
      logLine( "adm = (" + adm + ", " + adm_status +
         "), psd% = " + psd_percent + ", while camera coords are (" + camera_x + ", " + camera_y +
         ") - @ (" + azimuthMCU + ", " + zenithMCU + ")");
      if( 0.1 < psd_percent
         ||
             adm_bad
         )
         {
         logLine( "INITIATE SPIRAL SEARCH");
         // A bad reading passes its own value, and spiralSearch falls back to a plain spiral when
         // that value is not positive.
         if( adm_bad
            )
            {
            spiralSearch( (0.007), adm, connectTimeoutMillis);
            }
         else
            {
            spiralSearch( (0.007), -1.0, connectTimeoutMillis);
            }
         Object[] after_data = readOneTimeData( tags);
         psd_percent = ((Double) after_data[5]).doubleValue() * 100.0;
         int state = (int) (((Long) after_data[8]).intValue());
         azimuthMCU = ((Double) after_data[9]).doubleValue();
         zenithMCU = ((Double) after_data[10]).doubleValue();
         logLine( "\t AFTER SPIRAL, psd% = " + psd_percent + ", and target state = " +
            state + " @ (" + azimuthMCU + ", " + zenithMCU + ")");
         logData("as-");
         logData(after_data);
         if( 2 == (int) state
            )
            {
            logLine( "\t\t SPIRAL Search FOUND IT!!!");
            retval = 0; // found it.
            }
         else
            {
            // try again.
            retval = 1; // need to try again
            }
         }
      return retval;
      }

    PrintWriter combo_search_log_writer = null;

    /**
     * Appends to the log and shows its path once per JVM, since showed_once is static. On failure
     * the error is shown and the writer stays null.
     */
    private void openComboSearchLog() {
        try {
            String logfilename = "ComboSearch"+"Log.txt";
            String fullPathName = toLogFilePath(logfilename);
            if (false == showed_once) {
               JOptionPane.showMessageDialog(null,
                    fullPathName,
                    "Debug File Location",
                    JOptionPane.ERROR_MESSAGE);
                showed_once = true;
            }
	    // Auto-flush is off, so output reaches the file when closeComboSearchLog flushes.
	    combo_search_log_writer = new PrintWriter(new FileWriter(fullPathName,true), false);
            logLine( combo_search_log_writer, "");
            logLine( combo_search_log_writer, "Combo Search debug info:");
        } catch(Exception x){
           JOptionPane.showMessageDialog(null,
                x,
                "Error",
                JOptionPane.ERROR_MESSAGE);
            
        }
    }

    private void closeComboSearchLog() {
       if( null != combo_search_log_writer
          )
          {
          combo_search_log_writer.flush();
          combo_search_log_writer.close();
          combo_search_log_writer = null;
          }
    }


   private void logData(String leader)
      {
      logLine( combo_search_log_writer, leader);
      }

   static boolean showed_once = false;
   /**
    * Each position is cast to the type its tag returns, so data must follow the comboSearchImpl
    * tag list, and a wrong type throws ClassCastException. Index 16 is not written.
    */
   private void logData(Object[] data)
     {
      StringBuffer b = new StringBuffer(256);
      b.append(((Double)data[0]).doubleValue());
      b.append(',');
      b.append(((Double)data[1]).doubleValue());
      b.append(',');
      b.append(((Long)data[2]).intValue());
      b.append(',');
      b.append(((Double)data[3]).doubleValue());
      b.append(',');
      b.append(((Integer)data[4]).intValue());
      b.append(',');
      b.append(((Double)data[5]).doubleValue());
      b.append(',');
      b.append(((Double)data[6]).doubleValue());
      b.append(',');
      b.append(((Double)data[7]).doubleValue());
      b.append(',');
      b.append(((Long)data[8]).intValue());
      b.append(',');
      b.append(((Double)data[9]).doubleValue());
      b.append(',');
      b.append(((Double)data[10]).doubleValue());
      b.append(',');
      b.append(((Long)data[11]).intValue());
      b.append(',');
      b.append(((Long)data[12]).intValue());
      b.append(',');
      b.append(((Long)data[13]).intValue());
      b.append(',');
      b.append(((Long)data[14]).intValue());
      b.append(',');
      b.append(((Long)data[15]).intValue());
      b.append(',');

      logLine( combo_search_log_writer, b.toString());
      }

   /**
    * Polls until the camera state has reached 4 or more and then dropped below 4, and returns the
    * target state read last. If the camera never reaches 4 within 2 s it gives up, and the whole
    * wait is capped at about 10 s. The 100 ms sleep applies only before hunting starts.
    */
   private int waitForCameraHunt()
      throws TrackerException
      {
      final DataTag diagCameraState = new DataTagUnsigned32("target_camera.diag.camera_state");
      final DataTag diag_state = new DataTagUnsigned32("target.state"); // long
      Object[] camera_data = null;
      long camera_state = 0; // long
      long state = -1; // long
      boolean ishunting = false;
      long start_time = System.currentTimeMillis();
      long delta_time = System.currentTimeMillis() - start_time;
      long min_time = 2000;
      long max_time = 10000;

      while( (delta_time < max_time)
        )
         {
         delta_time = System.currentTimeMillis() - start_time;
         camera_data = readOneTimeData( new DataTag[] {diagCameraState, diag_state});
         state = (int) (((Long) camera_data[1]).intValue());
         camera_state = (int) (((Long) camera_data[0]).intValue());
         logLine ("CAM state: " + camera_state);
         if( !ishunting && camera_state < 4) 
            {
            try
              {
              Thread.sleep(100); // wait for 100 milli-seconds
              } 
              catch (InterruptedException e) 
                {
                }
            if( delta_time >= min_time)
               {
               logLine( "Camera Search state didn't change till min time out");
               break;
               }
            }
         else
            {
            ishunting = true;
            if( camera_state < 4)
               {
               break;
               }
            }
          }

      logLine( "\n\t\t\t\t\ttotal time waiting for camera hunt: " + delta_time +
         ", and the target state value = " + state);
      return (int) state;
      }

   /**
    * Uses a 10 s command timeout, then returns target.state as waitForCameraHunt reports it.
    */
   private int forceGesture( double x, double y )
      throws TrackerException
      {
      logLine( "\n\n\t\tForce Gesture to (" + x  + ", " + y + ")\n\n");
      String commandName = "force_gesture" + "  " + x + " " +y;
      trackerCommand( commandName, 10000);
      return  waitForCameraHunt();
      }

   /**
    * The pixel offset is divided by sin(ze), so the same offset means a larger azimuth step as ze
    * nears 0. Example: center_x 320, cam_x 300, scale 0.0001 gives az + 0.002 at ze π/2 and az +
    * 0.004 at ze π/6. A ze of 0 yields an infinite value.
    */
   private double azimuthNominal( double cam_x, double az, double ze, double center_x, double scale)
      throws TrackerException
      {
      return az + ( (center_x - cam_x) * scale / ( Math.sin( ze)));
      }

   /**
    * Camera y runs opposite to zenith. For example, center_y 240, cam_y 250 and scale 0.0001 give
    * ze + 0.001.
    */
   private double zenithNominal( double cam_y, double ze, double center_y, double scale)
      throws TrackerException
      {
      return (ze + ( (center_y - cam_y) * - scale));
      }

   // return true if it is within tolerance.
   private boolean checkNominal( DataTag[] tags, double az_nominal, double ze_nominal, double az_tolerance, double ze_tolerance)
      throws TrackerException
      {
       // Reads the encoders fresh. When either axis is off by more than its tolerance, it sends
       // moveaxis to the nominals (15 s timeout) before returning false, so a false result always
       // comes with a move.
       logLine( "Checking...with tols (" + az_tolerance + ", " + ze_tolerance + ")");

      Object[] source_data = null;
      boolean retval = true;
      source_data = readOneTimeData( tags);

      double az_mcu = ((Double) source_data[9]).doubleValue();
      double ze_mcu = ((Double) source_data[10]).doubleValue();
      logLine( "Delta from Nominal : (" + Math.abs(az_mcu - az_nominal) + ", " + Math.abs(ze_mcu - ze_nominal) + ")");
      if( Math.abs(az_mcu - az_nominal) > az_tolerance
         || Math.abs(ze_mcu - ze_nominal) > ze_tolerance
         )
         {
         retval = false;
         // Move back to Nominal Location of target
         logLine( "Moving back to NOMINAL location");
         double ra = az_nominal;
         double decl = ze_nominal;

         String commandName = "moveaxis " + ra + " " + decl + " a" ;
         sendCommand(commandName, 15000);
         }

         return retval;
      }

   public void comboSearch( double az, double ze, boolean doSpiralSearch) throws TrackerException
      {
       // Here az and ze are tolerance overrides, not a direction. Passing -1 for cur_az and cur_ze
       // makes the search use the tracking center as the view center.
       comboSearchImpl(-1.0, -1.0, -1.0, az, ze, doSpiralSearch);
      }

   public void comboSearch( double ra, double decl, double altThetaGuide, boolean doSpiralSearch) throws TrackerException
      {
        comboSearch(ra, decl, altThetaGuide, -1.0, -1.0, doSpiralSearch);
      }

   public void comboSearch( double ra, double decl, double altThetaGuide, double az, double ze, boolean doSpiralSearch) throws TrackerException
      {
   	  // The tracker is moved first only if ra, decl or altThetaGuide is positive. altThetaGuide is
   	  // also passed on as the suggested spiral radius.
   	  if (ra > 0.0 || decl > 0.0 || altThetaGuide > 0.0) {
          move(ra, decl, altThetaGuide, false);
   	  }
      comboSearchImpl(-1.0, -1.0, altThetaGuide, az, ze, doSpiralSearch);
      }

   // internal combo search
   // for internal use , need to specify the cur az and ze
   public void comboSearchInternal(double cur_az, double cur_ze, double altThetaGuide) throws TrackerException
      {
       // cur_az and cur_ze are used as the camera pixel coordinates of the view center, and spiral
       // search is always allowed.
       comboSearchImpl(cur_az, cur_ze, altThetaGuide, -1.0, -1.0, true);
      }

   /**
    * Tag order is a contract. Indices 0 to 16 are read by position here and in
    * checkAndRunSpiralSearch, checkNominal and logData, so adding or reordering tags means
    * updating all of them. Index 4 comes back as Integer, the unsigned 32-bit tags as Long and the
    * rest as Double.
    */
   private void comboSearchImpl(double cur_az, double cur_ze, double altThetaGuide,
                                            double az, double ze, boolean doSpiralSearch) throws TrackerException
      {
      final DataTag diagCameraCenterX = new DataTagDouble("target_camera.diag.center_smr.x.value"); // double
      final DataTag diagCameraCenterY = new DataTagDouble("target_camera.diag.center_smr.y.value"); // double
      final DataTag diagTargetCount = new DataTagUnsigned32("target_camera.diag.tgt_count.registered"); // long
      final DataTag admReadingValue = new DataTagDouble("position_device.adm.reading.value");
      final DataTag admReadingStatus = new DataTagUnsigned16("position_device.adm.reading.status");
      final DataTag psd_intensity = new DataTagDouble("position_device.psd.reading.intensity.value"); // double

      // The tracking center is used as the view center.
      final DataTag diagPointX = new DataTagDouble("target_camera.compensation.tracking_center_x.value"); // double
      final DataTag diagPointY = new DataTagDouble("target_camera.compensation.tracking_center_y.value"); // double

      final DataTag diag_state = new DataTagUnsigned32("target.state"); // long
      final DataTag az_mcu = new DataTagDouble("position_device.azimuth_encoder.reading.value"); // double
      final DataTag ze_mcu = new DataTagDouble("position_device.zenith_encoder.reading.value"); // double
      final DataTag diagCameraState = new DataTagUnsigned32("target_camera.diag.camera_state"); // long
      final DataTag pixel_avg_left = new DataTagUnsigned32("target_camera.diag.pixel_avg.left"); // long
      final DataTag pixel_avg_right = new DataTagUnsigned32("target_camera.diag.pixel_avg.right"); // long
      final DataTag tgt_avg_left = new DataTagUnsigned32("target_camera.diag.tgt_count.left"); // long
      final DataTag tgt_avg_right = new DataTagUnsigned32("target_camera.diag.tgt_count.right"); // long
      final DataTag alphaStar = new DataTagDouble("target_camera.compensation.scale_factor.value"); // double
      final DataTag[] tags = {diagCameraCenterX, diagCameraCenterY, diagTargetCount, admReadingValue, admReadingStatus, psd_intensity,
                              diagPointX, diagPointY, diag_state, az_mcu, ze_mcu, diagCameraState, pixel_avg_left, pixel_avg_right, tgt_avg_left,
                              tgt_avg_right, alphaStar};

       try {
           // Debug mode is on for the whole search, and the finally block sends a debug command
           // however the search ends. Failures of either command are ignored, so they never
           // replace the search result.
           trackerCommand("debug on", 5000);
       } catch (smx.tracker.TrackerException e) {
           // ignored
       }

       try {

      Object[] tracking_data = null;
      double target_camera_x = 0.0; // the actual location of the closest laser target
      double target_camera_y = 0.0;
      double view_camera_x = 0.0; // the value of the position where the view center was before the search was initiated or specified
      double view_camera_y = 0.0;
      boolean is_view_center_same_as_target = false;    
      // If tracking data cannot be read, a one-time read of the same tags is used instead.
      try {
       tracking_data = readTrackingData(tags, true);
       } catch (smx.tracker.TrackerException e) {
          tracking_data = readOneTimeData(tags);
       }
       target_camera_x = ((Double) tracking_data[0]).doubleValue();
       target_camera_y = ((Double) tracking_data[1]).doubleValue();
       // if we have not been given the view center then use the tracking center as the view center.

      if (cur_az < 0 && cur_ze < 0) {
    	  view_camera_x = ((Double) tracking_data[6]).doubleValue();
    	  view_camera_y = ((Double) tracking_data[7]).doubleValue();
          is_view_center_same_as_target = true;
      } else {
    	  view_camera_x = cur_az;
          view_camera_y = cur_ze;
      }

          logLine("View Center coords ("+view_camera_x+", "+view_camera_y+"), while closest target coords are ("+target_camera_x+", "+target_camera_y+")\n");

      double az_nominal = azimuthNominal( view_camera_x, (Double)tracking_data[9], (Double)tracking_data[10], (Double)tracking_data[6], (Double)tracking_data[16]);
      double ze_nominal = zenithNominal( view_camera_y, (Double)tracking_data[10], (Double)tracking_data[7], (Double)tracking_data[16]);

      double az_nominal_t = azimuthNominal( target_camera_x, (Double)tracking_data[9], (Double)tracking_data[10], (Double)tracking_data[6], (Double)tracking_data[16]);
      double ze_nominal_t = zenithNominal( target_camera_y, (Double)tracking_data[10], (Double)tracking_data[7], (Double)tracking_data[16]);

      if( is_view_center_same_as_target) {
	az_nominal = ((Double)tracking_data[9]);
	ze_nominal = ((Double)tracking_data[10]);
      }

      double azdelta = Math.abs( az_nominal - az_nominal_t);
      double zedelta = Math.abs( ze_nominal - ze_nominal_t);
      // When the view center is the tracking center and the closest target lies within the tight
      // tolerances of it (0.006 az, 0.0035 ze), aim at the target instead. The view coordinates
      // follow, so the pixel distances below measure the target.
      if(  is_view_center_same_as_target &&
           azdelta < 0.006 && zedelta < 0.0035
        )
      {
        az_nominal = az_nominal_t;
        ze_nominal = ze_nominal_t;
        view_camera_x = target_camera_x; // re-align delta values since we switched to target center.
        view_camera_y = target_camera_y;
        logLine( "\t Using Target Center coords instead of View center coords because deltas are (" +
          azdelta + ", " + zedelta + ")");
      }

          logLine( "NOMINALS : " + az_nominal + " " + ze_nominal + "\t(" + az_nominal_t + ", " + ze_nominal_t + ")"
          + "\t Delta : (" + (az_nominal - az_nominal_t)
          + ", " + (ze_nominal - ze_nominal_t) + ")");

       double pixels_diff_center_x = Math.abs((view_camera_x) - ((Double) tracking_data[6]).doubleValue());
       double pixels_diff_center_y = Math.abs((view_camera_y) - ((Double) tracking_data[7]).doubleValue());

       // determine if nominals are within tolerance
       double az_tolerance = 0.006, ze_tolerance = 0.0035;
       logLine( "\t\t AZ DELTA Pixels = " + pixels_diff_center_x);
       logLine( "\t\t ZE DELTA Pixels = " + pixels_diff_center_y);


        double psi =  1.2; // scale factor for the wide tolerances
       // Example: a view center 350 px from the tracking center in x gets az tolerance 0.01 * 1.2
       // = 0.012, and 120 px in y gives ze tolerance 0.007 * 1.2 = 0.0084. At or under 300 and 100
       // px the tight defaults stay.
       if( pixels_diff_center_x > 300)
         {
         az_tolerance = (0.01) * psi;
         logLine( "\t\t Using WIDE Tolerance for AZ: 0.01");
         }
         else
            {
            logLine( "\t\t Using TIGHT Tolerance for AZ: 0.0060");
            }
       if( pixels_diff_center_y > 100)
         {
         ze_tolerance = (0.0070) * psi;
         logLine( "\t\t Using WIDE Tolerance for ZE: 0.0070");
         }
         else
            {
            logLine( "\t\t Using TIGHT Tolerance for ZE: 0.0035");
            }

   		// Explicit tolerances replace both the wide and the tight ones, but only when az and ze
   		// are both positive.
   		if (az > 0 && ze > 0) {
   			az_tolerance = az;
   			ze_tolerance = ze;
   		}

          // end determine if nominals are within tolerance

          // Force Target Detection at current camera location
          int state = 0; // long
          // forceGesture returns target.state, and 2 is taken as found.
          state = forceGesture( view_camera_x, view_camera_y);
          boolean newCamTargetFound = 2 ==  state;
          // end Force Target Detection at current camera location

          int adm_status = ((Integer)readOneTimeData(tags)[4]).intValue();
          // check if we found the target with the camera search.
          boolean admIsGood = false;
          if( newCamTargetFound )
            {
            // check nominal delta values; moves back to the nominals if they are off.
           newCamTargetFound =  checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
            }
          else // check now so that we dont have to recheck if we decide to try and use spiral search.
          {
             admIsGood = checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
          }
          if( newCamTargetFound)
            {
               logLine( "\n\t\t FIRST New CAM Search found it");
               // Ends the search here unless spiral search is enabled and bit 0 of the ADM status
               // is set. The status was read before checkNominal could move the tracker.
               if( false == doSpiralSearch ||
                        ( 0 == (1 & adm_status)) )
                  {
                    return; // found it and no spiral search is needed.
                  }
               logLine( "\t\t PSD is good, but ADM is not, will try SPIRAL");
                // continue on and try spiral.
            }

           boolean skipAnotherNewCamSearch = false;
           // After a failed first search, if the tracker is already within the nominal tolerances
           // and the target state is 1, the second camera search is skipped.
           if( admIsGood &&
               1 == state)
              {
                 skipAnotherNewCamSearch = true;
                 logLine( "\n\t\t SKIPPING 2nd CAM search\n");
              }

          boolean camSearchFailed = false;
          try
             {
             if( !skipAnotherNewCamSearch)
                {
                try
                   {
                   logLine("\n\t\tZZZZZZZZZZZZZZZZZZZ....\n");
                   Thread.sleep(500); // wait for duration of 500 milli-seconds
                   }
                catch (InterruptedException e) { }

                Object[] second_data = readTrackingData( tags);
                if( null == second_data
                    )
                    {
                    // no tracking data available
                    adm_status = ((Integer)readOneTimeData(tags)[4]).intValue(); // read adm value
                    if( false == doSpiralSearch
                        || (0 == (1 & adm_status))
                        )
                        {
                        return;
                        }
                    logLine( "\t\t PSD is good, but ADM is not, will try SPIRAL");
                    }
                else
                    {
                    // calculate new nominals for the second camera search.
                    double az_nominal_new = azimuthNominal(((Double)second_data[0]).doubleValue(), (Double)second_data[9], (Double)second_data[10], (Double)second_data[6], (Double)second_data[16]);
                    double ze_nominal_new = zenithNominal(((Double)second_data[1]).doubleValue(), (Double)second_data[10], (Double)second_data[7], (Double)second_data[16]);

                    logLine("NOMINALS for 2nd Search: " + az_nominal_new + " " + ze_nominal_new  +
                       "(Diff from previous nominals : (" + (az_nominal - az_nominal_new) + " , " + (ze_nominal - ze_nominal_new) + "), pixels for center coords are (" +
                       ((Double)second_data[0]).doubleValue() + ", " + ((Double)second_data[1]).doubleValue() +     ")");

                    boolean reassign_nominals = false;
                    // New nominals from the closest target's pixel coordinates are accepted only
                    // within the current tolerances of the first ones. Otherwise no second gesture
                    // is forced.
                    if( Math.abs(az_nominal - az_nominal_new) <= az_tolerance &&
                           Math.abs(ze_nominal - ze_nominal_new) <= ze_tolerance)
                      {
                      az_nominal = az_nominal_new;
                      ze_nominal = ze_nominal_new;
                      reassign_nominals = true;
                      }
                    if( reassign_nominals)
                        {                 
                        logLine( "\t\t RE-ASSIGNED the NOMINALS\n");
                        boolean newTargetFound2 = 2 ==  forceGesture( ((Double)second_data[0]).doubleValue(), ((Double)second_data[1]).doubleValue());
                        // The second check resets to the tight tolerances (or the explicit
                        // overrides), whatever widening the first check used.
                        az_tolerance = 0.006;
                        ze_tolerance = 0.0035;
                        if (az > 0 && ze > 0) {
                            az_tolerance = az;
                            ze_tolerance = ze;
                        }
                        if( newTargetFound2)
                              {
                              newTargetFound2 = checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
                              }
                        else
                              {
                              // also moves back to the nominals if they are off.
                              checkNominal( tags, az_nominal, ze_nominal, az_tolerance, ze_tolerance);
                              }
                        if( newTargetFound2)
                              {
                              adm_status = ((Integer)readOneTimeData(tags)[4]).intValue();
                              if( false == doSpiralSearch ||
                                       ( 0 == (1 & adm_status)) )
                               {
                               return; // found it and no spiral search is needed.
                               }
                            logLine( "\t\t PSD is good, but ADM is not, will try SPIRAL");
                        // continue on and try spiral.
                              }
                        }
                    }
                }
             }
             catch( TrackerException x)
                {
                // Any tracker error in the second stage stops camera searching. The spiral then
                // runs only if altThetaGuide is positive.
                camSearchFailed = true;
                }

          // Spiral runs only when it is enabled and either the camera stage did not throw or a
          // spiral radius was given. A result of -1 (no spiral needed) or 1 (not found) falls
          // through to the exception. A spiral hit must still pass a fixed 0.005 tolerance on both
          // axes, which ignores the az/ze overrides.
          if( doSpiralSearch
            && ( !camSearchFailed || altThetaGuide > 0.0)
            && 0 == checkAndRunSpiralSearch(null, tags, 10000, altThetaGuide)
            )
          {
                logLine( "\n\t\t SPIRAL Search found it");
                // spiral search found it but make sure it is within tolerances of the nominals
                if( checkNominal( tags, az_nominal, ze_nominal, 0.005, 0.005))
                    {
                return; // we found it!!!
                    }
            }


      // can not find target so report an exception.
      throw new TrackerException("Camera search failed to find target.");
      }
       finally {
           try {
               trackerCommand("debug of", 5000);
           } catch (smx.tracker.TrackerException e) {
               // ignored
           }           
       }

      }


    private Object[] readTrackingData
        (
        DataTag[] tags
        ) throws TrackerException
    {
        return readTrackingData (tags, false);
    }

}
