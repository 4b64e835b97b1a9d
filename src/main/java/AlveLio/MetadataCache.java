package AlveLio;

import java.util.Arrays;
import java.util.List;

/**
 * A cache of database metadata. Readers return null for what is not cached and an empty array for
 * what is cached as empty.
 */
public abstract class MetadataCache {
    /**
     * Set once by the constructor; subclasses read it but cannot replace it.
     */
    protected final DriverContext context;
    /** Where errors are logged; may be null. */
    protected Logger logger;
    /** The table types a listing covers when none are given. */
    protected List<String> tableTypes = Arrays.asList("TABLE", "SYSTEM TABLE", "VIEW");

    protected MetadataCache(DriverContext context) {
        this.context = context;
    }

    /**
     * A no-op here; subclasses that need setup override it.
     */
    public void initialize() throws Exception {
    }

    /**
     * Also a no-op here, for subclasses to override.
     */
    public void close() throws Exception {
    }

    /** The catalog name under which status rows are kept; names are kept as given. */
    protected String normalizeCatalog(String catalog) {
        // Status rows are keyed by the returned name. Changing the mapping leaves rows already
        // stored under the old names unmatched.
        return catalog;
    }

    /** The schema name under which status rows are kept; names are kept as given. */
    protected String normalizeSchema(String schema) {
        return schema;
    }

    /**
     * level and kind are passed on as given; the subclass decides what they select.
     */
    public abstract void refreshMetadata(String catalog, String schema, String table, String level, String kind) throws Exception;

    public abstract void refreshAll() throws Exception;

    public abstract CatalogInfo[] getCatalogs() throws Exception;

    public abstract SchemaInfo[] getSchemas(String catalog) throws Exception;

    public abstract TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    public abstract ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    public abstract ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception;

    public abstract ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    public abstract SpParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

    public abstract SpParameterInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception;

    public abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    /**
     * Each cacheX takes the same key arguments as the matching getX, plus the items.
     * cacheProcedureParams and cacheFunctionParams pair with getProcedureColumns and
     * getFunctionColumns.
     */
    public abstract void cacheCatalogs(CatalogInfo[] catalogs) throws Exception;

    public abstract void cacheSchemas(String catalog, SchemaInfo[] schemas) throws Exception;

    public abstract void cacheTables(String catalog, String schema, String table, String[] types, TableInfo[] tables) throws Exception;

    public abstract void cacheProcedures(String catalog, String schema, String procedure, ProcedureInfo[] procedures) throws Exception;

    public abstract void cacheFunctions(String catalog, String schema, String function, ProcedureInfo[] functions) throws Exception;

    public abstract void cacheColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception;

    public abstract void cacheProcedureParams(String catalog, String schema, String procedure, SpParameterInfo[] parameters) throws Exception;

    public abstract void cacheFunctionParams(String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception;

    public abstract void cacheIndexes(String catalog, String schema, String table, IndexInfo[] indexes) throws Exception;

    /** The version of the cache's layout. */
    public abstract long getVersion();

    /** The lock object for readers of the keyed item. */
    public abstract Object lookup(String key1, String key2, String key3, String key4) throws Exception;

    /** The lock object for writers of the keyed item. */
    public abstract Object store(String key1, String key2, String key3, String key4) throws Exception;
}
