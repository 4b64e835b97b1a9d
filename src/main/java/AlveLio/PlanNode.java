package AlveLio;

/**
 * A node of a connection's chain, linked through getNext; the server connection (RemoteMeta) is
 * in it.
 */
public interface PlanNode {
    /** The next node; null at the end of the chain. */
    PlanNode getNext();
}
