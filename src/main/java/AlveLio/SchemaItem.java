package AlveLio;

import java.util.List;

/**
 * A named metadata item (schema, table, column, ...) carrying a flat name/value option list.
 */
public interface SchemaItem {
    String getName();

    /** The value of the named option, the name compared ignoring case; null when absent. */
    default String getProperty(String name) {
        // Reads through getOptions, so an implementation only has to supply the list.
        return ItemOptions.find(getOptions(), name);
    }

    /** Same as getProperty. */
    default String getOption(String name) {
        // Delegates to getProperty, so overriding getProperty changes both.
        return getProperty(name);
    }

    /** The flat name/value option list; may be null. */
    List<String> getOptions();
}
