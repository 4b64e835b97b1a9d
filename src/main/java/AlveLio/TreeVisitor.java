package AlveLio;

/**
 * Walks a statement tree: visit hands each child of a node to execute, which does nothing unless
 * a subclass overrides it.
 */
public class TreeVisitor {
    /**
     * Goes down one level only; deeper nodes are reached only when execute itself recurses.
     */
    public void visit(SqlNode node) throws Exception {
        for (SqlNode child : node.childNodes()) {
            execute(child);
        }
    }

    protected void execute(SqlNode node) throws Exception {
    }
}
