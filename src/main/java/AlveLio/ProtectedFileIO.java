package AlveLio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Static methods to read/write text to/from files using varying
 * levels of file protection. All files except public ones start
 * with an 8 byte header: a '\0' byte, the text "RSBENC", then a
 * '\0' byte.
 */
public class ProtectedFileIO {

	/**
	 * Eight-byte marker written before protected content, as described in the class comment above.
	 */
	public static final byte[] FILE_HEADER = new byte[] { 0, 82, 83, 66, 69, 78, 67, 0 };
	private static final Object LOCK = new Object();

	// Checks whether a given file starts with the protection header.
	public static boolean isProtectedFile(String fileName) throws AppException {

		InputStream is = null;
		try {
			is = new FileInputStream(fileName);
			byte[] header = new byte[FILE_HEADER.length];

			// read may return fewer bytes than asked, so the loop keeps reading until the header
			// is full or the stream ends.
			int length = 0, offset = 0;
			do {
				try {
					length = is.read(header, offset, FILE_HEADER.length - offset);
				} catch (Exception ex) {
					throw ErrorUtil.wrap(ex, ErrorCategory.RSB);
				}
				offset += length;
			} while (offset < FILE_HEADER.length && length > 0);
			// A file shorter than the header cannot be protected.
			if (length <= 0 && offset < FILE_HEADER.length) {
				// The inputstream is emtpy or smaller than
				// FILE_HEADER.length, don't read further.
				return false;
			} else {
				for (int i = 0; i < header.length; i++) {
					if (FILE_HEADER[i] != header[i]) {
						return false;
					}
				}
			}

		} catch (Exception ex) {
			throw ErrorUtil.wrap(ex, ErrorCategory.RSB);

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
		return true;
	}

	/**
	 * Level 0 uses the basic key, level 1 the strong key, level 2 is plain. For protected levels
	 * the header is skipped first so the decoder never sees it.
	 */
	private static InputStream wrapInput(InputStream is, ProtectionSettings prot, int level) throws AppException {

		if (level != 2) {
			try {
				is.skip(FILE_HEADER.length);
			} catch (Exception ex) {
				throw ErrorUtil.wrap(ex, ErrorCategory.RSB);
			}
		}
		switch (level) {
		case 0:
			return new ProtectedInputStream(is, prot.basicKey);
		case 1:
			return new ProtectedInputStream(is, prot.strongKey);
		case 2:
			return new BufferedInputStream(is);
		default:
			throw ErrorUtil.create(ErrorCategory.RSB, "Invalid file protection level");
		}
	}

	/**
	 * Mirror of wrapInput: the header is written before any protected bytes; level 2 gets no
	 * header.
	 */
	private static OutputStream wrapOutput(OutputStream os, ProtectionSettings prot, int level) throws AppException {

		if (level != 2) {
			try {
				os.write(FILE_HEADER, 0, FILE_HEADER.length);
			} catch (Exception ex) {
				throw ErrorUtil.wrap(ex, ErrorCategory.RSB);
			}
		}
		switch (level) {
		case 0:
			return new ProtectedOutputStream(os, prot.basicKey);
		case 1:
			return new ProtectedOutputStream(os, prot.strongKey);
		case 2:
			return new BufferedOutputStream(os);
		default:
			throw ErrorUtil.create(ErrorCategory.RSB, "Invalid file protection level");
		}
	}

	/**
	 * Reads the whole stream as text, using the platform default charset when charsetName is null,
	 * and always closes the stream.
	 */
	public static String readText(InputStream is, String charsetName) throws AppException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8 * 1024];
		InputStreamReader isr = null;
		try {
			if (charsetName == null) {
				isr = new InputStreamReader(is);
			} else {
				isr = new InputStreamReader(is, charsetName);
			}
			int numRead = 0;
			while ((numRead = isr.read(buf, 0, buf.length)) != -1) {
				sb.append(buf, 0, numRead);
			}
		} catch (Exception ex) {
			throw ErrorUtil.wrap(ex, ErrorCategory.RSB);

		} finally {
			try {
				if (isr != null) {
					isr.close();
				} else {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the text and closes the writer, which also closes os.
	 */
	public static void writeText(OutputStream os, String text, String charsetName) throws AppException {
		OutputStreamWriter osw = null;
		try {
			if (charsetName == null) {
				osw = new OutputStreamWriter(os);
			} else {
				osw = new OutputStreamWriter(os, charsetName);
			}
			osw.write(text);
		} catch (Exception ex) {
			throw ErrorUtil.wrap(ex, ErrorCategory.RSB);

		} finally {
			try {
				if (osw != null) {
					osw.close();
				} else {
					os.close();
				}
			} catch (IOException ioe) {
				throw ErrorUtil.wrap(ioe, ErrorCategory.RSB);
			}
		}
	}
	
	/**
	 * The mode is decided by the file, not the caller: unprotected files are read as level 2. A
	 * protected file read while not in private mode fails.
	 */
	public static InputStream openInput(ProtectionSettings prot, String path, int mode) throws AppException {

		try {
			if (!prot.privateMode) {
				mode = 2;
			}

			// Unprotected files are always read in public mode;
			// protected files cannot be read in public mode.
			if (isProtectedFile(path)) {
				if (mode == 2) {
					throw ErrorUtil.create(ErrorCategory.RSB, "Cannot read protected file in public mode");
				}
			} else {
				mode = 2;
			}

			// Get the input stream.
			path = StringHelper.resolvePath(path);
			InputStream is;
			try {
				is = new FileInputStream(path);
			} catch (Exception ex) {
				throw ErrorUtil.create(ErrorCategory.RSB, "Unable to open file for read: " + StringHelper.getMessage(ex));
			}

			// Wrap up the input stream for the given level.
			return wrapInput(is, prot, mode);

		} catch (Exception ex) {
			throw ErrorUtil.wrap(ex, ErrorCategory.RSB);
		}
	}

	public static OutputStream openOutput(ProtectionSettings prot, String path, int mode, boolean append) throws AppException {

		try {
			// Checked before private mode can force level 2, so asking to append at a protected
			// level fails even if public mode would have allowed it.
			if (append && mode != 2) {
				throw ErrorUtil.create(ErrorCategory.RSB, "Cannot append to protected files");
			}
			if (!prot.privateMode) {
				mode = 2;
			}

			// Get the output stream.
			path = StringHelper.resolvePath(path);
			OutputStream os = new FileOutputStream(path, append);

			// Wrap up the output stream for the given level.
			return wrapOutput(os, prot, mode);

		} catch (Exception ex) {
			throw ErrorUtil.wrap(ex, ErrorCategory.RSB);
		}
	}

	/**
	 * Reads text from a file at the given protection level.
	 */
	public static String readFileWithEncoding(ProtectionSettings prot, String path, int mode, String charsetName) throws AppException {
		return readText(openInput(prot, path, mode), charsetName);
	}

	public static void writeFileOptions(ProtectionSettings prot, String text, String path, int mode, boolean append, String charsetName, boolean lineSeparator) throws AppException {

		// A line separator is added only when appending, so that successive appended entries end
		// up on separate lines.
		if (lineSeparator && append) {
			text += StringHelper.getSystemProperty("line.separator", "\r\n");
		}

		writeText(openOutput(prot, path, mode, append), text, charsetName);
	}

	/**
	 * Reads text from a file at the given protection level.
	 */
	public static String readFile(ProtectionSettings prot, String path, int mode) throws AppException {
		return readFileWithEncoding(prot, path, mode, "utf-8");
	}

	/**
	 * Writes text to a file at the given protection level.
	 */
	public static void writeFile(ProtectionSettings prot, String text, String path, int mode, boolean append) throws AppException {
		writeFileOptions(prot, text, path, mode, append, "utf-8", true);
	}

	/**
	 * Writes text to a file at the given protection level.
	 */
	public static void writeFileEncoded(ProtectionSettings prot, String text, String path, int mode, boolean append, String charsetName) throws AppException {
		writeFileOptions(prot, text, path, mode, append, charsetName, true);
	}

	/**
	 * Writes text to a file at the given protection level.
	 */
	public static void writeFileUtf8(ProtectionSettings prot, String text, String path, int mode, boolean append) throws AppException {
		writeFileEncoded(prot, text, path, mode, append, "utf-8");
	}
}
