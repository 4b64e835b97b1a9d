package AlveLio;

import java.util.List;

/**
 * List of strings whose elements may be held raw (String, ByteText or byte[]) and are read as strings.
 */
interface StringElementList extends List<Object> {

    /** The element as stored, without conversion. */
    Object getRaw(int index);

    /** The element as ByteText. */
    ByteText getWrapper(int index);

    /** Read-only view of the raw elements. */
    List<?> getUnmodifiableList();

    /** A read-only view of this list: the list itself when it cannot change. */
    StringElementList asReadOnly();

    /**
     * Adds an element in ByteText form; like every element, it is read back as a string.
     */
    void addWrapper(ByteText element);
}
