/*
 * Callback for AlarmEvents; CypherDeviceTest registers one through addAlarmListener to collect
 * alarm numbers.
 */
package smx.tracker.event;

public interface AlarmListener extends java.util.EventListener
{
    public void alarmChanged(AlarmEvent e);
}
