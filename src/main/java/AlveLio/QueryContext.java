package AlveLio;

/**
 * The table a query asks a source for, and the connection's schema.
 */
public class QueryContext {
    private final String tableName;
    private final String schema;

    public QueryContext(String tableName, String schema) {
        this.tableName = tableName;
        this.schema = schema;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean hasSchema() {
        return !StringHelper.isNullOrEmpty(schema);
    }

    public String getSchema() {
        return schema;
    }
}
