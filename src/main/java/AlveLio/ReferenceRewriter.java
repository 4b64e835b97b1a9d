/*
 * Qualifies the column references on both sides of column-to-column binary conditions against the
 * given source and alias lists; every other node visit does nothing. runStatement takes a select,
 * or a nested query wrapped in a synthetic SELECT *, and runs a two-visitor pipeline over it. Any
 * failure becomes an SQL-category error carrying the original message.
 */
package AlveLio;

final class ReferenceRewriter implements NodeVisitor {

    private final NodeList<TableRef> sources;
    private final NodeList<TableRef> aliases;

    public ReferenceRewriter(NodeList<TableRef> sources, NodeList<TableRef> aliases) {
        this.sources = sources;
        this.aliases = aliases;
    }

    @Override
    public void visit(TableRef source) throws AppException {
        //skip
    }
    
    @Override
    public void visit(AliasNode alias) throws AppException {
        //skip
    }

    @Override
    public void visit(ColumnRef column) throws AppException {
        //skip
    }

    /**
     * Only a binary condition whose left and right operands are both ColumnRef is resolved; a
     * column compared with a literal, or any other condition, is left as it is.
     */
    @Override
    public void visit(Condition condition) throws AppException {

        if (condition instanceof BinaryCondition) {
            BinaryCondition binexpr = (BinaryCondition)condition;

            if (!(binexpr.getLeft() instanceof ColumnRef)) {
                return;
            }

            if (!(binexpr.getRight() instanceof ColumnRef)) {
                return;
            }

            ColumnRef left = (ColumnRef)binexpr.getLeft();
            ColumnRef right = (ColumnRef)binexpr.getRight();

            ColumnQualifier.resolveColumn(left, this.sources, this.aliases);
            ColumnQualifier.resolveColumn(right, this.sources, this.aliases);
        }
    }

    @Override
    public void visit(ExistsCondition exists) throws AppException {
        //skip
    }

    public static void runStatement(TableRef statement) throws AppException {
        // Statements that are neither a select nor nested are left unchanged.
        if (statement.isSelect()) {
            SelectStatement select = statement.getSelect();
            //rewrite select

            try {
                applyPipeline(select);
                
            } catch (Exception ex) {
                throw ErrorUtil.wrap(ex, new ErrorInfo(ErrorCategory.SQL, StringHelper.getMessage(ex)));
            }
        } else if (statement.isNested()) {

            TableRef subquery = statement.getNested();
            //rewrite select

            try {
                // The nested query becomes the source of a SELECT with one wildcard item and empty
                // foreign-key, parameter and order lists, so the same pipeline as for a plain
                // select can run.
                NodeList<ForeignKeyClause> emptyFKCs = new NodeList<ForeignKeyClause>();
                NodeList<Parameter> emptyParameters = new NodeList<Parameter>();
                NodeList<OrderByItem> emptyOrders = new NodeList<OrderByItem>();
                NodeList selectItems = new NodeList();
                selectItems.add(new WildcardColumn());
                
                applyPipeline(new SelectStatement(
                    selectItems,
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
                throw ErrorUtil.wrap(ex, new ErrorInfo(ErrorCategory.SQL, StringHelper.getMessage(ex)));
            }
        }
    }

    private static void applyPipeline(SelectStatement select) throws Exception {
        
        NodeList<TableRef> emptyAliases = new NodeList<TableRef>();
        
        // Both visitors get the same alias list instance, so any entries the collector adds are
        // visible to the qualifier, which runs after it.
        select.accept(new SourceCollector(emptyAliases, new CollectorFilter()));
        select.accept(new ColumnQualifier(emptyAliases));
    }
}
