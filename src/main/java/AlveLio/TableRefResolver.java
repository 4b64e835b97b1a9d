package AlveLio;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Resolves table and column references in a query.
 */
public class TableRefResolver extends ssb {
	/**
	 * Holds the names and flavor used to qualify or strip catalog and schema prefixes while
	 * resolving.
	 */
	private final vnb context;
	private final AlveLio.Flavor mode;
	private final HashSet<rtb> resolvedRefs;
	private final HashMap<rtb, mhd> resolvedTables;
	private final HashMap<xqb, wmb> columnMetadata;
	private final HashMap<String, wmb> columnsByName;
	/**
	 * Set by d() when any visited node reports dynamic columns; from then on catalog and table
	 * qualifiers are kept instead of dropped.
	 */
	private boolean usesDynamicColumns;

	public TableRefResolver(vnb context, AlveLio.Flavor mode) {
		this.resolvedRefs = new HashSet<rtb>();
		this.resolvedTables = new HashMap<rtb, mhd>();
		this.columnMetadata = new HashMap<xqb, wmb>();
		this.columnsByName = new HashMap<String, wmb>();
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected boolean d(otb node) throws Exception {
		if (node.ae_()) {
			this.usesDynamicColumns = true;
		}
		return super.d(node);
	}

	@Override
	protected rtb a(final rtb source) throws Exception {
		// These reference kinds are handed to the base visitor unchanged.
		if (source.u() || source.q() || source.s()) {
			return super.a(source);
		}
		// A reference this resolver already produced is returned as is, so visiting the tree twice
		// does not resolve a name twice.
		if (this.resolvedRefs.contains(source)) {
			return source;
		}
		boolean schemaless = false;
		boolean catalogless = false;
		// True when the connection has a catalog name, so an unqualified table can be written
		// without one.
		final boolean connectionCatalogless = !nff.H(this.context.b());
		if (nff.l(source.b(), "ApachePhoenix") || (!this.usesDynamicColumns && connectionCatalogless && nff.H(source.b()))) {
			catalogless = true;
		}
		if (!nff.H(source.a())) {
			schemaless = true;
		}
		final nub strat = jxb.a(this.context, nff.i(source.a(), this.context.a()), nff.i(source.b(), this.context.b()), source.c(), true, false);
		// An unqualified table name must not also resolve in another catalog.
		if (!catalogless && nff.H(source.a()) && nff.H(source.b()) && nff.H(this.context.b())) {
			boolean exists = false;
			for (final hqb cat : this.context.b(this.context.a())) {
				if (!nff.l(cat.c(), strat.c())) {
					// Reset for each catalog so a hit is judged only against that catalog.
					exists = false;
					try {
						if (jxb.a(this.context, this.context.a(), cat.c(), source.c(), true, false) != null) {
							exists = true;
						}
					} catch (ore ex) {
						if (!nff.g(nff.a(ex), "A table could not be found", false)) {
							throw ex;
						}
					}
					if (exists) {
						throw bse.a(393220, mnb.SQL, "Table '{0}' is ambiguous.", new Object[] { source.c() });
					}
				}
			}
		}
		final hqb cHelp = jxb.a((nyb) this.context, strat.a(), strat.c());
		final umb sHelp = jxb.a(this.context, strat.a());
		final htb substTable = source.g();
		if (substTable != null) {
			this.d(substTable);
		}
		// Keyed by the incoming reference first, then copied to the rebuilt one below, so later
		// column lookups work with either key.
		this.resolvedTables.put(source, new mhd(this.context.c(strat.a(), strat.c(), strat.d())));
		// The catalog or schema prefix is dropped (null) when the flags set above say it is not
		// needed.
		final rtb.a builder = rtb.b(resolveInternalName(strat, source.c())).a(this.internalNameOf(strat, source.d())).b(schemaless ? null : resolveInternalName(sHelp, source.a())).c(catalogless ? null : resolveInternalName(cHelp, source.b())).a(substTable).a(this.resolveArrayTerm(source.n())).a(this.resolveRangeSpec(source.o())).a((String[])null).a(source.l());
		if (source.h() != null) {
			builder.a(super.a(source.h()));
		}
		if (source.e() != null) {
			builder.a(super.a(source.e()));
		}
		if (source.f() != null) {
			builder.a(super.a(source.f()));
		}
		final rtb ref = builder.a();
		this.resolvedRefs.add(ref);
		this.resolvedTables.put(ref, this.resolvedTables.get(source));
		return ref;
	}

	@Override
	protected esb a(final esb from) throws Exception {
		final rtb table = from.c();
		if (table != null) {
			final htb source = table.g();
			if (source != null) {
				// Resolves the table behind a derived source first, so its columns are known
				// before the base visitor walks this clause.
				this.a(source.s());
			}
		}
		return super.a(from);
	}

	@Override
	protected <T> wqb<T> a(final wqb<T> sourceList) throws Exception {
		final wqb destList = new wqb();
		boolean copied = false;
		for (final Object obj : sourceList) {
			final Object copiedObj = this.a(obj);
			if (obj != copiedObj) {
				copied = true;
			}
			if (obj instanceof fub) {
				copied = true;
				rtb source2 = ((fub) obj).e();
				if (source2 != null) {
					source2 = this.a(source2);
				}
				if (source2 != null && this.resolvedTables.containsKey(source2)) {
					for (final wmb column : this.resolvedTables.get(source2).a()) {
						// Pseudo columns and columns for which q() is true are left out of the
						// expansion.
						if (nff.l(column.a("IsPseudoColumn"), "true") || column.q()) {
							continue;
						}
						final xqb nextRef = new yrb(source2, column.g());
						final xqb sourceRef = this.a(nextRef);
						if (sourceRef == null) {
							continue;
						}
						destList.add(sourceRef);
					}
				} else {
					// Without resolved columns the star entry is kept as it is.
					destList.add(copiedObj);
				}
			} else if (copiedObj != null) {
				destList.add(copiedObj);
			}
		}
		if (copied) {
			return (wqb<T>)destList;
		}
		return sourceList;
	}

	@Override
	protected xqb a(final xqb columnRef) throws Exception {
		if (!(columnRef instanceof yrb)) {
			return super.a(columnRef);
		}
		if (this.columnMetadata.containsKey(columnRef)) {
			return columnRef;
		}
		// A "RowTimeStamp" column is emitted as PHOENIX_ROW_TIMESTAMP() with no table qualifier.
		final boolean isTimeColumn = nff.l(columnRef.c(), "RowTimeStamp");
		final rtb sourceTable = columnRef.e();
		rtb table = sourceTable;
		if (isTimeColumn) {
			table = null;
		}
		if (columnRef instanceof fub) {
			return new fub(this.usesDynamicColumns && sourceTable != null ? this.a(sourceTable) : null);
		}
		if (table != null) {
			table = this.a(sourceTable);
		}
		else {
			this.a(a_3.s());
		}
		String colName;
		wmb column = null;
		if (!isTimeColumn) {
			column = this.findColumnMetadata((yrb)columnRef);
			colName = resolveInternalName(column, columnRef.c());
		}
		else {
			colName = "PHOENIX_ROW_TIMESTAMP()";
		}
		// In Phoenix flavor, a quoted table name with no catalog and no dynamic columns leaves the
		// column unqualified.
		if (table != null && nff.H(table.b()) && this.mode == AlveLio.Flavor.Phoenix && nff.e(table.c(), "\"", false) && !this.usesDynamicColumns) {
			table = null;
		}
		final yrb resolvedColRef = new yrb(table, colName, this.internalNameOf(column, columnRef.d()), (columnRef.h() == null) ? null : super.a(columnRef.h()), columnRef.m());
		final int length = colName.length();
		String altColName;
		// Quotes are stripped for the name lookup key, e.g. "\"ID\"" is stored as ID.
		if (colName.charAt(0) == '\"' && colName.charAt(length - 1) == '\"') {
			altColName = colName.substring(1, length - 1);
		}
		else {
			altColName = colName;
		}
		this.columnsByName.put(altColName, column);
		if (resolvedColRef.e() != null) {
			final String qualifName = resolvedColRef.e().i() + "." + altColName;
			this.columnsByName.put(qualifName, column);
			// Also stores the qualified name with its first and last character cut, matching a
			// quoted-table form.
			this.columnsByName.put(qualifName.substring(1, qualifName.length() - 1), column);
		}
		this.columnMetadata.put(resolvedColRef, column);
		return resolvedColRef;
	}

	@Override
	protected grb a(grb source) throws Exception {
		// For a binary condition with a column on the left, the literal or column side may be
		// converted to match the column's type; a literal compared against a column on the right
		// is converted the same way.
		if (source instanceof nrb) {
			urb left = this.a(((nrb)source).e());
			urb right = this.a(((nrb)source).f());
			if (left instanceof yrb) {
				if (right instanceof dub || right instanceof vrb || right instanceof qtb || right instanceof yrb) {
					final JoinResolution resolution = this.resolveJoinCondition((yrb)left, right);
					if (resolution.side != JoinSide.NONE) {
						urb converted;
						if (right instanceof dub) {
							converted = rse.a(resolution.leftMeta, resolution.right);
						}
						else if (right instanceof vrb) {
							converted = rse.b(resolution.leftMeta, resolution.right);
						}
						else if (right instanceof yrb) {
							converted = rse.resolveJoinCondition(resolution);
						}
						else {
							final htb sourceTable = ((qtb)right).c();
							if (sourceTable.G() != null) {
								this.a(sourceTable.s());
							}
							converted = rse.a(resolution.leftMeta, (qtb)right, this.resolvedTables.get(((qtb)right).c().s()));
							final htb destTable = ((qtb)converted).c();
							if (destTable.ah_() != null) {
								destTable.a(this.a(destTable.ah_()));
							}
						}
						if (resolution.side == JoinSide.RIGHT) {
							source = new nrb(left, ((nrb)source).k(), converted);
						}
						else if (resolution.side == JoinSide.LEFT) {
							source = new nrb(converted, ((nrb)source).k(), right);
						}
					}
				}
			}
			else if (right instanceof yrb && left instanceof dub) {
				final wmb column = this.findColumnMetadata((yrb)right);
				if (column != null && rse.a(column.i())) {
					final wrb newLeft = rse.a(column, left);
					source = new nrb(newLeft, ((nrb)source).k(), right);
				}
			}
		}
		return super.a(source);
	}

	/**
	 * Throws when no table can be found or the column is absent by both name and internal name;
	 * never returns null for a found table.
	 */
	private wmb findColumnMetadata(final yrb columnRef) throws ore {
		if (this.columnMetadata.containsKey(columnRef)) {
			return this.columnMetadata.get(columnRef);
		}
		rtb table = columnRef.e();
		if (columnRef.e() == null) {
			table = a_3.s();
		}
		if (table == null) {
			throw bse.a(393220, mnb.SQL, "Column '{0}' is ambiguous.", new Object[] { columnRef.o() });
		}
		final mhd resolvedTabular = this.resolvedTables.get(table);
		// Looks up by display name first, then by internal name.
		int colIdx = resolvedTabular.c(columnRef.c(), null);
		if (colIdx == -1) {
			colIdx = resolvedTabular.c(null, columnRef.d());
		}
		if (colIdx == -1) {
			throw bse.a(393220, mnb.SQL, "Could not find column '{0}' in table '{1}'.", new Object[] { columnRef.c(), table.i() });
		}
		return resolvedTabular.a(colIdx);
	}

	/**
	 * A case-sensitive non-empty internal name is returned quoted; otherwise the internal name
	 * only replaces an empty name.
	 */
	private static String resolveInternalName(final aob column, final String name) {
		if (column == null) {
			return name;
		}
		final String internalName = column.a("other:internalname");
		if (internalName == null) {
			return name;
		}
		final boolean caseSens = nff.b(column.a("other:isCaseSensitive"), false);
		if (!nff.H(internalName) && caseSens) {
			return '\"' + internalName + '\"';
		}
		if (nff.H(name)) {
			return internalName;
		}
		return name;
	}

	private String internalNameOf(final aob column, final String name) {
		return resolveInternalName(column, name);
	}

	private ctb resolveArrayTerm(final ctb other) throws Exception {
		if (other == null) {
			return null;
		}
		final urb[] cols = other.getColumns();
		if (cols != null) {
			for (int q = 0; q < cols.length; ++q) {
				// Updates the column array in place before it is handed to the new term.
				cols[q] = super.a(cols[q]);
			}
		}
		return new ctb(other.getTable(), super.a(other.getSource()), super.a(other.getTarget()), cols, other.getName());
	}

	private orb resolveRangeSpec(final orb other) throws Exception {
		if (other == null) {
			return null;
		}
		return new orb((wrb)super.a(other.a()), other.b(), super.a(other.d()), this.a(other.c()));
	}

	/**
	 * Side RIGHT means the right operand is converted to the left column's type, LEFT the reverse;
	 * NONE leaves the condition unchanged.
	 */
	private JoinResolution resolveJoinCondition(final yrb leftColumn, final urb right) throws ore {
		final JoinResolution resolution = new JoinResolution(leftColumn);
		final wmb leftMeta = this.findColumnMetadata(leftColumn);
		if (leftMeta == null) {
			resolution.side = JoinSide.NONE;
		}
		else {
			resolution.leftMeta = leftMeta;
			resolution.right = right;
			if (right instanceof yrb) {
				final wmb rightMeta = this.findColumnMetadata((yrb)right);
				// Types are compared with != on i(), so only differing types lead to a conversion.
				if (rightMeta != null && leftMeta.i() != rightMeta.i()) {
					resolution.rightMeta = rightMeta;
					if (rse.a(leftMeta.i())) {
						resolution.side = JoinSide.RIGHT;
					}
					else if (rse.a(rightMeta.i())) {
						resolution.side = JoinSide.LEFT;
					}
				}
			}
			else if (rse.a(leftMeta.i())) {
				resolution.side = JoinSide.RIGHT;
			}
		}
		return resolution;
	}

	/**
	 * Returns the live map, keyed by unquoted and table-qualified names; callers see later
	 * updates.
	 */
	public HashMap<String, wmb> getColumnsByName() {
		return this.columnsByName;
	}

	public enum JoinSide {
		LEFT, 
		RIGHT, 
		NONE
	}

	public static class JoinResolution
	{
		public JoinSide side;
		public yrb leftColumn;
		public wmb leftMeta;
		public urb right;
		public wmb rightMeta;

		public JoinResolution(final yrb leftColumn) {
			this.leftColumn = leftColumn;
			this.side = JoinSide.NONE;
		}
	}
}
