package AlveLio;

import java.util.logging.Level;

/**
 * Writes the driver's log lines through java.util.logging (logger "AlveLio"). Level 1 lines are
 * logged as INFO, level 2 as FINE and higher levels as FINER.
 */
public class Logger {
    /**
     * Every Logger instance writes to the same java.util.logging logger.
     */
    private final java.util.logging.Logger target = java.util.logging.Logger.getLogger("AlveLio");

    public void log(int level, LogCategory category, String message) {
        // Level 0 and negative levels also map to INFO.
        Level julLevel = level <= 1 ? Level.INFO : level == 2 ? Level.FINE : Level.FINER;
        target.log(julLevel, "[" + category + "] " + message);
    }
}
