package AlveLio;

/**
 * A column of a table or a result; ColumnInfo is its implementation.
 */
public interface Column extends SchemaItem {
    /** The column's position, from 0. */
    int getIndex();

    /**
     * Catalog, schema and table name of the table the column belongs to.
     */
    String getCatalog();

    String getSchema();

    String getTable();
}
