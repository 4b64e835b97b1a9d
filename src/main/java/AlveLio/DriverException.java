package AlveLio;

/**
 * Error raised by the driver: a category, a code and, for server errors, the server's SQLSTATE.
 */
public class DriverException extends ProviderException {
    public DriverException(ErrorCategory category, int code, String message) {
        // No cause is set; the code lives in ErrorInfo.
        this(new ErrorInfo(category, code, message), null);
    }

    public DriverException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }

    public int getCode() {
        return getErrorInfo().getCode();
    }

    public ErrorCategory getCategory() {
        return getErrorInfo().getCategory();
    }

    /** The SQLSTATE the server gave, or null. */
    public String getSqlState() {
        // Null unless that property was put into the info, e.g. through ErrorInfo.Builder.
        return getErrorInfo().getProperty("exception.server_sqlstate");
    }
}
