package AlveLio;

/**
 * Query state that also keeps the target table reference and its source table.
 */
public class QueryState extends mtb {
	private rtb tableRef;
	private dub sourceTable;

	public QueryState(final enb columnType) {
		super(columnType);
	}

	public QueryState(final rtb tableRef, final dub sourceTable, final wqb<xqb> columns, final grb source, final grb condition, final wqb<zsb> groups, final wqb<urb> order, final boolean distinct, final wqb<rtb> tables, final wqb<dub> fields, final boolean haveAggregateStar, final urb rowLimit, final urb rowOffset, final boolean isSorted, final enb columnType) {
		super(columns, source, condition, groups, order, distinct, tables, fields, haveAggregateStar, rowLimit, rowOffset, isSorted, columnType);
		this.tableRef = tableRef;
		this.sourceTable = sourceTable;
	}

	public dub getSourceTable() {
		return this.sourceTable;
	}

	public rtb getTableRef() {
		return this.tableRef;
	}

	/**
	 * Copies through a(), so the table reference and source table are cloned rather than shared.
	 */
	@Override
	public Object clone() {
		final QueryState state = new QueryState(null);
		state.a(this);
		return state;
	}

	@Override
	protected void a(final otb node) {
		super.a(node);
		final QueryState other = (QueryState)node;
		// Null fields stay null; others are cloned so the copy can be changed independently.
		this.tableRef = ((other.tableRef == null) ? null : ((rtb)other.tableRef.clone()));
		this.sourceTable = ((other.sourceTable == null) ? null : ((dub)other.sourceTable.clone()));
	}
}
