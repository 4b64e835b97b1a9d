package AlveLio;

/**
 * An SQL expression node.
 */
public interface ExpressionNode {
    /** The literal this expression stands for, or null when it is not a literal. */
    Literal getLiteral();
}
