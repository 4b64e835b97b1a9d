/*
 * Wraps the Avatica protobuf classes for a client. Each nested builder fills one generated
 * protobuf builder through setters and returns the built message. The shared parsers with
 * fromBytes, fromStream and unwrap decode replies, and ServerError recognizes an ErrorResponse
 * inside a WireMessage. TypedValueBuilder and UpdateBatchBuilder make parts that
 * ExecuteRequestBuilder and ExecuteBatchRequestBuilder take, and ConnectionPropertiesBuilder makes
 * the part ConnectionSyncRequestBuilder takes. Since a builder keeps its values, building again
 * returns a message with everything set so far.
 */
package AlveLio;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import org.apache.calcite.avatica.proto.Common;
import org.apache.calcite.avatica.proto.Requests;
import org.apache.calcite.avatica.proto.Responses;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request builders and response parsers of the Avatica protobuf protocol, over avatica-core's
 * generated classes.
 */
public class AvaticaProtocol
{
  /**
   * One parser per reply type the client decodes; pass it to fromBytes, fromStream or unwrap with
   * the type the reply is known to hold.
   */
  public static final Parser<Common.WireMessage> WIRE_MESSAGE = Common.WireMessage.parser();
  public static final Parser<Responses.CreateStatementResponse> CREATE_STATEMENT_RESPONSE = Responses.CreateStatementResponse.parser();
  public static final Parser<Responses.DatabasePropertyResponse> DATABASE_PROPERTY_RESPONSE = Responses.DatabasePropertyResponse.parser();
  public static final Parser<Responses.ExecuteResponse> EXECUTE_RESPONSE = Responses.ExecuteResponse.parser();
  public static final Parser<Responses.PrepareResponse> PREPARE_RESPONSE = Responses.PrepareResponse.parser();
  public static final Parser<Responses.ExecuteBatchResponse> EXECUTE_BATCH_RESPONSE = Responses.ExecuteBatchResponse.parser();
  public static final Parser<Responses.ResultSetResponse> RESULT_SET_RESPONSE = Responses.ResultSetResponse.parser();

  /**
   * Decodes the whole array as one message; malformed bytes raise InvalidProtocolBufferException,
   * which is an IOException.
   */
  public static <T> T fromBytes(Parser<T> parser, byte[] bytes) throws IOException
  {
    return parser.parseFrom(bytes);
  }

  /**
   * Reads the stream to its end as one message, so the stream must hold exactly one message and
   * nothing after it.
   */
  public static <T> T fromStream(Parser<T> parser, InputStream in) throws IOException
  {
    return parser.parseFrom(in);
  }

  /** Parses the message a WireMessage wraps. */
  public static <T> T unwrap(Parser<T> parser, Common.WireMessage wire) throws InvalidProtocolBufferException
  {
    // The wrapper names the payload's type, but nothing here checks that name, so the caller must
    // pass the parser that matches it.
    return parser.parseFrom(wire.getWrappedMessage());
  }

  public static class CreateStatementBuilder
  {
    /**
     * Each builder instance owns its generated builder, so one instance builds one kind of
     * request; setting a field again replaces the earlier value.
     */
    private final Requests.CreateStatementRequest.Builder b = Requests.CreateStatementRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public Message build() { return b.build(); }
  }

  public static class CloseStatementBuilder
  {
    private final Requests.CloseStatementRequest.Builder b = Requests.CloseStatementRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    /**
     * A statement is identified by its connection id together with this statement id, so both must
     * be set.
     */
    public void setStatementId(int id) { b.setStatementId(id); }
    public Message build() { return b.build(); }
  }

  public static class OpenConnectionBuilder
  {
    private final Requests.OpenConnectionRequest.Builder b = Requests.OpenConnectionRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    /**
     * Each call adds one entry to the request's info map; a repeated key replaces the earlier
     * value.
     */
    public void putInfo(String key, String value) { b.putInfo(key, value); }
    public Message build() { return b.build(); }
  }

  public static class DatabasePropertyBuilder
  {
    private final Requests.DatabasePropertyRequest.Builder b = Requests.DatabasePropertyRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public Message build() { return b.build(); }
  }

  public static class CommitBuilder
  {
    private final Requests.CommitRequest.Builder b = Requests.CommitRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public Message build() { return b.build(); }
  }

  public static class RollbackBuilder
  {
    private final Requests.RollbackRequest.Builder b = Requests.RollbackRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public Message build() { return b.build(); }
  }

  public static class CloseConnectionBuilder
  {
    private final Requests.CloseConnectionRequest.Builder b = Requests.CloseConnectionRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public Message build() { return b.build(); }
  }

  public static class PrepareAndExecuteBuilder
  {
    private final Requests.PrepareAndExecuteRequest.Builder b = Requests.PrepareAndExecuteRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public void setStatementId(int id) { b.setStatementId(id); }
    public void setSql(String sql) { b.setSql(sql); }
    /**
     * Sets the protocol's first-frame limit, which bounds only the rows returned with this reply;
     * FetchBuilder sets the frame size of each later fetch.
     */
    public void setFrameMaxSize(int size) { b.setFirstFrameMaxSize(size); }
    /**
     * Caps the total rows the statement may return.
     */
    public void setMaxRowCount(long max) { b.setMaxRowCount(max); }
    public Message build() { return b.build(); }
  }

  public static class FetchBuilder
  {
    private final Requests.FetchRequest.Builder b = Requests.FetchRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public void setStatementId(int id) { b.setStatementId(id); }
    public void setFrameMaxSize(int size) { b.setFrameMaxSize(size); }
    public Message build() { return b.build(); }
  }

  public static class PrepareRequestBuilder
  {
    private final Requests.PrepareRequest.Builder b = Requests.PrepareRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public void setSql(String sql) { b.setSql(sql); }
    public void setMaxRowCount(long max) { b.setMaxRowCount(max); }
    public Message build() { return b.build(); }
  }

  /** The server reads parameter values only when the has-values flag is set, so adding one sets it. */
  public static class ExecuteRequestBuilder
  {
    private final Requests.ExecuteRequest.Builder b = Requests.ExecuteRequest.newBuilder();
    public void setStatementHandle(Common.StatementHandle h) { b.setStatementHandle(h); }
    public void setFirstFrameMaxSize(int size) { b.setFirstFrameMaxSize(size); }
    /**
     * Values are appended in call order, so they must be added in parameter position order.
     */
    public void addParameterValue(Common.TypedValue v) { b.addParameterValues(v).setHasParameterValues(true); }
    public Message build() { return b.build(); }
  }

  /** Encodes a bound value by its Java type: null, text, whole number, boolean, decimal or bytes. */
  public static class TypedValueBuilder
  {
    private final Common.TypedValue.Builder b = Common.TypedValue.newBuilder();

    public void setValue(ParameterValue param)
    {
      // A null ParameterValue and a ParameterValue holding null both encode as a NULL value.
      Object v = param == null ? null : param.getValue();
      // The checks run in order: Integer, Short and Byte widen to LONG, so Short 7 becomes 7L, and
      // Float widens to DOUBLE, so 0.1f becomes 0.10000000149011612. Byte arrays are copied into a
      // ByteString, so later changes to the array do not reach the message. Any other type, such
      // as a BigDecimal 1.50, falls through to STRING through toString, giving "1.50".
      if (v == null)
        b.setType(Common.Rep.NULL).setNull(true);
      else if (v instanceof Boolean)
        b.setType(Common.Rep.BOOLEAN).setBoolValue((Boolean) v);
      else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
        b.setType(Common.Rep.LONG).setNumberValue(((Number) v).longValue());
      else if (v instanceof Double || v instanceof Float)
        b.setType(Common.Rep.DOUBLE).setDoubleValue(((Number) v).doubleValue());
      else if (v instanceof byte[])
        b.setType(Common.Rep.BYTE_STRING).setBytesValue(com.google.protobuf.ByteString.copyFrom((byte[]) v));
      else
        b.setType(Common.Rep.STRING).setStringValue(v.toString());
    }

    public Common.TypedValue build() { return b.build(); }
  }

  public static class SchemasRequestBuilder
  {
    private final Requests.SchemasRequest.Builder b = Requests.SchemasRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public Message build() { return b.build(); }
  }

  public static class ConnectionPropertiesBuilder
  {
    private final Common.ConnectionProperties.Builder b = Common.ConnectionProperties.newBuilder();
    public void setAutoCommit(boolean v) { b.setAutoCommit(v); }
    public void setDirty(boolean v) { b.setIsDirty(v); }
    /**
     * Like the has-flags the pattern setters below set, this marks autoCommit as carrying a value;
     * setAutoCommit does not set it, so callers set both.
     */
    public void setHasAutoCommit(boolean v) { b.setHasAutoCommit(v); }
    public Common.ConnectionProperties build() { return b.build(); }
  }

  public static class ConnectionSyncRequestBuilder
  {
    private final Requests.ConnectionSyncRequest.Builder b = Requests.ConnectionSyncRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    /**
     * Takes the properties built by ConnectionPropertiesBuilder.
     */
    public void setConnectionProperties(Common.ConnectionProperties p) { b.setConnProps(p); }
    public Message build() { return b.build(); }
  }

  public static class PrepareAndExecuteBatchRequestBuilder
  {
    private final Requests.PrepareAndExecuteBatchRequest.Builder b = Requests.PrepareAndExecuteBatchRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public void setStatementId(int id) { b.setStatementId(id); }
    /**
     * Each call appends one SQL string, so call order is the order of the batch.
     */
    public void addSqlCommand(String sql) { b.addSqlCommands(sql); }
    public Message build() { return b.build(); }
  }

  public static class ExecuteBatchRequestBuilder
  {
    private final Requests.ExecuteBatchRequest.Builder b = Requests.ExecuteBatchRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public void setStatementId(int id) { b.setStatementId(id); }
    /**
     * Each UpdateBatch holds one row of parameter values, built with UpdateBatchBuilder.
     */
    public void addUpdateBatch(Requests.UpdateBatch u) { b.addUpdates(u); }
    public Message build() { return b.build(); }
  }

  public static class UpdateBatchBuilder
  {
    private final Requests.UpdateBatch.Builder b = Requests.UpdateBatch.newBuilder();
    /**
     * Values are appended in parameter order; one builder makes one row.
     */
    public void addParameterValue(Common.TypedValue v) { b.addParameterValues(v); }
    public Requests.UpdateBatch build() { return b.build(); }
  }

  public static class ColumnsRequest
  {
    private final Requests.ColumnsRequest.Builder b = Requests.ColumnsRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    /**
     * Each pattern setter also sets its has-flag, so a pattern that is never set stays absent
     * instead of being sent as an empty string.
     */
    public void setTableName(String name) { b.setTableNamePattern(name).setHasTableNamePattern(true); }
    public void setSchemaPattern(String p) { b.setSchemaPattern(p).setHasSchemaPattern(true); }
    public Message build() { return b.build(); }
  }

  public static class TablesRequest
  {
    private final Requests.TablesRequest.Builder b = Requests.TablesRequest.newBuilder();
    public void setConnectionId(String id) { b.setConnectionId(id); }
    public void setSchemaPattern(String p) { b.setSchemaPattern(p).setHasSchemaPattern(true); }
    /**
     * Each call appends one table type and marks the list as present; with no call the list stays
     * absent.
     */
    public void addType(String type) { b.addTypeList(type).setHasTypeList(true); }
    public Message build() { return b.build(); }
  }

  /** An ErrorResponse the server sent wrapped in a WireMessage; not valid when the bytes hold none. */
  public static class ServerError
  {
    private final Responses.ErrorResponse err;

    private ServerError(Responses.ErrorResponse err) { this.err = err; }

    /**
     * Never returns null: bytes that are not a WireMessage, or a wrapper holding another type,
     * give a ServerError whose isValid is false.
     */
    public static ServerError parse(byte[] bytes)
    {
      try {
        Common.WireMessage wire = Common.WireMessage.parseFrom(bytes);
        // The type name is matched by its suffix, so a fully qualified name ending in
        // ErrorResponse matches.
        if (wire.getName().endsWith("ErrorResponse"))
          return new ServerError(Responses.ErrorResponse.parseFrom(wire.getWrappedMessage()));
      } catch (IOException e) {
        // not a protobuf reply
      }
      // Reached when parsing fails or when the wrapped type is not an error.
      return new ServerError(null);
    }

    public boolean isValid() { return err != null; }
    /**
     * These getters read err directly, so they need isValid to be true; otherwise they throw
     * NullPointerException.
     */
    public int getErrorCode() { return err.getErrorCode(); }
    public String getErrorMessage() { return err.getErrorMessage(); }
    public String getSqlState() { return err.getSqlState(); }
    public int getStackTraceCount() { return err.getExceptionsCount(); }
    /**
     * i runs from 0 to getStackTraceCount() - 1, and each entry is one string from the reply's
     * exceptions list.
     */
    public String getStackTrace(int i) { return err.getExceptions(i); }
  }
}
