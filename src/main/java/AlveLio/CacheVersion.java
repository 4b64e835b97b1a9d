package AlveLio;

/**
 * Version of the metadata cache's table layout.
 */
public class CacheVersion {
    /**
     * The one layout version defined here, held as a long.
     */
    public static final long CURRENT = 1L;
}
