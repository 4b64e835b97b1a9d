package AlveLio;

/**
 * Message of type 3 whose payload is just a single int version.
 */
class ProtoWrapper extends ProtoMessage
{
	private int version = 0;
	
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	@Override
	public byte[] serialize()
	{
		BinaryBuffer out = new BinaryBuffer();
		out.writeInt(this.version);

		// Type and payload are set on every serialize call, before the base class builds the
		// bytes.
		setType(3);
		setPayload(out.toByteArray());
		
		return super.serialize();
	}
	
	@Override
	public void deserialize(byte[] data)
	{
		super.deserialize(data);
		
		BinaryBuffer out = new BinaryBuffer(getPayload());
		version = out.readInt();
	}
}
