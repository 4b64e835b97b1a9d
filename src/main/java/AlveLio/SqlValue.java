/*
 * Typed SQL value holding a JDBC type code, a value kind, the raw value, a locale, a date format
 * and an optional formatter. One constructor path takes a kind and text and picks INTEGER, BIGINT
 * or DECIMAL by trial-parsing numbers; the other takes a JDBC type and object and derives the kind
 * from the type. Every as* conversion first renders the value through format with the stored
 * locale and date format, then parses that text. Shared instances exist for NULL, the empty
 * string, TRUE and FALSE.
 */
package AlveLio;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class SqlValue
  implements DataValue
{
  /**
   * Used by the JDBC-type constructors when no format is passed; the kind-and-text constructors
   * leave dateFormat null, which skips date formatting.
   */
  public static final DateFormatSpec DEFAULT_FORMAT = new DateFormatSpec("yyyy-MM-dd'T'HH:mm:ss.fffzzz", null, null, null);
  private static SqlValue NULL_VALUE = new SqlValue(ValueKind.NULL, "NULL");
  private static SqlValue EMPTY_STRING = new SqlValue(ValueKind.STRING, "");

  private static final SqlValue TRUE_VALUE = new SqlValue(ValueKind.BOOLEAN, "TRUE");

  private static final SqlValue FALSE_VALUE = new SqlValue(ValueKind.BOOLEAN, "FALSE");

  private int sqlType;
  private ValueKind kind;
  private ValueFormatter formatter;
  private Object value;
  private Locale locale;
  private DateTimeValue parsedValue;
  private DateFormatSpec dateFormat = null;

  public SqlValue(ValueKind kind, String value) {
    this(kind, value, Locale.US);
  }

  public SqlValue(ValueKind kind, String value, Locale locale) {
    this.kind = kind;
    // The trial parse only chooses the type: 42 gives INTEGER, 3000000000 gives BIGINT, 1.5 gives
    // DECIMAL, and unparsable text gives DECIMAL.
    if (kind == ValueKind.NUMBER) {
      try {
        Object v = parseNumber(value, locale);
        if ((v instanceof Integer))
          this.sqlType = Types.INTEGER;
        else if ((v instanceof Long))
          this.sqlType = Types.BIGINT;
        else
          this.sqlType = Types.DECIMAL;
      }
      catch (Exception e) {
        this.sqlType = Types.DECIMAL;
      }
    }
    else if (kind == ValueKind.BOOLEAN) {
      this.sqlType = Types.BOOLEAN;
    } else {
      this.sqlType = Types.VARCHAR;
    }

    // The original text is stored, not the parsed number.
    this.value = value;
    this.locale = locale;
  }

  public SqlValue(int sqlType, Object value, DateFormatSpec dateFormat)
  {
    this(sqlType, value, dateFormat, Locale.US, null);
  }

  public SqlValue(int sqlType, Object value, DateFormatSpec dateFormat, ValueFormatter formatter)
  {
    this(sqlType, value, dateFormat, Locale.US, formatter);
  }

  public SqlValue(int sqlType, Object value, DateFormatSpec dateFormat, Locale locale, ValueFormatter formatter)
  {
    this.sqlType = sqlType;
    // A null value yields kind NULL whatever the type code.
    this.kind = kindOf(sqlType, value);
    this.value = value;
    this.locale = locale;
    if (dateFormat != null)
      this.dateFormat = dateFormat;
    else {
      this.dateFormat = DEFAULT_FORMAT;
    }
    this.formatter = formatter;
  }

  private SqlValue()
  {
  }

  public int getSqlType()
  {
    return this.sqlType;
  }

  public boolean isNull()
  {
    // True for a null object or kind NULL, so NULL_VALUE counts as null although it holds the text
    // NULL.
    return (this.value == null) || (this.kind == ValueKind.NULL);
  }

  public ValueKind getKind()
  {
    return this.kind;
  }

  public ValueFormatter getFormatter()
  {
    return this.formatter;
  }

  public Locale getLocale()
  {
    return this.locale;
  }

  public Object getValue()
  {
    return this.value;
  }

  public String format(String defaultNullValue) {
    return format(defaultNullValue, this.locale);
  }

  /**
   * The passed locale affects only number formatting; the stored date format still applies.
   */
  public String format(String defaultNullValue, Locale locale) {
    if (isNull()) {
      return defaultNullValue;
    }

    return formatValue(this.value, defaultNullValue, this.dateFormat, locale);
  }

  public static String formatValue(Object value, String defaultNullValue, DateFormatSpec dateFormat, Locale locale)
  {
    if (value == null) {
      return defaultNullValue;
    }

    if (dateFormat != null) {
      if ((value instanceof DateTimeValue)) {
        DateTimeValue dtv = (DateTimeValue)value;
        // Date kind 1 uses datePattern and 2 uses timePattern, each falling back to
        // dateTimePattern; 0 uses dateTimePattern, and other kinds fall through to plain
        // formatting.
        int kind = dtv.getDateKind();
        switch (kind) {
        case 1:
          return dtv.format(dateFormat.datePattern != null ? dateFormat.datePattern : dateFormat.dateTimePattern);
        case 2:
          return dtv.format(dateFormat.timePattern != null ? dateFormat.timePattern : dateFormat.dateTimePattern);
        case 0:
          return dtv.format(dateFormat.dateTimePattern);
        default:
          break;
        }
      }
      else if (((value instanceof TimeSpanValue)) && 
        (!StringHelper.isNullOrEmpty(dateFormat.timePattern))) {
        // A TimeSpanValue uses timePattern only when it is non-empty, otherwise toString.
        TimeSpanValue.FormatOptions tsvf = new TimeSpanValue.FormatOptions();
        tsvf.pattern = dateFormat.timePattern;
        return ((TimeSpanValue)value).format(tsvf);
      }

    }

    // Floating and decimal values get the locale's separator, no grouping and no fraction limit,
    // so 1234.5 in Locale.GERMANY becomes 1234,5; integers and other types use toString.
    if ((locale != null) && (((value instanceof Float)) || ((value instanceof Double)) || ((value instanceof BigDecimal))))
    {
      NumberFormat nf = NumberFormat.getInstance(locale);
      nf.setMaximumFractionDigits(Integer.MAX_VALUE);
      nf.setGroupingUsed(false);
      // A Float is formatted from its own decimal text, not widened to double (1.1f, not 1.100000023841858).
      return nf.format((value instanceof Float) ? new BigDecimal(value.toString()) : value);
    }
    return value.toString();
  }

  public DateTimeValue toJsonValue(DateTimeValue defaultValue)
    throws Exception
  {
    // Only a parse from formatted text is cached; a DateTimeValue value is returned directly and
    // an empty string returns the default.
    if (this.parsedValue == null) {
      if ((this.value instanceof DateTimeValue)) {
        return (DateTimeValue)this.value;
      }if (((this.value instanceof String)) && 
        (StringHelper.isNullOrEmpty((String)this.value)))
      {
        return defaultValue;
      }

      this.parsedValue = DateTimeValue.parse(format(null));
    }
    return this.parsedValue;
  }

  /**
   * asInt and the other as* methods format with the stored locale and parse the text back with the
   * same locale, so a Double 1.5 in Locale.GERMANY is rendered as 1,5 before parsing.
   */
  public int asInt(int defaultValue)
    throws Exception
  {
    String nv = format(null);

    return parseInt(nv, defaultValue);
  }

  private int parseInt(String nv, int defaultValue) throws Exception
  {
    return StringHelper.parseInt(nv, defaultValue, this.locale);
  }

  public long asLong(long defaultValue)
    throws Exception
  {
    String nv = format(null);

    return parseLong(nv, defaultValue);
  }

  private long parseLong(String nv, long defaultValue) throws Exception {
    return StringHelper.parseLong(nv, defaultValue, this.locale);
  }

  public double asDouble(double defaultValue)
    throws Exception
  {
    String nv = format(null);

    return StringHelper.parseDouble(nv, defaultValue, this.locale);
  }

  public float asFloat(float defaultValue)
    throws Exception
  {
    String nv = format(null);

    return StringHelper.parseFloat(nv, defaultValue, this.locale);
  }

  public BigDecimal asDecimal(BigDecimal defaultValue)
    throws Exception {
    String nv = format(null);

    return parseDecimal(nv, defaultValue);
  }

  private BigDecimal parseDecimal(String nv, BigDecimal defaultValue) throws Exception
  {
    return StringHelper.parseDecimal(nv, defaultValue, this.locale);
  }

  public Object asObject(Object defaultValue)
    throws Exception
  {
    String nv = format(null);
    if (nv == null) {
      return defaultValue;
    }

    // TINYINT, SMALLINT and INTEGER become an int, BIGINT a long, and every other type a decimal.
    if ((this.sqlType == Types.TINYINT) || (this.sqlType == Types.SMALLINT) || (this.sqlType == Types.INTEGER))
    {
      return parseInt(nv, 0); }
    if (this.sqlType == Types.BIGINT) {
      return parseLong(nv, 0L);
    }
    return parseDecimal(nv, StringHelper.DEFAULT_DECIMAL);
  }

  public boolean asBoolean(boolean defaultValue)
    throws Exception
  {
    String nv = format(null);

    return StringHelper.parseBoolean(nv, defaultValue);
  }

  public static SqlValue nullValue()
  {
    return NULL_VALUE;
  }

  public static SqlValue emptyString()
  {
    return EMPTY_STRING;
  }

  public static SqlValue trueValue()
  {
    return TRUE_VALUE;
  }

  public static SqlValue falseValue()
  {
    return FALSE_VALUE;
  }

  private static ValueKind kindOf(int sqlType, Object value)
  {
    if (value == null) {
      return ValueKind.NULL;
    }

    // Type codes not listed, such as CHAR or REAL, give UNKNOWN.
    ValueKind result = ValueKind.UNKNOWN;

    switch (sqlType) {
    case Types.NUMERIC:
    case Types.DECIMAL:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.FLOAT:
    case Types.DOUBLE:
    case Types.TINYINT:
    case Types.BIGINT:
      result = ValueKind.NUMBER;
      break;
    case Types.VARCHAR:
      result = ValueKind.STRING;
      break;
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
      result = ValueKind.DATETIME;
      break;
    case Types.BOOLEAN:
      result = ValueKind.BOOLEAN;
      break;
    case Types.NULL:
      result = ValueKind.NULL;
      break;
    case Types.BINARY:
      result = ValueKind.BINARY;
    }

    return result;
  }

  private static Object parseNumber(String value, Locale locale)
    throws Exception
  {
    NumberFormat nf = null;

    if (locale != null) {
      nf = NumberFormat.getNumberInstance(locale);
    }
    else {
      nf = NumberFormat.getInstance();
    }
    // BigDecimal parsing is switched on only when the text has a literal period, so 1.50 keeps its
    // scale.
    if (((nf instanceof DecimalFormat)) && (value.indexOf('.') > -1)) {
      ((DecimalFormat)nf).setParseBigDecimal(true);
    }

    Number result = nf.parse(value);

    if ((result instanceof BigDecimal)) {
      BigDecimal bd = (BigDecimal)result;

      // A positive scale keeps the BigDecimal; an integral one is narrowed through long to the
      // range check below.
      if (bd.scale() > 0) {
        return result;
      }

      result = Long.valueOf(bd.longValue());
    }
    else if ((result instanceof Double)) {
      // Without BigDecimal parsing, a fractional result arrives as Double and is kept as is.
      return result;
    }

    long lv = result.longValue();

    // Values outside int range stay Long: 2147483648 gives Long, 2147483647 gives Integer.
    if ((lv < Integer.MIN_VALUE) || (lv > Integer.MAX_VALUE)) {
      return Long.valueOf(lv);
    }

    return Integer.valueOf(result.intValue());
  }

  @Override
  public Object clone()
  {
    // Copies every field through the private constructor; the parsed date is rebuilt from its
    // ticks and time zone, while the value, format and formatter objects are shared.
    SqlValue clone = new SqlValue();
    clone.copyFrom(this);

    return clone;
  }

  private void copyFrom(SqlValue other) {
    this.sqlType = other.sqlType;
    this.kind = other.kind;
    this.value = other.value;
    this.parsedValue = (other.parsedValue == null ? null : new DateTimeValue(other.parsedValue.getTicks()));

    if (this.parsedValue != null) this.parsedValue.setTimeZone(other.parsedValue.getTimeZone());
    this.dateFormat = other.dateFormat;
    this.locale = other.locale;
    this.formatter = other.formatter;
  }
}
