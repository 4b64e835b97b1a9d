package AlveLio;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/** An output item: attribute names, in the order added, each with a list of values. */
public class DataItem {
  /**
   * LinkedHashMap keeps names in first-add order, which is the order getAttributeNames returns.
   * Keys are case-sensitive.
   */
  private final Map<String, Vector<String>> attributes = new LinkedHashMap<>();

  /** Adds a value to the attribute, creating it on first use. */
  public void add(String name, String value) {
    // Each add appends, so a value added twice appears twice.
    attributes.computeIfAbsent(name, k -> new Vector<>()).add(value);
  }

  /**
   * The attribute names that start with prefix followed by ':' (all names when prefix is null);
   * stripPrefix drops that prefix from the names returned.
   */
  public Vector<String> getAttributeNames(String prefix, boolean stripPrefix) {
    Vector<String> names = new Vector<>();
    for (String name : attributes.keySet()) {
      // A name equal to the prefix alone, without ':', does not match. stripPrefix removes the
      // prefix and the colon, so prefix "a" turns "a:b" into "b". stripPrefix has no effect when
      // prefix is null.
      if (prefix == null)
        names.add(name);
      else if (name.startsWith(prefix + ":"))
        names.add(stripPrefix ? name.substring(prefix.length() + 1) : name);
    }
    return names;
  }

  /** The values of the attribute, or null when it is absent; name is case-insensitive if ignoreCase. */
  public Vector<String> getValues(String name, boolean ignoreCase) {
    Vector<String> values = attributes.get(name);
    // The exact-case lookup goes first. The scan then returns the first name, in insertion order,
    // that is equal ignoring case.
    if (values == null && ignoreCase) {
      for (Map.Entry<String, Vector<String>> e : attributes.entrySet())
        if (e.getKey().equalsIgnoreCase(name))
          return e.getValue();
    }
    // This is the stored list, not a copy, so changing it changes the item.
    return values;
  }
}
