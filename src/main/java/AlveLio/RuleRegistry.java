package AlveLio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The display labels of keywords, by keyword name. */
public class RuleRegistry {
  /**
   * Shared by all threads; ConcurrentHashMap rejects null keys and values.
   */
  private static final Map<String, String> LABELS = new ConcurrentHashMap<>();

  public static Map<String, String> getLabels() {
    return LABELS;
  }
}
