package AlveLio;

import java.util.List;

/**
 * A statement that writes rows of one table: its column = value pairs and its WHERE condition.
 */
public abstract class DmlStatement extends SqlStatement {
    private TableRef table;
    /**
     * Starts as an empty list; it is null only if setColumns is given null.
     */
    private NodeList<ColumnExpression> columns = new NodeList<>();
    private Condition where;

    protected DmlStatement(BindContext context) {
        super(context);
    }

    @Override
    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
        // tablesChanged runs on every set, null included.
        tablesChanged();
    }

    /** The column = value pairs (for INSERT the column list paired with the first row). */
    public NodeList<ColumnExpression> getColumns() {
        return columns;
    }

    public void setColumns(NodeList<ColumnExpression> columns) {
        // The caller's list is stored as is, without a copy.
        this.columns = columns;
    }

    @Override
    public NodeList<ColumnExpression> getValues() {
        // getValues and getColumns return the same list object.
        return columns;
    }

    public Condition getWhere() {
        return where;
    }

    public void setWhere(Condition where) {
        this.where = where;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // Children follow the base class's own, in the order table, columns, where.
        addNodes(list, table, columns, where);
        return list;
    }
}
