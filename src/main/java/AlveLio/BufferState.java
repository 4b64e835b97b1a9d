/*
 * Holds a byte array to read, with a long offset and an int count, both starting at zero.
 */
package AlveLio;

class BufferState
{
	public byte[] bytes = null;
	public long offset = 0;
	public int count = 0;

	BufferState(byte[] toRead)
	{
		bytes = toRead;
	}
}
