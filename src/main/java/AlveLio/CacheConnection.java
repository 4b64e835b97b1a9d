/*
 * Wraps one JDBC connection to the cache database that is opened lazily. open must run before the
 * other methods, and close releases pending batches and the connection; a closed object can be
 * opened again. Column metadata is read from DatabaseMetaData into ColumnInfo records. For batched
 * writes, addBatch keeps one PreparedStatement per SqlTemplate object and fills it row by row,
 * executeBatch runs all of them, and clearBatch closes them.
 */
package AlveLio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JDBC connection to the metadata cache database (for example embedded H2).
 */
public class CacheConnection implements MetadataSource, BatchConnection {
    /** What the database supports. */
    public static class Capabilities {
        /**
         * Filled from the driver's metadata by getCapabilities.
         */
        public boolean supportsTransactions;
    }

    private final String url;
    private Connection connection;
    /**
     * Keyed by identity, so two templates with equal SQL text still get separate statements; only
     * the same template object shares one.
     */
    private final Map<SqlTemplate, PreparedStatement> batches = new IdentityHashMap<SqlTemplate, PreparedStatement>();

    public CacheConnection(String url) {
        this.url = url;
    }

    public void open() throws Exception {
        // A second open while connected does nothing.
        if (this.connection == null) {
            this.connection = DriverManager.getConnection(this.url);
        }
    }

    public void close() throws Exception {
        if (this.connection != null) {
            // Pending batch statements are closed before the connection, so rows queued but not
            // executed are discarded.
            clearBatch();
            this.connection.close();
            this.connection = null;
        }
    }

    public void setAutoCommit(boolean autoCommit) throws Exception {
        // Like the other transaction methods, this needs a prior open().
        this.connection.setAutoCommit(autoCommit);
    }

    public void commit() throws Exception {
        this.connection.commit();
    }

    public void rollback() throws Exception {
        this.connection.rollback();
    }

    /** 0 (no transactions) keeps the database's own level. */
    public void setTransactionIsolation(int level) throws Exception {
        if (level != 0) {
            this.connection.setTransactionIsolation(level);
        }
    }

    public Capabilities getCapabilities() throws Exception {
        Capabilities capabilities = new Capabilities();
        capabilities.supportsTransactions = this.connection.getMetaData().supportsTransactions();
        return capabilities;
    }

    PreparedStatement prepare(String sql) throws Exception {
        // The caller owns the returned statement and must close it, as CacheStatement and
        // clearBatch do.
        return this.connection.prepareStatement(sql);
    }

    static void bind(PreparedStatement statement, List<Parameter> parameters) throws Exception {
        // JDBC parameter indexes start at 1, so list position i binds to index i + 1; setNull
        // takes the SQL type because a null value carries none.
        for (int i = 0; i < parameters.size(); i++) {
            Parameter p = parameters.get(i);
            if (p.getBoundValue() == null) {
                statement.setNull(i + 1, p.getSqlType());
            } else {
                statement.setObject(i + 1, p.getBoundValue(), p.getSqlType());
            }
        }
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        DatabaseMetaData meta = this.connection.getMetaData();
        // try-with-resources closes the metadata result set even when reading a row fails.
        try (ResultSet rs = meta.getColumns(catalog, schema, table, columnPattern)) {
            while (rs.next()) {
                int size = rs.getInt("COLUMN_SIZE");
                // ORDINAL_POSITION is 1-based, so subtracting 1 gives a 0-based index: the third
                // column becomes 2. COLUMN_SIZE fills both size arguments, and TABLE_NAME and
                // COLUMN_NAME each fill two name slots. A column counts as nullable unless the
                // driver reports columnNoNulls, so columnNullableUnknown counts as nullable.
                columns.add(new ColumnInfo(rs.getInt("ORDINAL_POSITION") - 1, rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                        rs.getString("TABLE_NAME"), rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"), rs.getString("COLUMN_NAME"),
                        rs.getInt("DATA_TYPE"), rs.getInt("NUM_PREC_RADIX"), size, size, rs.getInt("DECIMAL_DIGITS"), false, false, false,
                        rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, false, false,
                        "YES".equals(rs.getString("IS_AUTOINCREMENT")), rs.getString("REMARKS"), rs.getString("TYPE_NAME"), null));
            }
        }
        return columns.toArray(new ColumnInfo[0]);
    }

    /** Binds the parameters' current values at once, so they can change for the next row. */
    @Override
    public void addBatch(Object statement, SqlTemplate sql, ParameterList parameters) throws Exception {
        PreparedStatement prepared = this.batches.get(sql);
        // The first row of a template prepares its statement; later rows reuse it.
        if (prepared == null) {
            prepared = prepare(sql.getSql());
            this.batches.put(sql, prepared);
        }
        bind(prepared, parameters);
        prepared.addBatch();
    }

    @Override
    public int[] executeBatch() throws Exception {
        List<Integer> counts = new ArrayList<Integer>();
        // Statements run in the identity map's iteration order, which is unspecified. Counts are
        // grouped per template rather than kept in the order rows were added: rows A1, B1, A2 give
        // counts for A1 and A2 together, with B1 before or after them.
        for (PreparedStatement prepared : this.batches.values()) {
            for (int count : prepared.executeBatch()) {
                counts.add(count);
            }
        }
        // The statements stay prepared after running; only clearBatch or close releases them.
        return counts.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public void clearBatch() throws Exception {
        for (PreparedStatement prepared : this.batches.values()) {
            prepared.close();
        }
        this.batches.clear();
    }
}
