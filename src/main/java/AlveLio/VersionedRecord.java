package AlveLio;

/**
 * Record whose body is a 4-byte int followed by one flags byte, written as version 2.
 */
class VersionedRecord extends RecordBase {
    
    private int value = 0;
    private int flags = 0;

    @Override
    public byte[] toBytes() {

        DataBuffer writer = new DataBuffer();
        writer.writeInt(value);
        writer.writeByte((byte)flags);
        
        // Version and body must be set before super.toBytes, which serialises them.
        setVersion(2);
        setBody(writer.toByteArray());

        return super.toBytes();
    }
    
    @Override
    public void fromBytes(byte[] bytes) {
        super.fromBytes(bytes);
        
        DataBuffer reader = new DataBuffer(getBody());
        value = reader.readInt();
        // Masking gives the flags byte back as 0..255 rather than a sign-extended negative.
        flags = reader.readByte() & 0x000000ff;
    }
}
