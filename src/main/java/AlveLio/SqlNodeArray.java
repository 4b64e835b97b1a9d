/*
 * A non-leaf SQL node that holds a fixed array of child nodes and reports a null value as its
 * type. clone gives the new node the same array reference rather than a copy.
 */
package AlveLio;

public final class SqlNodeArray extends SqlNode
{
	private final SqlNode[] children;
	
	public SqlNodeArray(final SqlNode[] children)
	{
		this.children = children;
	}

	public SqlNode[] getChildren()
	{
		return children;
	}

	@Override
	protected void onChildAdded(final SqlNode child)
	{
	}

	@Override
	public boolean isLeaf()
	{
		return false;
	}

	@Override
	public SqlValue getType()
	{
		return SqlValue.nullValue();
	}

	@Override
	public Object clone()
	{
		final SqlNodeArray node = new SqlNodeArray(children);
		node.onChildAdded(this);
		return node;
	}
}
