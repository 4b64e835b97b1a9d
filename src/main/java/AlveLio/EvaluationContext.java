package AlveLio;

import java.util.HashMap;
import java.util.Map;

/** What a template run evaluates against: the current item and the items known by name. */
public class EvaluationContext {
  public DataItem current;
  /**
   * items starts empty. Both fields are public and may be replaced by callers.
   */
  public Map<String, DataItem> items = new HashMap<>();

  public EvaluationContext(DataItem current) {
    this.current = current;
  }
}
