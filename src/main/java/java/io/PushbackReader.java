package java.io;

/**
 * Pushes back chars by writing to an internal array of chars that is flushed
 * before reading from the underlying reader.
 * The data array used to push-back chars must be long enough to hold the chars
 * to push-back. The data array length is specified as a parameter in the
 * PushbackReader constructor. By default, the array is 1 char long.
 */
public 
class PushbackReader extends FilterReader {

    /**
     * Pushed-back chars live in buf[pos..buf.length-1] and fill from the end; pos == buf.length
     * means empty and pos == 0 means full.
     */
    private char buf[];
    private int pos;
    /**
     * Only the unread methods check this flag; read and ready still go to the underlying reader
     * after close.
     */
    private boolean closed;

  /**
   * Create a push-back stream with a default buffer length of 1
   */
    public PushbackReader(Reader in) {
	super(in);
	buf = new char[1];
	pos = 1;
    }

  /**
   * Create a push-back stream with a specified buffer length
   */
    public PushbackReader(Reader in, int size) {
	super(in);
	buf = new char[size];
	pos = size;
    }

  /**
   * Close the stream and all other underlying streams. Also mark the 
   * PushbackReader as closed so further unreads throw an IOException
   */
    public void close() throws IOException {
	closed = true;
	// This discards any pushed-back chars so that read() does not return them after close.
	pos = buf.length;
	in.close();
    }

  /**
   * PushbackReaders do not support mark() or reset(). So
   * this method always returns false.
   */
    public boolean markSupported() {
	return false;
    }

  /**
   * Read a char, taking it from the push-back buffer first if it holds any,
   * otherwise from the underlying reader.
   */
    public int read() throws IOException {
	synchronized (lock) {
	    if (pos != buf.length)
	        return buf[pos++] & 0xFFFF;
	    return in.read();
	}
    }

  /**
	 * Read a number of chars from the stream and store them into an array.
 	 * The number of chars read will be less than or equal to the array size.
   */
    public int read(char cbuf[], int off, int len) throws IOException {
	   synchronized (lock) {
   	 int amountInBuffer = buf.length - pos;
    	// Buffered chars go first, at most len of them, and the rest comes from the underlying
    	// reader. At its end, the buffered chars are still returned, and -1 only when there were
    	// none.
    	if (amountInBuffer > 0) {
        if (len < amountInBuffer)
	      	amountInBuffer = len;

        System.arraycopy(buf, pos, cbuf, off, amountInBuffer);
        pos += amountInBuffer;
        off += amountInBuffer;
        len -= amountInBuffer;
      }

      int amountRead = 0;
      if (len > 0) {
        amountRead = in.read(cbuf, off, len);
        if (amountRead == -1) {
	       	if (amountInBuffer == 0)
                return -1;
	  	return amountInBuffer;
		}
      }
 	return amountRead + amountInBuffer;
   }
    }

  /**
   * Skip n chars, taking the pushed-back chars first and the rest from the
   * underlying reader.
   */
    public long skip(long n) throws IOException {
	synchronized (lock) {
	    int k = buf.length - pos;
	    if ((n <= 0) || (k == 0))
		return in.skip(n);
	    if (n <= k) {
		pos += (int) n;
		return n;
	    }
	    pos = buf.length;
	    return k + in.skip(n - k);
	}
    }

  /**
   * Return true if the buffer holds pushed-back chars, otherwise return the
	 * result of the ready call of the underlying Reader
   */
    public boolean ready() throws IOException {
	synchronized (lock) {
	    // Pushed-back chars make the stream ready whatever the underlying reader reports.
	    if (pos == buf.length)
		return in.ready();
	    return true;
	}
    }

  /**
	 * Push back a char to the underlying Reader. If the stored array is full, an 
 	 * IOException is thrown.
   */
    public void unread(int c) throws IOException {
	synchronized (lock) {
	    if (closed) 
		throw new IOException("Stream Closed");
	    if (pos == 0)
		throw new IOException("Buffer Is Full");
	    // Single unreads step back one slot each, so chars unread one at a time are read back in
	    // reverse order.
	    buf[--pos] = (char)c;
	}
    }

  /**
 	 * Push back an array of chars to the underlying Reader. If the stored
 	 * array is full, an IOException is thrown.
   */
    public void unread(char cbuf[]) throws IOException {
	synchronized (lock) {
	    if (closed) 
		throw new IOException("Stream Closed");
	   	int len = cbuf.length;
	    if ((pos < len) || closed)
	        	throw new IOException("Buffer Is Full");

  	    // The block copy ending at pos keeps cbuf in order, so cbuf[0] is read first. With size 3
  	    // and nothing pushed back, unread of "ab" fills buf[1..2] and leaves pos at 1.
  	    int start = pos - len;
   	    System.arraycopy(cbuf, 0, buf, start, len);
   	    pos -= len;
  	}
    }

  /**
 	 * Push back a section of chars to the underlying Reader. That is, push a 
 	 * char-array through a given offset for a given length. If the stored array
 	 * is full, an IOException is thrown.
   */
    public void unread(char cbuf[], int off, int len) throws IOException {
	synchronized (lock) {
	    if (closed) 
		throw new IOException("Stream Closed");
	    if ((pos < len) || closed)
		throw new IOException("Buffer Is Full");
	    int start = pos - len;
	    System.arraycopy(cbuf, off, buf, start, len);
	    pos -= len;
	}
    }
}
