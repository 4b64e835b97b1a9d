package AlveLio;

import java.util.List;

/**
 * UPSERT INTO table (columns) VALUES (values) | SELECT ...
 */
public class UpsertStatement extends DmlStatement {
    private SelectStatement select;

    public UpsertStatement(BindContext context) {
        super(context);
    }

    /** Sets the SELECT whose rows are written; without one the column values are written. */
    public void setSelect(SelectStatement select) {
        this.select = select;
    }

    /**
     * null when the values are written instead of a SELECT.
     */
    public SelectStatement getSourceSelect() {
        return select;
    }

    @Override
    public StatementType getStatementType() {
        return StatementType.UPSERT;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // Adds the source SELECT so that walks over childNodes reach it.
        addNodes(list, select);
        return list;
    }
}
