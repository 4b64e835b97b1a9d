package AlveLio;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of the metadata cache. Identifiers are quoted, so names keep their case; every value is
 * a parameter. With an expire time, rows older than it are not read.
 */
public abstract class CacheTable {
    private final TableName tableName;
    /**
     * 0 by default, so rows never expire until set.
     */
    private long expireTime;

    protected CacheTable(TableName tableName) {
        this.tableName = tableName;
    }

    public TableName getTableName() {
        return this.tableName;
    }

    /** In milliseconds; 0 keeps rows for ever. */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /** The column definitions, such as "\"id\" INT". */
    protected abstract String[] columns();

    public CacheStatement createTableStatement() {
        return new CacheStatement("CREATE TABLE " + this.tableName.getFullName() + " (" + String.join(", ", columns()) + ")", new ArrayList<Parameter>());
    }

    public CacheStatement deleteAllStatement() {
        return new CacheStatement("DELETE FROM " + this.tableName.getFullName(), new ArrayList<Parameter>());
    }

    /** An INSERT of the named columns; each value is a '?' unless given as a literal in values. */
    protected SqlTemplate insert(String[] names, String[] values) {
        StringBuilder cols = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            cols.append(i > 0 ? ", " : "").append(quote(names[i]));
            // values, when given, needs an entry for every name. Example: names {"id",
            // "cache_time"} with values {null, "CURRENT_TIMESTAMP"} give ("id", "cache_time")
            // VALUES (?, CURRENT_TIMESTAMP).
            vals.append(i > 0 ? ", " : "").append(values == null || values[i] == null ? "?" : values[i]);
        }
        return new SqlTemplate("INSERT INTO " + this.tableName.getFullName() + " (" + cols + ") VALUES (" + vals + ")");
    }

    protected static String quote(String name) {
        // quote("id") gives "id" in double quotes, which keeps its case.
        return '"' + name + '"';
    }

    protected Query select(String columns) {
        return new Query("SELECT " + columns + " FROM " + this.tableName.getFullName(), true);
    }

    protected Query delete() {
        return new Query("DELETE FROM " + this.tableName.getFullName(), false);
    }

    /** A SELECT or DELETE built condition by condition. */
    protected class Query {
        private final StringBuilder sql;
        private final List<Parameter> parameters = new ArrayList<Parameter>();
        /**
         * True only for select(), so DELETE removes rows of any age.
         */
        private final boolean fresh;
        private boolean hasWhere;

        Query(String head, boolean fresh) {
            this.sql = new StringBuilder(head);
            this.fresh = fresh;
        }

        private StringBuilder and() {
            // The first condition opens WHERE; later ones join with AND.
            this.sql.append(this.hasWhere ? " AND " : " WHERE ");
            this.hasWhere = true;
            return this.sql;
        }

        /** column = value; a null value matches NULL. */
        public Query is(String column, String value) {
            if (value == null) {
                and().append(quote(column)).append(" IS NULL");
                return this;
            }
            return match(column, value);
        }

        /** column = value; a null value sets no condition. */
        public Query match(String column, String value) {
            if (value != null) {
                and().append(quote(column)).append(" = ?");
                this.parameters.add(new Parameter(column, Types.VARCHAR, value));
            }
            return this;
        }

        /** column IN (values); null values set no condition. */
        public Query in(String column, List<String> values) {
            if (values != null) {
                and().append(quote(column)).append(" IN (");
                for (int i = 0; i < values.size(); i++) {
                    this.sql.append(i > 0 ? ", ?" : "?");
                    // Parameters are added in the order of their '?' marks.
                    this.parameters.add(new Parameter(column, Types.VARCHAR, values.get(i)));
                }
                // An empty list gives IN (NULL), which matches no row, since "IN ()" is not valid
                // SQL.
                this.sql.append(values.isEmpty() ? "NULL)" : ")");
            }
            return this;
        }

        /** The statement, ordered by the given clause when not null. */
        public CacheStatement build(String orderBy) {
            if (this.fresh && expireTime > 0) {
                // The age condition comes after the caller's conditions and before ORDER BY; the
                // table needs a "cache_time" column.
                and().append(quote("cache_time")).append(" >= ?");
                // The cutoff is fixed when the statement is built, not run. With expireTime 60000
                // only rows cached in the minute before build() are read.
                this.parameters.add(new Parameter("cache_time", Types.TIMESTAMP, new Timestamp(System.currentTimeMillis() - expireTime)));
            }
            if (orderBy != null) {
                this.sql.append(" ORDER BY ").append(orderBy);
            }
            return new CacheStatement(this.sql.toString(), this.parameters);
        }
    }

    /** Reads the serialized item in column 0 of every row. */
    protected static <T> List<T> readData(CacheResultSet resultSet, Class<T> type) throws Exception {
        MetadataSerializer serializer = new MetadataSerializer();
        List<T> items = new ArrayList<T>();
        try {
            while (resultSet.next()) {
                // Column 0 is read as text; the result set is closed even when deserializing
                // fails.
                items.add(serializer.deserialize((String)resultSet.getValue(0, Types.VARCHAR), type));
            }
        } finally {
            resultSet.close();
        }
        return items;
    }
}
