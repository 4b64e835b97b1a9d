package AlveLio;

/**
 * Where an error comes from; the high 16 bits of a code carry the category's number.
 */
public enum ErrorCategory {
    /**
     * ordinal() follows this declaration order, so inserting or moving a constant shifts the later
     * ones.
     */
    SQL, METADATA, DATA_SOURCE, HTTP, RSB
}
