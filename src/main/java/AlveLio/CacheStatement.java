/*
 * Holds fixed SQL with its parameter list. Each execute closes any earlier statement, prepares the
 * SQL on the given connection, binds the parameters' current values, and wraps the rows the run
 * yields.
 */
package AlveLio;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * SQL and its parameters, run on a cache connection. It can run again after close().
 */
public class CacheStatement {
    private final String sql;
    private final List<Parameter> parameters;
    private PreparedStatement statement;

    public CacheStatement(String sql, List<Parameter> parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return this.sql;
    }

    public CacheResultSet execute(CacheConnection connection) throws Exception {
        // Closing first also closes any result set an earlier run returned.
        close();
        this.statement = connection.prepare(this.sql);
        CacheConnection.bind(this.statement, this.parameters);
        // A run that yields an update count instead of rows gives a CacheResultSet over null,
        // which reports no rows.
        return new CacheResultSet(this.statement.execute() ? this.statement.getResultSet() : null);
    }

    public void close() throws Exception {
        if (this.statement != null) {
            this.statement.close();
            this.statement = null;
        }
    }
}
