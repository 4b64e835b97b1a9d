/*
 * Adds one callback passing a row index, column count and null flags.
 */
package AlveLio;

public abstract interface ColumnNullListener
  extends ResultListener
{
  public abstract void onColumnNulls(int rowIndex, int columnCount, boolean[] nulls);
}
