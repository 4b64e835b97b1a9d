package AlveLio;

/**
 * Represents a object that process the request.
 */
public interface RequestProcessor {
  /**
   * Process the request.
   */
  public void process(ScriptRequest req) throws ScriptException;
}
