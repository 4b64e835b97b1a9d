package AlveLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a table, in order.
 */
public class ColumnList implements ItemCollection<Column> {
    private final List<Column> items = new ArrayList<Column>();

    public ColumnList() {
    }

    public ColumnList(Column[] columns) {
        for (Column column : columns) {
            this.items.add(column);
        }
    }

    public void add(Column column) {
        this.items.add(column);
    }

    public List<Column> getItems() {
        // The live list; adding to or removing from it changes this collection.
        return this.items;
    }

    /** The columns as an array; each is a ColumnInfo. */
    public ColumnInfo[] toArray() {
        // Every item must be a ColumnInfo, else the copy throws ArrayStoreException.
        return this.items.toArray(new ColumnInfo[0]);
    }

    /**
     * The index of the first column whose name is name or, when name is null, whose
     * "other:internalname" is internalName, ignoring case; -1 when there is none.
     */
    public int indexOf(String name, String internalName) {
        for (int i = 0; i < this.items.size(); i++) {
            Column c = this.items.get(i);
            // A non-null name wins; internalName is tried only when name is null, and both null
            // match nothing.
            if (name != null ? StringHelper.equalsIgnoreCase(c.getName(), name)
                    : internalName != null && StringHelper.equalsIgnoreCase(c.getProperty("other:internalname"), internalName)) {
                return i;
            }
        }
        return -1;
    }

    public ColumnInfo get(int index) {
        // ClassCastException for a Column that is not a ColumnInfo, IndexOutOfBoundsException for
        // a bad index.
        return (ColumnInfo) this.items.get(index);
    }

    /** The column of that name, or null. */
    public ColumnInfo find(String name) {
        int i = indexOf(name, null);
        return i < 0 ? null : get(i);
    }
}
