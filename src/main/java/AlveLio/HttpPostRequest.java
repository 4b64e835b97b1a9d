package AlveLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What one POST sends: URL, content type, headers, cookies and a timeout. HttpCall sends it. */
public class HttpPostRequest
{
	final RestClient client;
	String url;
	String contentType;
	int timeoutSeconds;
	/**
	 * Kept in insertion order; duplicate names are all sent.
	 */
	final List<String[]> headers = new ArrayList<String[]>();
	final List<String> cookies = new ArrayList<String>();

	/** The JDK client takes its transport settings from the JVM, so httpSettings add nothing yet. */
	public HttpPostRequest(RestClient client, Map<String, String> httpSettings)
	{
		this.client = client;
	}

	/** Seconds the whole exchange may take; 0 for no limit. */
	public void setTimeout(int seconds)
	{
		this.timeoutSeconds = seconds;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void addCookie(String name, String value)
	{
		// Stored as name=value with no encoding; HttpCall joins all of them into one Cookie header
		// with "; ".
		cookies.add(name + "=" + value);
	}

	public void addHeader(String name, String value)
	{
		headers.add(new String[]{name, value});
	}
}
