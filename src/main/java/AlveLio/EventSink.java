package AlveLio;

/**
 * Receives events as they are written.
 */
public interface EventSink {
}
