/*
 * Holds a catalog's name and an optional list of option strings, both fixed at construction, as a
 * serializable schema item.
 */
package AlveLio;

import java.io.Serializable;
import java.util.List;

/**
 * A catalog of the metadata model.
 */
public class CatalogInfo implements SchemaItem, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<String> options;

    public CatalogInfo(String name) {
        // Passes null, so getOptions returns null rather than an empty list.
        this(name, null);
    }

    public CatalogInfo(String name, List<String> options) {
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return this.name;
    }


    public List<String> getOptions() {
        return this.options;
    }
}
