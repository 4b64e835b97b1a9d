package AlveLio;

import org.apache.calcite.avatica.proto.Common;

/** A statement with its server-side statement id; -1 until the server has opened one (the handle is not kept). */
public class PhoenixStatement extends DriverStatement
{
  private final ConnectionConfig config;
  private int serverStatementId = -1;

  public PhoenixStatement(BaseConnection connection, StatementDescriptor descriptor, ConnectionConfig config)
  {
    super(connection, descriptor);
    this.config = config;
  }

  /** The number of ? and @name markers in the statement's SQL. */
  public int getParameterCount()
  {
    String sql = getDescriptor().getCommand().getSql();
    return sql == null ? 0 : ParameterBinder.markers(sql).size();
  }

  public int getServerStatementId() { return serverStatementId; }

  public int openServerStatement() throws Exception
  {
    serverStatementId = ProtocolRequests.createStatement(config);
    return serverStatementId;
  }

  public void setServerStatement(int id, Common.StatementHandle handle)
  {
    this.serverStatementId = id;
  }

  @Override
  public void close() throws Exception
  {
    if (serverStatementId != -1)
      ProtocolRequests.closeStatement(config, serverStatementId);
    serverStatementId = -1;
  }
}
