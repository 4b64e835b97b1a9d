package AlveLio;

/**
 * Converts values between the forms a script and a data source use. format and parse are the
 * text forms; by default they use toString and {@link #convert}.
 */
public interface ValueConverter {
  Object convert(Object value, ConversionContext context) throws Exception;

  default String format(Object value) {
    return value == null ? null : value.toString();
  }

  /** The value of the text, for a column of the given precision and scale. */
  default Object parse(String value, int precision, int scale) throws ProviderException {
    try {
      return convert(value, null);
    } catch (Exception e) {
      // Any failure of convert, checked or unchecked, is wrapped with the text and the cause's
      // message.
      throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, e, "Unable to parse value [{0}]: {1}", value, e.getMessage());
    }
  }
}
