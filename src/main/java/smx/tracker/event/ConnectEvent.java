package smx.tracker.event;

import java.util.EventObject;

/**
 * ConnectEvent is thrown when a ConnectListener is notified of an event that
 * indicates that tracker communications has opened or closed.
 *
 * @see ConnectListener
 */

public class ConnectEvent extends EventObject {

	private boolean connected;

	/** 
	 * Creates a ConnectEvent.
	 *
	 */
	
	public ConnectEvent(Object who,boolean is) {
		super(who);

		// True means opened, false means closed.
		connected=is;
	}

	/**
	 * Returns TRUE if the channel to the Tracker has opened,
	 * FALSE if it has closed.
	 */
	
	public boolean isConnected() { return connected; }
}
