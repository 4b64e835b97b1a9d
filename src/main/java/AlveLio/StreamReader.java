/*
 * Reads little-endian integers, floats, doubles and strings from a byte source. Subclasses supply
 * readByte, isAtEnd and readRaw, and readInto passes to readRaw at offset 0. Fixed-width reads go
 * through readBuffer, which for up to 128 bytes reuses one internal array, so a returned array is
 * overwritten by the next read. The static "At" methods decode from an existing array at an offset
 * without touching the stream.
 */
package AlveLio;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class StreamReader
{
	public abstract int readByte() throws IOException;

	public abstract boolean isAtEnd() throws IOException;

	public int readInto(byte[] b, int count) throws IOException
	{
		return readRaw(b, 0, count);
	}

	public abstract int readRaw(byte[] b, int off, int len) throws IOException;

	public int readUnsignedByte() throws IOException
	{
		byte[] buf = readBuffer(1);
		return (buf[0] & 0xff);
	}

	/**
	 * Bytes 0x34, 0x12 give 0x1234, which is 4660. The masks stop sign extension, so the result
	 * stays in 0..65535.
	 */
	public int readUnsignedShort() throws IOException
	{
		byte[] buf = readBuffer(2);
		return ((buf[1] << 8 & 0xff00) | (buf[0] & 0xff));
	}

	public int readUnsigned24() throws IOException
	{
		byte[] buf = readBuffer(3);
		return ((buf[2] << 16 & 0xff0000) | (buf[1] << 8 & 0x00ff00) |
			(buf[0] & 0x0000ff));
	}

	/**
	 * The highest byte lands in bit 31, so the result is signed: bytes FF FF FF FF give -1.
	 */
	public int readInt() throws IOException
	{
		byte[] buf = readBuffer(4);
		return ((buf[3] << 24 & 0xff000000) | (buf[2] << 16 & 0x00ff0000) |
			(buf[1] << 8 & 0x0000ff00) | (buf[0] & 0x000000ff));
	}

	public long readLong() throws IOException
	{
		byte[] buf = readBuffer(8);
		return (((long)buf[7] << 56 & 0xff00000000000000L) | 
			((long)buf[6] << 48 & 0x00ff000000000000L) | 
			((long)buf[5] << 40 & 0x0000ff0000000000L) |
			((long)buf[4] << 32 & 0x000000ff00000000L) |
			((long)buf[3] << 24 & 0x00000000ff000000L) | 
			((long)buf[2] << 16 & 0x0000000000ff0000L) |
			((long)buf[1] << 8 & 0x000000000000ff00L) | 
			((long)buf[0] & 0x00000000000000ffL));
	}

	/**
	 * Allocates a new array, so unlike readBuffer the result is never reused.
	 */
	public byte[] readBytes(int count) throws IOException
	{
		byte[] buf = new byte[count];
		this.readInto(buf, count);
		return buf;
	}

	public String readString(int length, Charset charset) throws IOException
	{
		byte[] bytes = readBuffer(length);
		return decodeString(bytes, 0, length, charset);
	}

	// Use IEEE 754 representations. The Float.intBitsToFloat(int)
	// and Double.longBitsToDouble(long) methods will provide the conversions.
	public static float readFloat(byte[] bytes) throws IOException
	{
		return StreamReader.readFloatAt(bytes, 0);
	}

	/**
	 * Reads the four bytes at offset..offset+3 with the lowest first; an offset too close to the
	 * end throws ArrayIndexOutOfBoundsException.
	 */
	public static float readFloatAt(byte[] bytes, int offset) throws
		IOException
	{
		return Float.intBitsToFloat(
			((bytes[3 + offset] << 24 & 0xff000000) |
			(bytes[2 + offset] << 16 & 0x00ff0000) |
			(bytes[1 + offset] << 8 & 0x0000ff00) |
			(bytes[0 + offset] & 0x000000ff)));
	}
	
	public static double readDouble(byte[] bytes) throws IOException
	{
		return StreamReader.readDoubleAt(bytes, 0);
	}
	
	public static double readDoubleAt(byte[] bytes, int offset) throws
		IOException
	{
		return Double.longBitsToDouble(
			((long)bytes[7 + offset] << 56 & 0xff00000000000000L) | 
			((long)bytes[6 + offset] << 48 & 0x00ff000000000000L) | 
			((long)bytes[5 + offset] << 40 & 0x0000ff0000000000L) |
			((long)bytes[4 + offset] << 32 & 0x000000ff00000000L) |
			((long)bytes[3 + offset] << 24 & 0x00000000ff000000L) | 
			((long)bytes[2 + offset] << 16 & 0x0000000000ff0000L) |
			((long)bytes[1 + offset] << 8 & 0x000000000000ff00L) | 
			((long)bytes[0 + offset] & 0x00000000000000ffL));
	}

	public static int readUnsignedByteAt(byte[] bytes, int offset) throws
		IOException
	{
		return (bytes[offset] & 0xff);
	}

	public static int readUnsigned24At(byte[] bytes, int offset) throws
		IOException
	{
		return ((bytes[2 + offset] << 16 & 0xff0000) |
			(bytes[1 + offset] << 8 & 0x00ff00) |
			(bytes[0 + offset] & 0x0000ff));
	}

	/**
	 * A null array gives null. Any failure, such as an offset or length outside the array, is
	 * rethrown as an IOException with the original as its cause.
	 */
	public static String decodeString(byte[] bytes, int offset, int length,
		Charset charset) throws IOException
	{
		if (bytes == null)
			return null;

		try
		{
			return new String(bytes, offset, length, charset);
		}
		catch(Exception ex)
		{
			throw new IOException(null, ex);
		}
	}

	/**
	 * The largest read served from the shared buffer; longer reads get their own array.
	 */
	private final int bufferSize = 128;
	private byte[] buffer = new byte[bufferSize];

	protected StreamReader()
	{}

	/**
	 * For count at most 128 the returned array may be longer than count and holds older bytes past
	 * count, so callers must use only the first count bytes and must finish with them before the
	 * next read.
	 */
	protected byte[] readBuffer(int count) throws IOException
	{
		if (count <= bufferSize)
		{
			readInto(buffer, count);
			return buffer;
		}
		else
		{
			return readBytes(count);
		}
	}
}
