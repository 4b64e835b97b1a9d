package AlveLio;

/**
 * Error raised by a template tag; keeps the tag's node.
 */
public class TagException extends ScriptException {
    /**
     * Any node type can be attached, or null.
     */
    private final Object node;

    public TagException(String tag, String message, Object node) {
        super(tag, message);
        this.node = node;
    }

    public Object getNode() {
        return node;
    }
}
