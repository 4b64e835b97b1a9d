package AlveLio;

import java.util.List;

/**
 * A named column slot: a select-list item (expression with its alias) or a column = value pair of
 * INSERT, UPDATE and UPSERT. Used as a hash key by identity.
 */
public class ColumnExpression extends Expression {
    /**
     * Only the table has a setter; the other fields keep their constructor values.
     */
    private String name;
    private String alias;
    private TableRef table;
    private Expression expression;

    public ColumnExpression(TableRef table, String name, String alias, Expression expression) {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public TableRef getTable() {
        return table;
    }

    /**
     * ColumnQualifier calls this through ColumnRef to bind the qualifier to a resolved source.
     */
    public void setTable(TableRef table) {
        this.table = table;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public boolean isConstant() {
        // A slot without a value expression is never constant.
        return expression != null && expression.isConstant();
    }

    @Override
    public Literal getLiteral() {
        return expression == null ? null : expression.getLiteral();
    }

    /** The value expression; the table qualifier is not a child. */
    @Override
    public List<SqlNode> childNodes() {
        // Superclass children come first, then the value expression.
        List<SqlNode> list = super.childNodes();
        addNodes(list, expression);
        return list;
    }
}
