package AlveLio;

/**
 * One item of an execution context.
 */
public class ItemEntry {
}
