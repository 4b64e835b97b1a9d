package AlveLio;

/**
 * A provider that hands every call on to its source, the next provider of the chain.
 */
public abstract class DelegatingMetadataProvider implements MetadataProvider {
    protected final ConnectionInfo connection;
    private final MetadataProvider source;

    protected DelegatingMetadataProvider(ConnectionInfo connection, MetadataProvider source) {
        this.connection = connection;
        this.source = source;
    }

    public MetadataProvider getNext() {
        return this.source;
    }

    public CatalogInfo[] getSchemas() throws Exception {
        return this.source.getSchemas();
    }

    public SchemaInfo[] getIndexInfo(String catalog) throws Exception {
        return this.source.getIndexInfo(catalog);
    }

    public TableInfo[] getColumns(String catalog, String schema, String table, String[] types) throws Exception {
        return this.source.getColumns(catalog, schema, table, types);
    }

    public ColumnInfo[] getFunctions(String catalog, String schema, String table, String column) throws Exception {
        return this.source.getFunctions(catalog, schema, table, column);
    }

    public void closeAll() throws Exception {
        this.source.closeAll();
    }

    public void reset() throws Exception {
        this.source.reset();
    }
}
