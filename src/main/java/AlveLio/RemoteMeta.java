/*
 * Acts as the last link of a connection's plan chain and turns driver calls into Avatica protocol
 * messages for a Phoenix query server. Statements go through execute, where buildPlan rewrites
 * INSERT and UPDATE into upserts, resolves tables and inlines parameters; in passthrough mode the
 * SQL is sent as written. toResult then wraps the ExecuteResponse. The auto-commit mode is kept
 * locally and pushed by syncState, which ensureSynced triggers before most server calls. Batches
 * build up in batchEntries, and executeBatch lets BatchState pick a prepared or a per-statement
 * executor, with mapUpdateCounts writing the counts back into the entries.
 */
package AlveLio;

import org.apache.calcite.avatica.proto.Common;
import org.apache.calcite.avatica.proto.Responses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** Server connection that sends metadata, statement and batch requests to a Phoenix query server as Avatica messages. */
public class RemoteMeta extends ServerConnectionBase implements BatchOperations, PlanNode {
  /** Update count of a batch entry that has no result. */
  static final int NO_UPDATE_COUNT = -1;

  /**
   * When set, execute and buildPlan print the SQL they handle to standard output; the flag is
   * static, so it applies to every instance.
   */
  public static boolean debugEnabled = false;

  /**
   * The constructor's connection cast once, so the constructor throws ClassCastException for any
   * connection that is not a PhoenixConnection.
   */
  private final PhoenixConnection connection;
  /**
   * Local auto-commit mode, on at start; it reaches the server only through syncState.
   */
  private boolean                    autoCommit       = true;
  /**
   * Set by every setAutoCommit call and cleared only after a sync succeeds; while it is true,
   * needsSync forces a sync, and syncState marks the auto-commit value as present.
   */
  private boolean pendingSync = false;
  /**
   * Per-connection settings used by every request here: connection id, flavor, server version,
   * passthrough flag, page size, properties and the last sync time.
   */
  private final ConnectionConfig connectionState;
  /**
   * Queued batch statements in the order they were added; an index here matches the index of the
   * count returned by executeBatch and the index used by the getBatch accessors.
   */
  private final List<BatchEntry> batchEntries = new ArrayList<>();
  /**
   * Forwarded by executeBatch through BatchState to each batch request; clearBatch empties the
   * table but keeps it.
   */
  private Hashtable<String, String> batchParams = null;
  /**
   * Created by the first addBatch after a clearBatch and tied to that call's statement; null means
   * no batch is queued.
   */
  private BatchState batchState;
  /**
   * Read once at construction; decides how getSchemas fills the case-sensitivity property and
   * whether the schema list goes through ItemCollectionBuilder.
   */
  private final boolean caseSensitiveNames;

  public RemoteMeta(BaseConnection connection, ConnectionService service) throws ConnectionException {
    super(connection, service);
    this.connection = (PhoenixConnection) connection;
    connectionState = ConnectionConfig.create(this.connection);
    caseSensitiveNames = ProtocolRequests.isCaseSensitive(connection);
  }


  @Override
  public DriverStatement createStatement(StatementDescriptor sh) throws Exception {
    return new PhoenixStatement(connection, sh, connectionState);
  }

  /**
   * Syncs, uses TableTypes.DEFAULT_TYPES when typeNames is null or empty, and returns as an array
   * what TableListRequest finds for schemaPattern.
   */
  @Override
  public TableInfo[] getTables(String catalog,
                                  String schemaPattern,
                                  String typeList,
                                  String[] typeNames) throws Exception {
    ensureSynced();

    if(typeNames == null || typeNames.length == 0) {
      typeNames = TableTypes.DEFAULT_TYPES;
    }

    return new TableListRequest(connection, connectionState, schemaPattern, typeNames).run()
        .toArray();
  }

  /**
   * Syncs, then reads the columns of tableName in schemaPattern through TableMetadataReader.
   */
  @Override
  public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tableName, String columnNamePattern) throws Exception {
    ensureSynced();

    return new TableMetadataReader(connection, connectionState, schemaPattern, tableName).getColumns().toArray();
}

  /**
   * Opens the server connection, selects the configured schema, then syncs, so the first sync
   * happens before any statement runs.
   */
  @Override
  public void open() throws Exception {
      try {
          ProtocolRequests.openConnection(connectionState);
      } catch (Exception e) {
          // When the server reports the connection already exists, close runs first (it syncs, and
          // commits when auto-commit is off), and then the whole open, schema step included, runs
          // again.
          if (StringHelper.getMessage(e).contains("Connection already exists")) {
              // drop the existing server connection and open it again
              close();
              open();
          } else {
              throw ExceptionFactory.wrap(e);
          }
      }

      // No schema switch is sent for an empty schema or for the name ApachePhoenix, which
      // getSchemas always lists first.
      if (!StringHelper.isEmpty(connectionState.schema) && !StringHelper.equalsIgnoreCase(connectionState.schema, "ApachePhoenix")) {
          ProtocolRequests.useSchema(connectionState);
      }

      ensureSynced();
  }

  /**
   * The sync runs before the commit so the server holds the current mode; pending work is
   * committed only when auto-commit is off.
   */
  @Override
  public void close() throws Exception {
      ensureSynced();
      if (!autoCommit) {
          commit();
      }

      ProtocolRequests.closeConnection(connectionState);
  }

  /**
   * Gives one empty ParameterInfo slot per placeholder. In passthrough mode no column metadata is
   * fetched, so the result carries none; otherwise the columns of the statement's target table
   * become the result metadata.
   */
  @Override
  public PrepareResult prepare(DriverStatement s) throws Exception {
    // s must already be a PhoenixStatement here, unlike in execute, which wraps other statement
    // types.
    int paramCount = ((PhoenixStatement)s).getParameterCount();
    SqlCommand parsed = s.getDescriptor().getCommand();

    if (connectionState.queryPassthrough) {
        return new PrepareResult(null, new ParameterInfo[paramCount]);
    }

      ColumnInfo[] columns = ProtocolRequests.getColumns(this.connection, parsed.getStatement().getTable(), false);
      return new PrepareResult(
              ResultMetadata.fromColumns(columns), new ParameterInfo[paramCount]);
  }

  /**
   * Returns s itself when it is already a PhoenixStatement; any other statement is wrapped in a
   * new PhoenixStatement built from its connection and descriptor.
   */
  private static PhoenixStatement toPhoenixStatement(DriverStatement s, ConnectionConfig connectionConfig)       throws Exception {
    PhoenixStatement pStmt;
    if (!(s instanceof PhoenixStatement)) {
      pStmt = new PhoenixStatement(s.getConnection(),s.getDescriptor(), connectionConfig);
    } else {
      pStmt = (PhoenixStatement) s;
    }

    return pStmt;
  }

  /**
   * Syncs, builds the SQL, sends transaction control to executeTransaction, then runs the SQL on a
   * server statement and converts the response through toResult.
   */
  @Override
  public DriverResultSet execute(DriverStatement s, ParameterValues parameterValues, int maxRowCount) throws Exception {
    ensureSynced();
    PhoenixStatement pStmt = toPhoenixStatement(s, connectionState);
    SqlCommand parsed = s.getDescriptor().getCommand();

    // In passthrough mode COMMIT, ROLLBACK and AUTOCOMMIT text comes in unparsed, so it is parsed
    // here to get a statement type and AutoCommitStatement that the checks below can act on.
    if (isAutoCommitCommand(s)) {
        parsed = SqlCommand.parse(parsed.getSql(), this.connection.getBindContext());
    }

    // Builds the final SQL and any column metadata; this can throw for parse errors, an
    // unsupported NativeQuery form, or an existing key on older servers.
    QueryPlan queryPlan = buildPlan(parsed, parameterValues, maxRowCount);
    String phoenixSql = queryPlan.sql;
    StatementType statementType = parsed.getType();

      if (debugEnabled) {
          System.out.println("Executing: " + phoenixSql);
      }

      // Transaction control never goes to the server as SQL: COMMIT and ROLLBACK become protocol
      // requests, and AUTOCOMMIT changes the local mode.
      if (statementType == StatementType.COMMIT || statementType == StatementType.ROLLBACK || parsed.getStatement() instanceof AutoCommitStatement) {
          return executeTransaction(parsed);
      }

      // Map of named parameters, or null when the statement has none; it travels with each
      // request.
      Hashtable parameters = extractParams(s);
      Responses.ExecuteResponse executeResponse;
      int statementHandleId;
      // In passthrough mode buildPlan does not inline values, so bound values are sent separately:
      // the SQL is prepared with ? markers and each value goes as a typed parameter of the execute
      // request.
      if (connectionState.queryPassthrough && parameterValues.size() > 0) {
          // Named markers become positional ones, e.g. WHERE id = @id becomes WHERE id = ?.
          String nativeSql = stripBindMarkers(phoenixSql);
          AvaticaProtocol.PrepareRequestBuilder prepareRequest = new AvaticaProtocol.PrepareRequestBuilder();
          prepareRequest.setConnectionId(connectionState.connectionId);
          prepareRequest.setSql(nativeSql);
          // A maxrows property that parses to a value of 0 or more caps the prepared statement's
          // rows; -1, the default, leaves the cap unset.
          long queryLimit = StringHelper.parseLong(connectionState.properties.get("maxrows"), -1L);
          if (queryLimit > -1) {
              prepareRequest.setMaxRowCount(queryLimit);
          }

          Common.WireMessage wireMessage = ProtocolRequests.sendMessage(connectionState, prepareRequest.build(), parameters, false);
          Responses.PrepareResponse prepareResponse = AvaticaProtocol.unwrap(AvaticaProtocol.PREPARE_RESPONSE, wireMessage);
          Common.StatementHandle statementHandle = prepareResponse.getStatement();

          // The prepared handle becomes the statement's server statement, so the id read next is
          // the prepared one.
          pStmt.setServerStatement(statementHandle.getId(), statementHandle);
          statementHandleId = pStmt.getServerStatementId();

          AvaticaProtocol.ExecuteRequestBuilder executeRequest = new AvaticaProtocol.ExecuteRequestBuilder();
          executeRequest.setStatementHandle(statementHandle);
          // The page size caps the first frame of results returned with the execute response.
          executeRequest.setFirstFrameMaxSize(connectionState.pageSize);

          for (int i = 0; i < parameterValues.size(); ++i) {
              AvaticaProtocol.TypedValueBuilder parameter = new AvaticaProtocol.TypedValueBuilder();

              parameter.setValue(parameterValues.get(i));

              executeRequest.addParameterValue(parameter.build());
          }

          // Only this execute request carries the statement's timeout; the prepare request above
          // is sent without one.
          Common.WireMessage executeMessage = ProtocolRequests.sendMessage(connectionState, executeRequest.build(), parameters, false, s.getTimeout());
          executeResponse = AvaticaProtocol.unwrap(AvaticaProtocol.EXECUTE_RESPONSE, executeMessage);
      } else {
          // -1 means no server statement is open yet; one is opened here and reused by later
          // executions of the same statement.
          if (pStmt.getServerStatementId() == -1) {
              statementHandleId = pStmt.openServerStatement();
          } else {
              statementHandleId = pStmt.getServerStatementId();
          }

          executeResponse = ProtocolRequests.executeStatement(this.connectionState, phoenixSql, parameters, statementHandleId, s.getTimeout());
      }

      // Column metadata from buildPlan is null in passthrough mode and for NativeQuery.
      return toResult(executeResponse, statementHandleId, statementType, parameters, queryPlan.columnMetadata);
  }

  /**
   * Handles AUTOCOMMIT by changing or reporting the mode, and handles COMMIT and ROLLBACK through
   * protocol requests.
   */
  private DriverResultSet executeTransaction(SqlCommand parsed) throws Exception {
      StatementType statementType = parsed.getType();

      if (parsed.getStatement() instanceof AutoCommitStatement) {
          // AUTOCOMMIT statement: switch the mode if given and report the current mode as a status row
          Boolean autoCommitMode = ((AutoCommitStatement) parsed.getStatement()).getAutoCommit();

          // no ON/OFF value leaves the mode unchanged
          if (autoCommitMode != null) {
              setAutoCommit(autoCommitMode);
              ensureSynced();
          }

          // The status result has one column, Status, and one row holding the auto-commit flag as
          // it stands after any change above.
          ColumnInfo[] columns = new ColumnInfo[1];
          columns[0] = ColumnInfo.derive(0, (String)null, (String)null, "Status", "Status", DataTypeFactory.create((String)null, (String)null, (String)null, "Status", 0, "", false, false));
          Vector rows = new Vector();
          rows.add(autoCommit);
          return new ResultBuilder(this.connection, null).withRows(columns, rows).build();
      }

      // COMMIT and ROLLBACK statements are rejected while auto-commit is on, with the same error
      // code for both.
      if (statementType == StatementType.COMMIT) {
          if (autoCommit) {
              throw ErrorFactory.create(393220, ErrorCategory.SQL, "Operation requires autocommit to be turned off.", new Object[0]);
          }

          ProtocolRequests.commit(connectionState);
      } else if (statementType == StatementType.ROLLBACK) {
          if (autoCommit) {
              throw ErrorFactory.create(393220, ErrorCategory.SQL, "Operation requires autocommit to be turned off.", new Object[0]);
          }

          ProtocolRequests.rollback(connectionState);
      }

      // A successful COMMIT or ROLLBACK reports an update count of 0.
      return new ResultBuilder(this.connection, null).withUpdateCount(0).build();
  }

  /**
   * Only an unparsed command in passthrough mode is checked, by a prefix match on its text; for
   * example COMMIT WORK or AUTOCOMMIT ON returns true.
   */
  private boolean isAutoCommitCommand(DriverStatement s) {
      SqlCommand parsed = s.getDescriptor().getCommand();

      if (connectionState.queryPassthrough && parsed.getType() == StatementType.UNPARSED) {
          String text = parsed.getSql();
          return StringHelper.startsWith(text, "COMMIT", true) || StringHelper.startsWith(text, "ROLLBACK", true) || StringHelper.startsWith(text, "AUTOCOMMIT", true);
      }

      return false;
  }

  /**
   * Uses only the first result in the response and returns null when there is none. A DML
   * statement whose signature has no columns becomes an update count, cast to int; anything else
   * becomes a PhoenixResultSet on the statement handle.
   */
  private DriverResultSet toResult(
      Responses.ExecuteResponse rs,
      int statementHandleId,
      final StatementType stmtTyp,
      Hashtable<String, String> params,
      HashMap<String, ColumnInfo> columnMetadata) throws Exception {
      if (rs.getResultsCount() > 0) {
          Responses.ResultSetResponse response = rs.getResults(0);
          boolean isUpdate = response.getSignature() == null || response.getSignature().getColumnsCount() == 0;
          if (ProtocolRequests.isDmlOperation(stmtTyp) && isUpdate) {
              return new ResultBuilder(this.connection, null)
                      .withUpdateCount((int)response.getUpdateCount()).build();
          } else {
              if (ProtocolRequests.isDmlOperation(stmtTyp)) {
                  // For DML that returns columns, a separate PhoenixResultSet over the same
                  // response is registered with the connection's open results before another one
                  // is returned.
                  this.connection.getOpenResults().register(new PhoenixResultSet(this.connection, connectionState, statementHandleId, response, params, columnMetadata));
              }

              return new PhoenixResultSet(this.connection, connectionState, statementHandleId, response, params, columnMetadata);
          }
      } else {
          return null;
      }
  }

  private String stripBindMarkers(String sql) {
      return StringHelper.replaceAll(sql, "\\B@\\w+", "?");
  }

  /**
   * Maps each parameter name to its current value, or returns null when s is null or has no names;
   * Hashtable rejects null values, so each named parameter must have a non-null value.
   */
  private Hashtable<String, String> extractParams(DriverStatement s) {
      if (s != null && s.getParameterNames() != null && s.getParameterNames().length > 0) {
          Hashtable values = new Hashtable();
          for (String name : s.getParameterNames()) {
              values.put(name, s.getParameter(name));
          }
          return values;
      }
      return null;
  }

  private QueryPlan buildPlan(SqlCommand parsed, ParameterValues parameterValues, int maxRowCount) throws Exception {
      SqlStatement statement = parsed.getStatement();

      // Duplicate-key checks, NativeQuery handling and parse-error reporting run only outside
      // passthrough mode.
      if (!connectionState.queryPassthrough) {
          checkDuplicateKey(parsed, parameterValues);

          if (parsed.getType() == StatementType.SELECT && parsed.getRootNode() instanceof SelectStatement) {
              SelectStatement selectStatement = (SelectStatement) parsed.getRootNode();
              TableRef tableNode = selectStatement.getFromTable();

              // SELECT * FROM NativeQuery('...') sends the string argument as the SQL and skips
              // every rewrite below.
              if (tableNode != null && tableNode.isFunction() && StringHelper.equalsIgnoreCase(tableNode.getName(), "NativeQuery")) {
                  return new QueryPlan(nativeQuerySql(selectStatement, tableNode));
              }
          }

          // The stored parse error is raised only after the NativeQuery check, so that form
          // returns before the error is looked at.
          if (parsed.parseError != null) {
              throw ExceptionFactory.wrap(parsed.parseError, ErrorCategory.SQL);
          }
      }

      String sql = parsed.getSql();
      StatementType type = parsed.getType();

    // Alias format applied while the statement is written out; rewriteSql puts the previous format
    // back afterwards.
    String tableAlias = "@{0}";
      HashMap<String, ColumnInfo> columnMetadata = null;

      if (!connectionState.queryPassthrough) {
          // INSERT and UPDATE are both replaced by the statement from toUpsertStatement; a SELECT
          // gets a limit clause when RowLimits treats maxRowCount as limiting.
          if (type == StatementType.INSERT || type == StatementType.UPDATE) {
              boolean isInsert = type == StatementType.INSERT;
              SqlStatement upsert = isInsert ? parsed.getInsertStatement() : parsed.getUpdateStatement();
              statement = ProtocolRequests.toUpsertStatement(this.connection, (DmlStatement) upsert);
          } else if (type == StatementType.SELECT && RowLimits.isLimited(maxRowCount)) {
              statement = LimitClauses.apply((SelectStatement) statement);
          }

          if (debugEnabled) {
              System.out.println("Before modifying query: " + parsed.getStatement().toString());
          }
          // Resolves table references in the rewritten statement and collects the column metadata
          // later passed to result sets.
          TableRefResolver visitor = new TableRefResolver(this.connection, connectionState.flavor);
          visitor.resolve(new SqlCommand(statement));
          if (debugEnabled) {
              System.out.println("After modifying query: " + parsed.getStatement().toString());
          }

          columnMetadata = visitor.getColumnMetadata();

          // The SQL is written out again from the statement object, so the original text is not
          // sent; parameter values are then inlined into it by ParameterBinder.
          sql = rewriteSql(parsed.getSql(), statement, tableAlias);
          if (parameterValues != null && parameterValues.size() > 0) {
              ParameterBinder binder = new ParameterBinder(this.connection, statement);
              sql = binder.bind(sql, parameterValues);
          }

          // Servers at version 4.9.0 or later skip an insert whose key already exists through ON
          // DUPLICATE KEY IGNORE; older servers get the probe in checkDuplicateKey, which throws
          // instead.
          if (type == StatementType.INSERT && connectionState.version.compare(ProductVersion.parse("4.9.0")) >= 0) {
              sql = sql + " ON DUPLICATE KEY IGNORE";
          }
      }

      return new QueryPlan(sql, columnMetadata);
  }

  /**
   * Accepts only SELECT * with one select item and no TOP, DISTINCT, joins, WHERE, GROUP BY, ORDER
   * BY, LIMIT or OFFSET, over NativeQuery with exactly one string literal argument, whose text is
   * returned. Every other shape throws the same error.
   */
  private String nativeQuerySql(SelectStatement selectStatement, TableRef tableNode) throws Exception {
      if (selectStatement.getTopClause() == null && !selectStatement.isDistinct() && selectStatement.getSelectList().size() == 1 &&
              selectStatement.isSelectAll() && (selectStatement.getJoins() == null || selectStatement.getJoins().size() <= 0) &&
              selectStatement.getWhere() == null && (selectStatement.getGroupBy() == null || selectStatement.getGroupBy().size() <= 0) &&
              (selectStatement.getOrderBy() == null || selectStatement.getOrderBy().size() <= 0) &&
              selectStatement.getLimit() == null && selectStatement.getOffset() == null) {
          NodeList tableArguments = tableNode.getFunction().getArguments();
          if (tableArguments != null && tableArguments.size() == 1) {
              Expression firstArgument = (Expression)tableArguments.get(0);
              Literal literal = firstArgument.getLiteral();
              if (literal != null && literal.getLiteralType() == ValueKind.STRING) {
                  return literal.getStringValue("Unrecognized query");
              }
          }

          throw ExceptionFactory.wrap((new ErrorInfo.Builder()).code(393220).category(ErrorCategory.SQL).message(Messages.GENERAL, "The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.").build());
      } else {
          throw ExceptionFactory.wrap((new ErrorInfo.Builder()).code(393220).category(ErrorCategory.SQL).message(Messages.GENERAL, "The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.").build());
      }
  }

  /**
   * In passthrough mode the original text is returned. Otherwise the statement is written with the
   * bind context's writer; the alias format is changed only for a non-empty alias and restored in
   * finally, so a failed write leaves the shared setting as it was.
   */
  private String rewriteSql(String originalSql, SqlStatement statement, String alias) throws Exception {
      if (connectionState.queryPassthrough) {
          return originalSql;
      } else {
          BindContext context = this.connection.getBindContext();
          SqlWriter writer = SqlWriter.create(context);
          AliasSettings aliasSettings = context.getAliasSettings();
          String oldAlias = aliasSettings.getAliasFormat();
          String sql = null;

          try {
              if (!StringHelper.isEmpty(alias)) {
                  aliasSettings.setAliasFormat(alias);
              }

              writer.write(statement);
              sql = writer.getSql();
          } finally {
              aliasSettings.setAliasFormat(oldAlias);
          }

          return sql;
      }
  }

  /**
   * For INSERT against servers older than 4.9.0, queries for an existing row with the same key and
   * throws if one is found. For example, key columns ID and REGION with inserted values ID 5 and
   * REGION eu give SELECT 1 FROM T WHERE ID = 5 AND REGION = 'eu' LIMIT 1.
   */
  private void checkDuplicateKey(SqlCommand parsed, ParameterValues parameterValues) throws Exception {
      if (parsed.getType() == StatementType.INSERT) {
          if (connectionState.version.compare(ProductVersion.parse("4.9.0")) < 0) {
              // Bound values are put in place of their markers, so each one is read as a literal.
              if (parameterValues != null && parameterValues.size() > 0) {
                  parsed = SqlCommand.parse(new ParameterBinder(this.connection, parsed.getStatement()).bind(parsed.getSql(), parameterValues), this.connection.getBindContext());
              }
              ColumnInfo[] columns = ProtocolRequests.getColumns(this.connection, parsed.getStatement().getTable(), false);
              NodeList keys = ProtocolRequests.keyColumns(columns);
              StringBuilder sql = new StringBuilder("SELECT 1 FROM " + parsed.getStatement().getTable().getQualifiedName() + " WHERE ");
              // Nothing is probed when the table has no key columns or the insert lists no values.
              if (keys.size() > 0 && parsed.getStatement().getValues().size() > 0) {
                  int matchCount = 0;

                  // Key columns are matched to inserted values case-insensitively, and each key
                  // uses its first matching value.
                  for (ColumnInfo col : (NodeList<ColumnInfo>) keys) {
                      for (ColumnExpression value : parsed.getStatement().getValues()) {
                          if (StringHelper.equalsIgnoreCase(col.getName(), value.getName())) {
                              if (matchCount > 0) {
                                  sql.append(" AND ");
                              }

                              matchCount++;

                              Literal literal = value.getExpression().getLiteral();
                              boolean quoteValue = literal != null && ProtocolRequests.isNonNumericType(col.getType());
                              String keyValue = literal != null ? literal.getStringValue("-1") : value.getExpression().toString();
                              // quotes inside a quoted value are doubled
                              if (quoteValue && keyValue != null) {
                                  keyValue = keyValue.replace("'", "''");
                              }

                              // Literals of non-numeric types are written quoted; other values, and
                              // expressions as their SQL text, are inlined raw.
                              sql.append(col.getName()).append(" = ").append(quoteValue ? "'" : "").append(keyValue).append(quoteValue ? "'" : "");
                              break;
                          }
                      }

                      // Each key adds at most one match, so matchCount reaching the key count
                      // means every key has a value.
                      if (matchCount == keys.size()) {
                          break;
                      }
                  }

                  sql.append(" LIMIT 1");
                  DriverResultSet resultSet = null;

                  // Keys without a matching value are left out of the WHERE clause, so a partial
                  // match probes on the matched keys only; with no match, no query runs.
                  if (matchCount > 0) {
                      try {
                          // The probe is a SELECT, so running it through execute does not enter
                          // this check again.
                          resultSet = executeSql(sql.toString());
                          if (resultSet.next()) {
                              throw ErrorFactory.create(393220, ErrorCategory.SQL, "There already exists a row with the specified key.", new Object[0]);
                          }
                      } finally {
                          if (resultSet != null) {
                              resultSet.close();
                          }
                      }
                  }
              }
          }
      }
  }

  /**
   * Returns the local flag, which the server may not have received yet.
   */
  @Override
  public boolean getAutoCommit() throws Exception {
    return autoCommit;
  }

  /**
   * Every call marks a sync as pending, even when the mode does not change.
   */
  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
      boolean commit = !this.autoCommit && autoCommit;
      this.autoCommit = autoCommit;

      // the server is told on the next sync
      pendingSync = true;
  }

  /**
   * Starts a transaction only by turning auto-commit off; no request is sent here.
   */
  @Override
  public void beginTransaction() throws Exception {
      setAutoCommit(false);
  }

  /**
   * Syncs first so the server has the current mode. Unlike a COMMIT statement, this is not
   * rejected while auto-commit is on.
   */
  @Override
  public void commit() throws Exception {
    ensureSynced();

    ProtocolRequests.commit(connectionState);
  }

  /**
   * Syncs first; unlike a ROLLBACK statement, this is not rejected while auto-commit is on.
   */
  @Override
  public void rollback() throws Exception {
      ensureSynced();

      ProtocolRequests.rollback(connectionState);
  }

  /**
   * Checks the connection by syncing and fetching the schema list; any failure surfaces as the
   * thrown exception.
   */
  @Override
  public void checkConnection() throws Exception {
      ensureSynced();

    getSchemas((String) null);
  }

    /**
     * Starts the list with an ApachePhoenix entry, then adds one entry for each non-empty schema
     * name in the rows of the response's first frame.
     */
    @Override
    public SchemaInfo[] getSchemas(String schemaPattern) throws Exception {
        ensureSynced();

        AvaticaProtocol.SchemasRequestBuilder schemaRequest = new AvaticaProtocol.SchemasRequestBuilder();
        schemaRequest.setConnectionId(connectionState.connectionId);
        Common.WireMessage wireMessage = ProtocolRequests.sendMessage(connectionState, schemaRequest.build(), false);

        Responses.ResultSetResponse response = AvaticaProtocol.unwrap(AvaticaProtocol.RESULT_SET_RESPONSE, wireMessage);
        Common.Frame firstFrame = response.getFirstFrame();
        Common.Signature signature = response.getSignature();

        List schemas = new ArrayList();
        schemas.add(new SchemaInfo(schemaPattern, "ApachePhoenix", null));
        for(int i = 0; i < firstFrame.getRowsCount(); ++i) {
            Common.Row row = firstFrame.getRows(i);

            String schema = RowReader.getString(row, 0);

            if (!StringHelper.isEmpty(schema)) {
                // Properties as alternating name and value strings: the internal name, then the
                // case-sensitivity flag.
                ArrayList list = new ArrayList();
                list.add("other:internalname");
                list.add(schema);
                list.add("other:isCaseSensitive");
                if (caseSensitiveNames) {
                    // For the Phoenix flavor a name is case-sensitive when it differs from its
                    // upper-case form, e.g. Sales gives true and SALES gives false; other flavors
                    // take the flag of the signature's first column.
                    if (connectionState.flavor == ConnectionConfig.Flavor.Phoenix) {
                        list.add(! StringHelper.isEqual(schema, schema.toUpperCase()) + "");
                    } else {
                        list.add(StringHelper.valueOf(signature.getColumns(0).getCaseSensitive()));
                    }

                } else {
                    list.add("false");
                }

                schemas.add(new SchemaInfo(schemaPattern, schema, list));
            }
        }

        // With case-sensitive names the list goes through ItemCollectionBuilder before conversion;
        // otherwise it is returned in the order added.
        if (caseSensitiveNames) {
            return ((ItemCollection<SchemaInfo>)ItemCollectionBuilder.buildCollection(schemas, SchemaInfo.class)).getItems().toArray(new SchemaInfo[0]);
        } else {
            return (SchemaInfo[])schemas.toArray(new SchemaInfo[0]);
        }
    }

  /**
   * Runs internal SQL through execute with no parameters and maxRowCount 0, closing the temporary
   * statement before returning; the caller closes the result set.
   */
  private DriverResultSet executeSql(String phoenixSql) throws Exception {
      ensureSynced();

      StatementDescriptor sh = new StatementDescriptor(SqlCommand.parse(phoenixSql), 0);
      PhoenixStatement s = new PhoenixStatement(connection, sh, connectionState);

      DriverResultSet result = execute(s, new ParameterValues(), 0);
      s.close();
      return result;
  }

    /**
     * Most public operations call this first, so the server gets the current mode after a change
     * and the sync is refreshed at intervals.
     */
    private void ensureSynced() throws Exception {
        if (needsSync()) {
            syncState();
        }
    }

  /** The server connection ends the connection's chain. */
  public PlanNode getNext() {
      return null;
  }

  /**
   * Sends the local auto-commit value, marked dirty, on every sync, but marks it as present only
   * when a change is pending. The sync time and pendingSync are updated only after sendMessage
   * returns, so a failed sync runs again on the next call.
   */
  public void syncState() throws Exception {
      AvaticaProtocol.ConnectionPropertiesBuilder syncState = new AvaticaProtocol.ConnectionPropertiesBuilder();
      syncState.setAutoCommit(autoCommit);
      syncState.setDirty(true);

      syncState.setHasAutoCommit(pendingSync);

      AvaticaProtocol.ConnectionSyncRequestBuilder syncRequest = new AvaticaProtocol.ConnectionSyncRequestBuilder();
      syncRequest.setConnectionId(connectionState.connectionId);
      syncRequest.setConnectionProperties(syncState.build());

      ProtocolRequests.sendMessage(connectionState, syncRequest.build(), false);
      connectionState.lastSyncTime = DateTimeValue.now();
      pendingSync = false;
  }

    private boolean needsSync() {
        // sync after a settings change, before the first sync, and when the last sync is over three minutes old
        return pendingSync
                || connectionState.lastSyncTime == null
                || DateTimeValue.now().toMillis() - connectionState.lastSyncTime.toMillis() > 180000;
    }

  /**
   * The first call after clearBatch fixes the statement for the whole batch. An entry added this
   * way has no parameters, which makes selectExecutor switch to StatementBatchExecutor.
   */
  @Override
  public void addBatch(DriverStatement statement, SqlCommand sqlCommand) throws Exception {
    if (batchState == null) {
        batchState = new BatchState(this, statement);
    }

    batchEntries.add(new BatchEntry(sqlCommand));
  }

    /**
     * In passthrough mode named markers become ? and the SQL is parsed again, so the prepared
     * executor can bind values by position; the entry keeps params.clone().
     */
    @Override
    public void addBatch(DriverStatement statement, SqlCommand sqlCommand, ParameterValues params) throws Exception {
    if (batchState == null) {
        batchState = new BatchState(this, statement);
    }

      if (connectionState.queryPassthrough) {
          String sql = stripBindMarkers(sqlCommand.getSql());
          batchEntries.add(new BatchEntry(SqlCommand.parse(sql), params));
      } else {
          batchEntries.add(new BatchEntry(sqlCommand, params));
      }
  }

  /**
   * Resets the batch: its entries, its statement and the contents of the shared parameter table.
   */
  @Override
  public void clearBatch() throws Exception {
      batchEntries.clear();
      batchState = null;

      if (batchParams != null) {
          batchParams.clear();
      }
  }

  @Override
  public int[] executeBatch() throws Exception {
    // batchState is null unless addBatch ran after the last clearBatch; then there is nothing to
    // send and the batch has no counts.
    ensureSynced();

      if (batchState == null) {
          return new int[0];
      }
      // The executor is chosen at execute time from every queued entry, not when the entries were
      // added.
      batchState.selectExecutor();
      batchState.setParams(batchParams);
      return batchState.execute();
  }

  /**
   * Count set by mapUpdateCounts, or NO_UPDATE_COUNT for an entry that failed or has not run;
   * index must be in range.
   */
  @Override
  public int getBatchUpdateCount(int index) {
      return batchEntries.get(index).updateCount;
  }

  /**
   * Exception recorded for that entry while its request was built, or null.
   */
  @Override
  public Exception getBatchError(int index) {
      return batchEntries.get(index).error;
  }

  @Override
  public int getBatchSize() {
      return batchEntries.size();
  }

  /**
   * The server's counts cover only entries without an error, in order, so j moves through the
   * server list while i moves through all entries. For example, entries A, B (failed) and C with
   * counts [3, 1] give [3, 0, 1], and B keeps NO_UPDATE_COUNT. The long counts are cast to int.
   */
  private static int[] mapUpdateCounts(List<BatchEntry> batchEntries, List<Long> updateCounts) {
      int[] counts = new int[batchEntries.size()];
      // failed entries get no count from the server
      for (int i = 0, j = 0; i < batchEntries.size(); i++) {
          if (batchEntries.get(i).error == null) {
              counts[i] = (int)updateCounts.get(j++).longValue();
              batchEntries.get(i).updateCount = counts[i];
          }
      }

      return counts;
  }

  /**
   * State of one batch: the statement and the chosen executor. It reads the entries from the owner
   * each time rather than keeping its own list.
   */
  static class BatchState {

      private final RemoteMeta         owner;
      private final PhoenixStatement statement;
      private BatchExecutor executor;
      private Hashtable<String, String> params;

      public BatchState(RemoteMeta owner, DriverStatement s) {
          statement = (PhoenixStatement) s;
          this.owner = owner;

          // Prepared execution is the default until selectExecutor finds an entry that needs plain
          // SQL.
          executor = new PreparedBatchExecutor();
      }

      /**
       * Falls back to per-statement SQL if any entry has no parameters, is not DELETE or UPSERT,
       * or has a null value. Passthrough mode keeps the prepared executor unless an entry was
       * added without parameters, which the prepared executor cannot send.
       */
      public void selectExecutor() {
          if (!owner.connectionState.queryPassthrough) {
              for (BatchEntry entry : owner.batchEntries) {
                  if (entry.params == null || entry.params.size() == 0 || !this.canBatch(entry)) {
                      // Once switched, the executor stays per-statement for the life of this
                      // BatchState, since selectExecutor never sets it back to prepared.
                      executor = new StatementBatchExecutor();
                      return;
                  }
              }

          }
          for (BatchEntry entry : owner.batchEntries) {
              if (entry.params == null) {
                  executor = new StatementBatchExecutor();
              }
          }
      }

      /**
       * Only DELETE and UPSERT entries qualify, and each of their values must be non-null; an
       * INSERT entry, or an UPSERT with values (1, null), makes the whole batch fall back.
       */
      private boolean canBatch(BatchEntry entry) {
          StatementType type = entry.statement.getType();
          boolean isSupported = type == StatementType.DELETE || type == StatementType.UPSERT;
          if (!isSupported) return false;

          for (ParameterValue param : entry.params) {
              if (param == null) return false;
          }

          return true;
      }

      /**
       * Passes the owner's entry list itself, so executors write errors and counts into the same
       * entries that getBatchError and getBatchUpdateCount read.
       */
      public int[] execute() throws Exception {
          return executor.execute(owner, owner.batchEntries, statement, params);
      }

      public void setParams(Hashtable<String, String> params) {
          this.params = params;
      }

  }

  /**
   * One queued statement, its values, and the result an executor fills in.
   */
  static class BatchEntry {
        /**
         * Stays NO_UPDATE_COUNT until mapUpdateCounts sets it for an entry without an error.
         */
        public int updateCount = NO_UPDATE_COUNT;
        public SqlCommand statement;
        public ParameterValues params;
        /**
         * Set by an executor when the entry's SQL or values cannot be built; the entry is then
         * left out of the request.
         */
        public Exception error;

        /**
         * Entry without values; params stays null, which makes selectExecutor choose per-statement
         * SQL.
         */
        public BatchEntry(SqlCommand sqlCommand) {
            statement = sqlCommand;
        }

        public BatchEntry(SqlCommand sqlCommand, ParameterValues params) {
            statement = sqlCommand;
            this.params = (ParameterValues) params.clone();
        }
    }

  /**
   * Sends all entries in one request and returns one count per entry, in entry order.
   */
  interface BatchExecutor {
      int[] execute(RemoteMeta remoteMeta, List<BatchEntry> batchEntries, PhoenixStatement statement, Hashtable<String, String> params) throws Exception;
  }

  /**
   * Builds each entry's final SQL with buildPlan, values inlined, and sends every command in one
   * prepare-and-execute batch request.
   */
  static class StatementBatchExecutor implements BatchExecutor {
      private StatementBatchExecutor() {
      }

      @Override
      public int[] execute(RemoteMeta remoteMeta, List<BatchEntry> batchEntries, PhoenixStatement statement, Hashtable<String, String> params) throws Exception {
          // An empty batch returns an empty array without any request.
          if (batchEntries != null && batchEntries.size() != 0) {
              AvaticaProtocol.PrepareAndExecuteBatchRequestBuilder request = new AvaticaProtocol.PrepareAndExecuteBatchRequestBuilder();
              int statementHandleId;
              // A temporary server statement is created when there is none, and it is closed after
              // the request, also when the request fails.
              if (statement == null) {
                  statementHandleId = ProtocolRequests.createStatement(remoteMeta.connectionState);
              } else if (statement.getServerStatementId() == -1) {
                  statementHandleId = statement.openServerStatement();
              } else {
                  statementHandleId = statement.getServerStatementId();
              }

              request.setConnectionId(remoteMeta.connectionState.connectionId);
              request.setStatementId(statementHandleId);

              for (BatchEntry entry : batchEntries) {
                  try {
                      // An entry whose plan fails is recorded and skipped, so the request can
                      // carry fewer commands than there are entries; for INSERT on older servers
                      // buildPlan also runs the key probe.
                      String sql = remoteMeta.buildPlan(entry.statement, entry.params, 0).sql;
                      request.addSqlCommand(sql);
                  } catch (Exception ex) {
                      entry.error = ex;
                  }
              }

              try {
                  Common.WireMessage wireMessage = ProtocolRequests.sendMessage(remoteMeta.connectionState, request.build(), params, false);
                  Responses.ExecuteBatchResponse response = AvaticaProtocol.unwrap(AvaticaProtocol.EXECUTE_BATCH_RESPONSE, wireMessage);

                  return mapUpdateCounts(batchEntries, response.getUpdateCountsList());
              } finally {
                  if (statement == null && statementHandleId != -1) {
                      ProtocolRequests.closeStatement(remoteMeta.connectionState, statementHandleId);
                  }
              }
          } else {
              return new int[0];
          }
      }
  }

  /**
   * Prepares the first entry's SQL once and sends each entry's values as one update batch against
   * it; the SQL text of the other entries is not sent.
   */
  static class PreparedBatchExecutor implements BatchExecutor {
      private PreparedBatchExecutor() {
      }

      @Override
      public int[] execute(RemoteMeta remoteMeta, List<BatchEntry> batchEntries, PhoenixStatement statement, Hashtable<String, String> params) throws Exception {
          if (batchEntries != null && batchEntries.size() != 0) {
              BatchEntry firstEntry = batchEntries.get(0);
              AvaticaProtocol.PrepareRequestBuilder prepareRequest = new AvaticaProtocol.PrepareRequestBuilder();
              prepareRequest.setConnectionId(remoteMeta.connectionState.connectionId);
              // Written with no alias format, so the current one is kept, and parameters are left
              // as markers for the server to bind, unlike in buildPlan.
              String sql = remoteMeta.rewriteSql(firstEntry.statement.getSql(), firstEntry.statement.getStatement(), null);
              prepareRequest.setSql(sql);
              long queryLimit = StringHelper.parseLong(remoteMeta.connectionState.properties.get("maxrows"), -1L);
              if (queryLimit > -1) {
                  prepareRequest.setMaxRowCount(queryLimit);
              }

              Common.WireMessage prepareWireMessage = ProtocolRequests.sendMessage(remoteMeta.connectionState, prepareRequest.build(), params, false);
              Responses.PrepareResponse prepareResponse = AvaticaProtocol.unwrap(AvaticaProtocol.PREPARE_RESPONSE, prepareWireMessage);
              AvaticaProtocol.ExecuteBatchRequestBuilder executeRequest = new AvaticaProtocol.ExecuteBatchRequestBuilder();
              executeRequest.setConnectionId(remoteMeta.connectionState.connectionId);

              // With a caller statement the prepared id becomes its server statement and stays
              // open; without one, the prepared id is used directly and closed after the request.
              int statementHandleId;
              if (statement == null) {
                  statementHandleId = prepareResponse.getStatement().getId();
              } else {
                  statement.setServerStatement(prepareResponse.getStatement().getId(), (Common.StatementHandle)null);
                  statementHandleId = statement.getServerStatementId();
              }

              executeRequest.setStatementId(statementHandleId);

              for (BatchEntry entry : batchEntries) {
                  ParameterValues entryParams = entry.params;
                  AvaticaProtocol.UpdateBatchBuilder batchRequest = new AvaticaProtocol.UpdateBatchBuilder();

                  // The first value that fails to convert marks the entry as failed and keeps its
                  // whole update batch out of the request.
                  for (ParameterValue valueParam : entryParams) {
                      AvaticaProtocol.TypedValueBuilder parameter = new AvaticaProtocol.TypedValueBuilder();

                      try {
                          parameter.setValue(valueParam);
                      } catch (Exception ex) {
                          entry.error = ex;
                          break;
                      }

                      batchRequest.addParameterValue(parameter.build());
                  }

                  if (entry.error == null) {
                      executeRequest.addUpdateBatch(batchRequest.build());
                  }
              }

              try {
                  Common.WireMessage batchWireMessage = ProtocolRequests.sendMessage(remoteMeta.connectionState, executeRequest.build(), params, false);
                  Responses.ExecuteBatchResponse batchResponse = AvaticaProtocol.unwrap(AvaticaProtocol.EXECUTE_BATCH_RESPONSE, batchWireMessage);

                  return mapUpdateCounts(batchEntries, batchResponse.getUpdateCountsList());
              } finally {
                  if (statement == null && statementHandleId != -1) {
                      ProtocolRequests.closeStatement(remoteMeta.connectionState, statementHandleId);
                  }
              }
          } else {
              return new int[0];
          }
      }
  }

    /**
     * SQL to send plus the column metadata from TableRefResolver; the metadata is null in
     * passthrough mode and for NativeQuery.
     */
    static final class QueryPlan {
        public final String sql;
        public final HashMap<String, ColumnInfo> columnMetadata;

        public QueryPlan(String sql) {
            this(sql, null /*columnMetadata*/);
        }

        public QueryPlan(String sql, HashMap<String, ColumnInfo> columnMetadata) {
            this.sql = sql;
            this.columnMetadata = columnMetadata;
        }
    }
}
