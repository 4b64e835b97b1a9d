package AlveLio;

/**
 * Receives a block of data produced by a component.
 */
public interface DataHandler {

	/**
	 * The block is given as an array with a start position and a length.
	 */
	void onData(byte[] buff, int pos, int length);
}
