package AlveLio;

import java.sql.ResultSet;
import java.sql.Types;

/**
 * The rows a CacheStatement gives; a statement without rows gives an empty set.
 */
public class CacheResultSet {
    private final ResultSet resultSet;

    public CacheResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public boolean next() throws Exception {
        // Without a result set, as after an update, next() is always false.
        return this.resultSet != null && this.resultSet.next();
    }

    /** The value of the column at col (from 0); type VARCHAR reads text, also from a CLOB. */
    public Object getValue(int col, int type) throws Exception {
        // JDBC columns start at 1, so col 0 is the first column.
        return type == Types.VARCHAR ? this.resultSet.getString(col + 1) : this.resultSet.getObject(col + 1);
    }

    public void close() throws Exception {
        if (this.resultSet != null) {
            this.resultSet.close();
        }
    }
}
