package AlveLio;

/** A script function called with its argument list, e.g. {@code DATEPART(part, date)}. */
public abstract class MultiArgFunction {
  /**
   * params holds the arguments in call order, and the result comes back as text.
   */
  public abstract String evaluate(String[] params) throws AppException;
}
