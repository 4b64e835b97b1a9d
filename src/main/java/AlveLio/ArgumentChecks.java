package AlveLio;

/** Checks of method arguments. */
public class ArgumentChecks
{
	/** Throws IllegalArgumentException naming the argument when the condition is false. */
	public static void require(boolean condition, String name, String message)
	{
		// For example name "count" and message "must be positive" give "count: must be positive".
		if (!condition)
			throw new IllegalArgumentException(name + ": " + message);
	}
}
