package AlveLio;

/**
 * Converts between strings and bytes using the per-character bit patterns of {@link HuffmanTable}.
 */
public class BitStringCodec {
	/**
	 * Built once after HuffmanTable.build() has run, because that call must precede construction.
	 */
	private static HuffmanTable bitTable;
	
	static {
		HuffmanTable.build();
		bitTable = new HuffmanTable();
	}
	
	// Packs the bit pattern of each known character into bytes; the last byte is padded with ones.
	public static byte[] encode(final String src) {
		DynamicByteArrayOutputStream buffer = new DynamicByteArrayOutputStream();
		int bitCounter = 0;
		byte accumulator = 0;
		for (int q = 0; q < src.length(); ++q) {
			final char c = src.charAt(q);
			// Characters missing from the table are skipped without error.
			final int offset = HuffmanTable.symbols.indexOf(c);
			if (offset < 0) {
				continue;
			}
			final byte[] bits = HuffmanTable.codes.get(offset);
			for (int i = 0; i < bits.length; ++i) {
				if (bits[i] == 1) {
					// Bits fill each byte from the most significant end.
					accumulator |= (byte)(1 << 7 - bitCounter);
				}
				if (++bitCounter == 8) {
					buffer.append(accumulator);
					accumulator = 0;
					bitCounter = 0;
				}
			}
		}
		if (bitCounter != 0) {
			// Remaining low bits are set to 1, e.g. three bits 101 become 10111111.
			for (int j = bitCounter; j < 8; ++j) {
				accumulator |= (byte)(1 << 7 - j);
			}
			buffer.append(accumulator);
		}
		return buffer.getBytes();
	}
	
	public static String decode(final byte[] src) {
		final StringBuffer ret = new StringBuffer();
		DynamicByteArrayOutputStream buffer = new DynamicByteArrayOutputStream();
		for (int q = 0; q < src.length; ++q) {
			for (int i = 0; i < 8; ++i) {
				if ((src[q] & 1 << 7 - i) > 0) {
					buffer.write(1);
				}
				else {
					buffer.write(0);
				}
				// Bits are gathered until the table recognises a full pattern; then the character
				// is appended and collection restarts.
				if (bitTable.match(buffer.getBytes(), ret)) {
					buffer = new DynamicByteArrayOutputStream();
				}
			}
		}
		return ret.toString();
	}
}
