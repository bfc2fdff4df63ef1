/*
 * Serves a String's characters through the Reader interface, with pos as the read cursor into
 * buffer that stops at count. Closing sets pos to -1, which read and skip turn into an
 * IOException. mark saves pos and reset restores it; all cursor changes happen under lock.
 */
package java.io;

/**
 * This class allows reading from a String as an input stream.
 */
public class StringReader extends Reader
{

private String buffer;
private int    pos;
private int    count;
/**
 * Starts at 0, so reset without a prior mark goes back to the start of the string.
 */
private int    markedPos;

/**
 * Create a new StringReader that gets the characters to read from the
 * specified String.
 */
public StringReader(String s)
{
  buffer = s;
  count    = s.length();
}

public void close()
{
  pos = -1;
}

public void mark(int readAheadLimit) throws IOException
{
  synchronized (lock)
  {
    markedPos = pos;
  }
}

public boolean markSupported()
{
  return true;
}

public int read() throws IOException
{
  synchronized (lock)
  {
    if (pos < 0)
    {
      throw new IOException("Stream Closed");
    }

    if (pos >= count)
    {
      return(-1);
    }

    return(buffer.charAt(pos++));
  }
}

public int read(char[] cbuf, int off, int len) throws IOException
{
  synchronized (lock)
  {
    int pos = this.pos;
    if (pos < 0)
    {
      throw new IOException("Stream Closed");
    }

    // For count 5, pos 3 and len 10, avail becomes 2, chars 3 and 4 are copied, pos becomes 5, and
    // the next call returns -1.
    int avail = (count - pos);
    if (avail <= 0)
    {
      return -1;
    }

    if (avail > len)
    {
      avail = len;
    }

    buffer.getChars(pos, pos+avail, cbuf, off);
    this.pos = pos + avail;

    return(avail);
  }
}

public boolean ready()
{
  return true;
}

public void reset() throws IOException
{
  synchronized (lock)
  {
    pos = markedPos;
  }
}

public long skip(long ns) throws IOException
{
  synchronized (lock)
  {
    if (ns > 0)
    {
      int pos = this.pos;
      if (pos < 0)
      {
        throw new IOException("Stream Closed");
      }

      long avail = (count - pos);

      if (avail > ns)
      {
        avail = ns;
      }

      // avail is at most count - pos, so the cast to int cannot overflow.
      this.pos = (pos + (int) avail);
      return(avail);
    }

    return(0);
  }
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // StringReader
