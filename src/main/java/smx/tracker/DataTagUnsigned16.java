package smx.tracker;

/**
 * <P>
 * <b>DO NOT USE THIS CLASS</b>
 * <P>
 * Data Tag naming an unsigned 16 bit value on the tracker; its values are read back as
 * {@link Integer} objects.
 */
public class DataTagUnsigned16 extends DataTag {

	/**
	 * Creates a new Data Tag with the specified name
	 * 
	 * @param name
	 *            Names the Data Tag.
	 */
	public DataTagUnsigned16(String name) {
		// Integer, because Java's short tops out at 32767 and unsigned 16-bit reaches 65535.
		super(name);
	}

} // DataTagUnsigned16
