/*
 * Builds one POST from the request's URL, body, content type, client authorization, cookies and
 * extra headers, sends it synchronously through the client's HttpClient, and replays the reply as
 * listener events in a fixed order. Send failures and interruption become EngineException before
 * any event fires. A missing listener only skips the events, so the status check still applies.
 */
package AlveLio;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpPostRequest with the JDK HTTP client and hands the reply to the listener: the status,
 * each header (a Set-Cookie header followed by its onCookie), the body as data of stream 1, then
 * onGoaway as the end. A status of 400 or more then fails the call.
 */
public class HttpCall
{
	private final HttpPostRequest request;
	private HttpEventListener listener;
	private byte[] body = new byte[0];

	public HttpCall(HttpPostRequest request)
	{
		this.request = request;
	}

	public void setListener(HttpEventListener listener)
	{
		this.listener = listener;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
	}

	public void execute() throws EngineException
	{
		HttpResponse<byte[]> response;
		try
		{
			HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.url))
				.POST(HttpRequest.BodyPublishers.ofByteArray(body));
			if (request.contentType != null)
				builder.header("Content-Type", request.contentType);
			String authorization = request.client.getAuthorization();
			if (authorization != null)
				builder.header("Authorization", authorization);
			// All cookies go out in one header; stored pairs a=1 and b=2 give "a=1; b=2".
			if (!request.cookies.isEmpty())
				builder.header("Cookie", String.join("; ", request.cookies));
			for (String[] header : request.headers)
				builder.header(header[0], header[1]);
			// At 0 or below no timeout is set, so the send may wait without limit.
			if (request.timeoutSeconds > 0)
				builder.timeout(Duration.ofSeconds(request.timeoutSeconds));
			response = request.client.getHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
		}
		catch (IOException | IllegalArgumentException ex)
		{
			// URI.create throws IllegalArgumentException for a malformed URL, so that case is
			// handled together with I/O errors.
			throw new EngineException(new ErrorInfo(ErrorCategory.HTTP, StringHelper.getMessage(ex)), ex);
		}
		catch (InterruptedException ex)
		{
			// Restores the interrupt flag that catching InterruptedException clears, so callers
			// can still see it.
			Thread.currentThread().interrupt();
			throw new EngineException(new ErrorInfo(ErrorCategory.HTTP, "The HTTP request was interrupted."), ex);
		}
		int status = response.statusCode();
		if (listener != null)
		{
			listener.onStatus(status, "1", String.valueOf(status));
			for (Map.Entry<String, List<String>> header : response.headers().map().entrySet())
			{
				for (String value : header.getValue())
				{
					listener.onHeader(header.getKey(), value);
					if (StringHelper.equalsIgnoreCase(header.getKey(), "Set-Cookie"))
						fireCookie(value);
				}
			}
			// An empty body fires no onData, but onGoaway still ends the event sequence.
			if (response.body().length > 0)
				listener.onData(1, 0, 0, response.body());
			listener.onGoaway(1);
		}
		// The events fire before this check, so a listener receives the headers and body of an
		// error reply before the exception.
		if (status >= 400)
			throw new EngineException(new ErrorInfo(ErrorCategory.HTTP, status,
				"HTTP " + status + " from " + request.url), null);
	}

	/** Splits "name=value; Expires=...; Path=/; Domain=d; Secure" for onCookie. */
	private void fireCookie(String header)
	{
		String[] parts = StringHelper.split(header, ";");
		int eq = parts[0].indexOf('=');
		// A first part with no name before "=" (eq of -1 or 0) fires no onCookie at all.
		if (eq <= 0)
			return;
		String expires = null, path = null, domain = null;
		boolean secure = false;
		for (int i = 1; i < parts.length; i++)
		{
			String[] attribute = parts[i].split("=", 2);
			// An attribute without "=", such as Secure, gets a null value.
			String value = attribute.length > 1 ? attribute[1].trim() : null;
			if (StringHelper.equalsIgnoreCase(attribute[0], "Expires"))
				expires = value;
			else if (StringHelper.equalsIgnoreCase(attribute[0], "Path"))
				path = value;
			else if (StringHelper.equalsIgnoreCase(attribute[0], "Domain"))
				domain = value;
			else if (StringHelper.equalsIgnoreCase(attribute[0], "Secure"))
				secure = true;
		}
		// For a first part "id=7", eq is 2, so the name is "id" and the value "7".
		listener.onCookie(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim(), expires, path, domain, secure);
	}

	/** The JDK client keeps no resources per call. */
	public void close()
	{
	}
}
