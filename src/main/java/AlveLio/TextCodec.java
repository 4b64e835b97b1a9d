package AlveLio;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text of byte arrays: lenient decoding (bad sequences become U+FFFD) and a strict validity check.
 */
class TextCodec {

    private TextCodec() {
    }

    public static String decode(byte[] b) {
	// Never fails on bad input: each malformed sequence becomes U+FFFD.
	return new String(b, StandardCharsets.UTF_8);
    }

    public static boolean isValid(byte[] b) {
	try {
	    // REPORT makes the decoder throw instead of replacing, so any malformed or unmappable
	    // input gives false.
	    StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
		    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b));
	    return true;
	} catch (CharacterCodingException e) {
	    return false;
	}
    }
}
