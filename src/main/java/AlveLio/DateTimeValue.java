package AlveLio;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

/**
 * A mutable date-time value on java.time: a local date-time, an optional zone, and the kind that
 * parse found (0 date-time, 1 date, 2 time). Patterns given to {@link #format(String)} are .NET
 * style ("dddd", "fff", "zzz").
 */
public class DateTimeValue {
  /** Seconds from 0001-01-01 to 1970-01-01. */
  private static final long EPOCH_SECONDS_FROM_YEAR_ONE = 62135596800L;
  private static final DateTimeFormatter OLD_COOKIE_FORMAT =
      DateTimeFormatter.ofPattern("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);

  private LocalDateTime value;
  private ZoneId timeZone;
  private int dateKind;

  private DateTimeValue(LocalDateTime value, ZoneId timeZone, int dateKind) {
    this.value = value;
    this.timeZone = timeZone;
    this.dateKind = dateKind;
  }

  /** A date-time from 100-ns ticks since 0001-01-01T00:00. */
  public DateTimeValue(long ticks) {
    this(LocalDateTime.ofEpochSecond(Math.floorDiv(ticks, 10000000L) - EPOCH_SECONDS_FROM_YEAR_ONE,
        (int) Math.floorMod(ticks, 10000000L) * 100, ZoneOffset.UTC), null, 0);
  }

  public static DateTimeValue now() {
    return new DateTimeValue(LocalDateTime.now(), null, 0);
  }

  /**
   * Reads an ISO date, date-time (with 'T' or ' '), date-time with offset, time, or a cookie
   * expiry date (RFC 1123 or the older dashed form).
   *
   * @throws DateTimeParseException when no form matches
   */
  public static DateTimeValue parse(String text) {
    String s = text.trim();
    String iso = s.length() > 10 && s.charAt(10) == ' ' ? s.substring(0, 10) + 'T' + s.substring(11) : s;
    try {
      return new DateTimeValue(LocalDate.parse(iso).atStartOfDay(), null, 1);
    } catch (DateTimeParseException e) { }
    try {
      return new DateTimeValue(LocalDateTime.parse(iso), null, 0);
    } catch (DateTimeParseException e) { }
    try {
      OffsetDateTime odt = OffsetDateTime.parse(iso);
      return new DateTimeValue(odt.toLocalDateTime(), odt.getOffset(), 0);
    } catch (DateTimeParseException e) { }
    try {
      return new DateTimeValue(LocalTime.parse(iso).atDate(LocalDate.EPOCH), null, 2);
    } catch (DateTimeParseException e) { }
    ZonedDateTime zdt;
    try {
      zdt = ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME);
    } catch (DateTimeParseException e) {
      zdt = ZonedDateTime.parse(s, OLD_COOKIE_FORMAT);
    }
    return new DateTimeValue(zdt.toLocalDateTime(), zdt.getZone(), 0);
  }

  /** Moves this value by the given seconds, in place. */
  public void addSeconds(int seconds) {
    value = value.plusSeconds(seconds);
  }

  public long getTicks() {
    return (value.toEpochSecond(ZoneOffset.UTC) + EPOCH_SECONDS_FROM_YEAR_ONE) * 10000000L + value.getNano() / 100;
  }

  /** The zone or offset the value was given in; null when it had none. */
  public ZoneId getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(ZoneId timeZone) {
    this.timeZone = timeZone;
  }

  /** 0 date-time, 1 date only, 2 time only. */
  public int getDateKind() {
    return dateKind;
  }

  public int getYear() {
    return value.getYear();
  }

  /** The month, 1 to 12. */
  public int getMonth() {
    return value.getMonthValue();
  }

  public int getDayOfYear() {
    return value.getDayOfYear();
  }

  /** The day of the month. */
  public int getDay() {
    return value.getDayOfMonth();
  }

  public int getHour() {
    return value.getHour();
  }

  public int getMinute() {
    return value.getMinute();
  }

  public int getSecond() {
    return value.getSecond();
  }

  public int getMillisecond() {
    return value.getNano() / 1000000;
  }

  private ZonedDateTime zoned() {
    return value.atZone(timeZone != null ? timeZone : ZoneId.systemDefault());
  }

  /** The instant; a value without zone is read in the system zone. */
  public Date toDate() {
    return Date.from(zoned().toInstant());
  }

  /** Milliseconds since 1970-01-01T00:00Z; a value without zone is read in the system zone. */
  public long toMillis() {
    return zoned().toInstant().toEpochMilli();
  }

  /**
   * Formats with a .NET-style pattern: "dddd"/"ddd" day names, "f".."fffffff" fractions, "tt"
   * AM/PM, "zzz" offset "+01:00", "zz"/"z" offset hours; y, M, d, H, h, m, s and quoted text as
   * in java.time. Names are English.
   */
  public String format(String pattern) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < pattern.length()) {
      char c = pattern.charAt(i);
      if (c == '\'') {
        int end = pattern.indexOf('\'', i + 1);
        end = end < 0 ? pattern.length() : end + 1;
        out.append(pattern, i, end);
        i = end;
        continue;
      }
      int n = 1;
      while (i + n < pattern.length() && pattern.charAt(i + n) == c) n++;
      String run = pattern.substring(i, i + n);
      switch (c) {
      case 'd':
        out.append(n >= 4 ? "EEEE" : n == 3 ? "EEE" : run);
        break;
      case 'f':
        out.append("S".repeat(n));
        break;
      case 't':
        out.append('a');
        break;
      case 'z':
        out.append(n >= 3 ? "xxx" : "x");
        break;
      default:
        out.append(run);
      }
      i += n;
    }
    return DateTimeFormatter.ofPattern(out.toString(), Locale.US).format(zoned());
  }
}
