package AlveLio;

/** Puts a query's row limit in the form Phoenix reads: TOP n becomes LIMIT n. */
public class LimitClauses
{
  public static SelectStatement apply(SelectStatement statement)
  {
    // An existing LIMIT wins and TOP is then left in place. Otherwise TOP moves over and is
    // cleared, so the count sits in one clause only.
    if (statement.getLimit() == null && statement.getTopClause() != null) {
      statement.setLimit(statement.getTopClause());
      statement.setTopClause(null);
    }
    return statement;
  }
}
