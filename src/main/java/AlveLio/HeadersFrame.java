package AlveLio;

import java.util.Vector;

class HeadersFrame extends Frame {

    private boolean endStream = true;
    private int padLength = 0;
    private int weight = 0;
    private int dep = 0;
    private Vector headers = new Vector();
    private Http2Stream owner = null;

    /**
     * Sets the end stream.
     *
     * @param endStream the new end stream
     */
    public void setEndStream(boolean endStream) {
	this.endStream = endStream;
    }

    /**
     * Gets the headers.
     *
     * @return the headers
     */
    public Vector getHeaders() {
	return headers;
    }

    /**
     * Checks if's end stream.
     *
     * @return true, if's end stream
     */
    public boolean isEndStream() {
	// Flag bits: 0x1 END_STREAM, 0x4 END_HEADERS, 0x8 PADDED, 0x20 PRIORITY.
	return (getFlags() & 1) == 1;
    }

    /**
     * Checks if's end headers.
     *
     * @return true, if's end headers
     */
    public boolean isEndHeaders() {
	return (getFlags() & 4) == 4;
    }

    /**
     * Checks if's priority.
     *
     * @return true, if's priority
     */
    public boolean isPriority() {
	return (getFlags() & 0x20) == 32;
    }

    /**
     * Mark end stream.
     */
    public void markEndStream() {
	int prevFlags = getFlags();
	prevFlags = prevFlags | 1;
	setFlags(prevFlags);
    }

    /**
     * Mark end headers.
     */
    public void markEndHeaders() {
	int prevFlags = getFlags();
	prevFlags = prevFlags | 4;
	setFlags(prevFlags);
    }

    public HeadersFrame(Http2Stream owner) {
	this.owner = owner;
    }

    /**
     * Checks if headerName-headerValue is hop by hop type. HeadersFrame cannot
     * carry hop by hop headers.
     *
     * @param headerName
     *            header name in lower case form
     * @param headerValue
     *            header value
     * @return true, if is hop by hop
     */
    public static boolean isHopByHop(String headerName, String headerValue) {
	// Header "te" counts as hop-by-hop unless its value is "trailers"; headerValue is read only
	// for that name.
	for (int i = 0; i < HOP_BY_HOP_HEADERS.length; i++) {
	    if (headerName.equalsIgnoreCase(HOP_BY_HOP_HEADERS[i])) {
		return true;
	    } else {
		if (headerName.equalsIgnoreCase("te") && !headerValue.equalsIgnoreCase("trailers"))
		    return true;
	    }
	}
	return false;
    }

    @Override
    public byte[] serialize() {
	// define the headers block fragment array
	FrameBuffer hbf = new FrameBuffer();
	// The pad length byte comes first and sets PADDED; serializing twice sets the flag again,
	// which does nothing more.
	if (padLength > 0) {
	    hbf.writeByte(padLength);
	    int flags = getFlags() | 8;
	    setFlags(flags);
	}
	if (isPriority()) {
	    hbf.writeInt(this.dep);
	    hbf.writeByte(this.weight);
	}
	// The endStream field is passed as the Huffman switch to encodeHeaders, so it picks the string
	// encoding and not the flag.
	hbf.write(HeadersFrame.encodeHeaders(this.endStream, this.owner.headers, this.owner.getConnection().getEncoderTable(),
		owner.getConnection().getSensitiveHeaders()));
	if (padLength > 0) {
	    byte[] padArray = new byte[padLength];
	    hbf.write(padArray);
	}

	setType(1);
	setPayload(hbf.toByteArray());

	return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
	super.parse(data);
	FrameBuffer payload = new FrameBuffer(getPayload());
	if ((getFlags() & 8) == 8) {
	    padLength = payload.readByte() & 0xff;
	    // The pad must be shorter than the frame, or the remaining block length would come out
	    // negative.
	    if (padLength >= this.getLength())
		throw new Http2ProtocolException(
			1,
			"PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength");
	}
	if (isPriority()) {
	    this.dep = payload.readInt();
	    this.weight = payload.readByte() & 0xff;
	}
	// read header block fragment
	byte[] hBlockFragment = payload.readRemaining();
	// Trailing pad bytes are excluded by reading up to length minus padLength.
	this.headers = HeadersFrame.decodeHeaders(hBlockFragment, 0,
		hBlockFragment.length - padLength, this.owner);
    }

    /** The Constant HOP_BY_HOP_HEADERS. */
    private static final String[] HOP_BY_HOP_HEADERS = { "connection",
	    "keep-alive", "proxy-connection", "transfer-encoding", "upgrade" };

    /**
     * Encode an integer.
     *
     * @param value
     *            an integer to be encoded
     * @param n
     *            number of bits to prefix an integer
     * @return a byte array containing encoded value
     */
    public static byte[] encodeInteger(int value, int n) {
	DynamicByteArrayOutputStream dbaos = new DynamicByteArrayOutputStream();
	// HPACK prefix integer: with n=5 the mask is 31, so 10 fits in one byte and 40 becomes 31 then
	// 9.
	int mask = (1 << n) - 1;
	if (value < mask) {
	    dbaos.append((byte) (value & 0xff));
	} else {
	    dbaos.append((byte) (mask & 0xff));
	    value -= mask;
	    while (value >= 128) {
		dbaos.append((byte) (value % 128 + 128 & 0xff));
		value = value / 128;
	    }
	    dbaos.append((byte) (value & 0xff));
	}
	return dbaos.getBytes();
    }

    /**
     * Decode an integer.
     *
     * @param header
     *            header block
     * @param n
     *            number of bits to prefix an integer
     * @return value of integer
     */
    public static int decodeInteger(FrameBuffer header, int n) {
	int mask = (1 << n) - 1;
	int bit = header.readByte() & 0xff;
	int I = bit & mask;
	if (I < mask) {
	    return I;
	} else {
	    int i = 0;
	    do {
		bit = header.readByte() & 0xff;
		// Rejects shifts past 28 bits and any addition that would overflow an int.
		if (i > 28 || (bit & 127) > ((Integer.MAX_VALUE - I) >> i))
		    throw new Http2ProtocolException(
			    9,
			    "COMPRESSION_ERROR: Received header block contains an integer that exceeds the supported range");
		I = I + ((bit & 127) << i);
		i = i + 7;
	    } while ((bit & 128) == 128);
	    return I;
	}
    }

    /**
     * Encode a list of header fields using HPACK
     *
     * @param headers
     *            a vector of headerField
     * @param ht
     *            a hpack table
     * @return a byte array containing encoded headers
     */
    public static byte[] encodeHeaders(boolean useHuffmanCode, Vector headers, HpackTable ht,
	    String sensitive) {
	String[] sensitiveSplit = new String[0];
	// Names listed in the comma-separated sensitive string are sent never-indexed and kept out of
	// the table.
	if (sensitive.length() > 0)
	    sensitiveSplit = StringHelper.split(sensitive, ",", true);
	FrameBuffer headerBlock = new FrameBuffer();
	for (int i = 0; i < headers.size(); i++) {
	    byte bit = 0;
	    int I;
	    byte[] temp;
	    String name = ((HeaderField) headers.get(i)).getName().toLowerCase();
	    String value = ((HeaderField) headers.get(i)).getValue();
	    for (int j = 0; j < sensitiveSplit.length; j++) {
		if (name.equalsIgnoreCase(sensitiveSplit[j])) {
		    bit = 1;
		    break;
		}
	    }
	    // exact match
	    int index = ht.indexOf(new HeaderField(name, value));
	    if (index != -1) {
		// indexed representation
		temp = HeadersFrame.encodeInteger(index, 7);
		// set the first bit
		temp[0] = (byte) (temp[0] | 0x80);
		// add tmp
		headerBlock.write(temp);
	    } else {
		index = ht.indexOfName(name);
		if (index != -1) {
		    if (bit == 1) {
			/*
			 * literal header field without indexing - never indexed
			 * representation
			 */
			temp = HeadersFrame.encodeInteger(index, 4);
			temp[0] = (byte) (temp[0] & 0x0F | 0x10);
		    } else {
			/*
			 * literal header field with incremental indexing -
			 * indexed name
			 */
			temp = HeadersFrame.encodeInteger(index, 6);
			temp[0] = (byte) (temp[0] | 0x40);
		    }
		    // add tmp
		    headerBlock.write(temp);
		} else {
		    if (bit == 1) {
			// literal header field without indexing - never indexed
			// representation
			headerBlock.put((byte) 0x10);
		    } else {
			// literal header field with incremental indexing -
			// literal name
			headerBlock.put((byte) 0x40);
		    }
		    if (useHuffmanCode) {
			// string literal repr. with huffman code
			// encode the length of header name with 7-bit prefix
			temp = BitStringCodec.encode(name);
			int len = temp.length;
			byte[] lens = HeadersFrame.encodeInteger(len, 7);
			lens[0] = (byte) (lens[0] | 0x80);
			headerBlock.write(lens);
			headerBlock.writeRange(temp, 0, len);
		    } else {
			// string literal repr. without huffman code
			// Add length
			headerBlock.write(HeadersFrame.encodeInteger(name.length(), 7));
			headerBlock.write(StringHelper.getBytes(name));
		    }
		}
		// handle value
		if (useHuffmanCode) {
		    temp = BitStringCodec.encode(value);
		    int len = temp.length;
		    byte[] lens = HeadersFrame.encodeInteger(len, 7);
		    lens[0] = (byte) (lens[0] | 0x80);
		    // add lengths
		    headerBlock.write(lens);
		    // add value
		    headerBlock.writeRange(temp, 0, len);
		} else {
		    // string literal repr. without huffman code
		    // value length
		    headerBlock.write(HeadersFrame.encodeInteger(value.length(), 7));
		    // add value
		    headerBlock.write(StringHelper.getBytes(value));
		}
		if (bit == 0) {
		    ht.add(name, value);
		    // The encoder table is always capped at 4096 octets no matter what the peer has
		    // advertised.
		    int max = 4096;
		    ht.resize(max);
		}
	    }
	}
	return headerBlock.toByteArray();
    }

    /**
     * Decode a string literal, huffman encoded or not
     *
     * @param header
     *            header block
     * @return a decoded string
     */
    private static String decodeString(FrameBuffer header) {
	// The Huffman bit is read with peek before decodeInteger consumes that byte.
	byte bit = header.peek(header.position());
	boolean binary = (bit & 0x80) == 0x80;
	int len = HeadersFrame.decodeInteger(header, 7);
	if (binary) {
	    return BitStringCodec.decode(header.readBytes(len));
	} else {
	    return StringHelper.newString(header.readBytes(len));
	}
    }

    /**
     * Decode a list of header fields using HPACK
     *
     * @param headerBlockFragment
     *            header block
     * @param owner
     *            stream owning the header tables
     * @return a vector of headerField
     */
    public static Vector decodeHeaders(byte[] headerBlockFragment, int offset,
	    int arrayEnd, Http2Stream owner) {
	HpackTable ht = owner.getConnection().getDecoderTable();
	Vector headers = new Vector();
	String name;
	String value;
	FrameBuffer header = new FrameBuffer(headerBlockFragment);
	// The loop stops at arrayEnd; offset only shifts the compared position and does not move where
	// reading starts.
	while ((header.position() + offset) < arrayEnd) {
	    name = "";
	    value = "";
	    byte b = header.peek(header.position());
	    if ((b & 0x80) == 0x80) {
		// indexed representation
		int index = HeadersFrame.decodeInteger(header, 7);
		name = ht.get(index).getName();
		value = ht.get(index).getValue();
	    } else if ((b & 0x40) == 0x40) {
		// literal header field with incremental indexing
		// indexed name
		if (b != (byte) 0x40) {
		    int index = HeadersFrame.decodeInteger(header, 6);
		    name = ht.get(index).getName();
		} else {
		    // name is not indexed - skip the prefix byte and read the name
		    header.readByte();
		    name = HeadersFrame.decodeString(header);
		}
		// read value
		value = HeadersFrame.decodeString(header);
		ht.add(name, value);
	    } else if ((b & 0xF0) == 0x10) {
		// literal header field without indexing - never indexed
		// representation
		// indexed name
		if (b != (byte) 0x10) {
		    int index = HeadersFrame.decodeInteger(header, 4);
		    name = ht.get(index).getName();
		} else {
		    // name is not indexed - skip the prefix byte and read the name
		    header.readByte();
		    name = HeadersFrame.decodeString(header);
		}
		// read value
		value = HeadersFrame.decodeString(header);
	    } else if ((b & 0x0F) == b) {
		// literal header field without indexing
		// indexed name
		if (b != (byte) 0) {
		    int index = HeadersFrame.decodeInteger(header, 4);
		    name = ht.get(index).getName();
		} else {
		    // name is not indexed - skip the prefix byte and read the name
		    header.readByte();
		    name = HeadersFrame.decodeString(header);
		}
		// read value
		value = HeadersFrame.decodeString(header);
	    } else if ((b & 0x20) == 0x20) {
		// maximum table size signal, change the table size locally
		int tableSize = HeadersFrame.decodeInteger(header, 5);
		// A size update larger than the setting is a compression error; a size update adds no
		// header to the list.
		if (tableSize > owner.getConnection().getHeaderTableSize())
		    throw new Http2ProtocolException(
			    9,
			    "COMPRESSION_ERROR: Received dynamic table size update exceeds SETTINGS_HEADER_TABLE_SIZE");
		ht.resize(tableSize);
		owner.getConnection().log("HTTP/2 Headers frame received. SETTINGS_HEADER_TABLE_SIZE : " + tableSize
			+ ".", "Info");
		continue;
	    }
	    headers.add(new HeaderField(name, value));
	}
	return headers;
    }

}
