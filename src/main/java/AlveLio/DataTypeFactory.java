package AlveLio;

/** Builds the column that describes a data type with no table behind it, such as a status column. */
public class DataTypeFactory
{
  public static ColumnInfo create(String catalog, String schema, String table, String name, int sqlType,
                                  String typeName, boolean nullable, boolean key)
  {
    // Apart from the arguments, every value is fixed. Table and name are each passed twice.
    return new ColumnInfo(0, catalog, schema, table, table, name, name, sqlType, 0, 0, 0, 0, false, false, false,
        nullable, true, key, false, null, typeName, null);
  }
}
