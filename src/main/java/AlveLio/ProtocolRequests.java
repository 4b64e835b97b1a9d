/*
 * Builds Avatica protobuf request messages, sends them over HTTP and unwraps the wire responses,
 * and also rewrites parsed SQL trees for a Phoenix-style server. Every sendMessage overload
 * funnels into the six-argument form, which calls prepareRequest to run the request (with or
 * without RetryHandler) before any response is read. openConnection sends the open message and
 * then sets config.flavor through detectDatabaseProduct; useSchema later reads that flavor to
 * choose between SET SCHEMA and USE. toUpsertStatement, rewriteUpdate and resolveJoinCondition
 * share getColumns metadata and wrapToTimestamp, which turns date values into conversion function
 * calls.
 */
package AlveLio;

import org.apache.calcite.avatica.proto.Common;
import org.apache.calcite.avatica.proto.Responses;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class ProtocolRequests
{

  /**
   * Appends the simple name after '$', the binary-name separator for nested classes, so
   * "ExecuteRequest" becomes "org.apache.calcite.avatica.proto.Requests$ExecuteRequest".
   */
  public static String requestClassName(String name)
  {
    return "org.apache.calcite.avatica.proto.Requests$" + name;
  }

  /**
   * CodedOutputStream buffers its writes, so bytes written through the returned stream reach out
   * only after the caller flushes it.
   */
  public static CodedOutputStream wrapOutput(OutputStream out)
  {
    return CodedOutputStream.newInstance(out);
  }

  /**
   * Returns the protobuf package-qualified message type name from the descriptor, not the Java
   * class name.
   */
  public static String getTypeName(Message message)
  {
    return message.getDescriptorForType().getFullName();
  }

  /**
   * No session headers and syncOnRetry false; isQuery lands in the download parameter, so true
   * makes the response be parsed from a stream instead of from a byte array.
   */
  public static Common.WireMessage sendMessage(ConnectionConfig config, Message message, boolean isQuery)
      throws IOException, DriverException
  {
    return sendMessage(config, message, (Hashtable) null, isQuery, false);
  }
  
  /**
   * Same as the overload above, but passes syncOnRetry through to the request.
   */
  public static Common.WireMessage sendMessage(ConnectionConfig config, Message message, boolean isQuery, boolean syncOnRetry) 
  throws IOException, DriverException
  {
    return sendMessage(config, message, (Hashtable) null, isQuery, syncOnRetry);
  }

  /**
   * The query timeout defaults to 0 through the five-argument overload below.
   */
  public static Common.WireMessage sendMessage(ConnectionConfig config, Message message,
                                               Hashtable<String, String> connectionSessionHeaders, boolean download)
      throws IOException, DriverException
  {
    return sendMessage(config, message, connectionSessionHeaders, download, false);
  }
  
  /**
   * Keeps the caller's timeout and fixes syncOnRetry to false.
   */
  public static Common.WireMessage sendMessage(ConnectionConfig config, Message message,
                                               Hashtable<String, String> connectionSessionHeaders, boolean download, int queryTimeout)
    throws IOException, DriverException
  {
    return sendMessage(config, message, connectionSessionHeaders, download, false, queryTimeout);
  }

  /**
   * Passes a query timeout of 0, so the request gets setTimeout(0).
   */
  public static Common.WireMessage sendMessage(ConnectionConfig config, Message message,
                                               Hashtable<String, String> connectionSessionHeaders, boolean download, boolean syncOnRetry)
	      throws IOException, DriverException
	  {
    return sendMessage(config, message, connectionSessionHeaders, download, syncOnRetry, 0);
	  }
  
  /**
   * By the time prepareRequest returns, the request has already been executed, so only the
   * response parsing is left here.
   */
  public static Common.WireMessage sendMessage(ConnectionConfig config, Message message,
      Hashtable<String, String> connectionSessionHeaders, boolean download, boolean syncOnRetry, int queryTimeout)
throws IOException, DriverException 
{
    ProtobufHttpRequest request = prepareRequest(config, message, connectionSessionHeaders, download, syncOnRetry, queryTimeout);
    // In test-file mode a download response is first read fully into bytes, so both modes parse
    // from a byte array.
    if (config.useHttpTestFile) {
      byte[] bytes = download ? StringHelper
          .readAllBytes(request.getResponseStream()) :
          request.getResponseBytes();
      return AvaticaProtocol.fromBytes(AvaticaProtocol.WIRE_MESSAGE, bytes);
    }

    // streamed response only when downloading
    if (download) {
      return AvaticaProtocol.fromStream(AvaticaProtocol.WIRE_MESSAGE, request.getResponseStream());
    } else {
      return AvaticaProtocol.fromBytes(AvaticaProtocol.WIRE_MESSAGE, request.getResponseBytes());
    }
  }

/**
 * Wraps the message in a RequestPayload, configures the request, and runs it either through
 * RetryHandler or directly. Any exception from execution, IOException included, is routed through
 * ExceptionFactory.wrap. The executed request is returned so the caller can read its response.
 */
private static ProtobufHttpRequest prepareRequest(ConnectionConfig config, Message message, Hashtable<String, String> connectionSessionHeaders,
                                                    boolean download, boolean syncOnRetry, int queryTimeout)
      throws IOException, DriverException 
  {
      RequestPayload payload = new RequestPayload(message);
      ProtobufHttpRequest request = new ProtobufHttpRequest(payload.getData(), connectionSessionHeaders, download, syncOnRetry);
      request.setConfig(config);
      request.setTimeout(queryTimeout);
      try {
        // The retry choice is made on each call from the "EnableRetry" property, which defaults to
        // false.
        boolean enableRetry = isRetryEnabled(config.properties);
        if (enableRetry)
        {
          RetryHandler retryhandler = new RetryHandler(config.properties, request);
          retryhandler.execute(true);
        }
        else
        {
          request.execute();
        }
      } catch(Exception e) {
        throw ExceptionFactory.wrap(e);
      }
    return request;
  }

  /**
   * Returns the statement id the server assigns; callers pair it with closeStatement, as useSchema
   * does.
   */
  public static int createStatement(ConnectionConfig config)
      throws IOException, DriverException
  {
    AvaticaProtocol.CreateStatementBuilder message = new AvaticaProtocol.CreateStatementBuilder();
    message.setConnectionId(config.connectionId);
    Common.WireMessage wireMessage = sendMessage(config, message.build(), false);
    Responses.CreateStatementResponse response = AvaticaProtocol.unwrap(AvaticaProtocol.CREATE_STATEMENT_RESPONSE,
        wireMessage);
    return response.getStatementId();
  }

  /**
   * Sent without download, through the three-argument overload, with syncOnRetry false.
   */
  public static void closeStatement(ConnectionConfig config, int statementId)
      throws IOException, DriverException
  {
    AvaticaProtocol.CloseStatementBuilder message = new AvaticaProtocol.CloseStatementBuilder();
    message.setConnectionId(config.connectionId);
    message.setStatementId(statementId);
    sendMessage(config, message.build(), false);
  }

  /**
   * Cookies are loaded before the open message is sent. After the send, detectDatabaseProduct sets
   * config.flavor, which later statements such as useSchema depend on.
   */
  public static void openConnection(ConnectionConfig config)
      throws IOException, DriverException
  {
    AvaticaProtocol.OpenConnectionBuilder message = new AvaticaProtocol.OpenConnectionBuilder();
    message.setConnectionId(config.connectionId);
    
    if(config.persistCookies) {
      config.loadCookies();
    }

    // The namespace-mapping flag is sent only when schemas are enabled, and the remote-user flag
    // only when an impersonation user is set.
    if (config.enableSchemas)
      message.putInfo("phoenix.schema.isNamespaceMappingEnabled", 
          "true");
    
    if (!StringHelper.isEmpty(config.impersonationUser))
      message.putInfo("phoenix.queryserver.withRemoteUserExtractor", 
          "true");
    
    // Time and date formats are sent on every open, whatever the other settings are.
    message.putInfo("phoenix.query.timeFormat", 
        "HH:mm:ss.SSS");
    message.putInfo("phoenix.query.dateFormat", 
        "yyyy-MM-dd");
    
    /* add any manually defined connection settings */
    
    Enumeration<String> keys = StringHelper.keysOf(config.serverConfigurations);
    
    // Each entry of serverConfigurations is forwarded as an info property, after the fixed ones.
    while(keys.hasMoreElements()) {
      String key = keys.nextElement();
      message.putInfo(key, config.serverConfigurations.get(key));
    }

    sendMessage(config, message.build(), false);

    detectDatabaseProduct(config);
  }

  /**
   * Prefers "DatabaseProductName" and falls back to "__DatabaseProductName". An empty value or
   * "auto" makes it query the server; any other value is mapped directly, so "postgresql" gives
   * PostgreSQL and "MySQL" gives Phoenix.
   */
  private static void detectDatabaseProduct(ConnectionConfig config)
      throws IOException, DriverException
  {
    String productName = StringHelper.defaultIfEmpty(
        config.properties.getProperty("DatabaseProductName"),
        config.properties.getProperty("__DatabaseProductName"));

    if (StringHelper.isEmpty(productName) || StringHelper.equalsIgnoreCase(productName, "auto"))
    {
      // ask the server for the product name

      AvaticaProtocol.DatabasePropertyBuilder message = new AvaticaProtocol.DatabasePropertyBuilder();
      message.setConnectionId(config.connectionId);

      Common.WireMessage wireMessage;
      try {
        // Only DriverException is caught here; an IOException from the property request propagates
        // to openConnection's caller.
        wireMessage = sendMessage(config, message.build(), false);
      } catch (DriverException ex) {
        // log the failure and fall back to Phoenix mode
        DriverException cause = ErrorFactory.wrap(ex, 327683,
                ErrorCategory.DATA_SOURCE,
                "Failed to resolve the database product name. Please set the DatabaseProductName property explicitly. Details: {0}",
                StringHelper.getMessage(ex));
        config.properties.getLogger().log(1, LogCategory
                .GENERAL, StringHelper.getMessage(cause));

        config.properties.getLogger().log(1, LogCategory
                .GENERAL, "Switched to 'Phoenix' DB.");
        // toProductType(null) matches neither name and so yields Phoenix.
        config.flavor = toProductType((String) null);
        return;
      }

      Responses.DatabasePropertyResponse response = AvaticaProtocol.unwrap(AvaticaProtocol.DATABASE_PROPERTY_RESPONSE, wireMessage);

      // Scans every returned property. If none is named GET_DATABASE_PRODUCT_NAME, config.flavor
      // keeps its previous value; if several are, the last one wins.
      for (Responses.DatabasePropertyElement prop : response.getPropsList()) {
        if (StringHelper.equalsIgnoreCase(prop.getKey().getName(), "GET_DATABASE_PRODUCT_NAME")) {
          config.flavor = toProductType(prop.getValue().getStringValue());
        }
      }
    } else {
      config.flavor = toProductType(productName);
    }
  }

  /**
   * Goes through the three-argument overload, so syncOnRetry stays false.
   */
  public static void commit(ConnectionConfig config)
      throws IOException, DriverException
  {
    AvaticaProtocol.CommitBuilder message = new AvaticaProtocol.CommitBuilder();
    message.setConnectionId(config.connectionId);
    sendMessage(config, message.build(), false);
  }

  public static void rollback(ConnectionConfig config)
      throws IOException, DriverException
  {
    AvaticaProtocol.RollbackBuilder message = new AvaticaProtocol.RollbackBuilder();
    message.setConnectionId(config.connectionId);
    // Rollback and close pass true for syncOnRetry, unlike commit.
    sendMessage(config, message.build(), false, true);
  }

  /**
   * Like rollback, passes syncOnRetry true through the four-argument overload.
   */
  public static void closeConnection(ConnectionConfig config)
      throws IOException, DriverException
  {
    AvaticaProtocol.CloseConnectionBuilder message = new AvaticaProtocol.CloseConnectionBuilder();
    message.setConnectionId(config.connectionId);
    sendMessage(config, message.build(), false, true);
  }

  /**
   * Defaults the query timeout to 0.
   */
  public static Responses.ExecuteResponse executeStatement(ConnectionConfig config, String sql, Hashtable<String, String> sessionHeaders,
                                                           int statementId) throws IOException, DriverException
  {
    return executeStatement(config, sql, sessionHeaders, statementId, 0);
  }
  
  /**
   * Sends a prepare-and-execute request without download and unwraps the reply as an
   * ExecuteResponse.
   */
  public static Responses.ExecuteResponse executeStatement(ConnectionConfig config, String sql, Hashtable<String, String> sessionHeaders,
      int statementId, int queryTimeout)
      throws IOException, DriverException
{
    Common.WireMessage message = sendMessage(config, buildExecuteRequest(config, sql, statementId).build(), sessionHeaders, false, queryTimeout);
    return AvaticaProtocol.unwrap(
        AvaticaProtocol.EXECUTE_RESPONSE, message);
}

  public static void useSchema(ConnectionConfig config)
      throws DriverException, IOException
  {
    // The statement is created before the schema lookup, and it is closed in finally, also when
    // the schema is missing or the switch fails.
    int statementId = createStatement(config);

    try {
      // A null result throws below; the finally block still closes the statement.
      SchemaInfo schema = SchemaResolver.findSchema(
          config.properties, config.properties.getCatalog(),
          config.schema);

      if (schema == null)
        throw ErrorFactory.create(
            327683,
            ErrorCategory.DATA_SOURCE,
            "Could not find schema '{0}'. " +
                "Try listing the available schemas by temporarily excluding the Schema connection property.",
            new Object[]{config.schema});

      /* prefer the internal name, else the schema name */
      String internalSchemaName = StringHelper.defaultIfEmpty(
          schema.getProperty("other:internalName"),
          schema.getName());

      // Case sensitivity only changes the quoting around the {0} placeholder. For a non-PostgreSQL
      // flavor with sensitivity on, the template is USE "{0}"; with it off, the name is inserted
      // bare.
      boolean caseSensitive = isCaseSensitive(config.properties);

      String sql = null;
      if(config.flavor == ConnectionConfig.Flavor.PostgreSQL)
      {
        sql = "SET SCHEMA " + (caseSensitive ? "'{0}'" : "{0}");
      }
      else
      {
        sql = "USE " + (caseSensitive ? "\"{0}\"" : "{0}");
      }

      // sessionHeaders is null here, and the execute uses the default timeout of 0.
      executeStatement(config, StringHelper.format(sql, internalSchemaName), null,
          statementId);
    } finally {
      /* release resource */
      try {
        // Close failures are swallowed, so they cannot replace an exception from the try block or
        // fail a successful switch.
        closeStatement(config, statementId);
      } catch (Exception e) {}
    }
  }

  /**
   * The frame size comes from config.pageSize. "maxrows" is parsed with a default of -1, and only
   * values of 0 or more set a limit: "500" gives setMaxRowCount(500), and a missing property
   * leaves the row count unset.
   */
  private static AvaticaProtocol.PrepareAndExecuteBuilder buildExecuteRequest(
      ConnectionConfig config, String sql, int statementId)
      throws DriverException
  {
    AvaticaProtocol.PrepareAndExecuteBuilder builder = new AvaticaProtocol.PrepareAndExecuteBuilder();
    builder.setConnectionId(config.connectionId);
    builder.setStatementId(statementId);
    builder.setSql(sql);
    builder.setFrameMaxSize(config.pageSize);

    /* set max returned rows */
    long maxRows = StringHelper.parseLong(config.properties.getProperty("maxrows"), -1L);

    if (maxRows > -1L)
      builder.setMaxRowCount(maxRows);

    return builder;
  }

  /**
   * Sends with download true, so the response is parsed from a stream. The wrapped bytes are
   * parsed directly as a FetchResponse, and only its frame is returned.
   */
  public static Common.Frame fetchFrame(ConnectionConfig config, Hashtable<String, String> sessionHeaders, int statementId)
      throws IOException, DriverException 
  {
    AvaticaProtocol.FetchBuilder fetch = new AvaticaProtocol.FetchBuilder();
    fetch.setConnectionId(config.connectionId);
    fetch.setStatementId(statementId);
    fetch.setFrameMaxSize(config.pageSize);

    ByteString returnBytes = sendMessage(config, fetch.build(), sessionHeaders, true).getWrappedMessage();

    return Responses.FetchResponse
        .parser().parseFrom(returnBytes).getFrame();
  }

  /**
   * Convert an insert or update statement to a Phoenix specific upsert statement
   *
   * @param connection Connection
   * @param statement  statement to be converted
   * @return Phoenix specific upsert tree
   */
  public static DmlStatement toUpsertStatement(BaseConnection connection,
                                                 DmlStatement statement) throws DriverException
  {
    // Set columns and keys in statement
    NodeList existingColumns = statement.getColumns();

    // set the columns involved in the new Phoenix upsert statement
    NodeList upsertColumns = new NodeList();

    // Both branches below share the target table. An insert with an explicit column list matches
    // neither branch and keeps its own columns.
    UpsertStatement result =
        new UpsertStatement(connection.getBindContext());

    result.setTable(statement.getTable());

    // With no column list, names come from table metadata by position and are paired with the
    // values of the first row only. Values beyond the metadata column count are dropped: for
    // columns (ID, NAME) and row (1, 'a'), the refs become ID=1 and NAME='a'.
    if (existingColumns.size() == 0)
    {
      /* no column list given: take the column names from the table metadata */

      NodeList rows = ((InsertStatement) statement).getRows();

      final ColumnInfo[] cached = getColumns(connection, statement.getTable(), true);

      if (rows.size() > 0)
      {
        int i = 0;
        for (Expression value : (Expression[]) rows.get(0))
        {
          if (i < cached.length)
            existingColumns.add(new ColumnRef(cached[i++].getName(), value));
        }
      }
    }
    else if (statement instanceof UpdateStatement)
    {
      /* update: rewritten as upsert ... select with all key columns first */

      final ColumnInfo[] cachedColumns = getColumns(connection, statement.getTable(), true);

      // The select list and upsertColumns both start with the key columns in metadata order, so
      // select items and upsert columns line up by position. For key ID, UPDATE T SET NAME='x'
      // WHERE c becomes UPSERT INTO T (ID, NAME) SELECT ID, 'x' FROM T WHERE c.
      NodeList selectList = toUpsertColumns(cachedColumns);

      HashMap<ColumnExpression, ColumnInfo> columnMetadata = mapColumnsToMetadata(existingColumns, cachedColumns);

      for (ColumnExpression column : (NodeList<ColumnExpression>) selectList)
        upsertColumns.add(column);

      for (ColumnExpression column : (NodeList<ColumnExpression>) existingColumns)
      {

        //we use the meta info from the desired column that we want to update
        ColumnInfo col2Update = columnMetadata.get(column);

        // col2Update is null for a column missing from metadata. Such a column is not rejected as
        // a key and is treated as non-date.
        if (col2Update != null && col2Update.isKey())
          throw ErrorFactory.create(
              393220,
              ErrorCategory.SQL,
              "Key '{0}' cannot be updated.",
              new Object[]{col2Update.getName()});

        // Date-typed targets are wrapped in a TO_DATE, TO_TIME or TO_TIMESTAMP call; other values
        // become constant literals of the expression's value.
        if (col2Update != null && isDateType(col2Update.getType()))
          selectList.add(wrapToTimestamp(col2Update, column.getExpression()));
        else
          selectList.add(new ConstantExpression(new Literal(column.getExpression().getValue())));

        upsertColumns.add(column);
      }

      SelectStatement update =
          new SelectStatement(connection.getBindContext());

      update.setSelectList(selectList);
      update.setWhere(statement.getWhere());
      update.setFrom(statement.getTable());

      result.setSelect(update);
    }

    // upsertColumns stays empty on the insert paths, so those keep the statement's own or
    // metadata-filled column list.
    result.setColumns(upsertColumns.size() == 0 ? existingColumns : upsertColumns);

    return result;
  }

  /**
   * Matches names ignoring case and takes the first matching metadata column. Unmatched
   * expressions are stored with a null value, so lookups give null for them just as for absent
   * keys.
   */
  private static HashMap<ColumnExpression, ColumnInfo> mapColumnsToMetadata(NodeList<ColumnExpression> columns,
                                                              ColumnInfo[] cachedColumns)
  {
    // Find matching keys in cached columns
    HashMap<ColumnExpression, ColumnInfo> map = new HashMap<ColumnExpression, ColumnInfo>();

    for (ColumnExpression key : columns)
    {
      boolean found = false;

      for (ColumnInfo col : cachedColumns)
      {
        if(StringHelper.equalsIgnoreCase(key.getName(),col.getName()))
        {
          found = true;
          map.put(key, col);
          break;
        }
      }

      if (!found)
        map.put(key, null);
    }

    return map;
  }

  /**
   * Keeps the key columns in their input order.
   */
  public static NodeList<ColumnInfo> keyColumns(ColumnInfo[] columns)
  {
    NodeList<ColumnInfo> result = new NodeList<>();

    for (ColumnInfo column : columns)
      if (column.isKey())
        result.add(column);

    return result;
  }

  /**
   * Ends in a throw on both paths. A message that is empty while the stack trace mentions
   * NoSuchConnectionException is promoted to that name, and any message containing it raises a
   * connection error without logging. Otherwise the joined stack trace is logged when properties
   * exist, and a server error is thrown with code 0 and the server's SQL state and error code as
   * properties.
   */
  public static void throwServerError(ConnectionConfig
                                                 config,
                                             AvaticaProtocol.ServerError err)
      throws DriverException
  {
    StringBuilder sb = new StringBuilder();

    int code = err.getErrorCode();
    String message = err.getErrorMessage();

    for (int i = 0; i < err.getStackTraceCount(); i++)
    {
      sb.append(err.getStackTrace(i)).append("\n");
    }

    /* without a message, take the exception name from the stack trace */
    if (StringHelper.isEmpty(message) && sb.indexOf("NoSuchConnectionException") != -1)
    {
      message = "NoSuchConnectionException";
    }

    if (StringHelper.contains(message, "NoSuchConnectionException", true))
    {
      throw ExceptionFactory.connectionError(
          new ErrorInfo(message));
    }

    /* log the server stack trace */
    if (config.properties != null)
    {
      config.properties.getLogger().log(1, LogCategory.GENERAL, sb.toString());
    }

    String sqlState = err.getSqlState();

    throw ExceptionFactory.serverError(new ErrorInfo
        .Builder()
        .category(ErrorCategory.DATA_SOURCE)
        .code(0)
        .message(message)
        .property("exception.server_sqlstate", sqlState)
        .property("exception.code", StringHelper.fromLong(code))
        .build(), null);
  }


  /**
   * default2Empty picks the direction. ("ApachePhoenix", true) gives ""; ("", false) gives
   * "ApachePhoenix"; ("sales", true) looks the schema up and returns its internal name or its
   * name, or throws if it is missing; ("sales", false) is returned unchanged.
   */
  public static String resolveSchemaName(
      BaseConnection connection,
      String name,
      boolean default2Empty) throws DriverException
  {
    if (StringHelper.equalsIgnoreCase(name, "ApachePhoenix") && default2Empty)
    {
      return "";
    }

    if (StringHelper.equalsIgnoreCase(name, "") && !default2Empty)
    {
      return "ApachePhoenix";
    }

    if (!StringHelper.isEmpty(name) && default2Empty)
    {
      SchemaInfo schema = SchemaResolver
          .findSchema(connection, connection.getCatalog(), name);

      if (null == schema)
      {
        throw ErrorFactory.create(
            393220,
            ErrorCategory.METADATA,
            "Schema '{0}' does not exist.", new Object[]{name});
      }
      else
      {
        // Returns the internal name, which may differ from the user-visible one, else the name.
        return StringHelper.defaultIfEmpty(schema.getProperty("other:internalname"), schema.getName());
      }
    }

    return name;
  }

  /**
   * Keys are upper-cased column names and values are the server ordinals. Names differing only in
   * case collapse, and the later column wins.
   */
  public static HashMap<String, Integer> columnIndexMap(Common.Signature signature)
  {
    HashMap<String, Integer> map = new HashMap<>();

    for (Common.ColumnMetaData column : signature.getColumnsList())
    {
      int index = column.getOrdinal();
      map.put(column.getColumnName().toUpperCase(), index);
    }

    return map;
  }

  public static ColumnList buildColumnList(BaseConnection connection,
                                                               TableRef ref)
      throws DriverException
  {
    return new ColumnList(getColumns(connection, ref, false));
  }

  /**
   * An empty table schema falls back to the connection schema, then to "ApachePhoenix". With
   * handleException true, any failure becomes the generic upsert-conversion error; otherwise the
   * original exception is wrapped.
   */
  public static ColumnInfo[] getColumns(BaseConnection connection,
                                                 TableRef ref, boolean handleException)
      throws DriverException
  {
    String schema = ref.getSchema();

    if (StringHelper.isEmpty(schema))
    {
      schema = StringHelper.isEmpty(connection.getSchema()) ? "ApachePhoenix" : connection.getSchema();
    }

    try
    {
      return connection.getColumns(connection.getCatalog(), schema, ref.getName());
    } catch (Exception ex)
    {
      if (handleException)
      {
        throw ErrorFactory.create(
            393220,
            ErrorCategory.SQL,
            "Conversion of insert/update statement to upsert failed.",
            new Object[0]);
      } else
      {
        throw ExceptionFactory.wrap(ex);
      }
    }
  }

  /**
   * Return all keys in a list of columns as column references.
   *
   * @param columns column list
   * @return a key list
   */
  private static NodeList<ColumnExpression>
  toUpsertColumns(ColumnInfo[] columns)
  {
    // Builds plain ColumnRefs for the key columns only, in metadata order, for the update's select
    // list.
    NodeList<ColumnExpression> result = new NodeList<>();

    for (ColumnInfo column : columns)
      if (column.isKey())
        // add the key to column to upsert statement
        result.add(new ColumnRef(column.getName()));

    return result;
  }

  /**
   * A constant literal whose formatted value is non-null is parsed as a DateTimeValue and replaced
   * in place with a DATETIME value in ISO form. The field is then wrapped by column type: DATE
   * gives TO_DATE, TIME gives TO_TIME, and every other type, non-date types included, gives
   * TO_TIMESTAMP.
   */
  public static FunctionCall wrapToTimestamp(ColumnInfo column, Expression field) throws DriverException
  {
    /* handle value conversion to ISO 8601 timestamp */

    if (field instanceof Literal && field.isConstant())
    {
      String value = field.getValue().format((String) null);

      if (value != null)
      {
        String isoDatetime = DateTimeValue.parse(value).toString();

        ((Literal) field).setValue(new SqlValue(ValueKind.DATETIME, isoDatetime));
      }
    }

    NodeList<Expression> param = new NodeList<>();
    param.add(field);

    String fct = "TO_TIMESTAMP";

    if (column.getType() == java.sql.Types.DATE)
      fct = "TO_DATE";
    else if (column.getType() == java.sql.Types.TIME)
      fct = "TO_TIME";

    return new FunctionCall(
        fct, param);
  }

  public static ArrayExpression wrapArrayValues(ColumnInfo
                                                      column, Expression array) throws DriverException
  {
    NodeList<Expression> result = new NodeList<>();

    // Input that is not an ArrayExpression yields an empty ArrayExpression.
    if (array instanceof ArrayExpression)
    {
      Expression[] items = ((ArrayExpression) array).getItems();

      for (Expression item : items)
      {
        result.add(wrapToTimestamp(column, item));
      }
    }

    return new ArrayExpression(result.toArray(new Expression[0]));
  }

  public static QueryNode rewriteUpdate(
      ColumnInfo column, QueryNode parsedUpdate, ColumnList columnMap)
      throws DriverException
  {
    // When either argument is null, parsedUpdate is returned unchanged.
    if (parsedUpdate != null && columnMap != null)
    {
      /* rewrite upsert filters for date/time types */

      SelectStatement sources =
          parsedUpdate.getSource();

      NodeList<ColumnExpression> filters = sources.getItems();

      NodeList repl = new NodeList<>();

      // Only ColumnRef items can be cast; other source items are kept as they are.
      for (ColumnExpression filter : filters)
      {
        if (filter instanceof ColumnRef)
        {
          ColumnInfo filterColumn = columnMap.find(filter.getName());

          // needsTypeCast is false when the filter's column is not found, so unknown columns are
          // kept. With a TIMESTAMP target and a VARCHAR filter column, the filter becomes
          // TO_TIMESTAMP(filter).
          if (needsTypeCast(column, filterColumn))
          {
            repl.add(wrapToTimestamp(column, filter));
          }
          else
          {
            repl.add(filter);
          }
        }
        else
          repl.add(filter);
      }

      sources.setItems(repl);
    }

    return parsedUpdate;
  }

  /**
   * On the LEFT side, the left column is wrapped using the right side's metadata; on the RIGHT
   * side, the right operand is wrapped using the left side's metadata. The operand is returned
   * bare when the metadata is missing, and any other side yields null.
   */
  public static Expression resolveJoinCondition(TableRefResolver.JoinResolution
                                                      resolution) throws DriverException
  {
    if (resolution.side == TableRefResolver.JoinSide.LEFT)
    {
      /* datetime operand value has to be rewritten */
      if (resolution.rightMeta != null && resolution.leftColumn != null)
        return wrapToTimestamp(resolution.rightMeta, resolution.leftColumn);
      else
        return resolution.leftColumn;
    }
    else if (resolution.side == TableRefResolver.JoinSide.RIGHT)
    {
      /* datetime operand value has to be rewritten */
      if (resolution.leftMeta != null && resolution.right != null)
        return wrapToTimestamp(resolution.leftMeta, resolution.right);
      else
        return resolution.right;
    }

    return null;
  }

  private static boolean needsTypeCast(ColumnInfo target, ColumnInfo
      comp)
  {
    // True only for a date-typed target and a known comparison column of a different type, for
    // example TIMESTAMP against DATE.
    return isDateType(target.getType()) &&
        comp != null &&
        target.getType() != comp.getType();
  }

  public static boolean isDateType(int
                                           typeID)
  {

    return typeID == java.sql.Types.TIME
        ||
        typeID == java.sql.Types.DATE
        ||
        typeID == java.sql.Types.TIMESTAMP;
  }

  /**
   * Check whether this type code is not one of the numeric JDBC types
   *
   * @param typeID type id
   * @return false for numeric types, true otherwise
   */
  public static boolean isNonNumericType(int typeID)
  {
    // Only these eight codes count as numeric, so REAL or BIT, for example, return true.
    return (typeID != java.sql.Types.INTEGER
        &&
        typeID != java.sql.Types.DECIMAL
        &&
        typeID != java.sql.Types.DOUBLE
        &&
        typeID != java.sql.Types.BIGINT
        &&
        typeID != java.sql.Types.FLOAT
        &&
        typeID != java.sql.Types.SMALLINT
        &&
        typeID != java.sql.Types.TINYINT &&
        typeID != java.sql.Types.NUMERIC);
  }

  public static boolean isDmlOperation(StatementType command)
  {
    // SELECT and every other kind return false.
    return command == StatementType.INSERT
        ||
        command == StatementType.UPSERT
        ||
        command == StatementType.UPDATE
        ||
        command == StatementType.DELETE;
  }

  public static boolean containsIgnoreCase(String[] list, String
      value)
  {
    for (String item : list)
    {
      // Comparison ignores case, so {"Id"} matches "ID".
      if (StringHelper.equalsIgnoreCase(item, value))
      {
        return true;
      }
    }

    return false;
  }

  public static int sqlTypeCode(String type)
  {
    if(StringHelper.isEmpty(type))
    {
      return -99; //non-standard type code
    }

    // Array types map to their element type's code, so "VARCHAR ARRAY" is looked up as "VARCHAR".
    if(type.endsWith(" ARRAY"))
      type = type.
        substring(0,type.length()- " ARRAY".length());

    return SqlTypeNames.toTypeCode(type);
  }
  
  public static boolean isRetryEnabled(BaseConnection connection)
  {
    // Retry is off unless "EnableRetry" is set true.
    return connection.getBooleanProperty("EnableRetry", false);
  }

  public static ConnectionConfig.Flavor toProductType(String productName)
  {
    // Names are compared ignoring case, so "postgresql" gives PostgreSQL; null or any other name
    // gives Phoenix.
    if (StringHelper.equalsIgnoreCase(productName, "Phoenix"))
      return ConnectionConfig.Flavor.Phoenix;
    else if (StringHelper.equalsIgnoreCase(productName, "PostgreSQL"))
      return ConnectionConfig.Flavor.PostgreSQL;

    /* default to phoenix */
    return ConnectionConfig.Flavor.Phoenix;
  }

  public static boolean isCaseSensitive(BaseConnection
                                                 properties)
  {
    // "EnableCaseSensitivity" defaults to false; useSchema uses the result to decide whether to
    // quote the schema name.
    return StringHelper.parseBoolean(
        properties.getProperty("EnableCaseSensitivity"),
        false);
  }
}
