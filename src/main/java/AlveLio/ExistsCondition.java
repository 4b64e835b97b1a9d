/*
 * EXISTS condition node; accept passes it to the visitor's visit method.
 */
package AlveLio;

/**
 * EXISTS (subquery).
 */
public class ExistsCondition extends Condition {
    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
