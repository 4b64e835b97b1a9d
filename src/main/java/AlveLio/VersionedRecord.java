/*
 * Frame of type 2 carrying an int value then one flags byte, written by serialize and read back in
 * that order by parse.
 */
package AlveLio;

class VersionedRecord extends Frame {
    
    private int value = 0;
    private int flags = 0;

    @Override
    public byte[] serialize() {

        FrameBuffer writer = new FrameBuffer();
        writer.writeInt(value);
        writer.writeByte((byte)flags);
        
        // Version and body must be set before super.serialize, which serialises them.
        setType(2);
        setPayload(writer.toByteArray());

        return super.serialize();
    }
    
    @Override
    public void parse(byte[] bytes) {
        super.parse(bytes);
        
        FrameBuffer reader = new FrameBuffer(getPayload());
        value = reader.readInt();
        // Masking reads the flags byte as 0 to 255.
        flags = reader.readByte() & 0x000000ff;
    }
}
