/*
 * Collects columns and rows, or an update count; build then turns them into a forward-only
 * DriverResultSet that walks the rows list by position.
 */
package AlveLio;

import java.util.List;

/** Builds a result held in memory: rows (a row is an Object[], or the value of a one-column row) or an update count. */
public class ResultBuilder
{
  private ColumnInfo[] columns = new ColumnInfo[0];
  private List<?> rows;
  private int updateCount = -1;

  public ResultBuilder(BaseConnection connection, Object options)
  {
  }

  public ResultBuilder withRows(ColumnInfo[] columns, List<?> rows)
  {
    this.columns = columns;
    this.rows = rows;
    return this;
  }

  public ResultBuilder withUpdateCount(int count)
  {
    this.updateCount = count;
    return this;
  }

  public DriverResultSet build()
  {
    // Captured in finals so later builder calls leave built result sets unchanged; the rows list
    // itself is shared.
    final ColumnInfo[] cols = columns;
    final List<?> data = rows;
    final int count = updateCount;
    return new DriverResultSet() {
      private int pos = -1;

      @Override
      public boolean next()
      {
        // pos starts before the first row; with two rows, next moves it to 0, then 1, then 2 and
        // returns false.
        return data != null && ++pos < data.size();
      }

      @Override
      public Object getValue(int index)
      {
        Object row = data.get(pos);
        // A one-column row is stored as the bare value, so any index returns it.
        return row instanceof Object[] ? ((Object[]) row)[index] : row;
      }

      @Override
      public ColumnInfo[] getColumns()
      {
        return cols;
      }

      @Override
      public int getUpdateCount()
      {
        return count;
      }
    };
  }
}
