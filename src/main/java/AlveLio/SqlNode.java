package AlveLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every node of a parsed SQL statement. Copies are made by creating a new node and calling
 * copyFrom with the original; toString gives the node's SQL text.
 */
public abstract class SqlNode implements Cloneable {
    private SqlNode parent;

    public SqlNode getParent() {
        return parent;
    }

    public void setParent(SqlNode parent) {
        this.parent = parent;
    }

    @Override
    public Object clone() {
        try {
            // The shallow copy keeps the same parent reference; copyFrom(this) then runs each
            // subclass's copy logic against the original.
            SqlNode node = (SqlNode) super.clone();
            node.copyFrom(this);
            return node;
        } catch (CloneNotSupportedException e) {
            // Not reached while SqlNode implements Cloneable; wrapped so that callers of clone
            // need not catch a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Copies the state of other into this node; the base has none. */
    protected void copyFrom(SqlNode other) {
    }

    protected void onChildAdded(SqlNode child) {
        copyFrom(child);
    }

    public boolean isEmpty() {
        return false;
    }

    public SqlValue getType() {
        return SqlValue.nullValue();
    }

    public boolean isLeaf() {
        return childNodes().isEmpty();
    }

    public String getText() {
        return toString();
    }

    public String getQualifier() {
        return "";
    }

    public int getNodeType() {
        return 0;
    }

    /** The bind context of the statement this node belongs to, or null. */
    public BindContext getStatementContext() {
        // Walks up the parent chain until a node supplies its own context (SqlStatement does); a
        // detached node gives null.
        return parent == null ? null : parent.getStatementContext();
    }

    /** True when the node uses columns that are declared in the statement itself. */
    public boolean hasDynamicColumns() {
        return false;
    }

    /** The direct children, in statement order (nulls left out). */
    public List<SqlNode> childNodes() {
        return new ArrayList<>();
    }

    /** Visits the node's children; nodes the visitor knows override this to visit themselves too. */
    public void accept(NodeVisitor visitor) throws Exception {
        for (SqlNode child : childNodes()) {
            child.accept(visitor);
        }
    }

    /**
     * Flattens nodes, iterables and arrays, however deeply nested; anything else, null included,
     * is skipped. For example, (a, [b, null], {c}) adds a, b and c.
     */
    static void addNodes(List<SqlNode> to, Object... nodes) {
        for (Object n : nodes) {
            if (n instanceof SqlNode) {
                to.add((SqlNode) n);
            } else if (n instanceof Iterable) {
                for (Object o : (Iterable<?>) n) {
                    addNodes(to, o);
                }
            } else if (n instanceof Object[]) {
                addNodes(to, (Object[]) n);
            }
        }
    }

    @Override
    public String toString() {
        // A new writer for every call, with no bind context.
        SqlWriter writer = SqlWriter.create((BindContext) null);
        writer.write(this);
        return writer.getSql();
    }
}
