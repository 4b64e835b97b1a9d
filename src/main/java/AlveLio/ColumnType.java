package AlveLio;

/**
 * The type of a column of a host's table, with its precision.
 */
public class ColumnType {
    private final Object host;
    private final Object metadata;
    /**
     * Zero until setPrecision is called.
     */
    private int precision;

    public ColumnType(Object host, Object metadata) {
        this.host = host;
        this.metadata = metadata;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
