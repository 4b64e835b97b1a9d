package AlveLio;

/**
 * Key of a message text.
 */
public interface MessageKey {
}
