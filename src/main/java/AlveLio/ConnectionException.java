package AlveLio;

/**
 * Root of the checked errors of connections and data providers.
 */
public class ConnectionException extends Exception {
    private final ErrorInfo info;

    public ConnectionException(ErrorInfo info, Throwable cause) {
        // info is read here, so it must not be null; its message becomes this exception's.
        super(info.getMessage());
        this.info = info;
        // A null cause stays open, so ExceptionFactory.withCause can set it later.
        if (cause != null) {
            initCause(cause);
        }
    }

    public ErrorInfo getErrorInfo() {
        return info;
    }
}
