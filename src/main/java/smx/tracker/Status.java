package smx.tracker;

/**
 * An asynchronous tracker status message.
 * Includes the code of the message, its state
 * and the moment it was set for the first time.
 *
 */
public class Status extends AsyncMsg {

  /**
   * The codes run contiguously from 0 to 24. The constructor does not check code against them, so
   * getCode can return any int.
   */
  public static final int UNKNOWN = 0;
  public static final int MEASURING = 1;
  public static final int NEED_DISTANCE_RESET = 2;
  public static final int LASER_NOT_LOCKED = 3;
  public static final int ISOLATOR_OUT_OF_RANGE = 4;
  public static final int BAD_WEATHER_DATA = 5;
  public static final int MOTORS_OFF = 6;
  public static final int MARGINAL_TARGET = 7;
  public static final int IFM_DROPOUT = 8;
  public static final int ADM_DROPOUT = 9;
  public static final int HIGH_RADIAL_SPEED = 10;
  public static final int NO_TARGET = 11;
  public static final int SEARCHING_FOR_TARGET = 12;
  public static final int SHUTTER_CLOSED = 13;
  public static final int LASER_OFF = 14;
  public static final int LEVEL_ENABLED = 15;
  public static final int MOTOR_POSITION_INACCURATE = 16;
  public static final int MANUAL_POSITION_CHANGE = 17;
  public static final int CLOCK_SET_PENDING = 18;
  public static final int CLOSE_TO_LOW_PHYSICAL_STOP = 19;
  public static final int CLOSE_TO_HIGH_PHYSICAL_STOP = 20;
  public static final int ADM_INACCURATE = 21;
  public static final int LICENSE_EXPIRED = 22;
  public static final int SMART_WARM_UP_IN_PROGRESS = 23;
  public static final int NEED_AUTO_ADJUST = 24;

  private int code;
  private double timeStamp;
  private boolean state;
  private int id;
  
  private String trackerSpecifics;

  /**
   * Every argument is stored as given. trackerSpecifics may be null, and nothing here ties id to
   * code.
   */
  public Status(int code, boolean state, double timeStamp,
      int id, String trackerSpecifics) {
    this.code = code;
    this.state = state;
    this.timeStamp = timeStamp;
    this.id = id;
    this.trackerSpecifics = trackerSpecifics;
  }


  /**
   * Returns the code of an asynchronous status message.
   * The values are listed in the class as constants
   *
   * @return The code of an asynchronous status message
   */
  public int getCode() {
    return code;
  }



  /**
   * Gets the time stamp of a status message.
   *
   * @return  The time stamp of a status message in seconds
   */
  public double getTimeStamp() {
    return timeStamp;
  }




  /**
   * Gets the current state of a status message.
   *
   * @return  The current state of a status message.
   * If <i>true</i> then the status message is still active, 
   * and if <i>false</i> then the status message
   * has expired
   */
  public boolean getState() {
    // The state is fixed at construction; this object never changes it.
    return state;
  }




  /**
   * Gets the ID of the status message
   *
   * @return  ID of the status message
   */
  public int getID() {
    return id;
  }


  /**
   * Gets the tracker specific parts of the code which are
   * not implemented as the correct status message.
   *
   * @return  A string of tracker specific error messages.
   */
  public String getTrackerSpecifics() {
    return trackerSpecifics;
  }
  

}
