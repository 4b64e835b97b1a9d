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
        return this.items;
    }

    /** The columns as an array; each is a ColumnInfo. */
    public ColumnInfo[] toArray() {
        return this.items.toArray(new ColumnInfo[0]);
    }
}
