package AlveLio;

import java.util.HashMap;
import java.util.Map;

/** An entry of an OData document, described by attributes such as "odata:name" and "odata:kind". */
public class ODataEntry {
  /**
   * One value per name: setting a name again replaces its value, and an unset name reads as null.
   */
  private final Map<String, String> attributes = new HashMap<>();

  public void setAttribute(String name, String value) {
    attributes.put(name, value);
  }

  public String getAttribute(String name) {
    return attributes.get(name);
  }
}
