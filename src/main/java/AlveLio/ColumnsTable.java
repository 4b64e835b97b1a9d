/*
 * Defines the cache table that holds column metadata. It builds the column definitions, an insert
 * template, and select and delete statements narrowed by catalog, schema and table. read turns the
 * selected "data" values back into ColumnInfo objects.
 */
package AlveLio;

/**
 * Columns of the metadata cache, one row per column, the whole ColumnInfo serialized in "data".
 */
public class ColumnsTable extends CacheTable {
    private static final String[] NAMES = {"ordinal", "catalog_name", "schema_name", "table_name", "column_name", "data_type", "precision",
            "scale", "length", "radix", "nullable", "auto_increment", "case_sensitive", "searchable", "signed", "currency", "read_only",
            "type_name", "remarks", "data", "cache_time"};

    public ColumnsTable(TableName tableName) {
        super(tableName);
    }

    @Override
    protected String[] columns() {
        String[] defs = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            // Each type follows the name's position in NAMES. Index 0 and 5 to 9 (ordinal,
            // data_type through radix) are INT, and 10 to 16 (nullable through read_only) are
            // BOOLEAN. Index 19 (data) is CLOB, 20 (cache_time) is TIMESTAMP, and the rest are
            // VARCHAR(4000). Reordering NAMES means changing these ranges too.
            String type = i == 0 || (i >= 5 && i <= 9) ? "INT" : i >= 10 && i <= 16 ? "BOOLEAN" : i == 19 ? "CLOB" : i == 20 ? "TIMESTAMP" : "VARCHAR(4000)";
            defs[i] = quote(NAMES[i]) + " " + type;
        }
        return defs;
    }

    /** Parameters in the order of the columns: ordinal, catalog, schema, table, name, ..., data, time. */
    public SqlTemplate insertSql() {
        return insert(NAMES, null);
    }

    private Query rows(Query query, String catalog, String schema, String table) {
        return query.match("catalog_name", catalog).match("schema_name", schema).match("table_name", table);
    }

    public CacheStatement select(String catalog, String schema, String table) {
        // Orders by catalog, schema, table and ordinal, so each table's columns come back in
        // position order.
        return rows(select("\"data\""), catalog, schema, table).build("\"catalog_name\", \"schema_name\", \"table_name\", \"ordinal\"");
    }

    public CacheStatement delete(String catalog, String schema, String table) {
        return rows(delete(), catalog, schema, table).build(null);
    }

    public ColumnInfo[] read(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, ColumnInfo.class).toArray(new ColumnInfo[0]);
    }
}
