package AlveLio;

/**
 * Turns failures into DriverExceptions; a DriverException passes through unchanged.
 */
public class ExceptionFactory {
    public static DriverException wrap(Throwable e) {
        return wrap(e, ErrorCategory.DATA_SOURCE);
    }

    public static DriverException wrap(Throwable e, ErrorCategory category) {
        // An existing DriverException keeps its own category, and the argument is not used.
        if (e instanceof DriverException)
            return (DriverException) e;
        return new DriverException(new ErrorInfo(category, StringHelper.getMessage(e)), e);
    }

    public static DriverException wrap(ErrorInfo info) {
        return new DriverException(info, null);
    }

    /** The connection to the server is lost. */
    public static DriverException connectionError(ErrorInfo info) {
        // Gives the same result as wrap(info).
        return new DriverException(info, null);
    }

    /** An error the server reported. */
    public static DriverException serverError(ErrorInfo info, Throwable cause) {
        return new DriverException(info, cause);
    }

    public static DriverException withCause(DriverException e, Throwable cause) {
        // initCause throws IllegalStateException if e's cause was already set, even if it was set
        // to null through a constructor. The same e is returned.
        e.initCause(cause);
        return e;
    }
}
