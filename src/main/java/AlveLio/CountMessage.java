package AlveLio;

/**
 * Message that carries a single int value.
 */
class CountMessage extends ProtocolMessage {


    private int value = 0;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the type and payload before serializing, so the latest value is always sent.
     */
    @Override
    public byte[] serialize() {
        DataBuffer output = new DataBuffer();

        output.writeInt(value);
        setMessageType(8);
        setPayload(output.toByteArray());

        return super.serialize();
    }

    @Override
    public void deserialize(byte[] message) {
        super.deserialize(message);

        DataBuffer input = new DataBuffer(getPayload());
        value = input.readInt();
    }

}
