/*
 * Wraps a metadata provider and lets registered filter entries answer schema, table and column
 * lookups in place of the source. Entries are grouped in a map keyed by their runtime class, and
 * each lookup reads only the group for its own entry class. Once a group exists, that lookup never
 * reaches the source. It returns the rows of every matching entry, joined in registration order,
 * or an empty array when none match. Catalog lookups always go to the source. Registering a
 * ResetMarker or a CloseAllMarker turns reset or closeAll into a call that does nothing.
 */
package AlveLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MetaDataFilter extends DelegatingMetadataProvider {
	@SuppressWarnings("rawtypes")
	private final HashMap<Class<?>, List<FilterEntry<?>>> filtersByType;

	public MetaDataFilter(ConnectionInfo conn, MetadataProvider source) {
		super(conn, source);
		filtersByType = new HashMap<Class<?>, List<FilterEntry<?>>>();
	}

	/**
	 * Registers an entry under its class; the calls it answers no longer reach the source.
	 */
	public void addFilter(FilterEntry<?> filter) {
		// The key is the exact runtime class, so an entry whose class extends TableFilter goes
		// into a group that getTables never reads. Registering the same kind twice appends to the
		// group, and both entries add their rows.
		filtersByType.computeIfAbsent(filter.getClass(), k -> new ArrayList<FilterEntry<?>>()).add(filter);
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		return super.getCatalogs();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public SchemaInfo[] getSchemas(final String catalog) throws Exception {
		// A group registered with no matching entry still yields an empty result rather than the
		// source's schemas.
		List filters = filtersByType.get(SchemaFilter.class);
		if(filters!=null) {
			ArrayList resultSet = new ArrayList();
			Iterator it = filters.iterator();
			while(it.hasNext()) {
				FilterEntry filter = (FilterEntry)it.next();
				if(filter instanceof SchemaFilter) {
					SchemaFilter schemaFilter = (SchemaFilter)filter;
					if(schemaFilter.matches(catalog)) {
						SchemaInfo[] rows = schemaFilter.getRows();
						for(int i = 0; i < rows.length; i++ ) {
							// Rows are copied in order without removing duplicates, so two
							// matching entries with the same rows list them twice.
							resultSet.add(rows[i]);
						}
					}
				}
			}
			// The typed zero-length array makes toArray return a SchemaInfo array, and an empty
			// list gives a zero-length array.
			return (SchemaInfo[])resultSet.toArray(new SchemaInfo[0]);	
		}
		
		return super.getSchemas(catalog);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public TableInfo[] getTables(String catalog, final String schema, final String tableName, final String types[]) throws Exception {
		// As with schemas, a registered list replaces the source completely, and no match gives
		// an empty array.
		List filters = filtersByType.get(TableFilter.class);
		if(filters!=null) {
			ArrayList resultSet = new ArrayList();
			Iterator it = filters.iterator();
			while(it.hasNext()) {
				FilterEntry filter = (FilterEntry)it.next();
				if(filter instanceof TableFilter) {
					TableFilter tableFilter = (TableFilter)filter;
					if(tableFilter.matches(catalog,  schema, tableName, types)) {
						TableInfo[] rows = tableFilter.getRows();
						for(int i = 0; i < rows.length; i++ ) {
							resultSet.add(rows[i]);
						}
					}
				}
			}
			return (TableInfo[])resultSet.toArray(new TableInfo[0]);
		} 
		return super.getTables(catalog, schema, tableName, types);
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public ColumnInfo[] getColumns(String catalog, final String schema, final String table, final String column) throws Exception {
		// Column lookups are answered by entries registered under ColumnFilter.
		List filters = filtersByType.get(ColumnFilter.class);
		if(filters!=null) {
			ArrayList resultSet = new ArrayList();
			Iterator it = filters.iterator();
			while(it.hasNext()) {
				FilterEntry filter = (FilterEntry)it.next();
				if(filter instanceof ColumnFilter) {
					ColumnFilter columnFilter = (ColumnFilter)filter;
					if(columnFilter.matches(catalog, schema, table, column)) {
						ColumnInfo[] rows = columnFilter.getRows();
						for(int i = 0; i < rows.length; i++ ) {
							resultSet.add(rows[i]);
						}
					}
				}
			}
			// Rows from all matching column entries are joined in registration order, and a lookup
			// with no match returns an empty array.
			return (ColumnInfo[])resultSet.toArray(new ColumnInfo[0]);
		}
		return super.getColumns(catalog, schema, table, column);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void closeAll() throws Exception {
		// The presence of any CloseAllMarker is enough to skip the source's closeAll.
		List filters = filtersByType.get(CloseAllMarker.class);
		if(filters!=null) {
			Iterator it = filters.iterator();
			while(it.hasNext()) {
				FilterEntry filter = (FilterEntry)it.next();
				if(filter instanceof CloseAllMarker)
				{
					return;
				}
			}
		}
		super.closeAll();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void reset() throws Exception {
		// The presence of any ResetMarker is enough to keep the reset from reaching the source.
		List filters = filtersByType.get(ResetMarker.class);
		if(filters!=null) {
			Iterator it = filters.iterator();
			while(it.hasNext()) {
				FilterEntry filter = (FilterEntry)it.next();
				if(filter instanceof ResetMarker)
					return;
			}
		}
		super.reset();
	}
	
	/**
	 * Base of all entries, with a priority of 1 by default. The type parameter names the kind of
	 * rows the entry supplies.
	 */
	public static abstract class FilterEntry<T> {
		private final int priority;

		
		public FilterEntry() {
			this(1);
		}

		public FilterEntry(int priority) {
			this.priority = priority;
		}
		
	}

	public static class ResetMarker extends FilterEntry<Object> {
	}

	public static class CloseAllMarker extends FilterEntry<Object> {
	}

	public static class ColumnFilter extends FilterEntry<ColumnInfo[]> {
		private String catalog;
		private String schema;
		private String table;
		private String column;
		private ColumnInfo[] rows;
		private boolean usePattern;

		public ColumnFilter(String catalog, String schema, String table, String column, ColumnInfo[] rows, boolean usePattern) {
			this.catalog = catalog;
			this.schema = schema;
			this.table = table;
			this.column = column;
			this.rows = rows;
			this.usePattern = usePattern;
		}

		public boolean matches(String catalog, String schema, String table, String column) {
			// A catalog matches by case-insensitive equality, or through the "CData" rules when
			// either side is null. For example, a filter built with catalog null, schema
			// "ApachePhoenix", table "Orders", column "Id" and usePattern false matches
			// matches("cdata", null, "ORDERS", "id"). Here the null filter catalog accepts
			// "cdata", the null schema argument meets "ApachePhoenix", and the table and column
			// are equal ignoring case.
			boolean catalogMatch = ((catalog==null && StringHelper.matches(this.catalog, "CData")) || (this.catalog==null && StringHelper.equalsIgnoreCase(catalog, "CData")))
					| StringHelper.equalsIgnoreCase(catalog, this.catalog);
			
			boolean schemaMatch = ((schema==null && StringHelper.equalsIgnoreCase(this.schema, "ApachePhoenix")) || (this.schema==null && StringHelper.equalsIgnoreCase(schema, "ApachePhoenix")))
					| StringHelper.equalsIgnoreCase(schema, this.schema);
			
			// The table comparison has no pattern mode; only the column honours usePattern.
			boolean tableMatch = StringHelper.equalsIgnoreCase(table, this.table);
			// When usePattern is set, the caller's column is tested against the stored column as
			// the pattern; otherwise the two are compared ignoring case.
			boolean columnMatch = (this.usePattern) ? StringHelper.matches(column, this.column) : StringHelper.equalsIgnoreCase(column, this.column) ;

			return catalogMatch && schemaMatch && tableMatch && columnMatch;
		}

		public ColumnInfo[] getRows() {
			return this.rows;
		}
		
	}

	public static class TableFilter extends FilterEntry<TableInfo[]> {
		private String catalog;
		private String schema;
		private String table;
		private TableInfo[] rows;
		private boolean usePattern;

		public TableFilter(String catalog, String schema, String table, TableInfo[] rows, boolean usePattern) {
			this.catalog = catalog;
			this.schema = schema;
			this.table = table;
			this.rows = rows;
			this.usePattern = usePattern;
		}

		public boolean matches(String catalog, String schema, String tableName, String[] types) {
			// Unlike ColumnFilter, both null cases here test "CData" with StringHelper.matches
			// rather than case-insensitive equality.
			boolean catalogMatch = ((catalog==null && StringHelper.matches(this.catalog, "CData")) || (this.catalog==null && StringHelper.matches(catalog, "CData")))
					| StringHelper.equalsIgnoreCase(catalog, this.catalog);
			
			// A null schema argument matches a filter schema of "ApachePhoenix" and the reverse.
			boolean schemaMatch = ((schema==null && StringHelper.matches(this.schema, "ApachePhoenix")) || (this.schema==null && StringHelper.matches(schema, "ApachePhoenix")))
					| StringHelper.equalsIgnoreCase(schema, this.schema);
			
			// The stored table is the pattern when usePattern is set, and the caller's table name
			// is the value tested against it.
			boolean tableMatch = (this.usePattern) ? StringHelper.matches(tableName, this.table) : StringHelper.equalsIgnoreCase(tableName, this.table) ;
			
			return catalogMatch && schemaMatch && tableMatch;
		}

		public TableInfo[] getRows() {
			return this.rows;
		}
		
	}
	
	public static class SchemaFilter extends FilterEntry<SchemaInfo[]> {
		private String catalog;
		
		private SchemaInfo[] rows;

		/**
		 * A schema entry is selected by catalog alone and supplies the same rows for each matching
		 * call.
		 */
		public SchemaFilter(String catalog, SchemaInfo[] rows) {
			this.catalog = catalog;
			this.rows = rows;
		}

		public boolean matches(String catalog) {
			boolean result = false;
			
			// A null catalog matches a filter whose catalog equals "CData" and the reverse;
			// both null match through the next line.
			result |= (catalog==null && StringHelper.equalsIgnoreCase(this.catalog, "CData")) || (this.catalog==null && StringHelper.matches(catalog, "CData"));
			result |= StringHelper.equalsIgnoreCase(catalog, this.catalog);
			
			return result;
		}

		public SchemaInfo[] getRows() {
			return this.rows;
		}
		
	}
}
