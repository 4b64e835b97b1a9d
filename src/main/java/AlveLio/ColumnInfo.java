package AlveLio;

import java.io.Serializable;
import java.util.List;

/**
 * A column of the metadata model: its place, its table, its type and sizes, its flags and its
 * options ("other:isCaseSensitive", "other:internalName", ...). The one implementation of Column.
 */
public class ColumnInfo implements Column, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Position from 0; derive gives a copy a new one.
     */
    private final int index;
    private final String catalog;
    private final String schema;
    private final String table;
    /**
     * No getter reads the alias; copies keep it from their base.
     */
    private final String tableAlias;
    private final String name;
    private final String label;
    private final int dataType;
    private final int radix;
    private final int precision;
    private final int length;
    private final int scale;
    private final boolean hidden;
    private final boolean signed;
    private final boolean currency;
    private final boolean nullable;
    private final boolean readOnly;
    private final boolean key;
    private final boolean autoIncrement;
    private final String remarks;
    private final String typeName;
    /**
     * Stored as given, not copied.
     */
    private final List<String> options;

    /**
     * @param precision the column size
     * @param length the display size
     * @param scale the number of decimal places
     * @param hidden true to leave the column out of "*" expansion
     */
    public ColumnInfo(int index, String catalog, String schema, String table, String tableAlias, String name, String label,
            int dataType, int radix, int precision, int length, int scale, boolean hidden, boolean signed, boolean currency,
            boolean nullable, boolean readOnly, boolean key, boolean autoIncrement, String remarks, String typeName, List<String> options) {
        this.index = index;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.tableAlias = tableAlias;
        this.name = name;
        this.label = label;
        this.dataType = dataType;
        this.radix = radix;
        this.precision = precision;
        this.length = length;
        this.scale = scale;
        this.hidden = hidden;
        this.signed = signed;
        this.currency = currency;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.remarks = remarks;
        this.typeName = typeName;
        this.options = options;
    }

    /** A copy of base under another name and with other options; every other field is kept. */
    public ColumnInfo(Column base, String name, List<String> options) {
        // base must be a ColumnInfo; any other Column fails the cast with ClassCastException.
        this(base.getIndex(), base.getCatalog(), base.getSchema(), base.getTable(), (ColumnInfo)base, name, options);
    }

    private ColumnInfo(int index, String catalog, String schema, String table, ColumnInfo b, String name, List<String> options) {
        // Index, catalog, schema and table come from the caller; every other field but name and
        // options comes from b.
        this(index, catalog, schema, table, b.tableAlias, name, b.label, b.dataType, b.radix, b.precision, b.length, b.scale,
                b.hidden, b.signed, b.currency, b.nullable, b.readOnly, b.key, b.autoIncrement, b.remarks, b.typeName, options);
    }

    /**
     * A copy of base at another index and in another table. The catalog is altCatalog when that is
     * not null, else catalog.
     */
    public static ColumnInfo derive(int index, String catalog, String altCatalog, String schema, String table, Column base) {
        // base must be a ColumnInfo, as in the copy constructor.
        ColumnInfo b = (ColumnInfo)base;
        // Name and options stay those of base. Example: catalog "c" with altCatalog null gives
        // "c"; with altCatalog "a" it gives "a".
        return new ColumnInfo(index, altCatalog != null ? altCatalog : catalog, schema, table, b, b.name, b.options);
    }

    public int getIndex() {
        return this.index;
    }

    /** Same as getIndex. */
    public int getOrdinal() {
        return this.index;
    }

    public String getCatalog() {
        return this.catalog;
    }

    /** Same as getCatalog. */
    public String getCatalogName() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    /** Same as getSchema. */
    public String getSchemaName() {
        return this.schema;
    }

    public String getTable() {
        return this.table;
    }

    /** Same as getTable. */
    public String getTableName() {
        return this.table;
    }

    public String getName() {
        return this.name;
    }

    /** The java.sql.Types code. */
    public int getType() {
        return this.dataType;
    }

    /** Same as getType. */
    public int getDataType() {
        return this.dataType;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getScale() {
        return this.scale;
    }

    public int getLength() {
        return this.length;
    }

    public int getRadix() {
        return this.radix;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public boolean isAutoIncrement() {
        return this.autoIncrement;
    }

    /** From the option "other:isCaseSensitive". */
    public boolean isCaseSensitive() {
        // Only the text "true", in any case, counts; null or any other value gives false.
        return "true".equalsIgnoreCase(getProperty("other:isCaseSensitive"));
    }

    /** Every column can be used in a WHERE clause. */
    public boolean isSearchable() {
        return true;
    }

    public boolean isSigned() {
        return this.signed;
    }

    public boolean isCurrency() {
        return this.currency;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public boolean isKey() {
        return this.key;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public String getRemarks() {
        return this.remarks;
    }


    /**
     * The stored list itself, so changes to it show in this column and in every copy sharing it.
     */
    public List<String> getOptions() {
        return this.options;
    }
}
