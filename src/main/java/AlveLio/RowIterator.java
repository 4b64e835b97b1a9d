/*
 * Runs a query by creating a statement from its command and options and executing it on the server
 * connection; the result is returned unwrapped, and onNextRow does nothing.
 */
package AlveLio;

class RowIterator extends QueryExecution {
    @Override
    protected void onNextRow() throws Exception {
    }
    @Override
    protected DriverResultSet wrapResult(DriverResultSet myResultSet) throws Exception {
        return myResultSet;
    }

    @Override
    public DriverResultSet execute() throws Exception {
        this.statement = createStatement(this.getServerConnection(), new StatementDescriptor(command, options, null, null));
        return getServerConnection().execute(this.statement, this.parameters, this.maxRows);
    }
}
