package AlveLio;

/**
 * Something that knows the URL of the database it connects to.
 */
public interface ConnectionInfo {
    String getConnectionUrl();
}
