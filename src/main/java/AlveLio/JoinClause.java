/*
 * Holds one join of a statement: its type word, the joined table and the ON condition, all fixed
 * at construction.
 */
package AlveLio;

import java.util.List;

/**
 * [INNER|LEFT|RIGHT|FULL] JOIN table ON condition.
 */
public class JoinClause extends SqlNode {
    private final String joinType;
    private final TableRef table;
    private final Condition condition;

    public JoinClause(String joinType, TableRef table, Condition condition) {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
    }

    /** INNER, LEFT, RIGHT or FULL. */
    public String getJoinType() {
        return joinType;
    }

    public TableRef getTable() {
        return table;
    }

    public Condition getCondition() {
        return condition;
    }

    @Override
    public List<SqlNode> childNodes() {
        List<SqlNode> list = super.childNodes();
        // Adds the table before the condition, after the base class's children, so a walk over
        // childNodes reaches the joined table before its condition.
        addNodes(list, table, condition);
        return list;
    }
}
