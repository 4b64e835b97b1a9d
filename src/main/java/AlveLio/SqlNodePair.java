/*
 * Holds a SQL node with a required flag, plus a resolved node, a resolved flag and a deferred flag
 * that setResolved fills in. Until setResolved is called, the resolved node is null and both flags
 * are false.
 */
package AlveLio;

public final class SqlNodePair
{
	private SqlNode node;
	private boolean required;
	private SqlNode resolvedNode;
	private boolean resolvedFlag;
	private boolean deferred;
	
	public SqlNodePair(SqlNode node, boolean required)
	{
		this.node = node;
		this.required = required;
	}
	
	public void setResolved(SqlNode node, boolean resolvedFlag, boolean deferred)
	{
		resolvedNode = node;
		this.resolvedFlag = resolvedFlag;
		this.deferred = deferred;
	}
	
	public boolean isRequired()
	{
		return required;
	}

	public boolean isDeferred()
	{
		return deferred;
	}

	public SqlNode getResolvedNode()
	{
		return resolvedNode;
	}

	public SqlNode getNode()
	{
		return node;
	}

	public boolean isResolved()
	{
		return resolvedFlag;
	}
}
