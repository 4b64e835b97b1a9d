package AlveLio;

/**
 * Runs a request and, when it fails for any reason but a timeout, runs it once more: the request
 * itself reopens the session before it sends again.
 */
public class RetryHandler
{
	private final BaseConnection properties;
	private final ProtocolHandler handler;

	public RetryHandler(BaseConnection properties, ProtocolHandler handler)
	{
		this.properties = properties;
		this.handler = handler;
	}

	/** With retry false the request runs once. */
	public void execute(boolean retry) throws Exception
	{
		try
		{
			handler.execute();
		}
		catch (Exception ex)
		{
			// With retry off or on a timeout, the first failure is rethrown unchanged.
			if (!retry || ErrorUtil.isTimeout(ex))
				throw ex;
			// Logged at level 3 with the first failure's message.
			properties.log(3, LogCategory.GENERAL, "Retrying after: " + StringHelper.getMessage(ex));
			// The second attempt is the last; if it fails, its exception propagates and the first
			// one is dropped.
			handler.execute();
		}
	}
}
