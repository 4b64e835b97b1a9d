/*
 * Turns a parsed statement tree back into SQL text by recursive descent. write or append
 * dispatches each node on its runtime type into select, dml, table, item, expression and binary,
 * and all of them append to one shared buffer that getSql reads. Binary expressions get
 * parentheses only where operator precedence needs them, through precedence() and operand(). The
 * alias settings chosen at creation format named parameters, and a null context or null settings
 * falls back to the default.
 */
package AlveLio;

import java.text.MessageFormat;

/**
 * Writes a statement tree back as SQL text. Names are written as they are held; string and date
 * literals quoted with '' for '; named parameters through the alias format of the options.
 */
public class SqlWriter {
    /**
     * Shared output buffer: every helper appends here, so successive calls on one writer
     * accumulate and getSql returns everything written so far; nothing clears it.
     */
    private final StringBuilder out = new StringBuilder();
    private AliasSettings options;

    /**
     * A null settings object falls back to AliasSettings.DEFAULT, so after construction
     * expression() has an alias format to read for named parameters.
     */
    private SqlWriter(AliasSettings options) {
        this.options = options == null ? AliasSettings.DEFAULT : options;
    }

    public static SqlWriter create(BindContext context) {
        return new SqlWriter(context == null ? null : context.getAliasSettings());
    }

    public static SqlWriter create(SqlRenderer renderer) {
        return new SqlWriter(null);
    }

    public void setOptions(AliasSettings options) {
        this.options = options;
    }

    public void write(SqlNode node) {
        node(node);
    }

    /**
     * Same as write: both dispatch into the same buffer, so a second call continues the text with
     * no separator.
     */
    public void append(SqlNode node) {
        node(node);
    }

    public String getSql() {
        return out.toString();
    }

    public String getText() {
        return getSql();
    }

    private SqlWriter text(String s) {
        out.append(s);
        return this;
    }

    /**
     * The first matching instanceof wins, so branch order matters. A QueryNode met while the
     * buffer is still empty is written as its bare SELECT; once text exists it falls to the later
     * branches, and if it is an Expression, expression() wraps the nested query in parentheses. A
     * node of none of the listed types writes nothing.
     */
    private void node(SqlNode node) {
        if (node instanceof QueryNode && out.length() == 0) {
            node(((QueryNode) node).getSource());
        } else if (node instanceof SelectStatement) {
            select((SelectStatement) node);
        } else if (node instanceof DmlStatement) {
            dml((DmlStatement) node);
        } else if (node instanceof TransactionStatement) {
            text(((TransactionStatement) node).getStatementType().name());
        } else if (node instanceof AutoCommitStatement) {
            Boolean on = ((AutoCommitStatement) node).getAutoCommit();
            // A null auto-commit flag writes bare AUTOCOMMIT; true and false add ON or OFF.
            text(on == null ? "AUTOCOMMIT" : on ? "AUTOCOMMIT ON" : "AUTOCOMMIT OFF");
        } else if (node instanceof TableRef) {
            table((TableRef) node);
        } else if (node instanceof Expression) {
            expression((Expression) node);
        } else if (node instanceof OrderByItem) {
            expression(((OrderByItem) node).getExpression());
            if (((OrderByItem) node).isDescending()) text(" DESC");
        } else if (node instanceof JoinClause) {
            JoinClause join = (JoinClause) node;
            text(join.getJoinType()).text(" JOIN ");
            table(join.getTable());
            text(" ON ");
            expression(join.getCondition());
        } else if (node instanceof NamedHandle) {
            text(((NamedHandle) node).getName());
        } else if (node instanceof AliasNode) {
            text(((AliasNode) node).getText());
        }
    }

    /**
     * The separator goes before every element but the first, so a, b, c with ", " gives "a, b, c"
     * and an empty list writes nothing. ColumnExpression elements go through item() and so carry
     * an AS alias; all others go through node().
     */
    private void list(Iterable<?> nodes, String separator) {
        String sep = "";
        for (Object n : nodes) {
            text(sep);
            if (n instanceof ColumnExpression) item((ColumnExpression) n);
            else node((SqlNode) n);
            sep = separator;
        }
    }

    private void select(SelectStatement s) {
        text("SELECT ");
        if (s.isDistinct()) text("DISTINCT ");
        list(s.getItems(), ", ");
        if (!s.getFromList().isEmpty()) {
            text(" FROM ");
            list(s.getFromList(), ", ");
        }
        for (JoinClause join : s.getJoins()) {
            text(" ");
            node(join);
        }
        clause(" WHERE ", s.getWhere());
        if (!s.getGroupBy().isEmpty()) {
            text(" GROUP BY ");
            list(s.getGroupBy(), ", ");
        }
        clause(" HAVING ", s.getHaving());
        if (!s.getOrderBy().isEmpty()) {
            text(" ORDER BY ");
            list(s.getOrderBy(), ", ");
        }
        // TOP n is written as LIMIT n
        clause(" LIMIT ", s.getLimit() != null ? s.getLimit() : s.getTopClause());
        clause(" OFFSET ", s.getOffset());
    }

    /**
     * Writes nothing for a null expression, so an absent WHERE, HAVING, LIMIT or OFFSET leaves no
     * keyword behind.
     */
    private void clause(String keyword, Expression e) {
        if (e != null) {
            text(keyword);
            expression(e);
        }
    }

    /**
     * UPDATE writes col = expr pairs and DELETE only its table, and both then reach the trailing
     * WHERE; INSERT and UPSERT return early, so no WHERE is written for them.
     */
    private void dml(DmlStatement s) {
        if (s instanceof UpdateStatement) {
            text("UPDATE ");
            table(s.getTable());
            text(" SET ");
            String sep = "";
            for (ColumnExpression c : s.getColumns()) {
                text(sep);
                column(c);
                text(" = ");
                expression(c.getExpression());
                sep = ", ";
            }
        } else if (s instanceof DeleteStatement) {
            text("DELETE FROM ");
            table(s.getTable());
        } else {
            text(s instanceof UpsertStatement ? "UPSERT INTO " : "INSERT INTO ");
            table(s.getTable());
            if (!s.getColumns().isEmpty()) {
                text(" (");
                String sep = "";
                for (ColumnExpression c : s.getColumns()) {
                    text(sep);
                    column(c);
                    sep = ", ";
                }
                text(")");
            }
            // An UPSERT with a source query writes that SELECT in place of a VALUES list.
            SelectStatement source = s instanceof UpsertStatement ? ((UpsertStatement) s).getSourceSelect() : null;
            if (source != null) {
                text(" ");
                select(source);
            } else {
                text(" VALUES (");
                // With no column list, the first row of an InsertStatement supplies the values;
                // otherwise each column's own expression fills VALUES in column order.
                if (s.getColumns().isEmpty() && s instanceof InsertStatement && !((InsertStatement) s).getRows().isEmpty()) {
                    list(java.util.Arrays.asList(((InsertStatement) s).getRows().get(0)), ", ");
                } else {
                    String sep = "";
                    for (ColumnExpression c : s.getColumns()) {
                        text(sep);
                        expression(c.getExpression());
                        sep = ", ";
                    }
                }
                text(")");
            }
            return;
        }
        clause(" WHERE ", s.getWhere());
    }

    private void table(TableRef t) {
        if (t.isFunction()) {
            expression(t.getFunction());
        } else if (t.isSelect()) {
            text("(");
            select(t.getSelect());
            text(")");
        } else if (t.isNested()) {
            text("(");
            table(t.getNested());
            text(")");
        } else {
            text(t.getQualifiedName());
        }
        // Table aliases follow after a single space with no AS, e.g. orders o.
        if (!StringHelper.isNullOrEmpty(t.getAlias())) text(" ").text(t.getAlias());
    }

    /** A select-list item: the column or expression and its alias. */
    private void item(ColumnExpression c) {
        // A ColumnRef is written by name with its table prefix; any other item is written as its
        // wrapped expression. A non-empty alias adds AS, e.g. SUM(x) AS total.
        if (c instanceof ColumnRef) {
            column(c);
        } else {
            expression(c.getExpression());
        }
        if (!StringHelper.isNullOrEmpty(c.getAlias())) text(" AS ").text(c.getAlias());
    }

    private void column(ColumnExpression c) {
        // A column bound to a table is prefixed with the table's display name, giving t.name.
        if (c.getTable() != null) text(c.getTable().getDisplayName()).text(".");
        text(c.getName());
    }

    /**
     * A null expression writes NULL. A ColumnExpression that is not a ColumnRef is written as its
     * wrapped expression, and its alias is dropped.
     */
    private void expression(Expression e) {
        if (e == null) {
            text("NULL");
        } else if (e instanceof ColumnRef) {
            column((ColumnRef) e);
        } else if (e instanceof ColumnExpression) {
            expression(((ColumnExpression) e).getExpression());
        } else if (e instanceof Literal || e instanceof ConstantExpression) {
            literal(e.getValue());
        } else if (e instanceof Parameter) {
            String name = ((Parameter) e).getName();
            // An unnamed parameter is a positional ?; a named one fills placeholder {0} of the
            // alias format through MessageFormat.
            text(name == null ? "?" : MessageFormat.format(options.getAliasFormat(), name));
        } else if (e instanceof FunctionCall) {
            text(((FunctionCall) e).getName()).text("(");
            list(((FunctionCall) e).getArguments(), ", ");
            text(")");
        } else if (e instanceof ArrayExpression) {
            text("ARRAY[");
            list(java.util.Arrays.asList(((ArrayExpression) e).getItems()), ", ");
            text("]");
        } else if (e instanceof QueryNode) {
            text("(");
            select(((QueryNode) e).getSource());
            text(")");
        } else if (e instanceof BinaryCondition) {
            binary((BinaryCondition) e);
        } else if (e instanceof ExistsCondition) {
            text("EXISTS");
        }
    }

    /**
     * Numbers and booleans are written bare. Every other kind is quoted with inner quotes doubled,
     * so it's becomes 'it''s'. A null value, or one that reports itself null, writes NULL.
     */
    private void literal(SqlValue v) {
        if (v == null || v.isNull()) {
            text("NULL");
        } else if (v.getKind() == ValueKind.NUMBER || v.getKind() == ValueKind.BOOLEAN) {
            text(v.format("NULL"));
        } else {
            text("'").text(v.format("").replace("'", "''")).text("'");
        }
    }

    /**
     * A missing left side means a prefix operator. Minus is glued to its operand and given
     * precedence 7, so -(a + b) keeps its parentheses. Word operators such as NOT get a trailing
     * space and their own precedence, so NOT over an AND gives NOT (a AND b).
     */
    private void binary(BinaryCondition b) {
        String op = b.getOperator();
        int prec = precedence(op);
        if (b.getLeft() == null) {
            text(op.equals("-") ? "-" : op + " ");
            operand(b.getRight(), op.equals("-") ? 7 : prec, false);
            return;
        }
        operand(b.getLeft(), prec, false);
        text(" ").text(op).text(" ");
        // Operators ending in IN, such as IN and NOT IN, write an array right side as a
        // parenthesized list: x IN (1, 2).
        if (op.endsWith("IN") && b.getRight() instanceof ArrayExpression) {
            text("(");
            list(java.util.Arrays.asList(((ArrayExpression) b.getRight()).getItems()), ", ");
            text(")");
        } else if (op.startsWith("IS")) {
            text("NULL");
        } else {
            // At equal precedence only the right side of a non-associative operator is
            // parenthesized. So a - (b - c) keeps its parentheses, a + (b + c) is written a + b +
            // c, and a left-nested (a - b) - c becomes a - b - c.
            boolean associative = op.equals("AND") || op.equals("OR") || op.equals("+") || op.equals("*") || op.equals("||");
            operand(b.getRight(), prec, !associative);
        }
    }

    /**
     * Parenthesizes an operand whose precedence is below the parent's, or equal to it when strict.
     * Non-binary operands count as 99 and a prefix minus as 7. For a * (b + c), inner is 5 and
     * below 6, so the parentheses stay; for a + b * c, inner is 6 and above 5, so none are added.
     */
    private void operand(Expression e, int prec, boolean strict) {
        int inner = 99;
        if (e instanceof BinaryCondition) {
            BinaryCondition b = (BinaryCondition) e;
            inner = b.getLeft() == null && b.getOperator().equals("-") ? 7 : precedence(b.getOperator());
        }
        boolean parens = inner < prec || (strict && inner == prec);
        if (parens) text("(");
        expression(e);
        if (parens) text(")");
    }

    /**
     * Higher numbers bind tighter. Any operator not listed, such as = or LIKE, gets 4, which sits
     * between NOT and the arithmetic operators.
     */
    private static int precedence(String op) {
        switch (op) {
        case "OR":
            return 1;
        case "AND":
            return 2;
        case "NOT":
            return 3;
        case "+":
        case "-":
        case "||":
            return 5;
        case "*":
        case "/":
        case "%":
            return 6;
        default:
            return 4;
        }
    }
}
