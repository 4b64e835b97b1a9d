/*
 * A SQL tree node that carries only a name. It is never empty, reports a null value as its type,
 * and clones into a new node with the same name.
 */
package AlveLio;

public class NamedHandle extends SqlNode
{
	private final String name;

	public NamedHandle(String name)
	{
		this.name = name;
	}

	@Override
	public boolean isEmpty()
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
		return new NamedHandle(this.name);
	}

	/**
	 * Copies nothing: name is final and set only by the constructor.
	 */
	@Override
	protected void copyFrom(SqlNode other)
	{
	}
	
	public String getName()
	{
		return this.name;
	}
}
