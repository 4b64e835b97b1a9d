package AlveLio;

/**
 * An SQL expression node.
 */
public interface ExpressionNode {
}
