package java.io;

public abstract class InputStream
{
  /** set by close(); subclasses read it to answer end of stream once closed */
  boolean closed;

  /** must be overwritten to read one byte (0 to 255) or -1 at the end of the stream */
  public abstract int read() throws IOException;

  /** equivalent to: read(array,0,array.length) */
  public int read(byte[] array) throws IOException
  {
	return read(array,0,array.length);
  }

  /** read up to length bytes into an array, starting at offset; -1 at the end of the stream */
  public int read(byte[] array, int offset, int length) throws IOException
  {
	if (array == null)
	  throw new NullPointerException();
	if (offset < 0 || length < 0 || offset+length > array.length)
	  throw new ArrayIndexOutOfBoundsException();
	if (length == 0)
	  return 0;
	int data = read();
	if (data == -1)
	  return -1;
	array[offset] = (byte)data;
	int count = 1;
	// Only the first byte may block: the rest are read while they are available.
	while (count < length && available() > 0)
	{
	  data = read();
	  if (data == -1)
		break;
	  array[offset+count++] = (byte)data;
	}
	return count;
  }

  /** read and discard up to n bytes, returning how many were skipped */
  public long skip(long n) throws IOException
  {
	long skipped = 0;
	while (skipped < n && read() != -1)
	  skipped++;
	return skipped;
  }

  /** number of bytes that can be read without blocking */
  public int available() throws IOException
  {
	return 0;
  }

  /** close the input stream */
  public void close() throws IOException
  {
	closed = true;
  }

  public synchronized void mark(int readlimit)
  {
  }

  public synchronized void reset() throws IOException
  {
	throw new IOException("mark/reset not supported");
  }

  public boolean markSupported()
  {
	return false;
  }
}
