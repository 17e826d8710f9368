package smx.tracker;

/**
 * <P>
 * <b>DO NOT USE THIS CLASS</b>
 * <P>
 * Data Tag naming an unsigned 32 bit value on the tracker; its values are read back as
 * {@link Long} objects.
 */
public class DataTagUnsigned32 extends DataTag {

	/**
	 * Creates a new Data Tag with the specified name
	 * 
	 * @param name
	 *            Names the Data Tag.
	 */
	public DataTagUnsigned32(String name) {
		// Long, because Java's int tops out at 2147483647 and unsigned 32-bit reaches 4294967295.
		super(name);
	}

} // DataTagUnsigned32
