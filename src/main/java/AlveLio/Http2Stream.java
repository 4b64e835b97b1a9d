package AlveLio;

import java.util.Vector;

/**
 * One HTTP/2 stream: the header fields (HeaderField) it sends and the connection whose HPACK
 * tables encode and decode them.
 */
class Http2Stream {

    /**
     * Raw, package-visible Vector; its elements are taken to be HeaderField.
     */
    Vector headers = new Vector();
    private final Http2Connection connection;

    public Http2Stream(Http2Connection connection) {
	this.connection = connection;
    }

    public Http2Connection getConnection() {
	return connection;
    }
}
