package AlveLio;

import java.util.List;

/**
 * A connection that can lock tables until unlockTables or the end of the transaction.
 */
public interface LockingConnection {
    /**
     * How mode is read is up to the implementation.
     */
    void lockTables(List<TableName> tables, int mode) throws Exception;

    void unlockTables() throws Exception;
}
