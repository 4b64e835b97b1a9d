/*
 * DELETE node: table, WHERE condition and child walking come from DmlStatement, which supplies all
 * but the statement type.
 */
package AlveLio;

/**
 * DELETE FROM table [WHERE condition].
 */
public class DeleteStatement extends DmlStatement {
    public DeleteStatement(BindContext context) {
        super(context);
    }

    @Override
    public StatementType getStatementType() {
        return StatementType.DELETE;
    }
}
