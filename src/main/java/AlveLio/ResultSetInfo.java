package AlveLio;

/** A result set a ProtocolHandler reports; the Avatica requests report none. */
public class ResultSetInfo
{
}
