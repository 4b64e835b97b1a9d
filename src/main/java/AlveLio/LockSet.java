package AlveLio;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lock objects of one cache database: one monitor per key tuple, made on first use. Readers
 * (lookup) and writers (store) of the same tuple share the monitor.
 */
public class LockSet {
    /**
     * Monitors are only ever added, never removed, so the map keeps one entry per distinct tuple
     * seen.
     */
    private final ConcurrentHashMap<List<String>, Object> locks = new ConcurrentHashMap<List<String>, Object>();

    public Object lookup(String key1, String key2, String key3, String key4) {
        // List keys compare by content and may hold nulls. computeIfAbsent hands racing callers
        // the same object.
        return this.locks.computeIfAbsent(Arrays.asList(key1, key2, key3, key4), k -> new Object());
    }

    public Object store(String key1, String key2, String key3, String key4) {
        return lookup(key1, key2, key3, key4);
    }
}
