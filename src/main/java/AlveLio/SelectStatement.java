/*
 * Holds the clauses of one SELECT as mutable fields, and the constructors keep absent list clauses
 * as empty lists so callers can iterate without null checks. The source tables are the FROM list
 * followed by each join's table. childNodes hands every clause to tree walks in the order of the
 * SQL text. copyFrom fills this statement from another, giving it new lists but sharing the clause
 * nodes. setFrom and copyFrom call tablesChanged after replacing the sources.
 */
package AlveLio;

import java.util.List;

/**
 * SELECT [DISTINCT] [TOP n] items FROM sources [JOIN ...] [WHERE] [GROUP BY] [HAVING] [ORDER BY]
 * [LIMIT n [OFFSET m]]. Getters of absent clauses give null (conditions, limits) or an empty list.
 */
public class SelectStatement extends SqlStatement {
    private NodeList items = new NodeList();
    private Condition where;
    private Condition having;
    private NodeList groupBy = new NodeList();
    private boolean distinct;
    private NodeList<TableRef> from = new NodeList<>();
    /**
     * Filled only through the list getJoins returns; no constructor or setter here sets it.
     */
    private NodeList<JoinClause> joins = new NodeList<>();
    private NodeList orderBy = new NodeList();
    /**
     * Held as expressions and not evaluated here; null when the clause is absent.
     */
    private Expression top;
    private Expression limit;
    private Expression offset;

    public SelectStatement(BindContext context) {
        super(context);
    }

    /**
     * items, where, having, groupBy, parameters (not kept), distinct, from, orderBy, aggregate
     * star and sorted flags (not kept), limit, offset, context. Null lists stay empty.
     */
    public SelectStatement(NodeList<? extends ColumnExpression> items, Condition where, Condition having, NodeList<?> groupBy,
            NodeList<?> parameters, boolean distinct, NodeList<TableRef> from, NodeList<?> orderBy, boolean aggregateStar,
            Expression limit, Expression offset, boolean sorted, BindContext context) {
        super(context);
        // A null argument keeps the empty list from the field initializer, so the getters give an
        // empty list instead of null.
        if (items != null) this.items = items;
        this.where = where;
        this.having = having;
        if (groupBy != null) this.groupBy = groupBy;
        this.distinct = distinct;
        if (from != null) this.from = from;
        if (orderBy != null) this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
    }

    /** The same with one source. */
    public SelectStatement(NodeList<? extends ColumnExpression> items, Condition where, Condition having, NodeList<?> groupBy,
            NodeList<?> parameters, boolean distinct, TableRef from, NodeList<?> orderBy, boolean aggregateStar,
            Expression limit, Expression offset, boolean sorted, BindContext context) {
        // Builds with an empty source list, then adds the single source, so a null from gives a
        // statement with no FROM.
        this(items, where, having, groupBy, parameters, distinct, new NodeList<TableRef>(), orderBy, aggregateStar, limit, offset, sorted, context);
        if (from != null) this.from.add(from);
    }

    @Override
    public StatementType getStatementType() {
        return StatementType.SELECT;
    }

    /** The select list: ColumnExpression items (ColumnRef, WildcardColumn, expression AS alias). */
    public NodeList<ColumnExpression> getItems() {
        return items;
    }

    public void setItems(NodeList items) {
        this.items = items;
    }

    public NodeList<ColumnExpression> getSelectList() {
        return items;
    }

    public void setSelectList(NodeList items) {
        this.items = items;
    }

    /** True when the select list is a lone unqualified *. */
    public boolean isSelectAll() {
        // SELECT * gives true; SELECT t.* (a table is set) or SELECT *, a (two items) gives false.
        return items.size() == 1 && items.get(0) instanceof WildcardColumn && ((WildcardColumn) items.get(0)).getTable() == null;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public Expression getTopClause() {
        return top;
    }

    public void setTopClause(Expression top) {
        this.top = top;
    }

    public NodeList<TableRef> getFromList() {
        return from;
    }

    /** The first source, or null without FROM. */
    public TableRef getFromTable() {
        // Only the first source; joined tables and further comma-separated sources are left out.
        return from.isEmpty() ? null : from.get(0);
    }

    public TableRef getFrom() {
        return getFromTable();
    }

    @Override
    public TableRef getTable() {
        return getFromTable();
    }

    /** Replaces the sources by one source (none for null). */
    public void setFrom(TableRef table) {
        // A new list is made rather than clearing the old one, so a list obtained earlier from
        // getFromList keeps the old sources.
        from = new NodeList<>();
        if (table != null) from.add(table);
        // Runs after the new list is in place, so it sees the new source.
        tablesChanged();
    }

    public NodeList<JoinClause> getJoins() {
        return joins;
    }

    public Condition getWhere() {
        return where;
    }

    public void setWhere(Condition where) {
        this.where = where;
    }

    public Condition getHaving() {
        return having;
    }

    public void setHaving(Condition having) {
        this.having = having;
    }

    public NodeList<Expression> getGroupBy() {
        return groupBy;
    }

    public NodeList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    public Expression getLimit() {
        return limit;
    }

    public void setLimit(Expression limit) {
        this.limit = limit;
    }

    public Expression getOffset() {
        return offset;
    }

    public void setOffset(Expression offset) {
        this.offset = offset;
    }

    /** Subqueries are never correlated to an outer query here. */
    public boolean isCorrelated() {
        return false;
    }

    @Override
    protected void collectTables(NodeList<TableRef> tables) {
        // FROM sources come first, then one table per join in join order.
        tables.addAll(from);
        for (JoinClause join : joins) {
            tables.add(join.getTable());
        }
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // Order follows the clause order of the SQL text, with TOP before the select list.
        addNodes(list, top, items, from, joins, where, groupBy, having, orderBy, limit, offset);
        return list;
    }

    @Override
    protected void copyFrom(SqlNode node) {
        // The cast requires node to be a SelectStatement; any other node throws
        // ClassCastException.
        SelectStatement other = (SelectStatement) node;
        // Lists get fresh copies so later adds to either statement do not show in the other; the
        // nodes inside them, and the condition and limit expressions, are shared.
        items = copy(other.items);
        where = other.where;
        having = other.having;
        groupBy = copy(other.groupBy);
        distinct = other.distinct;
        from = copy(other.from);
        joins = copy(other.joins);
        orderBy = copy(other.orderBy);
        top = other.top;
        limit = other.limit;
        offset = other.offset;
        // Called once at the end, after both from and joins have been replaced.
        tablesChanged();
    }

    private static <T> NodeList<T> copy(NodeList<T> list) {
        NodeList<T> copy = new NodeList<>();
        copy.addAll(list);
        return copy;
    }
}
