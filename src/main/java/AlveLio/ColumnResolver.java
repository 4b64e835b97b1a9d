package AlveLio;

/**
 * Finds the column a key names, or null.
 */
public abstract class ColumnResolver {
    /**
     * May throw whatever the lookup raises; null means no match.
     */
    public abstract Column findColumn(QueryContext context, ColumnKey key) throws Exception;
}
