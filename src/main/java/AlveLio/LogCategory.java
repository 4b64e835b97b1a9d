package AlveLio;

/**
 * Categories of log lines.
 */
public enum LogCategory {
    /**
     * Logger prints the constant's name in brackets before each message.
     */
    CACHE, GENERAL
}
