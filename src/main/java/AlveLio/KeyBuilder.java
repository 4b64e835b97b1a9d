package AlveLio;

/**
 * Builds a lock key from parts; equal parts give equal keys.
 */
public class KeyBuilder {
    private final StringBuilder key = new StringBuilder();

    public KeyBuilder append(String part) {
        this.key.append(part == null ? "" : part).append('\u0001');
        return this;
    }

    public String build() {
        return this.key.toString();
    }
}
