package AlveLio;

import java.util.List;

/**
 * Two operands joined by an operator: comparisons (=, <>, <, LIKE, IN, IS, ...), AND, OR,
 * arithmetic and ||. NOT has no left operand.
 */
public class BinaryCondition extends Condition {
    private final Expression left;
    private final String operator;
    private final Expression right;

    public BinaryCondition(Expression left, String operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    public boolean isConstant() {
        // For NOT the left operand is null and only the right decides; a null right is never
        // constant.
        return (left == null || left.isConstant()) && right != null && right.isConstant();
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // left is null for NOT.
        addNodes(list, left, right);
        return list;
    }
}
