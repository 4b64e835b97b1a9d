/*
 * Declares the operations a server-specific connection must supply: opening and closing, metadata
 * lookups, statement preparation and execution, and transaction control. Subclasses reach the
 * wrapping BaseConnection and the ConnectionService through protected final fields set once by the
 * constructor.
 */
package AlveLio;

/** A connection to a database server: metadata, statements and transactions. */
public abstract class ServerConnectionBase
{
  protected final BaseConnection baseConnection;
  protected final ConnectionService service;

  protected ServerConnectionBase(BaseConnection connection, ConnectionService service)
  {
    this.baseConnection = connection;
    this.service = service;
  }

  /**
   * Each abstract operation is declared to throw Exception, so callers must handle any checked
   * failure.
   */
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

}
