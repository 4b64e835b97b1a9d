package AlveLio;

/**
 * A formatter that a template expression applies to a value, e.g. {@code [name | if(yes,no)]}:
 * the engine calls {@code evaluate(value, args)} and chains the results.
 */
public abstract class ValueFormatter {
  /**
   * Gets the value as text with the formatter's arguments and returns the text for the next
   * formatter in the chain.
   */
  public abstract String evaluate(String value, String[] params) throws AppException;
}
