package AlveLio;

import java.sql.JDBCType;

/** JDBC type codes of server type names ("INTEGER", "UNSIGNED_INT", "VARCHAR", ...). */
public class SqlTypeNames
{
  /** The java.sql.Types code of the name; 1111 (OTHER) for names JDBC does not know. */
  public static int toTypeCode(String name)
  {
    // UNSIGNED_INT becomes INT and then INTEGER, since JDBCType has no INT constant. A null name
    // throws.
    String n = name.trim().toUpperCase().replace("UNSIGNED_", "");
    if (n.equals("INT"))
      n = "INTEGER";
    try {
      // valueOf throws IllegalArgumentException for any name JDBCType lacks, which is what selects
      // OTHER.
      return JDBCType.valueOf(n).getVendorTypeNumber();
    } catch (IllegalArgumentException e) {
      return java.sql.Types.OTHER;
    }
  }
}
