package AlveLio;

/**
 * A condition of WHERE, ON or HAVING.
 */
public abstract class Condition extends Expression {
    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        // Visitors see the node as a Condition before the inherited traversal.
        visitor.visit(this);
        super.accept(visitor);
    }
}
