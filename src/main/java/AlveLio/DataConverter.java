package AlveLio;

import java.util.List;

/**
 * Converts a serialized virtual file header into another format; options are "Name=value" strings.
 */
interface DataConverter {

    /**
     * Options arrive in the order ConversionJob received them.
     */
    byte[] convert(byte[] input, List<String> options);
}
