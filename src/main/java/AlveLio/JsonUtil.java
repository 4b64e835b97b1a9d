package AlveLio;

/** JSON text helpers. */
public class JsonUtil {
  /** The text as the inside of a JSON string: quote, backslash and control characters escaped. */
  public static String escape(String value) {
    StringBuilder sb = new StringBuilder();
    // A null value throws NullPointerException here.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
      case '"': sb.append("\\\""); break;
      case '\\': sb.append("\\\\"); break;
      case '\n': sb.append("\\n"); break;
      case '\r': sb.append("\\r"); break;
      case '\t': sb.append("\\t"); break;
      default:
        if (c < 0x20)
          sb.append(String.format("\\u%04x", (int) c));
        else
          sb.append(c);
      }
    }
    return sb.toString();
  }
}
