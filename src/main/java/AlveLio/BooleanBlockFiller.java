/*
 * Adds to BlockFiller a method that fills count booleans from an offset into a caller's buffer.
 */
package AlveLio;

public interface BooleanBlockFiller extends BlockFiller
{
	void fillBooleans(int offset, int count, boolean[] buffer);
}
