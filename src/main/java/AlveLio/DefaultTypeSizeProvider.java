/*
 * Gives each JDBC type its default column sizes and lets sizes the caller already knows replace
 * them. getSizes picks a fixed triple for each boolean, integer, floating, decimal and date-time
 * type and a text-sized triple for any other type, then overwrites each part whose argument is not
 * negative.
 */
package AlveLio;

import java.sql.Types;

/** The usual JDBC sizes of each type; text columns get the connection's DefaultColumnSize (2000). */
public class DefaultTypeSizeProvider implements TypeSizeProvider
{
  private final int textSize;

  public DefaultTypeSizeProvider(BaseConnection connection)
  {
    // 2000 is the default handed to getInt for a connection without a DefaultColumnSize setting.
    this.textSize = connection.getInt("DefaultColumnSize", 2000);
  }

  @Override
  public ColumnSizes getSizes(int jdbcType, int size, int precision, int scale)
  {
    ColumnSizes s;
    switch (jdbcType) {
      case Types.BOOLEAN: case Types.BIT: s = new ColumnSizes(5, 1, 0); break;
      case Types.TINYINT: s = new ColumnSizes(4, 3, 0); break;
      case Types.SMALLINT: s = new ColumnSizes(6, 5, 0); break;
      case Types.INTEGER: s = new ColumnSizes(11, 10, 0); break;
      case Types.BIGINT: s = new ColumnSizes(20, 19, 0); break;
      case Types.FLOAT: case Types.REAL: s = new ColumnSizes(14, 7, 0); break;
      case Types.DOUBLE: s = new ColumnSizes(24, 15, 0); break;
      case Types.DECIMAL: case Types.NUMERIC: s = new ColumnSizes(40, 38, 10); break;
      case Types.DATE: s = new ColumnSizes(10, 10, 0); break;
      case Types.TIME: s = new ColumnSizes(12, 12, 3); break;
      case Types.TIMESTAMP: s = new ColumnSizes(23, 23, 3); break;
      default: s = new ColumnSizes(textSize, textSize, 0);
    }
    // -1 keeps the default, while any value from 0 up replaces it: VARCHAR with size 50 gets
    // columnSize 50 instead of the text size.
    if (size > -1) s.columnSize = size;
    if (precision > -1) s.displaySize = precision;
    if (scale > -1) s.numberPlaces = scale;
    return s;
  }
}
