package AlveLio;

/**
 * Receives what a result produces.
 */
public interface ResultListener {
}
