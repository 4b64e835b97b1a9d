package AlveLio;

/**
 * Settings a connection shares with the statements it parses and writes.
 */
public class BindContext {
    /**
     * A copy, so changing this connection's alias format leaves DEFAULT and other connections
     * unchanged.
     */
    private final AliasSettings aliasSettings = AliasSettings.DEFAULT.copy();

    public AliasSettings getAliasSettings() {
        return aliasSettings;
    }
}
