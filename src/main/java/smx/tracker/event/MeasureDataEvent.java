package smx.tracker.event;

import java.util.EventObject;

/**
 * MeasureDataEvent indicates that data is available after a measure.
 */

public class MeasureDataEvent extends EventObject {

    private int numMeasurements;
    
    /**
     * Create a data event.
     *
     * @param source the object which created this event.
     * @param num the number of measurements taken.
     */
    
    public MeasureDataEvent(Object source, int num) {
        super(source);
        
        // Stored unchecked, so zero or negative counts pass through unchanged.
        numMeasurements = num;
    }
    
    /**
     * Determine the number of measurements taken.
     *
     * @return number of measurements taken.
     */
    
    public int getNumMeasurements() { return numMeasurements; }
    
    
}
