/*
 * Base of a chain of metadata providers. Each call goes unchanged to the source given at
 * construction, so a subclass overrides only the calls it alters and the rest reach the next
 * provider.
 */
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

    /**
     * Lets a subclass or caller reach the rest of the chain directly.
     */
    public MetadataProvider getNext() {
        return this.source;
    }

    public CatalogInfo[] getCatalogs() throws Exception {
        return this.source.getCatalogs();
    }

    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        return this.source.getSchemas(catalog);
    }

    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        return this.source.getTables(catalog, schema, table, types);
    }

    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        return this.source.getColumns(catalog, schema, table, column);
    }

    /**
     * Closing and resetting are forwarded as well, so a call on this provider reaches its source
     * too.
     */
    public void closeAll() throws Exception {
        this.source.closeAll();
    }

    public void reset() throws Exception {
        this.source.reset();
    }
}
