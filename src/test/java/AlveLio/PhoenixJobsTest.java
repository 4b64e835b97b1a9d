package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs P2-P11: the Phoenix client driven through RemoteMeta against the stand-in server. */
class PhoenixJobsTest {
    /**
     * Shared by every test and every static helper; tables only resets T and D, so a test that
     * adds another table drops it itself before creating it.
     */
    static PhoenixStandIn server;

    @BeforeAll
    static void start() throws Exception {
        server = PhoenixStandIn.start(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void tables() throws Exception {
        // The drops come before the creates, so T starts empty and D holds two rows whatever an
        // earlier test wrote; IF NOT EXISTS keeps the schema creation from failing after the first
        // test.
        db("CREATE SCHEMA IF NOT EXISTS S1", "DROP TABLE IF EXISTS S1.T", "DROP TABLE IF EXISTS S1.D",
                "CREATE TABLE S1.T (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))",
                "CREATE TABLE S1.D (ID INTEGER PRIMARY KEY, D DATE)",
                "INSERT INTO S1.D VALUES (1, DATE '2024-01-02'), (2, DATE '2024-03-04')");
    }

    /**
     * Runs each statement in order on a fresh database connection, bypassing the client under
     * test; try-with-resources closes statement and connection even when a statement throws, and
     * statements after a failing one are not run.
     */
    static void db(String... sql) throws Exception {
        try (Connection c = server.openDatabase(); Statement s = c.createStatement()) {
            for (String q : sql) s.execute(q);
        }
    }

    /**
     * Renders each row as its first column, a colon and its second column, so the query must
     * select at least two columns; a row with ID 1 and NAME z becomes 1:z.
     */
    static List<String> dbRows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = server.openDatabase(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) rows.add(rs.getString(1) + ":" + rs.getString(2));
        }
        return rows;
    }

    /**
     * Props are read as key, value pairs put after the defaults, so they override them, Schema
     * included; connect("Schema", "NOPE") replaces S1, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static PhoenixConnection connect(String... props) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("Server", "127.0.0.1");
        p.put("Port", String.valueOf(server.getPort()));
        p.put("Schema", "S1");
        for (int i = 0; i < props.length; i += 2) p.put(props[i], props[i + 1]);
        return new PhoenixConnection(p);
    }

    /**
     * The DriverStatement created here is not kept or closed; only the result set goes back to the
     * caller.
     */
    static DriverResultSet run(PhoenixConnection c, String sql, Object... params) throws Exception {
        RemoteMeta meta = c.getServer();
        DriverStatement s = meta.createStatement(new StatementDescriptor(SqlCommand.parse(sql, c.getBindContext()), 0));
        return meta.execute(s, values(params), 0);
    }

    /**
     * Wraps each argument in order as a positional parameter, so values(2, "y") fills the first
     * placeholder with 2 and the second with y; no arguments give an empty set.
     */
    static ParameterValues values(Object... params) {
        ParameterValues v = new ParameterValues();
        for (Object p : params) v.add(new ParameterValue(p));
        return v;
    }

    /**
     * Joins each row's values with colons and closes the result set after the last row, so a
     * result can be read only once; a row of 1 and a becomes 1:a.
     */
    static List<String> rows(DriverResultSet rs) throws Exception {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rs.getColumns().length; i++) sb.append(i > 0 ? ":" : "").append(rs.getValue(i));
            rows.add(sb.toString());
        }
        rs.close();
        return rows;
    }

    @Test
    void p2OpenCheckAndClose() throws Exception {
        PhoenixConnection c = connect();
        c.getServer().checkConnection();
        assertTrue(c.getServer().getAutoCommit());
        c.close();
        // The failure is thrown while constructing the PhoenixConnection, so no connection object
        // comes back to close.
        DriverException e = assertThrows(DriverException.class, () -> connect("Schema", "NOPE"));
        assertTrue(e.getMessage().contains("Could not find schema 'NOPE'"), e.getMessage());
    }

    @Test
    void p3Metadata() throws Exception {
        PhoenixConnection c = connect();
        List<String> schemas = new ArrayList<>();
        for (SchemaInfo s : c.getServer().getSchemas(null)) schemas.add(s.getName());
        // The test expects ApachePhoenix as the first listed schema, ahead of S1.
        assertEquals("ApachePhoenix", schemas.get(0));
        assertTrue(schemas.contains("S1"));
        List<String> tables = new ArrayList<>();
        for (TableInfo t : c.getServer().getTables(null, "S1", null, null)) tables.add(t.getName());
        // Sorted before comparing because the order in which tables are listed is not asserted.
        assertEquals(List.of("D", "T"), tables.stream().sorted().toList());
        ColumnInfo[] cols = c.getServer().getColumns(null, "S1", "T", null);
        assertEquals("ID", cols[0].getName());
        // Column indexes start at zero, and only the primary key column reports isKey.
        assertEquals(0, cols[0].getIndex());
        assertEquals(java.sql.Types.INTEGER, cols[0].getType());
        assertTrue(cols[0].isKey());
        assertEquals("NAME", cols[1].getName());
        assertEquals(java.sql.Types.VARCHAR, cols[1].getType());
        assertFalse(cols[1].isKey());
        c.close();
        // A schema listed without an internal name stands for itself.
        BaseConnection b = new BaseConnection(null) {
            public SchemaInfo[] getSchemas(String catalog) { return new SchemaInfo[]{new SchemaInfo(null, "S1", null)}; }
        };
        assertEquals("S1", ProtocolRequests.resolveSchemaName(b, "S1", true));
    }

    @Test
    void p4SelectFetchedFrameByFrame() throws Exception {
        // With PageSize 2 the five rows span frames of two, two and one, so the full ordered list
        // shows that every later frame is fetched and appended.
        db("INSERT INTO S1.T VALUES (1,'a'),(2,'b'),(3,'c'),(4,'d'),(5,'e')");
        PhoenixConnection c = connect("PageSize", "2");
        assertEquals(List.of("1:a", "2:b", "3:c", "4:d", "5:e"), rows(run(c, "SELECT ID, NAME FROM T ORDER BY ID")));
        // The alias N, not the source column NAME, is reported as the first column name.
        assertEquals("N", run(c, "SELECT NAME AS N, ID FROM T WHERE ID = 1").getColumns()[0].getName());
        c.close();
        // Quoted identifiers keep their mixed case in the database, while the client SQL below
        // writes Items, Id and Name unquoted with EnableCaseSensitivity set.
        db("CREATE SCHEMA IF NOT EXISTS \"Mixed\"", "DROP TABLE IF EXISTS \"Mixed\".\"Items\"",
                "CREATE TABLE \"Mixed\".\"Items\" (\"Id\" INTEGER PRIMARY KEY, \"Name\" VARCHAR(20))");
        PhoenixConnection m = connect("Schema", "Mixed", "EnableCaseSensitivity", "true");
        // The two bound values fill the two placeholders in order.
        run(m, "INSERT INTO Items (Id, Name) VALUES (?, ?)", 2, "y");
        assertEquals(List.of("y"), rows(run(m, "SELECT Name FROM Items WHERE Id = 2")));
        m.close();
    }

    @Test
    void p5WritesChangeServerRows() throws Exception {
        PhoenixConnection c = connect();
        assertEquals(1, run(c, "INSERT INTO T (ID, NAME) VALUES (1, 'a')").getUpdateCount());
        run(c, "INSERT INTO T (ID, NAME) VALUES (2, 'b')");
        run(c, "UPDATE T SET NAME = 'z' WHERE ID = 1");
        assertEquals(List.of("1:z", "2:b"), dbRows("SELECT ID, NAME FROM S1.T ORDER BY ID"));
        run(c, "DELETE FROM T WHERE ID = 2");
        assertEquals(List.of("1:z"), dbRows("SELECT ID, NAME FROM S1.T ORDER BY ID"));
        // DECIMAL(6,2) takes both a literal 3.00 and a bound double 2.5; only ID and NAME are read
        // back.
        db("DROP TABLE IF EXISTS S1.P5B", "CREATE TABLE S1.P5B (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(6,2))");
        run(c, "INSERT INTO P5B VALUES (4, 'fig', 3.00)");
        run(c, "INSERT INTO P5B VALUES (?, ?, ?)", 5, "kiwi", 2.5);
        assertEquals(List.of("4:fig", "5:kiwi"), dbRows("SELECT ID, NAME FROM S1.P5B ORDER BY ID"));
        // Changing a primary key column through UPDATE is rejected with a message naming the key
        // column.
        DriverException e = assertThrows(DriverException.class, () -> run(c, "UPDATE T SET ID = 3 WHERE ID = 1"));
        assertTrue(e.getMessage().contains("Key 'ID' cannot be updated."));
        c.close();
        // Before 4.9.0 the client looks for a row with the inserted key first.
        db("DROP TABLE IF EXISTS S1.K", "CREATE TABLE S1.K (NAME VARCHAR(20), ID INTEGER PRIMARY KEY)", "INSERT INTO S1.K VALUES ('a', 1)");
        PhoenixConnection old = connect("Version", "4.8.0");
        // Key 2 is not present, so the insert succeeds even though NAME a repeats: only the key is
        // compared.
        assertEquals(1, run(old, "INSERT INTO K (ID, NAME) VALUES (2, 'a')").getUpdateCount());
        e = assertThrows(DriverException.class, () -> run(old, "INSERT INTO K (ID, NAME) VALUES (1, 'b')"));
        assertTrue(e.getMessage().contains("There already exists a row with the specified key."));
        // Bound and computed key values are looked up too.
        e = assertThrows(DriverException.class, () -> run(old, "INSERT INTO K (ID, NAME) VALUES (?, ?)", 1, "b"));
        assertTrue(e.getMessage().contains("There already exists a row with the specified key."));
        // 1 + 2 gives key 3, which is absent, so this insert succeeds.
        assertEquals(1, run(old, "INSERT INTO K (ID, NAME) VALUES (1 + 2, 'c')").getUpdateCount());
        old.close();
    }

    @Test
    void p6Transactions() throws Exception {
        PhoenixConnection c = connect();
        // With autocommit on, COMMIT is expected to fail with code 393220.
        DriverException e = assertThrows(DriverException.class, () -> run(c, "COMMIT"));
        assertEquals(393220, e.getCode());
        // AUTOCOMMIT OFF returns the new setting as one row holding false.
        assertEquals(List.of("false"), rows(run(c, "AUTOCOMMIT OFF")));
        run(c, "INSERT INTO T (ID, NAME) VALUES (1, 'a')");
        run(c, "ROLLBACK");
        // The empty table shows the rolled-back insert never reached it.
        assertEquals(List.of(), dbRows("SELECT ID, NAME FROM S1.T"));
        run(c, "INSERT INTO T (ID, NAME) VALUES (2, 'b')");
        // COMMIT reports an update count of 0, and only then does the row with ID 2 appear in the
        // table.
        assertEquals(0, run(c, "COMMIT").getUpdateCount());
        assertEquals(List.of("2:b"), dbRows("SELECT ID, NAME FROM S1.T"));
        assertEquals(List.of("true"), rows(run(c, "AUTOCOMMIT ON")));
        c.close();
    }

    @Test
    void p7Batches() throws Exception {
        PhoenixConnection c = connect();
        RemoteMeta meta = c.getServer();
        // An empty batch executes to an empty count array rather than failing.
        assertArrayEquals(new int[0], meta.executeBatch());
        SqlCommand upsert = SqlCommand.parse("UPSERT INTO T (ID, NAME) VALUES (?, ?)", c.getBindContext());
        DriverStatement s = meta.createStatement(new StatementDescriptor(upsert, 0));
        meta.addBatch(s, upsert, values(1, "a"));
        meta.addBatch(s, upsert, values(2, "b"));
        assertArrayEquals(new int[]{1, 1}, meta.executeBatch());
        // The second batch is queued on a new statement after clearBatch and holds two different
        // commands without parameters, each affecting one row.
        meta.clearBatch();
        s = meta.createStatement(new StatementDescriptor(upsert, 0));
        meta.addBatch(s, SqlCommand.parse("DELETE FROM T WHERE ID = 1", c.getBindContext()));
        meta.addBatch(s, SqlCommand.parse("UPDATE T SET NAME = 'c' WHERE ID = 2", c.getBindContext()));
        assertArrayEquals(new int[]{1, 1}, meta.executeBatch());
        assertEquals(List.of("2:c"), dbRows("SELECT ID, NAME FROM S1.T"));
        c.close();
        PhoenixConnection p = connect("QueryPassthrough", "true");
        // Under passthrough the command is parsed without a bind context and queued with a null
        // statement; it deletes the one remaining row, 2:c, so the count is 1.
        p.getServer().addBatch(null, SqlCommand.parse("DELETE FROM S1.T"));
        assertArrayEquals(new int[]{1}, p.getServer().executeBatch());
        p.close();
    }

    @Test
    void p8NativeQueryAndPassthrough() throws Exception {
        db("INSERT INTO S1.T VALUES (1,'a'),(2,'b')");
        PhoenixConnection c = connect();
        // NativeQuery hands its inner SQL to the server, and the outer SELECT * returns its single
        // COUNT column, 2 for the two seeded rows.
        assertEquals(List.of("2"), rows(run(c, "SELECT * FROM NativeQuery('SELECT COUNT(*) FROM S1.T')")));
        c.close();
        PhoenixConnection p = connect("QueryPassthrough", "true");
        // Under passthrough the named @id parameter takes the first bound value, 2, which selects
        // the row named b.
        assertEquals(List.of("b"), rows(run(p, "SELECT NAME FROM S1.T WHERE ID = @id", 2)));
        p.close();
    }

    @Test
    void p9ServerErrors() throws Exception {
        PhoenixConnection c = connect("QueryPassthrough", "true");
        // A missing table surfaces the server's SQL state and a message naming the table.
        DriverException e = assertThrows(DriverException.class, () -> run(c, "SELECT * FROM S1.MISSING"));
        assertEquals("42S02", e.getSqlState());
        assertTrue(e.getMessage().contains("MISSING"), e.getMessage());
        // Closing the server-side connection underneath the client makes its next request fail
        // with the server's NoSuchConnectionException text.
        ProtocolRequests.closeConnection(ConnectionConfigOf(c));
        e = assertThrows(DriverException.class, () -> run(c, "SELECT * FROM S1.T"));
        assertTrue(e.getMessage().contains("NoSuchConnectionException"), e.getMessage());
    }

    @Test
    void p9HeadersSentAndCookiesKept() throws Exception {
        // A recording proxy in front of the stand-in: it hands out a cookie and notes what comes back.
        List<String> seen = new ArrayList<>();
        com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", x -> {
            // Each request is logged as the X-Id header and the Cookie header joined by a bar,
            // with null for a missing header.
            seen.add(x.getRequestHeaders().getFirst("X-Id") + "|" + x.getRequestHeaders().getFirst("Cookie"));
            java.net.http.HttpResponse<byte[]> r = java.net.http.HttpClient.newHttpClient().sendAsync(
                    java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://127.0.0.1:" + server.getPort() + "/"))
                            .POST(java.net.http.HttpRequest.BodyPublishers.ofByteArray(x.getRequestBody().readAllBytes())).build(),
                    java.net.http.HttpResponse.BodyHandlers.ofByteArray()).join();
            x.getResponseHeaders().add("Set-Cookie", "SID=abc; Max-Age=60");
            x.sendResponseHeaders(r.statusCode(), r.body().length);
            x.getResponseBody().write(r.body());
            x.close();
        });
        proxy.start();
        try {
            Map<String, String> p = new HashMap<>();
            p.put("Server", "127.0.0.1");
            p.put("Port", String.valueOf(proxy.getAddress().getPort()));
            p.put("PersistCookies", "true");
            PhoenixConnection c = new PhoenixConnection(p);
            // The descriptor's Header:X-Id entry is expected to reach the proxy as an X-Id header
            // of 7 on the requests that run this statement.
            StatementDescriptor d = new StatementDescriptor(SqlCommand.parse("SELECT * FROM NativeQuery('SELECT 1')"), 0,
                    Map.of("Header:X-Id", "7"), null);
            assertEquals(List.of("1"), rows(c.getServer().execute(c.getServer().createStatement(d), new ParameterValues(), 0)));
            // The first request carries neither the header nor a cookie, since no reply has set a
            // cookie yet.
            assertEquals("null|null", seen.get(0));
            assertTrue(seen.contains("7|SID=abc"), seen.toString());
            c.close();
            // The next connection sends the kept cookie from its first request on; one without PersistCookies sends none.
            int next = seen.size();
            new PhoenixConnection(p).close();
            assertEquals("null|SID=abc", seen.get(next));
            p.put("PersistCookies", "false");
            next = seen.size();
            new PhoenixConnection(p).close();
            // Only entries after next are checked, since earlier ones do contain SID.
            assertFalse(seen.subList(next, seen.size()).toString().contains("SID"), seen.toString());
        } finally {
            proxy.stop(0);
        }
    }

    /**
     * Reads RemoteMeta's private connectionState field by reflection to reach the ConnectionConfig
     * that closeConnection takes; renaming that field makes this helper throw
     * NoSuchFieldException.
     */
    static ConnectionConfig ConnectionConfigOf(PhoenixConnection c) throws Exception {
        java.lang.reflect.Field f = RemoteMeta.class.getDeclaredField("connectionState");
        f.setAccessible(true);
        return (ConnectionConfig) f.get(c.getServer());
    }

    @Test
    void p10ReferencesRewrittenBeforeSending() throws Exception {
        PhoenixConnection c = connect();
        // The catalog from getCatalog prefixes schema and table, and a string literal is compared
        // with a DATE column; ID 1 is expected to match.
        assertEquals(List.of("1"), rows(run(c, "SELECT ID FROM " + c.getCatalog() + ".S1.D WHERE D = '2024-01-02'")));
        // Alias d and column D differ only in case, the literal stands on the left of the
        // comparison, and d.* expands to ID and D.
        assertEquals(List.of("2:2024-03-04"), rows(run(c, "SELECT d.* FROM D d WHERE '2024-03-04' = D")));
        assertEquals(List.of("2:2024-03-04"), rows(run(c, "SELECT e.* FROM D e WHERE e.ID = 2")));
        // The subquery picks the later of the two dates, so only ID 2 matches.
        assertEquals(List.of("2"), rows(run(c, "SELECT ID FROM D WHERE D = (SELECT MAX(D) FROM D)")));
        DriverException e = assertThrows(DriverException.class, () -> run(c, "SELECT X FROM D"));
        // An unknown column is reported by name together with its table.
        assertTrue(e.getMessage().contains("Could not find column 'X' in table 'D'."), e.getMessage());
        c.close();
        PhoenixConnection v = connect("Version", "4.16.0");
        SqlCommand cmd = SqlCommand.parse("SELECT d.*, RowTimeStamp FROM D d", v.getBindContext());
        // Resolving and writing the command without running it exposes the rewritten SQL, with d.*
        // expanded and RowTimeStamp replaced by a function call, for the Version set on this
        // connection.
        new TableRefResolver(v, ConnectionConfig.Flavor.Phoenix).resolve(cmd);
        SqlWriter w = SqlWriter.create(v.getBindContext());
        w.write(cmd.getStatement());
        assertEquals("SELECT d.ID, d.D, PHOENIX_ROW_TIMESTAMP(), PHOENIX_ROW_TIMESTAMP() FROM D d", w.getSql());
        v.close();
    }

    @Test
    void p11RowIteratorRunsThroughServerConnection() throws Exception {
        db("INSERT INTO S1.T VALUES (7,'g')");
        PhoenixConnection c = connect();
        RowIterator it = new RowIterator();
        // init takes the server connection, parsed command, parameters and a zero argument;
        // execute then returns a result set read like any other.
        it.init(c.getServer(), SqlCommand.parse("SELECT NAME FROM T WHERE ID = 7", c.getBindContext()), new ParameterValues(), 0);
        assertEquals(List.of("g"), rows(it.execute()));
        c.close();
    }
}
