package AlveLio;

/**
 * A source of metadata in a chain of providers. getSchemas lists the catalogs, getIndexInfo the
 * schemas of a catalog, getTables(c, s, t, types) the tables and getColumns(c, s, t, column) the
 * columns.
 */
public interface MetadataProvider {
    /** The provider this one hands on to; null at the end of the chain. */
    MetadataProvider getNext();

    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    /**
     * Unlike MetadataCache.getColumns, this takes a fourth argument, the column, besides catalog,
     * schema and table.
     */
    ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    void closeAll() throws Exception;

    void reset() throws Exception;
}
