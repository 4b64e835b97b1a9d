package AlveLio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * An implementation of Blob that is backed by a byte array.
 *
 */
class ByteArrayBlob implements Blob {
    /**
     * <p>
     * The byte array that backs this Blob object.
     * </p>
     */
    private byte[] data;
    
    /**
     * <p>
     * Constructor that creates a byte array backed Blob object.
     * </p>
     *
     * @param data the byte array that backs this Blob object
     */
    public ByteArrayBlob(byte[] data) {
        // The array is stored, not copied, so later changes to it show in the blob.
        this.data = data;
    }

    /**
     * <p>
     * Returns the number of bytes in the Blob value designated by this Blob object.
     * </p>
     *
     * @see java.sql.Blob#length()
     * @return long indicating the length in bytes of the Blob           
     */
    public long length() throws SQLException {
        return data.length;
    }

    /**
     * <p>
     * Retrieves all or part of the BLOB value that this Blob object represents, 
     * as an array of bytes.
     * <p>
     * This byte array contains length consecutive bytes starting at position pos.
     * </p>
     *
     * @see java.sql.Blob#getBytes(long,int)
     * @param pos the ordinal position of the first byte in the BLOB value to be extracted;
     * the first byte is at position 1.
     * @param length the number of consecutive bytes to be copied.
     * @return byte[] containing length consecutive bytes from the BLOB value designated
     * by this Blob object, starting with the byte at position pos.
     * @exception SQLException if the requested range is out of bounds
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        checkRange(pos, length);
        
        byte [] bytes = new byte[length];
        // pos is 1-based, so pos 1 reads from array index 0.
        System.arraycopy(data, (int)pos - 1, bytes, 0, length);                
        return bytes;
    }

    /**
     * <p>
     * Returns this Blob object as a stream.
     * </p>
     *
     * @see java.sql.Blob#getBinaryStream()
     * @return a java.io.InputStream object containing the BLOB data represented by this 
     * Blob object.
     */
    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(data);
    }

    /**
     * <p>
     * Not supported; always throws.
     * </p>
     *
     * @see java.sql.Blob#position(byte[],long)
     * @throws SQLException always.
     */
    public long position(byte[] pattern, long start) throws SQLException {
    	throw SqlErrors.create("position() is not supported.");
    }

    /**
     * <p>
     * Not supported; always throws.
     * </p>
     *
     * @see java.sql.Blob#position(java.sql.Blob,long)
     * @exception SQLException always.
     */
    public long position(Blob pattern, long start) throws SQLException {
    	throw SqlErrors.create("position() is not supported.");
    }

    /**
     * <p>
     * Not supported; always throws.
     * </p>
     *
     * @see java.sql.Blob#setBytes(long,byte[])
     * @exception SQLException always.
     */
    public int setBytes(long pos, byte[] bytes) throws SQLException {
    	throw SqlErrors.create("setBytes() is not supported.");
    }

    /**
     * <p>
     * Not supported; always throws.
     * </p>
     *
     * @see java.sql.Blob#setBytes(long,byte[],int,int)
     */
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
    	throw SqlErrors.create("setBytes() is not supported.");
    }

    /**
     * <p>
     * Not supported; always throws.
     * </p>
     *
     * @see java.sql.Blob#setBinaryStream(long)
     * @exception SQLException always.
     */
    public OutputStream setBinaryStream(long pos) throws SQLException {
    	throw SqlErrors.create("setBinaryStream() is not supported.");
    }

    /**
     * <p>
     * Not supported; always throws.
     * </p>
     *
     * @see java.sql.Blob#truncate(long)
     * @exception SQLException always.
     */
    public void truncate(long len) throws SQLException {
    	throw SqlErrors.create("truncate() is not supported.");
    }

    /**
     * <p>
     * Does nothing; there are no resources to release.
     * </p>
     *
     * @see java.sql.Blob#free()
     */
    public void free() throws SQLException {}

    /**
     * <p>
     * Returns an InputStream that contains a partial Blob value, starting with the byte 
     * specified by pos, which is length bytes in length.
     * </p>
     *
     * @see java.sql.Blob#getBinaryStream(long,long)
     * @param pos - the offset to the first byte of the partial value to be retrieved.
     * @param len - the length in bytes of the partial value to be retrieved
     * @return InputStream through which the partial Blob value can be read.
     * @exception SQLException if the requested range is out of bounds
     */
    public InputStream getBinaryStream(long pos, long len) throws SQLException {
        checkRange(pos, len);
	    // Uses the same 1-based pos as getBytes, after the same range check.
	    return new ByteArrayInputStream(data, (int)pos - 1, (int)len);
    }
    
    /**
     * Checks the {@code pos} and {@code len} parameters for
     * {@linkplain #getBinaryStream(long,long) stream} and
     * {@linkplain #getBytes(long,int) getBytes} so that the specified
     * range is within bounds.
     */
    private void checkRange(final long pos, final long len)
            throws SQLException {
        // Example: with 10 bytes, pos 1 to 10 are valid; pos 5 with len 6 reaches index 10 and is
        // rejected.
        int index = (int)pos - 1;
        // An empty blob rejects every position, even when the length is zero.
        if (index < 0 || index >= data.length) {
            throw SqlErrors.create(Messages.format(
                "{0} out of range: The '{1}' must be between {2} and {3}.",
                "Index", "pos", 1, length()));
        }
        if (index + len > data.length) {
            throw SqlErrors.create(Messages.format(
                "{0} out of range: The '{1}' must be less than {2}.",
                "Length", "length", data.length));
        }
    }
}
