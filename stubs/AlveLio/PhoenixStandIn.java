package AlveLio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.calcite.avatica.AvaticaSeverity;
import org.apache.calcite.avatica.ColumnMetaData;
import org.apache.calcite.avatica.MetaImpl;
import org.apache.calcite.avatica.NoSuchStatementException;
import org.apache.calcite.avatica.jdbc.JdbcMeta;
import org.apache.calcite.avatica.remote.AvaticaRuntimeException;
import org.apache.calcite.avatica.remote.Driver;
import org.apache.calcite.avatica.remote.LocalService;
import org.apache.calcite.avatica.server.HttpServer;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * STAND-IN for the Phoenix Query Server (test scope only, not shipped): Avatica's own HTTP server with
 * protobuf serialization, over an embedded H2 database in MySQL mode. It translates only the Phoenix
 * SQL the client sends: UPSERT INTO becomes MERGE INTO, UPSERT ... ON DUPLICATE KEY IGNORE becomes
 * INSERT IGNORE INTO, TO_DATE/TO_TIME/TO_TIMESTAMP read ISO-8601 text, and column metadata carries
 * KEY_SEQ. It listens on 127.0.0.1 only.
 * Start: {@code PhoenixStandIn.start(port)} (0 = any free port), or run main with the port as the
 * first argument or the system property {@code standin.port} (default 8765).
 */
public class PhoenixStandIn
{
	private static final Pattern IGNORE_SUFFIX = Pattern.compile("(?is)^\\s*UPSERT\\s+INTO(.*?)\\s+ON\\s+DUPLICATE\\s+KEY\\s+IGNORE\\s*;?\\s*$");
	private static final Pattern UPSERT = Pattern.compile("(?is)^\\s*UPSERT\\s+INTO");
	private static int databases = 0;

	private final HttpServer server;
	private final String jdbcUrl;

	private PhoenixStandIn(int port) throws SQLException
	{
		synchronized (PhoenixStandIn.class)
		{
			jdbcUrl = "jdbc:h2:mem:standin" + (databases++) + ";DB_CLOSE_DELAY=-1;MODE=MySQL";
		}
		try (Connection c = DriverManager.getConnection(jdbcUrl); Statement s = c.createStatement())
		{
			s.execute("CREATE ALIAS TO_TIMESTAMP FOR 'AlveLio.PhoenixStandIn.toTimestamp'");
			s.execute("CREATE ALIAS TO_DATE FOR 'AlveLio.PhoenixStandIn.toDate'");
			s.execute("CREATE ALIAS TO_TIME FOR 'AlveLio.PhoenixStandIn.toTime'");
		}
		server = new HttpServer.Builder<Server>()
			.withHandler(new LocalService(new Translator(jdbcUrl)), Driver.Serialization.PROTOBUF)
			.withPort(port)
			.withServerCustomizers(Collections.singletonList(s -> {
				for (Connector c : s.getConnectors())
					((ServerConnector) c).setHost("127.0.0.1");
			}), Server.class)
			.build();
	}

	/** Starts a stand-in with its own empty database on 127.0.0.1:port (0 = any free port). */
	public static PhoenixStandIn start(int port) throws SQLException
	{
		PhoenixStandIn p = new PhoenixStandIn(port);
		p.server.start();
		return p;
	}

	public int getPort()
	{
		return server.getPort();
	}

	/** A plain JDBC connection to the stand-in's database, for setting up and checking data. */
	public Connection openDatabase() throws SQLException
	{
		return DriverManager.getConnection(jdbcUrl);
	}

	public void stop()
	{
		server.stop();
	}

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8765"));
		PhoenixStandIn p = start(port);
		System.out.println("Phoenix Query Server stand-in listening on http://127.0.0.1:" + p.getPort());
		p.server.join();
	}

	/** Rewrites the Phoenix statements H2 does not know; everything else runs as sent. */
	static String translate(String sql)
	{
		java.util.regex.Matcher m = IGNORE_SUFFIX.matcher(sql);
		if (m.matches())
			return "INSERT IGNORE INTO" + m.group(1);
		return UPSERT.matcher(sql).replaceFirst("MERGE INTO");
	}

	/**
	 * Only the single text argument is read, and it must be ISO-8601, with a space allowed in
	 * place of T. Phoenix TO_TIMESTAMP also takes an optional format pattern and time zone.
	 */
	public static Timestamp toTimestamp(String text)
	{
		if (text == null)
			return null;
		String t = text.trim().replace(' ', 'T');
		if (t.length() <= 10)
			return Timestamp.valueOf(LocalDate.parse(t).atStartOfDay());
		try
		{
			return Timestamp.valueOf(LocalDateTime.parse(t));
		}
		catch (RuntimeException e)
		{
			return Timestamp.from(OffsetDateTime.parse(t).toInstant());
		}
	}

	public static java.sql.Date toDate(String text)
	{
		// The time of day is dropped here, whereas a Phoenix DATE keeps its time to the
		// millisecond.
		return text == null ? null : java.sql.Date.valueOf(toTimestamp(text).toLocalDateTime().toLocalDate());
	}

	public static Time toTime(String text)
	{
		if (text == null)
			return null;
		String t = text.trim();
		return t.indexOf('-') < 0 ? Time.valueOf(LocalTime.parse(t)) : Time.valueOf(toTimestamp(t).toLocalDateTime().toLocalTime());
	}

	/** The JdbcMeta that translates statements and adds KEY_SEQ to column metadata. */
	static class Translator extends JdbcMeta
	{
		Translator(String url) throws SQLException
		{
			super(url);
		}

		/** The date functions live in PUBLIC; USE of another schema still finds them. */
		@Override
		protected Connection createConnection(String url, java.util.Properties info) throws SQLException
		{
			Connection c = super.createConnection(url, info);
			try (Statement s = c.createStatement())
			{
				s.execute("SET SCHEMA_SEARCH_PATH PUBLIC");
			}
			return c;
		}

		@Override
		public ExecuteResult prepareAndExecute(StatementHandle h, String sql, long maxRowCount,
			int maxRowsInFirstFrame, PrepareCallback callback) throws NoSuchStatementException
		{
			try
			{
				return super.prepareAndExecute(h, translate(sql), maxRowCount, maxRowsInFirstFrame, callback);
			}
			catch (RuntimeException e)
			{
				throw serverError(e);
			}
		}

		@Override
		public StatementHandle prepare(ConnectionHandle ch, String sql, long maxRowCount)
		{
			try
			{
				return super.prepare(ch, translate(sql), maxRowCount);
			}
			catch (RuntimeException e)
			{
				throw serverError(e);
			}
		}

		/** Hands the database's SQLSTATE and error code on to the client, as the server does. */
		static RuntimeException serverError(RuntimeException e)
		{
			if (!(e.getCause() instanceof SQLException))
				return e;
			SQLException s = (SQLException) e.getCause();
			return new AvaticaRuntimeException(s.getMessage(), s.getErrorCode(), s.getSQLState(), AvaticaSeverity.ERROR);
		}

		@Override
		public ExecuteBatchResult prepareAndExecuteBatch(StatementHandle h, List<String> sqlCommands)
			throws NoSuchStatementException
		{
			List<String> translated = new ArrayList<String>();
			for (String sql : sqlCommands)
				translated.add(translate(sql));
			return super.prepareAndExecuteBatch(h, translated);
		}

		@Override
		public MetaResultSet getColumns(ConnectionHandle ch, String catalog, Pat schemaPattern,
			Pat tableNamePattern, Pat columnNamePattern)
		{
			try
			{
				DatabaseMetaData md = getConnection(ch.id).getMetaData();
				Map<String, Integer> keySeq = new HashMap<String, Integer>();
				List<Object> rows = new ArrayList<Object>();
				try (ResultSet rs = md.getColumns(catalog, schemaPattern.s, tableNamePattern.s, columnNamePattern.s))
				{
					int n = rs.getMetaData().getColumnCount();
					Signature sig = signature(rs.getMetaData());
					List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>(sig.columns);
					columns.add(MetaImpl.columnMetaData("KEY_SEQ", n, short.class, true));
					while (rs.next())
					{
						String schema = rs.getString("TABLE_SCHEM"), table = rs.getString("TABLE_NAME");
						String tableKey = schema + "." + table;
						if (!keySeq.containsKey(tableKey + "."))
						{
							keySeq.put(tableKey + ".", 0);
							try (ResultSet pk = md.getPrimaryKeys(rs.getString("TABLE_CAT"), schema, table))
							{
								while (pk.next())
									keySeq.put(tableKey + "." + pk.getString("COLUMN_NAME"), pk.getInt("KEY_SEQ"));
							}
						}
						Object[] row = new Object[n + 1];
						for (int i = 1; i <= n; i++)
							row[i - 1] = rs.getObject(i);
						Integer seq = keySeq.get(tableKey + "." + rs.getString("COLUMN_NAME"));
						row[n] = seq == null ? null : seq.shortValue();
						rows.add(row);
					}
					return MetaResultSet.create(ch.id, -1, true,
						Signature.create(columns, null, null, CursorFactory.ARRAY, sig.statementType), Frame.create(0, true, rows));
				}
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		}
	}
}
