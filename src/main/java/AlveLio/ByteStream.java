package AlveLio;

/**
 * Byte source and sink used for reading and writing raw data.
 */
interface ByteStream {

  /**
	 * Reads more data.
	 * 
	 * @param buf
	 *            The buffer into which the data is read.
	 * @param off
	 *            The start offset of the data.
	 * @param doBlock
	 *            Whether the call blocks.
	 * @return The number of bytes read.
	 */
	int read(byte buf[], int off, boolean doBlock);

	/**
	 * Writes the bytes to the underlying stream.
	 * 
	 * @param data
	 *            The data to write.
	 */
	void write(byte data[]);

	/**
	 * Flush the stream.
	 */
	void flush();

}
