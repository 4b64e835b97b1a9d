package AlveLio;

import java.util.Map;

/** A connection to a Phoenix Query Server: the properties of BaseConnection, served by a RemoteMeta. */
public class PhoenixConnection extends BaseConnection
{
  /** Reads the connection properties (Server, Port, Schema, ...) and opens the server connection. */
  public PhoenixConnection(Map<String, String> properties) throws Exception
  {
    super(properties);
    server = new RemoteMeta(this, new ConnectionService());
    firstNode = getServer();
    server.open();
  }

  public RemoteMeta getServer()
  {
    return (RemoteMeta) server;
  }
}
