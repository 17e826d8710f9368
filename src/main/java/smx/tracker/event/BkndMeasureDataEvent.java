package smx.tracker.event;

import java.util.EventObject;

/**
 * BkndMeasureDataEvent indicates that data is available after a background measure.
 */

public class BkndMeasureDataEvent extends EventObject {

    private int numMeasurements;
    
    /**
     * Create a data event.
     *
     * @param source the object which created this event.
     * @param num the number of measurements taken.
     */
    
    public BkndMeasureDataEvent(Object source, int num) {
        super(source);
        
        // Stored unchecked, so zero or negative counts pass through unchanged.
        numMeasurements = num;
    }
    
    /**
     * Determine the number of measurements taken.
     *
     * @return number of measurements available.
     */
    
    public int getNumMeasurements() { return numMeasurements; }
    
    
}
