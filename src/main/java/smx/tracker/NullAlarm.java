package smx.tracker;

/**
 * NullAlarm - AlarmType that never reports an alarm.
 */
public class NullAlarm extends AlarmType {
}
