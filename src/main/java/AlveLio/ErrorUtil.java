package AlveLio;

/**
 * Builds and converts application errors; an AppException passes through wrap unchanged.
 */
public class ErrorUtil {
    public static AppException wrap(Exception e, ErrorCategory category) {
        // An existing AppException keeps its own category, and the category argument is not used.
        if (e instanceof AppException)
            return (AppException) e;
        return new AppException(new ErrorInfo(category, StringHelper.getMessage(e)), e);
    }

    /** Gives the error the info: its own message and category make way for those of info. */
    public static AppException wrap(Exception e, ErrorInfo info) {
        // Always a new AppException, even when e already is one.
        return new AppException(info, e);
    }

    public static EngineException withInfo(Exception e, ErrorInfo info) {
        return new EngineException(info, e);
    }

    public static AppException create(ErrorCategory category, String message) {
        return new AppException(new ErrorInfo(category, message));
    }

    public static AppException create(String message) {
        return new AppException(message);
    }

    public static EngineException createEngineError(String format, Object... args) {
        return new EngineException(StringHelper.format(format, args));
    }

    /** True when e or one of its causes is a timeout. */
    public static boolean isTimeout(Throwable e) {
        // The whole cause chain is checked. The engine's Timeout and the JDK's HTTP and socket
        // timeouts all count.
        for (Throwable t = e; t != null; t = t.getCause())
            if (t instanceof ErrorTypes.Timeout || t instanceof java.net.http.HttpTimeoutException
                    || t instanceof java.net.SocketTimeoutException)
                return true;
        return false;
    }

    /** A new error of the given type, with e's message and e as cause. */
    public static <T extends Exception> T convert(Exception e, Class<T> type) {
        try {
            // type needs a public (String, Throwable) constructor.
            return type.getConstructor(String.class, Throwable.class).newInstance(StringHelper.getMessage(e), e);
        } catch (ReflectiveOperationException ex) {
            // Any reflection failure, a throwing constructor included, becomes
            // IllegalArgumentException.
            throw new IllegalArgumentException(ex);
        }
    }

    public static String describe(Exception e) {
        return StringHelper.describe(e);
    }
}
