/*
 * Frame whose payload is one int, written and read through FrameBuffer; serialize sets the frame
 * type to 8 before building the bytes.
 */
package AlveLio;

/**
 * Message that carries a single int value.
 */
class CountMessage extends Frame {


    private int value = 0;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public byte[] serialize() {
        FrameBuffer output = new FrameBuffer();

        output.writeInt(value);
        setType(8);
        setPayload(output.toByteArray());

        return super.serialize();
    }

    @Override
    public void parse(byte[] message) {
        // The base parse must run first so that getPayload returns this message's payload.
        super.parse(message);

        FrameBuffer input = new FrameBuffer(getPayload());
        value = input.readInt();
    }

}
