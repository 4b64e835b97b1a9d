package AlveLio;

/** Finds a schema of the connection by name. */
public class SchemaResolver
{
  /** The schema named name, the name compared ignoring case; null when there is none. */
  public static SchemaInfo findSchema(BaseConnection connection, String catalog, String name) throws DriverException
  {
    // When several schemas differ only in case, the first one listed wins.
    for (SchemaInfo schema : connection.getSchemas(catalog))
      if (StringHelper.equalsIgnoreCase(schema.getName(), name))
        return schema;
    return null;
  }
}
