package AlveLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
class StreamUtil {

	/**
	 * Copies in to its end into out, telling the sink of each chunk; closes neither stream.
	 * totalBytes is an estimate only and is not needed for the copy.
	 */
	static long copy(InputStream in, OutputStream out, ProgressSink sink, long totalBytes) throws IOException {
		byte[] buf = new byte[8192];
		long count = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			count += n;
			if (sink != null) {
				// The sink gets each chunk's size, not the running total. The return value is the
				// sum of all chunks.
				sink.onProgress(n);
			}
		}
		return count;
	}
}
