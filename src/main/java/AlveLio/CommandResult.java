package AlveLio;

/**
 * The result of a command: an update count.
 */
public class CommandResult {
    /**
     * -1 when the builder was given no count.
     */
    private final int updateCount;

    public CommandResult(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getUpdateCount() {
        return this.updateCount;
    }
}
