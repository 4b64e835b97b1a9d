package AlveLio;

/** A dotted server version such as 4.9.0; parts that are missing count as 0. */
public class ProductVersion implements Comparable<ProductVersion>
{
  private final int[] parts;

  private ProductVersion(int[] parts)
  {
    this.parts = parts;
  }

  /** The version of text like "5.1.2", or null when text is empty or not a dotted number. */
  public static ProductVersion parse(String text)
  {
    if (StringHelper.isEmpty(text))
      return null;
    String[] items = text.trim().split("\\.");
    int[] parts = new int[items.length];
    try {
      for (int i = 0; i < items.length; i++)
        parts[i] = Integer.parseInt(items[i]);
    } catch (NumberFormatException e) {
      return null;
    }
    return new ProductVersion(parts);
  }

  public int compare(ProductVersion other)
  {
    return compareTo(other);
  }

  @Override
  public int compareTo(ProductVersion other)
  {
    for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
      int a = i < parts.length ? parts[i] : 0;
      int b = i < other.parts.length ? other.parts[i] : 0;
      if (a != b)
        return a < b ? -1 : 1;
    }
    return 0;
  }
}
