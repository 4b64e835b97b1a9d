package AlveLio;

/**
 * A connection whose statements can reset state.
 */
public interface ProviderConnection {
    /** The listener told of RESET statements; may be null. */
    ResetListener getResetListener();
}
