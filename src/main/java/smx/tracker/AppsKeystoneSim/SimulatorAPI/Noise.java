package smx.tracker.AppsKeystoneSim.SimulatorAPI;

//----------------------------------------------------------------------------
// Measurement noise: the NOISE line of the simulator data file.
// [0] angular amplitude (radians), [1] range amplitude (metres),
// [2] amplitude per Cartesian axis (metres), [3] kept for the data file.
// All zero means no noise.
//
public class Noise {

    // Noise amplitudes
    private double[] noise = new double[4];

    /**
     * Starts as four zeros, no noise.
     */
    public Noise() {
    }

    /**
     * Keeps the array given. The form reads indexes 0 to 3, so it needs at least four values.
     */
    public void setNoise(double[] noise) {
        this.noise = noise;
    }

    public double[] getNoise() {
        return this.noise;
    }

    // The copy gets its own array
    public Object clone() {
        Noise copy = new Noise();
        copy.noise = (double[]) this.noise.clone();
        return copy;
    }
}
