package smx.tracker;

/**
 * <P>
 * <b>DO NOT USE THIS CLASS</b>
 * <P>
 * Data Tag naming a double value on the tracker; its values are read back as
 * {@link Double} objects.
 */
public class DataTagDouble extends DataTag {

	/**
	 * Creates a new Data Tag with the specified name
	 * 
	 * @param name
	 *            Names the Data Tag.
	 */
	public DataTagDouble(String name) {
		// Only the name is passed on. Values come back as Double.
		super(name);
	}

} // DataTagDouble
