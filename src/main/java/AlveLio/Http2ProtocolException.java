package AlveLio;

/**
 * HTTP/2 connection error with its RFC 7540 section 7 error code (1 PROTOCOL_ERROR, 9 COMPRESSION_ERROR).
 */
class Http2ProtocolException extends RuntimeException {

    private final int errorCode;

    /**
     * Unchecked, so the table lookups can throw it without declaring it.
     */
    public Http2ProtocolException(int errorCode, String message) {
	super(message);
	this.errorCode = errorCode;
    }

    public int getErrorCode() {
	return errorCode;
    }
}
