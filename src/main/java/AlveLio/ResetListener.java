package AlveLio;

/**
 * Told when a RESET statement runs.
 */
public interface ResetListener {
    /**
     * Both methods may throw any exception, so callers must handle Exception.
     */
    void resetGlobal() throws Exception;

    void resetLocal() throws Exception;
}
