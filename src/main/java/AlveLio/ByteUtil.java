package AlveLio;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte and text helpers of the virtual file records, one byte per character (ISO-8859-1).
 */
class ByteUtil {

    private ByteUtil() {
    }

    /**
     * ISO-8859-1 maps each byte 0 to 255 to the character of the same code, so text and bytes
     * convert back unchanged.
     */
    public static String readString(byte[] b, int off, int len) {
	return new String(b, off, len, StandardCharsets.ISO_8859_1);
    }

    public static String toText(byte[] b) {
	return new String(b, StandardCharsets.ISO_8859_1);
    }

    public static byte[] subArray(byte[] b, int off, int len) {
	// Example: subArray({1, 2, 3}, 1, 2) gives {2, 3}; past the end the copy is padded with zeros.
	return Arrays.copyOfRange(b, off, off + len);
    }

    public static byte[] getBytes(String s) {
	// A character above 255 is written as '?'.
	return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
