package AlveLio;

/**
 * The kind of an SqlValue.
 */
public enum ValueKind {
    /**
     * Constant order fixes ordinal and compareTo; inserting a constant shifts the later ones.
     */
    NULL, STRING, BOOLEAN, NUMBER, DATETIME, BINARY, UNKNOWN
}
