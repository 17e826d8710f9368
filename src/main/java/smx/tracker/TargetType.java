package smx.tracker;

/**
 * The base of the kinds of target the tracker follows.
 * 
 * @see SMRTargetType
 * @see WindowedSMRTargetType
 * @see MirrorTargetType
 */
public abstract class TargetType {
}
