package AlveLio;

import java.util.HashMap;
import java.util.Map;

/**
 * The README example: starts the Phoenix Query Server stand-in, creates a table through
 * QueryPassthrough, writes and reads rows through the rewriting client, and lists the columns.
 */
public class PhoenixExample {
    public static void main(String[] args) throws Exception {
        // connect reads the actual port back through getPort rather than assuming the argument
        // passed here.
        PhoenixStandIn standIn = PhoenixStandIn.start(0);
        try {
            PhoenixConnection ddl = connect(standIn, "QueryPassthrough", "true");
            execute(ddl, "CREATE SCHEMA DEMO");
            execute(ddl, "CREATE TABLE DEMO.ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), ADDED DATE)");
            ddl.close();

            // The statements below name ITEMS without its schema; this connection sets Schema to
            // DEMO instead of QueryPassthrough.
            PhoenixConnection c = connect(standIn, "Schema", "DEMO");
            execute(c, "INSERT INTO ITEMS (ID, NAME, ADDED) VALUES (1, 'apple', '2024-01-02')");
            execute(c, "INSERT INTO ITEMS (ID, NAME, ADDED) VALUES (2, 'pear', '2024-02-03')");
            execute(c, "UPDATE ITEMS SET NAME = 'green pear' WHERE ID = 2");
            execute(c, "SELECT ID, NAME, ADDED FROM ITEMS ORDER BY ID");
            execute(c, "SELECT NAME FROM ITEMS WHERE ADDED = '2024-01-02'");
            System.out.println("Columns of DEMO.ITEMS:");
            for (ColumnInfo col : c.getServer().getColumns(null, "DEMO", "ITEMS", null))
                System.out.println("  " + col.getIndex() + " " + col.getName() + " type " + col.getType() + (col.isKey() ? " key" : ""));
            c.close();
        } finally {
            standIn.stop();
        }
    }

    static PhoenixConnection connect(PhoenixStandIn standIn, String key, String value) throws Exception {
        Map<String, String> props = new HashMap<>();
        props.put("Server", "127.0.0.1");
        props.put("Port", String.valueOf(standIn.getPort()));
        props.put(key, value);
        return new PhoenixConnection(props);
    }

    static void execute(PhoenixConnection c, String sql) throws Exception {
        System.out.println("> " + sql);
        RemoteMeta meta = c.getServer();
        DriverStatement s = meta.createStatement(new StatementDescriptor(SqlCommand.parse(sql, c.getBindContext()), 0));
        DriverResultSet rs = meta.execute(s, new ParameterValues(), 0);
        // Only a count of zero or more is printed, so a negative count produces no row-count line.
        if (rs.getUpdateCount() >= 0) {
            System.out.println("  " + rs.getUpdateCount() + " row(s)");
        }
        while (rs.next()) {
            StringBuilder row = new StringBuilder(" ");
            for (int i = 0; i < rs.getColumns().length; i++)
                row.append(' ').append(rs.getColumns()[i].getName()).append('=').append(rs.getValue(i));
            System.out.println(row);
        }
        s.close();
    }
}
