package AlveLio;

/** An aggregate over a list of values, e.g. the maximum of decimal strings. */
public interface AggregateFunction {
  /**
   * values are the inputs to aggregate; the result is returned as text.
   */
  String evaluate(String[] values, String[] params) throws DriverException;
}
