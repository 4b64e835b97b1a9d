package AlveLio;

import java.sql.SQLException;

/**
 * Builds the SQLExceptions of the JDBC-facing classes.
 */
public class SqlErrors {
    /**
     * Wraps the message in a plain SQLException, with no SQL state or vendor code.
     */
    public static SQLException create(String message) {
        return new SQLException(message);
    }
}
