package AlveLio;

import java.util.Hashtable;

/**
 * The plainest base of a table source of the query engine (no engine is included): it holds the
 * engine context, the query context naming the table asked for, the tables the source offers and
 * the column resolver.
 */
public abstract class TableSourceBase {
    protected QueryExecutor.EngineContext context;
    protected Object session;
    /**
     * A Hashtable rejects null keys and null values.
     */
    protected Hashtable<String, ColumnList> tables = new Hashtable<>();
    private QueryContext queryContext;
    private ColumnResolver resolver;

    /** Sets the engine context and the query context before initialize. */
    public void setContext(QueryExecutor.EngineContext context, QueryContext queryContext) {
        this.context = context;
        this.queryContext = queryContext;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void initialize() throws Exception {
    }

    /**
     * Each subclass builds its own plan.
     */
    public abstract QueryExecutor.PlanNode createPlan() throws Exception;

    /**
     * Replaces only the engine context; the query context keeps its value.
     */
    protected void prepareContext(QueryExecutor.EngineContext context) {
        this.context = context;
    }

    public QueryContext getQueryContext() {
        return queryContext;
    }

    public Hashtable<String, ColumnList> getTables() {
        return tables;
    }

    public ColumnResolver getResolver() {
        return resolver;
    }

    public void setResolver(ColumnResolver resolver) {
        this.resolver = resolver;
    }
}
