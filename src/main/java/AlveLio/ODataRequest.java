package AlveLio;

/** An OData request as the writers see it: the protocol version and the service's base URL. */
public class ODataRequest {
  /**
   * The writers compare this as a number; above 2.0 picks the shorter JSON closing.
   */
  public double version;
  /** The service root, ending in '/'. */
  public String baseUrl;
  /** Set by the writer when it starts. */
  public String contentType;

  public ODataRequest(double version, String baseUrl) {
    this.version = version;
    this.baseUrl = baseUrl;
  }
}
