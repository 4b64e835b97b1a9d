/*
 * A frame whose payload is a single integer version. serialize writes the version as the payload
 * and sets frame type 3 before base serialization; parse reads the base frame, then the integer.
 */
package AlveLio;

class ProtoWrapper extends Frame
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
		FrameBuffer out = new FrameBuffer();
		out.writeInt(this.version);

		setType(3);
		setPayload(out.toByteArray());
		
		return super.serialize();
	}
	
	@Override
	public void parse(byte[] data)
	{
		super.parse(data);
		
		FrameBuffer in = new FrameBuffer(getPayload());
		version = in.readInt();
	}
}
