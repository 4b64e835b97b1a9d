/*
 * Callback that receives an error code and its message text.
 */
package AlveLio;

public interface ErrorHandler2 {
    void handleError(int errorCode, String msg);
}
