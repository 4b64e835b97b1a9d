/*
 * Takes a catalog, schema and name through the static factory of, which is the only way in because
 * the constructor is private; each build call returns a new TableName of those parts.
 */
package AlveLio;

/**
 * Builds a TableName.
 */
public class TableNameBuilder {
    private final String catalog;
    private final String schema;
    private final String name;

    private TableNameBuilder(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public static TableNameBuilder of(String catalog, String schema, String name) {
        return new TableNameBuilder(catalog, schema, name);
    }

    public TableName build() {
        return new TableName(this.catalog, this.schema, this.name);
    }
}
