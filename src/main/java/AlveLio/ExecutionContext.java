/*
 * Carries a size limit and an item list that are both fixed at construction.
 */
package AlveLio;

public class ExecutionContext {
	private final int sizeLimit;

	private final ItemList<ItemEntry> items;
	
	
	
	public ExecutionContext(final int sizeLimit) {
		// The one-argument form starts with a newly created item list.
		this(sizeLimit, new ItemList<ItemEntry>());
	}
	
	public ExecutionContext(final int sizeLimit, final ItemList<ItemEntry> items) {
		this.sizeLimit = sizeLimit;
		this.items = items;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}
	
	public ItemList<ItemEntry> getItems() {
		return this.items;
	}
	
	
}
