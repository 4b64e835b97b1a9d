/*
 * Builds the settings of one server connection from its connection properties and keeps its HTTP
 * cookies. create is the only way to get an instance. It sets up a RestClient, then takes either
 * the AzureHDInsight path (address built from the cluster name) or the Server/URL path (resolveUrl
 * checks load balancing and the URL's shape), then reads paging, schema, test-file, version and
 * cookie settings. buildUrl turns the stored address, port, SSL flag and impersonation user into
 * the endpoint. loadCookies uses that endpoint as the key under which cookie lists are shared with
 * other instances through a static map.
 */
package AlveLio;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectionConfig
{
	public static enum Flavor
	{
		Phoenix,
		PostgreSQL
	}

	public RestClient client;
	public BaseConnection properties;
	public boolean useHttpTestFile = false;
	public boolean generateHttpTestFile = false;
	public boolean enableSchemas = false;
	public boolean queryPassthrough = false;
	public String impersonationUser;
	public HashMap<String, String> serverConfigurations;
	public DateTimeValue lastSyncTime;
	public ProductVersion version;

	public String connectionId;
	public String url;
	public int pageSize;
	public String schema;
	/**
	 * create never sets this, so it stays Phoenix unless changed later.
	 */
	public Flavor flavor = Flavor.Phoenix;
	public boolean persistCookies;

	/**
	 * After loadCookies this field points at the list kept for the server URL, so changes made
	 * through it reach other connections on that URL.
	 */
	private ArrayList<HttpCookieEntry> cookies =
		new ArrayList<HttpCookieEntry>();
	// Cookies of each server URL, shared by the connections that persist cookies while the program runs
	private static final HashMap<String, ArrayList<HttpCookieEntry>> keptCookies =
		new HashMap<String, ArrayList<HttpCookieEntry>>();

	// Azure HD Insight related
	public String clusterName;
	public boolean azureHdInsight = false;

	public String serverAddress;
	public int port;
	public boolean useSsl;
	

	/**
	 * Private so that every instance comes from create.
	 */
	private ConnectionConfig()
	{
	}
	
	/**
	 * Throws ProviderException when required values are missing or the URL is invalid.
	 */
	public static ConnectionConfig create(BaseConnection properties)
		throws ProviderException
	{
		ConnectionConfig config = new ConnectionConfig();
		config.properties = properties;
		config.client = RestClientFactory.create();
		ConnectionSetup.apply(config.client, properties);
		
		// Set authentication properties
		if (StringHelper.equalsIgnoreCase("AzureHDInsight", 
			properties.get("AuthScheme")))
		{
			// AzureHDInsight uses the hbasephoenix0 endpoint all over SSL
			String userName = StringHelper.requireNonEmpty(
				properties.get("User"),
				"User, Password, and ClusterName are required to connect to Azure HDInsight.");
			String password = StringHelper.requireNonEmpty(
				properties.get("Password"),
				"User, Password, and ClusterName are required to connect to Azure HDInsight.");
			config.clusterName = StringHelper.requireNonEmpty(
				properties.get("ClusterName"),
				"User, Password, and ClusterName are required to connect to Azure HDInsight.");
			config.client.setProperty("User", userName);
			config.client.setProperty("Password", password);

			config.serverAddress = StringHelper.format(
				"https://{0}.azurehdinsight.net:{1}/hbasephoenix0",
				new String[]{config.clusterName,
					StringHelper.defaultIfEmpty(
					properties.get("Port"), "443")});

			config.azureHdInsight = true;
		}
		else
		{ 
			config.client.setProperty("AuthScheme",
				StringHelper.defaultIfEmpty(properties.get("AuthScheme"), "Basic"));
			config.client.setProperty("User", properties.get("User"));
			config.client.setProperty("Password", properties.get("Password"));

			config.serverAddress = properties.get("Server");
			// Falls back to 8765 when Port is not given.
			config.port = properties.getInt("Port", 8765);

			config.url = resolveUrl(properties);
			// At least one of URL and Server must be non-empty. This runs after resolveUrl, so
			// URL-format errors are reported first.
			StringHelper.requireNonEmpty(StringHelper.defaultIfEmpty(config.url, config.serverAddress),
				"Missing or invalid URL/IP. Please specify the url/ip of the server where `queryserver` is running using either 'Server' or 'URL' connection properties!");
		}
		
		// Set other properties
		config.pageSize = StringHelper.toInt(properties.get("PageSize"), 1000);
		config.connectionId = StringHelper.newId();
		config.schema = StringHelper.defaultIfEmpty(properties.get("schema"), "");
		config.useHttpTestFile = StringHelper.toBoolean(properties.get("UseHTTPTestFile"), false);
		// The property only has to be present for this to turn on; its value is not read.
		config.generateHttpTestFile = properties.get("GenerateHTTPTestFile") != null;
		config.enableSchemas = StringHelper.toBoolean(properties.get("EnableSchemas"), false);
		config.queryPassthrough = StringHelper.toBoolean(properties.get("QueryPassthrough"), false);
		config.impersonationUser = properties.get("ImpersonationUser");
		config.serverConfigurations = parseServerConfigurations(
			properties.get("ServerConfigurations"));
		config.lastSyncTime = null;
		config.useSsl = StringHelper.toBoolean(properties.get("UseSSL"), false);


		if (StringHelper.isNullOrEmpty(properties.get("__httpTestFileIsByteData")) == false)
		{
			config.client.setProperty("__httpTestFileIsByteData", properties.get("__httpTestFileIsByteData"));
		}
		// This uses the two test-file flags set above, so it must come after them.
		if (ConnectionConfig.usesHttpTestFile(config) &&
			StringHelper.isNullOrEmpty(properties.get("__ConnectionId__")) == false)
		{
			// Use the supplied connection id for the http test file
			config.connectionId = properties.get("__ConnectionId__");
		}

		// Phoenix version, defaults to 4.9.0
		config.version = ProductVersion.parse(StringHelper.defaultIfEmpty(
			properties.get("Version"), "4.9.0"));
		// Covers a Version string that cannot be parsed.
		if (config.version == null)
			config.version = ProductVersion.parse("4.9.0");

		// Whether to persist http cookies
		config.persistCookies = StringHelper.parseBoolean(properties.get("PersistCookies"), false);
		
		return config;
	}

	private static String resolveUrl(BaseConnection properties) throws ProviderException
	{
		String url = properties.get("url");
		String customLoadBalanceStrategy = properties.get("LoadBalanceStrategy");

		LoadBalanceStrategy customLoadBalanceStrategyHandler = 
			LoadBalanceStrategies.getInstance().find(customLoadBalanceStrategy);
		if (customLoadBalanceStrategyHandler != null)
		{
			url = customLoadBalanceStrategyHandler.resolveUrl(properties);
			if (StringHelper.isNullOrEmpty(url))
				throw ErrorFactory.create(327683,
					ErrorCategory.DATA_SOURCE,
					"The configured ``{0}`` load balance strategy requires a list of comma separated server urls configured on `URL` connection property!",
					new Object[]{customLoadBalanceStrategy});
		}
		else
		{
			// For example, "h1,h2" splits into 2 parts and is rejected here.
			if (StringHelper.split(
				StringHelper.defaultIfEmpty(url, ""), ",").length > 1)
			{
				throw ErrorFactory.create(327683,
					ErrorCategory.DATA_SOURCE,
					"Multiple URLs detected in the connection string but no LoadBalanceStrategy is selected. Either configure only one server url or select a valid load balance strategy.",
					new Object[0]);
			}
		}

		if (StringHelper.isNullOrEmpty(url) == false)
		{
			if (!(StringHelper.startsWith(url, "http://", false)) &&
				!(StringHelper.startsWith(url, "https://", false)))
				url = "http://" + url;

			boolean isUrlInvalid = true;
			try
			{
				isUrlInvalid = StringHelper.isNullOrEmpty(
					StringHelper.getHost(url));
			}
			catch(Exception ex)
			{
				isUrlInvalid = true;
			}
			if (isUrlInvalid)
			{
				throw ErrorFactory.create(327683,
					ErrorCategory.DATA_SOURCE,
					"Missing or invalid URL/IP. Please specify the url/ip of the server where `queryserver` is running using either 'Server' or 'URL' connection properties!",
					new Object[0]);
			}
		}

		// Can be null or empty when neither URL nor a strategy supplies one; create then requires
		// Server instead.
		return url;
	}

	/**
	 * "a=1,b=2" gives {a=1, b=2}. An entry whose split is not exactly two parts, such as "c", is
	 * skipped, and a repeated key keeps its last value.
	 */
	private static HashMap<String, String>
		parseServerConfigurations(String serverConfigurations)
	{
		HashMap<String, String> toReturn = new HashMap<String, String>();
		if (StringHelper.isNullOrEmpty(serverConfigurations) == false)
		{
			String[] parts = StringHelper.tokenize(serverConfigurations,
				true, new String[]{","});
			for(String part : parts)
			{
				String[] keyValue = StringHelper.tokenize(part,
					false, new String[]{"="});
				if (keyValue.length == 2)
					toReturn.put(keyValue[0], keyValue[1]);
			}
		}
		return toReturn;
	}

	private static boolean usesHttpTestFile(ConnectionConfig config)
	{
		return (config.useHttpTestFile ||
			config.generateHttpTestFile);
	}

	public String buildUrl()
	{
		if (StringHelper.isNullOrEmpty(this.url) == false)
			return this.url;

		// This rewrites the field itself, so later calls and loadCookies see the address with its
		// scheme.
		if (!this.serverAddress.startsWith("http"))
			this.serverAddress = "http" + (this.useSsl ? "s" : "") +
				"://" + this.serverAddress;
		String toReturn = this.serverAddress;
		// On the AzureHDInsight path the address already holds its port, so none is appended.
		if (this.azureHdInsight)
			toReturn += (StringHelper.isNullOrEmpty(this.impersonationUser) ?
			"" : "?doAs=" + this.impersonationUser);
		else
			toReturn += ":" + this.port + (StringHelper.isNullOrEmpty(this.impersonationUser) ?
			"" : "?doAs=" + this.impersonationUser);
		return toReturn;
	}

	/**
	 * Matches by name. A match gets its value and expiry overwritten in place and the loop stops;
	 * otherwise the cookie is appended.
	 */
	public void addCookie(HttpCookieEntry toAdd)
	{
		boolean updated = false;
		for(HttpCookieEntry cookie : this.cookies)
		{
			if (cookie.name.equals(toAdd.name))
			{
				// The same cookie - update it
				cookie.value = toAdd.value;
				cookie.expires = toAdd.expires;
				updated = true;
			}
			if (updated)
				break;
		}
		if (updated == false)
		{
			 // New cookie, to add
			cookies.add(toAdd);
		}
	}

	public ArrayList<HttpCookieEntry> pruneCookies()
	{
		// Expired entries are gathered first and removed afterwards, because removing during the
		// for-each would throw ConcurrentModificationException.
		ArrayList<HttpCookieEntry> toRemove =
			new ArrayList<HttpCookieEntry>();
		for(HttpCookieEntry cookie : this.cookies)
		{
			if (cookie.isExpired())
				toRemove.add(cookie);
		}
		for(HttpCookieEntry cookie : toRemove)
		{
			cookies.remove(cookie);
		}
		// Returns the live list, not a copy.
		return cookies;
	}

	/**
	 * After loadCookies this empties the list shared by every connection on the same URL.
	 */
	public void clearCookies()
	{
		cookies.clear();
	}

	/**
	 * Takes up the cookies kept for this server by earlier connections, with this one's own, and
	 * keeps this one's there too; expired ones are dropped.
	 */
	public void loadCookies()
	{
		// Keeps this connection's own cookies aside so they can be merged into the shared list
		// after the swap.
		ArrayList<HttpCookieEntry> own = cookies;
		// The first connection to a URL creates an empty list. buildUrl needs the final address
		// settings and may prefix the scheme onto serverAddress.
		cookies = keptCookies.computeIfAbsent(buildUrl(), url -> new ArrayList<HttpCookieEntry>());
		for(HttpCookieEntry cookie : own)
			addCookie(cookie);
		// Runs after the merge so that expired entries, whether shared or just added, are dropped.
		pruneCookies();
	}
}
