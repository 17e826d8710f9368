package smx.tracker;

/**
 * The external temperature input measures material temperature.
 */
public class MaterialExtTemp extends ExtTempType {
}
