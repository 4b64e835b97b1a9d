/*
 * Walks a statement tree and rebuilds only the parts that change, comparing each visit's result
 * with its input by identity. Statement-level visits write their parts back into the statement,
 * while expression visits return either the same object or a new node, so a subclass overrides
 * only the visits it needs. currentSelect follows the innermost select being visited and is
 * restored after each nested visit.
 */
package AlveLio;

/**
 * Rewriting visitor over a statement tree: each visit returns the node itself when nothing
 * changed, else a new node, and the statements visited take their new parts in place.
 */
public abstract class SqlRewriter
{
  /** The select whose parts are being visited; for INSERT, UPDATE and DELETE a select of the target table. */
  protected SelectStatement currentSelect;

  /** Rewrites the command's statement in place. */
  public void resolve(SqlCommand command) throws Exception
  {
    visitNode(command.getStatement());
  }

  /** Visits a statement (or a derived table's select) and stores its rewritten parts back into it. */
  protected boolean visitNode(SqlNode node) throws Exception
  {
    // The enclosing select is saved here and restored in finally, so after a derived table or a
    // subquery, even one that failed, later visits see the outer select again.
    SelectStatement outer = currentSelect;
    try {
      if (node instanceof SelectStatement) {
        SelectStatement s = (SelectStatement) node;
        currentSelect = s;
        // FROM, joins, items, WHERE and HAVING are visited in that order; GROUP BY, ORDER BY,
        // LIMIT and OFFSET are not visited here.
        NodeList<TableRef> from = s.getFromList();
        for (int i = 0; i < from.size(); i++)
          from.set(i, visitTable(from.get(i)));
        NodeList<JoinClause> joins = s.getJoins();
        for (int i = 0; i < joins.size(); i++)
          joins.set(i, visitJoin(joins.get(i)));
        s.setItems(visitList(s.getItems()));
        s.setWhere(visitCondition(s.getWhere()));
        s.setHaving(visitCondition(s.getHaving()));
      } else if (node instanceof DmlStatement) {
        DmlStatement d = (DmlStatement) node;
        // A DML statement gets a fresh select whose FROM is the target table. FROM is set again
        // after visitTable, so the later visits see the table that visitTable returned.
        currentSelect = new SelectStatement(d.getContext());
        currentSelect.setFrom(d.getTable());
        d.setTable(visitTable(d.getTable()));
        currentSelect.setFrom(d.getTable());
        d.setColumns(visitList(d.getColumns()));
        d.setWhere(visitCondition(d.getWhere()));
        if (d instanceof UpsertStatement && ((UpsertStatement) d).getSourceSelect() != null)
          visitNode(((UpsertStatement) d).getSourceSelect());
      }
    } finally {
      currentSelect = outer;
    }
    // Returns true in every case.
    return true;
  }

  protected TableRef visitTable(TableRef table) throws Exception
  {
    if (table != null && table.isSelect())
      visitNode(table.getSelect());
    return table;
  }

  protected JoinClause visitJoin(JoinClause join) throws Exception
  {
    TableRef table = visitTable(join.getTable());
    Condition on = visitCondition(join.getCondition());
    // The join is kept unless its table or its ON condition came back as a different object.
    return table == join.getTable() && on == join.getCondition() ? join : new JoinClause(join.getJoinType(), table, on);
  }

  protected <T> NodeList<T> visitList(NodeList<T> list) throws Exception
  {
    NodeList<T> result = new NodeList<>();
    boolean changed = false;
    for (T item : list) {
      Object v = visitObject(item);
      changed |= v != item;
      result.add((T) v);
    }
    // The original list is returned when no item changed, so callers can detect a change with ==.
    return changed ? result : list;
  }

  protected ColumnExpression visitColumn(ColumnExpression column) throws Exception
  {
    Expression value = column.getExpression();
    Expression visited = value == null ? null : visitExpression(value);
    if (visited == value)
      return column;
    // Rebuilt with the same table, name and alias, and kept as a ColumnRef when the input was one.
    return column instanceof ColumnRef
        ? new ColumnRef(column.getTable(), column.getName(), column.getAlias(), visited)
        : new ColumnExpression(column.getTable(), column.getName(), column.getAlias(), visited);
  }

  protected Condition visitCondition(Condition condition) throws Exception
  {
    // Only binary conditions are descended into, and other conditions come back unchanged. A null
    // side, such as the left side of NOT, stays null.
    if (!(condition instanceof BinaryCondition))
      return condition;
    BinaryCondition b = (BinaryCondition) condition;
    Expression left = visitExpression(b.getLeft());
    Expression right = visitExpression(b.getRight());
    return left == b.getLeft() && right == b.getRight() ? b : new BinaryCondition(left, b.getOperator(), right);
  }

  /** Sends columns to visitColumn and conditions to visitCondition; visits subqueries and function arguments. */
  protected Expression visitExpression(Expression e) throws Exception
  {
    if (e == null)
      return null;
    if (e instanceof ColumnExpression)
      return visitColumn((ColumnExpression) e);
    if (e instanceof Condition)
      return visitCondition((Condition) e);
    // A subquery is rewritten in place and the same node is returned; a function call is rebuilt
    // only when some argument changed.
    if (e instanceof QueryNode)
      visitNode(((QueryNode) e).getSource());
    else if (e instanceof FunctionCall) {
      NodeList args = ((FunctionCall) e).getArguments();
      NodeList visited = visitList(args);
      if (visited != args)
        return new FunctionCall(((FunctionCall) e).getName(), visited);
    }
    return e;
  }

  protected Object visitObject(Object o) throws Exception
  {
    if (o instanceof Expression)
      return visitExpression((Expression) o);
    if (o instanceof TableRef)
      return visitTable((TableRef) o);
    return o;
  }
}
