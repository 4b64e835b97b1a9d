package AlveLio;

/**
 * The PIVOT part of a table source: PIVOT (aggregate FOR column IN (values)) AS name, turning
 * the listed values of the column into columns.
 */
public class PivotClause extends SqlNode {
    private final FunctionCall aggregate;
    private final String name;
    private final Expression column;
    private final NodeList<Expression> values;

    public PivotClause(FunctionCall aggregate, String name, Expression column, NodeList<Expression> values) {
        this.aggregate = aggregate;
        this.name = name;
        this.column = column;
        this.values = values;
    }

    public FunctionCall getAggregate() {
        return aggregate;
    }

    public String getName() {
        return name;
    }

    /** The IN list. */
    public NodeList<Expression> getValues() {
        return values;
    }

    /** The FOR column. */
    public Expression getColumn() {
        return column;
    }
}
