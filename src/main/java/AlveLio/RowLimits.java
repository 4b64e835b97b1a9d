package AlveLio;

/** Row limits given to a query. */
public class RowLimits
{
  /** True when maxRows limits the rows (a positive count). */
  public static boolean isLimited(int maxRows)
  {
    // Zero and negatives mean no limit: 0 and -1 both give false.
    return maxRows > 0;
  }
}
