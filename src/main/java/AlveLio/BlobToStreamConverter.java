/*
 * Turns a Blob into its binary stream for callers that expect an InputStream; null gives null and
 * any other value is returned unchanged.
 */
package AlveLio;

import java.sql.Blob;

/**
 * Converts a Blob value to an InputStream value
 */
class BlobToStreamConverter implements ValueConverter {
    @Override
    public Object convert(Object value, ConversionContext context)
                                        throws Exception {
        if (value == null)
            return null;
        
        try {
            if (value instanceof Blob)
                return ((Blob) value).getBinaryStream();
            else
                return value;
        } catch (Exception e) {
            // A failure while opening the Blob's stream becomes a ScriptException keyed
            // "Blob2BinaryStreamCast" that keeps the original message.
            throw new ScriptException("Blob2BinaryStreamCast", e.getMessage());
        }
    }
}
