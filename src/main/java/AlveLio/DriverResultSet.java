package AlveLio;

/**
 * The result of a statement: rows read one at a time with next(), or an update count (-1 when
 * the result has rows).
 */
public abstract class DriverResultSet
{
  public abstract boolean next() throws Exception;

  /** The value of the current row's column at index (0-based). */
  public abstract Object getValue(int index) throws Exception;

  public abstract ColumnInfo[] getColumns();

  public int getUpdateCount()
  {
    // Default for results with rows; a subclass that has an update count overrides it.
    return -1;
  }

  /**
   * Empty by default; subclasses that hold resources override it.
   */
  public void close() throws Exception
  {
  }
}
