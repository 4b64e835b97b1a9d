package AlveLio;

import org.apache.calcite.avatica.proto.Common;
import org.apache.calcite.avatica.proto.Responses;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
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
      ColumnInfo known = attributes == null ? null : attributes.get(meta.getLabel());
      columns[i] = known != null ? known : ColumnInfo.derive(i, null, null, meta.getSchemaName(), meta.getTableName(),
          DataTypeFactory.create(null, null, null, meta.getLabel(), meta.getType().getId(),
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

  /** The value; dates, times and timestamps that come as day or millisecond counts are read as java.sql values. */
  @Override
  public Object getValue(int index)
  {
    Object v = RowReader.getValue(frame.getRows(pos), index);
    if (!(v instanceof Number) || !ProtocolRequests.isDateType(columns[index].getType()))
      return v;
    long n = ((Number) v).longValue();
    if (columns[index].getType() == Types.DATE)
      return java.sql.Date.valueOf(LocalDate.ofEpochDay(n));
    LocalDateTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(n, 1000L), (int) Math.floorMod(n, 1000L) * 1000000, ZoneOffset.UTC);
    return columns[index].getType() == Types.TIME ? (Object) Time.valueOf(t.toLocalTime()) : Timestamp.valueOf(t);
  }

  @Override
  public ColumnInfo[] getColumns()
  {
    return columns;
  }
}
