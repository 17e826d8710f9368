package smx.tracker;

/**
 * The external temperature input measures air temperature.
 */
public class AirExtTemp extends ExtTempType {
}
