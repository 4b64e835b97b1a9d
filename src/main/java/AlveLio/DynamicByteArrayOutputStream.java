package AlveLio;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte array of the HPACK code: bytes are appended one at a time and copied out at the end.
 */
class DynamicByteArrayOutputStream extends ByteArrayOutputStream {

    public void append(byte b) {
	// The byte is stored unchanged, since write keeps the low 8 bits of the int.
	write(b);
    }

    public byte[] getBytes() {
	// A new copy on every call.
	return toByteArray();
    }
}
