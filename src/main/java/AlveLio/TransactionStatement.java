/*
 * Statement node that ends a transaction; the flag given at construction decides whether
 * getStatementType reports COMMIT or ROLLBACK.
 */
package AlveLio;

/**
 * COMMIT or ROLLBACK.
 */
public class TransactionStatement extends SqlStatement {
    private final boolean commit;

    public TransactionStatement(BindContext context, boolean commit) {
        super(context);
        this.commit = commit;
    }

    @Override
    public StatementType getStatementType() {
        return commit ? StatementType.COMMIT : StatementType.ROLLBACK;
    }
}
