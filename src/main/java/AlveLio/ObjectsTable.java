/*
 * Describes the one cache table shared by catalogs, schemas, tables, procedures and functions, and
 * builds its statements per kind. Each insert fixes object_kind as a literal, and the same kind
 * word goes through rows() into every select and delete, so each kind only reaches its own rows.
 * Selects return only the "data" column sorted by ORDER, and the read methods turn those values
 * back into info objects.
 */
package AlveLio;

import java.util.Arrays;

/**
 * Catalogs, schemas, tables, procedures and functions of the metadata cache, told apart by
 * "object_kind". Each row keeps the whole item, serialized, in "data".
 */
public class ObjectsTable extends CacheTable {
    /**
     * Sort order of every select: rows come back grouped by catalog and schema, then in id order
     * within each.
     */
    private static final String ORDER = "\"catalog_name\", \"schema_name\", \"id\"";

    public ObjectsTable(TableName tableName) {
        super(tableName);
    }

    @Override
    protected String[] columns() {
        return new String[]{"\"object_kind\" VARCHAR(32)", "\"id\" INT", "\"catalog_name\" VARCHAR(1024)", "\"schema_name\" VARCHAR(1024)",
                "\"object_name\" VARCHAR(1024)", "\"object_type\" VARCHAR(256)", "\"remarks\" VARCHAR(4000)", "\"type_name\" VARCHAR(1024)",
                "\"is_system\" BOOLEAN", "\"specific_name\" VARCHAR(1024)", "\"data\" CLOB", "\"cache_time\" TIMESTAMP"};
    }

    /**
     * Puts object_kind first and the given names after it, e.g. ("SCHEMA", "id", "catalog_name",
     * ...) gives object_kind, id, catalog_name, ... with values[0] = 'SCHEMA' and every other
     * values entry left null. The kind goes into the SQL text inside quotes; every caller here
     * passes one of the fixed kind words of this class.
     */
    private SqlTemplate insert(String kind, String... names) {
        String[] all = new String[names.length + 1];
        String[] values = new String[names.length + 1];
        all[0] = "object_kind";
        values[0] = "'" + kind + "'";
        System.arraycopy(names, 0, all, 1, names.length);
        return insert(all, values);
    }

    /**
     * Kind is compared with is(), the three names with match(); callers with no name for a level
     * pass null, e.g. selectSchemas("c") gives SCHEMA, "c", null, null.
     */
    private Query rows(Query query, String kind, String catalog, String schema, String name) {
        return query.is("object_kind", kind).match("catalog_name", catalog).match("schema_name", schema).match("object_name", name);
    }

    /** Parameters: id, name, data, time. */
    public SqlTemplate insertCatalogSql() {
        return insert("CATALOG", "id", "object_name", "data", "cache_time");
    }

    /** Parameters: id, catalog, name, data, time. */
    public SqlTemplate insertSchemaSql() {
        return insert("SCHEMA", "id", "catalog_name", "object_name", "data", "cache_time");
    }

    /** Parameters: id, catalog, schema, name, type, remarks, type name, is system, data, time. */
    public SqlTemplate insertTableSql() {
        return insert("TABLE", "id", "catalog_name", "schema_name", "object_name", "object_type", "remarks", "type_name", "is_system", "data", "cache_time");
    }

    /** Parameters: id, catalog, schema, name, remarks, specific name, data, time. */
    public SqlTemplate insertProcedureSql() {
        return insert("PROCEDURE", "id", "catalog_name", "schema_name", "object_name", "remarks", "specific_name", "data", "cache_time");
    }

    /** Parameters as insertProcedureSql. */
    public SqlTemplate insertFunctionSql() {
        return insert("FUNCTION", "id", "catalog_name", "schema_name", "object_name", "remarks", "specific_name", "data", "cache_time");
    }

    public CacheStatement selectCatalogs() {
        return rows(select("\"data\""), "CATALOG", null, null, null).build(ORDER);
    }

    public CacheStatement selectSchemas(String catalog) {
        return rows(select("\"data\""), "SCHEMA", catalog, null, null).build(ORDER);
    }

    public CacheStatement selectTables(String catalog, String schema, String table, String[] types) {
        // A null types array is handed on as a null list; otherwise the types become a list for
        // the object_type filter.
        return rows(select("\"data\""), "TABLE", catalog, schema, table).in("object_type", types == null ? null : Arrays.asList(types)).build(ORDER);
    }

    public CacheStatement selectProcedures(String catalog, String schema, String procedure) {
        return rows(select("\"data\""), "PROCEDURE", catalog, schema, procedure).build(ORDER);
    }

    public CacheStatement selectFunctions(String catalog, String schema, String function) {
        return rows(select("\"data\""), "FUNCTION", catalog, schema, function).build(ORDER);
    }

    public CacheStatement deleteCatalogs() {
        return rows(delete(), "CATALOG", null, null, null).build(null);
    }

    public CacheStatement deleteSchemas(String catalog) {
        return rows(delete(), "SCHEMA", catalog, null, null).build(null);
    }

    public CacheStatement deleteTables(String catalog, String schema, String table, String[] types) {
        // Uses the same filters as selectTables, so a delete removes the rows that a select with
        // the same arguments reads.
        return rows(delete(), "TABLE", catalog, schema, table).in("object_type", types == null ? null : Arrays.asList(types)).build(null);
    }

    public CacheStatement deleteProcedures(String catalog, String schema, String procedure) {
        return rows(delete(), "PROCEDURE", catalog, schema, procedure).build(null);
    }

    public CacheStatement deleteFunctions(String catalog, String schema, String function) {
        return rows(delete(), "FUNCTION", catalog, schema, function).build(null);
    }

    public CatalogInfo[] readCatalogs(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, CatalogInfo.class).toArray(new CatalogInfo[0]);
    }

    public SchemaInfo[] readSchemas(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, SchemaInfo.class).toArray(new SchemaInfo[0]);
    }

    public TableInfo[] readTables(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, TableInfo.class).toArray(new TableInfo[0]);
    }

    public ProcedureInfo[] readProcedures(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, ProcedureInfo.class).toArray(new ProcedureInfo[0]);
    }

    /**
     * Functions are stored and read as ProcedureInfo, like procedures; only object_kind tells them
     * apart.
     */
    public ProcedureInfo[] readFunctions(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, ProcedureInfo.class).toArray(new ProcedureInfo[0]);
    }
}
