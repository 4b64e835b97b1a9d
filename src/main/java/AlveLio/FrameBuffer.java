/*
 * Serves both directions of frame coding. The no-argument constructor leaves an empty read array,
 * so such a buffer is only written to and toByteArray collects the output. The array constructor
 * reads forward from position 0, and every read advances pos. Multi-byte values are big-endian.
 */
package AlveLio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Big-endian byte buffer for frame payloads: built empty for writing, or over an array for reading
 * from position 0. Also writes and reads QUIC variable-length integers (RFC 9000 section 16).
 */
class FrameBuffer {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int pos = 0;

    public FrameBuffer() {
	this.in = new byte[0];
    }

    public FrameBuffer(byte[] data) {
	this.in = data;
    }

    public void writeByte(int b) {
	out.write(b);
    }

    public void put(byte b) {
	out.write(b);
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits, so the shifts need no masking.
     */
    public void writeInt(int v) {
	out.write(v >>> 24);
	out.write(v >>> 16);
	out.write(v >>> 8);
	out.write(v);
    }

    public void write(byte[] b) {
	out.write(b, 0, b.length);
    }

    public void writeRange(byte[] b, int off, int len) {
	out.write(b, off, len);
    }

    /** Writes v in the shortest of the 1, 2, 4 or 8 byte forms; v must lie in 0..2^62-1. */
    public void writeVarInt(long v) {
	if (v < 0 || v > 0x3FFFFFFFFFFFFFFFL)
	    throw new IllegalArgumentException("Variable-length integer out of range: " + v);
	// The length is the smallest form whose 6, 14, 30 or 62 value bits hold v, and the top two
	// bits of the first byte record that choice; for example, 300 gives len 2 and prefix 0x40,
	// which writes 0x41 then 0x2C.
	int len = v < 0x40 ? 1 : v < 0x4000 ? 2 : v < 0x40000000L ? 4 : 8;
	int prefix = len == 1 ? 0 : len == 2 ? 0x40 : len == 4 ? 0x80 : 0xC0;
	for (int i = len - 1; i >= 0; i--) {
	    int b = (int) (v >>> (8 * i)) & 0xFF;
	    out.write(i == len - 1 ? b | prefix : b);
	}
    }

    public byte[] toByteArray() {
	return out.toByteArray();
    }

    public byte readByte() {
	if (pos >= in.length)
	    throw new IndexOutOfBoundsException("No more bytes to read at position " + pos);
	return in[pos++];
    }

    public int readInt() {
	// Java evaluates the operands left to right, so the four bytes are consumed in stream order.
	return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public byte[] readBytes(int len) {
	if (len < 0 || pos + len > in.length)
	    throw new IndexOutOfBoundsException("Cannot read " + len + " bytes at position " + pos);
	byte[] b = Arrays.copyOfRange(in, pos, pos + len);
	pos += len;
	return b;
    }

    public byte[] readRemaining() {
	return readBytes(in.length - pos);
    }

    public long readVarInt() {
	int first = readByte() & 0xFF;
	// The top two bits select 1, 2, 4 or 8 bytes: a first byte of 0x41 gives 1 << 1 = 2 bytes, and
	// 0x01 followed by 0x2C yields 300.
	int len = 1 << (first >> 6);
	long v = first & 0x3F;
	for (int i = 1; i < len; i++)
	    v = v << 8 | readByte() & 0xFF;
	return v;
    }

    public int position() {
	return pos;
    }

    /**
     * Reads at an absolute index and leaves pos unchanged.
     */
    public byte peek(int index) {
	return in[index];
    }
}
