package smx.tracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerCypher implements TrackerInterface {

  private Ftp _$11719 = null;

  private LinkedList _$11720 = null;

  private String _$11721 = "";

  private int _$11750 = 0;

  private int _$12717 = 4;

  private void _$11961() throws TrackerException {
    _$11720 = new LinkedList();
    String line = "";
    String section = "";
    try {
      String capFileName = "\\signatur\\capability.dat";
      int ftpRet = _$11719.receiveStart(capFileName);
      if (150 != ftpRet)
        throw _$11997(_$11719, ftpRet);
    }
    catch (FtpException e) {
      throw _$11998(e);
    }
    try {
      while (line != null) {
        line = _$11719.receiveLine();
        if (line.indexOf('[') == -1)
          continue;
        section = line.substring(1, line.indexOf(']'));
        if (section.toUpperCase(Locale.ENGLISH).equals("APPS")) {
          String appName = "";
          String className = "";
          String jarFileNames = "";
          String jarFileName = "";
          int i = 0;
          boolean readFromLocal = false;
          line = _$11719.receiveLine();
          // A section ends at a blank line, a line containing '[', or end of data.
          while ( (line != null) && !line.equals("") && (line.indexOf('[') == -1)) {
            // Each APPS line is name, class and a space-separated list of quoted jar names.
            StringTokenizer st = new StringTokenizer(line, ",");
            appName = st.nextToken().trim();
            className = st.nextToken().trim();
            jarFileNames = st.nextToken().trim();
            st = new StringTokenizer(jarFileNames, " ");
            int NRjarfiles = st.countTokens();
            String[] jarData = new String[NRjarfiles];
            for (i = 0; i < NRjarfiles; ++i) {
              jarFileName = st.nextToken().trim();
              jarData[i] = jarFileName.substring(1, jarFileName.indexOf('\"', 1));
            }
            Object[] tmp = new Object[2];
            tmp[0] = jarData;
            AppRec ar = null;
            ar = new AppRec(appName, className, tmp, readFromLocal);
            _$11720.add(ar);
            // CompIT also registers Pointing, AngularAccuracy and QuickComp with the same class
            // and jar array, and availableApplications hides these three.
            if ("CompIT".equalsIgnoreCase(appName)) { //In this case, also add the ADM apps
              //	ADM scan appl. => jar files are the same, always
              ar = new AppRec("Pointing", className, tmp, readFromLocal);
              _$11720.add(ar);
              //	Accuracy app. => jar files are the same, always
              ar = new AppRec("AngularAccuracy", className, tmp, readFromLocal);
              _$11720.add(ar);
              //	Quick comp. => jar files are the same, always
              ar = new AppRec("QuickComp", className, tmp, readFromLocal);
              _$11720.add(ar);
            }
            line = _$11719.receiveLine();
          }
        }
        else if (section.toUpperCase(Locale.ENGLISH).equals("OPTIONAL HARDWARE")) {
          String line1 = "";
          StringTokenizer st;
          String token3, token2;
          int value = -1;
          line = _$11719.receiveLine();
          while ( (line != null) && !line.equals("") && (line.indexOf('[') == -1)) {
            st = new StringTokenizer(line, " ");
            token3 = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
            token2 = st.nextToken();
            line1 = st.nextToken().trim();
            if (line1.equals("0"))
              value = 0;
            else if (line1.equals("1"))
              value = 1;
            line = _$11719.receiveLine();
          }
        }
        else {
          line = _$11719.receiveLine();
          while ( (line != null) && !line.equals("") && (line.indexOf('[') == -1)) {
            line = _$11719.receiveLine();
          }
        }
      }
    }
    catch (FtpException e) {
      PrintException.print(e);
    }
    finally {
      try {
        _$11719.receiveEnd();
      }
      catch (FtpException e) {}
    }
    _$12120();
  }

  /* Merges the locally installed applications listed in Apps.txt into the application list */
  private void _$12120() {
    String appName = "";
    String className = "";
    String jarFileNames = "";
    String jarFileName = "";
    String params = "";
    int i = 0;
    boolean readFromLocal = false;
    String line = "";
    BufferedReader fin = null;
    String localAppsFile = "";
    AppRec ar = null;
    String fullPathname = "";
    String localPath = "/apps/Cypher/";
    _$11721 = _$12124();
    try {
      // A missing or unreadable Apps.txt is ignored, leaving only the applications read from the
      // device.
      localAppsFile = _$11721 + localPath + "Apps.txt";
      fin = new BufferedReader(new FileReader(localAppsFile));
      // Each line needs four comma-separated fields: name, class, jar list and a LOADFIRST=TRUE
      // style flag. Any other flag leaves readFromLocal false.
      while ( (line = fin.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line, ",");
        appName = st.nextToken().trim();
        className = st.nextToken().trim();
        jarFileNames = st.nextToken().trim();
        params = st.nextToken().trim();
        st = new StringTokenizer(jarFileNames, " ");
        int NRjarfiles = st.countTokens();
        String[] jarData = new String[NRjarfiles];
        for (i = 0; i < NRjarfiles; ++i) {
          jarFileName = st.nextToken().trim();
          // Jar names are quoted and space-separated, so a name cannot contain a space;
          // "\"a.jar\"" becomes "/apps/Cypher/a.jar".
          fullPathname = localPath + jarFileName.substring(1, jarFileName.indexOf('\"', 1));
          jarData[i] = fullPathname;
        }
        st = new StringTokenizer(params, "=");
        String t = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
        if (t.equals("LOADFIRST")) {
          String s = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
          if (s.equals("TRUE"))
            readFromLocal = true;
          else
            readFromLocal = false;
        }
        else
          readFromLocal = false;
        // The loop variable equals the list size afterwards only when no record matched, which is
        // how the new-record branch below is chosen.
        for (i = 0; i < _$11720.size(); ++i) {
          AppRec rec = (AppRec) _$11720.get(i);
          if (appName.equals(rec.appName)) {
            rec.readFromLocal = readFromLocal;
            // Slot 1 holds the local jar paths and slot 0 the device jar names, so a local entry
            // for a known application keeps its device jars.
            rec.jarFileName[1] = jarData;
            break;
          }
        }
        if (i == _$11720.size()) {
          Object[] tmp = new Object[2];
          tmp[1] = jarData;
          ar = new AppRec(appName, className, tmp, readFromLocal);
          _$11720.add(ar);
        }
      }
      fin.close();
    }
    catch (FileNotFoundException f) {}
    catch (IOException e) {}
  }

  /* Returns the directory holding tracker.jar, taken from the class path */
  private String _$12124() {
    String PathSeparator = ";";
    String nextPath = "";
    String jarpath = "";
    String ClassPathName = "java.class.path";
    String val = System.getProperty(ClassPathName);
    StringTokenizer st = new StringTokenizer(val, PathSeparator);
    int countPath = st.countTokens();
    for (int i = 0; i < countPath; i++) {
      nextPath = (st.nextToken()).trim();
      StringTokenizer stk2 = new StringTokenizer(nextPath, "\\");
      int countParts = stk2.countTokens();
      for (int j = 0; j < countParts; j++) {
        String token2 = (stk2.nextToken()).trim();
        if (token2.toUpperCase(Locale.ENGLISH).equals("TRACKER.JAR")) {
          return jarpath.substring(0, jarpath.length() - 1);
        }
        else
          jarpath = jarpath + token2 + "/";
      }
      jarpath = "";
    }
    return null;
  }

  private void _$11992() throws TrackerException {
    // The list is cleared only when no application is running, otherwise InterfaceBusyException
    // leaves it unchanged.
    if (_$11720.size() == 0)
      return;
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (a.isSet())
        throw new InterfaceBusyException("Application running");
    }
    _$11720.clear();
  }

  private AppRec _$11928(String appName) throws TrackerException {
    int i;
    for (i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (appName.equals(a.appName)) {
        // When a name appears twice, the first record is returned, but it takes readFromLocal =
        // true from the next record with the same name.
        for (int j = i + 1; j < _$11720.size(); j++) {
          AppRec b = (AppRec) _$11720.get(j);
          if (appName.equals(b.appName)) {
            if (b.readFromLocal)
              a.readFromLocal = b.readFromLocal;
            return a;
          }
        }
        return a;
      }
    }
    // Names are compared case-sensitively.
    throw new ApplicationFailedException("Unknown application name");
  }

  public void modifyApplication(String appl, String parameterList) throws TrackerException {
    synchronized (this) {
      AppRec r = _$11928(appl);
      // Parameters reach only a running application and are otherwise dropped without error.
      if (r.isSet()) {
        r.app.modifyParameters(parameterList);
      }
    }
  }

  public TrackerApp stopApplication(String appName) throws TrackerException {
    return stopApplication(appName, true);
  }

  private void _$12133(AppRec r) {
    r.app.stop();
    r.clear();
    _$12838(null);
  }

  public String[] startedApplications() throws TrackerException {
    int nStarted;
    // Returns null rather than an empty array when nothing is listed or running.
    if (_$11720.size() == 0)
      return null;
    nStarted = 0;
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (a.isSet())
        ++nStarted;
    }
    if (nStarted == 0)
      return null;
    String[] startedApps = new String[nStarted];
    nStarted = 0;
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec a = (AppRec) _$11720.get(i);
      if (a.isSet()) {
        startedApps[nStarted] = a.appName;
        ++nStarted;
      }
    }
    return startedApps;
  }

  public synchronized String[] availableApplications() throws TrackerException {
    ArrayList appNames = new ArrayList();
    for (int i = 0; i < _$11720.size(); ++i) {
      AppRec rec = (AppRec) _$11720.get(i);
      if ( (!rec.appName.equals("QuickComp")) && (!rec.appName.equals("AngularAccuracy")) &&
          (!rec.appName.equals("Pointing")))
        appNames.add(rec.appName);
    }
    String[] str = new String[appNames.size()];
    for (int i = 0; i < appNames.size(); i++)
      str[i] = (String) appNames.get(i);
    appNames = null;
    return str;
  }

  public void writeFile(String srcFileName, String destFileName) throws TrackerException {
    _$11996();
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(srcFileName);
    }
    catch (FileNotFoundException fnfe) {
      throw new FileAccessException(fnfe.toString());
    }
    catch (SecurityException se) {
      throw new FileAccessException(se.toString());
    }
    try {
      int ftpRet = _$11719.sendStart(destFileName);
      if (150 != ftpRet)
        throw _$11997(_$11719, ftpRet);
    }
    catch (FtpException e) {
      throw _$11998(e);
    }
    try {
      // For a file stream, available() gives the bytes left to read, which here is the whole file
      // size.
      int fileSize = fin.available();
      int fileSizeRest = fileSize;
      byte[] transferBuf;
      int rest = -1;
      // The file is sent in 1200-byte blocks and then one shorter block for the remainder; 3000
      // bytes go out as 2 blocks of 1200 and one of 600.
      if (0 < (rest = fileSizeRest / 1200)) {
        transferBuf = new byte[1200];
        for (int i = 0; i < rest; i++) {
          fin.read(transferBuf);
          _$11719.sendBuffer(transferBuf);
        }
      }
      if (0 < (rest = fileSizeRest % 1200)) {
        transferBuf = new byte[rest];
        fin.read(transferBuf);
        _$11719.sendBuffer(transferBuf);
      }
    }
    catch (FtpException e) {
      try {
        _$11719.sendAbort();
      }
      catch (FtpException fe) {}
      throw _$11998(e);
    }
    catch (IOException e) {
      try {
        _$11719.sendAbort();
      }
      catch (FtpException e2) {}
      throw new FileAccessException(((Exception) e).toString());
    }
    finally {
      try {
        fin.close();
      }
      catch (IOException ioe) {}
    }
    try {
      int ftpRet = _$11719.sendEnd();
      // 226 is the FTP reply for a completed transfer, just as 150 above is the reply for an
      // opened data transfer.
      if (226 != ftpRet)
        throw _$11997(_$11719, ftpRet);
    }
    catch (FtpException e) {
      throw _$11998(e);
    }
  }

  public void readFile(String destFileName, String srcFileName) throws TrackerException {
    TrackerException te = null;
    _$11996();
    FileOutputStream fout = null;
    byte[] transferBuf = new byte[1200];
    try {
      // The destination is opened for overwrite before the transfer starts, so a failed
      // receiveStart still leaves an empty file.
      fout = new FileOutputStream(destFileName, false);
    }
    catch (FileNotFoundException fnfe) {
      throw new FileAccessException(fnfe.toString());
    }
    catch (SecurityException se) {
      throw new FileAccessException(se.toString());
    }
    try {
      int ftpRet = _$11719.receiveStart(srcFileName);
      if (150 != ftpRet)
        throw _$11997(_$11719, ftpRet);
      int nbread;
      // Data is copied until receiveBuffer returns zero or less.
      do {
        nbread = _$11719.receiveBuffer(transferBuf);
        if (nbread > 0)
          fout.write(transferBuf, 0, nbread);
      }
      while (nbread > 0);
    }
    catch (FtpException e) {
      te = _$11998(e);
    }
    catch (IOException ioe) {
      te = new FileAccessException(ioe.toString());
    }
    finally {
      try {
        fout.close();
      }
      catch (IOException ioe) {}
      try {
        int ftpRet = _$11719.receiveEnd();
        if (226 != ftpRet)
          te = _$11997(_$11719, ftpRet);
      }
      catch (FtpException e2) {
        if (null == te)
          te = _$11998(e2);
      }
    }
    if (null != te)
      throw te;
  }

  public void changeAlarmCfg(int index, AlarmType alarm) throws TrackerException {
    String idb = "";
    String cmd, cmdPart1;
    if (index < 1 || index > 3)
      throw new UnsupportedFeatureException("Unknown alarm index number");
    if (alarm instanceof DeviationAlarm) {
      throw new UnsupportedFeatureException("Alarm not supported");
    }
    else {
      cmdPart1 = "configure_alarm " + index;
      // Index 1 and 2 watch battery 1 and 2, and index 3 watches the first external temperature
      // sensor, whose status must read 0.
      if (index == 1 || index == 2) {
        int batNum = 1;
        if (index == 2)
          batNum = 2;
        if (!_$12834(batNum))
          throw new InternalDeviceFailureException("Battery not present");
        idb = "system.power.battery" + batNum + ".percent_remaining.value";
        // Battery set points are truncated to whole percent.
        cmd = cmdPart1 + _$12843(alarm, idb, true);
      }
      else if (index == 3) {
        idb = "weather.device.temperature.ext1.reading.status";
        int status = ( (Integer) readOneTimeData(new DataTag[] {
                                                 new DataTagUnsigned16(idb)}) [0]).intValue();
        if (status != 0)
          throw new InternalDeviceFailureException("Sensor not present");
        idb = "weather.device.temperature.ext1.reading.value";
        cmd = cmdPart1 + _$12843(alarm, idb, false);
      }
      else
        throw new UnsupportedFeatureException("Unknown alarm index number");
    }
    _$11995(cmd, 18000);
  }

  /**
   * For a HighAlarm at 80.9 with trunc set, this returns " enable <idb> high 80.0", because the
   * truncated value is still a double. Alarm types other than Low, High and Null yield an empty
   * string.
   */
  private String _$12843(AlarmType alarm, String idb, boolean trunc) {
    String p = "";
    if (alarm instanceof LowAlarm) {
      double sp = ( (LowAlarm) alarm).getSetPoint();
      if (trunc)
        sp = (int) sp;
      p = " enable " + idb + " low " + sp;
    }
    if (alarm instanceof HighAlarm) {
      double sp = ( (HighAlarm) alarm).getSetPoint();
      if (trunc)
        sp = (int) sp;
      p = " enable " + idb + " high " + sp;
    }
    else if (alarm instanceof NullAlarm) {
      p = " disable";
    }
    return p;
  }

  /**
   * resp needs at least three slots: the type code, the set point and the deviation. Null, High
   * and Low use a fixed deviation of 5.0. Codes are 0 null, 1 deviation, 2 high and 3 low.
   */
  private void _$12138(AlarmType alarm, Object[] resp) throws TrackerException {
    if (alarm instanceof DeviationAlarm) {
      resp[0] = new Long(1);
      resp[1] = new Double( ( (DeviationAlarm) alarm).getSetPoint());
      resp[2] = new Double( ( (DeviationAlarm) alarm).getDeviation());
    }
    else if (alarm instanceof NullAlarm) {
      resp[0] = new Long(0);
      resp[1] = new Double(20.0);
      resp[2] = new Double(5.0);
    }
    else if (alarm instanceof HighAlarm) {
      resp[0] = new Long(2);
      resp[1] = new Double( ( (HighAlarm) alarm).getSetPoint());
      resp[2] = new Double(5.0);
    }
    else if (alarm instanceof LowAlarm) {
      resp[0] = new Long(3);
      resp[1] = new Double( ( (LowAlarm) alarm).getSetPoint());
      resp[2] = new Double(5.0);
    }
    else {
      throw new UnsupportedFeatureException("Unknown alarm type");
    }
  }

  public AlarmType alarmCfg(int index) throws TrackerException {
    if (index < 1 || index > 3)
      throw new UnsupportedFeatureException("Unknown alarm index number");
    DataTag[] tag = new DataTag[4];
    tag[0] = new DataTagUnsigned32("alarm.config." + index + ".enabled");
    tag[1] = new DataTagUnsigned32("alarm.config." + index + ".dbindex");
    tag[2] = new DataTagUnsigned32("alarm.config." + index + ".type");
    tag[3] = new DataTagDouble("alarm.config." + index + ".setpoint");
    // Only the type and set point are used. Type 1 becomes High and 2 becomes Low, and the set
    // point is truncated, so 12.9 gives 12.
    Object[] resp = readOneTimeData(tag);
    long type = ( (Long) resp[2]).longValue();
    AlarmType ret;
    if (type == 1)
      ret = new HighAlarm( ( (Double) resp[3]).intValue());
    else if (type == 2) {
      ret = new LowAlarm( ( (Double) resp[3]).intValue());
    }
    else {
      ret = new NullAlarm();
    }
    return ret;
  }

  /**
   * Decodes the codes written by the method above, and any unknown code becomes a NullAlarm.
   */
  private AlarmType _$12141(int index, Object[] data) throws TrackerException {
    AlarmType ret;
    long type = ( (Long) data[0]).longValue();
    if (type == 0)
      ret = new NullAlarm();
    else if (type == 2)
      ret = new HighAlarm( ( (Double) data[1]).doubleValue());
    else if (type == 3)
      ret = new LowAlarm( ( (Double) data[1]).doubleValue());
    else if (type == 1) {
      ret = new DeviationAlarm( ( (Double) data[1]).doubleValue(),
                               ( (Double) data[2]).doubleValue());
    }
    else {
      ret = new NullAlarm();
    }
    return ret;
  }

  public ExtTempType externalTempType(int sensorId) throws TrackerException {
    DataTag[] tags = new DataTag[1];
    ExtTempType ret;
    Object[] resp = null;
    String par;
    // Valid sensor ids run from 1 to _$12717.
    if (sensorId < 1 || sensorId > _$12717)
      throw new UnsupportedFeatureException("Unknown sensor number");
    par = "weather.device.temperature.ext" + sensorId + ".type";
    tags[0] = new DataTagUnsigned32(par);
    resp = readOneTimeData(tags);
    // Type 1 is air and type 2 is material. Any other value means no sensor type.
    if ( ( (Long) resp[0]).longValue() == 1)
      ret = new AirExtTemp();
    else if ( ( (Long) resp[0]).longValue() == 2)
      ret = new MaterialExtTemp();
    else
      ret = new NullExtTemp();
    return ret;
  }

  public void changeExternalTempType(int sensorId, ExtTempType type) throws TrackerException {
    throw new UnsupportedFeatureException("Can't change external temp type.");
  }

  public boolean externalTempTypeChangeable() throws TrackerException {
    return false;
  }

  public int numExternalTempSensors() throws TrackerException {
    return _$12717;
  }

  public double measureExternalTempSensor(int sensorId) throws TrackerException {
    DataTag[] tags = new DataTag[2];
    int statusFlags;

    if (sensorId < 1 || sensorId > _$12717)
      throw new UnsupportedFeatureException("Unknown sensor number");
    String par = "weather.device.temperature.ext" + sensorId + ".reading.value";
    tags[0] = new DataTagDouble(par);
    par = "weather.device.temperature.ext" + sensorId + ".reading.status";
    tags[1] = new DataTagUnsigned16(par);
    Object[] resp = readOneTimeData(tags);
    statusFlags = ( (Integer) resp[1]).intValue();
    // Bit 0 signals a sensor error and bit 1 an inaccurate reading. The error is checked first.
    if ( (statusFlags & 1) != 0)
      throw new InternalDeviceFailureException("Sensor error");
    if ( (statusFlags & 2) != 0)
      throw new InternalDeviceFailureException("Sensor inaccurate");
    return ( (Double) resp[0]).doubleValue();
  }

  public boolean standardPrivilege() throws TrackerException {
    if (!_$10692())
      throw new NotConnectedException();
    // Privilege levels are cumulative: 0 standard, 1 admin, 2 factory. A negative level grants
    // none of them.
    return (_$11750 >= 0);
  }

  public boolean adminPrivilege() throws TrackerException {
    if (!_$10692())
      throw new NotConnectedException();
    return (_$11750 >= 1);
  }

  public boolean factoryPrivilege() throws TrackerException {
    if (!_$10692())
      throw new NotConnectedException();
    return (_$11750 >= 2);
  }

  /**
   * Both aborts send the same abort command, and a failure of it is ignored.
   */
  public void readFileAbort() {
    try {
      _$11719.sendAbort();
    }
    catch (FtpException fe) {}
  }

  public void writeFileAbort() {
    try {
      _$11719.sendAbort();
    }
    catch (FtpException fe) {}
  }

  public boolean admScanCapable() throws TrackerException {
    return true;
  }

}
