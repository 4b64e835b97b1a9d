/*
 * Contract for a source that reports whether it is enabled and supplies an object value.
 */
package AlveLio;

interface ValueHolder
{
	public boolean isEnabled();
	public Object getValue();
}
