package AlveLio;

/**
 * Root of the unchecked errors that carry a numeric code.
 */
class ErrorBase extends RuntimeException {
    private final int code;

    ErrorBase(int code, String message) {
        super(message);
        // Fixed at construction; nothing here changes it later.
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
