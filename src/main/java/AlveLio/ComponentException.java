package AlveLio;

/**
 * Error raised by a component; unchecked, with the component's error code.
 */
public class ComponentException extends CodedError {
    public ComponentException(int code, String message) {
        super(code, message);
    }

    public ComponentException(Throwable cause) {
        // Code 0 with the cause's message; the cause stays reachable through getCause.
        super(0, cause.getMessage());
        initCause(cause);
    }
}
