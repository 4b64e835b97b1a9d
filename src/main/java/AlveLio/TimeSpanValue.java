package AlveLio;

import java.time.Duration;

/**
 * A time interval (a time-of-day value of a TIME column). format writes it with a pattern of
 * d, hh, mm, ss and fff (days, hours, minutes, seconds, milliseconds); other text is kept.
 */
public class TimeSpanValue {
    private final Duration duration;

    public TimeSpanValue(Duration duration) {
        this.duration = duration;
    }

    public Duration getDuration() {
        return duration;
    }

    public String format(FormatOptions options) {
        // Without options or a pattern, "hh:mm:ss" is used, which leaves out whole days.
        String pattern = options == null || options.pattern == null ? "hh:mm:ss" : options.pattern;
        // Digits come from the absolute value; the sign is added once at the end.
        long ms = Math.abs(duration.toMillis());
        // Hours wrap at 24, so days appear only through d. Example: 90061001 ms with "d
        // hh:mm:ss.fff" gives "1 01:01:01.001". Every d left in the pattern, literal text
        // included, is replaced last.
        String text = pattern.replace("fff", String.format("%03d", ms % 1000))
                .replace("hh", String.format("%02d", ms / 3600000 % 24))
                .replace("mm", String.format("%02d", ms / 60000 % 60))
                .replace("ss", String.format("%02d", ms / 1000 % 60))
                .replace("d", String.valueOf(ms / 86400000));
        return duration.isNegative() ? "-" + text : text;
    }

    /** Options of format. */
    public static class FormatOptions {
        public String pattern;
    }
}
