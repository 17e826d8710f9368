package smx.tracker.event;

import java.util.EventObject;

import smx.tracker.Change;

/**
 * ChangeEvent represents an event of a configuration change in the tracker.
 */

public class ChangeEvent extends EventObject {

    private Change change;
    
    /**
     * Create a new ChangeEvent.
     */
    
    public ChangeEvent(Object source, Change changed) {
        super(source);
        
        // Stored as passed; null is not rejected.
        change = changed;
    }
    
    /**
     * Return the specific Change which this event refers to.
     */
    
    public Change getChange() { return change; }
}
