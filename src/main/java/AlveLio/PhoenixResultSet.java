package AlveLio;

import org.apache.calcite.avatica.proto.Common;
import org.apache.calcite.avatica.proto.Responses;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The rows of a server result: the first frame of the response, then one Fetch per further frame
 * until the server marks a frame done.
 */
public class PhoenixResultSet extends DriverResultSet
{
  private final ConnectionConfig config;
  private final int statementId;
  private final Hashtable<String, String> params;
  private final ColumnInfo[] columns;
  private Common.Frame frame;
  private int pos = -1;

  public PhoenixResultSet(BaseConnection connection, ConnectionConfig config, int statementId,
                          Responses.ResultSetResponse response, Hashtable<String, String> params,
                          HashMap<String, ColumnInfo> attributes)
  {
    this.config = config;
    this.statementId = statementId;
    this.params = params;
    this.frame = response.getFirstFrame();
    Common.Signature signature = response.getSignature();
    columns = new ColumnInfo[signature.getColumnsCount()];
    for (int i = 0; i < columns.length; i++) {
      Common.ColumnMetaData meta = signature.getColumns(i);
      ColumnInfo known = attributes == null ? null : attributes.get(meta.getColumnName());
      columns[i] = known != null ? known : ColumnInfo.derive(i, null, null, meta.getSchemaName(), meta.getTableName(),
          DataTypeFactory.create(null, null, null, meta.getColumnName(), meta.getType().getId(),
              meta.getType().getName(), meta.getNullable() != 0, false));
    }
  }

  @Override
  public boolean next() throws Exception
  {
    while (++pos >= frame.getRowsCount()) {
      if (frame.getDone())
        return false;
      frame = ProtocolRequests.fetchFrame(config, params, statementId);
      pos = -1;
    }
    return true;
  }

  @Override
  public Object getValue(int index)
  {
    return RowReader.getValue(frame.getRows(pos), index);
  }

  @Override
  public ColumnInfo[] getColumns()
  {
    return columns;
  }
}
