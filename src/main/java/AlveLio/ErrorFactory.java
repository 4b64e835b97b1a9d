package AlveLio;

/**
 * Builds the driver's and the script functions' errors from a code, a category and a message
 * whose {i} placeholders take the arguments.
 */
public class ErrorFactory {
    public static DriverException create(int code, ErrorCategory category, String format, Object... args) {
        // Here code comes before category; the DriverException constructor takes category first.
        return new DriverException(category, code, StringHelper.format(format, args));
    }

    public static DriverException create(ErrorCategory category, Throwable cause, String format, Object... args) {
        // No code is given, so the code is 0.
        return new DriverException(new ErrorInfo(category, StringHelper.format(format, args)), cause);
    }

    public static DriverException create(ErrorCategory category, String message) {
        return new DriverException(category, 0, message);
    }

    /** A new error for the same failure, with the failure as its cause. */
    public static DriverException wrap(DriverException cause, int code, ErrorCategory category, String format, Object... args) {
        // cause is kept only as the cause; its code and category are not copied.
        return new DriverException(new ErrorInfo(category, code, StringHelper.format(format, args)), cause);
    }

    /** The error of script function fn. */
    public static FunctionException createError(String fn, String format, Object... args) {
        return new FunctionException(fn, StringHelper.format(format, args));
    }

    public static String localize(String message) {
        // Returns message unchanged.
        return message;
    }
}
