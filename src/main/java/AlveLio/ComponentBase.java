package AlveLio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the archive components: the source (file or stream), state, settings through
 * config("Name") / config("Name=Value"), listener events and writing of entries.
 */
public abstract class ComponentBase {

	static final byte[] EMPTY_BYTES = new byte[0];

	protected final Object context;
	protected ProgressSink progressSink;
	/**
	 * Empty while the source is a stream.
	 */
	protected String archiveFile = "";
	protected InputStream archiveStream;
	protected boolean closeStream = true;
	protected long bytesProcessed;
	protected long totalBytes;
	/** 0 idle, 2 busy, 3 writing an entry. */
	protected int state;
	protected boolean aborted;
	protected String pathSeparator = File.separator;
	protected int bufferSize = 8192;
	/** Charset of names and comments in archive headers; explicitCharset is set by config. */
	protected String charsetName = "ISO-8859-1";
	/**
	 * Empty until config sets Charset.
	 */
	protected String explicitCharset = "";
	private boolean writeToProgressEvent;
	private long bytesReported;

	protected ComponentBase(Object context) {
		this.context = context;
	}

	/**
	 * Only state 2 counts; state 3, writing an entry, does not block a change of source.
	 */
	protected boolean isBusy() {
		return state == 2;
	}

	protected void raiseError(int code, String message) throws ComponentException {
		throw new ComponentException(code, message);
	}

	protected void handleError(Exception e) throws ComponentException {
		if (e instanceof ComponentException) {
			throw (ComponentException) e;
		}
		throw new ComponentException(e);
	}

	protected String normalizeName(String s) {
		return s == null ? "" : s.trim();
	}

	protected String normalizePath(String s) {
		return normalizeName(s);
	}

	/** The part of a path after its last separator. */
	protected String getFileName(String path) {
		// Either separator counts; with neither, -1 + 1 gives 0 and the whole path is returned.
		// Example: "a/b\c.txt" gives "c.txt".
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public boolean isWriteToProgressEvent() {
		return writeToProgressEvent;
	}

	public void setWriteToProgressEvent(boolean b) {
		writeToProgressEvent = b;
	}

	public void setArchiveFile(String fileName) throws ComponentException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		archiveFile = normalizePath(fileName);
		// A file and a stream exclude each other; setting the file drops the stream.
		archiveStream = null;
	}

	/** Reads the archive from a stream, which is closed after use. */
	public void setArchiveStream(InputStream in) throws ComponentException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		// Held resources are freed before the source switches.
		releaseResources();
		archiveFile = "";
		archiveStream = in;
	}

	/** Reads ("Name") or sets ("Name=Value") a setting; returns the value read, else "". */
	public String config(String setting) throws ComponentException {
		return config(new ConfigRequest(setting));
	}

	protected String config(ConfigRequest p) throws ComponentException {
		if (p.is("Charset")) {
			if (p.isGet()) {
				return charsetName;
			}
			// The value is also remembered as explicitly set.
			charsetName = p.getValue();
			explicitCharset = p.getValue();
			return "";
		}
		// raiseError always throws; the return is never reached.
		raiseError(126, "Unknown configuration setting: " + p.getName());
		return "";
	}

	protected void fireData(byte[] data, int length, String archive, long processed) {
		if (progressSink != null) {
			progressSink.onData(data, length, archive, processed);
		}
	}

	protected void fireStartFile(int index, boolean[] skip) {
		// The reported mark restarts at 0 for each entry, while bytesProcessed keeps its running
		// total.
		bytesReported = 0;
		if (progressSink != null) {
			progressSink.onStartFile(index, skip);
		}
	}

	protected void fireEndFile(int index) {
		if (progressSink != null) {
			progressSink.onEndFile(index);
		}
	}

	/** Tells the sink of the bytes processed since the last report. */
	protected void fireProgress(int unused) {
		// Reports only the bytes added since the last call, never zero or a negative amount.
		if (progressSink != null && bytesProcessed > bytesReported) {
			progressSink.onProgress(bytesProcessed - bytesReported);
		}
		// Everything so far is marked reported, even when no sink listens.
		bytesReported = bytesProcessed;
	}

	/**
	 * Reads in to its end and writes it to path, or hands it to onData when WriteToProgressEvent
	 * is set. Returns false when aborted before the end.
	 */
	protected boolean writeEntry(String path, String name, InputStream in, long modifiedTime, int attributes, boolean directory, Object extra) throws IOException {
		File f = new File(path);
		OutputStream os = null;
		// One buffer of bufferSize bytes per entry.
		byte[] buf = new byte[bufferSize];
		try {
			// The file is opened only once the entry gives data or ends, so a failing read leaves
			// an existing file as it was.
			int n;
			while ((n = in.read(buf, 0, buf.length)) != -1) {
				// Checked after each read; the partial file is closed by finally and keeps what
				// was written.
				if (aborted) {
					return false;
				}
				if (writeToProgressEvent) {
					// Data goes only to a DataHandler subclass; otherwise it is dropped and no
					// file is written.
					if (this instanceof DataHandler) {
						((DataHandler) this).onData(buf, 0, n);
					}
				} else {
					os = os == null ? openFile(f) : os;
					os.write(buf, 0, n);
				}
				bytesProcessed += n;
				fireProgress(0);
			}
			// An empty entry still creates an empty file.
			if (!writeToProgressEvent && os == null) {
				os = openFile(f);
			}
		} finally {
			if (os != null) {
				os.close();
			}
		}
		// Set only after close and only when a file was written; a time of 0 or less leaves the
		// file's own time.
		if (os != null && modifiedTime > 0) {
			f.setLastModified(modifiedTime);
		}
		return true;
	}

	private static OutputStream openFile(File f) throws IOException {
		if (f.getParentFile() != null) {
			// Missing parent directories are created first; if that fails, opening the file
			// throws.
			f.getParentFile().mkdirs();
		}
		return new FileOutputStream(f);
	}

	/** Frees what the component holds open; called when the source changes. */
	protected void releaseResources() {
	}
}
