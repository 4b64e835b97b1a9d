package AlveLio;

/**
 * A foreign-key clause slot of a select; the parser never fills it.
 */
public class ForeignKeyClause extends SqlNode {
}
