/*
 * Adds six callbacks to Visitor, each passing some mix of a name, a type code, a scale, an index,
 * a size or raw bytes.
 */
package AlveLio;

public interface StatementVisitor extends Visitor {
	void visitNamed(final String name, final int type, final String typeName);
	void visitIndexed(final int type, final String typeName);
	void visitLabel(final int scale, final String name);
	void visitCount(final int index);
	void visitBinary(final int type, final long size, final int invalidLength, final byte[] bytes);
	void visitFlag(final int index);
}
