package smx.tracker;

/**
 * Battery state flags. 
 */
public class BatteryState {
    
    /* A boolean value indicating whether the battery voltage is
       within 0.4 volts of it's desired value. */
    public static final int ACCURATE = 0;
    
    /* A boolean value indicating whether the battery voltage is
       at least 0.4 volts outside of it's desired value. */
    public static final int INACCURATE = 1;
    
    /* A boolean value indicating whether the battery voltage is
       approaching a dangerously low point. Depending on system
       specifications this usually indicates internal battery
       voltage below the product's warning value. */
    public static final int WARNING = 2;
    
    /* A boolean value indicating whether the battery voltage is
       at a dangerously low point. Depending on system specifications
       this usually indicates an internal battery voltage below the
       product's critical value. */
    public static final int CRITICAL = 3;
    
    /* A boolean value indicating whether the battery voltage is
       valid or not present. If the value is true, the battery
       is not present. */
    public static final int NOT_PRESENT = 4;
}
