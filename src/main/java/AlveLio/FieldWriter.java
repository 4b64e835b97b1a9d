package AlveLio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the fixed-width fields of virtual file records: text left-justified and space-padded,
 * numbers zero-padded, both in single-byte ISO-8859-1.
 */
class FieldWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final boolean strict;

    /** When strict, a value longer than its field throws; otherwise it is cut to the width. */
    public FieldWriter(boolean strict) {
	this.strict = strict;
    }

    public void writeField(String value, int width, String label) {
	// null is written as an empty field, i.e. width spaces.
	String v = value == null ? "" : value;
	// Length counts chars. A char outside ISO-8859-1 is written as one '?' byte, so the field
	// keeps its width in bytes.
	if (v.length() > width) {
	    if (strict)
		throw new IllegalArgumentException(label + " is longer than " + width + " characters: " + v);
	    // When not strict, text is cut from the right: "ABCDE" in width 3 gives "ABC".
	    v = v.substring(0, width);
	}
	writeString(v);
	// Padding goes on the right, so text is left-justified.
	for (int i = v.length(); i < width; i++)
	    out.write(' ');
    }

    public void writeNumber(int value, int width, String label) {
	String v = String.valueOf(value);
	// Negative or too-long numbers throw even when not strict. For example, 42 in width 5 gives
	// "00042".
	if (value < 0 || v.length() > width)
	    throw new IllegalArgumentException(label + " does not fit in " + width + " digits: " + value);
	for (int i = v.length(); i < width; i++)
	    out.write('0');
	writeString(v);
    }

    public void writeString(String value) {
	writeBytes(value.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void writeByte(int b) {
	// Only the low 8 bits of b are written.
	out.write(b);
    }

    public void writeBytes(byte[] b) {
	out.write(b, 0, b.length);
    }

    public byte[] toByteArray() {
	return out.toByteArray();
    }

    /** Two bytes, high byte first, as 0..65535: 01 02 gives 258. */
    public static int toUnsignedShort(byte hi, byte lo) {
	// & 0xFF undoes sign extension; otherwise byte FF would count as -1. For example, FF 01 gives
	// 65281.
	return (hi & 0xFF) << 8 | lo & 0xFF;
    }
}
