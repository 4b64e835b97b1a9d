/*
 * Rewrites a parsed query against catalog metadata: plain table references are looked up and
 * renamed, stars expand to visible columns, and column references are checked and renamed to
 * internal names. visitTable records each table's column list in resolvedTables under both the
 * source and rebuilt reference, and findColumnMetadata reads those lists, so a table must be
 * visited before its columns. visitCondition wraps comparisons involving a date-typed column with
 * ProtocolRequests conversions. getColumnMetadata exposes the names collected along the way.
 */
package AlveLio;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Resolves table and column references in a query.
 */
public class TableRefResolver extends SqlRewriter {
	/**
	 * Connection that supplies the default catalog and schema, the schema list and the column
	 * lists.
	 */
	private final BaseConnection context;
	private final ConnectionConfig.Flavor mode;
	/**
	 * Rebuilt references; visitTable returns any of them unchanged, so a second visit neither
	 * looks up nor renames again.
	 */
	private final HashSet<TableRef> resolvedRefs;
	/**
	 * Column list of each resolved table, stored under both the source and the rebuilt reference
	 * so findColumnMetadata works with either.
	 */
	private final HashMap<TableRef, ColumnList> resolvedTables;
	/**
	 * Metadata per rebuilt column reference; a key here also makes visitColumn return that
	 * reference unchanged. The value is null for RowTimeStamp.
	 */
	private final HashMap<ColumnExpression, ColumnInfo> columnMetadata;
	/**
	 * Metadata by unquoted column name and by table-qualified name; a later column with the same
	 * key overwrites an earlier one.
	 */
	private final HashMap<String, ColumnInfo> columnsByName;
	/**
	 * Set by visitNode when any visited node reports dynamic columns; from then on catalog and table
	 * qualifiers are kept instead of dropped.
	 */
	private boolean usesDynamicColumns;

	public TableRefResolver(BaseConnection context, ConnectionConfig.Flavor mode) {
		this.resolvedRefs = new HashSet<TableRef>();
		this.resolvedTables = new HashMap<TableRef, ColumnList>();
		this.columnMetadata = new HashMap<ColumnExpression, ColumnInfo>();
		this.columnsByName = new HashMap<String, ColumnInfo>();
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected boolean visitNode(SqlNode node) throws Exception {
		if (node.hasDynamicColumns()) {
			this.usesDynamicColumns = true;
		}
		return super.visitNode(node);
	}

	@Override
	protected TableRef visitTable(final TableRef source) throws Exception {
		// Function, nested and join references are handed to the superclass without a catalog
		// lookup.
		if (source.isFunction() || source.isNested() || source.isJoin()) {
			return super.visitTable(source);
		}
		// Already rebuilt references come back as is.
		if (this.resolvedRefs.contains(source)) {
			return source;
		}
		boolean dropCatalog = false;
		boolean dropSchema = false;
		// True when the connection has a schema name, so an unqualified table can be written
		// without one.
		final boolean connectionHasSchema = !StringHelper.isEmpty(this.context.getSchema());
		// For example, FROM t on a connection with schema S and no dynamic columns seen drops the
		// schema, leaving t unqualified.
		if (StringHelper.equalsIgnoreCase(source.getSchema(), "ApachePhoenix") || (!this.usesDynamicColumns && connectionHasSchema && StringHelper.isEmpty(source.getSchema()))) {
			dropSchema = true;
		}
		// An explicit catalog is dropped; without one, resolveInternalName may still fill in the
		// catalog's internal name.
		if (!StringHelper.isEmpty(source.getCatalog())) {
			dropCatalog = true;
		}
		// Missing catalog and schema fall back to the connection's values for the lookup.
		final TableInfo tableInfo = TableLookup.findTable(this.context, StringHelper.defaultIfEmpty(source.getCatalog(), this.context.getCatalog()), StringHelper.defaultIfEmpty(source.getSchema(), this.context.getSchema()), source.getName(), true, false);
		// An unqualified table name must not also resolve in another schema.
		if (!dropSchema && StringHelper.isEmpty(source.getCatalog()) && StringHelper.isEmpty(source.getSchema()) && StringHelper.isEmpty(this.context.getSchema())) {
			boolean exists = false;
			for (final SchemaInfo schema : this.context.getSchemas(this.context.getCatalog())) {
				// The schema where the table was found is skipped, so only a match in a second
				// schema raises the ambiguity error.
				if (!StringHelper.equalsIgnoreCase(schema.getName(), tableInfo.getSchemaName())) {
					// Reset for each schema so a hit is judged only against that schema.
					exists = false;
					try {
						if (TableLookup.findTable(this.context, this.context.getCatalog(), schema.getName(), source.getName(), true, false) != null) {
							exists = true;
						}
					} catch (DriverException ex) {
						// A not-found error only means no match in that schema; any other driver
						// error propagates.
						if (!StringHelper.contains(StringHelper.getMessage(ex), "A table could not be found", false)) {
							throw ex;
						}
					}
					if (exists) {
						throw ErrorFactory.create(393220, ErrorCategory.SQL, "Table '{0}' is ambiguous.", new Object[] { source.getName() });
					}
				}
			}
		}
		// These feed resolveInternalName, which keeps the given name when the metadata is null.
		final SchemaInfo schemaInfo = SchemaResolver.findSchema(this.context, tableInfo.getCatalogName(), tableInfo.getSchemaName());
		final CatalogInfo catalogInfo = TableLookup.findCatalog(this.context, tableInfo.getCatalogName());
		final SelectStatement derivedSelect = source.getSelect();
		// A derived select is visited first so its own tables resolve; the same select object is
		// then handed to the builder.
		if (derivedSelect != null) {
			this.visitNode(derivedSelect);
		}
		// Stored under the source reference now and copied to the rebuilt one once the builder has
		// run.
		this.resolvedTables.put(source, new ColumnList(this.context.getColumns(tableInfo.getCatalogName(), tableInfo.getSchemaName(), tableInfo.getName())));
		// Hints are cleared; the table, catalog and schema names pass through resolveInternalName,
		// so a case-sensitive item with an internal name comes out quoted.
		final TableRef.Builder builder = TableRef.builder(resolveInternalName(tableInfo, source.getName())).alias(source.getAlias()).catalog(dropCatalog ? null : resolveInternalName(catalogInfo, source.getCatalog())).schema(dropSchema ? null : resolveInternalName(schemaInfo, source.getSchema())).select(derivedSelect).unpivot(this.resolveUnpivot(source.getUnpivot())).pivot(this.resolvePivot(source.getPivot())).hints((String[])null).options(source.getOptions());
		if (source.getFunction() != null) {
			// Called through super, so this class's override of visitExpression is not applied at
			// this level.
			builder.function((FunctionCall) super.visitExpression(source.getFunction()));
		}
		if (source.getNested() != null) {
			// Called through super, so the nested reference skips the catalog lookup done above.
			builder.nested(super.visitTable(source.getNested()));
		}
		if (source.getJoin() != null) {
			builder.join(super.visitJoin(source.getJoin()));
		}
		final TableRef ref = builder.build();
		// Registering the result lets a later visit return early and lets column lookups find its
		// columns.
		this.resolvedRefs.add(ref);
		this.resolvedTables.put(ref, this.resolvedTables.get(source));
		return ref;
	}

	@Override
	protected JoinClause visitJoin(final JoinClause from) throws Exception {
		final TableRef table = from.getTable();
		if (table != null) {
			final SelectStatement source = table.getSelect();
			if (source != null) {
				// The subquery's FROM table is resolved before the superclass walks the join, so
				// its column list is already recorded.
				this.visitTable(source.getFromTable());
			}
		}
		return super.visitJoin(from);
	}

	@Override
	protected <T> NodeList<T> visitList(final NodeList<T> sourceList) throws Exception {
		// A new list is returned only when some item changed; any star counts as a change.
		final NodeList destList = new NodeList();
		boolean copied = false;
		for (final Object obj : sourceList) {
			final Object copiedObj = this.visitObject(obj);
			if (obj != copiedObj) {
				copied = true;
			}
			// For a table t with columns a, b and a hidden column h, t.* becomes t.a and t.b, each
			// passed through visitColumn. A star without a table, or whose table has no recorded
			// columns, is kept as visited.
			if (obj instanceof WildcardColumn) {
				copied = true;
				TableRef starTable = ((WildcardColumn) obj).getTable();
				if (starTable != null) {
					starTable = this.visitTable(starTable);
				}
				if (starTable != null && this.resolvedTables.containsKey(starTable)) {
					for (final ColumnInfo column : this.resolvedTables.get(starTable).toArray()) {
						// Pseudo columns and hidden columns are left out of the
						// expansion.
						if (StringHelper.equalsIgnoreCase(column.getProperty("IsPseudoColumn"), "true") || column.isHidden()) {
							continue;
						}
						final ColumnExpression nextRef = new ColumnRef(starTable, column.getName());
						final ColumnExpression sourceRef = this.visitColumn(nextRef);
						if (sourceRef == null) {
							// A null from visitColumn drops that column from the expansion.
							continue;
						}
						destList.add(sourceRef);
					}
				} else {
					destList.add(copiedObj);
				}
			} else if (copiedObj != null) {
				destList.add(copiedObj);
			}
		}
		// When nothing changed, the original list object is returned.
		if (copied) {
			return (NodeList<T>)destList;
		}
		return sourceList;
	}

	@Override
	protected ColumnExpression visitColumn(final ColumnExpression columnRef) throws Exception {
		// Only ColumnRef instances are resolved here; other column expressions go to the
		// superclass.
		if (!(columnRef instanceof ColumnRef)) {
			return super.visitColumn(columnRef);
		}
		// References this method already produced are returned unchanged.
		if (this.columnMetadata.containsKey(columnRef)) {
			return columnRef;
		}
		// A column named RowTimeStamp, in any case, becomes the PHOENIX_ROW_TIMESTAMP() call and
		// is left without a table qualifier.
		final boolean isTimeColumn = StringHelper.equalsIgnoreCase(columnRef.getName(), "RowTimeStamp");
		final TableRef sourceTable = columnRef.getTable();
		TableRef table = sourceTable;
		if (isTimeColumn) {
			table = null;
		}
		// A star keeps its table, resolved, only when dynamic columns are in use; otherwise the
		// table is dropped.
		if (columnRef instanceof WildcardColumn) {
			return new WildcardColumn(this.usesDynamicColumns && sourceTable != null ? this.visitTable(sourceTable) : null);
		}
		if (table != null) {
			table = this.visitTable(sourceTable);
		}
		else {
			// An unqualified column still resolves the current FROM table so findColumnMetadata
			// has its column list; currentSelect must have a FROM table here.
			this.visitTable(currentSelect.getFromTable());
		}
		String colName;
		ColumnInfo column = null;
		if (!isTimeColumn) {
			// findColumnMetadata throws when the column cannot be found.
			column = this.findColumnMetadata((ColumnRef)columnRef);
			colName = resolveInternalName(column, columnRef.getName());
		}
		else {
			colName = "PHOENIX_ROW_TIMESTAMP()";
		}
		// In Phoenix flavor, a quoted table name with no schema and no dynamic columns leaves the
		// column unqualified.
		if (table != null && StringHelper.isEmpty(table.getSchema()) && this.mode == ConnectionConfig.Flavor.Phoenix && StringHelper.startsWith(table.getName(), "\"", false) && !this.usesDynamicColumns) {
			table = null;
		}
		final ColumnRef resolvedColRef = new ColumnRef(table, colName, columnRef.getAlias(), (columnRef.getExpression() == null) ? null : super.visitExpression(columnRef.getExpression()));
		final int length = colName.length();
		String altColName;
		// One pair of surrounding double quotes is stripped for the map key: "Col" becomes Col.
		if (colName.charAt(0) == '\"' && colName.charAt(length - 1) == '\"') {
			altColName = colName.substring(1, length - 1);
		}
		else {
			altColName = colName;
		}
		this.columnsByName.put(altColName, column);
		if (resolvedColRef.getTable() != null) {
			// Stored under the display name plus column, and again with the first and last
			// characters of that string removed.
			final String qualifName = resolvedColRef.getTable().getDisplayName() + "." + altColName;
			this.columnsByName.put(qualifName, column);
			this.columnsByName.put(qualifName.substring(1, qualifName.length() - 1), column);
		}
		// The recorded reference lets a second visit return early; for RowTimeStamp the stored
		// metadata is null.
		this.columnMetadata.put(resolvedColRef, column);
		return resolvedColRef;
	}

	@Override
	protected Condition visitCondition(Condition source) throws Exception {
		if (source instanceof BinaryCondition) {
			// Both sides are visited first so their columns resolve before metadata is read.
			Expression left = this.visitExpression(((BinaryCondition)source).getLeft());
			Expression right = this.visitExpression(((BinaryCondition)source).getRight());
			if (left instanceof ColumnRef) {
				if (right instanceof Literal || right instanceof ArrayExpression || right instanceof QueryNode || right instanceof ColumnRef) {
					// With NONE the original condition passes on unchanged and the visited sides
					// are discarded.
					final JoinResolution resolution = this.resolveJoinCondition((ColumnRef)left, right);
					if (resolution.side != JoinSide.NONE) {
						Expression converted;
						if (right instanceof Literal) {
							converted = ProtocolRequests.wrapToTimestamp(resolution.leftMeta, resolution.right);
						}
						else if (right instanceof ArrayExpression) {
							converted = ProtocolRequests.wrapArrayValues(resolution.leftMeta, resolution.right);
						}
						else if (right instanceof ColumnRef) {
							converted = ProtocolRequests.resolveJoinCondition(resolution);
						}
						else {
							// The subquery's FROM table is resolved first because rewriteUpdate
							// takes that table's column list from resolvedTables; the rewritten
							// subquery's select items are visited again so stars expand.
							final SelectStatement subquery = ((QueryNode)right).getSource();
							if (subquery.getFrom() != null) {
								this.visitTable(subquery.getFromTable());
							}
							converted = ProtocolRequests.rewriteUpdate(resolution.leftMeta, (QueryNode)right, this.resolvedTables.get(((QueryNode)right).getSource().getFromTable()));
							final SelectStatement convertedSubquery = ((QueryNode)converted).getSource();
							if (convertedSubquery.getItems() != null) {
								convertedSubquery.setItems(this.visitList(convertedSubquery.getItems()));
							}
						}
						// Only the chosen operand is replaced and the operator is kept; for
						// literal, array and subquery operands the side can only be RIGHT.
						if (resolution.side == JoinSide.RIGHT) {
							source = new BinaryCondition(left, ((BinaryCondition)source).getOperator(), converted);
						}
						else if (resolution.side == JoinSide.LEFT) {
							source = new BinaryCondition(converted, ((BinaryCondition)source).getOperator(), right);
						}
					}
				}
			}
			else if (right instanceof ColumnRef && left instanceof Literal) {
				// A literal on the left compared with a date-typed column on the right gets the
				// literal wrapped through wrapToTimestamp.
				final ColumnInfo column = this.findColumnMetadata((ColumnRef)right);
				if (column != null && ProtocolRequests.isDateType(column.getType())) {
					final FunctionCall newLeft = ProtocolRequests.wrapToTimestamp(column, left);
					source = new BinaryCondition(newLeft, ((BinaryCondition)source).getOperator(), right);
				}
			}
		}
		// The superclass then visits the condition, rebuilt or not.
		return super.visitCondition(source);
	}

	/**
	 * Cached results come first. Otherwise the column's own table is searched, or the current FROM
	 * table when it has none; that table must already be in resolvedTables.
	 */
	private ColumnInfo findColumnMetadata(final ColumnRef columnRef) throws DriverException {
		if (this.columnMetadata.containsKey(columnRef)) {
			return this.columnMetadata.get(columnRef);
		}
		TableRef table = columnRef.getTable();
		if (columnRef.getTable() == null) {
			table = currentSelect.getFromTable();
		}
		// With no table to search, the column is reported as ambiguous.
		if (table == null) {
			throw ErrorFactory.create(393220, ErrorCategory.SQL, "Column '{0}' is ambiguous.", new Object[] { columnRef.getFullName() });
		}
		final ColumnList columns = this.resolvedTables.get(table);
		int colIdx = columns.indexOf(columnRef.getName(), null);
		// When no column matches the name, the alias is tried.
		if (colIdx == -1) {
			colIdx = columns.indexOf(null, columnRef.getAlias());
		}
		if (colIdx == -1) {
			throw ErrorFactory.create(393220, ErrorCategory.SQL, "Could not find column '{0}' in table '{1}'.", new Object[] { columnRef.getName(), table.getDisplayName() });
		}
		return columns.get(colIdx);
	}

	/**
	 * A case-sensitive item with a non-empty internal name gives that name in double quotes, for
	 * example Orders becomes "Orders". Otherwise the given name wins, and the internal name is
	 * used only when the given name is empty; a null item or a missing internal name returns the
	 * name as is.
	 */
	private static String resolveInternalName(final SchemaItem item, final String name) {
		if (item == null) {
			return name;
		}
		final String internalName = item.getProperty("other:internalname");
		if (internalName == null) {
			return name;
		}
		final boolean caseSens = StringHelper.toBoolean(item.getProperty("other:isCaseSensitive"), false);
		if (!StringHelper.isEmpty(internalName) && caseSens) {
			return '\"' + internalName + '\"';
		}
		if (StringHelper.isEmpty(name)) {
			return internalName;
		}
		return name;
	}

	private UnpivotClause resolveUnpivot(final UnpivotClause unpivot) throws Exception {
		if (unpivot == null) {
			return null;
		}
		final Expression[] cols = unpivot.getColumns();
		if (cols != null) {
			for (int q = 0; q < cols.length; ++q) {
				// Updates the column array in place before it is handed to the new clause.
				cols[q] = super.visitExpression(cols[q]);
			}
		}
		// The table and name pass through unchanged; the source and target expressions are
		// visited.
		return new UnpivotClause(unpivot.getTable(), super.visitExpression(unpivot.getSource()), super.visitExpression(unpivot.getTarget()), cols, unpivot.getName());
	}

	private PivotClause resolvePivot(final PivotClause pivot) throws Exception {
		if (pivot == null) {
			return null;
		}
		// The aggregate, pivot column and value list are visited; the cast needs the visited
		// aggregate to still be a FunctionCall.
		return new PivotClause((FunctionCall)super.visitExpression(pivot.getAggregate()), pivot.getName(), super.visitExpression(pivot.getColumn()), this.visitList(pivot.getValues()));
	}

	/**
	 * For two columns of different types, RIGHT when the left is a date type, else LEFT when the
	 * right is. For any other right operand, RIGHT when the left column is a date type. Every
	 * other case, including a null left metadata, stays NONE.
	 */
	private JoinResolution resolveJoinCondition(final ColumnRef leftColumn, final Expression right) throws DriverException {
		final JoinResolution resolution = new JoinResolution(leftColumn);
		final ColumnInfo leftMeta = this.findColumnMetadata(leftColumn);
		if (leftMeta == null) {
			resolution.side = JoinSide.NONE;
		}
		else {
			resolution.leftMeta = leftMeta;
			resolution.right = right;
			if (right instanceof ColumnRef) {
				final ColumnInfo rightMeta = this.findColumnMetadata((ColumnRef)right);
				// Types are compared with != on getType(), so only differing types lead to a conversion.
				if (rightMeta != null && leftMeta.getType() != rightMeta.getType()) {
					resolution.rightMeta = rightMeta;
					if (ProtocolRequests.isDateType(leftMeta.getType())) {
						resolution.side = JoinSide.RIGHT;
					}
					else if (ProtocolRequests.isDateType(rightMeta.getType())) {
						resolution.side = JoinSide.LEFT;
					}
				}
			}
			else if (ProtocolRequests.isDateType(leftMeta.getType())) {
				resolution.side = JoinSide.RIGHT;
			}
		}
		return resolution;
	}

	/**
	 * Returns the live map, so it keeps growing as later columns resolve.
	 */
	public HashMap<String, ColumnInfo> getColumnMetadata() {
		return this.columnsByName;
	}

	/**
	 * Which operand of a comparison receives a conversion, or NONE for no change.
	 */
	public enum JoinSide {
		LEFT, 
		RIGHT, 
		NONE
	}

	/**
	 * Result of resolveJoinCondition passed to ProtocolRequests; it starts as NONE, and rightMeta
	 * is set only when two column types differ.
	 */
	public static class JoinResolution
	{
		public JoinSide side;
		public ColumnRef leftColumn;
		public ColumnInfo leftMeta;
		public Expression right;
		public ColumnInfo rightMeta;

		public JoinResolution(final ColumnRef leftColumn) {
			this.leftColumn = leftColumn;
			this.side = JoinSide.NONE;
		}
	}
}
