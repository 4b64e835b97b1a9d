/*
 * Holds a count and an array of string values, initially zero and empty.
 */
package AlveLio;

class ArgHolder {
	public int count = 0;
	public String[] values = new String[0];
}
