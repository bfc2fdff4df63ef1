package java.io;

/**
*  This class provides a basic buffering mechanism for a character input
*  stream.  It does so through an internal character buffer.  By using this
*  class, the number and frequency of I/O accesses required can be reduced.
*  This also means that this class can give better performance than using the
*  character stream directly.
*
*/

public
class BufferedReader extends Reader {

    private char buf[];
    private int count;
    private int pos;
    private int markpos = -1;
    private int marklimit;

    /**
     * Set when a line ended with '\r' as the last buffered char. The next readLine, read or skip
     * then drops a leading '\n'. LineNumberReader hands it on to its own.
     */
    boolean lastR = false;

    /**
    * The subordinate stream to read data from
    */
    private Reader in;

    /**
    * Constructor that takes a subordinate, <code>Reader</code> object to read
    * from.  This stream will have the default buffer size of 512 characters.
    *
    * @param in The subordinate <code>Reader</code> to read from.
    */
    public BufferedReader(Reader in) {
        this.in = in;
        this.buf = new char[512];
    }

    /**
    * Constructor that takes a subordinate, <code>Reader</code> object to read
    * from and a requested buffer size.
    *
    * @param in The subordinate <code>Reader</code> to read from.
    * @param sz The buffer size to use.
    */
    public BufferedReader(Reader in, int sz) {
        this.in = in;
        this.buf = new char[sz];
    }

    /**
    * This method closes the underlying input source.  Any futher attempts to
    * read from this stream should throw an IOException.
    *
    * @exception IOException If an error occurs
    */
    public void close() throws IOException {
        synchronized (lock) {
            // pos -1 marks the stream closed, and every read path checks it.
            pos = -1;
            in.close();
        }
    }

    /**
    * This method marks a position in the input to which the stream can be
    * "reset" at a later time.  Parameter specifies the number of characters
    * that can be read from the stream after setting the mark before the mark
    * becomes invalid.  For example, if mark() is called with a parameter of 10,
    * then 10 characters can be read from the stream before the mark is invalid.
    * <p>
    * If mark() has not been called, then calling reset() is not valid and will
    * throw an IOException.
    *
    * @param readAheadLimit The number of characters that can be to be read
    * before the mark becomes invalid.
    *
    * @exception IllegalArgumentException If read ahead is negative
    * @exception IOException If an error occurs.
    */
    public void mark(int readAheadLimit) throws IOException {
        if (readAheadLimit < 0) {
            throw new IllegalArgumentException("Negative Read Ahead Limit");
        }

        synchronized (lock) {
            marklimit = readAheadLimit;
            markpos = pos;
        }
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
    * Reads an char from the InputStream.
    * <p>
    * Will return -1 if the end of the stream has been reached.
    *
    * @return The char read from the stream, or -1 if end of stream was reached.
    *
    * @exception IOException If the stream is closed or another error occurs.
    */
    public int read() throws IOException {
        synchronized (lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }

            dropLf();
            if (pos >= count) {
                refillBuffer();
            }
            if (pos >= count) {
                return -1;
            }

            return buf[pos++];
        }
    }

    /**
    * Read chars from the stream into <code>buffer</code>.  The number of chars actually
    * read is returned as an int.
    *
    * A return value of -1 indicates that the end of the stream is reached.
    *
    * This method will block until some char is available.
    *
    * @param cbuf char array that recieves the chars read from the stream
    * @param off offset into <i>buffer</i> to begin storing chars.
    * @param len The maximum number of chars to read.
    *
    * @return The actual number of chars read, or -1 if end of stream.
    *
    * @exception IOException If an I/O error occurs.
    */
    public int read(char[] cbuf, int off, int len) throws IOException {
        synchronized (lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }

            if (len == 0) {
                return 0;
            }

            dropLf();
            if (pos >= count) {
                // Large unmarked reads bypass the buffer, as in BufferedInputStream.
                if ((markpos < 0) && (len >= buf.length)) {
                    return in.read(cbuf, off, len);
                } else {
                    refillBuffer();
                }
            }

            int available = count - pos;
            if (available > 0) {
                if (len < available) {
                    available = len;
                }

                System.arraycopy(buf, pos, cbuf, off, available);
                pos += available;

                return available;
            } else {
                return -1;
            }
        }
    }

    /**
    * Reads chars from the stream until a carraige return, line feed, or carraige
    * combination is found.
    * The String returned will NOT contain any of the carraige return or line
    * feed characters.
    *
    * Returns null if end of stream has been reached
    *
    * @return String representing line read from stream
    *
    * @exception IOException If any other error occurs
    */
    public String readLine() throws IOException {
        synchronized(lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }

            boolean linefound = false,
                    rn = false;
            String str = null;
            char ch = (char)0;
            int cnt = 0;
            // Local copy of the buffer. It is refreshed after each refill, because refillBuffer
            // may replace the array.
            char bf[] = buf;

            while (!linefound) {
                cnt = count;
                int end = pos;

                while (end < cnt) {
                    ch = bf[end];

					// a '\r' ended the previous line; drop its trailing '\n'
					if (lastR && (ch == '\n')) {
					    // Moving pos past the '\n' keeps it out of the line. Clearing ch stops it
					    // from being taken as a terminator.
					    pos++;
						ch = (char)0;
					}

					lastR = false;

                    if ((ch == '\r') || (ch == '\n')) {
                        linefound = true;

                        if(end + 1 < cnt) {
                            // For "\r\n" inside the buffer, rn makes end step over the '\n' once
                            // the text has been taken.
                            if ((ch == '\r') && (bf[end+1] == '\n')) {
                                ch = '\n';
                                rn = true;
                            }
                        }
                        break;
                    }
                    end++;
                }

                // Text is collected across refills. str stays null only when end of stream is hit
                // with nothing read, so null means no line.
                if ((end > pos) || linefound){
                    if (str == null) {
                        str = new String(bf, pos, end - pos);
                    } else {
                        str = str + new String(bf, pos, end - pos);
                    }

		            if (rn) {
				        rn = false;
				        end++;
			        }
                }

                if (linefound) {
                    // pos moves past the terminator, or past both chars of "\r\n".
                    pos = end + 1;
                } else {
                    // No terminator yet. All chars are consumed before refilling, since an
                    // unmarked refill discards the buffer; the partial text is already in str.
                    pos = cnt;
                    refillBuffer();
                    bf = buf;
					// At end of stream the partial line is returned without a terminator.
					if (pos >= count) return str;
                }
            }
		// A '\r' that was the last buffered char cannot see its follower yet. lastR defers
		// dropping a '\n' to the next call.
		if (ch == '\r')
		{
			if (pos >= count)
			{
				lastR = true;
			}
			else
			{
                if (buf[pos] == '\n') pos++;
			}
		}

	    return str;
        }
    }

    /**
    * Tests whether or not a read is expected to succeed.  This will return
    * <code>true</code> if bytes are available in the streaming buffer.  Otherwise,
    * it will return the same value as the ready() method on the subordinate stream.
    *
    * @return <code>true</code> if this stream is ready to be read, <code>false</code>
    *         otherwise.
    *
    * @exception IOException If an error occurs
    */
    public boolean ready() throws IOException {
        synchronized (lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            } else {
                // True if chars remain buffered, otherwise the underlying reader decides.
                return ((pos < count) || in.ready());
            }
        }
    }

    /**
    * Drops the '\n' of a "\r\n" whose '\r' ended the line readLine last
    * returned as the last buffered char.
    */
    private void dropLf() throws IOException {
        if (lastR) {
            if (pos >= count) {
                refillBuffer();
            }
            lastR = false;
            if ((pos < count) && (buf[pos] == '\n')) {
                pos++;
            }
        }
    }

    /**
    * Fills the buffer with more data, taking into account shuffling and other
    * tricks for dealing with marks.  Assumes that it is being called by a
    * synchronized method.  This method also assumes that all data has already
    * been read in.
    */
    private void refillBuffer() throws IOException {
        if ((markpos >= 0) && (markpos + marklimit > pos)) {
            /* refill buffers while preserving marked data */
            pos -= markpos;
            if (buf.length < marklimit) {
                char temp[] = new char[marklimit];
                System.arraycopy(buf, markpos, temp, 0, pos);
                buf = temp;
            } else {
                System.arraycopy(buf, markpos, buf, 0, pos);
            }
            markpos = 0;
        } else {
            /* reset */
            if (buf.length < marklimit) {
                buf = new char[marklimit];
            }
            markpos = -1;
            pos = 0;
        }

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
    public void reset() throws IOException {
        synchronized (lock) {
            if (markpos < 0) {
                throw new IOException("Stream Closed");
            }
            pos = markpos;
        }
    }

    /**
    * Skip the next n chars from the stream.  Chars still in the buffer are
    * skipped by adjusting the pos field; the rest are skipped in the
    * subordinate stream, unless a mark is set.
    *
    * @params n the number of chars to be skipped.
    *
    * @return return the actual number of characters skipped.
    *
    * @exception IOException If an I/O error has occurred.
    */
    public long skip(long n) throws IOException {
        synchronized (lock) {
            if (pos < 0) {
                throw new IOException("Stream Closed");
            }
  
            // Same split as BufferedInputStream.skip: buffered chars first, the rest from the
            // underlying reader, or with a mark set only buffered chars, so reset gives them back.
            dropLf();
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
            if (n > k) {
                pos = count;
                return k + in.skip(n - k);
            } else {
                pos += n;
                return n;
            }
        }
    }
}
