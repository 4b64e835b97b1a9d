package AlveLio;

// Forwards every executed node to visit
class ExecutingVisitor extends TreeVisitor
{
	/**
	 * Every executed node goes to visit, so executing and visiting act the same here.
	 */
	@Override
	protected void execute(SqlNode node) throws Exception
	{
		visit(node);
	}
}
