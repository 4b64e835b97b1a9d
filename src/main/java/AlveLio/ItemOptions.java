package AlveLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the flat name/value option lists of metadata items.
 */
public class ItemOptions {
    /** A fresh, mutable copy of the item's options; empty when it has none. */
    public static List<String> toList(SchemaItem item) {
        List<String> options = item.getOptions();
        // A new list either way, so changes to the result never reach the item's own options.
        return options == null ? new ArrayList<String>() : new ArrayList<String>(options);
    }

    /** The value that follows the name in the list, the name compared ignoring case; null when absent. */
    public static String find(List<String> options, String name) {
        if (options == null || name == null) {
            return null;
        }
        // Names sit at even indexes and values at odd ones. i + 1 < size drops a trailing name
        // with no value, e.g. finding "b" in ["a", "1", "b"] gives null.
        for (int i = 0; i + 1 < options.size(); i += 2) {
            if (name.equalsIgnoreCase(options.get(i))) {
                return options.get(i + 1);
            }
        }
        return null;
    }
}
