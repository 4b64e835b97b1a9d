/*
 * Tests CacheMetadataStore, ItemCollectionBuilder, MetaDataFilter and CredentialsResetter. The
 * store tests run against H2 databases, in memory or in a temporary file. They rest on one rule: a
 * getter returns null while nothing is cached for its key, and an array, possibly empty, once
 * something is. The filter and reset tests use Source, a counting provider at the end of a chain,
 * to show which calls reach it and which are answered earlier.
 */
package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetadataJobsTest {
    /**
     * This counter gives each memUrl call a new in-memory database name, so tests never share
     * data.
     */
    private static int dbCount;

    private static String memUrl() {
        // DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection closes.
        // A test can therefore close a store and still inspect or reopen the same data.
        return "jdbc:h2:mem:meta" + (++dbCount) + ";DB_CLOSE_DELAY=-1";
    }

    private static CacheMetadataStore open(String url, Properties props) throws Exception {
        // abc becomes the prefix of every cache table name. initialize runs before the store is
        // returned, so every caller sees the tables in place.
        CacheMetadataStore store = new CacheMetadataStore(new DriverContext(url, props), "abc");
        store.initialize();
        return store;
    }

    private static ColumnInfo column(int index, String table, String name) {
        // The index == 0 argument makes only the first column a key, which columns[0].isKey()
        // later expects. The final list alternates property names and values.
        return new ColumnInfo(index, "CData", "S1", table, table, name, name, 4, 0, 10, 11, 0, false, false, false,
                true, false, index == 0, false, "remark", null, new ArrayList<>(Arrays.asList("other:internalName", name)));
    }

    @Test
    void initializeCreatesTheSixCacheTables() throws Exception {
        String url = memUrl();
        open(url, null).close();
        List<String> names = new ArrayList<>();
        // The pattern abc% matches only the tables created with this store's prefix.
        try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.getMetaData().getTables(null, null, "abc%", null)) {
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
        }
        names.sort(null);
        assertEquals(Arrays.asList("abc_sys_metadata_columns", "abc_sys_metadata_funcparams", "abc_sys_metadata_indexes",
                "abc_sys_metadata_objects", "abc_sys_metadata_spparams", "abc_sys_metadata_status"), names);
        // a second store finds the tables and creates nothing
        open(url, null).close();

        Properties props = new Properties();
        // A cache schema that does not exist makes table creation fail, and the failure is
        // reported as a DriverException.
        props.setProperty("cacheschema", "NO_SUCH_SCHEMA");
        DriverException e = assertThrows(DriverException.class, () -> open(memUrl(), props));
        assertEquals("Unable to create cache tables.", e.getMessage());
    }

    @Test
    void cachedMetadataIsReadBackAfterReopeningTheDatabaseFile(@TempDir Path dir) throws Exception {
        String url = "jdbc:h2:" + dir.resolve("cache").toAbsolutePath();
        CacheMetadataStore store = open(url, null);
        // Before anything is cached, every getter returns null, which means unknown rather than
        // empty.
        assertNull(store.getCatalogs());
        assertNull(store.getSchemas("CData"));
        assertNull(store.getTables("CData", "S1", null, new String[]{"TABLE"}));
        assertNull(store.getColumns("CData", "S1", "T1"));
        assertNull(store.getIndexInfo("CData", "S1", "T1"));

        store.cacheCatalogs(new CatalogInfo[]{new CatalogInfo("CData")});
        // S2 is cached with no properties, while S1 carries a name and value pair that lets a
        // later lookup test property names.
        store.cacheSchemas("CData", new SchemaInfo[]{new SchemaInfo("CData", "S1", Arrays.asList("other:internalname", "s1")), new SchemaInfo("CData", "S2", null)});
        store.cacheTables("CData", "S1", null, new String[]{"TABLE", "VIEW"},
                new TableInfo[]{new TableInfo("CData", "S1", "T1", "TABLE", "r", null, false, null)});
        store.cacheProcedures("CData", "S1", null, new ProcedureInfo[]{new ProcedureInfo("CData", "S1", "P1", "r", "P1_1")});
        // Empty arrays are cached as well. They come back as known zero-length results, unlike
        // keys that were never cached.
        store.cacheFunctions("CData", "S1", null, new ProcedureInfo[0]);
        store.cacheColumns("CData", "S1", "T1", new ColumnInfo[]{column(0, "T1", "ID"), column(1, "T1", "NAME")});
        store.cacheColumns("CData", "S1", "T2", new ColumnInfo[0]);
        store.cacheProcedureParams("CData", "S1", "P1", new SpParameterInfo[]{
                new SpParameterInfo(1, "CData", "S1", "P1", "a", "INTEGER", 1, 4, 10, 0, 10, true, false, null, "0"),
                new SpParameterInfo(2, "CData", "S1", "P1", "b", "VARCHAR", 1, 12, 20, 0, 10, true, false, null, null)});
        store.cacheFunctionParams("CData", "S1", "F1", new SpParameterInfo[0]);
        store.cacheIndexes("CData", "S1", "T1", new IndexInfo[]{new IndexInfo(1, "CData", "S1", "T1", "PK", null, "ID", false, true, 3)});
        store.cacheIndexes("CData", "S1", "T2", new IndexInfo[0]);
        store.close();

        // Reopening the file-backed URL with a new store shows that the values were written to the
        // database itself.
        store = open(url, null);
        assertEquals("CData", store.getCatalogs()[0].getName());
        SchemaInfo[] schemas = store.getSchemas("CData");
        assertEquals(2, schemas.length);
        // Property names match regardless of case: stored as other:internalname, found as
        // OTHER:INTERNALNAME.
        assertEquals("s1", schemas[0].getProperty("OTHER:INTERNALNAME"));
        assertEquals("T1", store.getTables("CData", "S1", null, new String[]{"TABLE"})[0].getName());
        // S1 was cached for TABLE and VIEW, so asking for VIEW alone gives a known empty result.
        // S2 was never cached and gives null.
        assertEquals(0, store.getTables("CData", "S1", null, new String[]{"VIEW"}).length);
        assertNull(store.getTables("CData", "S2", null, new String[]{"TABLE"}));
        assertEquals("P1_1", store.getProcedures("CData", "S1", null)[0].getSpecificName());
        assertEquals(0, store.getFunctions("CData", "S1", null).length);
        ColumnInfo[] columns = store.getColumns("CData", "S1", "T1");
        assertEquals("NAME", columns[1].getName());
        assertTrue(columns[0].isKey());
        assertEquals("ID", columns[0].getProperty("other:internalname"));
        assertEquals(0, store.getColumns("CData", "S1", "T2").length);
        SpParameterInfo[] params = store.getProcedureColumns("CData", "S1", "P1");
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(params[0].getName(), params[1].getName()));
        assertEquals(0, store.getFunctionColumns("CData", "S1", "F1").length);
        assertEquals("PK", store.getIndexInfo("CData", "S1", "T1")[0].getIndexName());
        assertEquals(0, store.getIndexInfo("CData", "S1", "T2").length);

        // Caching an empty catalog array replaces the earlier list with a known empty one.
        store.cacheCatalogs(new CatalogInfo[0]);
        assertEquals(0, store.getCatalogs().length);
        // a requested type that was never cached leaves the tables unknown, in any order
        store.cacheTables("CData", "Sales", null, new String[]{"TABLE"},
                new TableInfo[]{new TableInfo("CData", "Sales", "Stock", "TABLE", null, null, false, null)});
        // Only TABLE was cached for Sales, so neither a request that includes VIEW nor one with
        // null types is answered from the cache.
        assertNull(store.getTables("CData", "Sales", null, new String[]{"VIEW", "TABLE"}));
        assertNull(store.getTables("CData", "Sales", null, null));
        store.close();
    }

    @Test
    void refreshMakesCachedMetadataUnknownAgain() throws Exception {
        CacheMetadataStore store = open(memUrl(), null);
        store.cacheColumns("C", "S", "T", new ColumnInfo[]{column(0, "T", "ID")});
        store.cacheIndexes("C", "S", "T", new IndexInfo[0]);
        store.cacheCatalogs(new CatalogInfo[]{new CatalogInfo("C")});

        // The last argument picks which cached kind to drop. COLUMNS leaves the same table's
        // indexes cached, INDEXES drops them, and * drops every kind for the table.
        store.refreshMetadata("C", "S", "T", "TABLE", "COLUMNS");
        assertNull(store.getColumns("C", "S", "T"));
        assertNotNull(store.getIndexInfo("C", "S", "T"));
        store.refreshMetadata("C", "S", "T", "TABLE", "INDEXES");
        assertNull(store.getIndexInfo("C", "S", "T"));

        store.cacheColumns("C", "S", "T", new ColumnInfo[0]);
        store.refreshMetadata("C", "S", "T", "TABLE", "*");
        assertNull(store.getColumns("C", "S", "T"));

        // a null parameter array makes the parameters unknown
        store.cacheProcedureParams("C", "S", "P", new SpParameterInfo[0]);
        // Passing null after an empty array turns a known empty list back into unknown.
        store.cacheProcedureParams("C", "S", "P", null);
        assertNull(store.getProcedureColumns("C", "S", "P"));
        store.cacheFunctionParams("C", "S", "F", new SpParameterInfo[0]);
        store.cacheFunctionParams("C", "S", "F", null);
        assertNull(store.getFunctionColumns("C", "S", "F"));

        assertNotNull(store.getCatalogs());
        // refreshAll clears even the catalogs, which per-table refreshes leave alone.
        store.refreshAll();
        assertNull(store.getCatalogs());

        // A null kind is rejected rather than treated as all kinds.
        DriverException e = assertThrows(DriverException.class, () -> store.refreshMetadata("C", "S", "T", "TABLE", null));
        assertEquals("Not Support.", e.getMessage());
        store.close();
    }

    @Test
    void storesOnOneUrlShareTheirLockObjects() throws Exception {
        String url = memUrl();
        CacheMetadataStore a = open(url, null);
        CacheMetadataStore b = open(url, null);
        CacheMetadataStore other = open(memUrl(), null);
        // Stores opened on the same URL receive the same lock object for the same key. Different
        // keys or different URLs get different objects.
        assertSame(a.lookup("ROOT", null, null, null), b.lookup("ROOT", null, null, null));
        assertSame(a.store("TABLE", "C", "S", "T"), b.store("TABLE", "C", "S", "T"));
        assertNotSame(a.lookup("ROOT", null, null, null), a.lookup("TABLE", "C", "S", "T"));
        assertNotSame(a.lookup("ROOT", null, null, null), other.lookup("ROOT", null, null, null));
        Object lock = a.lookup("ROOT", null, null, null);
        a.close();
        b.close();
        CacheMetadataStore c = open(url, null);
        // Once both stores on the URL are closed, a new store gets a new lock object, so the
        // shared locks do not outlive their stores.
        assertNotSame(lock, c.lookup("ROOT", null, null, null));
        c.close();
        other.close();
    }

    @Test
    void buildCollectionRenamesDuplicates() throws Exception {
        List<SchemaInfo> schemas = Arrays.asList(new SchemaInfo(null, "id", null), new SchemaInfo(null, "ID", null), new SchemaInfo(null, "name", null));
        SchemaInfo[] built = ItemCollectionBuilder.buildCollection(schemas, SchemaInfo.class).toArray();
        // Names equal regardless of case get their position as a suffix, id_0 and ID_1, while a
        // unique name is kept. Items are marked case sensitive, as built[0] shows.
        assertEquals(Arrays.asList("id_0", "ID_1", "name"), Arrays.asList(built[0].getName(), built[1].getName(), built[2].getName()));
        assertEquals("true", built[0].getProperty("other:isCaseSensitive"));

        List<Column> columns = Arrays.asList(column(0, "T", "id"), column(1, "T", "ID"), column(2, "U", "id"));
        ColumnInfo[] cols = ((ColumnList)ItemCollectionBuilder.buildCollection(columns, Column.class)).toArray();
        // Columns clash only within one table, so id in table U stays as it is. A renamed column
        // keeps its index, table and properties.
        assertEquals(Arrays.asList("id_0", "ID_1", "id"), Arrays.asList(cols[0].getName(), cols[1].getName(), cols[2].getName()));
        assertEquals(1, cols[1].getIndex());
        assertEquals("T", cols[1].getTable());
        assertEquals("ID", cols[1].getProperty("other:internalName"));
        assertTrue(cols[1].isCaseSensitive());

        // A list of catalogs is not an accepted item type and is refused.
        AppException e = assertThrows(AppException.class,
                () -> ItemCollectionBuilder.buildCollection(Arrays.asList(new CatalogInfo("c")), CatalogInfo.class));
        assertEquals("Unsupported item.", e.getMessage());
    }

    /** A provider at the end of a chain that answers with fixed rows and counts its calls. */
    static class Source implements OAuthMetadataProvider {
        final MetadataProvider next;
        /**
         * Every method except getNext increments this, so a test can tell how many calls reached
         * this end of the chain.
         */
        int calls;
        /**
         * When set, resetOAuth throws after counting the call, which shows that one failure does
         * not stop the reset of the providers after it.
         */
        boolean failReset;

        Source(MetadataProvider next) {
            this.next = next;
        }

        public MetadataProvider getNext() { return next; }
        public CatalogInfo[] getCatalogs() { calls++; return new CatalogInfo[]{new CatalogInfo("C")}; }
        public SchemaInfo[] getSchemas(String catalog) { calls++; return new SchemaInfo[]{new SchemaInfo(catalog, "S", null)}; }
        public TableInfo[] getTables(String c, String s, String t, String[] types) { calls++; return new TableInfo[0]; }
        public ColumnInfo[] getColumns(String c, String s, String t, String col) { calls++; return new ColumnInfo[0]; }
        public void closeAll() { calls++; }
        public void reset() { calls++; }
        public void resetOAuth() throws Exception {
            calls++;
            if (failReset) {
                throw new Exception("boom");
            }
        }
    }

    @Test
    void metaDataFilterPassesCallsOnUnlessAFilterAnswers() throws Exception {
        Source source = new Source(null);
        MetaDataFilter filter = new MetaDataFilter(new DriverContext("jdbc:h2:mem:x", null), source);
        assertEquals("C", filter.getCatalogs()[0].getName());
        assertEquals("S", filter.getSchemas("C")[0].getName());
        filter.getTables(null, null, "t", null);
        filter.closeAll();
        filter.reset();
        // With no filters added, all five calls pass through to the source.
        assertEquals(5, source.calls);
        assertSame(source, filter.getNext());

        TableInfo[] rows = {new TableInfo("CData", "S", "T", "TABLE", null, null, false, null)};
        TableInfo[] stock = {new TableInfo("CData", "ApachePhoenix", "Stock", "TABLE", null, null, false, null)};
        // A null schema leaves the schema open in this filter. Table names match regardless of
        // case, so t finds T.
        filter.addFilter(new MetaDataFilter.TableFilter("CData", null, "T", rows, false));
        filter.addFilter(new MetaDataFilter.TableFilter("CData", "ApachePhoenix", "Stock", stock, false));
        filter.addFilter(new MetaDataFilter.ResetMarker());
        // Once filters exist, getTables is answered from them. A name that no filter matches gives
        // an empty array, and the source count stays at 5.
        assertSame(rows[0], filter.getTables(null, null, "t", null)[0]);
        assertEquals(0, filter.getTables(null, null, "other", null).length);
        // Stock is found both with null catalog and schema and with the exact ApachePhoenix
        // schema.
        assertSame(stock[0], filter.getTables(null, null, "Stock", null)[0]);
        assertSame(stock[0], filter.getTables("CData", "ApachePhoenix", "Stock", null)[0]);
        // an entry for the synthetic schema does not match another schema, and the list still answers
        assertEquals(0, filter.getTables("CData", "Sales", "Stock", null).length);
        // The ResetMarker answers reset, so the source is not called and its count is still 5.
        filter.reset();
        assertEquals(5, source.calls);
    }

    @Test
    void resetCredentialsResetsEveryOAuthProviderInTheChain() throws Exception {
        List<String> events = new ArrayList<>();
        OAuthResetListener listener = new OAuthResetListener() {
            public void resetGlobal() { events.add("global"); }
            public void resetLocal() { events.add("local"); }
        };
        ProviderConnection connection = () -> listener;
        Source last = new Source(null);
        // The chain runs first, then failing, then a MetaDataFilter in front of last, so the reset
        // has to pass through a filter to reach last.
        Source failing = new Source(new MetaDataFilter(null, last));
        failing.failReset = true;
        Source first = new Source(failing);

        CredentialsResetter command = new CredentialsResetter();
        command.init(new ResetStatement(new ResetTarget("credentials", false, true)), connection, first, new Logger());
        // Each provider's resetOAuth runs exactly once, even though the middle one throws, and the
        // statement reports an update count of 0.
        assertEquals(0, command.execute().getUpdateCount());
        assertEquals(1, first.calls);
        assertEquals(1, failing.calls);
        assertEquals(1, last.calls);
        // the statement's own reset, then one per OAuth provider reset without failure
        assertEquals(Arrays.asList("local", "local", "local"), events);
    }
}
