package AlveLio;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Writes data protected with a key (see ProtectedInputStream); close() completes the data.
 */
class ProtectedOutputStream extends FilterOutputStream {

	private static final SecureRandom RANDOM = new SecureRandom();

	ProtectedOutputStream(OutputStream os, String key) {
		super(null);
		byte[] nonce = new byte[ProtectedInputStream.NONCE_LENGTH];
		RANDOM.nextBytes(nonce);
		try {
			os.write(nonce);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		out = new CipherOutputStream(os, ProtectedInputStream.cipher(Cipher.ENCRYPT_MODE, key, nonce));
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
