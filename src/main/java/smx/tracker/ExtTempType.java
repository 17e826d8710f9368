package smx.tracker;

/**
 * The base of the kinds of sensor an external temperature input is used for.
 */
public abstract class ExtTempType {
}
