package AlveLio;

/** Picks the server URL to use from the comma separated list in the URL property. */
public interface LoadBalanceStrategy
{
	/** The URL to connect to, or null when the URL property holds no server. */
	String resolveUrl(BaseConnection properties);
}
