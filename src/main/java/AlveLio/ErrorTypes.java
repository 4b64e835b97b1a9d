package AlveLio;

/**
 * Error types that callers convert to by class.
 */
public class ErrorTypes {
    /** A request that ran past its timeout. */
    public static class Timeout extends EngineException {
        /**
         * ErrorUtil.convert looks up exactly this (String, Throwable) constructor by reflection.
         */
        public Timeout(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
