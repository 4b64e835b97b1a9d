package AlveLio;

/** Finds tables and catalogs of the connection by name. */
public class TableLookup
{
  /**
   * Only an empty name fails, and only when required; whether the table exists is not checked.
   */
  public static void checkTable(BaseConnection connection, String tableName, boolean required) throws DriverException
  {
    if (required && StringHelper.isEmpty(tableName))
      throw ErrorFactory.create(393220, ErrorCategory.METADATA, "A table name is required.");
  }

  /**
   * The table of that name in the schema (the connection's schema, else "ApachePhoenix", when
   * empty), the name compared ignoring case. When it is missing: an error if mustExist, else null.
   */
  public static TableInfo findTable(BaseConnection connection, String catalog, String schema, String table,
                                    boolean mustExist, boolean ignored) throws DriverException
  {
    if (StringHelper.isEmpty(schema))
      schema = StringHelper.isEmpty(connection.getSchema()) ? "ApachePhoenix" : connection.getSchema();
    // Name and schema must both match, ignoring case; the first match wins.
    for (TableInfo info : connection.getTables(catalog, schema))
      if (StringHelper.equalsIgnoreCase(info.getName(), table) && StringHelper.equalsIgnoreCase(info.getSchemaName(), schema))
        return info;
    if (mustExist)
      throw ErrorFactory.create(393220, ErrorCategory.METADATA, "A table could not be found with the name '{0}'.", table);
    return null;
  }

  /** The catalog; the server has only the connection's catalog, which has no options. */
  public static CatalogInfo findCatalog(BaseConnection connection, String catalog)
  {
    // No lookup is made: any name, even an unknown one, gives a new CatalogInfo.
    return new CatalogInfo(catalog);
  }
}
