/*
 * Stores a text as a private UTF-8 byte array and decodes or checks it through TextCodec only when
 * asked.
 */
package AlveLio;

import java.nio.charset.StandardCharsets;

/**
 * Immutable UTF-8 bytes of a text, decoded on request.
 */
class ByteText {

    private final byte[] bytes;

    private ByteText(byte[] bytes) {
	this.bytes = bytes;
    }

    public static ByteText fromString(String s) {
	return new ByteText(s.getBytes(StandardCharsets.UTF_8));
    }

    public static ByteText fromBytes(byte[] b) {
	// The clone means later changes to the caller's array cannot alter this value.
	return new ByteText(b.clone());
    }

    public String asString() {
	return TextCodec.decode(bytes);
    }

    public boolean isValidText() {
	return TextCodec.isValid(bytes);
    }
}
