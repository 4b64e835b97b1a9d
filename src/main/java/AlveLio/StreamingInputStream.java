package AlveLio;

import java.io.InputStream;
import java.util.Arrays;

/**
 * A response body that grows as data arrives: reads never block, and the end is reached when the
 * appended data is used up.
 */
public class StreamingInputStream extends InputStream
{
	/**
	 * The buffer never shrinks: bytes already read stay held.
	 */
	private byte[] data = new byte[0];
	private int count;
	private int position;

	public synchronized void append(byte[] bytes)
	{
		// Capacity at least doubles, so appends stay amortized linear. Starting empty, appending
		// 10 bytes gives 10, and appending 3 more gives 20.
		if (count + bytes.length > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + bytes.length));
		System.arraycopy(bytes, 0, data, count, bytes.length);
		count += bytes.length;
	}

	/** No more data will be appended; reads already end where the appended data ends. */
	public void finish()
	{
	}

	@Override
	public synchronized int available()
	{
		return count - position;
	}

	@Override
	public synchronized int read()
	{
		// Masking yields 0 to 255, so a 0xFF byte is not mistaken for the end (-1).
		return position < count ? data[position++] & 0xFF : -1;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len)
	{
		if (len == 0)
			return 0;
		// -1 only means the appended data is used up; after a later append, reads return data
		// again.
		if (position >= count)
			return -1;
		int n = Math.min(len, count - position);
		System.arraycopy(data, position, b, off, n);
		position += n;
		return n;
	}
}
