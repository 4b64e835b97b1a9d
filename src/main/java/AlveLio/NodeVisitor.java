package AlveLio;

/**
 * Receives the nodes of a statement that accept(NodeVisitor) walks; unneeded kinds stay no-ops.
 */
public interface NodeVisitor {
    default void visit(TableRef source) throws Exception {
    }

    default void visit(AliasNode alias) throws Exception {
    }

    default void visit(ColumnRef column) throws Exception {
    }

    default void visit(Condition condition) throws Exception {
    }

    /**
     * Overloads are chosen by the argument's compile-time type, not its run-time class.
     */
    default void visit(ExistsCondition exists) throws Exception {
    }
}
