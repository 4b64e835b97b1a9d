package AlveLio;

/**
 * A value-giving node of an SQL statement: literal, column, function call, condition, ...
 */
public abstract class Expression extends SqlNode implements ExpressionNode {
    public boolean isConstant() {
        // By default an expression is not constant and has no literal, so getValue gives null
        // unless a subclass overrides getLiteral.
        return false;
    }

    /** The constant value, or null when the expression has none. */
    public SqlValue getValue() {
        Literal literal = getLiteral();
        return literal == null ? null : literal.getValue();
    }

    @Override
    public Literal getLiteral() {
        return null;
    }
}
