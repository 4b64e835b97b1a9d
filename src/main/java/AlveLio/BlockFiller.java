package AlveLio;

/**
 * Fills blocks of values into a buffer.
 */
public interface BlockFiller {
}
