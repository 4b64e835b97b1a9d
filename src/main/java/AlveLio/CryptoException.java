package AlveLio;

/**
 * Error raised for unsupported or failed cryptographic operations.
 */
public class CryptoException extends CodedError {
    public CryptoException(int code, String message) {
        // Unchecked, as a CodedError, with the code kept beside the message.
        super(code, message);
    }
}
