package smx.tracker;

/**
 * AlarmType - the base of the conditions on which an alarm input reports an
 * alarm.
 * 
 * @see DeviationAlarm
 */
public abstract class AlarmType {
}
