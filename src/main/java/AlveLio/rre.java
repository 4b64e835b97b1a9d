package AlveLio;

/** An aggregate over a list of values, e.g. the maximum of decimal strings. */
public interface rre {
  String evaluate(String[] values, String[] params) throws DriverException;
}
