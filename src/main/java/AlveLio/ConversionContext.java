package AlveLio;

/** What a value conversion runs in; the converters here need nothing from it. */
public interface ConversionContext {
}
