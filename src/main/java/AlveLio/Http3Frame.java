package AlveLio;

/**
 * HTTP/3 frame (RFC 9114 section 7.1): type and payload length as QUIC variable-length integers,
 * then the payload. Subclasses fill the payload in encodePayload and read it in decodePayload.
 */
abstract class Http3Frame {

    protected long type;
    protected byte[] payload = new byte[0];

    public void setPayload(byte[] payload) {
	this.payload = payload;
    }

    protected abstract void encodePayload();

    protected abstract void decodePayload();

    public byte[] encode() {
	// The payload is filled first, so the length written matches it.
	encodePayload();
	FrameBuffer out = new FrameBuffer();
	// Example: type 7 with a 1-byte payload starts 0x07 0x01.
	out.writeVarInt(type);
	out.writeVarInt(payload.length);
	out.write(payload);
	return out.toByteArray();
    }

    /** Reads one frame; type 7 comes back as a GoawayFrame, other types are not known here. */
    public static Http3Frame decode(byte[] data) {
	FrameBuffer in = new FrameBuffer(data);
	long type = in.readVarInt();
	if (type != 7L)
	    throw new IllegalArgumentException("Unsupported HTTP/3 frame type " + type);
	Http3Frame frame = new GoawayFrame();
	// Throws IndexOutOfBoundsException when fewer bytes follow than the length says.
	frame.payload = in.readBytes((int) in.readVarInt());
	frame.decodePayload();
	return frame;
    }
}
