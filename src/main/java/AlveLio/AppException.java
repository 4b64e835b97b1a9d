/*
 * Carries a checked application error whose message comes from a plain string or from an
 * ErrorInfo, which stays retrievable after the throw.
 */
package AlveLio;

/**
 * Root of the checked application errors; may carry an ErrorInfo.
 */
public class AppException extends Exception {
    private ErrorInfo info;

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(ErrorInfo info) {
        this(info, null);
    }

    public AppException(ErrorInfo info, Throwable cause) {
        // The info argument must not be null, since its message becomes the exception message.
        super(info.getMessage(), cause);
        this.info = info;
    }

    /**
     * Null when the exception was built from a plain message.
     */
    public ErrorInfo getErrorInfo() {
        return info;
    }
}
