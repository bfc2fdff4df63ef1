package java.io;

public abstract class OutputStream
{
  private boolean closed;

  /** close the output stream */
  public void close() throws IOException
  {
	closed = true;
  }

  public void flush() throws IOException
  {
  }

  /** must be overwritten to properly write data to the underlying medium */
  public abstract void write(int data) throws IOException;

  /** equivalent to: write(array,0,array.length) */
  public void write(byte[] array) throws IOException
  {
	write(array,0,array.length);
  }

  /** write length bytes from an array, starting at offset */
  public void write(byte[] array, int offset, int length) throws IOException
  {
	if (array == null)
	  throw new NullPointerException();
	// Arguments are checked before the zero-length return, so bad ones fail even when length is 0.
	if (offset < 0 || length < 0 || offset+length > array.length)
	  throw new ArrayIndexOutOfBoundsException();
	if (length == 0)
	  return;
	// Checked after the argument checks, so an empty write to a closed stream still returns
	// normally.
	if (closed)
	  throw new IOException("Stream Closed");

	// Every byte goes through write(int), so a subclass need only implement that.
	for(int i=0;i<length;i++)
	  write(array[offset+i]);
  }
}
