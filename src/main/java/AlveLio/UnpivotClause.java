package AlveLio;

/**
 * The UNPIVOT part of a table source: UNPIVOT (source FOR target IN (columns)) AS name, turning
 * the listed columns into rows.
 */
public class UnpivotClause extends SqlNode {
    /**
     * The source the clause belongs to.
     */
    private final TableRef table;
    private final Expression source;
    private final Expression target;
    private final Expression[] columns;
    private final String name;

    public UnpivotClause(TableRef table, Expression source, Expression target, Expression[] columns, String name) {
        this.table = table;
        this.source = source;
        this.target = target;
        // The array is stored as given and returned by getColumns, so changes to it show through.
        this.columns = columns;
        this.name = name;
    }

    public TableRef getTable() {
        return table;
    }

    /** The value column the unpivoted values go to. */
    public Expression getSource() {
        return source;
    }

    /** The column that takes the name of each unpivoted column. */
    public Expression getTarget() {
        return target;
    }

    public Expression[] getColumns() {
        return columns;
    }

    /**
     * The alias after AS.
     */
    public String getName() {
        return name;
    }
}
