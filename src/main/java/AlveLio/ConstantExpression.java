/*
 * Wraps one fixed literal as an expression that always reports itself constant and yields that
 * literal.
 */
package AlveLio;

/**
 * A constant expression standing for one literal.
 */
public class ConstantExpression extends Expression {
    private final Literal literal;

    public ConstantExpression(Literal literal) {
        this.literal = literal;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public Literal getLiteral() {
        return literal;
    }
}
