/*
 * Creates a pair from two values and sets its flags to 1 on construction.
 */
package AlveLio;

public class ArrayBackedPair extends PairBase 
{
	public ArrayBackedPair(Object left, Object right)
	{
		super(left, right);
		
		setFlags(1);
	}
}
