package AlveLio;

/** What the script host knows of an output attribute: its display label and its source. */
public class AttributeInfo {
  public String label;
  /** Where the attribute comes from, e.g. "rss"; null for plain attributes. */
  public String source;

  /**
   * Either field may be null; a null source marks a plain attribute.
   */
  public AttributeInfo(String label, String source) {
    this.label = label;
    this.source = source;
  }
}
