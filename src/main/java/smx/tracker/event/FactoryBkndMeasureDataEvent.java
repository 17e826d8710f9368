package smx.tracker.event;

import java.util.EventObject;

/**
 * FactoryBkndMeasureDataEvent indicates that factory data is available after
 * a background measure.
 */

public class FactoryBkndMeasureDataEvent extends EventObject {

    private int numMeasurements;
    
    /**
     * Create a data event.
     *
     * @param source the object which created this event.
     * @param num the number of measurements taken.
     */
    
    public FactoryBkndMeasureDataEvent(Object source, int num) {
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
