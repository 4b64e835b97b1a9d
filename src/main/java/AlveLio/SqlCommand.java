package AlveLio;

/**
 * A SQL command: its text and the statement parsed from it. parse never throws; text that does not
 * parse gives type UNPARSED and the failure in parseError.
 */
public class SqlCommand {
    private final String sql;
    private final SqlStatement statement;
    private final StatementType type;
    /**
     * Public and mutable; parse sets it only when parsing fails, and it is null otherwise.
     */
    public Exception parseError;

    /** A command for an existing statement; the statement is kept, not copied. */
    public SqlCommand(SqlStatement statement) {
        // statement must not be null, since its type is read at once.
        this(null, statement, statement.getStatementType());
    }

    private SqlCommand(String sql, SqlStatement statement, StatementType type) {
        this.sql = sql;
        this.statement = statement;
        this.type = type;
    }

    public static SqlCommand parse(String sql) {
        return parse(sql, new BindContext());
    }

    public static SqlCommand parse(String sql, BindContext context) {
        // Only Exception is caught; an Error thrown while parsing still propagates.
        try {
            SqlStatement statement = new SqlParser(sql, context).parseStatement();
            return new SqlCommand(sql, statement, statement.getStatementType());
        } catch (Exception e) {
            // No statement here, so getStatement, getRootNode and the typed getters return null.
            SqlCommand command = new SqlCommand(sql, null, StatementType.UNPARSED);
            command.parseError = e;
            return command;
        }
    }

    /** The text parsed, or for a command made from a statement the statement's SQL. */
    public String getSql() {
        // Without text, the SQL is rebuilt from the statement on every call.
        return sql != null ? sql : statement.toString();
    }

    public StatementType getType() {
        return type;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public SqlNode getRootNode() {
        return statement;
    }

    public InsertStatement getInsertStatement() {
        // Null for any other kind of statement or when the text did not parse.
        return statement instanceof InsertStatement ? (InsertStatement) statement : null;
    }

    public UpdateStatement getUpdateStatement() {
        return statement instanceof UpdateStatement ? (UpdateStatement) statement : null;
    }
}
