package AlveLio;

import java.util.Properties;

/**
 * Settings of the metadata cache and the JDBC URL of its database ("jdbc:h2:...").
 * Properties: "cachecatalog", "cacheschema", "CacheDbHasPoolingEnabled", "DbCacheExpireTime"
 * (minutes). Property names are matched ignoring case.
 */
public class DriverContext implements ConnectionInfo {
    private final String url;
    private final Properties properties;

    public DriverContext(String url, Properties properties) {
        this.url = url;
        // Null properties act as empty, so every lookup gives null or the default.
        this.properties = properties == null ? new Properties() : properties;
    }

    public String getConnectionUrl() {
        return this.url;
    }

    public String getProperty(String name) {
        // Linear scan. When two keys differ only in case, which one is returned depends on the
        // set's order.
        for (String key : this.properties.stringPropertyNames()) {
            if (key.equalsIgnoreCase(name)) {
                return this.properties.getProperty(key);
            }
        }
        return null;
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return StringHelper.toBoolean(getProperty(name), defaultValue);
    }

    public long getNumericProperty(String name, int defaultValue) {
        String value = getProperty(name);
        // Text that is not a whole number throws NumberFormatException. The int default widens to
        // long.
        return StringHelper.isNullOrEmpty(value) ? defaultValue : Long.parseLong(value.trim());
    }

    /** A new, not yet opened connection to the cache database. */
    public CacheConnection openConnection(boolean write) {
        // write is not used. Every call returns a new connection for the url.
        return new CacheConnection(this.url);
    }
}
