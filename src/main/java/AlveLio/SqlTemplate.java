package AlveLio;

/**
 * SQL with a '?' for each parameter, run once per row of a batch.
 */
public class SqlTemplate {
    private final String sql;

    /**
     * Kept exactly as given.
     */
    public SqlTemplate(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return this.sql;
    }
}
