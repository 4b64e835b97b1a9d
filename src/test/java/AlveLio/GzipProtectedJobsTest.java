/*
 * Tests GzipDecompressor and ProtectedFileIO against files written into a JUnit temporary
 * directory. The gzip tests build archives byte by byte with member(), so every header field,
 * name, comment and trailer is known exactly. They then drive the decompressor through
 * setArchiveFile or setArchiveStream, readInfo, decompress and config lookups. The protection
 * tests write text at each level and check both the raw bytes on disk and the text read back under
 * matching and mismatching settings.
 */
package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GzipProtectedJobsTest {

	@TempDir
	Path dir;

	/** One gzip member as the gzip tool writes it, with optional FNAME and FCOMMENT. */
	private static byte[] member(String name, String comment, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// In the gzip format, flag bit 8 announces a zero-terminated file name after the fixed
		// header, and bit 16 announces a zero-terminated comment, written in that order.
		int flags = (name != null ? 8 : 0) | (comment != null ? 16 : 0);
		// This is the ten-byte fixed header: the magic bytes, the deflate method, the flags, then
		// a four-byte little-endian modification time of 0x5e53f100 seconds, then two more bytes.
		out.writeBytes(new byte[] { 0x1f, (byte) 0x8b, 8, (byte) flags, 0x00, (byte) 0xf1, 0x53, 0x5e, 0, 3 });
		if (name != null) {
			out.writeBytes((name + "\0").getBytes(StandardCharsets.ISO_8859_1));
		}
		if (comment != null) {
			out.writeBytes((comment + "\0").getBytes(StandardCharsets.ISO_8859_1));
		}
		// The nowrap flag makes the deflater emit raw deflate data with no zlib header or
		// checksum, which is the form a gzip member body takes.
		Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		d.setInput(data);
		d.finish();
		byte[] buf = new byte[256];
		// Looping until finished writes output larger than the 256-byte buffer, such as the
		// 20000-character text, in several chunks.
		while (!d.finished()) {
			out.write(buf, 0, d.deflate(buf));
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		// The trailer is the CRC32 followed by the uncompressed length, each written as four
		// little-endian bytes. Each pass shifts to the next byte, and write keeps only the low
		// eight bits.
		for (long v : new long[] { crc.getValue(), data.length }) {
			for (int i = 0; i < 4; i++) {
				out.write((int) (v >> (8 * i)));
			}
		}
		return out.toByteArray();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	void gzipMembersAreWrittenUnderTheirStoredNames() throws Exception {
		Path gz = dir.resolve("m.gz");
		Files.write(gz, concat(member("a.txt", "c1", "hello\n"), member(null, null, "world\n")));
		Path out = dir.resolve("out");
		GzipDecompressor g = new GzipDecompressor(null, null);
		g.setArchiveFile(gz.toString());
		g.setOutputDirectory(out.toString());

		// readInfo exposes the first member's stored name and comment before anything is
		// decompressed.
		g.readInfo();
		assertEquals("a.txt", g.getOutputName());
		assertEquals("c1", g.config("FileComment"));
		g.decompress();
		assertEquals("hello\n", Files.readString(out.resolve("a.txt")));
		// The header's modification time in seconds, multiplied by 1000, becomes the extracted
		// file's last-modified time in milliseconds.
		assertEquals(0x5e53f100L * 1000, out.resolve("a.txt").toFile().lastModified());
		assertEquals("6", g.config("FileDecompressedSize"));

		// Each decompress call handles one member, and hasEntry tells whether another member
		// follows.
		assertTrue(g.hasEntry());
		g.decompress();
		// The second member stores no name, so its output is expected under the archive's base
		// name m with the suffix .1.
		assertEquals("world\n", Files.readString(out.resolve("m.1")));
		assertFalse(g.hasEntry());
		// With no members left, decompress throws, and the file already written is left as it was.
		assertThrows(ComponentException.class, g::decompress);
		assertEquals("world\n", Files.readString(out.resolve("m.1")));
	}

	@Test
	void gzipReadInfoFollowsANewArchiveFile() throws Exception {
		Files.write(dir.resolve("a.gz"), member("a.txt", "c1", "hello\n"));
		Files.write(dir.resolve("b.gz"), member("b.txt", "c2", "hi\n"));
		GzipDecompressor g = new GzipDecompressor(null, null);
		g.setArchiveFile(dir.resolve("a.gz").toString());
		g.readInfo();
		// Reading info again after switching to a second archive must replace every value taken
		// from the first one.
		g.setArchiveFile(dir.resolve("b.gz").toString());
		g.readInfo();
		assertEquals("b.txt", g.getOutputName());
		assertEquals("c2", g.config("FileComment"));
		assertEquals("3", g.config("FileDecompressedSize"));
	}

	@Test
	void gzipSizeBeforeDecompressingIsTheTrailerSize() throws Exception {
		Files.write(dir.resolve("t.gz"), member("t.txt", null, "x".repeat(20000)));
		GzipDecompressor g = new GzipDecompressor(null, null);
		g.setArchiveFile(dir.resolve("t.gz").toString());
		g.readInfo();
		// 20000 is the trailer's length field, reported without decompressing the member.
		assertEquals("20000", g.config("FileDecompressedSize"));
	}

	@Test
	void gzipEventsReachAProgressSink() throws Exception {
		StringBuilder seen = new StringBuilder();
		ProgressSink sink = new ProgressSink() {
			public void onProgress(long delta) {
				seen.append("+").append(delta);
			}

			public void onStartFile(int index, boolean[] skip) {
				seen.append("start").append(index);
			}

			public void onData(byte[] data, int length, String archive, long processed) {
				seen.append("[").append(new String(data, 0, length, StandardCharsets.UTF_8)).append("]");
			}

			public void onEndFile(int index) {
				seen.append("end").append(index);
			}
		};
		GzipDecompressor g = new GzipDecompressor(sink, null);
		// With WriteToProgressEvent on, data goes to onData instead of a file, so a.txt is never
		// created. The expected trace is start, the two data bytes, a progress delta of 2, then
		// end.
		g.config("WriteToProgressEvent=true");
		g.setArchiveStream(new ByteArrayInputStream(member("a.txt", null, "hi")));
		g.setOutputDirectory(dir.toString());
		g.decompress();
		assertEquals("start0[hi]+2end0", seen.toString());
		assertFalse(new File(dir.toFile(), "a.txt").exists());
	}

	@Test
	void gzipModeOneCopiesTheBytes() throws Exception {
		Files.write(dir.resolve("d.Z"), new byte[] { 1, 2, 3 });
		GzipDecompressor g = new GzipDecompressor(null, null);
		// Mode 1 copies the input unchanged, and the output name drops the .Z extension of d.Z.
		g.setMode(1);
		g.setArchiveFile(dir.resolve("d.Z").toString());
		g.setOutputDirectory(dir.toString());
		g.decompress();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dir.resolve("d")));
	}

	@Test
	void gzipModeOneCopiesAStream() throws Exception {
		GzipDecompressor g = new GzipDecompressor(null, null);
		g.setMode(1);
		g.setArchiveStream(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		g.setOutputDirectory(dir.toString());
		g.decompress();
		// A stream has no file name to derive from, so the copy is expected as temp.uncompressed.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dir.resolve("temp.uncompressed")));
	}

	@Test
	void gzipErrors() throws Exception {
		// Neither a file nor a stream was set, so decompress fails with code 119.
		ComponentException e = assertThrows(ComponentException.class, () -> new GzipDecompressor(null, null).decompress());
		assertEquals(119, e.getCode());
		assertEquals("A valid archive stream or filename must be specified.", e.getMessage());

		byte[] bad = member("a.txt", null, "hello");
		// length - 8 is the first byte of the trailer's CRC32. Flipping one bit there makes the
		// check fail even though the deflate data still inflates.
		bad[bad.length - 8] ^= 1;
		Files.write(dir.resolve("bad.gz"), bad);
		Files.writeString(dir.resolve("plain.gz"), "not gzip");
		for (String name : new String[] { "bad.gz", "plain.gz" }) {
			GzipDecompressor g = new GzipDecompressor(null, null);
			g.setArchiveFile(dir.resolve(name).toString());
			g.setOutputDirectory(dir.resolve("out").toString());
			assertThrows(ComponentException.class, g::decompress, name);
		}
	}

	@Test
	void gzipDecompressAgainAfterAFailure() throws Exception {
		Files.write(dir.resolve("a.gz"), member("a.txt", null, "hello\n"));
		// An ordinary file where the output directory should be makes the first decompress fail.
		// The second call, with a real directory, must then succeed, so a failure cannot leave the
		// decompressor stuck.
		Files.writeString(dir.resolve("blocked"), "");
		GzipDecompressor g = new GzipDecompressor(null, null);
		g.setArchiveFile(dir.resolve("a.gz").toString());
		g.setOutputDirectory(dir.resolve("blocked").toString());
		assertThrows(ComponentException.class, g::decompress);
		g.setOutputDirectory(dir.toString());
		g.decompress();
		assertEquals("hello\n", Files.readString(dir.resolve("a.txt")));
	}

	private static ProtectionSettings settings(boolean privateMode, String basicKey) {
		ProtectionSettings s = new ProtectionSettings();
		s.privateMode = privateMode;
		s.basicKey = basicKey;
		s.strongKey = "strong key";
		return s;
	}

	@Test
	void protectedFilesReadBackOnlyWithTheirKey() throws Exception {
		ProtectionSettings s = settings(true, "basic key");
		// Levels 0 and 1 are expected to produce files that start with FILE_HEADER and hide the
		// text, while level 2 writes plain text. Every level reads back the same string, including
		// the non-ASCII é.
		for (int level = 0; level <= 2; level++) {
			String p = dir.resolve("p" + level).toString();
			ProtectedFileIO.writeFile(s, "héllo", p, level, false);
			byte[] bytes = Files.readAllBytes(Path.of(p));
			assertEquals(level != 2, ProtectedFileIO.isProtectedFile(p));
			assertEquals(level != 2, Arrays.equals(ProtectedFileIO.FILE_HEADER, Arrays.copyOf(bytes, 8)));
			assertEquals(level != 2, !new String(bytes, StandardCharsets.UTF_8).contains("llo"));
			assertEquals("héllo", ProtectedFileIO.readFile(s, p, level));
		}
		String p0 = dir.resolve("p0").toString();
		// The level-0 file cannot be read under a different basic key, and the level-1 file cannot
		// be read as level 0.
		assertThrows(AppException.class, () -> ProtectedFileIO.readFile(settings(true, "other key"), p0, 0));
		assertThrows(AppException.class, () -> ProtectedFileIO.readFile(s, dir.resolve("p1").toString(), 0));
	}

	@Test
	void publicModeKeepsFilesPlain() throws Exception {
		ProtectionSettings pub = settings(false, "basic key");
		String p = dir.resolve("plain").toString();
		ProtectedFileIO.writeFile(pub, "text", p, 0, false);
		assertFalse(ProtectedFileIO.isProtectedFile(p));
		assertEquals("text", ProtectedFileIO.readFile(pub, p, 0));

		String q = dir.resolve("protected").toString();
		ProtectedFileIO.writeFile(settings(true, "basic key"), "secret", q, 0, false);
		// Public mode reads plain files but refuses a protected one, and it also refuses to append
		// to a protected file.
		AppException e = assertThrows(AppException.class, () -> ProtectedFileIO.readFile(pub, q, 0));
		assertEquals("Cannot read protected file in public mode", e.getMessage());
		e = assertThrows(AppException.class, () -> ProtectedFileIO.writeFile(pub, "x", q, 0, true));
		assertEquals("Cannot append to protected files", e.getMessage());
	}

	@Test
	void protectedWriteReportsAFailedFlush() {
		// Every write throws, as on a full disk, and writeText is expected to turn that
		// IOException into an AppException.
		OutputStream full = new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("No space left on device");
			}
		};
		assertThrows(AppException.class, () -> ProtectedFileIO.writeText(full, "text", "utf-8"));
	}
}
