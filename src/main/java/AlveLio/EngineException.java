package AlveLio;

/**
 * Error raised while the engine runs a script, rule or request.
 */
public class EngineException extends AppException {
    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * This form keeps the category and code carried by info.
     */
    public EngineException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }
}
