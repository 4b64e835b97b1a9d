package AlveLio;

/**
 * Syntax node that holds a plain alias, with no qualifier and node type 2.
 */
class AliasNode extends SqlNode {
	public String alias = "";

	public AliasNode(String alias) {
		this.alias = alias;
	}

	@Override
	public String getText() {
		return alias;
	}

	@Override
	public String getQualifier() {
		return "";
	}

	@Override
	public int getNodeType() {
		return 2;
	}

	@Override
	public BindContext getStatementContext() {
		// The parent must be a SqlStatement or null, or the cast throws.
		SqlStatement stmt = (SqlStatement)getParent();
		return (stmt == null) ? null : stmt.getContext();
	}
}
