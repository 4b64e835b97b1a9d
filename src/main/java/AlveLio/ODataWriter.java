package AlveLio;

/**
 * Base of the OData document writers: the caller hands each entry to {@link #writeEntry} and
 * then calls {@link #writeEnd}, which closes the document and returns it.
 */
public abstract class ODataWriter {
  protected boolean started;
  protected StringBuilder output = new StringBuilder();
  protected double version;
  protected String baseUrl;

  public abstract void writeEntry(ODataRequest parameters, ODataEntry entry) throws ProviderException;

  protected abstract boolean isJsonFormat();

  protected abstract String getContentType(ODataRequest parameters);

  protected abstract void writeHeader(String baseUrl);

  /** Takes the version and base URL of the request, sets its content type and writes the header. */
  protected void writeStart(ODataRequest parameters) {
    // Set first so writeEnd does not start the document a second time.
    started = true;
    version = parameters.version;
    baseUrl = parameters.baseUrl;
    // The content type is set on the request before the header is written.
    parameters.contentType = getContentType(parameters);
    writeHeader(baseUrl);
  }

  /** Called after every entry handed in, written or skipped. */
  protected void afterEntry(ODataRequest parameters) {
  }

  /** Closes the document (starting it first when no entry came) and returns its text. */
  public String writeEnd(ODataRequest parameters) {
    // Even with no entries the header is written, so the output is still a whole document.
    if (!started)
      writeStart(parameters);
    if (isJsonFormat())
      output.append(version > 2.0 ? "]}" : "\r\n]\r\n}\r\n}");
    return output.toString();
  }
}
