package smx.tracker;

/**
 * Distance is measured by the interferometer, set to a distance the user
 * specifies.
 */
public class UserSpecifiedDistance extends DistanceMode {
}
