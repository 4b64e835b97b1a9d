/*
 * Listener callbacks for server responses: columns, table info, errors, warnings, statement
 * closes, row blobs and commits.
 */
package AlveLio;

public interface ResponseHandler extends MessageListener {
    void onColumn(String column, int type, String value);
    void onTableInfo(String schema, String table, boolean isSystem, long sequence, String tableType);
    void onErrorMessage(int code, String msg);
    void onStatementClose(int statementHandle);
    void onRowsBlob(int cursorId, long numRows, int flags, byte[] data);
    void onCommit(int insertRow);
    void onWarning(int code, String msg);
}
