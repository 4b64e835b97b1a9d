package AlveLio;

import java.io.Serializable;

/**
 * A stored procedure or function of the metadata model.
 */
public class ProcedureInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String catalogName;
    private final String schemaName;
    private final String name;
    private final String remarks;
    private final String specificName;

    public ProcedureInfo(String catalogName, String schemaName, String name, String remarks, String specificName) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.name = name;
        this.remarks = remarks;
        this.specificName = specificName;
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

    public String getRemarks() {
        return this.remarks;
    }

    public String getSpecificName() {
        return this.specificName;
    }
}
