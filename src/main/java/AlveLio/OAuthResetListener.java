package AlveLio;

/**
 * A reset listener that is also told, through resetLocal, of every OAuth provider reset.
 */
public interface OAuthResetListener extends ResetListener {
}
