package AlveLio;

/**
 * A source of column metadata.
 */
public interface MetadataSource {
    /** The columns of the table; empty when the table does not exist. */
    ColumnInfo[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception;
}
