package AlveLio;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** A keyword of a rule definition: its name, attributes, entries and where it was defined. */
public class KeywordDefinition {
  private final String name;
  /**
   * Public and mutable, so callers fill entries and attributes directly. Entries keep the order
   * they are added in.
   */
  public Vector<KeywordEntry> entries = new Vector<>();
  public Map<String, String> attributes = new HashMap<>();
  /** Where the keyword was defined, for error reports. */
  public Object location;

  public KeywordDefinition(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
