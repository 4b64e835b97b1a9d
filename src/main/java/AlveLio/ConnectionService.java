package AlveLio;

/** The service a server connection is opened for; the Phoenix client needs nothing from it. */
public class ConnectionService
{
}
