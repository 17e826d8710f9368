package smx.tracker.event;

import java.util.EventObject;

/**
 * Event to represent the starting or ending of a program.
 *
 * @see ApplicationListener
 */

public class ApplicationEvent extends EventObject {

    private String appName;   // Name of the application
    private boolean appRunning;  // True if the application is running.
    
    /**
     * Create a ApplicationEvent object.
     * 
     * @param source the object which created this event.
     * @param name the name of the application
     * @param running the status of the application
     */
    
    public ApplicationEvent(Object source, String name, boolean running) {
        // A null source throws IllegalArgumentException from EventObject.
        super(source);
        
        // The name is stored as given and may be null.
        appName = name;
        appRunning = running;
            
    }
    
    /**
     * Return a String representing the name of the application
     *
     * @return the name
     */
    
    public String getAppName() { return appName; }
    
    /**
     * Return the state of the application. True if application is running.
     *
     * @return true if running, otherwise false
     */
    
    public boolean isAppRunning() { return appRunning; }
    
}
