/*
 * Describes one stored procedure or function parameter, or its return value. It holds final fields
 * given once to the constructor and read through getters, so nothing changes after construction.
 * It is Serializable so instances can be written out and read back as they are.
 */
package AlveLio;

import java.io.Serializable;

/**
 * A parameter (or the return value) of a stored procedure or function.
 */
public class SpParameterInfo implements Serializable {
    /**
     * Fixed so the serialized form stays readable across compiles that keep the same fields;
     * without it Java derives an id from the class shape, and any change would break reading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Position as given by the caller; it is not checked or renumbered here.
     */
    private final int ordinal;
    private final String catalogName;
    private final String schemaName;
    private final String procedureName;
    private final String name;
    private final String typeName;
    private final int mode;
    private final int dataType;
    private final int precision;
    private final int scale;
    private final int radix;
    private final boolean nullable;
    /**
     * Set for the entry that stands for the function's result rather than for one of its
     * arguments.
     */
    private final boolean returnValue;
    private final String remarks;
    private final String defaultValue;

    /**
     * Arguments map to fields in the order given; mode, dataType, precision, scale and radix are
     * passed as plain ints with no range checks.
     */
    public SpParameterInfo(int ordinal, String catalogName, String schemaName, String procedureName, String name, String typeName,
            int mode, int dataType, int precision, int scale, int radix, boolean nullable, boolean returnValue, String remarks, String defaultValue) {
        this.ordinal = ordinal;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.procedureName = procedureName;
        this.name = name;
        this.typeName = typeName;
        this.mode = mode;
        this.dataType = dataType;
        this.precision = precision;
        this.scale = scale;
        this.radix = radix;
        this.nullable = nullable;
        this.returnValue = returnValue;
        this.remarks = remarks;
        this.defaultValue = defaultValue;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getProcedureName() {
        return this.procedureName;
    }

    public String getName() {
        return this.name;
    }

    public String getTypeName() {
        return this.typeName;
    }

    /** The parameter mode, as in DatabaseMetaData.getProcedureColumns' COLUMN_TYPE. */
    public int getMode() {
        return this.mode;
    }

    public int getDataType() {
        return this.dataType;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getScale() {
        return this.scale;
    }

    public int getRadix() {
        return this.radix;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public boolean isReturnValue() {
        return this.returnValue;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }
}
