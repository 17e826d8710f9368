package smx.tracker;

/**
 * <P>
 * <b>DO NOT USE THIS CLASS</b>
 * <P>
 * Data Tag naming an unsigned 8 bit value on the tracker; its values are read back as
 * {@link Short} objects.
 */
public class DataTagUnsigned8 extends DataTag {

	/**
	 * Creates a new Data Tag with the specified name
	 * 
	 * @param name
	 *            Names the Data Tag.
	 */
	public DataTagUnsigned8(String name) {
		// Short, because Java's byte tops out at 127 and unsigned 8-bit reaches 255.
		super(name);
	}

} // DataTagUnsigned8
