/*
 * Immutable record of one index column as reported by index metadata: the constructor takes every
 * field once and the getters only return them. It is Serializable because IndexesTable keeps whole
 * instances in its "data" column and reads them back, so changing the fields changes which cached
 * rows can still be read into this class.
 */
package AlveLio;

import java.io.Serializable;

/**
 * One column of an index, as in DatabaseMetaData.getIndexInfo.
 */
public class IndexInfo implements Serializable {
    /**
     * Fixed serialization id; rows written earlier stay readable only while the class stays
     * serialization-compatible under this id.
     */
    private static final long serialVersionUID = 1L;

    private final int ordinal;
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String indexName;
    private final String indexQualifier;
    private final String columnName;
    private final boolean nonUnique;
    private final boolean ascending;
    private final int type;

    /**
     * Keeps each argument as given, null strings included, with no checking.
     */
    public IndexInfo(int ordinal, String catalogName, String schemaName, String tableName, String indexName, String indexQualifier,
            String columnName, boolean nonUnique, boolean ascending, int type) {
        this.ordinal = ordinal;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.indexName = indexName;
        this.indexQualifier = indexQualifier;
        this.columnName = columnName;
        this.nonUnique = nonUnique;
        this.ascending = ascending;
        this.type = type;
    }

    /** The column's position in the index. */
    public int getOrdinal() {
        return this.ordinal;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getIndexName() {
        return this.indexName;
    }

    public String getIndexQualifier() {
        return this.indexQualifier;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public boolean isNonUnique() {
        return this.nonUnique;
    }

    public boolean isAscending() {
        return this.ascending;
    }

    /** The index type, as in DatabaseMetaData.getIndexInfo's TYPE. */
    public int getType() {
        return this.type;
    }
}
