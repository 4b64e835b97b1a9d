package AlveLio;

/**
 * Chooses the sources a SourceCollector keeps: all of them, unless a subclass says otherwise.
 */
class CollectorFilter {
    public boolean accept(TableRef source) {
        // Keeps every source; a subclass overrides this to drop some.
        return true;
    }
}
