package smx.tracker;

/**
 * Holds constants only. No constant here uses 0.
 */
public class AlarmIndex {
    /* Integer values associated with particular alarms.
     */
	public static final int BATTERY_1 = 1;
	public static final int BATTERY_2 = 2;
    public static final int EXT_TEMP_1 = 3;
}
