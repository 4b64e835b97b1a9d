/*
 * Holds an ordered array of item expressions, is constant only when every item is, and lists the
 * items as child nodes after those the superclass gives.
 */
package AlveLio;

import java.util.List;

/**
 * ARRAY[item, ...]; also the value list of IN (...).
 */
public class ArrayExpression extends Expression {
    private final Expression[] items;

    public ArrayExpression(Expression[] items) {
        this.items = items;
    }

    public Expression[] getItems() {
        return items;
    }

    @Override
    public boolean isConstant() {
        // An empty array counts as constant, because the loop finds no non-constant item.
        for (Expression item : items) {
            if (!item.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // The cast passes the items as the varargs array itself rather than as one element.
        addNodes(list, (Object[]) items);
        return list;
    }
}
