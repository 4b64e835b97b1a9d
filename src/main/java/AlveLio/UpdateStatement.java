package AlveLio;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class UpdateStatement extends DmlStatement {
    /**
     * Only the statement type is set here.
     */
    public UpdateStatement(BindContext context) {
        super(context);
    }

    @Override
    public StatementType getStatementType() {
        return StatementType.UPDATE;
    }
}
