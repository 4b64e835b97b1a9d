/*
 * Turns one SQL text into a statement tree by recursive descent over a SqlTokenizer, looking one
 * token ahead with peekToken and accept. parseStatement picks the statement kind from the first
 * token, and after the statement it requires the end token, so trailing text fails. Expressions
 * pass down a fixed ladder: parseOr, parseAnd, parseNot, parsePredicate, parseExpression (+, -,
 * ||), parseTerm (*, /, %), parseUnary and parsePrimary, and each lower level binds tighter. The
 * BindContext given to the constructor is handed to each statement built here.
 */
package AlveLio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Recursive-descent parser of the statements the driver sends: SELECT, INSERT, UPSERT, UPDATE,
 * DELETE, COMMIT, ROLLBACK and AUTOCOMMIT. Errors are DriverException 393217.
 */
class SqlParser {
    /**
     * parseAlias never takes these words as an alias, and parsePrimary never takes them as a name;
     * without FROM in this set, 'SELECT a FROM t' would read FROM as the alias of a.
     */
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "HAVING",
            "ORDER", "BY", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON", "UNION", "SET",
            "VALUES", "AS", "AND", "OR", "NOT", "IS", "IN", "LIKE", "ASC", "DESC", "INTO"));

    private final SqlTokenizer tokens;
    private final BindContext context;

    SqlParser(String sql, BindContext context) {
        this.tokens = new SqlTokenizer(sql);
        this.context = context;
    }

    SqlStatement parseStatement() throws Exception {
        SqlToken first = tokens.peekToken();
        SqlStatement statement;
        if (first.matches("SELECT")) {
            statement = parseSelect();
        } else if (first.matches("INSERT") || first.matches("UPSERT")) {
            statement = parseInsert();
        } else if (first.matches("UPDATE")) {
            statement = parseUpdate();
        } else if (first.matches("DELETE")) {
            // DELETE FROM table [WHERE condition] is read inline, and the target takes no alias.
            tokens.nextToken();
            tokens.expectKeyword("FROM");
            DeleteStatement delete = new DeleteStatement(context);
            delete.setTable(parseTableName());
            if (tokens.accept("WHERE")) delete.setWhere(parseCondition());
            statement = delete;
        } else if (first.matches("COMMIT") || first.matches("ROLLBACK")) {
            tokens.nextToken();
            // first still holds the token that was consumed, so its word passes true for COMMIT
            // and false for ROLLBACK.
            statement = new TransactionStatement(context, first.matches("COMMIT"));
        } else if (first.matches("AUTOCOMMIT")) {
            // AutoCommitStatement reads the keyword and its value itself.
            statement = new AutoCommitStatement(tokens, context);
        } else {
            throw tokens.unexpected(first, "SELECT, INSERT, UPSERT, UPDATE, DELETE, COMMIT, ROLLBACK or AUTOCOMMIT");
        }
        // Example: 'SELECT 1 2' ends the select after the item 1, because a number is never an
        // alias, and 2 then fails here as not the end of the statement.
        SqlToken end = tokens.nextToken();
        if (!end.isEnd()) throw tokens.unexpected(end, "end of statement");
        return statement;
    }

    private SelectStatement parseSelect() throws Exception {
        tokens.expectKeyword("SELECT");
        SelectStatement select = new SelectStatement(context);
        select.setDistinct(tokens.accept("DISTINCT"));
        // TOP reads a single primary, such as a number, a parameter or a parenthesized expression,
        // so 'TOP (5 + 5)' works but a bare '5 + 5' does not.
        if (tokens.accept("TOP")) select.setTopClause(parsePrimary());
        NodeList items = new NodeList();
        do {
            items.add(parseSelectItem());
        } while (tokens.accept(","));
        select.setItems(items);
        if (tokens.accept("FROM")) {
            do {
                select.getFromList().add(parseSource());
            } while (tokens.accept(","));
            // Joins are read only after the whole comma list of sources, and each join needs an ON
            // condition.
            String joinType;
            while ((joinType = parseJoinType()) != null) {
                TableRef table = parseSource();
                tokens.expectKeyword("ON");
                select.getJoins().add(new JoinClause(joinType, table, parseCondition()));
            }
        }
        if (tokens.accept("WHERE")) select.setWhere(parseCondition());
        if (tokens.accept("GROUP")) {
            tokens.expectKeyword("BY");
            do {
                select.getGroupBy().add(parseExpression());
            } while (tokens.accept(","));
        }
        if (tokens.accept("HAVING")) select.setHaving(parseCondition());
        if (tokens.accept("ORDER")) {
            tokens.expectKeyword("BY");
            do {
                Expression e = parseExpression();
                // DESC marks the item descending; otherwise an optional ASC is consumed and the
                // item is ascending.
                boolean desc = tokens.accept("DESC");
                if (!desc) tokens.accept("ASC");
                select.getOrderBy().add(new OrderByItem(e, desc));
            } while (tokens.accept(","));
        }
        if (tokens.accept("LIMIT")) select.setLimit(parseExpression());
        if (tokens.accept("OFFSET")) select.setOffset(parseExpression());
        // Runs once the whole select is built, so that columns in any of its child nodes can be
        // matched against the aliases of its sources.
        qualify(select, select.getTables());
        return select;
    }

    /** Points each column qualified by a source's alias at that source. */
    private static void qualify(SqlNode node, NodeList<TableRef> sources) {
        // Example: in 'SELECT e.id FROM emp e' the column's qualifier is named e, which equals the
        // alias of the source emp, so the column is pointed at that source. The walk recurses into
        // every child.
        for (SqlNode child : node.childNodes()) {
            TableRef qualifier = child instanceof ColumnExpression ? ((ColumnExpression) child).getTable() : null;
            for (TableRef source : sources) {
                if (qualifier != null && StringHelper.equalsIgnoreCase(qualifier.getName(), source.getAlias())) ((ColumnExpression) child).setTable(source);
            }
            qualify(child, sources);
        }
    }

    /** INNER, LEFT, RIGHT or FULL when a join follows, else null. */
    private String parseJoinType() throws Exception {
        // Trace: 'LEFT OUTER JOIN' gives LEFT with the OUTER skipped; a bare 'JOIN' or 'INNER
        // JOIN' gives INNER. Any other token returns null before anything is consumed, except a
        // lone INNER, which is consumed.
        String type = "INNER";
        if (tokens.accept("LEFT")) type = "LEFT";
        else if (tokens.accept("RIGHT")) type = "RIGHT";
        else if (tokens.accept("FULL")) type = "FULL";
        else if (!tokens.accept("INNER") && !tokens.peekToken().matches("JOIN")) return null;
        if (!type.equals("INNER")) tokens.accept("OUTER");
        tokens.expectKeyword("JOIN");
        return type;
    }

    private ColumnExpression parseSelectItem() throws Exception {
        // A bare * is a wildcard item and takes no alias; 't.*' comes back from parseOr as a
        // WildcardColumn and likewise skips the alias.
        if (tokens.accept("*")) return new WildcardColumn();
        Expression e = parseOr();
        if (e instanceof WildcardColumn) return (WildcardColumn) e;
        String alias = parseAlias();
        if (e instanceof ColumnRef) {
            ColumnRef c = (ColumnRef) e;
            // An unaliased column keeps its node; an aliased one is rebuilt with the same table
            // and name.
            return alias == null ? c : new ColumnRef(c.getTable(), c.getName(), alias, null);
        }
        // Any other expression becomes a computed item that is named by its alias, which is null
        // when no alias was given.
        return new ColumnExpression(null, alias, alias, e);
    }

    /** [AS] alias, or null. */
    private String parseAlias() throws Exception {
        boolean as = tokens.accept("AS");
        SqlToken t = tokens.peekToken();
        // A quoted name is always taken; a bare identifier is taken only when it is not reserved.
        // Numbers and symbols are never aliases.
        if (t.kind == SqlToken.Kind.QUOTED || (t.kind == SqlToken.Kind.IDENTIFIER && !RESERVED.contains(t.text.toUpperCase()))) {
            return tokens.nextToken().text;
        }
        // After AS an alias is required; without AS, a missing alias just gives null.
        if (as) throw tokens.unexpected(t, "an alias");
        return null;
    }

    private TableRef parseSource() throws Exception {
        // A parenthesized source is either a derived table (SELECT) or a nested source, and its
        // alias is read after the closing parenthesis.
        if (tokens.accept("(")) {
            TableRef.Builder b = TableRef.builder(null);
            if (tokens.peekToken().matches("SELECT")) b.select(parseSelect());
            else b.nested(parseSource());
            tokens.expect(")");
            return b.alias(parseAlias()).build();
        }
        SqlToken name = parseName();
        // A name followed directly by ( is a table-valued function call, and that name also names
        // the table ref.
        if (tokens.peekToken().matches("(")) {
            FunctionCall f = parseCall(name.text);
            return TableRef.builder(name.text).function(f).alias(parseAlias()).build();
        }
        return parseTableName(name).alias(parseAlias()).build();
    }

    private TableRef parseTableName() throws Exception {
        return parseTableName(parseName()).build();
    }

    /** [catalog.][schema.]name */
    private TableRef.Builder parseTableName(SqlToken first) throws Exception {
        // Trace: 'cat.sch.tbl' fills all three parts with n = 3, which gives table tbl, schema sch
        // and catalog cat; 'sch.tbl' gives n = 2, table tbl and schema sch.
        String[] parts = { first.text, null, null };
        int n = 1;
        while (n < 3 && tokens.accept(".")) parts[n++] = parseName().text;
        TableRef.Builder b = TableRef.builder(parts[n - 1]);
        if (n >= 2) b.schema(parts[n - 2]);
        if (n == 3) b.catalog(parts[0]);
        return b;
    }

    private SqlToken parseName() throws Exception {
        SqlToken t = tokens.nextToken();
        if (t.kind != SqlToken.Kind.IDENTIFIER && t.kind != SqlToken.Kind.QUOTED) throw tokens.unexpected(t, "a name");
        return t;
    }

    /** INSERT|UPSERT INTO table [(columns)] VALUES (values) | UPSERT ... SELECT. */
    private DmlStatement parseInsert() throws Exception {
        // The first token is consumed here; parseStatement has already checked that it is INSERT
        // or UPSERT.
        boolean upsert = tokens.nextToken().matches("UPSERT");
        tokens.expectKeyword("INTO");
        DmlStatement statement = upsert ? new UpsertStatement(context) : new InsertStatement(context);
        statement.setTable(parseTableName());
        NodeList<String> names = new NodeList<>();
        if (tokens.accept("(")) {
            do {
                names.add(parseName().text);
            } while (tokens.accept(","));
            tokens.expect(")");
        }
        // For UPSERT ... SELECT, the listed names become columns without values, the select
        // supplies the rows, and no VALUES clause follows.
        if (upsert && tokens.peekToken().matches("SELECT")) {
            for (String name : names) statement.getColumns().add(new ColumnRef(name));
            ((UpsertStatement) statement).setSelect(parseSelect());
            return statement;
        }
        tokens.expectKeyword("VALUES");
        tokens.expect("(");
        NodeList<Expression> row = new NodeList<>();
        do {
            row.add(parseExpression());
        } while (tokens.accept(","));
        tokens.expect(")");
        // Only one parenthesized row is read, so a comma after it, as in 'VALUES (1), (2)', fails
        // here.
        if (tokens.peekToken().matches(",")) {
            throw ErrorFactory.create(393217, ErrorCategory.SQL, "Only one VALUES row is supported.");
        }
        // Example: '(a, b) VALUES (1)' fails with 1 value and 2 columns. With no column list there
        // is nothing to check the count against.
        if (!names.isEmpty() && names.size() != row.size()) {
            throw ErrorFactory.create(393217, ErrorCategory.SQL, "The number of values ({0}) does not match the number of columns ({1}).", row.size(), names.size());
        }
        // Each named column is paired with the value at its index. With no column list no pairs
        // are made, and an INSERT keeps its values only in its row.
        for (int i = 0; i < names.size(); i++) statement.getColumns().add(new ColumnRef(names.get(i), row.get(i)));
        if (statement instanceof InsertStatement) {
            ((InsertStatement) statement).getRows().add(row.toArray(new Expression[0]));
        } else if (names.isEmpty()) {
            // The statement is already built when this check runs, so a VALUES row without a
            // column list fails only for UPSERT.
            throw ErrorFactory.create(393217, ErrorCategory.SQL, "UPSERT needs a column list.");
        }
        return statement;
    }

    private UpdateStatement parseUpdate() throws Exception {
        tokens.expectKeyword("UPDATE");
        UpdateStatement update = new UpdateStatement(context);
        update.setTable(parseTableName());
        tokens.expectKeyword("SET");
        do {
            String name = parseName().text;
            tokens.expect("=");
            // Each SET item is name = expression, and the value is a plain expression, so 'a = b =
            // c' fails at the second =.
            update.getColumns().add(new ColumnRef(name, parseExpression()));
        } while (tokens.accept(","));
        if (tokens.accept("WHERE")) update.setWhere(parseCondition());
        return update;
    }

    private Condition parseCondition() throws Exception {
        // The start token is kept so that a non-condition is reported where the expression began.
        // Arithmetic also builds BinaryCondition, so 'a + 1' passes while a bare column, literal
        // or call fails.
        SqlToken at = tokens.peekToken();
        Expression e = parseOr();
        if (!(e instanceof Condition)) throw tokens.unexpected(at, "a condition");
        return (Condition) e;
    }

    private Expression parseOr() throws Exception {
        Expression e = parseAnd();
        while (tokens.accept("OR")) e = new BinaryCondition(e, "OR", parseAnd());
        return e;
    }

    private Expression parseAnd() throws Exception {
        Expression e = parseNot();
        while (tokens.accept("AND")) e = new BinaryCondition(e, "AND", parseNot());
        return e;
    }

    private Expression parseNot() throws Exception {
        // NOT nests to the right with a null left side: 'NOT NOT x' is NOT (NOT x).
        if (tokens.accept("NOT")) return new BinaryCondition(null, "NOT", parseNot());
        return parsePredicate();
    }

    private Expression parsePredicate() throws Exception {
        Expression left = parseExpression();
        SqlToken t = tokens.peekToken();
        // The tokenizer returns comparison symbols whole ('<=' is one token), so testing each
        // against the peeked token is enough. One comparison ends the predicate, so comparisons do
        // not chain.
        for (String op : new String[] { "=", "<>", "!=", "<", ">", "<=", ">=" }) {
            if (t.matches(op)) {
                tokens.nextToken();
                return new BinaryCondition(left, op, parseExpression());
            }
        }
        if (tokens.accept("IS")) {
            boolean not = tokens.accept("NOT");
            tokens.expectKeyword("NULL");
            // IS [NOT] NULL is the only IS form, and its right side is a NULL literal.
            return new BinaryCondition(left, not ? "IS NOT" : "IS", new Literal(new SqlValue(ValueKind.NULL, "NULL")));
        }
        // A NOT at this point belongs to LIKE or IN, as in 'a NOT LIKE x' or 'a NOT IN (1, 2)';
        // any other token after it fails.
        boolean not = tokens.accept("NOT");
        if (tokens.accept("LIKE")) return new BinaryCondition(left, not ? "NOT LIKE" : "LIKE", parseExpression());
        if (tokens.accept("IN")) {
            tokens.expect("(");
            NodeList<Expression> items = new NodeList<>();
            do {
                items.add(parseExpression());
            } while (tokens.accept(","));
            tokens.expect(")");
            // The IN list becomes an ArrayExpression and needs at least one item.
            return new BinaryCondition(left, not ? "NOT IN" : "IN", new ArrayExpression(items.toArray(new Expression[0])));
        }
        if (not) throw tokens.unexpected(tokens.peekToken(), "LIKE or IN");
        return left;
    }

    private Expression parseExpression() throws Exception {
        Expression e = parseTerm();
        while (true) {
            SqlToken t = tokens.peekToken();
            // Left-associative: '1 - 2 - 3' is (1 - 2) - 3. The operator token's text names the
            // node.
            if (t.matches("+") || t.matches("-") || t.matches("||")) {
                tokens.nextToken();
                e = new BinaryCondition(e, t.text, parseTerm());
            } else {
                return e;
            }
        }
    }

    private Expression parseTerm() throws Exception {
        Expression e = parseUnary();
        while (true) {
            SqlToken t = tokens.peekToken();
            // Binds tighter than +, so '1 + 2 * 3' becomes 1 + (2 * 3).
            if (t.matches("*") || t.matches("/") || t.matches("%")) {
                tokens.nextToken();
                e = new BinaryCondition(e, t.text, parseUnary());
            } else {
                return e;
            }
        }
    }

    private Expression parseUnary() throws Exception {
        if (tokens.accept("-")) {
            SqlToken t = tokens.peekToken();
            // A minus in front of a number folds into the literal, so '-5' becomes the number text
            // -5. Otherwise the minus applies to one primary, as a BinaryCondition with a null
            // left side.
            if (t.kind == SqlToken.Kind.NUMBER) {
                tokens.nextToken();
                return new Literal(new SqlValue(ValueKind.NUMBER, "-" + t.text));
            }
            return new BinaryCondition(null, "-", parsePrimary());
        }
        return parsePrimary();
    }

    private Expression parsePrimary() throws Exception {
        SqlToken t = tokens.nextToken();
        switch (t.kind) {
        case STRING:
            return new Literal(new SqlValue(ValueKind.STRING, t.text));
        case NUMBER:
            return new Literal(new SqlValue(ValueKind.NUMBER, t.text));
        case PARAMETER:
            // '?' gives an unnamed parameter; '@id' or ':id' gives the name id without its prefix.
            return new Parameter(t.text.equals("?") ? null : t.text.substring(1));
        case SYMBOL:
            if (t.matches("(")) {
                // '( SELECT' gives a subquery node; otherwise a full OR-level expression is read,
                // so both '(a OR b)' and '(1 + 2)' work.
                Expression e = tokens.peekToken().matches("SELECT") ? new QueryNode(parseSelect()) : parseOr();
                tokens.expect(")");
                return e;
            }
            break;
        case IDENTIFIER:
            if (t.matches("NULL")) return new Literal(new SqlValue(ValueKind.NULL, "NULL"));
            // The literal text is upper-cased, so true becomes TRUE.
            if (t.matches("TRUE") || t.matches("FALSE")) return new Literal(new SqlValue(ValueKind.BOOLEAN, t.text.toUpperCase()));
            // ARRAY starts a literal only when [ follows; 'ARRAY[]' gives an empty array, and a
            // bare ARRAY falls through to the name handling.
            if (t.matches("ARRAY") && tokens.accept("[")) {
                NodeList<Expression> items = new NodeList<>();
                if (!tokens.peekToken().matches("]")) {
                    do {
                        items.add(parseExpression());
                    } while (tokens.accept(","));
                }
                tokens.expect("]");
                return new ArrayExpression(items.toArray(new Expression[0]));
            }
            // A reserved word cannot start an expression and fails below; any other identifier
            // shares the QUOTED path.
            if (RESERVED.contains(t.text.toUpperCase())) break;
            // fall through: a name
        case QUOTED:
            // A name followed by ( is a function call; otherwise it is a column name, possibly
            // dotted.
            if (tokens.peekToken().matches("(")) return parseCall(t.text);
            return parseColumn(t);
        default:
            break;
        }
        throw tokens.unexpected(t, "an expression");
    }

    private FunctionCall parseCall(String name) throws Exception {
        tokens.expect("(");
        NodeList<Expression> args = new NodeList<>();
        if (!tokens.accept(")")) {
            do {
                // 'COUNT(*)' keeps its * as a wildcard argument, and 'f()' gives an empty argument
                // list.
                args.add(tokens.accept("*") ? new WildcardColumn() : parseExpression());
            } while (tokens.accept(","));
            tokens.expect(")");
        }
        return new FunctionCall(name, args);
    }

    /** name, table.name, schema.table.name or table.* */
    private ColumnRef parseColumn(SqlToken first) throws Exception {
        NodeList<String> parts = new NodeList<>();
        parts.add(first.text);
        while (tokens.accept(".")) {
            // 'table.*' ends the column, and the parts before the * form the qualifier: 's.t.*'
            // gives table t of schema s.
            if (tokens.accept("*")) return new WildcardColumn(qualifier(parts, parts.size()));
            parts.add(parseName().text);
        }
        // A column has at most four parts. Example: 'a.b.c.d' gives column d of table c, schema b
        // and catalog a; a fifth part fails at the first token.
        if (parts.size() > 4) throw tokens.unexpected(first, "a column name");
        return new ColumnRef(qualifier(parts, parts.size() - 1), parts.get(parts.size() - 1));
    }

    /** The table of the first n parts ([catalog.][schema.]table), or null when n is 0. */
    private static TableRef qualifier(NodeList<String> parts, int n) {
        // n counts the parts that form the table, and the last of them is the table name.
        if (n == 0) return null;
        TableRef.Builder b = TableRef.builder(parts.get(n - 1));
        if (n >= 2) b.schema(parts.get(n - 2));
        if (n >= 3) b.catalog(parts.get(n - 3));
        return b.build();
    }
}
