package java.io;

/**
*  This classes provides buffering for any input stream.  It maintains an
*  internal buffer so that when the stream is read, more data is retrieved
*  than is requested which increases the speed for future reads.
*
*/

public class BufferedInputStream extends FilterInputStream {

    protected byte buf[];

    protected int count;

    protected int pos;

    /**
     * -1 means no mark. Otherwise marklimit bytes past markpos are kept across refills.
     */
    protected int markpos = -1;
    protected int marklimit;

    /**
    * This method creates a new BufferedInputStream from the subordinate
    * InputStream.  It also creates a default 512 byte buffer.
    *
    * @param in The subordinate InputStream.
    */
    public BufferedInputStream(InputStream in) {
        super(in);
        buf = new byte[512];
    }

    /**
    * This method creates a new BufferedInputStream from the subordinate
    * InputStream.  It also creates a buffer with a size specified by the
    * the size parameter.
    *
    * @param in The subordinate InputStream.
    * @param size The size of the buffer to create.
    */
    public BufferedInputStream(InputStream in, int size) {
        super(in);
        buf = new byte[size];
    }

    /**
    * This method returns the number of bytes that are available from the
    * stream.  It returns the number of bytes left in the buffer plus the
    * number avaialable in the subordinate InputStream.
    *
    * @return Number of bytes available from the stream
    *
    * @exception IOException If an I/O error occurs.
    */
    public synchronized int available() throws IOException {
        // Unread buffered bytes plus whatever the underlying stream reports.
        return count - pos + in.available();
    }

    /**
    * This method marks the current position in the stream.  The value of
    * readlimit is the number of bytes that can be read before this mark becomes
    * invalid.
    *
    * @param readlimit The number of bytes that can be read before this mark
    * becomes invalid.
    */
    public synchronized void mark(int readlimit) {
        marklimit = readlimit;
        markpos = pos;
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
    * This method returns the next byte from the stream.
    *
    * @return The next byte read from the stream, or -1 if end of stream was
    * reached.
    *
    * @exception IOException If any other error occurs.
    */
    public synchronized int read() throws IOException {
        if (pos >= count) {
            refillBuffer();
        }

        if (pos < count) {
            return buf[pos++] & 0xff;
        } else {
            return -1;
        }
    }

    /**
    * This method reads up to len bytes from the InputStream into the specified
    * byte array starting at offset off.  It may read fewer bytes than requested.
    * <p>
    * This method returns the actual number of bytes read or -1 if there
    * are no bytes left to read
    *
    * @param b The byte array to recieve the data read from the stream.
    * @param off The offset into the byte array to start writing
    * @param len The maximum number of bytes to read.
    *
    * @return The number of bytes actually read, or -1 if there were no
    * bytes to read because the end of stream has been reached.
    *
    * @exception IOException If any other error occurs.
    */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (pos >= count) {
            // With no mark and a request at least as large as the buffer, data goes straight into
            // the caller's array. For example, len 1024 against a 512-byte buffer skips the copy.
            if ((markpos < 0) && (len >= buf.length)) {
                return in.read(b, off, len);
            } else {
                refillBuffer();
            }
        }

        // Returns at most what is buffered after a single refill, so short reads are normal.
        int available = count - pos;
        if (available > 0) {
            if (len < available) {
                available = len;
            }

            System.arraycopy(buf, pos, b, off, available);
            pos += available;

            return available;
        } else {
            return -1;
        }
    }

    /**
    * Fills the buffer with more data, taking into account shuffling and other
    * tricks for dealing with marks.  Assumes that it is being called by a
    * synchronized method.  This method also assumes that all data has already
    * been read in.
    */
    private void refillBuffer() throws IOException {
        // The mark is still live while markpos + marklimit > pos, so the marked bytes are moved to
        // the front. With markpos 100, pos 512 and marklimit 600, a 600-byte buffer is made, 412
        // bytes are copied, pos becomes 412 and the read fills from there.
        if ((markpos >= 0) && (markpos + marklimit > pos)) {
            /* refill buffers while preserving marked data */
            pos -= markpos;
            if (buf.length < marklimit) {
                byte temp[] = new byte[marklimit];
                System.arraycopy(buf, markpos, temp, 0, pos);
                buf = temp;
            } else {
                System.arraycopy(buf, markpos, buf, 0, pos);
            }
            markpos = 0;
        } else {
            /* reset */
            if (buf.length < marklimit) {
                buf = new byte[marklimit];
            }
            markpos = -1;
            pos = 0;
        }

        // count starts at pos, so a -1 from the underlying read leaves pos == count and callers
        // see end of stream.
        count = pos;

        int amountRead = in.read(buf, pos, buf.length-pos);
        if (amountRead != -1) {
            count += amountRead;
        }
    }

    /**
    * This method resets the stream to the point where the <code>mark</code>
    * method was called.  Any characters that were read after the mark point was
    * set will be re-read during subsequent reads.
    * <p>
    * This method requires that mark has been called earlier on the stream.
    *
    * @exception IOException If the stream has not been marked
    */
    public synchronized void reset() throws IOException {
        if (markpos < 0) {
            throw new IOException("Mark Invalid");
        }
        pos = markpos;
    }

    /**
    * Skip the next n bytes from the stream.  Bytes still in the buffer are
    * skipped by adjusting the pos field; the rest are skipped in the
    * subordinate stream, unless a mark is set.
    *
    * @params n the number of bytes to be skipped.
    *
    * @return return the actual number of bytes skipped.
    *
    * @exception IOException If an I/O error has occurred.
    */
    public synchronized long skip(long n) throws IOException {
        // Buffered bytes are skipped by moving pos. Any rest is skipped in the underlying stream,
        // so the total can be less than n. With a mark set, only buffered bytes are skipped (the
        // buffer is refilled first if it is empty), so reset can give them back.
        long k = count - pos;
        if ((n > k) && (markpos >= 0)) {
            if (k == 0) {
                refillBuffer();
                k = count - pos;
            }
            if (n > k) {
                n = k;
            }
        }
        if (n <= k) {
            pos += n;
            return n;
        } else {
            pos = count;
            return k + in.skip(n - k);
        }
    }
}
