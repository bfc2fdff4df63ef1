package java.io;

/**
 * Pushes back bytes by storing an array in an internal buffer. When reading,
 * the internal buffer is returned fist before retrieving bytes from the 
 * underlying stream.
 * The data array used to pushback bytes must be long enough to hold the bytes
 * to pushback. The data array legth is specified as a parameter in the
 * PushbackInputStream constructor. By default, the array is 1 byte long.
 *
 * @see         java.io.FilterInputStream
 */
public
class PushbackInputStream extends FilterInputStream {

	/**
	 * Pushed-back bytes occupy buf[pos..buf.length-1], filling from the end toward index 0.
	 */
	protected byte buf[];
	/**
	 * pos == buf.length means nothing is pushed back and pos == 0 means the buffer is full; pos
	 * always stays within 0..buf.length.
	 */
	protected int pos;

	/**
	 * Create an input stream that pushes bytes back with a default array size
	 * of 1.
	 */
	public PushbackInputStream(InputStream in) {
    super(in);
		buf = new byte[1];
		pos = 1;
  }

	/**
	 * Create an input stream that pushes bytes back with an array of the 
	 * given size.
	 */
	public PushbackInputStream(InputStream in, int size) {
    super(in);
		buf = new byte[size];
		pos = size;
  }

	/**
	 * Return the number of bytes that can be read from this input stream 
	 * without blocking.
	 *
	 * @return		int
	 */
  public int available() throws IOException {
    synchronized (this) {
    // Pushed-back bytes count as available because reading them needs no call to the underlying
    // stream.
    return (buf.length - pos) + in.available();
    }
  }

	/**
   * Check for mark() and reset() support. PushbackInputStreams do not 
	 * support mark() or reset(). So this method always returns false.
	 *
	 * @return	boolean
   */
  public boolean markSupported() {
    return false;
  }

	/**
	 * Read a byte from this stream, taking it from the push-back buffer first
	 * if it holds any. Return -1 at the end of the stream.
	 *
	 * @return		int
	 */
  public int read() throws IOException {
    synchronized (this) {
    	// The 0xFF mask gives 0..255, so a pushed-back 0xFF byte comes back as 255 and is never
    	// mistaken for -1.
    	if (pos != buf.length)
      	return buf[pos++] & 0xFF;

    	return in.read();
		}
  }

	/**
 	 * Read a number of bytes from the stream and store them into an array.
 	 * The number of bytes read will be less than or equal to the array size.
	 *
	 * @return		int
	 * @param	b [] byte
	 * @param	off int
	 * @param	len int
	 */
  public int read(byte b[], int off, int len) throws IOException {
    synchronized (this) {
    	int amountInBuffer = buf.length - pos;
    	if (amountInBuffer > 0) {
      	if (len < amountInBuffer)
								amountInBuffer = len;
        System.arraycopy(buf, pos, b, off, amountInBuffer);
        pos += amountInBuffer;
        off += amountInBuffer;
        len -= amountInBuffer;
      }

      int amountRead = 0;
      if (len > 0) {
        amountRead = in.read(b, off, len);
        // The bytes already taken from the buffer are still returned at the end of the underlying
        // stream; -1 comes only when none were taken. With 2 bytes pushed back, len 5 and 3 bytes
        // from the stream, the result is 5.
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
	 * Skip n bytes, taking the pushed-back bytes first and the rest from the
	 * underlying stream.
	 */
  public long skip(long n) throws IOException {
    synchronized (this) {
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
 	 * Push back a byte to the underlying input stream. If the stored byte
 	 * array is full, an IOException is thrown.
	 *
	 * @param	b	int
	 *
	 */
  public void unread(int b) throws IOException {
    synchronized (this) {
      if (pos == 0)
        throw new IOException("Buffer Is Full");

    	// Each single unread steps back one slot, so bytes unread one at a time are read back in
    	// reverse order.
    	buf[--pos] = (byte)b;
    }
  }

	/**
 	 * Push back an array of bytes to the underlying input stream. If the stored 
 	 * byte array is full, an IOException is thrown.
	 *
	 * @param	b [] byte
	 *
	 */
  public void unread(byte b[]) throws IOException {
    synchronized (this) {
      int len = b.length;
      if (pos < len)
				throw new IOException("Buffer Is Full");

      // The array is copied as a block ending at pos, so b[0] is read back first. With size 4 and
      // nothing pushed back, unread({1,2,3}) fills buf[1..3] and leaves pos at 1, and reads then
      // give 1, 2, 3.
      int start = pos - len;

      System.arraycopy(b, 0, buf, start, len);

      pos -= len;
    }
  }

	/**
 	 * Push back a section of bytes to the underlying input stream. That is, push
 	 * an array through an offset for a given length. If the stored byte array 
 	 * is full, an IOException is thrown.
	 *
	 * @param	b []  byte
	 * @param	off int
	 * @param	len int
	 */
  public void unread(byte b[], int off, int len) throws IOException {
    synchronized (this) {
      // The unread fails when fewer than len slots are free before pos, and nothing is stored in
      // that case.
      if (pos < len)
        throw new IOException("Buffer Is Full");

      int start = pos - len;

      System.arraycopy(b, off, buf, start, len);

      pos -= len;
    }
  }
}
