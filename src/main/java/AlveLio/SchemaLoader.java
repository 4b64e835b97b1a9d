package AlveLio;

/**
 * The columns of the engine's built-in tables; the only one is "dual", with one VARCHAR column
 * DUMMY.
 */
public class SchemaLoader {
    public static Column[] loadColumns(String schema, String catalog, String table) throws ProviderException {
        // Case is ignored, so "DUAL" matches; any other table has no built-in columns.
        if (!"dual".equalsIgnoreCase(table)) {
            return new Column[0];
        }
        // The table name is always lowercase "dual", whatever case was asked for.
        return new Column[] { new ColumnInfo(0, catalog, schema, "dual", null, "DUMMY", "DUMMY", java.sql.Types.VARCHAR, 0, 1, 1, 0,
                false, false, false, true, true, false, false, null, "VARCHAR", new java.util.ArrayList<String>()) };
    }
}
