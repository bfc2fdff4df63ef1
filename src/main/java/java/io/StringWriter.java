package java.io;

/**
 * This class is a 'sink` for writing character data to a String. A StringBuffer
 * is used internally to collect the data.  It can be retrieved later as a
 * StringBuffer or a String if desired.
 * <p>
 * This class keeps all characters written to it in memory.
 */
public class StringWriter extends Writer
{

/**
 * Grows without limit. Everything written stays in memory.
 */
private StringBuffer buffer;

/**
 * This method initializes a new instance of StringWriter with a default buffer
 * size.
 */
public StringWriter()
{
  buffer = new StringBuffer();
}

/**
 * Initializes a StringWriter with specified initial size of StringBuffer.
 */
protected StringWriter(int initialSize)
{
  buffer = new StringBuffer(initialSize);
}

/**
 * This method closes the stream. Unlike most Writers, this method causes
 * no action on the StringWriter.
 */
public void close()
{
}

/**
 * This method causes any data that is buffered to be written out. In this
 * class, that is a no-operation.
 */
public void flush()
{
}

/**
 * This method returns the StringBuffer which contains the data collected thus
 * far.
 */
public StringBuffer getBuffer()
{
  // Returns the live buffer itself, so later writes show up in it and edits to it change this
  // writer's content.
  return(buffer);
}

/**
 * This method returns a String containing all the chars written so far.
 */
public String toString()
{
  // Each call builds a new String from the current content.
  return(buffer.toString());
}

/**
 * This method writes a single char to the writer.
 *
 * @param c The char to write as an int
 */
public void write(int c)
{
  // The cast keeps the low 16 bits of c.
  buffer.append((char) c);
}

/**
 * This method writes a String to the writer.
 *
 * @param str The String to write
 */
public void write(String str)
{
  buffer.append(str);
}

/**
 * This method writes the specified number of characters from the passed String
 * starting at the specified position.
 *
 * @param str The String to write characters from
 * @param off The character offset into the String to start writing from
 * @param len The number of characters to write
 */
public void write(String str, int off, int len)
{
char[]     charr;

  // Copies through a temporary char array of exactly len chars.
  charr = new char[len];
  str.getChars(off, off+len, charr, 0);

  buffer.append(charr, 0, len);
}

/**
 * This method writes len characters from offset in the specified array to
 * this stream.
 *
 * @param cbuf The array of chars
 * @param off The offset into the array to start writing from
 * @param len The number of chars to write
 */
public void write(char[] cbuf, int off, int len)
{
  // Appends straight from the caller's array with no copy here.
  buffer.append(cbuf, off, len);
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // StringWriter
