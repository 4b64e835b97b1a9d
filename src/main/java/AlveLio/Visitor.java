package AlveLio;

/**
 * Base of the statement visitors.
 */
public interface Visitor {
}
