package AlveLio;

/**
 * A statement that the driver runs itself. It is created empty and given its statement,
 * connection, provider chain and logger through init before execute is called.
 */
public abstract class StatementCommand {
    protected ResetStatement statement;
    /** The connection the statement runs on; a ProviderConnection. */
    protected Object connection;
    protected Logger logger;
    private MetadataProvider provider;

    /**
     * Call this before execute; until then every field is null. The values are stored as given,
     * and nothing is checked.
     */
    public void init(ResetStatement statement, Object connection, MetadataProvider provider, Logger logger) {
        this.statement = statement;
        this.connection = connection;
        this.provider = provider;
        this.logger = logger;
    }

    /** The first metadata provider of the connection's chain. */
    public MetadataProvider getProvider() {
        return this.provider;
    }

    public abstract CommandResult execute() throws Exception;
}
