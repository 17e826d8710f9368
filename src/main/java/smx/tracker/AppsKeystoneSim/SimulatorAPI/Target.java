package smx.tracker.AppsKeystoneSim.SimulatorAPI;

//----------------------------------------------------------------------------
// One target: a TARGET line of the simulator data file.
// The classmate is the name of the nest holding the target. The status is
// "Blocked" or "". A target named "" means no target.
//
public class Target {

    // Target name
    private String targetName = "";
    // Nest holding this target
    private String classmate = "";
    // "Blocked" or ""
    private String targetStatus = "";

    public Target() {
    }

    public String getTargetName() {
        return this.targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getClassmate() {
        return this.classmate;
    }

    public void setClassmate(String classmate) {
        this.classmate = classmate;
    }

    public String getTargetStatus() {
        return this.targetStatus;
    }

    /**
     * Any string is stored. Nothing here limits the status to the two values named above.
     */
    public void setTargetStatus(String targetStatus) {
        this.targetStatus = targetStatus;
    }

    /**
     * Field-by-field copy. Strings are immutable, so sharing them leaves the copy and the original
     * independent.
     */
    public Object clone() {
        Target copy = new Target();
        copy.targetName = this.targetName;
        copy.classmate = this.classmate;
        copy.targetStatus = this.targetStatus;
        return copy;
    }
}
