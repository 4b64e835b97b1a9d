package AlveLio;

/**
 * Makes the column resolver of a table source: the columns of its tables, looked up by
 * catalog, schema, table and name.
 */
public class ResolverFactory {
    public static ColumnResolver create(QueryExecutor.EngineContext context, TableSourceBase source) {
        NodeList<ColumnKey> keys = new NodeList<>();
        NodeList<Column> columns = new NodeList<>();
        // keys and columns grow in step, so each key names the column at the same index.
        for (ColumnList list : source.getTables().values()) {
            for (Column column : list.getItems()) {
                keys.add(new ColumnKey(column.getCatalog(), column.getSchema(), column.getTable(), column.getName()));
                columns.add(column);
            }
        }
        // A source with no tables gives a resolver with no columns.
        return new ColumnLookup(keys, null, null, columns.toArray(new Column[0]));
    }
}
