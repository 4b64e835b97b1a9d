package AlveLio;

/**
 * The patterns date-time, date-only and time-only values are formatted with; a null date or time
 * pattern falls back to the date-time pattern.
 */
public class DateFormatSpec {
    public final String dateTimePattern;
    public final String datePattern;
    public final String timePattern;
    public final String timeSpanPattern;

    /**
     * Values are stored as given, nulls included. No fallback is applied here.
     */
    public DateFormatSpec(String dateTimePattern, String datePattern, String timePattern, String timeSpanPattern) {
        this.dateTimePattern = dateTimePattern;
        this.datePattern = datePattern;
        this.timePattern = timePattern;
        this.timeSpanPattern = timeSpanPattern;
    }
}
