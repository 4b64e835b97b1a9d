package AlveLio;

/** Makes the HTTP client of a new connection. */
public class RestClientFactory
{
	public static RestClient create()
	{
		// Each call builds a new client with its own empty settings.
		return new RestClient();
	}
}
