package smx.tracker.event;

import java.util.EventObject;

/**
 * BusyEvent is thrown when a BusyListener is notified of an event that indicates
 * that the status of a tracker has changed.
 *
 * @see BusyListener
 */

public class BusyEvent extends EventObject {

    /**
     * The three flags are independent; the constructor does not require that at most one is true.
     */
    private boolean commandState;
    private boolean measureState;
    private boolean bkndMeasureState;
    
    /**
     * Creates a BusyEvent.
     *
     * @param source the object generating this event.
     * @param cmd true if busy from a non measure command
     * @param measure true if busy from a measure command
     * @param bkgnd true if busy from a background measure
     */
    
    public BusyEvent(Object source, boolean cmd, boolean measure, boolean bkgnd) {
        // A null source throws IllegalArgumentException from EventObject.
        super(source);
        
        commandState = cmd;
        measureState = measure;
        bkndMeasureState = bkgnd;
    }
    
    /**
     * Return whether the tracker is busy by some other Command.
     *
     * @return true tracker is busy, false tracker is ready
     */
    
    public boolean getCommandState() { return commandState; }
    
    /**
     * Return whether the tracker is busy by a measurement Command.
     *
     * @return true tracker is busy, false tracker is ready
     */
    
    public boolean getMeasureState() { return measureState; }
    
    /**
     * Return whether the tracker is busy by a background Command.
     *
     * @return true tracker is busy, false tracker is ready
     */
    
    public boolean getBkndMeasureState() { return bkndMeasureState; }
    
}
