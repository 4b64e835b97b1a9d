/*
 * Maps a column key to column metadata by the key's position in a key list; the same index then
 * picks entries from parallel column arrays.
 */
package AlveLio;

class ColumnLookup extends ColumnResolver
{
    private NodeList< ColumnKey > keys;
    private NodeList< ColumnKey > altKeys;

    private Column[] overrideColumns;
    private Column[] columns;

    public ColumnLookup(NodeList< ColumnKey > keys, NodeList< ColumnKey > altKeys, Column[] overrideColumns, Column[] columns)
    {
            this.keys = keys;
            this.altKeys = altKeys;

            this.columns = columns;
            this.overrideColumns = overrideColumns;
    }

    @Override
    public Column findColumn(QueryContext context, ColumnKey key) throws Exception
    {
            // The index into keys also indexes columns and overrideColumns, so all three must stay
            // aligned; altKeys is not read here.
            int index = keys.indexOf(key);
            if (index > -1)
            {
                    Column column = this.columns[index];
                    
                    // Without an override array, the base column itself is the source of the
                    // derived column.
                    Column overrideColumn = overrideColumns == null ? column : overrideColumns[index];
                    
                    ColumnKey fullyQualifiedKey = this.keys.get(index);
                    // A schema or table on the key wins, and a null part falls back to the
                    // column's own value. For example, a key with table T and no schema gives the
                    // column's schema and T.
                    String schema = fullyQualifiedKey.getSchema() == null ? column.getSchema() : fullyQualifiedKey.getSchema();
                    String table = fullyQualifiedKey.getTable() == null ? column.getTable() : fullyQualifiedKey.getTable();
                    return ColumnInfo.derive(index, fullyQualifiedKey.getCatalog(), null, schema, table, overrideColumn);
            }
            // An unknown key yields null rather than an error.
            return null;
    }
}
