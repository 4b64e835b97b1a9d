package AlveLio;

/** One name="value" attribute of a template element. */
public class TagAttribute {
  private final String name;
  private final String value;

  /**
   * Name and value are fixed once set.
   */
  public TagAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
