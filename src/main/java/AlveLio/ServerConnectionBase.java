package AlveLio;

/** A connection to a database server: metadata, statements and transactions. */
public abstract class ServerConnectionBase implements MetadataProvider
{
  protected final BaseConnection baseConnection;
  protected final ConnectionService service;

  protected ServerConnectionBase(BaseConnection connection, ConnectionService service)
  {
    this.baseConnection = connection;
    this.service = service;
  }

  public abstract DriverStatement createStatement(StatementDescriptor descriptor) throws Exception;
  public abstract TableInfo[] getTables(String catalog, String schemaPattern, String typeList, String[] typeNames) throws Exception;
  public abstract ColumnInfo[] getColumns(String catalog, String schemaPattern, String tableName, String columnNamePattern) throws Exception;
  public abstract SchemaInfo[] getSchemas(String schemaPattern) throws Exception;
  public abstract void open() throws Exception;
  public abstract void close() throws Exception;
  public abstract PrepareResult prepare(DriverStatement statement) throws Exception;
  public abstract DriverResultSet execute(DriverStatement statement, ParameterValues parameters, int maxRowCount) throws Exception;
  public abstract boolean getAutoCommit() throws Exception;
  public abstract void setAutoCommit(boolean autoCommit) throws Exception;
  public abstract void beginTransaction() throws Exception;
  public abstract void commit() throws Exception;
  public abstract void rollback() throws Exception;
  public abstract void checkConnection() throws Exception;

  // The server connection is the last provider of its connection's chain; the chain's
  // questions are answered by the calls above.

  @Override
  public MetadataProvider getNext()
  {
    return null;
  }

  @Override
  public CatalogInfo[] getSchemas() throws Exception
  {
    return new CatalogInfo[]{new CatalogInfo(baseConnection.getCatalog())};
  }

  @Override
  public SchemaInfo[] getIndexInfo(String catalog) throws Exception
  {
    return getSchemas((String) null);
  }

  @Override
  public TableInfo[] getColumns(String catalog, String schema, String table, String[] types) throws Exception
  {
    return getTables(catalog, schema, table, types);
  }

  @Override
  public ColumnInfo[] getFunctions(String catalog, String schema, String table, String column) throws Exception
  {
    return getColumns(catalog, schema, table, column);
  }

  @Override
  public void closeAll() throws Exception
  {
    close();
  }

  @Override
  public void reset() throws Exception
  {
  }
}
