package AlveLio;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HPACK state of one HTTP/2 connection: the encoder and decoder tables, the header names sent
 * never-indexed (comma-separated) and SETTINGS_HEADER_TABLE_SIZE.
 */
class Http2Connection {

    private static final Logger LOG = Logger.getLogger("AlveLio.Http2");

    /**
     * Each direction keeps its own dynamic table, so encoder and decoder state must stay apart.
     */
    private final HpackTable encoderTable = new HpackTable();
    private final HpackTable decoderTable = new HpackTable();
    private String sensitiveHeaders = "";
    /**
     * Starts at the protocol default of 4096, the same as HpackTable's initial limit.
     */
    private int headerTableSize = 4096;

    public HpackTable getEncoderTable() {
	return encoderTable;
    }

    public HpackTable getDecoderTable() {
	return decoderTable;
    }

    public String getSensitiveHeaders() {
	return sensitiveHeaders;
    }

    public void setSensitiveHeaders(String sensitiveHeaders) {
	this.sensitiveHeaders = sensitiveHeaders == null ? "" : sensitiveHeaders;
    }

    public int getHeaderTableSize() {
	return headerTableSize;
    }

    public void setHeaderTableSize(int headerTableSize) {
	this.headerTableSize = headerTableSize;
    }

    /** Logs msg at the named level ("Info", "Warning", ...). */
    public void log(String msg, String level) {
	// Level.parse expects upper-case names such as INFO; an unknown name throws
	// IllegalArgumentException.
	LOG.log(Level.parse(level.toUpperCase()), msg);
    }
}
