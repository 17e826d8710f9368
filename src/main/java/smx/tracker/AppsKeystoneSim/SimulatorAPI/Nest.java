package smx.tracker.AppsKeystoneSim.SimulatorAPI;

//----------------------------------------------------------------------------
// One nest: a NEST line of the simulator data file.
// The classmate is the name of the target sitting in the nest, "" when the
// nest is empty. A name starting with "TMR_" marks a tracker's home nest.
// The position is x, y, z or az, ze, distance, as the simulator sets it.
//
public class Nest {

    // Nest name
    private String nestName = "";
    // Target in this nest, "" for none
    private String classmateName = "";
    // Position
    private double[] position = new double[3];

    /**
     * A new nest has no name, no classmate, and position 0, 0, 0.
     */
    public Nest() {
    }

    public String getNestName() {
        return this.nestName;
    }

    public void setNestName(String nestName) {
        this.nestName = nestName;
    }

    public String getClassmateName() {
        return this.classmateName;
    }

    public void setClassmateName(String classmateName) {
        this.classmateName = classmateName;
    }

    /**
     * Keeps the array it is given, not a copy; moveNest passes a new array each time.
     */
    public void setAbsPosition(double[] position) {
        this.position = position;
    }

    /**
     * Returns the held array; writes into it change this nest.
     */
    public double[] getPosition() {
        return this.position;
    }

    // The copy gets its own position array
    public Object clone() {
        Nest copy = new Nest();
        copy.nestName = this.nestName;
        copy.classmateName = this.classmateName;
        copy.position = (double[]) this.position.clone();
        return copy;
    }
}
