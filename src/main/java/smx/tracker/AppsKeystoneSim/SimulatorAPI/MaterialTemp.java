package smx.tracker.AppsKeystoneSim.SimulatorAPI;

//----------------------------------------------------------------------------
// Material temperature sensor: the MATERIAL_TEMP line of the simulator data
// file. Status 0 or 64 is a good reading; any other status is a sensor error.
//
public class MaterialTemp {

    // Temperature
    private double temperature = 20.0;
    // Sensor status
    private int status = 0;

    /**
     * The defaults 20.0 and status 0 stay when temp.dat has no MATERIAL_TEMP line.
     */
    public MaterialTemp() {
    }

    public double getTemperature() {
        return this.temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Both fields are primitives, so the copy shares nothing with this one.
     */
    public Object clone() {
        MaterialTemp copy = new MaterialTemp();
        copy.temperature = this.temperature;
        copy.status = this.status;
        return copy;
    }
}
