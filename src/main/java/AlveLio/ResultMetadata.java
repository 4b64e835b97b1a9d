package AlveLio;

/** The columns a prepared query returns. */
public class ResultMetadata
{
  private final ColumnInfo[] columns;

  private ResultMetadata(ColumnInfo[] columns)
  {
    this.columns = columns;
  }

  public static ResultMetadata fromColumns(ColumnInfo[] columns)
  {
    return new ResultMetadata(columns);
  }

  public ColumnInfo[] getColumns()
  {
    return columns;
  }
}
