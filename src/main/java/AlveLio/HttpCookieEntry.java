package AlveLio;

/**
 * A cookie the server set: name, value and the attributes of its Set-Cookie header. A null
 * expiry means it lasts as long as the connection.
 */
public class HttpCookieEntry
{
	public String name;
	public String value;
	public DateTimeValue expires;
	public String path;
	public String domain;
	public boolean secure;

	public HttpCookieEntry(String name, String value, DateTimeValue expires, String path, String domain, boolean secure)
	{
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.path = path;
		this.domain = domain;
		this.secure = secure;
	}

	public boolean isExpired()
	{
		// An expiry at or before now counts as expired; a null expiry never expires.
		return expires != null && expires.toMillis() <= System.currentTimeMillis();
	}
}
