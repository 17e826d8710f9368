package smx.tracker;

/**
 * A flat mirror target.
 * 
 * @see TargetType
 */
public class MirrorTargetType extends TargetType {
}
