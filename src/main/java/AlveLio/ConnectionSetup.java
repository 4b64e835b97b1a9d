package AlveLio;

/**
 * Applies the connection's transport settings to its HTTP client. The JDK client takes proxy and
 * TLS trust from the JVM's own settings, so nothing is left to set here.
 */
public class ConnectionSetup
{
	/**
	 * Does nothing; both arguments are accepted and left untouched.
	 */
	public static void apply(RestClient client, BaseConnection properties)
	{
	}
}
