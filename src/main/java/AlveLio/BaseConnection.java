package AlveLio;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One driver connection: its connection properties, read ignoring the case of their names, and its
 * log. PhoenixConnection extends it.
 */
public class BaseConnection
{
	private static final Logger LOG = Logger.getLogger("AlveLio");
	/**
	 * Names ignore case, so "schema" and "Schema" are one key; when the map given holds both, the
	 * one it yields later wins.
	 */
	private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** The head of the connection's provider chain; the server connection is in it. */
	protected PlanNode firstNode;

	public BaseConnection(Map<String, String> properties)
	{
		// A null map gives a connection with no properties.
		if (properties != null)
			this.properties.putAll(properties);
	}

	/** The property's value, or null when it is not set. */
	public String get(String name)
	{
		return properties.get(name);
	}

	public String getProperty(String name)
	{
		return get(name);
	}

	public int getInt(String name, int fallback)
	{
		return StringHelper.toInt(get(name), fallback);
	}

	public boolean getBooleanProperty(String name, boolean fallback)
	{
		return StringHelper.toBoolean(get(name), fallback);
	}

	/** All properties, for the HTTP request that reads its settings from them. */
	public Map<String, String> getHttpSettings()
	{
		// Read-only view; callers cannot change the connection's properties through it.
		return Collections.unmodifiableMap(properties);
	}

	/** Level 1 is the most important; higher levels are details. */
	public void log(int level, LogCategory category, String message)
	{
		// Level 2 and above log at FINE, which the default logging level of INFO does not show.
		LOG.log(level <= 1 ? Level.INFO : Level.FINE, "[" + category + "] " + message);
	}

	public PlanNode getFirstNode()
	{
		return firstNode;
	}

	// Members the Phoenix client calls on its connection: the server connection that answers
	// metadata questions, the parse settings, the connection's catalog and schema, the open results.
	protected ServerConnectionBase server;
	private final BindContext bindContext = new BindContext();
	private final OpenResults openResults = new OpenResults();

	/**
	 * The connection is its own logger; callers log through log().
	 */
	public BaseConnection getLogger()
	{
		return this;
	}

	/** The one catalog the server has. */
	public String getCatalog()
	{
		return "CData";
	}

	/** The Schema property, or "" when it is not set. */
	public String getSchema()
	{
		return StringHelper.defaultIfEmpty(get("Schema"), "");
	}

	public BindContext getBindContext()
	{
		return bindContext;
	}

	public SchemaInfo[] getSchemas(String catalog) throws DriverException
	{
		try {
			return server.getSchemas(null);
		} catch (Exception e) {
			// Any error from the server surfaces as a DriverException.
			throw ExceptionFactory.wrap(e);
		}
	}

	public TableInfo[] getTables(String catalog, String schema) throws DriverException
	{
		try {
			return server.getTables(catalog, schema, null, null);
		} catch (Exception e) {
			throw ExceptionFactory.wrap(e);
		}
	}

	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws DriverException
	{
		try {
			return server.getColumns(catalog, schema, table, null);
		} catch (Exception e) {
			throw ExceptionFactory.wrap(e);
		}
	}

	/** Results that stay open with the connection; close() closes them. */
	public OpenResults getOpenResults()
	{
		return openResults;
	}

	public static class OpenResults extends java.util.ArrayList<DriverResultSet>
	{
		public void register(DriverResultSet result)
		{
			add(result);
		}
	}

	public void close() throws Exception
	{
		// Results are closed before the server connection they read from.
		for (DriverResultSet result : openResults)
			result.close();
		openResults.clear();
		server.close();
	}
}
