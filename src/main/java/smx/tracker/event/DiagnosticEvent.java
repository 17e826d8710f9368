package smx.tracker.event;

import smx.tracker.Diagnostic;

/**
 * DiagnosticEvent represents the event of a Diagnostic being set or cleared.
 */

public class DiagnosticEvent extends java.util.EventObject {
	
	private Diagnostic diagnostic;
	
	/**
	 * Create a new DiagnosticEvent.
	 */
	
	public DiagnosticEvent(Object source,Diagnostic d) {
		super(source);
		// Stored as passed; null is not rejected.
		diagnostic=d;
	}
	
	/**
	 * Return the specific Diagnostic which this event refers to.
	 */
	
	public Diagnostic getDiagnostic() {
		return diagnostic;
	}
	
}
