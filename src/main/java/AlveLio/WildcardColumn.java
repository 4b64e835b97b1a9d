package AlveLio;

/**
 * The select-list item {@code *} or {@code t.*}.
 */
public class WildcardColumn extends ColumnRef {
    public WildcardColumn() {
        // No table: the plain *.
        this(null);
    }

    public WildcardColumn(TableRef table) {
        // The column name is the literal "*".
        super(table, "*");
    }
}
