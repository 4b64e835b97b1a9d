package AlveLio;

/** Runs one command with its parameters on a server connection; subclasses shape the result. */
public abstract class QueryExecution
{
  protected DriverStatement statement;
  protected SqlCommand command;
  protected int options;
  protected ParameterValues parameters;
  protected int maxRows;
  private ServerConnectionBase server;

  public void init(ServerConnectionBase server, SqlCommand command, ParameterValues parameters, int maxRows)
  {
    this.server = server;
    this.command = command;
    this.parameters = parameters;
    this.maxRows = maxRows;
  }

  protected abstract void onNextRow() throws Exception;

  protected abstract DriverResultSet wrapResult(DriverResultSet resultSet) throws Exception;

  public abstract DriverResultSet execute() throws Exception;

  protected DriverStatement createStatement(ServerConnectionBase server, StatementDescriptor descriptor) throws Exception
  {
    return server.createStatement(descriptor);
  }

  protected ServerConnectionBase getServerConnection()
  {
    return server;
  }
}
