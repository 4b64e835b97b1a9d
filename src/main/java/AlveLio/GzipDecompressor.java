/*
 * Gunzips one gzip member per decompress call from a caller stream, a named file or a byte array,
 * or in mode 1 copies the source bytes unchanged. flOpen lazily builds the shared
 * GzipMemberStream. readInfo loads the member header into fileComment, originalName, outputName
 * and fileTime, and decompress writes or skips the data, reads the trailer and moves to the next
 * member. The stream stays open between calls, so repeated decompress calls while hasEntry is true
 * walk a multi-member archive. A new archive file, an I/O failure or releaseResources drops the
 * stream, so the next call starts again at member 0.
 */
package AlveLio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Decompresses a GZIP archive read from a file, a stream or a byte array.
 */
public class GzipDecompressor extends ComponentBase implements DataHandler {

	/**
	 * Index of the current member, used in generated output names and in start and end events;
	 * reset to 0 when a stream is opened.
	 */
	private int fileIndex = 0;
	/**
	 * True once readInfo has loaded the current member's header; cleared after each member so that
	 * the next header is read.
	 */
	private boolean infoLoaded = false;
	private GzipMemberStream gzipStream = null;

	protected String outputDirectory = "";
	/**
	 * 0 gunzips member by member; 1 copies the source bytes unchanged in copyStream.
	 */
	private int mode = 0;
	private InputStream sourceStream = null;
	private byte[] archiveBytes = null;
	private byte[] extraData = GzipDecompressor.EMPTY_BYTES;
	/**
	 * When set and the header carries no file name, readInfo derives originalName from
	 * suggestOriginalName.
	 */
	private boolean suggestCompressedName = false;
	private String fileComment = "";
	private String originalName = "";
	private String outputName = "";
	private long fileTime = 0;

	public GzipDecompressor(Object listener, Object context) {
		super(context);
		if (listener instanceof ProgressSink) {
			this.progressSink = (ProgressSink) listener;
		}
	}

	@Override
	public void onData(byte[] buff, int pos, int length) {
		// Forwards written data to the data event together with the archive name and the running
		// byte count.
		fireData(buff, length, archiveFile, bytesProcessed);
	}

	public void setOriginalName(String fileName) throws ComponentException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		originalName = normalizeName(fileName);
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String s) throws ComponentException {
		if (state == 2) {
			raiseError(125, "Component is busy.");
		}
		outputName = normalizePath(s);
	}

	public long getDecompressedSize() {
		if (infoLoaded) {
			// An archive file gives the size stored in its last trailer (ISIZE), as gzip -l shows it.
			if (archiveFile.length() > 0) {
				try (RandomAccessFile raf = new RandomAccessFile(archiveFile, "r")) {
					raf.seek(raf.length() - 4);
					return Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
				} catch (IOException e) {
					throw new ComponentException(e);
				}
			}
			// For stream or byte-array input the size comes from the member stream itself.
			return gzipStream.getUncompressedSize();
		} else {
			// Before a header is loaded, this is the length of the output file already written, or
			// -1 when that file does not exist.
			File f = new File(outputDirectory + getOutputName());
			if (f.isFile()) {
				return f.length();
			}
			return -1;
		}
	}

	/**
	 * Values other than 0 and 1 are ignored, leaving the previous mode in place.
	 */
	public void setMode(int i) {
		if (i == 0 || i == 1) {
			mode = i;
		}
	}

	/**
	 * Opens the source only once, trying the caller stream, then the archive file name, then a
	 * non-empty byte array; with none set, gzipStream stays null. A caller stream is closed with
	 * the member stream only when closeStream allows it.
	 */
	private void flOpen() {
		if (gzipStream == null) {
			try {
				if (archiveStream != null) {
					gzipStream = new GzipMemberStream(archiveStream);
					gzipStream.setCloseUnderlying(closeStream);
				} else if (archiveFile.length() > 0) {
					gzipStream = new GzipMemberStream(new FileInputStream(archiveFile));
				} else if (archiveBytes != null && archiveBytes.length > 0) {
					gzipStream = new GzipMemberStream(new ByteArrayInputStream(archiveBytes));
				}
			} catch (IOException ioe) {
				try {
					if (gzipStream != null) {
						gzipStream.close();
					}
				} catch (IOException ignored) {
				}
				throw new ComponentException(ioe);
			}
			// A fresh stream starts at the first member with no header read.
			fileIndex = 0;
			infoLoaded = false;
		}
	}

	public boolean hasEntry() {
		
		// An open failure is swallowed here, so an unreadable source reports no entry instead of
		// throwing.
		try {
			flOpen();
		} catch (ComponentException f) {
			// fall through
		}
		// False when nothing is open or every member is consumed; otherwise the stream reports
		// whether another member follows.
		return !((gzipStream == null || gzipStream.isFinished())) && gzipStream.hasEntry();
	}

	/**
	 * Handles the four keys below and passes any other key to the base class, including a set of
	 * FileDecompressedSize.
	 */
	@Override
	protected String config(ConfigRequest p) throws ComponentException {
		if (p.is("writetoprogressevent")) {
			if (p.isGet()) {
				return isWriteToProgressEvent() + "";
			} else {
				setWriteToProgressEvent(p.getBooleanValue());
			}
			return "";
		} else if (p.is("FileComment")) {
			if (p.isGet()) {
				return fileComment;
			} else {
				fileComment = p.getValue();
			}
			return "";
		} else if (p.is("FileDecompressedSize") && p.isGet()) {
			return getDecompressedSize() + "";
		} else if (p.is("SuggestCompressedName")) {
			if (p.isGet()) {
				return suggestCompressedName + "";
			} else {
				suggestCompressedName = p.getBooleanValue();
			}
			return "";
		}
		return super.config(p);
	}

	@Override
	public void setArchiveFile(String fileName) throws ComponentException {
		super.setArchiveFile(fileName);
		// The new file name replaces any byte array, and the old stream is nulled even if close
		// fails, so the next flOpen reopens from member 0.
		archiveBytes = null;
		infoLoaded = false;
		if (gzipStream != null) {
			try {
				gzipStream.close();
			} catch (IOException ie) {
				throw new ComponentException(ie);
			} finally {
				gzipStream = null;
			}
		}
	}

	public void setOutputDirectory(String s) throws ComponentException {
		outputDirectory = normalizePath(s);
		// A separator is appended when the given path is non-empty and does not already end in '/'
		// or '\', so "out" becomes "out" plus pathSeparator and names can be concatenated
		// directly.
		if (!s.equals("") && !endsWithSeparator(s)) {
			outputDirectory += pathSeparator;
		}
	}

	protected boolean endsWithSeparator(String s) {
		if (s.length() == 0) {
			return false;
		}
		char c = s.charAt(s.length() - 1);

		return (c == '/') || (c == '\\');
	}

	public void decompress() throws ComponentException {
		aborted = false;
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}

		// At least one source must be set: a stream, a non-empty file name or a non-empty byte
		// array.
		if ((archiveStream == null) && archiveFile.equals("") && (archiveBytes == null || archiveBytes.length <= 0)) {
			raiseError(119, "A valid archive stream or filename must be specified.");
		}

		if (mode == 1) {
			copyStream(); // non-seek uncompression
			return;
		}
		
		try {
                    
			bytesProcessed = 0;
			//Determine the compressed size.
			File f = new File(archiveFile);
			// With stream or byte input the file name is empty, so the total is 0.
			totalBytes = f.length();

			flOpen();
                        
			// readInfo returns at once if this member's header is already loaded.
			readInfo();
			state = 3;

			boolean skip [] = new boolean[1];
			// The start-file listener can set skip[0] to skip writing this member; its data is
			// still consumed.
			fireStartFile(fileIndex, skip);

			// skip this file if the start event asked for it
			if (skip[0]) {
				skipEntry(gzipStream, 0);
			} else {
				if (!outputDirectory.equals("")) {
					f = new File(outputDirectory);
					// Creates any missing directories before the member is written.
					f.mkdirs();
				}
				// When writeEntry declines the member, its data is still read off so that the
				// stream reaches the trailer.
				if (!writeEntry((outputDirectory.length() > 0 ? outputDirectory + outputName : outputName), originalName, gzipStream, gzipStream.getModifiedTime(), 0, false, null)) {
					skipEntry(gzipStream, 0); // skip this file
				}
			}
			// On abort the trailer is left unread and fileIndex is not advanced.
			if (!aborted) {
				gzipStream.readTrailer();
				// Reading the trailer and positioning on the next header lets a following hasEntry
				// or decompress call see the next member.
				gzipStream.nextMember();
				fireEndFile(fileIndex++);

				fireProgress(0);
			}
			state = 1;
			// Clearing this makes the next readInfo parse the following member's header.
			infoLoaded = false;
		} catch (Exception e) {
                        // Any failure discards the stream, so a retry restarts at member 0.
                        try {
                            if (gzipStream != null) {
                                gzipStream.close();
                            }
                        } catch (Exception ex) {
                            // ignore error on close
                        }
                        gzipStream = null;
			handleError(e);
                        
		} finally {
			state = 0;
		}
	}

	/**
	 * Drains the stream until read returns no data or the operation is aborted, taking
	 * bytesProcessed from the stream's own count and raising progress after each chunk.
	 */
	private void skipEntry(InputStream is, int totalFiles) throws IOException, ComponentException {
		int c = 0;
		byte[] b = new byte[bufferSize];

		do {
			c = is.read(b, 0, b.length);
			if (c > 0) {
				if (aborted) {
					break;
				}
				bytesProcessed = ((GzipMemberStream) is).getBytesRead();
                                fireProgress(0);
			}
		} while (c > 0);
	}

	/**
	 * Fills the name and comment fields for the current member, or in mode 1 derives them from the
	 * archive name.
	 */
	public void readInfo() throws ComponentException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		if ((archiveStream == null) && archiveFile.equals("") && (archiveBytes == null || archiveBytes.length <= 0)) {
			raiseError(119, "A valid archive filename must be specified.");
		}

		try {
			if (infoLoaded) {
				return;
			} else if (mode == 1) {
				// Mode 1 examples: "logs.Z" gives "logs", "data.bin" gives
				// "data.bin.uncompressed", and a stream or byte array with no file name gives
				// "temp.uncompressed".
				String uncompressedFileName;
				if (archiveFile.equals("")) {
					if (archiveStream == null && (archiveBytes == null || archiveBytes.length <= 0)) {
						return;
					} else {
						uncompressedFileName = "temp.uncompressed";
					}
				} else {
					String fname = getFileName(archiveFile);
					if (fname.endsWith(".Z")) {
						uncompressedFileName = fname.substring(0, fname.lastIndexOf(".Z"));
					} else {
						uncompressedFileName = fname + ".uncompressed";
					}
				}
				originalName = uncompressedFileName;
				outputName = uncompressedFileName;
				infoLoaded = true;
			} else {
				flOpen();
				if (hasEntry()) {
					gzipStream.setCharset(charsetName);
					// The charset is detected from the header only when none was set explicitly.
					if (StringHelper.isEmpty(explicitCharset)) {
						gzipStream.detectCharset();
					}

					fileComment = gzipStream.getComment();
					originalName = gzipStream.getFileName();
					if (StringHelper.isEmpty(originalName) && suggestCompressedName) {
						originalName = suggestOriginalName();
					}
					// outputName is re-derived whenever a member header is read, so a name set
					// before readInfo is replaced.
					outputName = suggestOutputName();
					fileTime = gzipStream.getModifiedTime();
				}
				infoLoaded = true;
			}
		} catch (IOException ioe) {
			// A failure while reading the header closes and drops the stream before the error is
			// rethrown.
			try {
				if (gzipStream != null) {
					gzipStream.close();
				}
			} catch (IOException ignored) {
			}
			gzipStream = null;
			throw new ComponentException(ioe);
		}
	}

	/**
	 * Prefers outputName, else the archive name minus a .gz suffix, else the archive name plus
	 * ".zipped". "data.gz" gives "data", but "x.gz" has only four characters and gives
	 * "x.gz.zipped"; getFileName is applied last.
	 */
	private String suggestOriginalName() {
		String name = archiveFile + ".zipped";
		if (!outputName.equals("")) {
			name = outputName;
		} else if (archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz")) {
			name = archiveFile.substring(0, archiveFile.length() - 3);
		}

		return getFileName(name);
	}

	/**
	 * Prefers the header's originalName, else strips .gz and adds the member index after the first
	 * member, so "data.gz" gives "data", "data.1", "data.2"; otherwise the result is the archive
	 * name plus the index and ".unzipped".
	 */
	private String suggestOutputName() {
		String name = archiveFile + "." + fileIndex + ".unzipped";
		if (!originalName.equals("")) {
			name = originalName;
		} else if (archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz")) {
			name = archiveFile.substring(0, archiveFile.length() - 3) + (fileIndex > 0 ? "." + fileIndex : "");
		}

		return getFileName(name);
	}

	/**
	 * Mode 1 path: copies the raw source bytes to outputDirectory plus outputName with no gunzip
	 * step, loading names through readInfo first.
	 */
	private void copyStream() throws ComponentException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		if ((archiveStream == null) && archiveFile.equals("") && (archiveBytes == null || archiveBytes.length <= 0)) {
			raiseError(119, "A valid archive filename must be specified.");
		}
		if (state != 1) {
			readInfo();
		}

		InputStream is = null;
		OutputStream os = null;
		// A caller stream is closed only if closeStream allows it; streams opened here are always
		// closed.
		boolean closeIs = true;
		try {
			if (archiveStream != null) {
				is = archiveStream;
				closeIs = closeStream;
			} else if (!archiveFile.equals("")) {
				is = new FileInputStream(archiveFile);
			} else {
				is = new ByteArrayInputStream(archiveBytes);
			}
			os = new FileOutputStream(outputDirectory + outputName);
		} catch (IOException e) {
			// is is null only when opening the archive file failed; otherwise the output file
			// could not be created, and the input is closed first.
			if (is == null) {
				throw new ComponentException(119, "Archive file " + archiveFile + " was not found.");
			}
			try {
				if (closeIs) {
					is.close();
				}
			} catch (IOException ignored) {
			}
			throw new ComponentException(e);
		}
		try {
			try {
				// available gives the progress total; when it throws, 0 is passed.
				totalBytes = is.available();
			} catch (Exception e) {
				totalBytes = 0;
			}
			StreamUtil.copy(is, os, progressSink, totalBytes);

		} catch (IOException e) {
			throw new ComponentException(e);

		} finally {
			try {
				if (closeIs && is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Closes and drops the member stream; the reference is cleared even when close throws.
	 */
	@Override
	protected void releaseResources() {
		if (gzipStream != null) {
			try {
				gzipStream.close();
			} catch (Exception ie) {
				throw new ComponentException(ie);
			} finally {
				gzipStream = null;
			}
		}
	}
}
