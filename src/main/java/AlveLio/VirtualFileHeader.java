/*
 * Holds a virtual file header's fields, including name, date, time, destination, originator,
 * creator, reason code and text, and moves them to and from fixed-width byte layouts.
 * readFromBytes and readFromExtendedBytes parse a plain record and a notification record at
 * offsets that shift with the version, and writeTo and writeNotification write the same layouts.
 * Version 3 adds two length-prefixed byte blocks. Every reader calls init first, so no value from
 * an earlier read survives.
 */
package AlveLio;

class VirtualFileHeader
{
	private String name;
	private String date;
	private String time;
	private String reserved;
	private String destination;
	private String originator;
	/**
	 * The first length-prefixed block in version 3; it is never null after init.
	 */
	private byte[] data;
	
	/**
	 * The second block, which writeTo and writeNotification may replace with converter output.
	 */
	private byte[] extraData;
	
	private String creator;
	
	private String reasonText;
	/**
	 * 0 means unset for setReasonCodeIfEmpty.
	 */
	private int reasonCode;
	
	/**
	 * Starts true; toBytes writes the creator only when ready is true and reasonCode is nonzero.
	 */
	private boolean ready;
	
	public VirtualFileHeader()
	{
		init();
	}
	
	private void init()
	{
		// Empty strings and arrays rather than null let getDataString and the writers read lengths
		// without null checks.
		name = "";
		date = "";
		time = "";
		reserved = "";
		destination = "";
		originator = "";
		data = new byte[0];
		
		extraData = new byte[0];
			
		creator = "";
		reasonText = "";
		reasonCode = 0;
		ready = true;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String resolve(String format)
	{
		return VirtualFileDescriptor.formatDateTime(date, time, format);
	}
	
	public String getDestination()
	{
		return destination;
	}
	
	public String getOriginator()
	{
		return originator;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	/**
	 * Empty data gives an empty string without calling the text conversion.
	 */
	public String getDataString()
	{
		if (data.length == 0)
			return "";
			
		return ByteUtil.toText(data);
	}
	
	public byte[] getExtraData()
	{
		return extraData;
	}
	
	public String getExtraDataString()
	{
		if (extraData.length == 0)
			return "";
			
		return ByteUtil.toText(extraData);
	}
	
	public String getCreator()
	{
		return creator;
	}
	
	public String getReasonText()
	{
		return reasonText;
	}
	
	public int getReasonCode()
	{
		return reasonCode;
	}
	
	public boolean isReady()
	{
		return ready;
	}
	
	public void setReasonTextIfEmpty(String value)
	{
		// A null or zero-length text counts as empty, so any earlier non-empty text wins.
		if (reasonText == null || reasonText.length() == 0)
			reasonText = value;
	}
	
	public void setReasonText(String value)
	{
		reasonText = value;
	}
	
	public void setReasonCodeIfEmpty(int value)
	{
		// Because 0 counts as unset, a code of 0 can always be overwritten here.
		if (reasonCode == 0)
			reasonCode = value;
	}
	
	public void setReasonCode(int value)
	{
		reasonCode = value;
	}
	
	public void setReady(boolean value)
	{
		ready = value;
	}
	
	/**
	 * Date and time are 8 and 10 wide from version 2, and 6 and 6 before. data is appended raw,
	 * with no length prefix. writeTo and writeNotification feed this output to the converter.
	 */
	public byte[] toBytes(int version)
	{
		FieldWriter writer = new FieldWriter(false);
		writer.writeField(name, 26, "Virtual File Name");
		
		if (version >= 2)
		{
			writer.writeField(date, 8, "Virtual File Date");
			writer.writeField(time, 10, "Virtual File Time");
		}
		else
		{
			writer.writeField(date, 6, "Virtual File Date");
			writer.writeField(time, 6, "Virtual File Time");
		}
		
		writer.writeField(destination, 25, "Destination");
		writer.writeField(originator, 25, "Originator");
		
		if (reasonCode != 0 && ready)
			writer.writeField(creator, 25, "Creator");
			
		writer.writeBytes(data);
		return writer.toByteArray();
	}
	
	public void readFromBytes(byte[] header, int start, int version)
	{
		init();
		
		// The byte at start is skipped and the name begins one byte later, after the one-letter
		// marker that writeTo writes first. The offsets follow writeTo's layout; for example, from
		// version 2, 1 marker byte plus 26 name bytes plus 3 reserved bytes put the date at 30.
		this.name = ByteUtil.readString(header, start + 1, 26).trim();
		
		if (version < 2)
		{
			this.date = ByteUtil.readString(header, start + 36, 6);
			this.time = ByteUtil.readString(header, start + 42, 6);
		}
		else
		{
			this.date = ByteUtil.readString(header, start + 30, 8);
			this.time = ByteUtil.readString(header, start + 38, 10);
		}
		
		// The 8 bytes at 48 are the area that writeTo fills as user data; they are kept in
		// reserved.
		this.reserved = ByteUtil.readString(header, start + 48, 8).trim();
		this.destination = ByteUtil.readString(header, start + 56, 25).trim();
		this.originator = ByteUtil.readString(header, start + 81, 25).trim();
		
		// Only version 3 carries the two length-prefixed blocks, and only when the length at 106
		// and 107 is nonzero.
		if (version == 3 && (header[start + 106] != 0 || header[start + 107] != 0))
		{
			// writeTo writes each block length as two bytes, high byte first; a 258-byte block is
			// written as 1 and 2.
			int xlength = FieldWriter.toUnsignedShort(header[start + 106], header[start + 107]);
			this.data = ByteUtil.subArray(header, start + 108, xlength);
		
			// The second block's 2-byte length sits right after the first block's data, and its
			// data follows.
			int start2 = start + 108 + xlength;
			this.extraData = ByteUtil.subArray(header, start2 + 2, FieldWriter.toUnsignedShort(header[start2],  header[start2 + 1]));
		}
	}
	
	/**
	 * Notification layout (version 2 and 3): the creator is at 101, a 2-digit reason code at 126 and a 3-digit text
	 * length at 128, followed by the text. A non-numeric code or length throws
	 * NumberFormatException.
	 */
	public void readFromExtendedBytes(byte[] header, int start, int version)
	{
		init();
		
		this.name = ByteUtil.readString(header, start + 1, 26).trim();
		// Before version 2 the date and time sit at 36 and 42 and are 6 wide, so every later
		// field sits 3 bytes earlier.
		if (version < 2)
		{
			this.date = ByteUtil.readString(header, start + 36, 6);
			this.time = ByteUtil.readString(header, start + 42, 6);
			start -= 3;
		}
		else
		{
			this.date = ByteUtil.readString(header, start + 33, 8);
			this.time = ByteUtil.readString(header, start + 41, 10);
		}
		this.destination = ByteUtil.readString(header, start + 51, 25).trim();
		this.originator = ByteUtil.readString(header, start + 76, 25).trim();
		this.creator = ByteUtil.readString(header, start + 101, 25).trim();
		this.reasonCode = Integer.parseInt(ByteUtil.readString(header, start + 126, 2));
		
		int tlength = Integer.parseInt(ByteUtil.readString(header, start + 128, 3));
		// tlength counts the text bytes. For example, a length field of 005 reads 5 bytes from
		// 131, putting the block lengths at 136.
		this.reasonText = ByteUtil.readString(header, start + 131, tlength);
		
		if (version == 3)
		{
			// The same length test as readFromBytes decides whether the data blocks are present,
			// here shifted by the text length.
			if (header[start + 131 + tlength] != 0 || header[start + 131 + tlength + 1] != 0)
			{
				// Each block has a 2-byte length followed by its data; the first starts right
				// after the text.
				int clength = FieldWriter.toUnsignedShort(header[start + 131 + tlength], header[start + 131 + tlength + 1]);
				this.data = ByteUtil.subArray(header, start + 131 + tlength + 2, clength);
			
				int start2 = start + 131 + tlength + 2 + clength;
				this.extraData = ByteUtil.subArray(header, start2 + 2, FieldWriter.toUnsignedShort(header[start2],  header[start2 + 1]));
			}
		}
	}
	
	/**
	 * Copies only the descriptor's basic fields; extraData, creator and the reason fields keep
	 * their current values.
	 */
	public void copyFrom(VirtualFileDescriptor header)
	{
		this.name = header.getName();
		this.date = header.getDate();
		this.time = header.getTime();
		this.reserved = header.getReserved();
		this.destination = header.getDestination();
		this.originator = header.getOriginator();
		this.data = header.getData();
	}
	
	/**
	 * Writes an E record in the layout that readFromBytes reads. In either version, the marker,
	 * name, reserved field, date and time fill exactly 48 bytes before the 8-byte user data, so
	 * destination always starts at 56.
	 */
	public void writeTo(FieldWriter writer, int cdfVersion, DataConverter converter, Object fmpContext, boolean preserved)
	{
		writer.writeString("E");
		
		writer.writeField(name, 26, "Virtual File Name");
		
		if (cdfVersion >= 2)
		{
			writer.writeField("", 3, "Reserved");
			writer.writeField(date, 8, "Virtual File Date");
			writer.writeField(time, 10, "Virtual File Time");
		}
		else
		{
			writer.writeField("", 9, "Reserved");
			writer.writeField(date, 6, "Virtual File Date");
			writer.writeField(time, 6, "Virtual File Time");
		}
		
		writer.writeField("", 8, "User Data");
		writer.writeField(destination, 25, "Destination");
		writer.writeField(originator, 25, "Originator");
		
		// Only version 3 writes the blocks; other versions write none and clear both arrays.
		if (cdfVersion == 3)
		{
			if (preserved)
			{
				// The stored blocks are written unchanged, each preceded by a 2-byte length, high
				// byte first.
				byte[] body = this.data;
				byte[] extraData = this.extraData;
				
				writer.writeByte((body.length >> 8) & 0xFF);
				writer.writeByte(body.length & 0xFF);
				writer.writeBytes(body);
				
				writer.writeByte((extraData.length >> 8) & 0xFF);
				writer.writeByte(extraData.length & 0xFF);
				writer.writeBytes(extraData);
			}
			else if (converter != null) 
			{
				// The data block is written as stored, and the second block is the converter's
				// output over this header's toBytes, which also replaces extraData.
				byte[] body = this.data;
					
				ConversionJob job = new ConversionJob(null, fmpContext);
				job.setVerbose(false);
				job.addOption("IncludeHeaders=false");
				job.addOption("IncludeInternalHeaders=false");
				job.setConverter(converter);
				job.setInput(toBytes(cdfVersion));
				job.setAsync(false);
				job.run();
					
				byte[] extraBody = job.getOutput();
					
				writer.writeByte((body.length >> 8) & 0xFF);
				writer.writeByte(body.length & 0xFF);
				writer.writeBytes(body);
					
				writer.writeByte((extraBody.length >> 8) & 0xFF);
				writer.writeByte(extraBody.length & 0xFF);
				writer.writeBytes(extraBody);
					
				this.extraData = extraBody;
			}
			else 
			{
				// Four zero bytes give two zero lengths, and both arrays are cleared to match what
				// was written.
				writer.writeBytes(new byte[4]);
				this.data = new byte[0];
				this.extraData = new byte[0];
			}
		}
		else 
		{
			this.data = new byte[0];
			this.extraData = new byte[0];
		}
	}
	
	public void writeNotification(FieldWriter writer, int cdfVersion, DataConverter converter, Object fmpContext, boolean preserved)
	{
		// An empty creator takes the originator's value and a null reason text becomes empty; both
		// are stored back into the fields before writing.
		if (creator.length() == 0)
			creator = originator;
			
		if (reasonText == null)
			reasonText = "";
			
		// The length field is the byte count of the encoded text, written as 3 digits.
		byte[] tbytes = ByteUtil.getBytes(reasonText);			
		
		writer.writeString("N");
		
		writer.writeField(name, 26, "Virtual File Name");
		
		if (cdfVersion >= 2)
		{
			// Here the reserved field is 6 wide, not 3 as in writeTo, which puts the date at 33
			// where readFromExtendedBytes expects it.
			writer.writeField("", 6, "Reserved");
			writer.writeField(date, 8, "Virtual File Date");
			writer.writeField(time, 10, "Virtual File Time");
		}
		else
		{
			writer.writeField("", 9, "Reserved");
			writer.writeField(date, 6, "Virtual File Date");
			writer.writeField(time, 6, "Virtual File Time");
		}
		
		writer.writeField(destination, 25, "Destination");
		writer.writeField(originator, 25, "Originator");
		writer.writeField(creator, 25, "Creator");
		writer.writeNumber(reasonCode, 2, "Reason code");
		writer.writeNumber(tbytes.length, 3, "Reason text length");
		writer.writeBytes(tbytes);
		
		// Version 3 block handling matches writeTo: preserved blocks, converter output, or four
		// zero bytes.
		if (cdfVersion == 3)
		{
			if (preserved)
			{
				byte[] body = this.data;
				byte[] extraData = this.extraData;
				
				writer.writeByte((body.length >> 8) & 0xFF);
				writer.writeByte(body.length & 0xFF);
				writer.writeBytes(body);
				
				writer.writeByte((extraData.length >> 8) & 0xFF);
				writer.writeByte(extraData.length & 0xFF);
				writer.writeBytes(extraData);
			}
			else if (converter != null) 
			{
				byte[] body = this.data;					
				
				ConversionJob job = new ConversionJob(null, fmpContext);
				job.setVerbose(false);
				job.addOption("IncludeHeaders=false");
				job.addOption("IncludeInternalHeaders=false");
				job.setConverter(converter);
				job.setInput(toBytes(cdfVersion));
				job.setAsync(false);
				job.run();
				
				byte[] extraBody = job.getOutput();
				
				writer.writeByte((body.length >> 8) & 0xFF);
				writer.writeByte(body.length & 0xFF);
				writer.writeBytes(body);
				
				writer.writeByte((extraBody.length >> 8) & 0xFF);
				writer.writeByte(extraBody.length & 0xFF);
				writer.writeBytes(extraBody);
				
				this.extraData = extraBody;
			}
			else 
			{
				writer.writeBytes(new byte[4]);
				this.data = new byte[0];
				this.extraData = new byte[0];
			}
		}
		else 
		{
			this.data = new byte[0];
			this.extraData = new byte[0];
		}
	}
}
