package AlveLio;

/** Display size, column size and decimal places of a column type. */
public class ColumnSizes
{
  /**
   * Public and mutable; no range checks are made.
   */
  public int displaySize;
  public int columnSize;
  public int numberPlaces;

  public ColumnSizes(int displaySize, int columnSize, int numberPlaces)
  {
    this.displaySize = displaySize;
    this.columnSize = columnSize;
    this.numberPlaces = numberPlaces;
  }
}
