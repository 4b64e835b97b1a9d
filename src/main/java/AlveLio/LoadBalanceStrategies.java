package AlveLio;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The load balance strategies a LoadBalanceStrategy setting can name, ignoring case: "RoundRobin"
 * takes the servers in turn, "Random" picks one at random.
 */
public class LoadBalanceStrategies
{
	private static final LoadBalanceStrategies INSTANCE = new LoadBalanceStrategies();
	/**
	 * Keys are case-insensitive, so "roundrobin" finds RoundRobin.
	 */
	private final Map<String, LoadBalanceStrategy> strategies = new TreeMap<String, LoadBalanceStrategy>(String.CASE_INSENSITIVE_ORDER);

	private LoadBalanceStrategies()
	{
		// There is one counter for the single instance, so RoundRobin turns across every
		// connection that uses it, not per connection.
		AtomicInteger next = new AtomicInteger();
		strategies.put("RoundRobin", p -> pick(p, next.getAndIncrement()));
		strategies.put("Random", p -> pick(p, ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE)));
	}

	public static LoadBalanceStrategies getInstance()
	{
		return INSTANCE;
	}

	/** The strategy of that name, or null for an empty or unknown name. */
	public LoadBalanceStrategy find(String name)
	{
		return StringHelper.isNullOrEmpty(name) ? null : strategies.get(name);
	}

	private static String pick(BaseConnection properties, int index)
	{
		String[] urls = StringHelper.split(properties.get("URL"), ",", true);
		// floorMod keeps the index in range even after the counter wraps negative, e.g. index -7
		// over 3 URLs picks urls[2].
		return urls.length == 0 ? null : urls[Math.floorMod(index, urls.length)];
	}
}
