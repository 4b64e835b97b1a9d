package AlveLio;

/**
 * The kind of a parsed SQL command.
 */
public enum StatementType {
    /**
     * Ordinals follow this order, so a constant added in the middle shifts all later ones.
     */
    SELECT, INSERT, UPDATE, DELETE, UPSERT, COMMIT, ROLLBACK, AUTOCOMMIT, UNPARSED
}
