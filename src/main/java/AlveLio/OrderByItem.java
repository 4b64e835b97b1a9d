package AlveLio;

import java.util.List;

/**
 * One ORDER BY entry: an expression and its direction.
 */
public class OrderByItem extends SqlNode {
    private final Expression expression;
    private final boolean descending;

    public OrderByItem(Expression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public Expression getExpression() {
        return expression;
    }

    public boolean isDescending() {
        return descending;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        addNodes(list, expression);
        return list;
    }
}
