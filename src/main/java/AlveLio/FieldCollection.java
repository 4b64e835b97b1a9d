/*
 * Collects schemas in insertion order, keeping duplicates, and hands them out as the live list or
 * as an array copy.
 */
package AlveLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of schemas, as ItemCollectionBuilder builds it.
 */
public class FieldCollection implements ItemCollection<SchemaInfo> {
    private final List<SchemaInfo> items = new ArrayList<SchemaInfo>();

    public void addItem(SchemaInfo item) {
        this.items.add(item);
    }

    public List<SchemaInfo> getItems() {
        return this.items;
    }

    /**
     * A new array on each call; changing it leaves the collection as it is.
     */
    public SchemaInfo[] toArray() {
        return this.items.toArray(new SchemaInfo[0]);
    }
}
