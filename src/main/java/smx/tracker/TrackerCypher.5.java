package smx.tracker;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JFrame;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerCypher implements TrackerInterface {

    private Ftp _$11719 = null;

    private LinkedList _$11720 = null;
    private JarClassLoader _$11778 = null;

    private String _$12718 = "";

    private boolean _$12105 = false;
    private boolean _$12106 = false;

    static Class class$java$lang$String;
    static Class class$javax$swing$JFrame;
    static Class class$smx$tracker$Tracker;

    /**
     * Names go to the argument file first, so the device knows which tag each value slot belongs
     * to. Values are then sent in the same order as tags.
     */
    private void _$12835(Ftp ftp, DataTag[] tags, Object[] values) throws TrackerException {

        TrackerException error = null;
        _$12095(ftp, tags);

        try
        {
            // The device answers 150 when it is ready for the data upload. Any other reply ends
            // the write before any value is sent.
            int response = ftp.sendStart("\\data\\singlbin.dat");
            if (response != 150) {
                throw _$11997(ftp, response);
            }
        }
        catch (FtpException e)
        {
            throw _$11998(e);
        }

        int[] types = _$11986(tags);

        try {
            for (int i = 0; i < tags.length; i++) {
                _$12096(ftp, values[i], types[i]);
            }
        }
        catch (FtpException e)
        {
            error = _$11998(e);
        } finally {
            try {
                int response2 = ftp.sendEnd(10000);
                if (response2 != 226) {
                    error = _$11997(ftp, response2);
                }
            } catch (FtpException e) {
                if (error == null) {
                    error = _$11998(e);
                }
            }
        }

        if (error != null) {
            throw error;
        }
    }

    /**
     * Synchronized because every read and write is a two-file exchange on the one shared Ftp
     * connection. Two callers must not interleave their argument and data transfers.
     */
    public synchronized void writeOneTimeData(DataTag[] tags, Object[] values) throws TrackerException {
        _$11996();
        _$12835(_$11719, tags, values);
    }

    /**
     * Every value fills one 8-byte slot, padded with zeros. Type 1 is 1+1+2+4 bytes, type 2 is
     * 2+2+4, type 3 is 4+4, and type 4 is an 8-byte double. An unknown type sends nothing, which
     * shifts every later slot.
     */
    private static void _$12096(Ftp ftp, Object value, int type) throws FtpException {
        switch (type) {

            case 1:
                // Only the low 8 bits of the Short are sent, so 300 goes out as 44.
                ftp.sendByte((byte)(((Short)value).shortValue() & 0xFF));
                ftp.sendByte((byte)0);
                ftp.sendUnsignedShort(0);
                ftp.sendUnsignedInt(0L);
                break;

            case 2:
                ftp.sendUnsignedShort(((Integer)value).intValue());
                ftp.sendUnsignedShort(0);
                ftp.sendUnsignedInt(0L);
                break;

            case 3:
                ftp.sendUnsignedInt(((Long)value).longValue());
                ftp.sendUnsignedInt(0L);
                break;

            case 4:
                ftp.sendDouble(((Double)value).doubleValue());
                break;

            default:
                break;
        }
    }

    /**
     * The tag names are sent once. Only the data read is tried up to three times. After three
     * failures the last error is thrown, so null is never returned.
     */
    static Object[] getTagData(Ftp ftp, DataTag[] tags) throws TrackerException {

        Object[] values = null;
        TrackerException error = null;
        _$12095(ftp, tags);

        for (int i = 0; i < 3; i++) {
            error = null;
            try {
                values = _$12836(ftp, tags);
            } catch (TrackerException e) {
                error = e;
            }
            if (error == null) {
                break;
            }
        }

        if (error != null) {
            throw error;
        }
        return values;
    }

    public synchronized Object[] readOneTimeData(DataTag[] tags) throws TrackerException {
        _$11996();
        return getTagData(_$11719, tags);
    }

    /**
     * Reads back one 8-byte slot per tag, in the same order the names were sent. An unknown type
     * yields a null entry.
     */
    private static Object[] _$12836(Ftp ftp, DataTag[] tags) throws TrackerException {
        TrackerException error = null;
        Object[] values = new Object[tags.length];
        int[] types = _$11986(tags);

        try {
            int response = ftp.receiveStart("\\data\\singlbin.dat");
            if (response != 150) {
                throw _$11997(ftp, response);
            }
        }
        catch (FtpException e) {
            throw _$11998(e);
        }

        try {
            for (int i = 0; i < tags.length; i++) {
                values[i] = _$12034(ftp, types[i]);
            }
        }
        catch (FtpException e) {
            error = _$11998(e);
        }
        finally {
            try {
                // receiveEnd runs even after a read failure, so the download is always closed.
                int response2 = ftp.receiveEnd();
                if (response2 != 226) {
                    error = _$11997(ftp, response2);
                }
            }
            catch (FtpException e) {
                if (error == null) {
                    error = _$11998(e);
                }
            }
        }

        if (error != null) {
            throw error;
        }

        return values;
    }

    /**
     * Writes one tag name per line to the argument file. The data file is only valid for the names
     * most recently written here.
     */
    private static void _$12095(Ftp ftp, DataTag[] tags) throws TrackerException {

        TrackerException error = null;
        try {
            int response = ftp.sendStart("\\data\\single.arg");
            if (response != 150) {
                throw _$11997(ftp, response);
            }
        } catch (FtpException e) {
            throw _$11998(e);
        }

        try {
            for (int i = 0; i < tags.length; i++) {
                ftp.sendLine(tags[i].getName());
            }
        } catch (FtpException e) {
            error = _$11998(e);
        } finally {
            try {
                int response2 = ftp.sendEnd(10000);
                if (response2 != 226) {
                    // A failure while sending names takes precedence over a bad close reply, so
                    // the first error is the one reported.
                    if (error == null) {
                        error = _$11997(ftp, response2);
                    }
                }
            } catch (FtpException e) {
                if (error == null) {
                    error = _$11998(e);
                }
            }
        }

        if (error != null) {
            throw error;
        }
    }

    /**
     * Reads the value, then skips the rest of its 8-byte slot. The slot count must match the write
     * layout, or every later value is misread.
     */
    private static Object _$12034(Ftp ftp, int type) throws FtpException {
        Object value = null;
        switch (type) {

            case 1:
                // The mask makes the signed byte unsigned, so a byte of -1 becomes 255.
                short nextValue1 = (short)((short) ftp.receiveByte() & 0xFF);
                value = new Short(nextValue1);
                ftp.receiveSkip(7);
                break;

            case 2:
                int nextValue2 = ftp.receiveUnsignedShort();
                value = new Integer(nextValue2);
                ftp.receiveSkip(6);
                break;

            case 3:
                long nextValue3 = ftp.receiveUnsignedInt();
                value = new Long(nextValue3);
                ftp.receiveSkip(4);
                break;

            case 4:
                double nextValue4 = ftp.receiveDouble();
                value = new Double(nextValue4);
                break;

            default:
                break;
        }

        return value;
    }

    // Implement TrackerInterface methods.

    public boolean connected() throws TrackerException {
        return _$10692();
    }

    public boolean targetPresent() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target.state");
        Object values[] = readOneTimeData(tags);
        // The unsigned 32-bit value arrives as a Long. Narrowing it to int still compares
        // correctly against small state numbers.
        int targetState = (int)((Long)values[0]).longValue();
        return (targetState == 2);
    }

    public boolean targetLocationValid() throws TrackerException {
        DataTag tags[] = new DataTag[3];
        tags[0] = new DataTagUnsigned16("target.corrected.azimuth.status");
        tags[1] = new DataTagUnsigned16("target.corrected.zenith.status");
        tags[2] = new DataTagUnsigned16("target.corrected.distance.status");
        Object values[] = readOneTimeData(tags);

        int azimuthStatus = ((Integer)values[0]).intValue();
        int zenithStatus = ((Integer)values[1]).intValue();
        int distanceStatus = ((Integer)values[2]).intValue();

        return (azimuthStatus == 0) && (zenithStatus == 0) && (distanceStatus == 0);
    }

    public boolean motorsOn() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("servo.motor_state.current");
        Object values[] = readOneTimeData(tags);
        int motorState = (int)((Long)values[0]).longValue();
        return (motorState == 1);
    }

    public boolean initialized() throws TrackerException {
        return initialized(true);
    }

    /**
     * The one-argument overload passes true, so the zero-correct time status is checked only when
     * a caller asks for it.
     */
    public boolean initialized(boolean ignoreTempStatus) throws TrackerException {
        DataTag tags[] = new DataTag[4];
        DataTag nextTags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("servo.motor_state.current");
        tags[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
        tags[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
        tags[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
        Object values[] = readOneTimeData(tags);

        int motorState = (int)((Long)values[0]).longValue();
        // Any motor state other than 0 or 1 counts as not initialized.
        if (motorState != 0 && motorState != 1) {
            return false;
        }

        int positionDeviceStatus = ((Integer)values[1]).intValue();
        // Bit 0x20 set on any of the three device statuses means not initialized. The encoders
        // also reject bit 0x01.
        if ((positionDeviceStatus & 0x20) != 0) {
            return false;
        }

        int azimuthEncoderStatus = ((Integer)values[2]).intValue();
        if ((azimuthEncoderStatus & 0x01) != 0 || (azimuthEncoderStatus & 0x20) != 0) {
            return false;
        }

        int zenithEncoderStatus = ((Integer)values[3]).intValue();
        if ((zenithEncoderStatus & 0x01) != 0 || (zenithEncoderStatus & 0x20) != 0) {
            return false;
        }

        if (! ignoreTempStatus) {
            // Read in a separate request, and only after every other check has passed.
            nextTags[0] = new DataTagUnsigned16("system.zero_correct.time.status");
            Object nextValues[] = readOneTimeData(nextTags);
            int statusResult = ((Integer)nextValues[0]).intValue();
            if (statusResult != 0) {
                return false;
            }
        }

        return true;
    }

    public boolean trackingOn() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("servo.tracking_mode");
        Object values[] = readOneTimeData(tags);
        int tracking = (int)((Long)values[0]).longValue();
        return (tracking == 0);
    }

    public boolean admCapable() throws TrackerException {
        return true;
    }

    public boolean admOnlyCapable() {
        return true;
    }

    public boolean interferometerCapable() throws TrackerException {
        return false;
    }

    public boolean levelCapable() throws TrackerException {
        return true;
    }

    public DistanceMode distanceMeasureMode() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.distance_mode");
        Object values[] = readOneTimeData(tags);
        int modeNumber = (int)((Long)values[0]).longValue();
        return _$12092(modeNumber);
    }

    private DistanceMode _$12092(int modeNumber) {
        DistanceMode mode = null;

        switch (modeNumber) {
            case 0:
                mode = new UserSpecifiedDistance();
                break;
            case 1:
                mode = new InterferometerOnly();
                break;
            case 2:
                mode = new InterferometerSetByADM();
                break;
            case 3:
                mode = new ADMOnly();
                break;
            default:
                // Mode numbers outside 0 to 3 fall back to interferometer-only instead of failing.
                mode = new InterferometerOnly();
        }

        return mode;
    }

    public TargetType targetType() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target.type");
        Object values[] = readOneTimeData(tags);
        int typeNumber = (int)((Long)values[0]).longValue();
        return _$12091(typeNumber);
    }

    private TargetType _$12091(int typeNumber) throws TrackerException {
        TargetType type = null;

        switch (typeNumber) {
            case 0:
                type = new SMRTargetType(0.0381);
                break;
            case 1:
                type = new MirrorTargetType();
                break;
            case 2:
                type = new SMRTargetType(0.0127);
                break;
            case 3:
                type = new SMRTargetType(0.022225);
                break;
            case 4:
                type = new SMRTargetType(0.0);
                break;
            case 5:
                type = new WindowedSMRTargetType(0.0381);
                break;
            case 6:
                type = new WindowedSMRTargetType(0.022225);
                break;
            // Any type number not listed throws instead of guessing a target.
            default:
                TrackerException ex2 = new UnsupportedFeatureException("Target type not supported.");
                throw ex2;
        }

        return type;
    }

    public boolean backsightOrientation() throws TrackerException {
        DataTag tags[] = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.orientation");
        Object values[] = readOneTimeData(tags);
        int orientation = (int)((Long)values[0]).longValue();
        return (orientation == 1);
    }

    public LevelData measureLevel() throws TrackerException {
        final int statusWrn = 2;
        final int statusErr = 1;

        DataTag tags[] = new DataTag[6];

        Object values[] = null;
        double xTilt = 0;
        double yTilt = 0;
        double zTilt = 0;
        int xTiltStatus = 0;
        int yTiltStatus = 0;
        int zTiltStatus = 0;

        // The level run must finish before the tilt tags are read. Otherwise the values would be
        // from an earlier run.
        trackerCommand("level run", 180000);

        tags[0] = new DataTagDouble("fine_level.tilt.rx.value");
        tags[1] = new DataTagUnsigned16("fine_level.tilt.rx.status");
        tags[2] = new DataTagDouble("fine_level.tilt.ry.value");
        tags[3] = new DataTagUnsigned16("fine_level.tilt.ry.status");
        tags[4] = new DataTagDouble("fine_level.tilt.rz.value");
        tags[5] = new DataTagUnsigned16("fine_level.tilt.rz.status");
        values = readOneTimeData(tags);

        xTiltStatus = ((Integer)values[1]).intValue();
        yTiltStatus = ((Integer)values[3]).intValue();
        zTiltStatus = ((Integer)values[5]).intValue();

        // The error bit is tested before the warning bit, so a status with both set reports "Level
        // error".
        if ((0 != (xTiltStatus & statusErr)) 
                || (0 != (yTiltStatus & statusErr))
                || (0 != (zTiltStatus & statusErr))) {
            throw new InternalDeviceFailureException("Level error");
        }

        if ((0 != (xTiltStatus & statusWrn)) 
                || (0 != (yTiltStatus & statusWrn))
                || (0 != (zTiltStatus & statusWrn))) {
            throw new InternalDeviceFailureException("Level inaccurate");
        }

        xTilt = ((Double)values[0]).doubleValue();
        yTilt = ((Double)values[2]).doubleValue();
        zTilt = ((Double)values[4]).doubleValue();
                
        return new LevelData(xTilt, yTilt, zTilt);
    }

    public MaterialTemperatureData measureMaterialTemperature() throws TrackerException {
        DataTag tags[] = new DataTag[3];

        Object values[] = null;
        double temperature = 0;
        int status = 0;
        int usingSensors = 0;

        tags[0] = new DataTagDouble("weather.current.ext_material.value");
        tags[1] = new DataTagUnsigned16("weather.current.ext_material.status");
        tags[2] = new DataTagUnsigned32("weather.current.ext_material.count");

        values = readOneTimeData(tags);

        temperature = ((Double)values[0]).doubleValue();
        status = ((Integer)values[1]).intValue();
        usingSensors = (int)((Long)values[2]).longValue();

        // A sensor count of zero is checked first, because the status bits mean nothing without a
        // sensor. The checks run in this order: disabled 0x80, inaccurate 0x02, then error 0x01.
        if (usingSensors == 0) {
           throw new InternalDeviceFailureException("Sensor not found");
        }

        if ((status & 0x80) != 0) {
           throw new InternalDeviceFailureException("Sensor disabled");
        }

        if ((status & 0x02) != 0) {
           throw new InternalDeviceFailureException("Sensor inaccurate");
        }

        if ((status & 0x01) != 0) {
           throw new InternalDeviceFailureException("Sensor error");
        }
        return new MaterialTemperatureData(temperature, usingSensors);
    }

    public TrackerApp startApplication(String appName, String extra, Tracker tracker, JFrame frame) throws TrackerException {

        TrackerApp app = null;
        AppRec thisAppRec = null;
        Class[] parms = new Class[3];
        Object[] values = new Object[3];

        _$11996();
        AppRec appRec = _$11928(appName);

        // The first launch fixes whether apps come from local storage or from the tracker.
        if (false == _$12105) {
            _$12106 = appRec.readFromLocal;
            _$12105 = true;
        }
        
        // A new loader is built when the source changes, so classes loaded from the other source
        // are not reused.
        if (_$12106 != appRec.readFromLocal) {
            // switching between local and tracker - clear prior contents
            _$11988();
            _$11778 = null;
            _$11778 = new JarClassLoader();
            _$12106 = appRec.readFromLocal;
        }

        // Checked after any loader reset, so a running app still blocks a relaunch.
        if (appRec.isSet()) {
            throw new ApplicationFailedException("Application already running");
        }

        try {
            _$11778.setAppName(appName);
            Class appClass = _$11778.loadClass(appRec.fullQualifiedName);

            // The class objects are cached in static fields after the first lookup. The app class
            // must have a public constructor taking (String, Tracker, JFrame).
            parms[0] = class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"));
            parms[1] = class$smx$tracker$Tracker != null ? class$smx$tracker$Tracker : (class$smx$tracker$Tracker = class$("smx.tracker.Tracker"));
            parms[2] = class$javax$swing$JFrame != null ? class$javax$swing$JFrame : (class$javax$swing$JFrame = class$("javax.swing.JFrame"));
            
            Constructor ctor = appClass.getConstructor(parms);
            values[0] = extra;
            values[1] = tracker;
            values[2] = frame;

            app = (TrackerApp) ctor.newInstance(values);

            if("CompIT".equalsIgnoreCase(appName)) {
                if(null != extra) {
                    // Locale.ENGLISH keeps the upper-casing independent of the default locale.
                    // QUICK_COMP is tested first, so it wins when AAC or QBC also appears.
                    if(-1 != extra.toUpperCase(Locale.ENGLISH).indexOf("QUICK_COMP")) {
                        _$12718 = "QuickComp";
                    }
                    else if((-1 != extra.toUpperCase(Locale.ENGLISH).indexOf("AAC"))
                            || (-1 != extra.toUpperCase(Locale.ENGLISH).indexOf("QBC")))
                    {
                        _$12718 = "AngularAccuracy";
                    }
                }
            }

            // Only the first record with a matching name is marked as running. If no record
            // matches, the app is still returned but nothing records it.
            for (int i = 0; i < _$11720.size(); i++) {
                thisAppRec = (AppRec)_$11720.get(i);

                if (thisAppRec.appName.equals(appName)) {
                    thisAppRec.set(app);
                    _$11720.set(i, thisAppRec);
                    // When an alias name is set, the record with that name is also marked with
                    // this app.
                    if(_$12718.length() > 0) {
                        _$12838(app);
                    }
                    break;
                }
            }
            
            return app;

        } catch (FtpException e) {
            PrintException.print(e);
            throw new ApplicationFailedException("Could not invoke application");
        } catch (ClassNotFoundException e) {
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

    /**
     * Marks the record named by the alias with the given app, or clears that record when the app
     * is null. Only the first match is changed.
     */
    private void _$12838(TrackerApp tApp) {
        AppRec thisAppRec = null;
        for(int i = 0; i < _$11720.size(); i++) {
            thisAppRec = (AppRec)_$11720.get(i);
            if(thisAppRec.appName.equals(_$12718) ) {
                if(null != tApp) {
                    thisAppRec.set(tApp);
                    _$11720.set(i, thisAppRec);
                }
                else {
                    thisAppRec.clear();
                }
                break;
            }
        }
    }

}
