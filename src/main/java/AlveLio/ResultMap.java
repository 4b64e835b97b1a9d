package AlveLio;

import java.util.LinkedHashMap;

/** The named values a rule produced, linked to the result it was produced under. */
public class ResultMap extends LinkedHashMap<String, Object> {
  /**
   * Null until setParent is called; a result without one is top-level.
   */
  private ResultMap parent;

  public ResultMap getParent() {
    return parent;
  }

  public void setParent(ResultMap parent) {
    this.parent = parent;
  }
}
