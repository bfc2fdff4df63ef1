package java.io;

import java.util.Enumeration;

/**
 * This input stream is used for sequencing or concatenating multiple 
 * input streams.   When created, it is initialized to contain an
 * ordered list of input streams to sequence.  
 * <p>
 * Reads are taken from the first contained input stream until EOF is 
 * true of the stream.  Then the next input stream is read from 
 * in the same manner.  When the last input stream contained reaches
 * EOF, end of file is returned when reading from this stream.
 */
public class SequenceInputStream extends InputStream
{

Enumeration   streamEnumeration;
InputStream   currentStream;
/**
 * Kept in a field so the anonymous enumeration can return it, since an anonymous class may only
 * read final locals.
 */
Object        secondStream;

/**
 *  This method initializes a new instance of SequenceInputStream
 *  to use two specified InputStreams.
 *  
 *  @param s1 The first InputStream to read from.
 *  @param s2 The second InputStream to read from.
 */
public SequenceInputStream(InputStream s1, InputStream s2)
{
  currentStream = s1;
  secondStream  = s2;

  // A one-shot enumeration. It yields secondStream once and then reports no more elements.
  streamEnumeration = new Enumeration()
  {
    boolean hasNext = true;

    public boolean hasMoreElements()
    {
      return(hasNext);
    }

    public Object nextElement()
    {
      hasNext = false;
      return(secondStream);
    }
  };
}

/**
 * This method intializes a new instance of SequenceInputStream to get 
 * its input stream from specified Enumeration object.
 * 
 * @param e The Enumeration of InputStreams to read from.
 */
public SequenceInputStream(Enumeration e)
{
  streamEnumeration = e;
  if (e.hasMoreElements())
  {
    currentStream = (InputStream) e.nextElement();
  }
  else
  {
    // With no streams at all, an empty one stands for them, so this stream is at its end.
    currentStream = new ByteArrayInputStream(new byte[0]);
  }
}

/**
 *  This method returns the number of bytes available to read
 *  from the current stream.
 *  
 *  @return The number of bytes available to be read.
 */
public int available() throws IOException
{
  return(currentStream.available());
}

/**
 *  This method closes the current stream and then continues to close
 *  all remaining streams that were in this input stream.
 */
public void close() throws IOException
{
  Enumeration  e = streamEnumeration;
  InputStream  in = currentStream;

  // Closes the current stream, then pulls and closes every remaining one. The enumeration is left
  // exhausted.
  in.close();
  while (e.hasMoreElements())
  {
    in = (InputStream) e.nextElement();
    in.close();
  }
  streamEnumeration = e;
  currentStream     = in;
}

/**
 *  This method reads the next byte of data from the input stream.  The 
 *  value, is in the range of 0 to 255.  If no byte is available
 *  because the end of the stream has been reached, the value -1 is 
 *  returned.  
 *
 *  @return The byte of data read as an int or -1 if EOF is reached 
 */
public int read() throws IOException
{
  Enumeration  e = streamEnumeration;
  InputStream  in = currentStream;

  int ch = in.read();
  // A -1 from the current stream closes it and moves to the next. -1 reaches the caller only after
  // the last stream ends, and that last stream stays open.
  while ((ch == -1) && (e.hasMoreElements()) )
  {
    in.close();
    in = (InputStream) e.nextElement();
    ch = in.read();
  }
  streamEnumeration = e;
  currentStream     = in;

  return(ch);
}

/**
 *  This method reads up to a specified number of bytes from the 
 *  stream.  It starts storing the data read at position pos within
 *  the byte array buffer.  The maximum number of bytes read is len.  
 *  The actual number of bytes read is returned, which may be smaller
 *  the the number requested.  If no bytes can be read because the 
 *  end of the stream has been reached, -1 is returned.
 *
 *  @param buf   The byte array into which this method will read data
 *  @param pos   The offset into buffer array to read data into.
 *  @param len   The maximum number of bytes to read from this stream.
 */
public int read(byte[] buf, int pos, int len) throws IOException
{
  Enumeration  e = streamEnumeration;
  InputStream  in = currentStream;

  int ch = in.read(buf, pos, len);
  // Only -1 advances to the next stream. A 0 count, as with len 0, is returned as is.
  while ((ch == -1) && (e.hasMoreElements()) )
  {
    in.close();
    in = (InputStream) e.nextElement();
    ch = in.read(buf, pos, len);
  }
  streamEnumeration = e;
  currentStream     = in;

  return(ch);
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // SequenceInputStream
