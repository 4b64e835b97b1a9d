package AlveLio;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a gzip stream (RFC 1952) one member at a time: hasEntry() reads the next member's
 * header, read() gives that member's inflated bytes and then -1, readTrailer() checks its CRC
 * and size, nextMember() moves on.
 */
class GzipMemberStream extends InputStream {

	/**
	 * Header flag bits of RFC 1952 section 2.3.1.
	 */
	private static final int FHCRC = 2, FEXTRA = 4, FNAME = 8, FCOMMENT = 16;

	private final PushbackInputStream in;
	/**
	 * Nowrap mode reads raw deflate data, because gzip brings its own header and trailer.
	 */
	private final Inflater inflater = new Inflater(true);
	private final CRC32 crc = new CRC32();
	private final byte[] buf = new byte[8192];
	private int bufLength;
	private boolean closeUnderlying = true;
	private boolean headerRead, memberDone, finished;
	private byte[] name = new byte[0], comment = new byte[0];
	private long modifiedTime, size, bytesRead;
	private Charset charset = StandardCharsets.ISO_8859_1;

	GzipMemberStream(InputStream in) {
		// Pushback capacity equals buf, so a whole buffer read past a member's end can be
		// returned.
		this.in = new PushbackInputStream(in, buf.length);
	}

	void setCloseUnderlying(boolean close) {
		closeUnderlying = close;
	}

	/** True when a further member follows; reads its header. */
	boolean hasEntry() {
		if (!headerRead && !finished) {
			try {
				readHeader();
			} catch (IOException ex) {
				// The IOException is wrapped so that hasEntry declares no checked exception.
				throw new ComponentException(ex);
			}
		}
		return !finished;
	}

	/** True once the end of the stream was met where a member could start. */
	boolean isFinished() {
		return finished;
	}

	private void readHeader() throws IOException {
		// End of input where a member could start is a normal end. Any later shortfall throws
		// EOFException.
		int b = in.read();
		if (b == -1) {
			finished = true;
			return;
		}
		bytesRead++;
		if (b != 0x1f || readByte() != 0x8b || readByte() != 8) {
			throw new IOException("Not in GZIP format.");
		}
		int flags = readByte();
		// Header fields are little-endian; the mask keeps the 32-bit seconds unsigned.
		modifiedTime = readInt() & 0xffffffffL;
		readByte(); // XFL
		readByte(); // OS
		if ((flags & FEXTRA) != 0) {
			// The extra field is skipped; its length is two little-endian bytes.
			int length = readByte() | (readByte() << 8);
			for (int i = 0; i < length; i++) {
				readByte();
			}
		}
		name = (flags & FNAME) != 0 ? readZeroTerminated() : new byte[0];
		comment = (flags & FCOMMENT) != 0 ? readZeroTerminated() : new byte[0];
		// The header CRC is skipped, not checked.
		if ((flags & FHCRC) != 0) {
			readByte();
			readByte();
		}
		// Per-member state is reset here, so each member gets its own CRC and size.
		inflater.reset();
		crc.reset();
		size = 0;
		memberDone = false;
		headerRead = true;
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b == -1) {
			throw new EOFException("Unexpected end of GZIP data.");
		}
		bytesRead++;
		return b;
	}

	private int readInt() throws IOException {
		return readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
	}

	private byte[] readZeroTerminated() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = readByte()) != 0) {
			bytes.write(b);
		}
		return bytes.toByteArray();
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (!hasEntry()) {
			throw new EOFException("No further GZIP member.");
		}
		if (memberDone) {
			return -1;
		}
		try {
			while (true) {
				// A result of 0 means either more input is needed or this member's deflate data
				// has ended.
				int n = inflater.inflate(b, off, len);
				if (n > 0) {
					crc.update(b, off, n);
					size += n;
					return n;
				}
				if (inflater.finished()) {
					// Bytes the inflater took but did not use belong to the trailer and any next
					// member. They go back so that readInt and readHeader see them.
					int rest = inflater.getRemaining();
					if (rest > 0) {
						in.unread(buf, bufLength - rest, rest);
						// Keeps bytesRead equal to the compressed bytes really consumed.
						bytesRead -= rest;
					}
					memberDone = true;
					return -1;
				}
				if (inflater.needsDictionary()) {
					throw new IOException("Corrupt GZIP data.");
				}
				if (inflater.needsInput()) {
					bufLength = in.read(buf, 0, buf.length);
					if (bufLength == -1) {
						throw new EOFException("Unexpected end of GZIP data.");
					}
					bytesRead += bufLength;
					inflater.setInput(buf, 0, bufLength);
				}
			}
		} catch (DataFormatException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/** Reads the rest of the member and checks its CRC-32 and size against the trailer. */
	void readTrailer() throws IOException {
		// Draining first leaves the input just past the deflate data, at the trailer.
		byte[] rest = new byte[512];
		while (read(rest, 0, rest.length) != -1) {
		}
		// The trailer holds the CRC-32, then the size modulo 2^32, both little-endian.
		if ((readInt() & 0xffffffffL) != crc.getValue()) {
			throw new IOException("CRC mismatch in GZIP member.");
		}
		// A 5,000,000,000-byte member stores 705,032,704, so only the low 32 bits are compared.
		if ((readInt() & 0xffffffffL) != (size & 0xffffffffL)) {
			throw new IOException("Size mismatch in GZIP member.");
		}
	}

	/** Lets the next hasEntry() read the header of the following member. */
	void nextMember() {
		headerRead = false;
	}

	void setCharset(String charsetName) throws UnsupportedEncodingException {
		if (charsetName != null && !charsetName.isEmpty()) {
			// A null or empty name keeps the current charset.
			if (!Charset.isSupported(charsetName)) {
				throw new UnsupportedEncodingException(charsetName);
			}
			charset = Charset.forName(charsetName);
		}
	}

	/** Uses UTF-8 when the stored name and comment are valid UTF-8. */
	void detectCharset() {
		try {
			// A fresh decoder reports malformed input by throwing, not by replacing it.
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(name));
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(comment));
			charset = StandardCharsets.UTF_8;
		} catch (CharacterCodingException ex) {
			// keep the charset given
		}
	}

	String getFileName() {
		// Defaults to ISO-8859-1, the charset RFC 1952 gives for the name and comment.
		return new String(name, charset);
	}

	String getComment() {
		return new String(comment, charset);
	}

	/** The stored modification time in milliseconds, 0 when not set. */
	long getModifiedTime() {
		// The header stores seconds.
		return modifiedTime * 1000;
	}

	/** Bytes inflated from the current (or last) member. */
	long getUncompressedSize() {
		return size;
	}

	/** Compressed bytes consumed so far. */
	long getBytesRead() {
		return bytesRead;
	}

	@Override
	public void close() throws IOException {
		// Frees the inflater's native memory; after this the stream cannot inflate.
		inflater.end();
		if (closeUnderlying) {
			in.close();
		}
	}
}
