package AlveLio;

/**
 * Receives protocol messages.
 */
public interface MessageListener {
}
