package AlveLio;

/**
 * A parameter marker: {@code ?}, or {@code @name} / {@code :name} under its name.
 */
public class ParameterMarker extends Expression {
    private final String name;

    /** name is null for a positional ? marker. */
    public ParameterMarker(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
