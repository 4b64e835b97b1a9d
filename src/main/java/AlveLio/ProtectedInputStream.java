package AlveLio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the protected part of a file written by ProtectedOutputStream: a 12-byte nonce, then
 * AES/GCM data under the SHA-256 of the key. A wrong key or altered data fails at the end of
 * the stream with an IOException.
 */
class ProtectedInputStream extends FilterInputStream {

	static final int NONCE_LENGTH = 12;

	ProtectedInputStream(InputStream is, String key) {
		super(null);
		try {
			byte[] nonce = is.readNBytes(NONCE_LENGTH);
			if (nonce.length < NONCE_LENGTH) {
				throw new IOException("The protected file is truncated.");
			}
			in = new CipherInputStream(is, cipher(Cipher.DECRYPT_MODE, key, nonce));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	static Cipher cipher(int mode, String key, byte[] nonce) {
		try {
			byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, nonce));
			return c;
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
