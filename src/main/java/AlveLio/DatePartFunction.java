/*
 * Returns one part of a date-time string as text, chosen by a part name or alias. The arguments
 * are checked in order: two parameters, a non-empty part name, then a parseable date-time. The
 * part name is lower-cased and looked up in a shared alias table. Most parts come from numeric
 * getters on the parsed value. Month, weekday, microsecond and nanosecond are rendered through
 * format patterns instead. The week number comes from a Calendar set to fixed week rules.
 */
package AlveLio;

import java.util.Hashtable;

/**
 * Function to return the date components of a datetime value.
 */
public class DatePartFunction extends MultiArgFunction implements ScriptFunction {
  /**
   * Maps every accepted lower-case alias to one of the DP_ codes below; the switch in evaluate
   * relies on these codes matching its case labels.
   */
  private static Hashtable DATE_PART_CODES = new Hashtable();

  private static final int DP_YEAR = 0;
  private static final int DP_QUARTER = 1;
  private static final int DP_MONTH = 2;
  private static final int DP_DAYOFYEAR = 3;
  private static final int DP_DAY = 4;
  private static final int DP_WEEK = 5;
  private static final int DP_WEEKDAY = 6;
  private static final int DP_HOUR = 7;
  private static final int DP_MINUTE = 8;
  private static final int DP_SECOND = 9;
  private static final int DP_MILLISECOND = 10;
  private static final int DP_MICROSECOND = 11;
  private static final int DP_NANOSECOND = 12;
  private static final int DP_TZOFFSET = 13;

  static {
    DATE_PART_CODES.put("year", new Integer(DP_YEAR));
    DATE_PART_CODES.put("yy", new Integer(DP_YEAR));
    DATE_PART_CODES.put("yyyy", new Integer(DP_YEAR));
    DATE_PART_CODES.put("quarter", new Integer(DP_QUARTER));
    DATE_PART_CODES.put("qq", new Integer(DP_QUARTER));
    DATE_PART_CODES.put("q", new Integer(DP_QUARTER));
    DATE_PART_CODES.put("month", new Integer(DP_MONTH));
    DATE_PART_CODES.put("mm", new Integer(DP_MONTH));
    DATE_PART_CODES.put("m", new Integer(DP_MONTH));
    DATE_PART_CODES.put("dayofyear", new Integer(DP_DAYOFYEAR));
    DATE_PART_CODES.put("dy", new Integer(DP_DAYOFYEAR));
    // The short aliases do not follow first letters: "y" means day of year, "m" month, "n" minute,
    // and "d" day.
    DATE_PART_CODES.put("y", new Integer(DP_DAYOFYEAR));
    DATE_PART_CODES.put("day", new Integer(DP_DAY));
    DATE_PART_CODES.put("dd", new Integer(DP_DAY));
    DATE_PART_CODES.put("d", new Integer(DP_DAY));
    DATE_PART_CODES.put("week", new Integer(DP_WEEK));
    DATE_PART_CODES.put("wk", new Integer(DP_WEEK));
    DATE_PART_CODES.put("ww", new Integer(DP_WEEK));
    DATE_PART_CODES.put("weekday", new Integer(DP_WEEKDAY));
    DATE_PART_CODES.put("dw", new Integer(DP_WEEKDAY));
    DATE_PART_CODES.put("hour", new Integer(DP_HOUR));
    DATE_PART_CODES.put("hh", new Integer(DP_HOUR));
    DATE_PART_CODES.put("minute", new Integer(DP_MINUTE));
    DATE_PART_CODES.put("mi", new Integer(DP_MINUTE));
    DATE_PART_CODES.put("n", new Integer(DP_MINUTE));
    DATE_PART_CODES.put("second", new Integer(DP_SECOND));
    DATE_PART_CODES.put("ss", new Integer(DP_SECOND));
    DATE_PART_CODES.put("s", new Integer(DP_SECOND));
    DATE_PART_CODES.put("millisecond", new Integer(DP_MILLISECOND));
    DATE_PART_CODES.put("ms", new Integer(DP_MILLISECOND));
    DATE_PART_CODES.put("microsecond", new Integer(DP_MICROSECOND));
    DATE_PART_CODES.put("mcs", new Integer(DP_MICROSECOND));
    DATE_PART_CODES.put("nanosecond", new Integer(DP_NANOSECOND));
    DATE_PART_CODES.put("ns", new Integer(DP_NANOSECOND));
    DATE_PART_CODES.put("tzoffset", new Integer(DP_TZOFFSET));
    DATE_PART_CODES.put("tz", new Integer(DP_TZOFFSET));
  }

  /**
   * Evaluation method. This returns the DatePart of the expression in string
   * form.
   * 
   * @param params
   *            Array of parameters. The first of the parameters will be the
   *            String used to select the date part. The second parameter will
   *            be the date-time string.
   * 
   * @return The result of the expression is the return value of this method.
   */
  public String evaluate(String params[]) throws ScriptException {
    // A parse failure is reported before an unknown part name, because the date is parsed before
    // the part is looked up.
    if (params.length != 2) {
      throw ErrorFactory.createError(StringHelper.getFunctionName(this), "Two parameters are required.", new Object[0]);
    } else {
      if (params[0] == null || params[0].length() <= 0) {
        throw ErrorFactory.createError(StringHelper.getFunctionName(this), "The date part cannot be null.", new Object[0]);
      } else {
        String dateTimeStr = params[1];

        DateTimeValue dateTime = null;
        try {
          dateTime = DateTimeValue.parse(dateTimeStr);
        } catch (Exception ex) {
          throw ErrorFactory.createError(StringHelper.getFunctionName(this), "Invalid date-time string.", new Object[0]);
        }

        // The value -1 marks an alias that is not in the table; it falls to the default branch.
        // The lookup ignores case, so "YYYY" gives code 0.
        int code = -1;

        // Return the date part code from the hashtable;
        if (DATE_PART_CODES.containsKey(params[0].toLowerCase()))
          code = ((Integer) DATE_PART_CODES.get(params[0].toLowerCase())).intValue();

        switch (code) {
        case DP_YEAR: {
          return "" + dateTime.getYear();
        }
        case DP_QUARTER: {
          // Months 1 to 12 map to quarters 1 to 4; for example, August (8) gives (7 / 3) + 1 = 3.
          return "" + (((dateTime.getMonth() - 1) / 3) + 1);
        }
        case DP_MONTH:{
          return dateTime.format("MMMM");
        }
        case DP_DAYOFYEAR:{
          return "" + dateTime.getDayOfYear();
        }
        case DP_DAY: {
          return "" + dateTime.getDay();
        }
        case DP_WEEK: {
          int week = 0;
          // Setting the first day and the minimal days overrides the locale's week rules. For
          // example, when January 1 is a Saturday it is in week 1, and January 2, a Sunday, starts
          // week 2.
          java.util.Calendar cal = java.util.Calendar.getInstance();
          // Weeks start on Sunday, and the week holding January 1 is week 1.
          cal.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
          cal.setMinimalDaysInFirstWeek(1);
          cal.setTime(dateTime.toDate());
          week = cal.get(java.util.Calendar.WEEK_OF_YEAR);
          return "" + week;
        }
        case DP_WEEKDAY:{
          return dateTime.format("dddd");
        }
        case DP_HOUR:{
          return "" + dateTime.getHour();
        }
        case DP_MINUTE: {
          return "" + dateTime.getMinute();
        }
        case DP_SECOND: {
          return "" + dateTime.getSecond();
        }
        case DP_MILLISECOND: {
          return "" + dateTime.getMillisecond();
        }
        case DP_MICROSECOND: {
          return dateTime.format("ffffff");
        }
        case DP_NANOSECOND: {
          return dateTime.format("fffffff00");
        }
        case DP_TZOFFSET: {
        	// The tz and tzoffset aliases are recognised, but they raise their own error instead
        	// of the invalid-part error.
        	throw ErrorFactory.createError(StringHelper.getFunctionName(this), "TZoffset is not yet supported.", new Object[0]);
        }
        default: {
          // Unknown part names raise a FunctionException, unlike the ErrorFactory errors thrown by
          // the other checks.
          throw new FunctionException(ErrorFactory.localize(
              "Invalid date-part string."));
        }
        }
      }
    }
  }
}
