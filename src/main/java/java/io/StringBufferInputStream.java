package java.io;

/**
 *  This class permits the characters of a String to be read as bytes
 *  from an input stream.  
 */
public class StringBufferInputStream extends InputStream
{

/**
 * The String who's bytes will be read
 */
protected String buffer;

/**
 * This value is the position into the String where bytes are read
 */
protected int pos;

/**
 * This is the maximum number of bytes to read
 */
protected int count;

/**
 * This method initializes this object to read bytes from the passed
 * in String.
 * 
 * @param  s  The String to read bytes from
 */
public StringBufferInputStream(String s)
{
  buffer = s;
  // count is fixed at construction, one byte per char of s.
  count  = s.length();
}

/**
 * Returns the number of bytes available to read.
 * 
 * @return The number of bytes available to be read
 */
public synchronized int available()
{
  return(count - pos);
}

/**
 *  This method reads the next byte from the String buffer.
 *
 *  @return  The next byte to be read.
 */
public synchronized int read()
{
  // After close, every read reports end of stream.
  if (closed)
  {
    return(-1);
  }

  if (pos < count)
  {
    return((int) (buffer.charAt(pos++)) & 0xFF);
  }
  else
  {
    return(-1);
  }
}

/**
 * This method reads bytes from a String and stores them in a byte array.
 * It starts storing bytes at position off in the byte array and will
 * store at most len bytes.
 *
 * @param b   The byte array to store bytes into
 * @param off The offset into the array to start storing bytes
 * @param len The maximum number of bytes to read
 */
public synchronized int read(byte b[], int off, int len)
{
int avail;

  if (closed) return(-1);

  int pos = this.pos;
  avail = count - pos;

  // With data left, a len of 0 returns 0. -1 comes back only when nothing is left.
  if (avail > 0)
  {
    if (avail > len)
    {
      avail = len;
    }

    // The deprecated getBytes copies the low byte of each char, the same as read().
    buffer.getBytes(pos, pos + avail, b, off);
    this.pos = pos + avail;

    return(avail);
  }
  else
  {
    return(-1);
  }
}

/**
 * Sets the buffer pointer back to zero
 */
public synchronized void reset()
{
  // Always returns to the start of the string.
  pos = 0;
}

/**
 * Skips the specified number of bytes
 * 
 * @param n The number of bytes to skip
 * 
 * @return The actual number of bytes skipped
 */
public synchronized long skip(long n)
{
int  pos;

  // A non-positive n skips nothing.
  if (n <= 0)
  {
    return(0);
  }

  pos = this.pos;
  long avail = (count - pos);

  // The skip is clamped to what remains, so skip(100) with 3 chars left returns 3.
  if (avail > n)
  {
    avail = n;
  }

  this.pos = (pos + (int) avail);

  return(avail);
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // StringBufferInputStream
