package AlveLio;

/**
 * Error raised by a script function, tag or writer; code names where it came from.
 */
public class ScriptException extends EngineException {
    /**
     * Null when the message-only constructor is used.
     */
    private String code;

    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
