/*
 * Identifies a column by catalog, schema, table and name, any of which may be null, and serves as
 * a hash key that ignores case.
 */
package AlveLio;

import java.util.Objects;

/**
 * A column named by [catalog.][schema.][table.]name; equal keys have equal parts, ignoring case.
 */
public class ColumnKey {
    private final String catalog;
    private final String schema;
    private final String table;
    private final String name;

    public ColumnKey(String catalog, String schema, String table, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnKey)) return false;
        ColumnKey k = (ColumnKey) o;
        // Each part must match ignoring case, and null matches only null: (null, "S", "T", "id")
        // equals (null, "s", "t", "ID") but not ("C", "S", "T", "id").
        return same(catalog, k.catalog) && same(schema, k.schema) && same(table, k.table) && same(name, k.name);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        // Hashes the lowercased parts, so keys that equals treats as equal also get equal hash
        // codes.
        return Objects.hash(lower(catalog), lower(schema), lower(table), lower(name));
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }
}
