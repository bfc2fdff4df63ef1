package java.io;

/**
*  This classes provides buffering for character output streams.  It allows
*  a large number of writes to the stream to be buffered until the buffer is
*  full at which time its contents are written to the subordinate stream.
*  This provides better performance than using the subordinate stream
*  directly.
*
*/

public class BufferedWriter extends Writer {
    /**
    * The subordinate Writer to write to
    */
    private Writer out;

    /**
    * The buffer
    */
    private char buf[];

    /**
    * The current position in the buffer
    */
    private int pos;

    /**
    * This method creates a new BufferedWriter from the subordinate
    * Writer object, with a 512 character buffer.
    *
    * @param out The subordinate Writer stream
    */
    public BufferedWriter(Writer out) {
        this.out = out;
        this.buf = new char[512];
    }

    /**
    * This method creates a new BufferedWriter from the subordinate
    * Writer object using the buffer size specified
    *
    * @param out The subordinate Writer stream
    * @param sz The size of the buffer
    */
    public BufferedWriter(Writer out, int sz) {
        if (sz <= 0) {
            throw new IllegalArgumentException();
        }

        this.out = out;
        this.buf = new char[sz];
    }

    /**
    * This method closes the stream.  Any subsequent attempts to write to
    * the stream will fail.  However, closing an already closed stream will
    * have no effect.
    *
    * @exception IOException If an error occurs
    */
    public void close() throws IOException {
        synchronized(lock) {
            // pos -1 means closed, so a second close does nothing. Buffered chars are written
            // before the underlying writer is closed, which is closed even if that write fails.
            if (pos >= 0) {
                try {
                    out.write(buf, 0, pos);
                } finally {
                    pos = -1;
                    out.close();
                }
            }
        }
    }

    /**
    * This method causes any buffered data to be flushed out the underlying
    * stream
    *
    * @exception IOException If an error occurs
    */
    public void flush() throws IOException {
        synchronized(lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }

            out.write(buf, 0, pos);
            // pos is reset before out.flush so the written chars are not sent again.
            pos = 0;
            out.flush();
        }
    }

    /**
    * This method writes a line separator, which is always "\r\n".
    *
    * @exception IOException If an error occurs
    */
    public void newLine() throws IOException {
        synchronized (lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }

            int spaceRemaining = buf.length - pos;
            // Buffer full: flush it, then store "\r\n" in the empty buffer as below.
            if (spaceRemaining == 0) {
                out.write(buf, 0, buf.length);
                pos = 0;
                spaceRemaining = buf.length;
            }
            if (spaceRemaining == 1) {
                // One slot left: '\r' fills the buffer, which is flushed, and '\n' starts the next
                // buffer.
                buf[pos] = '\r';
                out.write(buf, 0, buf.length);
                pos = 1;
                buf[0] = '\n';
            } else {
                buf[pos++] = '\r';
                buf[pos++] = '\n';
            }
        }
    }

    /**
    * This method writes a character to the stream.  It will not be written
    * immediately, but will be buffered.
    *
    * @param c The character to write
	*
    * @exception IOException If an error occurs
    */
    public void write(int c) throws IOException {
        synchronized(lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }

            // The buffer is flushed lazily when the next char arrives, so it may sit full between
            // calls.
            if (pos == buf.length) {
                out.write(buf, 0, buf.length);
                pos = 0;
            }

            buf[pos++] = (char)c;
        }
    }

    /**
     * Works on local copies of pos and buf and stores pos once at the end. Each pass copies as
     * much as fits before flushing a full buffer.
     */
    public void write(String s, int off, int len) throws IOException {
        synchronized(lock) {
            int ps = pos;
            if (ps < 0) {
                throw new IOException("Stream Closed");
            }

            char[] b = buf;
            int length = b.length;

            while (len != 0) {
                if (ps == length){
                    out.write(b, 0, length);
                    ps = 0;
                }

                int amountToWrite = length - ps;
                if (len < amountToWrite) {
                    amountToWrite = len;
                }
                
                s.getChars(off, off + amountToWrite, b, ps);
                off += amountToWrite;
                ps += amountToWrite;
                len -= amountToWrite;
            }

            pos = ps;
        }
    }

    /**
    * This method writes chars from the passed array to the character stream.
    * The chars will not be written immediately, but will be buffered.
    *
    * @params cbuf The character array with chars to write
    * @params off The offset into the array to start writing chars from
    * @params len The number of chars to write.
    *
    * @exception IOException If an error occurs
    */
    public void write(char[] cbuf, int off, int len) throws IOException {
        synchronized (lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }

            // Large writes flush what is buffered first, then go direct, so output order is kept.
            if (len >= buf.length) {
                out.write(buf, 0, pos);
                pos = 0;

                out.write(cbuf, off, len);
            } else {
                int spaceRemaining = buf.length - pos;
                // Fills the buffer, flushes it and buffers the rest, which fits because len <
                // buf.length. With a 512-char buffer, pos 500 and len 100: 12 chars go in, 512 are
                // flushed, 88 are buffered, and pos becomes 88.
                if (len > spaceRemaining) {
                    System.arraycopy(cbuf, off, buf, pos, spaceRemaining);

                    out.write(buf, 0, buf.length);
                    pos = 0;

                    len -= spaceRemaining;
                    off += spaceRemaining;
                }

                System.arraycopy(cbuf, off, buf, pos, len);
                pos += len;
            }
        }
    }
}
