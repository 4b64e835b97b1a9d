package AlveLio;

import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP client of one connection: the JDK client it sends with and its settings (AuthScheme,
 * User, Password, ...), names read ignoring case.
 */
public class RestClient
{
	/**
	 * Keys ignore case: setting "user" replaces an earlier "User".
	 */
	private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * One JDK client per connection, always on HTTP/1.1.
	 */
	private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public HttpClient getHttpClient()
	{
		return http;
	}

	/** The Basic Authorization header value when a User is set and the scheme is Basic; else null. */
	public String getAuthorization()
	{
		String user = getProperty("User");
		String scheme = getProperty("AuthScheme");
		// No header without a user; a missing AuthScheme counts as Basic and any other scheme
		// gives null.
		if (StringHelper.isNullOrEmpty(user) || !(scheme == null || StringHelper.equalsIgnoreCase(scheme, "Basic")))
			return null;
		// A missing password encodes as a bare colon, e.g. user "a" gives "Basic YTo=".
		String password = StringHelper.defaultIfEmpty(getProperty("Password"), "");
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}
}
