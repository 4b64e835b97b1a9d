package AlveLio;

/**
 * A reference to a column by name, optionally qualified by a table and, in INSERT, UPDATE and
 * UPSERT, paired with the value it takes.
 */
public class ColumnRef extends ColumnExpression {
    public ColumnRef(String name) {
        this(null, name, null, null);
    }

    public ColumnRef(String name, Expression value) {
        this(null, name, null, value);
    }

    public ColumnRef(TableRef table, String name) {
        this(table, name, null, null);
    }

    public ColumnRef(TableRef table, String name, String alias, Expression value) {
        super(table, name, alias, value);
    }

    /** The name with its table qualifier, as written. */
    public String getFullName() {
        // For example, table t and name a give "t.a"; without a table, just "a".
        return getTable() == null ? getName() : getTable().getDisplayName() + "." + getName();
    }

    @Override
    public boolean isConstant() {
        // Always false, even when a constant value is paired in INSERT or UPDATE.
        return false;
    }

    @Override
    public Literal getLiteral() {
        return null;
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        // Visitors see the node as a ColumnRef before the inherited traversal.
        visitor.visit(this);
        super.accept(visitor);
    }
}
