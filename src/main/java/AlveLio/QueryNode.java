/*
 * Lets a SELECT stand as an expression, keeping the statement for getSource and for tree walks.
 */
package AlveLio;

import java.util.List;

/**
 * A SELECT used as an expression (subquery).
 */
public class QueryNode extends Expression {
    private final SelectStatement source;

    public QueryNode(SelectStatement source) {
        this.source = source;
    }

    public SelectStatement getSource() {
        return source;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // Appended after the base children, so walks reach the subquery last.
        addNodes(list, source);
        return list;
    }
}
