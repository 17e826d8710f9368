package smx.tracker;

/**
 * The external temperature input is not used.
 */
public class NullExtTemp extends ExtTempType {
}
