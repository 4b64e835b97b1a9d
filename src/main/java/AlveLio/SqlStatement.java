package AlveLio;

/**
 * Base of the parsed statements. The getters named after a kind (getSelect, getInsert, ...) return
 * this statement when it is of that kind, else null.
 */
public class SqlStatement extends SqlNode {
    private final BindContext context;
    /**
     * Lazily built cache of getTables; tablesChanged clears it.
     */
    private NodeList<TableRef> tables;

    public SqlStatement(BindContext context) {
        this.context = context;
    }

    public BindContext getContext() {
        return context;
    }

    @Override
    public BindContext getStatementContext() {
        // Ends SqlNode's walk up the parent chain: every node under this statement resolves to
        // this context.
        return context;
    }

    public StatementType getStatementType() {
        // Only AUTOCOMMIT gets a type here; every other statement is UNPARSED unless a subclass
        // overrides this.
        return this instanceof AutoCommitStatement ? StatementType.AUTOCOMMIT : StatementType.UNPARSED;
    }

    /** The target table of INSERT, UPDATE, DELETE and UPSERT, the first source of SELECT. */
    public TableRef getTable() {
        return null;
    }

    /** The column = value pairs of INSERT, UPDATE and UPSERT; empty for other statements. */
    public NodeList<ColumnExpression> getValues() {
        return new NodeList<>();
    }

    /** Every table the statement names; the same list until the statement's tables change. */
    public NodeList<TableRef> getTables() {
        // Built on the first call and shared afterwards, so callers that change the list change
        // the cache. The next call after tablesChanged rebuilds it.
        if (tables == null) {
            tables = new NodeList<>();
            collectTables(tables);
        }
        return tables;
    }

    protected void collectTables(NodeList<TableRef> list) {
        // The base contributes only getTable, the target table or first source.
        if (getTable() != null) {
            list.add(getTable());
        }
    }

    protected void tablesChanged() {
        tables = null;
    }

    public SelectStatement getSelect() {
        return this instanceof SelectStatement ? (SelectStatement) this : null;
    }

    /** UNION is not parsed, so this is always null. */
    public SqlStatement getUnion() {
        return null;
    }

    public InsertStatement getInsert() {
        return this instanceof InsertStatement ? (InsertStatement) this : null;
    }

    public UpdateStatement getUpdate() {
        return this instanceof UpdateStatement ? (UpdateStatement) this : null;
    }

    public DeleteStatement getDelete() {
        return this instanceof DeleteStatement ? (DeleteStatement) this : null;
    }

    public UpsertStatement getUpsert() {
        return this instanceof UpsertStatement ? (UpsertStatement) this : null;
    }

    /** MERGE is not parsed, so this is always null. */
    public SqlStatement getMerge() {
        return null;
    }

    /** The statement's SQL text. */
    public String getSql() {
        return toString();
    }
}
