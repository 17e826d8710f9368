package smx.tracker.event;

import java.util.EventObject;

/**
 * VideoDataEvent indicates that data is available after requesting tracker results.
 */

public class VideoDataEvent extends EventObject {

    private int numMeasurements;

    /**
     * Create a data event.
     *
     * @param source the object which created this event.
     */

    public VideoDataEvent(Object source) {
        // Carries only the source. VideoThread passes itself, and its recordsAvailable() gives the
        // count.
        super(source);
    }


}
