package AlveLio;

/** Statements collected with addBatch and sent together by executeBatch. */
public interface BatchOperations
{
  void addBatch(DriverStatement statement, SqlCommand command) throws Exception;
  void addBatch(DriverStatement statement, SqlCommand command, ParameterValues params) throws Exception;
  void clearBatch() throws Exception;
  int[] executeBatch() throws Exception;
  /**
   * index counts statements in the order they were added.
   */
  int getBatchUpdateCount(int index);
  Exception getBatchError(int index);
  int getBatchSize();
}
