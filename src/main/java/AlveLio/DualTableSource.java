/*
 * Exposes a single table named dual as a query source. initialize fills the tables map and may
 * install a resolver, and createPlan wraps a scan over the table's columns in an unbuffered,
 * prepared execution plan. Column metadata is loaded once into a static cache that every instance
 * shares under a static lock, so all instances see the same columns.
 */
package AlveLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import AlveLio.QueryExecutor.*;
import AlveLio.QueryExecutor.PlanNode;

public class DualTableSource extends TableSourceBase
{
	private static Column[] cachedColumns;
	protected static Object LOCK = new Object();

	protected QueryContext connection;

	@Override
	public void initialize() throws Exception
    {
    	super.initialize();
    	
    	prepareContext(context);
    	
    	connection = getQueryContext();
		
		// Only a table name of DUAL, in any case, yields an entry, keyed in lower case; any other
		// name leaves tables empty.
		tables = getTablesByName("", "", connection.getTableName(), null);
		
		// A resolver is installed only when a table name is set and the context has an instance.
		if (!StringHelper.isNullOrEmpty(connection.getTableName()) && context.getInstance() != null)
		{
			setResolver(ResolverFactory.create(context, this));
		}
	}
	
	@Override
	public PlanNode createPlan() throws Exception
	{
		QueryInstance instance = context.getInstance();
		
		// altSchema is the connection's schema, or null when the connection has none.
		String altSchema = connection.hasSchema() ? connection.getSchema() : null;

		ColumnList columns = this.loadTables(null, null, "dual");
		
		ColumnList allColumns = new ColumnList();
		
		for (Column col : columns.toArray())
		{
			// Each column is re-derived with altSchema as the third argument, falling back to the
			// column's catalog when altSchema is null or empty.
			allColumns.add(ColumnInfo.derive(	col.getIndex(), 
												col.getCatalog(), 
												StringHelper.isNullOrEmpty(altSchema) ? col.getCatalog() : altSchema, 
												col.getSchema(), 
												col.getTable(), 
												col));
		}
		
		Column[] columnArray = allColumns.toArray();
	
		Vector references = new Vector();
		references.add(null);
		
		PlanNode scanner = new ScanPlanBuilder(session, null).withColumns(columnArray, references).build();
		
		SourceSettings settings = new SourceSettings(session, null, new Column[0]);
		// Function resolution by the source is turned off for this plan.
		settings.set(SourceSetting.SourceResolvesFunctions, "Disable");
        	
		//create execution source for this query
		ExecutionPlan ex = new ExecutionPlan(session, instance, scanner);
		ex.setProjection(new OutputMapping(scanner.getOutputColumns()));
		ex.setCapabilities(settings);
        	
		// The plan is marked unbuffered and prepared before it is returned to the caller.
		ex.setBuffered(false);
		ex.prepare();
		
		return ex;
	}
	
	protected Hashtable< String, ColumnList > getTablesByName(String schema, String catalog, String table, ArrayList< Parameter > parameters) throws Exception
	{
		Hashtable< String, ColumnList > tables = new Hashtable< String, ColumnList >();

		if ("DUAL".equalsIgnoreCase(table))
		{
			tables.put(table.toLowerCase(), loadTables(schema, catalog, table.toLowerCase()));
		}
		
		return tables;
	}

	/**
	 * The first call fixes the cached columns for every later schema, catalog or table. The cached
	 * array is wrapped in a new list on each call.
	 */
	private ColumnList loadTables(String schema, String catalog, String table) throws ProviderException
    {
	    synchronized (LOCK)
	    {
	        // The check and the load both run under LOCK, so concurrent first calls load the
	        // columns only once.
	        if (cachedColumns == null)
	        {
		        cachedColumns = SchemaLoader.loadColumns(schema, catalog, table);
	        }
	    }
        
	    return new ColumnList(cachedColumns);
    }
}
