package AlveLio;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of a DataConverter over an input with its options; run() converts synchronously.
 */
class ConversionJob {

    /**
     * Options only accumulate; nothing here clears them between runs.
     */
    private final List<String> options = new ArrayList<String>();
    private DataConverter converter;
    /**
     * Empty until set, so run() without setInput converts zero bytes.
     */
    private byte[] input = new byte[0];
    /**
     * Empty until run() finishes.
     */
    private byte[] output = new byte[0];

    /** Both arguments are the callers' (source null, then their context); neither is used here. */
    public ConversionJob(Object source, Object context) {
    }

    /** Accepted for the callers; the conversion writes no progress output. */
    public void setVerbose(boolean verbose) {
    }

    public void addOption(String option) {
	options.add(option);
    }

    public void setConverter(DataConverter converter) {
	this.converter = converter;
    }

    public void setInput(byte[] input) {
	this.input = input;
    }

    /** Accepted for the callers; run() always converts before it returns. */
    public void setAsync(boolean async) {
    }

    public void run() {
	// A converter must be set first; options go over in the order added.
	output = converter.convert(input, options);
    }

    public byte[] getOutput() {
	return output;
    }
}
