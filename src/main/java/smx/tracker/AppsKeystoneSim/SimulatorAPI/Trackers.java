package smx.tracker.AppsKeystoneSim.SimulatorAPI;

//----------------------------------------------------------------------------
// One simulated tracker: a TRACKER line of the simulator data file.
// The IP address is the key connect() matches; the classmate is the target
// sitting in this tracker's home nest "TMR_<name>". Position (x, y, z) and
// rotation (about x, y, z, radians) are the tracker pose in the user frame.
//
public class Trackers {

    // Tracker name
    private String name = "";
    // IP address that connect() matches
    private String ipAddress = "";
    // Target in the home nest, "" for none
    private String classmate = "";
    // Position x, y, z
    private double[] position = new double[3];
    // Rotation about x, y, z
    private double[] rotation = new double[3];

    /**
     * A new tracker has empty strings and three-entry pose arrays holding 0.0.
     */
    public Trackers() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIPAddress() {
        return this.ipAddress;
    }

    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getClassmate() {
        return this.classmate;
    }

    public void setClassmate(String classmate) {
        this.classmate = classmate;
    }

    /**
     * The caller's arrays are kept, not copied. Later writes to them change this tracker's pose.
     */
    public void setAbsPosition(double[] position, double[] rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    /**
     * Returns the stored array itself. Writing to it moves this tracker.
     */
    public double[] getPosition() {
        return this.position;
    }

    public double[] getRotation() {
        return this.rotation;
    }

    // The copy gets its own position and rotation arrays
    public Object clone() {
        Trackers copy = new Trackers();
        copy.name = this.name;
        copy.ipAddress = this.ipAddress;
        copy.classmate = this.classmate;
        // Cloning the double arrays keeps the copy's pose apart from the original's.
        copy.position = (double[]) this.position.clone();
        copy.rotation = (double[]) this.rotation.clone();
        return copy;
    }
}
