/*
 * Sets frame type 7 and carries one variable-length integer, the stream or push id, which
 * encodePayload writes and decodePayload reads back; it stays -1 until decoded.
 */
package AlveLio;

class GoawayFrame extends Http3Frame {
	private long streamId = -1L;

	public GoawayFrame() {
		type = 7L;
	}

	@Override
	protected void encodePayload() {
		FrameBuffer out = new FrameBuffer();
		out.writeVarInt(streamId);
		setPayload(out.toByteArray());
	}

	@Override
    protected void decodePayload() {
		FrameBuffer in = new FrameBuffer(payload);
		streamId = in.readVarInt();
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Http3.Goaway] Length(" + payload.length + "), PushId/StreamId(" + streamId + ")");
		return sb.toString();
	}
}
