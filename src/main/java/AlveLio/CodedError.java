/*
 * Error type that carries a numeric code and a message to ErrorBase.
 */
package AlveLio;

class CodedError extends ErrorBase {
    CodedError(int code, String message) {
        super(code, message);
    }
}
