package smx.tracker;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

/**
 * Implementation of TrackerInterface for the Cypher tracker.
 * 
 */
public class TrackerCypher implements TrackerInterface
{
    private Ftp ftp = null;

    private String jarBasePath = "";

    private long mcuFirmwareVersion = 0;

    /** Jar files already opened, keyed by jar name. */
    private Map loadedJars = Collections.synchronizedMap(new HashMap(500));

    public static class TrackerCapabilities
    {
        public final static int WIRELESS = 0x0001;

        public final static int VIDEO = 0x0004;

        public final static int GESTURES = 0x0008;
    }

    public static class PowerButtonState
    {
        public final static int OFF = 0x0001;

        public final static int ON = 0x0002;
    }

    public static class BatteryStateInformation
    {
        public final static int FULLY_DISCHARGED = 0x0010;

        public final static int FULLY_CHARGED = 0x0020;

        public final static int DISCHARGING = 0x0040;

        public final static int INITIALIZED = 0x0080;

        public final static int REMAINING_TIME_ALARM = 0x0100;

        public final static int REMAINING_CAPACITY_ALARM = 0x0200;

        public final static int TERMINATE_DISCHARGE_ALARM = 0x0800;

        public final static int OVER_TEMP_ALARM = 0x1000;

        public final static int TERMINATE_CHARGE_ALARM = 0x4000;

        public final static int OVER_CHARGED_ALARM = 0x8000;
    }

    public static class FollowMeMode
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    public static class GestureRecognitionMode
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    public static class ApplicationExitCode
    {
        public final static int CLOSED = 0;

        public final static int CANCELLED = 1;

        public final static int RUNNING = 2;

        public final static int NEVER_RUN = 3;

        public final static int UNSUPPORTED = 4;
    }

    public static class ApplicationResultCode
    {
        public final static int PASS = 0;

        public final static int FAIL = 1;

        public final static int RECOMMANDATION = 2;
    }

    public static class EncoderImproveState
    {
        public final static int DISABLE = 0;

        public final static int ENABLE = 1;
    }

    public static class ADMVelocityCompState
    {
        public final static int DISABLE = 0x0000;

        public final static int ENABLE = 0x0001;
    }

    public static class ADMAutoAdjustState
    {
        public final static int DISABLE = 0x0000;

        public final static int ENABLE = 0x0001;
    }

    public static class OnTrackerTargetThermalCompState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;
    }

    public static class SmartWarmUpState
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    public static class PayloadThermalCompState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;
    }

    public static class AutoGainAdjustState
    {
        public final static int DISABLE = 0x0000;

        public final static int ENABLE = 0x0001;
    }

    public static class AzPostThermalCompState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;
    }

    public static class AlarmOutput
    {
        public final static int OFF = 0;

        public final static int ON = 1;
    }

    public static class SMART_WARMUP_STATE
    {
        public final static int DEFAULT = 0, IN_PROGRESS = 1, DONE = 2, TERMINATE = 3, ERROR = 4;
    }

    public static class TRACKER_TYPE
    {
        public final static int VANTAGES = 2;
    }

    public static class ADM_ALIGNMENT
    {
        public final static int PEAK = 0;

        public final static int COLINEAR = 1;
    }

    public static class ADMState
    {
        public final static int FINE = 0x0000;

        public final static int COARSE = 0x0001;

        public final static int FORCED_FINE = 0x0002;

        public final static int FORCED_COARSE = 0x0003;

        public final static int ERROR = 0x0004;
    }

    public static class TrackerOrientation
    {
        public final static int Z_UP = 0;

        public final static int Z_DOWN = 1;

        public final static int Y_UP = 2;

        public final static int Y_DOWN = 3;

        public final static int X_DOWN = 4;

        public final static int X_UP = 5;
    }

    public static class TempSensorType
    {
        public final static int NONE = 0;

        public final static int AIR = 1;

        public final static int MATERIAL = 2;
    }

    public static class TargetState
    {
        public final static int NO_TARGET = 0;

        public final static int MARGINAL_TARGET = 1;

        public final static int TARGET_PRESENT = 2;
    }

    public static class DistanceMeasureMode
    {
        public final static int USER_SPECIFIED = 0x0000;

        public final static int IFM_ONLY = 0x0001;

        public final static int IFM_SET_BY_ADM = 0x0002;

        public final static int ADM_ONLY = 0x0003;
    }

    public static class TypeOfTarget
    {
        public final static int SMR_3_2 = 0x0000;

        public final static int MIRROR = 0x0001;

        public final static int SMR_1_2 = 0x0002;

        public final static int SMR_7_8 = 0x0003;

        public final static int SMR_USER = 0x0004;

        public final static int SMR_3_2_WINDOWED = 0x0005;

        public final static int SMR_7_8_WINDOWED = 0x0006;
    }

    public static class FBSightMode
    {
        public final static int FRONTSIGHT = 0x0000;

        public final static int BACKSIGHT = 0x0001;
    }

    public static class TrackingMode
    {
        public final static int ON = 0x0000;

        public final static int OFF = 0x0001;
    }

    public static class MotorState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0001;

        public final static int FULL_MANUAL_CONTROL = 0x0002;

        public final static int TORQUE_MANUAL_CONTROL = 0x0003;

        public final static int FAILED = 0x0004;

        public final static int NEVER_INITIALIZED = 0x0005;

        public final static int FULL_MANUAL_FAILED = 0x0006;

        public final static int FULL_MANUAL_NEVER_INITIALIZED = 0x0007;

        public final static int INITIALIZING = 0x0008;
    }

    public static class InternalTemperatureStability
    {
        public final static int NOT_STABLE = 0x0000;

        public final static int STABLE = 0x0001;

        public final static int CANNOT_DETERMINE_STABILITY = 0x0002;
    }

    public static class ControlState
    {
        public final static int OFF = 0x0000;

        public final static int ON_UNLOCKED = 0x0001;

        public final static int ON_LOCKED = 0x0002;

        public final static int MANUAL = 0x0003;

        public final static int ERROR = 0x0004;
    }

    public static class PointBeamState
    {
        public final static int OFF = 0x0000;

        public final static int ON = 0x0002;

        public final static int ERROR = 0x0004;
    }

    public static class AlarmSelect
    {
        public final static int NONE = 0x0000;

        public final static int DEVIATION = 0x0001;

        public final static int HIGH = 0x0002;

        public final static int LOW = 0x0003;
    }

    public static class InputSelect
    {
        public final static int NO_SELECTION = 0x0000;

        public final static int HARDWARE_INPUT = 0x0001;

        public final static int MANUAL_INPUT = 0x0002;
    }

    public static class StatusBits
    {
        public final static int DATA_ERROR = 0x0001;

        public final static int DATA_INACCURATE = 0x0002;

        public final static int DATA_HARDWARE_ERROR = 0x0004;

        public final static int DATA_HARDWARE_INACCURATE = 0x0008;

        public final static int DATA_NOT_COMPENSATED = 0x0010;

        public final static int DATA_NOT_INITIALIZED = 0x0020;

        public final static int DATA_MANUAL = 0x0040;

        public final static int DATA_DISABLED = 0x0080;

        public final static int DATA_DEFAULT = 0x0100;

        public final static int DATA_SUPPORTING_DATA_INACCURATE = 0x0200;

        public final static int DATA_SUPPORTING_DATA_ERROR = 0x0400;
    }

    /**
     * Sends a force gesture command and, when limits are given, checks that the target
     * was found within those limits of the nominal direction.
     */
    private void forceGesture(double azimuth, double zenith, double distance, double azimuthLimit,
        double zenithLimit, boolean searchForTarget, boolean firstGesture) throws TrackerException
    {
        if (!isFirmwareAtLeast1_1_24())
        {
            throw new TrackerException("Please upgrade firmware to 1.1.24 or later version to use this API");
        }
        DataTag[] encoderTags = {new DataTagDouble("position_device.azimuth_encoder.reading.value"),
            new DataTagDouble("position_device.zenith_encoder.reading.value")};
        Object[] encoderValues = readOneTimeData(encoderTags);
        double[] nominal = new double[2];
        nominal[0] = (Double) encoderValues[0];
        nominal[1] = (Double) encoderValues[1];

        String command = firstGesture ? "force_gesture " : "force_gesture2 ";
        command = command + azimuth + " " + zenith;
        if (distance > 0.0)
        {
            command = command + " --distance " + distance;
        }
        if (supportsGestureLimits())
        {
            debugLog("Add azimuth/zenith limits as parameters to force_gesture2 command");
            if (azimuthLimit > 0.0 && zenithLimit > 0.0)
            {
                command = command + " --azimuth_limit " + azimuthLimit + " --zenith_limit " + zenithLimit;
            }
        }
        command = command + (!searchForTarget ? " --no_spiral" : "");
        trackerCommand(command + " --use_tracking_center", 25000);

        if (searchForTarget)
        {
            DataTag[] admTags = new DataTag[1];
            admTags[0] = new DataTagUnsigned32("position_device.adm.state");
            if (((Long) readOneTimeData(admTags)[0]).intValue() != 10)
            {
                if (distance > 0.0)
                {
                    search(0.025, distance, 5000);
                } else
                {
                    search(0.025, 15.0, 5000);
                }
            }
        }
        if (!targetPresent())
        {
            throw new TrackerException("Cameras failed to find target");
        }

        if (azimuthLimit > 0.0 && zenithLimit > 0.0)
        {
            double[] actual = new double[2];
            if (azimuth < 0.0 && zenith < 0.0)
            {
                Object[] values = readOneTimeData(encoderTags);
                actual[0] = (Double) values[0];
                actual[1] = (Double) values[1];
            } else
            {
                nominal[0] = azimuth;
                nominal[1] = zenith;
                Object[] values = readOneTimeData(new DataTag[] {
                    new DataTagDouble("target.corrected.azimuth.value"),
                    new DataTagDouble("target.corrected.zenith.value")});
                actual[0] = (Double) values[0];
                actual[1] = (Double) values[1];
            }
            double nominalAz = Math.IEEEremainder(nominal[0], 2.0 * Math.PI);
            double nominalZen = Math.IEEEremainder(nominal[1], 2.0 * Math.PI);
            double actualAz = Math.IEEEremainder(actual[0], 2.0 * Math.PI);
            double actualZen = Math.IEEEremainder(actual[1], 2.0 * Math.PI);
            double deltaAz = Math.abs(actualAz - nominalAz);
            double deltaZen = Math.abs(actualZen - nominalZen);
            debugLog("Delta from Nominal : (" + deltaAz + ", " + deltaZen + ")");
            if (deltaAz > azimuthLimit || deltaZen > zenithLimit)
            {
                debugLog("Moving back to NOMINAL location");
                if (azimuth < 0.0 && zenith < 0.0)
                {
                    trackerCommand("moveaxis " + nominal[0] + " " + nominal[1] + " a", 15000);
                } else
                {
                    move(nominal[0], nominal[1], distance, false);
                }
                throw new TrackerException("Cameras failed to find target within the specified tolerance");
            }
        }
    }

    /** True when the MCU firmware is 1.1.24 or later. */
    private boolean isFirmwareAtLeast1_1_24() throws TrackerException
    {
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] == 1 && version[2] < 24)
        {
            return false;
        }
        return true;
    }

    /** True when the MCU firmware is 1.2 or later. */
    private boolean isFollowMeSupported() throws TrackerException
    {
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 2)
        {
            return false;
        }
        return true;
    }

    private int[] readFirmwareVersion() throws TrackerException
    {
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.version.mcu_firmware.num.value");
        mcuFirmwareVersion = (Long) readOneTimeData(tags)[0];
        return convertToVersionNumber(mcuFirmwareVersion);
    }

    public boolean isFollowMeCapable() throws TrackerException
    {
        return isFollowMeSupported();
    }

    public boolean isFollowMeOn() throws TrackerException
    {
        if (!isFollowMeSupported())
        {
            return false;
        }
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target_camera.use_smartlock_on_beam_break");
        return ((Long) readOneTimeData(tags)[0]).intValue() == 1;
    }

    public void changeFollowMeState(boolean on) throws TrackerException
    {
        if (!isFollowMeSupported())
        {
            throw new TrackerException("Please upgrade firmware to 1.2.0 or later version to use this API");
        }
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target_camera.use_smartlock_on_beam_break");
        if (on)
        {
            writeOneTimeData(tags, new Object[] {Long.valueOf(1L)});
        } else
        {
            writeOneTimeData(tags, new Object[] {Long.valueOf(0L)});
        }
        trackerCommand("savecfg", 15000);
    }

    public double getFollowMeSearchRadius() throws TrackerException
    {
        if (!isFollowMeSupported())
        {
            throw new TrackerException("Please upgrade firmware to 1.2.0 or later version to use this API");
        }
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagDouble("target_camera.smartlock_search_radius_from_center_distance");
        return (Double) readOneTimeData(tags)[0];
    }

    public void changeFollowMeSearchRadius(double radius) throws TrackerException
    {
        if (!isFollowMeSupported())
        {
            throw new TrackerException("Please upgrade firmware to 1.2.0 or later version to use this API");
        }
        if (radius >= 0.0 && radius <= 20.0)
        {
            DataTag[] tags = new DataTag[1];
            tags[0] = new DataTagDouble("target_camera.smartlock_search_radius_from_center_distance");
            writeOneTimeData(tags, new Object[] {Double.valueOf(radius)});
            trackerCommand("savecfg", 15000);
            return;
        }
        throw new TrackerException("Search radius given is out of range (must be in range from 0.0-20.0 meters)");
    }

    /** True when the firmware accepts azimuth/zenith limits on the gesture command (1.2 or later). */
    private boolean supportsGestureLimits() throws TrackerException
    {
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 2)
        {
            return false;
        }
        return true;
    }

    /** True when the MCU firmware is 1.2 or later. */
    private boolean isFirmwareAtLeast1_2() throws TrackerException
    {
        int[] version = readFirmwareVersion();
        if (version[0] < 1)
        {
            return false;
        }
        if (version[0] == 1 && version[1] < 2)
        {
            return false;
        }
        return true;
    }

    /** Random source for the names of temporary jar files. */
    Random generator = new Random();

    private class JarClassLoader extends SecureClassLoader
    {
        private String[] jarNames = null;

        private String remoteHost = null;

        public JarClassLoader()
        {
        }

        public void setAppName(String appName) throws ClassNotFoundException, TrackerException,
            FtpException
        {
            AppRec rec = findAppRec(appName);
            if (rec == null)
                throw new ClassNotFoundException(appName);

            boolean isLocal = rec.readFromLocal;

            try
            {
                loadJars(rec, isLocal);

            } catch (ClassNotFoundException cnfe)
            {
                loadJars(rec, !isLocal);
            }
        }

        private void loadJars(AppRec rec, boolean isLocal) throws ClassNotFoundException,
            TrackerException, FtpException
        {
            JarURLConnection connection = null;
            JarFile tmpjarfile = null;

            String[] tmpjarnames = null;
            if (isLocal)
            {
                tmpjarnames = (String[]) rec.jarFileName[1];
            } else
            {
                tmpjarnames = (String[]) rec.jarFileName[0];
                resolveRemoteHost();
            }

            if (tmpjarnames == null)
            {
                System.err.println("tmpjarnames == null");
                throw new ClassNotFoundException(
                    "Application cannot be found in either local jars or in Tracker firmware");
            }
            int cnt = tmpjarnames.length;

            ArrayList tmpjarfiles = new ArrayList(10);
            ArrayList tmpjarlists = new ArrayList(10);

            URL url;
            for (int i = 0; i < cnt; i++)
            {
                tmpjarfile = (JarFile) loadedJars.get(tmpjarnames[i]);
                if (tmpjarfile != null)
                {
                    // already loaded jar file
                    continue;
                }

                try
                {
                    if (isLocal)
                    {
                        url = new URL("jar:file:/" + jarBasePath + tmpjarnames[i] + "!/");

                    } else
                    {
                        String tempDir = System.getProperty("java.io.tmpdir");
                        String name = randomJarFileName();
                        readFile(tempDir + "\\" + name, tmpjarnames[i]);
                        url = new URL("jar", "", -1, "file:/" + tempDir + "\\" + name + "!/");
                        tmpDownloadedJarsPath.add(tempDir + "\\" + name);
                    }

                    connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.connect();
                    tmpjarfile = connection.getJarFile();
                    tmpjarfiles.add(tmpjarfile);
                    tmpjarlists.add(tmpjarnames[i]);

                } catch (Exception e)
                {
                    System.err
                        .println("jar downloading error for jar name : " + tmpjarnames[i]
                            + " exception = " + e.toString() + " msg = " + e.getMessage());
                    ClassNotFoundException tmp = new ClassNotFoundException(
                        "Error with JAR file downloading: " + tmpjarnames[i]);
                    throw tmp;
                }

            }

            jarNames = tmpjarnames;

            for (int i = 0; i < tmpjarlists.size(); i++)
            {
                loadedJars.put(tmpjarlists.get(i), tmpjarfiles.get(i));
            }

            // debug code: counts the loaded jars, the count is not used
            int c = 0;
            for (Iterator iter = loadedJars.values().iterator(); iter.hasNext();)
            {
                JarFile element = (JarFile) iter.next();
                c++;
            }

        }

        public URL getResource(String name)
        {
            try
            {
                boolean toolmode = false;

                if (name.startsWith("smx/tracker/appskeystone/utility"))
                {
                    toolmode = true;
                }

                JarFile jfile = null;
                String[] jarnames = jarNames;
                int size = jarnames.length;
                int i;
                // utility resources come from the utility jar, all others from the first non-utility jar
                for (i = 0; i < size; i++)
                {
                    if (toolmode)
                    {
                        if (jarnames[i].indexOf("utility") != -1)
                        {
                            break;
                        } else
                            continue;
                    } else
                    {
                        if (jarnames[i].indexOf("utility") == -1)
                        {
                            break;
                        } else
                            continue;
                    }
                }

                jfile = (JarFile) loadedJars.get(jarnames[i]);

                if (jfile == null)
                {
                    return null;
                }

                URL rturl = new URL("jar:file:/" + jfile.getName() + "!/" + name);

                return rturl;
            } catch (Exception e)
            {
                System.err.println("ex = " + e.getMessage() + "\ntostr = " + e.toString());
                return null;
            }
        }

        public InputStream getResourceAsStream(String name)
        {
            try
            {
                ZipEntry entry = null;
                JarFile jfile = null;
                InputStream resstream = null;

                for (Iterator iter = loadedJars.values().iterator(); iter.hasNext();)
                {
                    jfile = (JarFile) iter.next();
                    entry = new ZipEntry(name);

                    resstream = jfile.getInputStream(entry);

                    if (resstream != null)
                    {
                        return resstream;
                    }
                }
                return null;

            } catch (IOException e)
            {
                System.err.println("ex = " + e.getMessage() + "\nnew getResource failed bcoz of Exception : "
                    + e.toString());
                return null;
            }
        }

        public Class findClass(String name) throws ClassNotFoundException
        {
            try
            {
                // Transform class name into file name
                String filename = name.replace('.', '/') + ".class";

                // First look for a file with this name in the JAR file
                ZipEntry entry = null;
                JarFile jfile = null;
                InputStream jstream = null;

                for (Iterator iter = loadedJars.values().iterator(); iter.hasNext();)
                {
                    jfile = (JarFile) iter.next();
                    entry = new ZipEntry(filename);

                    jstream = jfile.getInputStream(entry);

                    if (jstream != null)
                    {
                        break;
                    }
                }

                if (jstream == null)
                {
                    throw new ClassNotFoundException("No Class found by name : " + name);
                }
                // Read the class bytes
                byte[] classbytes = readStreamFully(jstream);

                // Now call an inherited method to define the class
                Class newclass = defineClass(name, classbytes, 0, classbytes.length);

                // Be sure that we got the class we were expecting
                if (newclass == null)
                {
                    throw new ClassNotFoundException("Error defining class : " + name);
                }

                // Return the class
                return newclass;
            } catch (Exception e)
            {
                ClassNotFoundException tmp = new ClassNotFoundException(
                    "Error with JAR file accessing/reading: " + name);
                throw tmp;
            }
        }

        // A utility method for reading from a stream
        private byte[] readStreamFully(InputStream is) throws IOException
        {
            int b;
            int offset = 0;

            int len = is.available();
            byte[] data = new byte[len];
            while ((b = is.read(data, offset, len)) < len)
            {
                offset += b;
                len -= b;
            }

            is.close();
            return data;
        }

        private void resolveRemoteHost() throws FtpException
        {
            if (remoteHost != null)
            {
                return;
            }

            byte[] addr = ftp.getRemoteIPAddress().getAddress();

            int[] tmpaddr = new int[4];

            for (int i = 0; i < 4; i++)
            {
                tmpaddr[i] = addr[i];
                if (tmpaddr[i] < 0)
                {
                    tmpaddr[i] += 256;
                }
            }

            remoteHost = "" + tmpaddr[0] + "." + tmpaddr[1] + "." + tmpaddr[2] + "." + tmpaddr[3];
        }

        private String randomJarFileName()
        {
            int i = 0;
            String jarFileName = "jar_cachefv";
            
            while(i<20)
            {
                int r = generator.nextInt(9)+1; // range from 1-9
                jarFileName = jarFileName+r;
                i++;
            }
            
            return jarFileName+".tmp";
        }
    }

    private class AppRec
    {
        public String appName;

        public String fullQualifiedName;

        public Object[] jarFileName;

        public boolean readFromLocal = false;

        public TrackerApp app;

        public int appExitCode;

        public ApplicationResults appResults;

        public int appPercentComplete;

        public AppRec(String appName, String fullQualifiedName, Object[] jarFileName,
            boolean readFromLocal)
        {
            appExitCode = ApplicationExitCode.NEVER_RUN;
            appPercentComplete = -1;
            this.appName = appName;
            this.fullQualifiedName = fullQualifiedName;
            this.jarFileName = jarFileName;
            this.readFromLocal = readFromLocal;

            app = null;
            appResults = new ApplicationResults("Unknown result", 0L);
        }

        public void set(TrackerApp app)
        {
            this.app = app;
            appExitCode = ApplicationExitCode.RUNNING;
            appPercentComplete = 1;
        }

        public void clear()
        {
            try
            {
                if (app != null)
                {
                    appExitCode = app.applicationExitCode();
                    appResults = app.applicationResults();
                    appPercentComplete = app.applicationPercentComplete();
                }
            } catch (TrackerException tle)
            {
            }

            app = null;
        }

        public boolean isSet()
        {
            return app != null;
        }

        void setAppName(String newName)
        {
            appName = newName;
        }
    }
    ArrayList tmpDownloadedJarsPath = new ArrayList(10);

}
