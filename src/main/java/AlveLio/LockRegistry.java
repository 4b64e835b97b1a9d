package AlveLio;

import java.util.HashMap;

/**
 * Hands out one LockSet per cache key, counting its users; the set is dropped when the last user
 * releases it.
 */
public class LockRegistry {
    private final HashMap<String, LockSet> sets = new HashMap<String, LockSet>();
    private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    /**
     * Synchronized so a key's set and its count always change together.
     */
    public synchronized LockSet acquire(String key) {
        LockSet set = this.sets.get(key);
        if (set == null) {
            set = new LockSet();
            this.sets.put(key, set);
        }
        // Every acquire counts, the first included, so each acquire needs exactly one release.
        this.counts.merge(key, 1, Integer::sum);
        return set;
    }

    /** Gives back one use of the key; a key never acquired is ignored. */
    public synchronized void release(String key) {
        Integer count = this.counts.get(key);
        if (count == null) {
            return;
        }
        // Once the last use is released, a later acquire of the key gets a new LockSet, not the
        // old one.
        if (count <= 1) {
            this.counts.remove(key);
            this.sets.remove(key);
        } else {
            this.counts.put(key, count - 1);
        }
    }
}
