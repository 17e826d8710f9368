package smx.tracker;

/**
 * <P>
 * <b>DO NOT USE THIS CLASS</b>
 * <P>
 * This class is used internally to handle currently obsolete Data Tag support.
 */
public abstract class DataTag {

	// Fields
	private String name;

	/**
	 * Creates a new Data Tag with the specified name
	 * 
	 * @param name
	 *            Names the Data Tag.
	 */
	public DataTag(String name) {
		// The only state. There is no setter, so the name is fixed after construction.
		this.name = name;
	}

	/** Returns the name of the DataTag */
	public String getName() {
		return name;
	}

} // DataTag
