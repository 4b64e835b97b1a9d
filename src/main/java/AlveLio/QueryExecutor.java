package AlveLio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The plainest base of a query execution, enough for QueryPlanner's own logic (no engine is
 * included): execute runs beforeExecute, normalize, optimize, then buildResult unless optimize set
 * status 2 (no rows), then postProcess. The engine's helper types are nested here.
 */
public abstract class QueryExecutor {
    protected SqlStatement statement;
    protected QueryOptions options = new QueryOptions();
    protected ExecutionMode mode = new ExecutionMode();
    protected EngineContext context = new EngineContext();
    protected DataSource source;
    protected ExecutionPlan plan;
    protected ExecutionResult lastResult;
    protected Object[] arguments;
    /** 2 when the statement is known to give no rows. */
    protected int status;

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    public int getStatus() {
        return status;
    }

    public ExecutionResult getLastResult() {
        return lastResult;
    }

    public void execute() throws Exception {
        beforeExecute();
        normalize();
        optimize();
        lastResult = postProcess(status == 2 ? new ExecutionResult(new Column[0]) : buildResult());
    }

    protected void beforeExecute() throws Exception {
    }

    public void normalize() throws Exception {
    }

    /** True when the statement was changed. */
    public boolean optimize() throws Exception {
        return false;
    }

    public boolean canExecute() {
        return true;
    }

    protected ExecutionResult postProcess(ExecutionResult previous) throws Exception {
        return previous;
    }

    protected ExecutionResult buildResult() throws Exception {
        return getRootNode().fetch(plan, arguments, getFetchDepth());
    }

    protected void initialize() throws Exception {
        resolveTables();
    }

    /** Runs the statement straight through, skipping normalize and optimize. */
    protected void executeDirect() throws Exception {
        lastResult = postProcess(buildResult());
    }

    protected void resolveTables() throws Exception {
    }

    /** The first node of the plan: a scan of the statement's tables. */
    protected PlanNode getRootNode() {
        return new TableScanNode(context, null);
    }

    protected int getFetchDepth() {
        return 0;
    }

    protected QueryOptions getQueryOptions() {
        return options;
    }

    /** The columns known for the statement; the plainest engine knows none. */
    protected ColumnList getDataMetadata() {
        return new ColumnList();
    }

    protected ExecutionPlan createPlan(PlanNode root, PlanRequest request) throws Exception {
        ExecutionPlan created = new ExecutionPlan(null, null, root);
        created.request = request;
        created.prepare();
        return created;
    }

    protected void prepareStatement(SqlStatement statement) throws Exception {
    }

    protected void updateStatement(SqlStatement statement) {
        this.statement = statement;
    }

    /** Options of the query: lazy resolution and named properties (e.g. QueryEngineMode). */
    public static class QueryOptions {
        public boolean lazy;
        public final Properties properties = new Properties();

        public boolean isLazy() {
            return lazy;
        }

        public String getProperty(String name) {
            return properties.getProperty(name);
        }
    }

    public static class ExecutionMode {
        public boolean passthrough;

        public boolean isPassthrough() {
            return passthrough;
        }
    }

    /** The engine's switches and the listener results are handed to. */
    public static class EngineContext {
        public final Map<EngineOption, Boolean> options = new EnumMap<>(EngineOption.class);
        public Listener listener = (source, statement, result) -> { };
        public QueryInstance instance;

        public boolean getOption(EngineOption option, boolean defaultValue) {
            return options.getOrDefault(option, defaultValue);
        }

        public Listener getListener() {
            return listener;
        }

        public QueryInstance getInstance() {
            return instance;
        }
    }

    public interface Listener {
        void onResultReady(DataSource source, SqlStatement statement, ExecutionResult result) throws Exception;
    }

    public enum EngineOption {
        ExpandAsteriskColumn, SupportNoTableQuery, AllowEvaluateCriteria
    }

    /** The data source a query runs against. */
    public static class DataSource {
        private final String name;
        private final boolean virtual;

        public DataSource(String name, boolean virtual) {
            this.name = name;
            this.virtual = virtual;
        }

        public String getName() {
            return name;
        }

        public boolean isVirtual() {
            return virtual;
        }
    }

    /** The running query a source belongs to. */
    public static class QueryInstance {
    }

    /** The columns (and no rows: no engine) a plan gives. */
    public static class ExecutionResult {
        private final Column[] columns;

        public ExecutionResult(Column[] columns) {
            this.columns = columns;
        }

        public Column[] getColumns() {
            return columns;
        }
    }

    /** A node of an execution plan; nodes are chained through getNext. */
    public abstract static class PlanNode {
        public PlanNode getNext() {
            return null;
        }

        public Column[] getOutputColumns() {
            return new Column[0];
        }

        public ExecutionResult fetch(ExecutionPlan plan, Object[] arguments, int depth) throws Exception {
            return new ExecutionResult(getOutputColumns());
        }
    }

    /** A scan of one table; without a data source it resolves no columns. */
    public static class TableScanNode extends PlanNode {
        public TableScanNode(EngineContext context, Object table) {
        }

        public ColumnInfo[] resolveColumns(String catalog, String schema, String table, String column) throws Exception {
            return null;
        }
    }

    /** A plan made ready to run: its root node, projection and capabilities. */
    public static class ExecutionPlan extends PlanNode {
        private final PlanNode root;
        private PlanRequest request;
        private OutputMapping projection;
        private SourceSettings capabilities;
        private boolean buffered = true;

        public ExecutionPlan(Object session, QueryInstance instance, PlanNode root) {
            this.root = root;
        }

        public PlanRequest getRequest() {
            return request;
        }

        public void setProjection(OutputMapping projection) {
            this.projection = projection;
        }

        public void setCapabilities(SourceSettings capabilities) {
            this.capabilities = capabilities;
        }

        public SourceSettings getCapabilities() {
            return capabilities;
        }

        public void setBuffered(boolean buffered) {
            this.buffered = buffered;
        }

        public boolean isBuffered() {
            return buffered;
        }

        public void prepare() {
        }

        public PlanNode getRoot() {
            return root;
        }

        @Override
        public Column[] getOutputColumns() {
            return projection != null ? projection.getColumns() : root.getOutputColumns();
        }
    }

    /** What a plan is built for: the statement, the options and named properties. */
    public static class PlanRequest {
        private final SqlStatement statement;
        private Hashtable properties;

        public PlanRequest(SqlStatement statement, QueryOptions options, Object columns, Object parameters) {
            this.statement = statement;
        }

        public SqlStatement getStatement() {
            return statement;
        }

        public void setProperties(Hashtable properties) {
            this.properties = properties;
        }
    }

    /** The output columns of a plan. */
    public static class OutputMapping {
        private final Column[] columns;

        public OutputMapping(Column[] columns) {
            this.columns = columns;
        }

        public Column[] getColumns() {
            return columns;
        }
    }

    /** Settings of a source (what it does itself). */
    public static class SourceSettings {
        private final Map<SourceSetting, String> values = new EnumMap<>(SourceSetting.class);

        public SourceSettings(Object session, Object parent, Column[] columns) {
        }

        public void set(SourceSetting setting, String value) {
            values.put(setting, value);
        }

        public String get(SourceSetting setting) {
            return values.get(setting);
        }
    }

    public enum SourceSetting {
        SourceResolvesFunctions
    }

    /** Builds a scan node over given columns. */
    public static class ScanPlanBuilder {
        private Column[] columns = new Column[0];

        public ScanPlanBuilder(Object session, Object parent) {
        }

        public ScanPlanBuilder withColumns(Column[] columns, java.util.Vector references) {
            this.columns = columns;
            return this;
        }

        public PlanNode build() {
            final Column[] output = columns;
            return new PlanNode() {
                @Override
                public Column[] getOutputColumns() {
                    return output;
                }
            };
        }
    }

    public static class HintList<T> extends ArrayList<T> {
    }

    /** The table a column resolution is asked for. */
    public static class ColumnHint {
        private final TableRef table;

        public ColumnHint(TableRef table) {
            this.table = table;
        }

        public String getCatalog() {
            return table.getCatalog();
        }

        public String getSchema() {
            return table.getSchema();
        }

        public String getTableName() {
            return table.getName();
        }
    }

    /** Rewrites before planning; the plainest engine has none. */
    public static class StatementPreprocessor {
        public StatementPreprocessor(EngineContext context) {
        }

        public void apply(SqlStatement statement) {
        }
    }

    /** Normalizes column names against resolved columns; the plainest engine leaves them. */
    public static class ColumnNormalizer {
        public ColumnNormalizer(EngineContext context, Hashtable columns) {
        }

        public void apply(SqlStatement statement) {
        }
    }

    /** Expands * into columns; without resolved columns the statement stays as it is. */
    public static class AsteriskExpander {
        public static SqlStatement expand(SqlStatement statement, QueryExecutor executor) {
            return statement;
        }
    }
}
