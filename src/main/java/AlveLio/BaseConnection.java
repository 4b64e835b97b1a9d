package AlveLio;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * One driver connection: its connection properties, read ignoring the case of their names, its
 * log and the bind context its statements share. PhoenixConnection extends it.
 */
public class BaseConnection
{
	private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Logger logger = new Logger();
	private final BindContext bindContext = new BindContext();
	/** The head of the connection's provider chain; the server connection is in it. */
	protected MetadataProvider firstNode;

	public BaseConnection(Map<String, String> properties)
	{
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

	/** The Catalog property, or null. */
	public String getCatalog()
	{
		return get("Catalog");
	}

	/** The Schema property, or null. */
	public String getSchema()
	{
		return get("Schema");
	}

	/** All properties, for the HTTP request that reads its settings from them. */
	public Map<String, String> getHttpSettings()
	{
		return Collections.unmodifiableMap(properties);
	}

	public Logger getLogger()
	{
		return logger;
	}

	/** Level 1 is the most important; higher levels are details. */
	public void log(int level, LogCategory category, String message)
	{
		logger.log(level, category, message);
	}

	public BindContext getBindContext()
	{
		return bindContext;
	}

	public MetadataProvider getFirstNode()
	{
		return firstNode;
	}
}
