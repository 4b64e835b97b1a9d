package AlveLio;

import java.util.List;

/**
 * A source of a statement: a named table [catalog.][schema.]name, a table function such as
 * NativeQuery('...'), a derived table (SELECT ...) or a nested source; each with an optional alias.
 */
public class TableRef extends SqlNode {
    private String catalog;
    private String schema;
    private String name;
    private String alias;
    private FunctionCall function;
    private SelectStatement select;
    private TableRef nested;
    private JoinClause join;
    private UnpivotClause unpivot;
    private PivotClause pivot;
    private String[] hints;
    private Object options;

    /**
     * Only the name is set here; the other parts come from Builder.
     */
    public TableRef(String name) {
        this.name = name;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /** [catalog.][schema.]name */
    public String getQualifiedName() {
        StringBuilder sb = new StringBuilder();
        // An empty catalog or schema is left out with its dot, e.g. schema "s" and name "t" give
        // s.t.
        if (!StringHelper.isNullOrEmpty(catalog)) {
            sb.append(catalog).append('.');
        }
        if (!StringHelper.isNullOrEmpty(schema)) {
            sb.append(schema).append('.');
        }
        return sb.append(name).toString();
    }

    /** The name columns are qualified with: the alias, else the qualified name. */
    public String getDisplayName() {
        return StringHelper.isNullOrEmpty(alias) ? getQualifiedName() : alias;
    }

    public boolean isFunction() {
        return function != null;
    }

    public FunctionCall getFunction() {
        return function;
    }

    /** True for a derived table (a SELECT used as a source). */
    public boolean isSelect() {
        return select != null;
    }

    public SelectStatement getSelect() {
        return select;
    }

    public boolean isNested() {
        return nested != null;
    }

    public TableRef getNested() {
        return nested;
    }

    /** True for a joined source (a JOIN b ON ...). */
    public boolean isJoin() {
        return join != null;
    }

    public JoinClause getJoin() {
        return join;
    }

    public UnpivotClause getUnpivot() {
        return unpivot;
    }

    public PivotClause getPivot() {
        return pivot;
    }

    /** Other options of the source, handed on unchanged when the source is rewritten. */
    public Object getOptions() {
        return options;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // Only function, select and nested are added as children here; join, unpivot and pivot are
        // not, so a walk over childNodes does not reach them from this node.
        addNodes(list, function, select, nested);
        return list;
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        // The visitor sees this node before super.accept runs.
        visitor.visit(this);
        super.accept(visitor);
    }

    /** Builds a table reference part by part. */
    public static class Builder {
        /**
         * Every setter writes into this one instance, so build returns the same object each time
         * and setter calls after build still change it.
         */
        private final TableRef ref;

        /**
         * Package-private; other code starts with TableRef.builder.
         */
        Builder(String name) {
            ref = new TableRef(name);
        }

        public Builder alias(String alias) {
            ref.alias = alias;
            return this;
        }

        public Builder catalog(String catalog) {
            ref.catalog = catalog;
            return this;
        }

        public Builder schema(String schema) {
            ref.schema = schema;
            return this;
        }

        /**
         * Several kinds of source can be set on one builder; nothing here limits it to one.
         */
        public Builder function(FunctionCall function) {
            ref.function = function;
            return this;
        }

        public Builder select(SelectStatement select) {
            ref.select = select;
            return this;
        }

        public Builder nested(TableRef nested) {
            ref.nested = nested;
            return this;
        }

        public Builder join(JoinClause join) {
            ref.join = join;
            return this;
        }

        public Builder unpivot(UnpivotClause unpivot) {
            ref.unpivot = unpivot;
            return this;
        }

        public Builder pivot(PivotClause pivot) {
            ref.pivot = pivot;
            return this;
        }

        /** Table hints, as in WITH (NOLOCK). */
        public Builder hints(String[] hints) {
            ref.hints = hints;
            return this;
        }

        public Builder options(Object options) {
            ref.options = options;
            return this;
        }

        public TableRef build() {
            return ref;
        }
    }
}
