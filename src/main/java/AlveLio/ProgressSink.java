package AlveLio;

/**
 * A ProgressListener that also hears of the files a component handles. Progress comes as
 * increments of bytes processed; the other callbacks do nothing unless overridden.
 */
public interface ProgressSink extends ProgressListener {

	/** A member starts; setting skip[0] to true skips writing it. */
	default void onStartFile(int index, boolean[] skip) {
	}

	/** A member was written completely. */
	default void onEndFile(int index) {
	}

	/** Data that the component hands on instead of writing a file. */
	default void onData(byte[] data, int length, String archive, long processed) {
	}
}
