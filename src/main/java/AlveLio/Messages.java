package AlveLio;

/**
 * Message keys, and the formatter for message texts.
 */
public enum Messages implements MessageKey {
    GENERAL;

    /** Replaces each {i} in the text with the i-th argument. */
    public static String format(String text, Object... args) {
        // Placeholder handling is StringHelper.format's; this only forwards.
        return StringHelper.format(text, args);
    }
}
