/*
 * Serializable metadata record for one table or view: catalog, schema, name, type, remarks, type
 * name, a system-table flag and an options list. The constructor sets all of them once, and the
 * getters read them back. The options list is kept as the reference passed in, so if the caller
 * later changes that list, getOptions returns the changed list.
 */
package AlveLio;

import java.io.Serializable;
import java.util.List;

/**
 * A table or view of the metadata model.
 */
public class TableInfo implements SchemaItem, Serializable {
    private static final long serialVersionUID = 1L;

    private final String catalogName;
    private final String schemaName;
    private final String name;
    private final String type;
    private final String remarks;
    private final String typeName;
    private final boolean systemTable;
    /**
     * Flat list of alternating keys and values; TableListRequest fills it with the
     * other:internalname and other:isCaseSensitive pairs.
     */
    private final List<String> options;

    public TableInfo(String catalogName, String schemaName, String name, String type, String remarks, String typeName, boolean systemTable, List<String> options) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.name = name;
        this.type = type;
        this.remarks = remarks;
        this.typeName = typeName;
        this.systemTable = systemTable;
        this.options = options;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getName() {
        return this.name;
    }

    /** The table type, such as "TABLE" or "VIEW". */
    public String getType() {
        return this.type;
    }

    /** Same as getType. */
    public String getTableType() {
        return this.type;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public boolean isSystemTable() {
        return this.systemTable;
    }


    public List<String> getOptions() {
        return this.options;
    }
}
