package AlveLio;

import java.util.Objects;

/**
 * One HTTP header name and value, as HPACK encodes and indexes it.
 */
class HeaderField {

    private final String name;
    private final String value;

    public HeaderField(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String getName() {
	return name;
    }

    public String getValue() {
	return value;
    }

    /** Size in the HPACK table (RFC 7541 section 4.1): name and value octets plus 32. */
    public int size() {
	// Example: "content-type" with "text/html" gives 12 + 9 + 32 = 53. Lengths are counted in
	// chars.
	return name.length() + value.length() + 32;
    }

    @Override
    public boolean equals(Object o) {
	// Name and value must both match; the table lookups rely on this.
	return o instanceof HeaderField && name.equals(((HeaderField) o).name) && value.equals(((HeaderField) o).value);
    }

    @Override
    public int hashCode() {
	return Objects.hash(name, value);
    }

    @Override
    public String toString() {
	return name + ": " + value;
    }
}
