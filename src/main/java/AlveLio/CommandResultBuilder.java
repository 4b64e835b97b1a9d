package AlveLio;

/**
 * Builds a CommandResult.
 */
public class CommandResultBuilder {
    /**
     * -1 until setUpdateCount is called; neither constructor argument is kept.
     */
    private int updateCount = -1;

    /**
     * @param logger where the command logs; may be null
     * @param columns the result's columns; null for an update count
     */
    public CommandResultBuilder(Logger logger, ColumnInfo[] columns) {
    }

    public CommandResultBuilder setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        return this;
    }

    public CommandResult build() {
        return new CommandResult(this.updateCount);
    }
}
