package AlveLio;

/**
 * Turns a parsed query back into SQL text.
 */
public abstract class SqlRenderer {
    /**
     * Returns the SQL text of parsedQuery; failures surface as exceptions.
     */
    public abstract String render(SqlNode parsedQuery) throws Exception;
}
