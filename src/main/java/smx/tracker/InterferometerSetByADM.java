package smx.tracker;

/**
 * Distance is measured by the interferometer, which the absolute distance
 * meter (ADM) sets whenever the beam is caught.
 */
public class InterferometerSetByADM extends DistanceMode {
}
