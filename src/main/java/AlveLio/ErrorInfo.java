/*
 * Holds an error's category, code, message and string properties. The constructors fill the first
 * three, and only the nested Builder can add properties or change fields after creation.
 */
package AlveLio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an error is: category, code, message and named properties.
 */
public class ErrorInfo {
    private ErrorCategory category;
    private int code;
    private String message;
    /**
     * Keeps properties in insertion order; putting a name twice replaces its earlier value.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    public ErrorInfo(ErrorCategory category, int code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }

    public ErrorInfo(ErrorCategory category, String message) {
        this(category, 0, message);
    }

    public ErrorInfo(String message) {
        this(null, 0, message);
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public static class Builder {
        /**
         * Starts from a null category, code 0 and a null message, so any part left unset keeps
         * these values.
         */
        private final ErrorInfo info = new ErrorInfo(null);

        public Builder category(ErrorCategory category) {
            info.category = category;
            return this;
        }

        public Builder code(int code) {
            info.code = code;
            return this;
        }

        public Builder message(String message) {
            info.message = message;
            return this;
        }

        /**
         * The key is not stored; only the message text reaches the info.
         */
        public Builder message(MessageKey key, String message) {
            return message(message);
        }

        public Builder property(String name, String value) {
            info.properties.put(name, value);
            return this;
        }

        /**
         * Returns the instance being built, not a copy, so later calls on this builder still
         * change it.
         */
        public ErrorInfo build() {
            return info;
        }
    }
}
