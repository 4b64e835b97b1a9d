package AlveLio;

/**
 * A named SQL parameter with its java.sql.Types code and value.
 */
public class Parameter {
    private final String name;
    private final int type;
    private Object value;

    public Parameter(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
