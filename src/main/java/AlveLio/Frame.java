package AlveLio;

/**
 * HTTP/2 frame (RFC 7540 section 4.1): a 9-byte header of 24-bit payload length, 8-bit type, 8-bit
 * flags and 31-bit stream id, then the payload. Subclasses set type and payload, then call
 * serialize; parse reads the header and payload back.
 */
abstract class Frame {

    private int type = 0;
    private int flags = 0;
    private int streamId = 0;
    private int length = 0;
    private byte[] payload = new byte[0];

    public int getType() {
	return type;
    }

    public void setType(int type) {
	this.type = type;
    }

    public int getFlags() {
	return flags;
    }

    public void setFlags(int flags) {
	this.flags = flags;
    }

    public int getStreamId() {
	return streamId;
    }

    public void setStreamId(int streamId) {
	this.streamId = streamId;
    }

    /** Payload length as read by parse, or of the payload last set. */
    public int getLength() {
	return length;
    }

    public byte[] getPayload() {
	return payload;
    }

    public void setPayload(byte[] payload) {
	this.payload = payload;
	this.length = payload.length;
    }

    /**
     * The header is 9 bytes, big-endian: a 300-byte payload gives length bytes 00 01 2C. writeByte
     * keeps only the low 8 bits of each shifted value.
     */
    public byte[] serialize() {
	FrameBuffer out = new FrameBuffer();
	out.writeByte(payload.length >>> 16);
	out.writeByte(payload.length >>> 8);
	out.writeByte(payload.length);
	out.writeByte(type);
	out.writeByte(flags);
	// Clears the reserved top bit, so only 31 bits carry the stream id.
	out.writeInt(streamId & 0x7FFFFFFF);
	out.write(payload);
	return out.toByteArray();
    }

    public void parse(byte[] data) {
	FrameBuffer in = new FrameBuffer(data);
	// Each byte is masked to unsigned before shifting; otherwise a byte of 0x80 or more would
	// sign-extend.
	int len = (in.readByte() & 0xFF) << 16 | (in.readByte() & 0xFF) << 8 | in.readByte() & 0xFF;
	type = in.readByte() & 0xFF;
	flags = in.readByte() & 0xFF;
	streamId = in.readInt() & 0x7FFFFFFF;
	// Throws IndexOutOfBoundsException when data holds fewer payload bytes than the header claims.
	setPayload(in.readBytes(len));
    }
}
