/*
 * Exposes a connection's configuration, metadata, session, URL, closed state and properties, and
 * opens result sets for SQL.
 */
package AlveLio;

public interface ConnectionContext {
  ConnectionConfig getConfig();

  ConnectionMetaData getMetaData();

  SessionState getSession();

  String getUrl();

  boolean isClosed();

  boolean hasProperty(String name);

  String getProperty(String name);

  DataItem openResultSet(String sql, ScriptRequest req);
}
