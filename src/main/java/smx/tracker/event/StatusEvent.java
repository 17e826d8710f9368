package smx.tracker.event;

import smx.tracker.Status;

/** 
 * StatusEvent represents an event of the tracker's status changing.
 */

public class StatusEvent extends java.util.EventObject {

	private Status status;

	/**
	 * Creates a new StatusEvent.
	 *
	 */
	
	public StatusEvent(Object source,Status s) {
		super(source);
		
		// Stored as passed; null is not rejected.
		status=s;
	}

	/** 
	 * Return the specific Status which this event refers to.
	 */
	
	public Status getStatus() { return status; }
}
