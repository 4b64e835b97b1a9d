package AlveLio;

/**
 * Error raised by a script function.
 */
public class FunctionException extends ScriptException {
    public FunctionException(String message) {
        super(message);
    }

    /**
     * The first argument names the script function that failed.
     */
    public FunctionException(String function, String message) {
        super(function, message);
    }
}
