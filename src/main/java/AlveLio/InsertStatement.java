package AlveLio;

/**
 * INSERT INTO table [(columns)] VALUES (values).
 */
public class InsertStatement extends DmlStatement {
    private final NodeList<Expression[]> rows = new NodeList<>();

    public InsertStatement(BindContext context) {
        super(context);
    }

    /** The VALUES rows, each an Expression[]. */
    public NodeList<Expression[]> getRows() {
        return rows;
    }

    @Override
    public StatementType getStatementType() {
        return StatementType.INSERT;
    }
}
