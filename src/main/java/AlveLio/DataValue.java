package AlveLio;

/**
 * A value of a data row.
 */
public interface DataValue {
}
