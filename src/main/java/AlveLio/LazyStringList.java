package AlveLio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list of strings backed by an {@link ArrayList} whose elements may be
 * held as strings, {@link ByteText} values or byte arrays, and which are
 * converted to strings when read.
 */
public class LazyStringList extends MutabilityCheckedList
                            implements StringElementList, RandomAccess {

  /** immutable version of this class. */
  private static final LazyStringList EMPTY_INSTANCE =
      new LazyStringList();

  public static final StringElementList EMPTY = EMPTY_INSTANCE;

  static {
    // Made immutable once at class load, so EMPTY rejects every change.
    EMPTY_INSTANCE.makeImmutable();
  }

  /**
   * Constructs an empty list with the default initial capacity.
   */
  public LazyStringList() {
    this(10);
  }

  /**
   * Constructs an empty list with the specified initial capacity.
   *
   * @param initialCapacity  the initial capacity of the list
   * @throws IllegalArgumentException if the specified initial capacity
   *         is negative
   */
  public LazyStringList(final int initialCapacity) {
    this(new ArrayList<Object>(initialCapacity));
  }

  /**
   * Constructs a new list with the same elements using the
   * given {@link StringElementList}.
   */
  public LazyStringList(final StringElementList elements) {
    // The copy is sized to the source, and addAll keeps the element types as they are.
    list = new ArrayList<Object>(elements.size());
    addAll(elements);
  }

  /**
   * Constructs a new list with the ArrayList given.
   */
  private LazyStringList(final ArrayList<Object> list) {
    this.list = list;
  }

  /**
   * Exposes the internal {@link List}.
   *
   * @return An unmodifiable view of the internal list.
   */
  @Override
  public List<?> getUnmodifiableList() {
    return Collections.unmodifiableList(list);
  }

  private final List<Object> list;

  // -----------------------------------------------------------------
  //  StringElementList methods
  // -----------------------------------------------------------------

  @Override
  public Object getRaw(final int index) {
    return list.get(index);
  }

  @Override
  public ByteText getWrapper(final int index) {
    Object o = list.get(index);
    final ByteText wrapper = toWrapper(o);
    // The element is replaced only when the wrapper is a new object, so the next call returns the
    // same wrapper.
    if (wrapper != o) {
      list.set(index, wrapper);
    }
    return wrapper;
  }

  public String getString(final int index) {
    final Object o = list.get(index);
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof ByteText) {
      final ByteText lazy = (ByteText) o;
      String s = lazy.asString();
      // The decoded string is cached only when the text is valid; invalid bytes stay raw and are
      // decoded again on each read.
      if (lazy.isValidText()) {
        list.set(index, s);
      }
      return s;
    } else {
      // Any element that is neither a String nor a ByteText is taken to be a byte array.
      byte[] b = (byte[]) o;
      String s = TextCodec.decode(b);
      if (TextCodec.isValid(b)) {
        list.set(index, s);
      }
      return s;
    }
  }
  @Override
  public int size() {
    return list.size();
  }

  /**
   * Returns a read-only wrapping view while the list can change, otherwise this list.
   */
  @Override
  public StringElementList asReadOnly() {
    // A writable list is wrapped in a ReadOnlyStringList; a read-only list is returned itself.
    if (!isReadOnly()) {
      return new ReadOnlyStringList(this);
    } else {
      return this;
    }
  }

  /**
   * Replaces the element at the specified position in this list with the
   * specified element and returns the previous element as a {@code String}.
   */
  public String setString(final int index, final String element) {
    ensureIsMutable();
    // set does not change modCount, since the size stays the same.
    Object o = list.set(index, element);
    return toStringValue(o);
  }

  public void insertString(final int index, final String element) {
    ensureIsMutable();
    list.add(index, element);
    modCount++;
  }

  @Override
  public boolean addAll(final Collection c) {
    return addAll(size(), c);
  }

  /**
   * Inserts all of the elements in the specified collection into this
   * list, starting at the specified position.  This method respects
   * whatever type the elements are; it does not implicitly convert
   * elements to {@link String}.
   */
  @Override
  public boolean addAll(final int index, final Collection c) {
    ensureIsMutable();
    // For another StringElementList its raw elements are copied, so bytes and wrappers are not
    // converted to strings.
    final Collection<?> valuesToAdd = c instanceof StringElementList
        ? ((StringElementList)c).getUnmodifiableList()
        : c;
    boolean retval = list.addAll(index, valuesToAdd);
    modCount++;
    return retval;
  }

  public String removeString(final int index) {
    ensureIsMutable();
    Object o = list.remove(index);
    modCount++;
    return toStringValue(o);
  }

  @Override
  public void clear() {
    ensureIsMutable();
    list.clear();
    modCount++;
  }

  @Override
  public void addWrapper(final ByteText element) {
    ensureIsMutable();
    list.add(element);
    modCount++;
  }

  /**
   * Helper method which returns the {@code String} view of the
   * {@link Object}.
   */
  private static String toStringValue(final Object o) {
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof ByteText) {
      return ((ByteText) o).asString();
    } else {
      byte[] bytes = (byte[]) o;
      return TextCodec.decode(bytes);
    }
  }

  /**
   * Helper method which returns the {@link ByteText} view of the
   * {@link Object}.
   */
  private static ByteText toWrapper(final Object o) {
    if (o instanceof ByteText) {
      return (ByteText) o;
    } else if (o instanceof String) {
      return ByteText.fromString((String) o);
    } else {
      return ByteText.fromBytes((byte[]) o);
    }
  }

  // =================================================================
  // overrides of the list base class

  @Override
  public Object set(final int index, final Object element) {
    // Only String values are accepted; any other type causes a ClassCastException.
    return setString(index, (String)element);
  }

  @Override
  public Object get(final int index) {
    return getString(index);
  }

  @Override
  public boolean retainAll(final Collection retain) {
    return super.retainAll(retain);
  }

  @Override
  public boolean removeAll(final Collection remove) {
    return super.removeAll(remove);
  }

  @Override
  public boolean remove(final Object o) {
    return super.remove(o);
  }

  @Override
  public Object remove(final int i) {
    return removeString(i);
  }

  @Override
  public boolean isReadOnly() {
    return super.isReadOnly();
  }

  @Override
  public void add(final int index, final Object element) {
    insertString(index, (String) element);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public boolean equals(final Object o) {
    return super.equals(o);
  }

}
