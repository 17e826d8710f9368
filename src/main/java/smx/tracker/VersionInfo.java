/*
 * Holds a version as major, minor, minor-minor and build numbers plus a special string. Values are
 * set only by the package-private constructor and exposed read-only.
 */
package smx.tracker;

public class VersionInfo {

  private int major;
  private int minor;
  private int minorMinor;
  private int build;
  private String special;

  VersionInfo(int maj, int min, int minMin, int b, String spc) {
    major = maj;
    minor = min;
    minorMinor = minMin;
    build = b;
    special = spc;
  }

  public int majorNumber(){
    return major;
  }

  public int minorNumber(){
    return minor;
  }

  public int minorMinorNumber(){
    return minorMinor;
  }

  public int buildNumber(){
    return build;
  }

  public String specialStr(){
    return special;
  }
}
