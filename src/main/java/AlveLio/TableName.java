package AlveLio;

/**
 * A table's catalog, schema and name; getFullName gives them quoted and dotted.
 */
public class TableName {
    private final String catalog;
    private final String schema;
    private final String name;

    public TableName(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    /** For example "cat"."sch"."t"; empty parts are left out. */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{this.catalog, this.schema, this.name}) {
            if (!StringHelper.isNullOrEmpty(part)) {
                // A dot goes only between written parts, so a missing catalog gives "sch"."t", not
                // ."sch"."t".
                if (sb.length() > 0) {
                    sb.append('.');
                }
                // Embedded double quotes are doubled, e.g. a"b becomes "a""b".
                sb.append('"').append(part.replace("\"", "\"\"")).append('"');
            }
        }
        return sb.toString();
    }
}
