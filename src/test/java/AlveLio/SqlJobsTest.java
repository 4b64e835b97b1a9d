/*
 * Unit tests exercise the SQL layer end to end: parsing text into statements and writing it back,
 * value typing and formatting, reference qualification, planning and execution, the dual table
 * source, column lookup, and node cloning and visiting. Most tests start from the parse helper,
 * which fails the test on any parse error, so later steps always receive a parsed statement. The
 * parsed statements are then handed to the rewriter, the planner or a visitor, and each test
 * builds its own objects.
 */
package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class SqlJobsTest {

    /**
     * Asserts that parseError is null before calling getStatement, passing the SQL text as the
     * failure message so that a failing case names its input.
     */
    private static SqlStatement parse(String sql) {
        SqlCommand command = SqlCommand.parse(sql);
        assertNull(command.parseError, sql);
        return command.getStatement();
    }

    @Test
    void sqlValueTypesConversionsFormatAndClone() throws Exception {
        // Numeric text picks its type code from its size and form: 42 fits an int and gives 4,
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647) and gives -5, and 1.50, which has a
        // fraction, gives 3.
        assertEquals(4, new SqlValue(ValueKind.NUMBER, "42").getSqlType());
        assertEquals(-5, new SqlValue(ValueKind.NUMBER, "3000000000").getSqlType());
        assertEquals(3, new SqlValue(ValueKind.NUMBER, "1.50").getSqlType());
        assertEquals(16, new SqlValue(ValueKind.BOOLEAN, "TRUE").getSqlType());
        assertEquals(12, new SqlValue(ValueKind.STRING, "x").getSqlType());

        assertEquals(Integer.valueOf(7), new SqlValue(4, 7, null).asObject(null));
        assertEquals(Long.valueOf(5), new SqlValue(-5, 5L, null).asObject(null));
        // asObject converts by the type code it is given, so the text 2.50 under code 12 comes
        // back as a BigDecimal, and empty text yields StringHelper.DEFAULT_DECIMAL instead of
        // failing.
        assertEquals(new java.math.BigDecimal("2.50"), new SqlValue(12, "2.50", null).asObject(null));
        assertEquals(StringHelper.DEFAULT_DECIMAL, new SqlValue(12, "", null).asObject(null));
        assertTrue(SqlValue.trueValue().asBoolean(false));
        // A null payload makes the value NULL whatever type code it was built with, and format
        // then returns the fallback text it is given.
        SqlValue nul = new SqlValue(12, null, null);
        assertTrue(nul.isNull());
        assertEquals(ValueKind.NULL, nul.getKind());
        assertEquals("n/a", nul.format("n/a"));
        // 1234.5 formats with no grouping separator under Locale.US, and a float 1.1 under code 7
        // prints as 1.1.
        assertEquals("1234.5", SqlValue.formatValue(1234.5d, null, null, Locale.US));
        assertEquals("1.1", new SqlValue(7, 1.1f, null).format(null));

        // An identity formatter; the clone must keep this very instance, as assertSame checks,
        // while still formatting the copied text.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String evaluate(String value, String[] params) {
                return value;
            }
        };
        SqlValue original = new SqlValue(12, "abc", null, formatter);
        SqlValue copy = (SqlValue) original.clone();
        assertEquals("abc", copy.format(null));
        assertSame(formatter, copy.getFormatter());
    }

    @Test
    void parseAndWriteEachStatementKind() throws Exception {
        // Each pair holds input text and its expected written form: keywords upper-cased, spacing
        // normalised around commas and operators, a trailing semicolon dropped, and doubled quotes
        // inside literals kept.
        String[][] cases = {
            { "select Name, t.Id as x FROM S.Account t WHERE Id=5 AND (a = 1 OR b <> 'it''s') ORDER BY Name DESC LIMIT 10 OFFSET 2",
              "SELECT Name, t.Id AS x FROM S.Account t WHERE Id = 5 AND (a = 1 OR b <> 'it''s') ORDER BY Name DESC LIMIT 10 OFFSET 2" },
            { "SELECT * FROM NativeQuery('SELECT 1')", "SELECT * FROM NativeQuery('SELECT 1')" },
            { "INSERT INTO T (ID,NAME) VALUES (1,'a')", "INSERT INTO T (ID, NAME) VALUES (1, 'a')" },
            { "UPDATE T SET NAME='b' WHERE ID=@id", "UPDATE T SET NAME = 'b' WHERE ID = @id" },
            { "DELETE FROM T WHERE ID IN (1, 2) AND N IS NOT NULL", "DELETE FROM T WHERE ID IN (1, 2) AND N IS NOT NULL" },
            { "UPSERT INTO T (ID, NAME) VALUES (?, 'a')", "UPSERT INTO T (ID, NAME) VALUES (?, 'a')" },
            { "COMMIT;", "COMMIT" },
            { "rollback", "ROLLBACK" },
        };
        // Expected statement types, matched to cases by index, so both arrays must keep the same
        // length and order.
        StatementType[] types = { StatementType.SELECT, StatementType.SELECT, StatementType.INSERT, StatementType.UPDATE,
            StatementType.DELETE, StatementType.UPSERT, StatementType.COMMIT, StatementType.ROLLBACK };
        for (int i = 0; i < cases.length; i++) {
            SqlCommand command = SqlCommand.parse(cases[i][0]);
            assertEquals(types[i], command.getType(), cases[i][0]);
            assertEquals(cases[i][1], command.getStatement().toString());
            // written text parses to the same text again
            assertEquals(cases[i][1], parse(cases[i][1]).toString());
        }

        // The NativeQuery call in FROM is kept as a function table, and its first argument is a
        // string literal with its quotes removed.
        SelectStatement native_ = (SelectStatement) parse("SELECT * FROM NativeQuery('SELECT 1')");
        assertTrue(native_.isSelectAll() && native_.getFromTable().isFunction());
        Literal arg = ((ExpressionNode) native_.getFromTable().getFunction().getArguments().get(0)).getLiteral();
        assertEquals(ValueKind.STRING, arg.getLiteralType());
        assertEquals("SELECT 1", arg.getStringValue(null));

        // Columns pair with values by position, so getValues().get(1) is NAME bound to 'a', and
        // the single row holds two expressions.
        InsertStatement insert = (InsertStatement) parse("INSERT INTO S.T (ID, NAME) VALUES (1, 'a')");
        assertEquals("S.T", insert.getTable().getQualifiedName());
        assertEquals("NAME", insert.getValues().get(1).getName());
        assertEquals("a", insert.getValues().get(1).getExpression().getLiteral().getStringValue(null));
        assertEquals(2, insert.getRows().get(0).length);

        // Rendering only the select part through SqlTextRenderer, built here with a null argument,
        // gives the same text as the original query.
        SqlCommand query = SqlCommand.parse("SELECT ID FROM T");
        assertEquals("SELECT ID FROM T", new SqlTextRenderer(null).render(new QueryNode(query.getStatement().getSelect())));

        // Parse returns instead of throwing for each malformed input: a misspelt keyword, an empty
        // select list, more values than columns, and a VALUES list with several rows. Each leaves
        // the command UNPARSED and carries a DriverException with code 393217.
        for (String bad : new String[] { "SELEC 1", "SELECT FROM", "INSERT INTO T (A) VALUES (1, 2)", "INSERT INTO T VALUES (1), (2)" }) {
            SqlCommand command = SqlCommand.parse(bad);
            assertEquals(StatementType.UNPARSED, command.getType(), bad);
            assertEquals(393217, ((DriverException) command.parseError).getCode(), bad);
        }
    }

    @Test
    void autoCommitThroughTheParser() {
        // ON and OFF are accepted in either case and yield TRUE or FALSE, a clone keeps the value,
        // and a bare AUTOCOMMIT leaves it null.
        assertEquals(Boolean.TRUE, ((AutoCommitStatement) parse("AUTOCOMMIT ON")).getAutoCommit());
        AutoCommitStatement off = (AutoCommitStatement) parse("autocommit off");
        assertEquals(Boolean.FALSE, ((AutoCommitStatement) off.clone()).getAutoCommit());
        assertEquals("AUTOCOMMIT OFF", off.toString());
        assertNull(((AutoCommitStatement) parse("AUTOCOMMIT")).getAutoCommit());

        // Any other token is reported with the same code as other parse failures, and the message
        // lists the accepted values.
        SqlCommand bad = SqlCommand.parse("AUTOCOMMIT X");
        DriverException e = (DriverException) bad.parseError;
        assertEquals(393217, e.getCode());
        assertEquals("Unexpected token [X] for AUTOCOMMIT. Expected values are ON, OFF.", e.getMessage());
    }

    @Test
    void referenceRewriterQualifiesColumnToColumnConditions() throws Exception {
        // Only a comparison between two columns is qualified: a = b gains the table name T on both
        // sides, while c = 1 stays bare.
        SelectStatement one = (SelectStatement) parse("SELECT * FROM T WHERE a = b AND c = 1");
        ReferenceRewriter.runStatement(TableRef.builder(null).select(one).build());
        assertEquals("SELECT * FROM T WHERE T.a = T.b AND c = 1", one.toString());

        // In a join, each alias-qualified column ends up pointing at the very TableRef object its
        // alias names, not a copy, as assertSame checks.
        SelectStatement join = (SelectStatement) parse("SELECT * FROM A x JOIN B y ON x.id = y.aid");
        ReferenceRewriter.runStatement(TableRef.builder(null).select(join).build());
        BinaryCondition on = (BinaryCondition) join.getJoins().get(0).getCondition();
        assertSame(join.getFromTable(), ((ColumnRef) on.getLeft()).getTable());
        assertSame(join.getJoins().get(0).getTable(), ((ColumnRef) on.getRight()).getTable());

        // a nested source is wrapped as SELECT * FROM (source); a plain table is left alone
        ReferenceRewriter.runStatement(TableRef.builder(null).nested(new TableRef("T")).build());
        // Neither call is followed by an assertion, so both pass as long as runStatement throws
        // nothing.
        ReferenceRewriter.runStatement(new TableRef("T"));
    }

    /**
     * Each call gives a separate planner, so an option or mode set on one below does not reach the
     * others.
     */
    private static QueryPlanner planner(String sql) {
        QueryPlanner planner = new QueryPlanner();
        planner.setStatement(parse(sql));
        return planner;
    }

    @Test
    void queryPlannerOptimizeAndCanExecute() throws Exception {
        // A condition that is always false and LIMIT 0 both end in status 2. WHERE 1 = 1 is
        // removed altogether, optimize returns true and the status stays 0.
        QueryPlanner none = planner("SELECT * FROM T WHERE 1 = 0");
        none.optimize();
        assertEquals(2, none.getStatus());

        QueryPlanner all = planner("SELECT * FROM T WHERE 1 = 1");
        assertTrue(all.optimize());
        assertNull(all.statement.getSelect().getWhere());
        assertEquals(0, all.getStatus());

        QueryPlanner limit0 = planner("SELECT * FROM T LIMIT 0");
        limit0.optimize();
        assertEquals(2, limit0.getStatus());
        // A filter on a column cannot be decided in advance, so it stays in place and the status
        // is 0 despite the limit.
        QueryPlanner filtered = planner("SELECT * FROM T WHERE a = 1 LIMIT 5");
        filtered.optimize();
        assertEquals(0, filtered.getStatus());
        assertNotNull(filtered.statement.getSelect().getWhere());

        // A query with no real table, including one from Dual, cannot run unless the engine option
        // SupportNoTableQuery is set or passthrough mode is on.
        assertTrue(planner("SELECT * FROM T").canExecute());
        assertFalse(planner("SELECT 1").canExecute());
        assertFalse(planner("SELECT 1 FROM Dual").canExecute());
        QueryPlanner supported = planner("SELECT 1");
        supported.context.options.put(QueryExecutor.EngineOption.SupportNoTableQuery, true);
        assertTrue(supported.canExecute());
        QueryPlanner passthrough = planner("SELECT 1");
        passthrough.mode.passthrough = true;
        assertTrue(passthrough.canExecute());

        // a lone SELECT runs directly and its result reaches the listener
        List<QueryExecutor.ExecutionResult> seen = new ArrayList<>();
        QueryPlanner run = planner("SELECT * FROM T");
        // The lambda stores every result passed to the listener, and the one stored must be the
        // same object that getLastResult returns.
        run.context.listener = (source, statement, result) -> seen.add(result);
        run.execute();
        assertEquals(1, seen.size());
        assertSame(seen.get(0), run.getLastResult());
        // a statement differing only in a literal's case gets its own plan
        run.setStatement(parse("SELECT * FROM T WHERE a = 'X'"));
        run.execute();
        run.setStatement(parse("SELECT * FROM T WHERE a = 'x'"));
        run.execute();
        // Identity is checked, so the plan's request must hold exactly the statement set last, the
        // one with the lower-case literal.
        assertSame(run.statement, run.plan.getRequest().getStatement());
    }

    /**
     * setContext is called before initialize, so the table name is in place when the source
     * initializes.
     */
    private static DualTableSource dual(String table) throws Exception {
        DualTableSource source = new DualTableSource();
        source.setContext(new QueryExecutor.EngineContext(), new QueryContext(table, null));
        source.initialize();
        return source;
    }

    @Test
    void dualTableSource() throws Exception {
        // The name DUAL yields one table, stored under the lower-case key dual, whose column is
        // DUMMY, while the names Account and null give an empty map.
        DualTableSource source = dual("DUAL");
        assertEquals(1, source.getTables().size());
        assertEquals("DUMMY", source.getTables().get("dual").toArray()[0].getName());

        // The plan is not buffered, reports SourceResolvesFunctions as Disable, and its first
        // output column is DUMMY from the table dual.
        QueryExecutor.ExecutionPlan plan = (QueryExecutor.ExecutionPlan) source.createPlan();
        assertFalse(plan.isBuffered());
        assertEquals("Disable", plan.getCapabilities().get(QueryExecutor.SourceSetting.SourceResolvesFunctions));
        Column column = plan.getOutputColumns()[0];
        assertEquals("DUMMY", column.getName());
        assertEquals("dual", column.getTable());

        assertTrue(dual("Account").getTables().isEmpty());
        assertTrue(dual(null).getTables().isEmpty());
    }

    @Test
    void columnLookupFindsDerivedColumn() throws Exception {
        Column id = SchemaLoader.loadColumns("S", "cat", "dual")[0];
        NodeList<ColumnKey> keys = new NodeList<>();
        keys.add(new ColumnKey("cat", "S", "T", "ID"));
        ColumnLookup lookup = new ColumnLookup(keys, null, null, new Column[] { id });

        // Every part of the key differs only in case from the stored key cat.S.T.ID, yet it
        // matches. The result takes catalog, schema and table from the stored key, and its name
        // DUMMY and index 0 from the stored column.
        Column found = lookup.findColumn(null, new ColumnKey("CAT", "s", "t", "id"));
        assertEquals(0, found.getIndex());
        assertEquals("cat", found.getCatalog());
        assertEquals("S", found.getSchema());
        assertEquals("T", found.getTable());
        assertEquals("DUMMY", found.getName());
        // A column name not in the key list gives null instead of an exception.
        assertNull(lookup.findColumn(null, new ColumnKey("cat", "S", "T", "NAME")));
    }

    @Test
    void treeNodesAndQueryStateClone() throws Exception {
        NamedHandle handle = new NamedHandle("p1");
        assertFalse(handle.isEmpty());
        assertTrue(handle.getType().isNull());
        assertEquals("p1", ((NamedHandle) handle.clone()).getName());

        SqlNode[] kids = { handle };
        SqlNodeArray array = new SqlNodeArray(kids);
        assertFalse(array.isLeaf());
        // The clone shares the same children array instance, so a change to one array shows in
        // both.
        assertSame(kids, ((SqlNodeArray) array.clone()).getChildren());

        // A pair starts unresolved with no node, and setResolved both stores the node and makes
        // isResolved true.
        SqlNodePair pair = new SqlNodePair(handle, true);
        assertFalse(pair.isResolved());
        assertNull(pair.getResolvedNode());
        pair.setResolved(array, true, false);
        assertTrue(pair.isResolved());
        assertSame(array, pair.getResolvedNode());

        AliasNode alias = new AliasNode("t1");
        assertEquals("t1", alias.getText());
        assertEquals(2, alias.getNodeType());
        assertNull(alias.getStatementContext());
        // An alias reaches its statement context through its parent, so the context is null until
        // a SelectStatement built on it becomes the parent.
        BindContext context = new BindContext();
        alias.setParent(new SelectStatement(context));
        assertSame(context, alias.getStatementContext());

        TableRef table = new TableRef("T");
        Literal literal = new Literal(new SqlValue(ValueKind.STRING, "v"));
        NodeList<ColumnExpression> columns = new NodeList<>();
        columns.add(new ColumnRef("ID"));
        NodeList<TableRef> tables = new NodeList<>();
        tables.add(table);
        // The clone copies the table and the literal into new objects but drops the context, and
        // the copy writes as SELECT DISTINCT ID FROM T.
        QueryState state = new QueryState(table, literal, columns, null, null, null, null, true, tables, null, false, null, null, false, context);
        QueryState copy = (QueryState) state.clone();
        assertNotSame(table, copy.getTableRef());
        assertEquals("T", copy.getTableRef().getName());
        assertNotSame(literal, copy.getLiteral());
        assertEquals("v", copy.getLiteral().getStringValue(null));
        assertNull(copy.getContext());
        assertEquals("SELECT DISTINCT ID FROM T", copy.toString());

        List<SqlNode> visited = new ArrayList<>();
        // Each node is recorded before super.visit goes on with the walk, so visited lists a
        // parent ahead of its children.
        ExecutingVisitor visitor = new ExecutingVisitor() {
            @Override
            public void visit(SqlNode node) throws Exception {
                visited.add(node);
                super.visit(node);
            }
        };
        visitor.visit(parse("SELECT a FROM T WHERE b = f(1)"));
        // statement, item, table, condition, b, f(1), 1
        assertEquals(7, visited.size());
        visited.clear();
        visitor.visit(parse("INSERT INTO T VALUES (1, ?)"));
        // statement, table, 1, ?
        assertEquals(4, visited.size());
        // The fourth node visited is the ? placeholder, which the visitor receives as a Parameter.
        assertTrue(visited.get(3) instanceof Parameter);
    }
}
