/*
 * Checks binary protocol coders against fixed byte vectors written as hex. It covers HPACK integer
 * and header-block coding with Huffman strings, sensitive fields and table size updates, HTTP/2
 * HEADERS and control frames, and an HTTP/3 GOAWAY frame. It also covers virtual file header
 * records and LazyStringList's mixing of strings, text wrappers and raw bytes.
 */
package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class BinaryJobsTest {

    private static byte[] hex(String s) {
	return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    private static String hex(byte[] b) {
	return HexFormat.of().formatHex(b);
    }

    private static Vector<HeaderField> fields(String... nv) {
	Vector<HeaderField> v = new Vector<>();
	for (int i = 0; i < nv.length; i += 2)
	    v.add(new HeaderField(nv[i], nv[i + 1]));
	return v;
    }

    /** RFC 7541 C.3.1-C.3.3 (and C.4 with the same fields): requests on one connection. */
    private static final String[][] REQUESTS = {
	    { ":method", "GET", ":scheme", "http", ":path", "/", ":authority", "www.example.com" },
	    { ":method", "GET", ":scheme", "http", ":path", "/", ":authority", "www.example.com", "cache-control", "no-cache" },
	    { ":method", "GET", ":scheme", "https", ":path", "/index.html", ":authority", "www.example.com", "custom-key", "custom-value" } };

    @Test
    void hpackIntegers() {
	// 1337 does not fit a 5-bit prefix, so the prefix is filled with 31, leaving 1306. That goes
	// out as 1306 mod 128 = 26 with the continuation bit (154), then 1306 / 128 = 10. A value of
	// 10 is under 31 and fits in one byte.
	assertArrayEquals(new byte[] { 31, (byte) 154, 10 }, HeadersFrame.encodeInteger(1337, 5));
	assertArrayEquals(new byte[] { 10 }, HeadersFrame.encodeInteger(10, 5));
	// Decoding reverses this: 31 from the full prefix, plus 0xe1 without its continuation bit
	// (97), plus 0x1f × 128 (3968), gives 4096.
	assertEquals(4096, HeadersFrame.decodeInteger(new FrameBuffer(hex("3f e1 1f")), 5));
	// The last byte alone contributes 15 × 2^28, which is more than an int holds, so decoding
	// fails with HTTP/2 error code 9, COMPRESSION_ERROR.
	Http2ProtocolException e = assertThrows(Http2ProtocolException.class,
		() -> HeadersFrame.decodeInteger(new FrameBuffer(hex("7f ff ff ff ff 0f")), 7));
	assertEquals(9, e.getErrorCode());
    }

    private static void checkBlocks(boolean huffman, String... expected) {
	// One encoder connection and one decoder stream serve all three requests, so later blocks
	// refer to entries that earlier blocks added to the dynamic tables.
	Http2Connection enc = new Http2Connection();
	Http2Stream dec = new Http2Stream(new Http2Connection());
	for (int i = 0; i < expected.length; i++) {
	    byte[] block = HeadersFrame.encodeHeaders(huffman, fields(REQUESTS[i]), enc.getEncoderTable(), "");
	    assertEquals(expected[i], hex(block), "request " + i);
	    assertEquals(fields(REQUESTS[i]), HeadersFrame.decodeHeaders(block, 0, block.length, dec));
	}
	// Each entry counts as name length plus value length plus 32, giving 164 in all. Index 62, the
	// first after the 61 static entries, is the newest entry.
	assertEquals(164, dec.getConnection().getDecoderTable().size());
	assertEquals(new HeaderField("custom-key", "custom-value"), dec.getConnection().getDecoderTable().get(62));
    }

    @Test
    void hpackHeaderBlocksFollowRfc7541() {
	checkBlocks(false, "828684410f7777772e6578616d706c652e636f6d", "828684be58086e6f2d6361636865",
		"828785bf400a637573746f6d2d6b65790c637573746f6d2d76616c7565");
	checkBlocks(true, "828684418cf1e3c2e5f23a6ba0ab90f4ff", "828684be5886a8eb10649cbf",
		"828785bf408825a849e95ba97d7f8925a849e95bb8e8b4bf");
    }

    @Test
    void hpackSensitiveNamesAndSizeUpdates() {
	HpackTable t = new HpackTable();
	// Listed names match regardless of case and are sent as never-indexed literals, so neither
	// table gains an entry; decoded names come back lower-cased.
	byte[] block = HeadersFrame.encodeHeaders(false, fields("Authorization", "secret", "password", "x"), t, "authorization,password");
	assertEquals("1f0806736563726574" + "100870617373776f72640178", hex(block));
	assertEquals(0, t.size());
	Http2Stream s = new Http2Stream(new Http2Connection());
	assertEquals(fields("authorization", "secret", "password", "x"), HeadersFrame.decodeHeaders(block, 0, block.length, s));
	assertEquals(0, s.getConnection().getDecoderTable().size());

	// A block holding only a size update to 4096 yields no headers. 4097 (0xe2 carries 98 instead
	// of 97) exceeds the limit and raises error 9.
	assertTrue(HeadersFrame.decodeHeaders(hex("3fe11f"), 0, 3, s).isEmpty());
	Http2ProtocolException e = assertThrows(Http2ProtocolException.class, () -> HeadersFrame.decodeHeaders(hex("3fe21f"), 0, 3, s));
	assertEquals(9, e.getErrorCode());
    }

    @Test
    void hpackSizeUpdateToZeroAndBack() {
	Http2Stream s = new Http2Stream(new Http2Connection());
	assertTrue(HeadersFrame.decodeHeaders(hex("20 3f e1 1f"), 0, 4, s).isEmpty());
	HeadersFrame.decodeHeaders(hex("40 01 61 01 62"), 0, 5, s);
	// The literal added one entry with name a and value b: 1 + 1 + 32 = 34.
	assertEquals(34, s.getConnection().getDecoderTable().size());
	// The leading update sets the maximum to 0, so the two incrementally indexed literals after it
	// cannot stay in the table, and it ends empty.
	HeadersFrame.decodeHeaders(hex("20 40 01 61 01 62 40 01 61 01 62"), 0, 11, s);
	assertEquals(0, s.getConnection().getDecoderTable().size());
    }

    @Test
    void headersFrameSerializeAndParse() {
	Http2Stream s = new Http2Stream(new Http2Connection());
	s.headers = fields(REQUESTS[0]);
	HeadersFrame f = new HeadersFrame(s);
	f.setStreamId(1);
	f.markEndHeaders();
	f.markEndStream();
	// The 9-byte frame header gives payload length 17, type 1, flags 0x05 for end of stream and
	// end of headers, and stream 1. The payload is the Huffman block of the first request.
	assertEquals("000011010500000001828684418cf1e3c2e5f23a6ba0ab90f4ff", hex(f.serialize()));

	HeadersFrame in = new HeadersFrame(new Http2Stream(new Http2Connection()));
	// Flags 0x0d add padding to end of stream and end of headers. The payload is a pad length of
	// 2, the block byte 82, then the two pad bytes.
	in.parse(hex("00 00 04 01 0d 00 00 00 01 02 82 00 00"));
	assertEquals(fields(":method", "GET"), in.getHeaders());
	assertTrue(in.isEndStream() && in.isEndHeaders() && !in.isPriority());
	HeadersFrame pri = new HeadersFrame(new Http2Stream(new Http2Connection()));
	// Flags 0x24 set priority and end of headers, and five priority bytes come before the block.
	pri.parse(hex("00 00 06 01 24 00 00 00 03 00 00 00 01 0f 82"));
	assertTrue(pri.isPriority());
	assertEquals(3, pri.getStreamId());
	assertEquals(fields(":method", "GET"), pri.getHeaders());

	// A padded frame whose pad length of 5 exceeds its 2-byte payload fails with error code 1,
	// PROTOCOL_ERROR.
	Http2ProtocolException e = assertThrows(Http2ProtocolException.class, () -> in.parse(hex("00 00 02 01 08 00 00 00 01 05 82")));
	assertEquals(1, e.getErrorCode());
	assertTrue(HeadersFrame.isHopByHop("Connection", "close"));
	assertFalse(HeadersFrame.isHopByHop("te", "trailers"));
    }

    @Test
    void huffmanCodec() {
	assertEquals("f1e3c2e5f23a6ba0ab90f4ff", hex(BitStringCodec.encode("www.example.com")));
	assertEquals("www.example.com", BitStringCodec.decode(hex("f1e3c2e5f23a6ba0ab90f4ff")));
	assertEquals("6402", hex(BitStringCodec.encode("302")));
	StringBuilder all = new StringBuilder();
	for (char c = 0; c < 256; c++)
	    all.append(c);
	assertEquals(all.toString(), BitStringCodec.decode(BitStringCodec.encode(all.toString())));
    }

    @Test
    void http2ControlFrames() {
	CountMessage w = new CountMessage();
	w.setValue(65535);
	byte[] b = w.serialize();
	// Each frame is its 9-byte header (length, type, flags, stream id) followed by its payload;
	// the expected strings split the two apart.
	assertEquals("000004080000000000" + "0000ffff", hex(b));
	CountMessage w2 = new CountMessage();
	w2.parse(b);
	assertEquals(65535, w2.getValue());

	ProtoWrapper r = new ProtoWrapper();
	r.setVersion(8);
	r.setStreamId(1);
	b = r.serialize();
	assertEquals("000004030000000001" + "00000008", hex(b));
	ProtoWrapper r2 = new ProtoWrapper();
	r2.parse(b);
	assertEquals(8, r2.getVersion());
	assertEquals(1, r2.getStreamId());

	VersionedRecord p = new VersionedRecord();
	assertEquals("000005020000000000" + "0000000000", hex(p.serialize()));
	p.parse(hex("000005020000000003" + "00000001ff"));
	assertEquals("000005020000000003" + "00000001ff", hex(p.serialize()));
    }

    @Test
    void http3Goaway() {
	Http3Frame f = Http3Frame.decode(hex("07 01 04"));
	assertEquals("[Http3.Goaway] Length(1), PushId/StreamId(4)", f.toString());
	f = Http3Frame.decode(hex("07 04 80 00 00 64"));
	assertEquals("[Http3.Goaway] Length(4), PushId/StreamId(100)", f.toString());
	// Re-encoding writes 100 in the two-byte variable-length form, so the frame length shrinks
	// from 4 to 2.
	assertEquals("07024064", hex(f.encode()));
	assertThrows(IllegalArgumentException.class, () -> new GoawayFrame().encode());
    }

    private static String pad(String s, int w) {
	return String.format("%-" + w + "s", s);
    }

    private static final VirtualFileDescriptor D = new VirtualFileDescriptor("INVOICE01", "20240131", "1530450000", "",
	    "ODETTE1", "ORIG1", "AB".getBytes(StandardCharsets.ISO_8859_1));

    @Test
    void virtualFileHeaderRecords() {
	VirtualFileHeader h = new VirtualFileHeader();
	h.copyFrom(D);
	FieldWriter w = new FieldWriter(false);
	h.writeTo(w, 3, null, null, true);
	byte[] e = w.toByteArray();
	// The first 106 bytes are the fixed-width text fields. From byte 106 on come a two-byte length
	// of 2, the bytes of AB, then two zero bytes.
	String text = "E" + pad("INVOICE01", 26) + "   20240131" + "1530450000" + pad("", 8) + pad("ODETTE1", 25) + pad("ORIG1", 25);
	assertEquals(text, new String(e, 0, 106, StandardCharsets.ISO_8859_1));
	assertEquals("000241420000", hex(e).substring(212));
	VirtualFileHeader r = new VirtualFileHeader();
	r.readFromBytes(e, 0, 3);
	assertEquals("INVOICE01|ODETTE1|ORIG1|AB", r.getName() + "|" + r.getDestination() + "|" + r.getOriginator() + "|" + r.getDataString());
	assertEquals("2024-01-31 15:30:45", r.resolve("yyyy-MM-dd HH:mm:ss"));

	// A converter's output becomes the second block and the extra data.
	w = new FieldWriter(false);
	h.writeTo(w, 3, (in, opts) -> opts.contains("IncludeHeaders=false") ? in : null, null, false);
	r.readFromBytes(w.toByteArray(), 0, 3);
	assertArrayEquals(h.toBytes(3), r.getExtraData());
	assertEquals(96, r.getExtraData().length);

	h.setReasonCode(3);
	h.setReasonText("File not found");
	w = new FieldWriter(false);
	h.writeNotification(w, 2, null, null, false);
	assertEquals(145, w.toByteArray().length);
	r.readFromExtendedBytes(w.toByteArray(), 0, 2);
	assertEquals("ORIG1|3|File not found|ODETTE1", r.getCreator() + "|" + r.getReasonCode() + "|" + r.getReasonText() + "|" + r.getDestination());
	w = new FieldWriter(false);
	h.copyFrom(new VirtualFileDescriptor("INVOICE01", "240131", "153045", "", "ODETTE1", "ORIG1", new byte[0]));
	h.writeNotification(w, 1, null, null, false);
	r.readFromExtendedBytes(w.toByteArray(), 0, 1);
	assertEquals("240131 153045|ODETTE1|3|File not found", r.resolve("yyMMdd HHmmss") + "|" + r.getDestination() + "|" + r.getReasonCode() + "|" + r.getReasonText());

	// A 256-byte block (low length byte 0) is read back from "E" and "N" records.
	h.copyFrom(new VirtualFileDescriptor("F", "", "", "", "", "", new byte[256]));
	w = new FieldWriter(false);
	h.writeTo(w, 3, null, null, true);
	r.readFromBytes(w.toByteArray(), 0, 3);
	assertEquals(256, r.getData().length);
	w = new FieldWriter(false);
	h.writeNotification(w, 3, null, null, true);
	r.readFromExtendedBytes(w.toByteArray(), 0, 3);
	assertEquals(256, r.getData().length);
    }

    @Test
    void lazyStringList() {
	LazyStringList l = new LazyStringList();
	l.add("a");
	l.addWrapper(ByteText.fromString("é"));
	List<Object> raw = new ArrayList<>();
	raw.add(new byte[] { (byte) 0xC3, (byte) 0xA9 });
	raw.add(new byte[] { (byte) 0xFF });
	l.addAll(raw);
	// getRaw exposes the stored form. The wrapper stays a ByteText, valid UTF-8 bytes are held as
	// a String, and invalid bytes stay a byte array that reads as U+FFFD.
	assertInstanceOf(ByteText.class, l.getRaw(1));
	assertEquals(List.of("a", "é", "é", "\uFFFD"), l);
	assertInstanceOf(String.class, l.getRaw(2));
	assertInstanceOf(byte[].class, l.getRaw(3));
	assertSame(l.getWrapper(0), l.getWrapper(0));
	assertEquals("a", l.set(0, "z"));
	assertThrows(ClassCastException.class, () -> l.set(0, 5));
	assertThrows(UnsupportedOperationException.class, () -> l.asReadOnly().add("x"));

	assertThrows(UnsupportedOperationException.class, () -> LazyStringList.EMPTY.add("x"));
	assertThrows(UnsupportedOperationException.class, () -> LazyStringList.EMPTY.asReadOnly().add("x"));
    }
}
