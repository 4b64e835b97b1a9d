/*
 * Fetches the server's table list over Avatica and turns each row of the response's first frame
 * into a TableInfo. Fields are looked up by column name through the signature's index map. Call
 * run before getItems or toArray. run only appends to items, so running it twice lists each table
 * twice.
 */
package AlveLio;

import org.apache.calcite.avatica.proto.Common;
import org.apache.calcite.avatica.proto.Responses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the server's tables of a schema ("ApachePhoenix" stands for tables without schema) and
 * of the given types.
 */
public class TableListRequest implements ItemCollection<TableInfo>
{
  private final BaseConnection connection;
  private final ConnectionConfig config;
  private final String schemaPattern;
  private final String[] types;
  private final List<TableInfo> items = new ArrayList<>();

  public TableListRequest(BaseConnection connection, ConnectionConfig config, String schemaPattern, String[] types)
  {
    this.connection = connection;
    this.config = config;
    this.schemaPattern = schemaPattern;
    this.types = types;
  }

  public TableListRequest run() throws Exception
  {
    AvaticaProtocol.TablesRequest request = new AvaticaProtocol.TablesRequest();
    request.setConnectionId(config.connectionId);
    if (schemaPattern != null)
      request.setSchemaPattern(ProtocolRequests.resolveSchemaName(connection, schemaPattern, true));
    // types must not be null, because the loop dereferences it; an empty array adds no types to
    // the request.
    for (String type : types)
      request.addType(type);
    Responses.ResultSetResponse response = AvaticaProtocol.unwrap(AvaticaProtocol.RESULT_SET_RESPONSE,
        ProtocolRequests.sendMessage(config, request.build(), false));
    HashMap<String, Integer> names = ProtocolRequests.columnIndexMap(response.getSignature());
    for (Common.Row row : response.getFirstFrame().getRowsList()) {
      String name = RowReader.getString(row, names.get("TABLE_NAME"));
      List<String> options = new ArrayList<>();
      options.add("other:internalname");
      options.add(name);
      options.add("other:isCaseSensitive");
      // This is false whenever the connection is not case sensitive. Otherwise, for Phoenix a name
      // counts as case sensitive when it differs from its upper-case form, so Orders gives true
      // and ORDERS gives false. Other flavors take the flag the signature gives the TABLE_NAME
      // column.
      options.add(String.valueOf(ProtocolRequests.isCaseSensitive(connection) && (config.flavor == ConnectionConfig.Flavor.Phoenix
          ? !name.equals(name.toUpperCase()) : response.getSignature().getColumns(names.get("TABLE_NAME")).getCaseSensitive())));
      // The catalog comes from the connection, not from the row. An empty TABLE_SCHEM becomes
      // ApachePhoenix, the type name is left null and the system flag is false.
      items.add(new TableInfo(connection.getCatalog(),
          StringHelper.defaultIfEmpty(RowReader.getString(row, names.get("TABLE_SCHEM")), "ApachePhoenix"),
          name, RowReader.getString(row, names.get("TABLE_TYPE")), RowReader.getString(row, names.get("REMARKS")),
          null, false, options));
    }
    return this;
  }

  @Override
  public List<TableInfo> getItems()
  {
    return items;
  }

  @Override
  public TableInfo[] toArray()
  {
    return items.toArray(new TableInfo[0]);
  }
}
