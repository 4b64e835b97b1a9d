package AlveLio;

/**
 * Root of the checked errors of connections and data providers.
 */
public class ConnectionException extends Exception {
    private final ErrorInfo info;

    public ConnectionException(ErrorInfo info, Throwable cause) {
        super(info.getMessage(), cause);
        this.info = info;
    }

    public ErrorInfo getErrorInfo() {
        return info;
    }
}
