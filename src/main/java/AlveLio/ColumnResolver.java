package AlveLio;

/**
 * Finds the column a key names, or null.
 */
public abstract class ColumnResolver {
    public abstract Column findColumn(QueryContext connection, ColumnKey key) throws Exception;
}
