package AlveLio;

/** Gives the sizes of a JDBC type; a given size, precision or scale of -1 asks for the default. */
public interface TypeSizeProvider
{
  /**
   * Callers pass -1 for each part they leave to the provider.
   */
  ColumnSizes getSizes(int jdbcType, int size, int precision, int scale) throws Exception;
}
