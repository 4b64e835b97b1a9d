package AlveLio;

import java.util.List;

/**
 * A collection of metadata items, as built by ItemCollectionBuilder.
 */
public interface ItemCollection<T extends SchemaItem> {
    List<T> getItems();

    /**
     * T is erased at run time, so each implementation has to create the array with its concrete
     * element type.
     */
    T[] toArray();
}
