package AlveLio;

/** Receives the output items of a script request: configure once, then one call per item. */
public interface ResultWriter {
  void configure(ScriptRequest req) throws ScriptException;

  /**
   * Called once per item, after configure for the same request.
   */
  void writeResults(ScriptRequest req, DataItem item) throws ScriptException;
}
