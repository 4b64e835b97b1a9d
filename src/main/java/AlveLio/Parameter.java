package AlveLio;

/**
 * A parameter marker: {@code ?}, or {@code @name} / {@code :name} under its name; the metadata
 * cache also gives it a java.sql.Types code and a value.
 */
public class Parameter extends Expression {
    private final String name;
    private int type;
    private Object value;

    /** name is null for a positional ? marker. */
    public Parameter(String name) {
        this.name = name;
    }

    public Parameter(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getSqlType() {
        return this.type;
    }

    /** The value bound for the cache database (getValue is the node's SQL value). */
    public Object getBoundValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
