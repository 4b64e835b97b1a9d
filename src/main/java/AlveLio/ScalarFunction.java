package AlveLio;

/** A formatter that computes one value from one input value, e.g. ABS. */
public abstract class ScalarFunction extends ValueFormatter {
}
