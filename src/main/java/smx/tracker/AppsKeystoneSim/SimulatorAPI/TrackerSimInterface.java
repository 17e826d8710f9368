package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.util.LinkedList;

//----------------------------------------------------------------------------
// Simulation interface a simulator hands to the SimulatorAPI application, so
// that the application can change the simulated world: the tracker pose,
// the nests, targets and trackers, noise, material temperature and the
// coordinate system type of nest positions (0 Cartesian, 1 spherical).
//
public interface TrackerSimInterface {

    // IP address of the tracker the simulator is connected to
    public String getSimIPAddress();

    // Point the tracker at the named nest
    public void setSimPosition(int trackerSight, Nest nest);

    // Set the pose of the current tracker
    public void setSimTrkPosition(double[] position, double[] rotation);

    // Look for a target at the current pointing
    public void updateSimPosition();

    public void setSimMaterialTempData(MaterialTemp materialTemp);

    public void setSimNoiseData(Noise noise);

    // List of Nest
    public void setSimNestList(LinkedList nests);

    // List of Target
    public void setSimTargetList(LinkedList targets);

    // List of Trackers
    public void setSimTrackerList(LinkedList trackers);

    // Index into the target list
    public void setSimCurrentTarget(int targetIndex);

    /**
     * Blocks or unblocks the given target in the simulated world.
     */
    public void setSimTargetBlocked(boolean targetBlocked, Target target);

    /**
     * Removes the given target from the simulation.
     */
    public void deleteSimTarget(Target target);

    /**
     * The type applies to nest positions the simulator reads after this call.
     */
    public void setSimCoordinate(int coordinateType);
}
