package AlveLio;

/**
 * Query state that also keeps the target table reference and its source table.
 */
public class QueryState extends SelectStatement {
	private TableRef tableRef;
	private Literal sourceTable;

	public QueryState(final BindContext columnType) {
		super(columnType);
	}

	public QueryState(final TableRef tableRef, final Literal sourceTable, final NodeList<ColumnExpression> columns, final Condition source, final Condition condition, final NodeList<ForeignKeyClause> groups, final NodeList<Expression> order, final boolean distinct, final NodeList<TableRef> tables, final NodeList<Literal> fields, final boolean haveAggregateStar, final Expression rowLimit, final Expression rowOffset, final boolean isSorted, final BindContext columnType) {
		super(columns, source, condition, groups, order, distinct, tables, fields, haveAggregateStar, rowLimit, rowOffset, isSorted, columnType);
		this.tableRef = tableRef;
		this.sourceTable = sourceTable;
	}

	public Literal getSourceTable() {
		return this.sourceTable;
	}

	public TableRef getTableRef() {
		return this.tableRef;
	}

	/**
	 * Copies through copyFrom(), so the table reference and source table are cloned rather than shared.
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
		final QueryState other = (QueryState)node;
		// Null fields stay null; others are cloned so the copy can be changed independently.
		this.tableRef = ((other.tableRef == null) ? null : ((TableRef)other.tableRef.clone()));
		this.sourceTable = ((other.sourceTable == null) ? null : ((Literal)other.sourceTable.clone()));
	}
}
