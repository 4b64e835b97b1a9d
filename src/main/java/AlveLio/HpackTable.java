package AlveLio;

import java.util.ArrayList;
import java.util.List;

/**
 * HPACK index space (RFC 7541 section 2.3): indexes 1-61 are the static table of Appendix A,
 * 62 and up the dynamic table, newest entry first, bounded by a maximum size in octets.
 */
class HpackTable {

    /** Appendix A, one entry per index from 1; the value follows the first space. */
    private static final String[] STATIC = { ":authority", ":method GET", ":method POST", ":path /",
	    ":path /index.html", ":scheme http", ":scheme https", ":status 200", ":status 204", ":status 206",
	    ":status 304", ":status 400", ":status 404", ":status 500", "accept-charset",
	    "accept-encoding gzip, deflate", "accept-language", "accept-ranges", "accept",
	    "access-control-allow-origin", "age", "allow", "authorization", "cache-control", "content-disposition",
	    "content-encoding", "content-language", "content-length", "content-location", "content-range",
	    "content-type", "cookie", "date", "etag", "expect", "expires", "from", "host", "if-match",
	    "if-modified-since", "if-none-match", "if-range", "if-unmodified-since", "last-modified", "link",
	    "location", "max-forwards", "proxy-authenticate", "proxy-authorization", "range", "referer", "refresh",
	    "retry-after", "server", "set-cookie", "strict-transport-security", "transfer-encoding", "user-agent",
	    "vary", "via", "www-authenticate" };

    /**
     * Position i holds index i + 1, so STATIC must keep the order of Appendix A exactly.
     */
    private static final List<HeaderField> STATIC_FIELDS = new ArrayList<HeaderField>();

    static {
	for (String entry : STATIC) {
	    // Splits at the first space only: "accept-encoding gzip, deflate" gives the value "gzip,
	    // deflate". An entry without a space gets an empty value.
	    int sp = entry.indexOf(' ');
	    STATIC_FIELDS.add(sp < 0 ? new HeaderField(entry, "") : new HeaderField(entry.substring(0, sp), entry.substring(sp + 1)));
	}
    }

    private final List<HeaderField> dynamic = new ArrayList<HeaderField>();
    /**
     * 4096 is the initial HTTP/2 SETTINGS_HEADER_TABLE_SIZE.
     */
    private int maxSize = 4096;
    private int size = 0;

    /** Lowest index holding this name and value, or -1. */
    public int indexOf(HeaderField field) {
	// The static table is searched first, so a field found in both tables gets its static index.
	int i = STATIC_FIELDS.indexOf(field);
	if (i >= 0)
	    return i + 1;
	i = dynamic.indexOf(field);
	// Dynamic position d maps to index d + 62; the newest entry is 62.
	return i >= 0 ? i + STATIC_FIELDS.size() + 1 : -1;
    }

    /** Lowest index holding this name, or -1. */
    public int indexOfName(String name) {
	for (int i = 0; i < STATIC_FIELDS.size(); i++)
	    if (STATIC_FIELDS.get(i).getName().equals(name))
		return i + 1;
	for (int i = 0; i < dynamic.size(); i++)
	    if (dynamic.get(i).getName().equals(name))
		return i + STATIC_FIELDS.size() + 1;
	return -1;
    }

    public HeaderField get(int index) {
	if (index >= 1 && index <= STATIC_FIELDS.size())
	    return STATIC_FIELDS.get(index - 1);
	// Index 0 or below gives a negative d and ends in the exception.
	int d = index - STATIC_FIELDS.size() - 1;
	if (d >= 0 && d < dynamic.size())
	    return dynamic.get(d);
	throw new Http2ProtocolException(9, "COMPRESSION_ERROR: Received header block refers to invalid index " + index);
    }

    /** Inserts the entry as newest, then evicts the oldest entries until the table fits (section 4.4). */
    public void add(String name, String value) {
	HeaderField field = new HeaderField(name, value);
	// Inserting at the front raises the index of every older dynamic entry by one.
	dynamic.add(0, field);
	size += field.size();
	evict();
    }

    /** Sets the maximum size and evicts until the table fits (section 4.3). */
    public void resize(int maxSize) {
	this.maxSize = maxSize;
	evict();
    }

    /** Current size of the dynamic table in octets. */
    public int size() {
	return size;
    }

    private void evict() {
	// Removes from the end, where the oldest entry sits. An entry larger than maxSize empties the
	// table, itself included, and maxSize 0 clears it.
	while (size > maxSize)
	    size -= dynamic.remove(dynamic.size() - 1).size();
    }
}
