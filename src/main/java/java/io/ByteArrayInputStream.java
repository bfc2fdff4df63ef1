package java.io;

/**
*  This class enables the use of byte arrays anywhere an InputStream is
*  expected.  To simply read a stream of bytes from an array, this methods
*  works quite well.
*
*/

public class ByteArrayInputStream extends InputStream {
    /**
    * This is the internal byte array of data.
    */
    protected byte buf[];

    /**
    * This is the current position in the buffer.
    */
    protected int pos;

    /**
    * This is the currently marked position in the buffer.
    */
    protected int mark;

    /**
    * This is the total number of valid characters in the buffer.
    */
    protected int count;

    /**
    * This method creates a <code>ByteArrayInputStream</code>
    * that reads the whole of the specified buffer.
    *
    * @param buf The byte array passed in
    */
    public ByteArrayInputStream(byte[] buf) {
        // The caller's array is used as is, not copied, so later changes to it are visible to
        // reads.
        this.buf = buf;
        this.count = buf.length;
    }

    /**
    * This method creates a <code>ByteArrayInputStream</code>
    * based on a specfied buffer and length.
    * The starting position in the buffer, is set by
    * an offset parameter.  Thus only part of the array
    * can be used as the source of input data.
    *
    * @param buf The byte array passed in
    * @param offset The index from which to start reading data
    * from this buffer
    * @param length The number of bytes to use in this buffer.
    */
    public ByteArrayInputStream(byte[] buf, int offset, int length) {
        this.buf = buf;
        this.pos = offset;
        // The end is capped at the array length. For example, a 10-byte array with offset 4 and
        // length 20 gives count 10.
        length += offset;
        this.count = (length > buf.length) ? buf.length : length;
    }

    /**
    * This method returns the number of bytes available to be
    * read before blocking.
    *
    * @return The number of bytes available
    */
    public synchronized int available() {
        return count - pos;
    }

    /**
    * This method puts a "mark" at the current position in the
    * stream that y be returned to later with a call to "reset".
    * Note that in this class the "markpos" parameter is ignored.
    */
    public void mark(int markpos) {
        // The argument is ignored. mark starts at 0 even with an offset, so reset() before any
        // mark returns to index 0.
        this.mark = pos;
    }

    /**
    * Returns a boolean indicating whether mark/reset is supported by this
    * stream.
    *
    * @return <b>true</b> if mark/reset is supported, <b>false</b> otherwise
    */
    public boolean markSupported() {
        return true;
    }

    /**
    * This method returns the next byte from the stream to the caller.
    *
    * @return The next byte from the stream as an int.
    */
    public synchronized int read() {
        // Returns -1 once closed or once pos reaches count.
        if (closed || (pos == count)) {
            return -1;
        } else {
            return buf[pos++] & 0xff;
        }
    }

    /**
    * This method reads up to len bytes from the stream and writes
    * them starting at offset off into the buffer b
    * <p>
    * This method returns the number of bytes actually read or -1 if there
    * are no bytes left to read
    *
    * @param b The byte array to recieve the data read from the stream.
    * @param off The offset into the byte array to start writing
    * @param len The maximum number of bytes to read.
    *
    * @return The number of bytes actually read
    */
    public synchronized int read(byte[] b,int off,int len) {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (len < 0)) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (len == 0) {
            // A zero-length request returns 0, not -1, even at end of stream.
            return 0;
        }

        int amt = count - pos;
        if (closed || (amt == 0)) {
            return -1;
        } else {
            if (amt > len) {
                amt = len;
            }
            if (amt > 0) {
                System.arraycopy(buf,pos,b,off,amt);
                pos += amt;
                return amt;
            } else {
                return 0;
            }
        }
    }

    /**
    * This method resets the stream to the marked position, which by
    * default is position 0.
    */
    public synchronized void reset() {
        pos = mark;
    }

    /**
    * This method dkips the specified number of bytes in the stream.
    * If the number of bytes to skip exceeds the number of bytes left in
    * the stream, then only that many bytes will be skipped.
    *
    * @param n The requested number of bytes to skip.
    *
    * @return The actual number of bytes skipped.
    */
    public synchronized long skip(long n) {
        if (closed) {
            return 0;
        }

        long amt = count - pos;
        // A negative n makes amt negative, so nothing is skipped and 0 is returned.
        if (amt > n) {
            amt = n;
        }
        if (amt > 0) {
            pos += amt;
            return amt;
        } else {
            return 0;
        }
    }
}
