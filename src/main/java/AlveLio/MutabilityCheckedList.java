/*
 * Adds a one-way read-only switch to a list: after makeImmutable, add, remove, removeAll and
 * retainAll throw UnsupportedOperationException before touching the list, and nothing sets mutable
 * back.
 */
package AlveLio;

import java.util.AbstractList;
import java.util.Collection;

/**
 * List that can be made immutable once; every change checks ensureIsMutable first.
 */
abstract class MutabilityCheckedList extends AbstractList<Object> {

    private boolean mutable = true;

    public void makeImmutable() {
	mutable = false;
    }

    public boolean isReadOnly() {
	return !mutable;
    }

    protected void ensureIsMutable() {
	if (!mutable)
	    throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object e) {
	ensureIsMutable();
	// AbstractList's add passes on to add(int, Object), which throws UnsupportedOperationException
	// unless a subclass overrides it.
	return super.add(e);
    }

    @Override
    public boolean remove(Object o) {
	ensureIsMutable();
	return super.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
	ensureIsMutable();
	return super.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
	ensureIsMutable();
	return super.retainAll(c);
    }
}
