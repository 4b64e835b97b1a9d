package AlveLio;

/**
 * A provider that holds OAuth state, cleared by RESET CREDENTIALS.
 */
public interface OAuthMetadataProvider extends MetadataProvider {
    /**
     * Separate from reset, which this interface also inherits from MetadataProvider.
     */
    void resetOAuth() throws Exception;
}
