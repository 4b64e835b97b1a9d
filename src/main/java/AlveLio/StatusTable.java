/*
 * Builds the SQL statements that read, clear and record cache status rows in one table. where()
 * adds equality filters on catalog, schema, object and level, and the select, delete and insert
 * builders inherited from CacheTable supply the rest of each statement. Every method returns a
 * CacheStatement for the caller to run.
 */
package AlveLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Status rows of the metadata cache: for a catalog, schema and object at a level ("ROOT",
 * "CATALOG", "SCHEMA", "TABLE", ...) and a kind, "F" (cached with rows) or "E" (cached empty).
 */
public class StatusTable extends CacheTable {
    public StatusTable(TableName tableName) {
        super(tableName);
    }

    @Override
    protected String[] columns() {
        return new String[]{"\"catalog_name\" VARCHAR(1024)", "\"schema_name\" VARCHAR(1024)", "\"object_name\" VARCHAR(1024)",
                "\"level\" VARCHAR(64)", "\"kind\" VARCHAR(256)", "\"status\" VARCHAR(8)", "\"cache_time\" TIMESTAMP"};
    }

    /**
     * Chains equality filters on the four location columns, and every read and delete applies all
     * four.
     */
    private Query where(Query query, String catalog, String schema, String object, String level) {
        return query.is("catalog_name", catalog).is("schema_name", schema).is("object_name", object).is("level", level);
    }

    /** The status as column 0, newest first. */
    public CacheStatement selectStatus(String catalog, String schema, String object, String level, String kind) {
        return where(select("\"status\""), catalog, schema, object, level).is("kind", kind).build("\"cache_time\" DESC");
    }

    public CacheStatement deleteStatus(String catalog, String schema, String object, String level, ArrayList<String> kinds) {
        // Removes the rows for any of the given kinds at that location in a single statement.
        return where(delete(), catalog, schema, object, level).in("kind", kinds).build(null);
    }

    public CacheStatement deleteStatus(String catalog, String schema, String object, String level, String[] kinds) {
        return deleteStatus(catalog, schema, object, level, new ArrayList<String>(Arrays.asList(kinds)));
    }

    public CacheStatement insertStatus(String catalog, String schema, String object, String level, String kind, String status) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        // The parameters are named p0 to p5 from the list size before each add. They follow the
        // same order as the names array below, so both lists must keep that order.
        for (String value : new String[]{catalog, schema, object, level, kind, status}) {
            parameters.add(new Parameter("p" + parameters.size(), java.sql.Types.VARCHAR, value));
        }
        // The cache time is the current time, taken when the statement is built rather than when
        // it runs.
        parameters.add(new Parameter("p6", java.sql.Types.TIMESTAMP, TimeHelper.now()));
        String[] names = {"catalog_name", "schema_name", "object_name", "level", "kind", "status", "cache_time"};
        return new CacheStatement(insert(names, null).getSql(), parameters);
    }
}
