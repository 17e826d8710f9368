package smx.tracker.event;

import smx.tracker.Alarm;

/**
  * AlarmEvent represents the event of an Alarm being set or cleared.
 */
public class AlarmEvent extends java.util.EventObject {

        private Alarm alarm;

        /**
          * Create a new AlarmEvent.
         */
        public AlarmEvent(Object source,Alarm a) {
                // EventObject throws IllegalArgumentException when source is null.
                super(source);
                // Stored as passed; null is not rejected.
                alarm=a;
        }

        /**
          * Return the specific Alarm which this event refers to.
         */
        public Alarm getAlarm() {
                return alarm;
        }

}
