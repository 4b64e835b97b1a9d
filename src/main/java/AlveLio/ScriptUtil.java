package AlveLio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Helpers of the script writers, with the registry of known output attributes. */
public class ScriptUtil {
  /**
   * Shared by all threads; ConcurrentHashMap rejects a null name or info.
   */
  private static final Map<String, AttributeInfo> ATTRIBUTES = new ConcurrentHashMap<>();

  /** Registers an output attribute (the host does this for the attributes it knows). */
  public static void registerAttribute(String name, AttributeInfo info) {
    // Registering the same name again replaces the earlier attribute.
    ATTRIBUTES.put(name, info);
  }

  /** The registered attribute, or null when it is unknown. */
  public static AttributeInfo lookupAttribute(String name) {
    return ATTRIBUTES.get(name);
  }

  /** Puts esc before every one of chars in value. */
  public static String escape(String value, char[] chars, char esc) {
    StringBuilder sb = new StringBuilder();
    // Example: escape("a%b", {'%'}, '\\') gives "a\%b"; esc itself is escaped only when it is in
    // chars.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      boolean special = false;
      // An empty chars array copies value unchanged.
      for (char s : chars)
        special |= c == s;
      if (special)
        sb.append(esc);
      sb.append(c);
    }
    return sb.toString();
  }

  /** The integer in the text, or 0 when it is not one. */
  public static int parseInt(String value) {
    try {
      // Surrounding spaces are allowed, so " 42 " gives 42; out-of-range text such as
      // "99999999999" gives 0, and a null value throws.
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
