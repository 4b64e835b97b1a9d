package AlveLio;

/** A named attribute a keyword may carry, with the value used when the keyword does not set it. */
public class AttributeDefinition {
  private final String name;
  private final Object defaultValue;

  public AttributeDefinition(String name, Object defaultValue, Object type, Object description) {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  /** The keyword's value of this attribute, else the default (as text, null if none). */
  public String getValue(KeywordDefinition keyword) {
    // A value the keyword sets wins even when a default exists.
    String value = keyword.attributes.get(name);
    // Null only when the keyword sets no value and there is no default.
    return value != null || defaultValue == null ? value : defaultValue.toString();
  }
}
