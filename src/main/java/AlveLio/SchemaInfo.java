/*
 * Holds one schema's catalog, name and option list in final fields set by the constructor;
 * SchemaItem's default getProperty and getOption read the options through getOptions.
 */
package AlveLio;

import java.io.Serializable;
import java.util.List;

/**
 * A schema of the metadata model: its catalog, its name and its options.
 */
public class SchemaInfo implements SchemaItem, Serializable {
    private static final long serialVersionUID = 1L;

    private final String catalogName;
    private final String name;
    private final List<String> options;

    public SchemaInfo(String catalogName, String name, List<String> options) {
        this.catalogName = catalogName;
        this.name = name;
        this.options = options;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getName() {
        return this.name;
    }


    /**
     * May be null; the list is returned as given, so callers share it with this object.
     */
    public List<String> getOptions() {
        return this.options;
    }
}
