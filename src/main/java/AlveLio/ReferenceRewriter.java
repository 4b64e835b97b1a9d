package AlveLio;

/**
 * Visitor that only acts on column-to-column binary conditions, qualifying both columns against
 * the given sources and aliases; every other node is left unchanged.
 */
final class ReferenceRewriter implements SqlVisitor {

    private final SqlList<SqlSource> sources;
    private final SqlList<SqlSource> aliases;

    public ReferenceRewriter(SqlList<SqlSource> sources, SqlList<SqlSource> aliases) {
        this.sources = sources;
        this.aliases = aliases;
    }

    @Override
    public void visit(SqlSource source) throws AppException {
        //skip
    }
    
    @Override
    public void visit(SqlAlias alias) throws AppException {
        //skip
    }

    @Override
    public void visit(SqlColumn column) throws AppException {
        //skip
    }

    @Override
    public void visit(SqlCondition condition) throws AppException {

        if (condition instanceof BinaryCondition) {
            BinaryCondition binexpr = (BinaryCondition)condition;

            // Comparisons with a literal or expression on either side are not rewritten.
            if (!(binexpr.getLeft() instanceof SqlColumn)) {
                return;
            }

            if (!(binexpr.getRight() instanceof SqlColumn)) {
                return;
            }

            SqlColumn left = (SqlColumn)binexpr.getLeft();
            SqlColumn right = (SqlColumn)binexpr.getRight();

            ColumnQualifier.resolveColumn(left, this.sources, this.aliases);
            ColumnQualifier.resolveColumn(right, this.sources, this.aliases);
        }
    }

    @Override
    public void visit(ExistsCondition exists) throws AppException {
        //skip
    }

    /**
     * Runs the collect-then-qualify pipeline on a select statement or nested subquery; any other
     * statement is left untouched. Failures are rethrown as SQL-source errors.
     */
    public static void runStatement(SqlSource statement) throws AppException {
        if (statement.isSelect()) {
            SelectStatement select = statement.getSelect();
            //rewrite select

            try {
                applyPipeline(select);
                
            } catch (Exception ex) {
                throw ErrorWrapper.wrap(ex, new ErrorInfo(ErrorSource.SQL, StringHelper.getMessage(ex)));
            }
        } else if (statement.isNested()) {

            SqlSource subquery = statement.getNested();
            //rewrite select

            try {
                SqlList<ForeignKeyClause> emptyFKCs = new SqlList<ForeignKeyClause>();
                SqlList<QueryParameter> emptyParameters = new SqlList<QueryParameter>();
                SqlList<OrderByItem> emptyOrders = new SqlList<OrderByItem>();
                // A nested query is wrapped in "SELECT * FROM (subquery)" so that it passes
                // through the same pipeline as a plain select.
                SqlList derivedSources = new SqlList();
                derivedSources.add(new WildcardColumn());
                
                applyPipeline(new SimpleSelect(
                    derivedSources,
                    null,
                    null,
                    emptyFKCs,
                    emptyParameters,
                    false,
                    subquery,
                    emptyOrders,
                    false,
                    null,
                    null,
                    false,
                    null
                ));
                
            } catch (Exception ex) {
                throw ErrorWrapper.wrap(ex, new ErrorInfo(ErrorSource.SQL, StringHelper.getMessage(ex)));
            }
        }
    }

    /**
     * Sources must be collected before ColumnQualifier runs, since qualification resolves against
     * them.
     */
    private static void applyPipeline(SelectStatement select) throws Exception {
        
        SqlList<SqlSource> emptyAliases = new SqlList<SqlSource>();
        
        select.accept(new SourceCollector(emptyAliases, new CollectorFilter()));
        select.accept(new ColumnQualifier(emptyAliases));
    }
}
