package AlveLio;

/**
 * Parameters of functions in the metadata cache; laid out as ProcedureParamsTable.
 */
public class FunctionParamsTable extends ProcedureParamsTable {
    /**
     * Same layout as ProcedureParamsTable; only the type marks function parameters.
     */
    public FunctionParamsTable(TableName tableName) {
        super(tableName);
    }
}
