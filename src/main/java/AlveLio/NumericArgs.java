package AlveLio;

/** Reads the numeric arguments of script functions. */
public class NumericArgs {
  /** Stores the number in out[0]; false when the text is not a number. */
  public static boolean tryParse(String value, double[] out) {
    if (value == null) return false;
    try {
      // Spaces are trimmed. parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
      // out needs at least one element.
      out[0] = Double.parseDouble(value.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** Always throws: the argument of function fn is not a number. */
  public static void raiseInvalid(String fn, String value) throws AppException {
    throw ErrorFactory.createError(fn, "The parameter '{0}' is not a valid number.", value);
  }
}
