/*
 * Extends a select statement node with two extra fields, a table reference and a literal, which
 * the full constructor sets alongside the inherited select parts. Cloning starts from an instance
 * built with the context-only constructor and fills it through copyFrom, which copies the
 * inherited state first and then the two extra fields.
 */
package AlveLio;

/**
 * Query state that also keeps a table reference and a literal.
 */
public class QueryState extends SelectStatement {
	private TableRef tableRef;
	private Literal literal;

	public QueryState(final BindContext context) {
		super(context);
	}

	public QueryState(final TableRef tableRef, final Literal literal, final NodeList<ColumnExpression> columns, final Condition where, final Condition having, final NodeList<ForeignKeyClause> groups, final NodeList<Expression> parameters, final boolean distinct, final NodeList<TableRef> tables, final NodeList<Literal> orderBy, final boolean haveAggregateStar, final Expression rowLimit, final Expression rowOffset, final boolean isSorted, final BindContext context) {
		super(columns, where, having, groups, parameters, distinct, tables, orderBy, haveAggregateStar, rowLimit, rowOffset, isSorted, context);
		this.tableRef = tableRef;
		this.literal = literal;
	}

	public Literal getLiteral() {
		return this.literal;
	}

	public TableRef getTableRef() {
		return this.tableRef;
	}

	/**
	 * Copies through copyFrom(), so the table reference and literal are cloned rather than shared.
	 */
	@Override
	public Object clone() {
		final QueryState state = new QueryState(null);
		state.copyFrom(this);
		return state;
	}

	@Override
	protected void copyFrom(final SqlNode node) {
		super.copyFrom(node);
		// The cast throws ClassCastException for any node that is not a QueryState, after the
		// superclass copy has already run.
		final QueryState other = (QueryState)node;
		// Null fields stay null instead of being cloned.
		this.tableRef = ((other.tableRef == null) ? null : ((TableRef)other.tableRef.clone()));
		this.literal = ((other.literal == null) ? null : ((Literal)other.literal.clone()));
	}
}
