/*
 * Parses an AUTOCOMMIT statement with an optional ON or OFF value and keeps the result as a
 * three-state Boolean: true, false, or null when nothing follows the keyword.
 * RemoteMeta.executeTransaction reads this value to switch the auto-commit mode or only report it.
 * Visitors pass over the statement without doing anything.
 */
package AlveLio;

class AutoCommitStatement extends SqlStatement {

    private Boolean autoCommit;


    protected AutoCommitStatement(BindContext bindContext) {
        super(bindContext);
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        // no-op
    }

    public AutoCommitStatement(SqlTokenizer parser,BindContext bindContext) throws Exception {
        super(bindContext);
        parser.expectKeyword("AUTOCOMMIT");
        SqlToken token = parser.nextToken();
        // Only ON, OFF or the end of input may follow the keyword; anything else, such as
        // AUTOCOMMIT YES, raises an error that quotes the token.
        if(!(token.isEnd() || token.matches("ON") || token.matches("OFF"))) {
            throw ErrorFactory.create(393217, ErrorCategory.SQL, "Unexpected token [{0}] for AUTOCOMMIT. Expected values are ON, OFF.",
                    new Object[]{token.text});
        }
        if (token.isEnd()) {
            autoCommit = null;
        } else if (token.matches("ON")) {
            autoCommit = true;
        } else if (token.matches("OFF")){
            autoCommit = false;
        }
    }

    public Boolean getAutoCommit() {
        return autoCommit;
    }

    @Override
    public Object clone() {
        // The clone has no bind context and gets the base fields through copyFrom before the mode
        // is copied.
        AutoCommitStatement newStatement = new AutoCommitStatement(null/*bindContext*/);
        newStatement.copyFrom(this);
        newStatement.autoCommit = autoCommit;
        return newStatement;
    }
}
