package AlveLio;

/**
 * Parameters of stored procedures in the metadata cache, the whole SpParameterInfo serialized in
 * "data".
 */
public class ProcedureParamsTable extends CacheTable {
    private static final String[] NAMES = {"id", "ordinal", "catalog_name", "schema_name", "procedure_name", "param_name", "type_name",
            "mode", "data_type", "precision", "scale", "radix", "nullable", "is_return_value", "remarks", "default_value", "data", "cache_time"};

    public ProcedureParamsTable(TableName tableName) {
        super(tableName);
    }

    @Override
    protected String[] columns() {
        String[] defs = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            String type = i <= 1 || (i >= 7 && i <= 11) ? "INT" : i == 12 || i == 13 ? "BOOLEAN" : i == 16 ? "CLOB" : i == 17 ? "TIMESTAMP" : "VARCHAR(4000)";
            defs[i] = quote(NAMES[i]) + " " + type;
        }
        return defs;
    }

    /** Parameters in the order of the columns: id, ordinal, catalog, schema, procedure, name, ..., data, time. */
    public SqlTemplate insertSql() {
        return insert(NAMES, null);
    }

    private Query rows(Query query, String catalog, String schema, String procedure) {
        return query.match("catalog_name", catalog).match("schema_name", schema).match("procedure_name", procedure);
    }

    public CacheStatement select(String catalog, String schema, String procedure) {
        return rows(select("\"data\""), catalog, schema, procedure).build("\"catalog_name\", \"schema_name\", \"procedure_name\", \"id\"");
    }

    public CacheStatement delete(String catalog, String schema, String procedure) {
        return rows(delete(), catalog, schema, procedure).build(null);
    }

    public SpParameterInfo[] read(CacheResultSet resultSet) throws Exception {
        return readData(resultSet, SpParameterInfo.class).toArray(new SpParameterInfo[0]);
    }
}
