/*
 * Ties a statement descriptor to its connection and reads the descriptor's timeout and named
 * parameters, turning an absent timeout into 0.
 */
package AlveLio;

/** A statement of a connection: its descriptor, its named parameters and its timeout in seconds (0 = none). */
public class DriverStatement
{
  private final BaseConnection connection;
  private final StatementDescriptor descriptor;

  public DriverStatement(BaseConnection connection, StatementDescriptor descriptor)
  {
    this.connection = connection;
    this.descriptor = descriptor;
  }

  public BaseConnection getConnection() { return connection; }
  public StatementDescriptor getDescriptor() { return descriptor; }

  public int getTimeout()
  {
    // A null timeout in the descriptor means none and is read as 0.
    return descriptor.getTimeout() == null ? 0 : descriptor.getTimeout();
  }

  public String[] getParameterNames()
  {
    // Null, not an empty array, when the descriptor has no parameter map; names come in that map's
    // key order.
    return descriptor.getParameters() == null ? null : descriptor.getParameters().keySet().toArray(new String[0]);
  }

  public String getParameter(String name)
  {
    return descriptor.getParameters() == null ? null : descriptor.getParameters().get(name);
  }

  public void close() throws Exception
  {
  }
}
