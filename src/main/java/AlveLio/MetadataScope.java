package AlveLio;

/**
 * Tells whether the cache keeps one status row for a whole kind ("Catalogs", "Schemas",
 * "Procedures", "Functions", "Columns", "Indexes", "SPParameters", "FunctionParameters") instead of
 * one per catalog, schema and object. Status rows are kept per object; no setting makes them global.
 */
public class MetadataScope {
    public static boolean isGlobal(DriverContext context, String kind) {
        // Neither argument is read, and the answer is false for every kind.
        return false;
    }
}
