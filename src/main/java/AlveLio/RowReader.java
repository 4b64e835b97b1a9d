package AlveLio;

import org.apache.calcite.avatica.proto.Common;

import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

/** Reads the values of an Avatica result row; a null column index reads as a null value. */
public class RowReader
{
  /** The column's protobuf value, or null when it is SQL NULL or the index is null. */
  private static Common.TypedValue typed(Common.Row row, Integer index)
  {
    // A null index reads as SQL NULL, with no lookup in the row.
    if (index == null)
      return null;
    Common.ColumnValue col = row.getValue(index);
    // A scalar value wins; otherwise the first array element is used, and a column with neither
    // reads as null.
    Common.TypedValue v = col.hasScalarValue() ? col.getScalarValue()
        : col.getValueCount() > 0 ? col.getValue(0) : null;
    // Any of three forms of null counts: no value, the null flag, or type NULL.
    return v == null || v.getNull() || v.getType() == Common.Rep.NULL ? null : v;
  }

  /** The column's value as a Java object: text, number, boolean, bytes or java.sql date/time. */
  public static Object getValue(Common.Row row, Integer index)
  {
    Common.TypedValue v = typed(row, index);
    if (v == null)
      return null;
    // Dates and times convert against UTC, so the JVM's default time zone does not shift them.
    return org.apache.calcite.avatica.remote.TypedValue.fromProto(v)
        .toJdbc(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
  }

  public static boolean isNull(Common.Row row, Integer index)
  {
    return typed(row, index) == null;
  }

  public static String getString(Common.Row row, Integer index)
  {
    Object v = getValue(row, index);
    return v == null ? null : v.toString();
  }

  public static long getLong(Common.Row row, Integer index)
  {
    Object v = getValue(row, index);
    // Unparsable text and null both give 0, so use isNull to tell a real 0 from a missing value.
    return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : StringHelper.parseLong(v.toString(), 0);
  }

  /** True for a boolean true or the text "YES"/"true", as IS_NULLABLE gives it. */
  public static boolean getBoolean(Common.Row row, Integer index)
  {
    Object v = getValue(row, index);
    // Any other text, including "NO", and null give false.
    return v instanceof Boolean ? (Boolean) v
        : v != null && (StringHelper.equalsIgnoreCase(v.toString(), "YES") || StringHelper.equalsIgnoreCase(v.toString(), "true"));
  }

  /** The JDBC type of a column type; array types ("INTEGER ARRAY") read as JAVA_OBJECT (2000). */
  public static int toJdbcType(TypeInfo type)
  {
    // Either the ARRAY id or a name ending in " ARRAY" (any case) counts, e.g. "integer array".
    if (type.getTypeId() == Types.ARRAY || (type.getTypeName() != null && type.getTypeName().toUpperCase().endsWith(" ARRAY")))
      return Types.JAVA_OBJECT;
    return type.getTypeId();
  }
}
