package AlveLio;

/**
 * Error raised by a data provider.
 */
public class ProviderException extends ConnectionException {
    public ProviderException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }
}
