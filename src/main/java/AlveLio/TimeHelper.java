package AlveLio;

import java.sql.Timestamp;

/**
 * Time stamps of cache rows.
 */
public class TimeHelper {
    /**
     * Millisecond precision from the system clock, which can move backwards.
     */
    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}
