package AlveLio;

import java.util.List;

/**
 * INSERT INTO table [(columns)] VALUES (values).
 */
public class InsertStatement extends DmlStatement {
    /**
     * Starts empty; rows are added through getRows.
     */
    private final NodeList<Expression[]> rows = new NodeList<>();

    public InsertStatement(BindContext context) {
        super(context);
    }

    /** The VALUES rows, each an Expression[]. */
    public NodeList<Expression[]> getRows() {
        return rows;
    }

    @Override
    public StatementType getStatementType() {
        return StatementType.INSERT;
    }

    /** Without a column list the values are only in the rows, so they are visited there. */
    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // With a column list the rows are not added here, so only the nodes super returns are
        // visited.
        if (getColumns().isEmpty()) addNodes(list, getRows());
        return list;
    }
}
