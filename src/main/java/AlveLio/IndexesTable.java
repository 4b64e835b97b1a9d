/*
 * Describes the cache table of index columns and builds its insert, select and delete statements,
 * keyed by catalog, schema and table. The private rows() filter is shared, so select and delete
 * address the same rows, and read turns the selected "data" values back into IndexInfo objects.
 */
package AlveLio;

/**
 * Index columns of the metadata cache, the whole IndexInfo serialized in "data".
 */
public class IndexesTable extends CacheTable {
    private static final String[] NAMES = {"id", "ordinal", "catalog_name", "schema_name", "table_name", "index_name", "index_qualifier",
            "column_name", "non_unique", "ascending", "index_type", "data", "cache_time"};

    public IndexesTable(TableName tableName) {
        super(tableName);
    }

    @Override
    protected String[] columns() {
        String[] defs = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            // Types follow positions in NAMES, so reordering or inserting a name shifts them: i =
            // 8 "non_unique" gets BOOLEAN, i = 11 "data" gets CLOB, and i = 3 "schema_name" falls
            // through to VARCHAR(4000).
            String type = i <= 1 || i == 10 ? "INT" : i == 8 || i == 9 ? "BOOLEAN" : i == 11 ? "CLOB" : i == 12 ? "TIMESTAMP" : "VARCHAR(4000)";
            defs[i] = quote(NAMES[i]) + " " + type;
        }
        return defs;
    }

    /** Parameters in the order of the columns: id, ordinal, catalog, schema, table, index, ..., data, time. */
    public SqlTemplate insertSql() {
        return insert(NAMES, null);
    }

    private Query rows(Query query, String catalog, String schema, String table) {
        return query.match("catalog_name", catalog).match("schema_name", schema).match("table_name", table);
    }

    public CacheStatement select(String catalog, String schema, String table) {
        return rows(select("\"data\""), catalog, schema, table).build("\"catalog_name\", \"schema_name\", \"table_name\", \"id\"");
    }

    public CacheStatement delete(String catalog, String schema, String table) {
        return rows(delete(), catalog, schema, table).build(null);
    }

    public IndexInfo[] read(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, IndexInfo.class).toArray(new IndexInfo[0]);
    }
}
