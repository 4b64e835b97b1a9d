/*
 * Unit tests for small shared helpers: digest-name normalization, a byte-array blob with 1-based
 * positions, little-endian decoding in StreamReader through an in-memory subclass, and default
 * handling in TypedParameter. Each test builds its own objects, so no state passes between tests.
 */
package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class FoundationJobsTest {

    @Test
    void digestNamesAreNormalized() {
        // Upper case without the hyphen maps to the lower-case hyphenated name, and a dotted
        // identifier is accepted too. Null maps to an empty string instead of failing, while an
        // unknown name throws with a fixed code and message.
        assertEquals("sha-256", StringHelper.normalizeDigestAlgorithm("SHA256"));
        assertEquals("md5", StringHelper.normalizeDigestAlgorithm("1.2.840.113549.2.5"));
        assertEquals("", StringHelper.normalizeDigestAlgorithm(null));
        CryptoException e = assertThrows(CryptoException.class, () -> StringHelper.normalizeDigestAlgorithm("x"));
        assertEquals(1099, e.getCode());
        assertEquals("Unsupported hash algorithm.", e.getMessage());
    }

    @Test
    void byteArrayBlobReadsRangesAndRejectsOthers() throws Exception {
        ByteArrayBlob blob = new ByteArrayBlob(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        assertEquals(10, blob.length());
        // Positions are 1-based, so getBytes(2, 3) starts at the second byte and takes three,
        // giving {2, 3, 4}.
        assertArrayEquals(new byte[] {2, 3, 4}, blob.getBytes(2, 3));
        try (InputStream in = blob.getBinaryStream(9, 2)) {
            assertArrayEquals(new byte[] {9, 10}, in.readAllBytes());
        }
        // A range from 5 of length 7 would end at byte 11, past the 10-byte array, so it is
        // rejected. Position 0 falls below the 1-based start.
        assertEquals("Length out of range: The 'length' must be less than 10.",
                assertThrows(SQLException.class, () -> blob.getBytes(5, 7)).getMessage());
        assertEquals("Index out of range: The 'pos' must be between 1 and 10.",
                assertThrows(SQLException.class, () -> blob.getBytes(0, 1)).getMessage());
        assertEquals("position() is not supported.",
                assertThrows(SQLException.class, () -> blob.position(new byte[] {1}, 1)).getMessage());
    }

    /** A reader over a byte array, as callers subclass StreamReader. */
    static class ArrayReader extends StreamReader {
        private final ByteArrayInputStream in;

        ArrayReader(int... bytes) {
            byte[] b = new byte[bytes.length];
            for (int i = 0; i < b.length; i++)
                b[i] = (byte) bytes[i];
            in = new ByteArrayInputStream(b);
        }

        public int readByte() {
            return in.read();
        }

        public boolean isAtEnd() {
            // For a ByteArrayInputStream, available() is exactly the number of bytes left, so this
            // reports the end only after every byte has been read.
            return in.available() == 0;
        }

        public int readRaw(byte[] b, int off, int len) {
            return in.read(b, off, len);
        }
    }

    @Test
    void streamReaderReadsLittleEndian() throws IOException {
        // The low byte comes first. 0x34, 0x12 reads as 0x1234 = 4660, and 0x78 56 34 12 reads as
        // 0x12345678 = 305419896.
        assertEquals(4660, new ArrayReader(0x34, 0x12).readUnsignedShort());
        assertEquals(305419896, new ArrayReader(0x78, 0x56, 0x34, 0x12).readInt());
        assertEquals("hello", new ArrayReader('h', 'e', 'l', 'l', 'o').readString(5, StandardCharsets.UTF_8));
        // Read in reverse, the eight bytes give 0x3FF0000000000000, the IEEE 754 bit pattern of
        // 1.0.
        assertEquals(1.0, StreamReader.readDouble(new byte[] {0, 0, 0, 0, 0, 0, (byte) 0xF0, 0x3F}));
    }

    @Test
    void typedParameterShowsWildcardAndKeepsDefault() {
        TypedParameter p = new TypedParameter("rows", "r", "Row count", Integer.class, null, 10, true);
        assertEquals("r*", p.getDisplayName());
        assertEquals(10, p.getValue());
        // Setting null falls back to the default of 10 given at construction rather than clearing
        // the value.
        p.setValue(null);
        assertEquals(10, p.getValue());
    }
}
