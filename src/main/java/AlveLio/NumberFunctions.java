package AlveLio;

import java.math.BigDecimal;

/** Decimal conversions shared by the numeric script functions. */
public class NumberFunctions {
  /** The decimal value of the text, or defaultValue when it is not a number. */
  public static BigDecimal toDecimal(String value, BigDecimal defaultValue) {
    if (value == null) return defaultValue;
    try {
      // Surrounding spaces are trimmed first, so " 12.50 " reads as 12.50 with its scale kept.
      return new BigDecimal(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** The text of the value without exponent, e.g. "1000" for 1E3. */
  public static String toText(BigDecimal value) {
    // Small values also come out in plain form, e.g. 1.5E-3 gives "0.0015".
    return value.toPlainString();
  }
}
