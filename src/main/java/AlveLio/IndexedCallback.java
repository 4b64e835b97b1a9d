/*
 * Declares a one-method callback that receives an int index.
 */
package AlveLio;

public interface IndexedCallback {
	void accept(int index);
}
