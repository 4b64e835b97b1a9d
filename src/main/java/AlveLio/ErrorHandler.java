/*
 * Callback contract that receives an exception reported by other code.
 */
package AlveLio;

public interface ErrorHandler
{ 
    public void onError(Exception e);
}
