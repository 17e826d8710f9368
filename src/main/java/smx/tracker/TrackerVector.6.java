package smx.tracker;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

public class TrackerVector
    implements TrackerInterface
{

    private Ftp _$11719;
    private LinkedList _$11720;
    private int _$11750;
	
	private MeasureCfg _$11767;
	private DataTag _$11768[];
	private MeasureCfg _$11770;
	private DataTag _$11771[];
	private MeasureCfg _$11773;
	private DataTag _$11774[];
	private boolean _$4923;
	private boolean _$4924;
	private int _$12717 = 4;

    /**
     * Returns null, not an empty array, both when no records exist and when none is set. Counts
     * first, then fills an array of exactly that size.
     */
    public String[] startedApplications()
        throws TrackerException
    {
        int i = 0;
        if(_$11720.size() == 0)
            return null;
        for(int j = 0; j < _$11720.size(); j++)
            if(((AppRec)_$11720.get(j)).isSet())
                i++;

        if(i == 0)
            return null;
        String as[] = new String[i];
        int k = 0;
        for(int l = 0; l < _$11720.size(); l++)
        {
            AppRec apprec = (AppRec)_$11720.get(l);
            if(apprec.isSet())
            {
                as[k] = apprec.appName;
                k++;
            }
        }

        return as;
    }

    public synchronized String[] availableApplications()
        throws TrackerException
    {
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < _$11720.size(); i++)
        {
            AppRec apprec = (AppRec)_$11720.get(i);
            // These three names are left out here; applicationResults reads their results from
            // device tags instead.
            if(!apprec.appName.equals("QuickComp") && !apprec.appName.equals("AngularAccuracy") && !apprec.appName.equals("Pointing"))
                arraylist.add(apprec.appName);
        }

        String as[] = new String[arraylist.size()];
        for(int j = 0; j < arraylist.size(); j++)
            as[j] = (String)arraylist.get(j);

        Object obj = null;
        return as;
    }

    public void writeFile(String s, String s1)
        throws TrackerException
    {
        // The local file is opened before the transfer starts, so a missing or unreadable file
        // raises FileAccessException without touching the FTP session.
        _$11996();
        FileInputStream fileinputstream;
        int i;
        fileinputstream = null;
        try
        {
            fileinputstream = new FileInputStream(s);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            throw new FileAccessException(filenotfoundexception.toString());
        }
        catch(SecurityException securityexception)
        {
            throw new FileAccessException(securityexception.toString());
        }

		try {
			i = _$11719.sendStart(s1);
			// 150 is the FTP reply that the data transfer is starting; anything else aborts before
			// any bytes are sent.
			if(i != 150)
				throw _$11997(_$11719,i);
		} catch(FtpException e) {
			throw _$11998(e);
		}
		try {
			// Sizes the upload from available() at this moment and sends whole 1200-byte blocks,
			// then one short block for the remainder; e.g. 3000 bytes go as 1200, 1200, 600.
			int j = fileinputstream.available();
			int k = j / 1200;
			if(k > 0) {
				byte abyte0[] = new byte[1200];
				for(int l = 0; l < k; l++) {
					fileinputstream.read(abyte0);
					_$11719.sendBuffer(abyte0);
				}
			}
			int i1 = j % 1200;
			if(i1 > 0) {
				byte abyte1[] = new byte[i1];
				fileinputstream.read(abyte1);
				_$11719.sendBuffer(abyte1);
			}
		} catch(FtpException e) { 
			try {
				_$11719.sendAbort();	
			} catch(FtpException e1) { }
			throw _$11998(e);
		} catch(IOException e) { 
			try {
				_$11719.sendAbort();	
			} catch(FtpException e1) { }
			throw new FileAccessException(e.toString());
		} finally {
			try {
				fileinputstream.close();
			} catch(IOException ioexception) { }
		}

		try {
            i = _$11719.sendEnd();
            // 226 is the FTP reply that the transfer completed.
            if(i != 226)
                throw _$11997(_$11719,i);
		} catch(FtpException e) {
			throw _$11998(e);
		}
    }
    public void readFile(String s, String s1)
        throws TrackerException
    {
        TrackerException trackerexception;
        _$11996();
        byte abyte0[];
        FileOutputStream fileoutputstream;
        trackerexception = null;
        abyte0 = new byte[1200];
        fileoutputstream = null;
        try
        {
            // Opens with append false, so an existing local file is truncated before any data
            // arrives.
            fileoutputstream = new FileOutputStream(s, false);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            throw new FileAccessException(filenotfoundexception.toString());
        }
        catch(SecurityException securityexception)
        {
            throw new FileAccessException(securityexception.toString());
        }
		try {
			int i = _$11719.receiveStart(s1);
			if(150 != i)
				throw _$11997(_$11719, i);
			int j;
			// Reads until receiveBuffer returns zero or less; only the returned count of each
			// buffer is written.
			do
			{
				j = _$11719.receiveBuffer(abyte0);
				if(j > 0)
					fileoutputstream.write(abyte0, 0, j);
			} while(j > 0);
		} catch(FtpException e) {
			trackerexception = _$11998(e);
		} catch(IOException e) {
			trackerexception = new FileAccessException(e.toString());
		} finally {
			try {
				fileoutputstream.close();
			} catch(IOException ioexception) { }
			// receiveEnd runs even after a failed transfer; a non-226 reply replaces any earlier
			// error, while an FtpException here is kept only when there was none before.
			try {
				int k = _$11719.receiveEnd();
				if(226 != k)
					trackerexception = _$11997(_$11719, k);
			} catch(FtpException e) {
				if(null == trackerexception)
					trackerexception = _$11998(e);
			}
		}
		if(null != trackerexception)
			throw trackerexception;
    }
    public void changeAlarmCfg(int i, AlarmType alarmtype)
        throws TrackerException
    {
        DataTag adatatag[] = new DataTag[3];
        Object aobj[] = new Object[3];
        // Alarm numbers are 1-based, from 1 to _$12717 inclusive.
        if(i < 1 || i > _$12717)
        {
            throw new UnsupportedFeatureException("Unknown alarm number");
        } else
        {
            String s = "alarm." + i;
            adatatag[0] = new DataTagUnsigned32(s + ".type");
            adatatag[1] = new DataTagDouble(s + ".setpoint");
            adatatag[2] = new DataTagDouble(s + ".deviation");
            _$12138(alarmtype, aobj);
            writeOneTimeData(adatatag, aobj);
            return;
        }
    }

    /**
     * Fills aobj in the same order as the type, setpoint, deviation tags. Type codes: 0 none, 1
     * deviation, 2 high, 3 low. Fields the type doesn't use are written as 20 and 5, or 5, so
     * every tag always gets a value.
     */
    private void _$12138(AlarmType alarmtype, Object aobj[])
        throws TrackerException
    {
        if(alarmtype instanceof DeviationAlarm)
        {
            aobj[0] = new Long(1L);
            aobj[1] = new Double(((DeviationAlarm)alarmtype).getSetPoint());
            aobj[2] = new Double(((DeviationAlarm)alarmtype).getDeviation());
        } else
        if(alarmtype instanceof NullAlarm)
        {
            aobj[0] = new Long(0L);
            aobj[1] = new Double(20D);
            aobj[2] = new Double(5D);
        } else
        if(alarmtype instanceof HighAlarm)
        {
            aobj[0] = new Long(2L);
            aobj[1] = new Double(((HighAlarm)alarmtype).getSetPoint());
            aobj[2] = new Double(5D);
        } else
        if(alarmtype instanceof LowAlarm)
        {
            aobj[0] = new Long(3L);
            aobj[1] = new Double(((LowAlarm)alarmtype).getSetPoint());
            aobj[2] = new Double(5D);
        } else
        {
            throw new UnsupportedFeatureException("Unknown alarm type");
        }
    }

    public AlarmType alarmCfg(int i)
        throws TrackerException
    {
        DataTag adatatag[];
        adatatag = new DataTag[3];
        Object aobj[] = null;
        String s = "";
        if(i < 1 || i > _$12717)
        {
            throw new UnsupportedFeatureException("Unknown alarm number");
        } else
        {
            s = "alarm." + i;
            adatatag[0] = new DataTagUnsigned32(s + ".type");
            adatatag[1] = new DataTagDouble(s + ".setpoint");
            adatatag[2] = new DataTagDouble(s + ".deviation");
            aobj = readOneTimeData(adatatag);
            return _$12141(i, aobj);
        }
    }

    /**
     * Inverse of _$12138; any unknown type code reads back as NullAlarm rather than failing.
     */
    private AlarmType _$12141(int i, Object aobj[])
        throws TrackerException
    {
        long l = ((Long)aobj[0]).longValue();
        if(l == 0L)
            return new NullAlarm();
        if(l == 2L)
            return new HighAlarm(((Double)aobj[1]).doubleValue());
        if(l == 3L)
            return new LowAlarm(((Double)aobj[1]).doubleValue());
        if(l == 1L)
            return new DeviationAlarm(((Double)aobj[1]).doubleValue(), ((Double)aobj[2]).doubleValue());
        else
            return new NullAlarm();
    }

    public ExtTempType externalTempType(int i)
        throws TrackerException
    {
        DataTag adatatag[];
        ExtTempType exttemptype;
        adatatag = new DataTag[1];
        if(i < 1 || i > _$12717)
            throw new UnsupportedFeatureException("Unknown sensor number");
        String s = "weather.device.temperature.ext" + i + ".type";
        adatatag[0] = new DataTagUnsigned32(s);
        Object aobj[] = readOneTimeData(adatatag);
        // Type 1 is air, 2 material; any other value maps to NullExtTemp.
        if(((Long)aobj[0]).longValue() == 1L)
            exttemptype = new AirExtTemp();
        else
        if(((Long)aobj[0]).longValue() == 2L)
            exttemptype = new MaterialExtTemp();
        else
            exttemptype = new NullExtTemp();
        return exttemptype;
    }

    public void changeExternalTempType(int i, ExtTempType exttemptype)
        throws TrackerException
    {
        throw new UnsupportedFeatureException("Can't change external temp type.");
    }

    public boolean externalTempTypeChangeable()
        throws TrackerException
    {
        return false;
    }

    /**
     * The same bound _$12717 limits both alarm numbers and external sensor numbers.
     */
    public int numExternalTempSensors()
        throws TrackerException
    {
        return _$12717;
    }

    public double measureExternalTempSensor(int i)
        throws TrackerException
    {
        DataTag adatatag[] = new DataTag[2];
        if(i < 1 || i > _$12717)
            throw new UnsupportedFeatureException("Unknown sensor number");
        adatatag[0] = new DataTagDouble("weather.device.temperature.ext" + i + ".reading.value");
        adatatag[1] = new DataTagUnsigned16("weather.device.temperature.ext" + i + ".reading.status");
        Object aobj[] = readOneTimeData(adatatag);
        // Unsigned16 tags come back as Integer and Unsigned32 tags as Long, hence the differing
        // casts. Bit 1 (error) is checked before bit 2 (inaccurate); other bits are ignored.
        int j = ((Integer)aobj[1]).intValue();
        if((j & 1) != 0)
            throw new InternalDeviceFailureException("Sensor error");
        if((j & 2) != 0)
            throw new InternalDeviceFailureException("Sensor inaccurate");
        else
            return ((Double)aobj[0]).doubleValue();
    }

    /**
     * Levels are cumulative: 0 standard, 1 admin, 2 factory; a negative level grants none. All
     * three throw NotConnectedException when _$10692() is false.
     */
    public boolean standardPrivilege()
        throws TrackerException
    {
        if(!_$10692())
            throw new NotConnectedException();
        else
            return _$11750 >= 0;
    }

    public boolean adminPrivilege()
        throws TrackerException
    {
        if(!_$10692())
            throw new NotConnectedException();
        else
            return _$11750 >= 1;
    }

    public boolean factoryPrivilege()
        throws TrackerException
    {
        if(!_$10692())
            throw new NotConnectedException();
        else
            return _$11750 >= 2;
    }

    public void readFileAbort()
    {
        try
        {
            _$11719.sendAbort();
        }
        catch(FtpException ftpexception) { }
    }

    public void writeFileAbort()
    {
        try
        {
            _$11719.sendAbort();
        }
        catch(FtpException ftpexception) { }
    }

    public boolean admScanCapable()
        throws TrackerException
    {
        return true;
    }

    public TargetType[] availableTargetType()
        throws TrackerException
    {
        Object obj = null;
        TargetType atargettype[] = new TargetType[7];
        atargettype[0] = new SMRTargetType(0.038100000000000002D);
        atargettype[1] = new MirrorTargetType();
        atargettype[2] = new SMRTargetType(0.012699999999999999D);
        atargettype[3] = new SMRTargetType(0.022225D);
        atargettype[4] = new SMRTargetType(0D);
        atargettype[5] = new WindowedSMRTargetType(0.038100000000000002D);
        atargettype[6] = new WindowedSMRTargetType(0.022225D);
        return atargettype;
    }

    public WeatherInformation getWeatherInfo()
        throws TrackerException
    {
        double temperature = 0, pressure = 0, humidity = 0;
        long tempSourceType = 0, pressureSourceType=0, humiditySourceType = 0;
        DataTag dts[] = new DataTag[9];
        dts[0] = new DataTagDouble("weather.current.air_temperature.value");
        dts[1] = new DataTagUnsigned16("weather.current.air_temperature.status");
        dts[2] = new DataTagDouble("weather.current.air_pressure.value");
        dts[3] = new DataTagUnsigned16("weather.current.air_pressure.status");
        dts[4] = new DataTagDouble("weather.current.humidity.value");
        dts[5] = new DataTagUnsigned16("weather.current.humidity.status");
        dts[6] = new DataTagUnsigned32("weather.config.air_temperature.source");
        dts[7] = new DataTagUnsigned32("weather.config.air_pressure.source");
        dts[8] = new DataTagUnsigned32("weather.config.humidity.source");

        Object objs[] = readOneTimeData(dts);
        temperature = ((Double)objs[0]).doubleValue();
        pressure = ((Double)objs[2]).doubleValue();
        humidity = ((Double)objs[4]).doubleValue();
        tempSourceType = ((Long)objs[6]).longValue();
        pressureSourceType = ((Long)objs[7]).longValue();
        humiditySourceType = ((Long)objs[8]).longValue();

        // Statuses of the three readings are ORed, so a bit set in any one fails the whole read.
        // Bit 0x40 alone is tolerated; otherwise error (1) wins over disabled (0x80), then
        // inaccurate (2); e.g. 0x42 reports "Sensor inaccurate".
        int status = ((Integer)objs[1]).intValue() | ((Integer)objs[3]).intValue() | ((Integer)objs[5]).intValue();
        if(0 == (status & ~0x40)) {
            return new WeatherInformation(temperature, pressure, humidity, tempSourceType, pressureSourceType, humiditySourceType);
        } else {
            if((status & 1) != 0) {
                throw new InternalDeviceFailureException("Sensor error");
            }
            if((status & 0x80) != 0) {
                throw new InternalDeviceFailureException("Sensor disabled");
            }
            if((status & 2) != 0) {
                throw new InternalDeviceFailureException("Sensor inaccurate");
            } else {
                throw new InternalDeviceFailureException("Sensor unknown error");
            }
        }
    }

    public String getSerialNumber()
        throws TrackerException
    {
        DataTag dts[] = new DataTag[4];
        long num = 0, type = 0;
        String s = "";
        dts[0] = new DataTagUnsigned32("system.serial_num.value");
        dts[1] = new DataTagUnsigned32("system.serial_type.value");
        dts[2] = new DataTagUnsigned16("system.serial_num.status");
        dts[3] = new DataTagUnsigned16("system.serial_type.status");
        
        Object objs[] = readOneTimeData(dts);
        num = ((Long)objs[0]).longValue();
        type = ((Long)objs[1]).longValue();
        int status1 = ((Integer)objs[2]).intValue();
        int status2 = ((Integer)objs[3]).intValue();
        
        // A prefix is only produced when both statuses are zero and bit 2 of the type is set;
        // every other case returns the fixed name.
        if(0 == status1 && 0 == status2) {
            if(0 != (type & 2L)) {
                s = "V01";
            }
        }
        
        //No Vector serial number reported: return a fixed name instead
        if(s == "") 
	    	return new String("Vantage");
	
        // Pads the number with zeros to seven digits; e.g. num 1234 gives "V0100" + "000" + "1234"
        // = "V01000001234". Seven or more digits get no padding.
        String t = s + "00";
        int m = 7 - new StringBuffer().append("").append(num).toString().length();

        for(int i = 0; i < m; i++)
	    	t = t + "0";

		return (String)(t + num);
    }

    public boolean readyToInitialize(boolean flag)
        throws TrackerException
    {
        // With flag true the warm-up state isn't checked. Otherwise only state 1 means not ready,
        // and a failed read counts as ready.
        if(!flag)
        {
            DataTag adatatag[] = new DataTag[1];
            adatatag[0] = new DataTagUnsigned32("system.smart_warmup.state");
            try
            {
                Object aobj[] = readOneTimeData(adatatag);
                long l = ((Long)aobj[0]).longValue();
                return l != 1;
            }
            catch(TrackerException trackerexception)
            {
                return true;
            }
        } else
        {
            return true;
        }
    }

    /**
     * Requires factory level, a closed connection, and _$4924 set, which among these methods only
     * factoryDisconnect sets. Success clears _$4924 again, so each factoryConnect needs a fresh
     * factoryDisconnect.
     */
    public synchronized void factoryConnect(String s, String s1, String s2)
        throws TrackerException
    {
        boolean factoryPrivilege = (_$11750 >= 2);
        if(!factoryPrivilege)
            throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
        if(_$10692())
            throw new TrackerException("Will have to disconnect to the Tracker using the factoryDisconnect() method to use this method");
        if(!_$4924)
            throw new TrackerException("Will have to connect and disconnect to the Tracker using connect() and factoryDisconnect() methods to use this method");
        Object obj = null;
        _$11719 = new Ftp();
        try
        {
            _$11719.connect(s, s1, s2);
            _$4923 = true;
            _$4924 = false;
        }
        catch(FtpException ftpexception)
        {
            // Left null on failure so no half-opened Ftp object remains.
            _$11719 = null;
            throw new ConnectFailedException(ftpexception.toString());
        }
    }

    public void factoryDisconnect()
        throws TrackerException
    {
        if(_$11750 < 2)
            throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
        if(!_$10692())
            throw new TrackerException("Will have to connect to the Tracker using connect() or factoryConnect() method to call this method");
        try
        {
            // On success the connection and all cached MeasureCfg and DataTag pairs are dropped.
            _$11719.disconnect();
            _$11719 = null;
            _$4924 = true;
            _$4923 = false;
            _$11767 = null;
            _$11768 = null;
            _$11770 = null;
            _$11771 = null;
            _$11773 = null;
            _$11774 = null;
        }
        catch(FtpIOException ftpioexception) { }
        catch(FtpNoResponseException ftpnoresponseexception) { }
        catch(FtpException ftpexception)
        {
            throw new DisconnectFailedException();
        }
    }

    public TrackerApp stopApplication(String s, boolean flag)
        throws TrackerException
    {
        TrackerApp trackerapp;
        if(flag && !_$10692())
            throw new NotConnectedException();
        AppRec apprec = _$11928(s);
        // Returns null without calling _$12133 when the application isn't set.
        if(!apprec.isSet())
            return null;
        // Taken before _$12133 runs; the caller gets this instance.
        trackerapp = apprec.app;
        _$12133(apprec);
        return trackerapp;
    }

    public int applicationExitCode(String s)
        throws TrackerException
    {
        AppRec apprec = _$11928(s);
        // A live app's exit code takes precedence over the stored one.
        if(apprec.app != null)
            return apprec.app.applicationExitCode();
        else
            return apprec.appExitCode;
    }

    public void releaseLock()
        throws TrackerException
    {
        trackerCommand("release_lock", 10000);
    }

    public void startSlew(double d, double d1, double d2)
        throws TrackerException
    {
        // Each velocity must be within plus or minus 2. A time of zero sends no duration argument;
        // e.g. startSlew(0.5, -1, 3) sends "slew 0.5 -1.0 3.0".
        boolean flag = ((Math.abs(d) > 2D));
        boolean flag1 = ((Math.abs(d1) > 2D));
        int i = 10000;
        if(flag || flag1)
            throw new TrackerException("Velocity value exceeds maximum permissible value");
        if(d2 < 0.0D)
            throw new TrackerException("Minimum value for time is 1 second");
        if(d2 > 0.0D)
            trackerCommand("slew " + Double.toString(d) + " " + Double.toString(d1) + " " + Double.toString(d2), i);
        else
            trackerCommand("slew " + Double.toString(d) + " " + Double.toString(d1), i);
    }

    public void startSlew(double d, double d1)
        throws TrackerException
    {
        startSlew(d, d1, 0.0D);
    }

    public void stopSlew()
        throws TrackerException
    {
        // Stopping is a slew at zero velocity with no duration.
        startSlew(0.0D, 0.0D);
    }

    public boolean isResultReportingCapable()
        throws TrackerException
    {
        return true;
    }

    public boolean isAdaptiveFilterCapable()
        throws TrackerException
    {
        return true;
    }

    public ApplicationResults applicationResults(String s)
        throws TrackerException
    {
        DataTag adatatag[] = new DataTag[2];
        Object obj = null;
        AppRec apprec = _$11928(s);
        if(s.equalsIgnoreCase("Pointing"))
        {
            adatatag[0] = new DataTagUnsigned32("system.aim_it.result.value");
            adatatag[1] = new DataTagUnsigned32("system.aim_it.time.value");
        }
        else if(s.equalsIgnoreCase("AngularAccuracy"))
        {
            adatatag[0] = new DataTagUnsigned32("system.aa_check.result.value");
            adatatag[1] = new DataTagUnsigned32("system.aa_check.time.value");
        }
        else if(s.equalsIgnoreCase("ADM"))
        {
            adatatag[0] = new DataTagUnsigned32("system.adm_check.result.value");
            adatatag[1] = new DataTagUnsigned32("system.adm_check.time.value");
        }
        else if(s.equalsIgnoreCase("QuickComp"))
        {
            adatatag[0] = new DataTagUnsigned32("system.quick_comp.result.value");
            adatatag[1] = new DataTagUnsigned32("system.quick_comp.time.value");
        }
        else
        {
            // These two names have no device tags; their results come from the live app, else the
            // stored record, and only for exit codes 0 or 1.
            if(s.equalsIgnoreCase("HealthChecks") || s.equalsIgnoreCase("StartupChecks"))
            {
                int j = apprec.appExitCode;
                if(apprec.app != null)
                    j = apprec.app.applicationExitCode();
                if(j == 0 || j == 1)
                {
                    if(apprec.app != null)
                        return apprec.app.applicationResults();
                    else
                        return apprec.appResults;
                } else
                {
                    return new ApplicationResults("Unknown result", 0L);
                }
            }
            throw new UnsupportedFeatureException("Feature not supported");
        }
        Object aobj[] = readOneTimeData(adatatag);
        long l = ((Long)aobj[0]).longValue();
        long l1 = ((Long)aobj[1]).longValue();
        String s1 = "";
        int k = 0;
        String s2 = null;
        if(null != apprec && null != apprec.appResults)
            s1 = apprec.appResults.getResult();
        // The stored result is expected as "<name>- <a>:<b> @ <text>"; e.g. "ADM- 1:0.02 @ ok"
        // gives detail "1:ok" and raw measurements "1:0.02". Anything that doesn't split into
        // exactly two parts leaves the detail empty.
        String as[] = s1.split(s + "-");
        if(2 == as.length)
        {
            s1 = as[1].trim();
            if(-1 != s1.indexOf('@'))
            {
                String as1[] = s1.split("@");
                // Without a colon before '@', the detail is just the text after '@' and raw
                // measurements stay null.
                if(2 == as1.length)
                {
                    s1 = as1[1].trim();
                    try
                    {
                        String as2[] = as1[0].trim().split(":");
                        if(2 == as2.length)
                        {
                            s1 = as2[0] + ":" + s1;
                            if(1 == Integer.parseInt(as2[0].trim()))
                                k = 1;
                            s2 = as1[0].trim();
                        }
                    }
                    catch(NumberFormatException numberformatexception) { }
                }
            }
        } else
        {
            s1 = "";
        }
        ApplicationResults applicationresults;
        // Device result code 0 is Pass, 1 Fail, 2 Recommendation; any other code gives "Unknown"
        // with the time and no detail.
        switch((int)l)
        {
        default:
            applicationresults = new ApplicationResults("Unknown", l1);
            break;

        case 0:
            applicationresults = new ApplicationResults("Pass", s1, l1);
            break;

        case 1:
            applicationresults = new ApplicationResults("Fail", s1, l1);
            break;

        case 2:
            applicationresults = new ApplicationResults("Recommendation", s1, l1);
            break;
        }
        applicationresults.setRawMeasurements(s2);
        return applicationresults;
    }

    public boolean is_1_5_WindowedSMRTargetCapable()
        throws TrackerException
    {
        return true;
    }

    public boolean is_7_8_WindowedSMRTargetCapable()
        throws TrackerException
    {
        return true;
    }

    /**
     * Returns the absolute difference, the value of _$12173(d), their ratio, and whether the
     * difference is within it; e.g. 10.003 vs 10.000 with 0.005 gives 0.003, 0.6, true.
     */
    private MPEResultsData _$12169(double d, double d1)
        throws TrackerException
    {
        double d2 = Math.abs(d - d1);
        double d3 = _$12173(d);
        return new MPEResultsData(d2, d3, d2 / d3, d2 <= d3);
    }

}
