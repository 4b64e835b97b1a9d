/*
 * Gives a read-only face over a LazyStringList. Every read method forwards to the wrapped list, so
 * changes made through that list show through this view.
 */
package AlveLio;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Read-only view of a LazyStringList: reads pass through, every change throws.
 */
class ReadOnlyStringList extends AbstractList<Object> implements StringElementList, RandomAccess {

    private final LazyStringList list;

    public ReadOnlyStringList(LazyStringList list) {
	this.list = list;
    }

    @Override
    public Object get(int index) {
	return list.get(index);
    }

    @Override
    public int size() {
	return list.size();
    }

    @Override
    public Object getRaw(int index) {
	return list.getRaw(index);
    }

    @Override
    public ByteText getWrapper(int index) {
	return list.getWrapper(index);
    }

    @Override
    public List<?> getUnmodifiableList() {
	return list.getUnmodifiableList();
    }

    @Override
    public StringElementList asReadOnly() {
	// Already read-only, so it returns itself rather than wrapping again.
	return this;
    }

    @Override
    public void addWrapper(ByteText element) {
	// The element writes inherited from AbstractList (add, set, remove) also throw
	// UnsupportedOperationException, since they are not overridden.
	throw new UnsupportedOperationException();
    }
}
