package AlveLio;

/**
 * A connection that runs SQL templates in batches.
 */
public interface BatchConnection {
    /** Queues one run of the template with the parameters' current values. */
    void addBatch(Object statement, SqlTemplate sql, ParameterList parameters) throws Exception;

    /**
     * Runs the queued runs and returns their update counts.
     */
    int[] executeBatch() throws Exception;

    /**
     * Drops queued runs that were not executed.
     */
    void clearBatch() throws Exception;
}
