package java.io;

import com.fenlavan.io.CharToByteUTF8;
import com.fenlavan.system.ArrayUtils;

/**
 * This class supports both random read and random write access to a file.
 * It implements DataInput and DataOutput to allow reading/writing of data.
 */
public class RandomAccessFile implements DataOutput, DataInput
{

/**
 * Scratch space for single primitives, 8 bytes so a long fits. Every method that uses it locks on
 * it, because concurrent reads and writes would otherwise overwrite each other's bytes.
 */
private byte[] buffer = new byte[8];
/**
 * Handle from openReadingFD or openRandomFD. Every File native call in this class receives it.
 */
private byte[] fd;
private File associatedFile;

/**
 * This method initializes a RandomAccessFile class to read from or write to the
 * specified File argument.  Two modes are available for the file access.  They
 * are the following:
 * <ul>
 * <li>r -  open the file for reading only
 * <li>rw - open the file for reading and writing
 * </ul>
 *
 * @param file    The file to be opened
 * @param mode    The access mode
 */
public RandomAccessFile (File file, String mode) throws IOException
{
  associatedFile = file;

  // Only "r" and "rw" are recognized. "r" opens through openReadingFD and "rw" through
  // openRandomFD.
  if (mode.equals("r"))
  {
    fd = associatedFile.openReadingFD();
  }
  else if (mode.equals("rw"))
  {
    fd = associatedFile.openRandomFD();
  }
}

/**
 * This method initializes a RandomAccessFile class to read from or write to the
 * specified File argument.  Two modes are available for the file access.  They
 * are the following:
 * <ul>
 * <li>r -  open the file for reading only
 * <li>rw - open the file for reading and writing
 * </ul>
 *
 * @param name    The name of the file to be opened
 * @param mode    The access mode
 */
public RandomAccessFile (String name, String mode) throws IOException
{
  associatedFile = new File(name);

  if (mode.equals("r"))
  {
    fd = associatedFile.openReadingFD();
  }
  else if (mode.equals("rw"))
  {
    fd = associatedFile.openRandomFD();
  }
}

/**
 * This method closes the open file associated with this RandomAccessFile
 * instantiation.
 */
public void close() throws IOException
{
  File.closeNative(fd);
}

/**
 * This method returns a FileDescriptor that can be used to open a
 * FileInputStream or FileOutputStream on this file.
 *
 * @return The FileDescriptor for this file
 */
public final FileDescriptor getFD() throws IOException
{
  // Each call builds a new FileDescriptor object around this file's handle.
  return(new FileDescriptor(fd));
}

/**
 * This method returns the current byte offset in the file at which the
 * next read or write will occur.
 *
 * @return  The current offset in the file
 */
public long getFilePointer() throws IOException
{
  return(File.getOffsetNative(fd));
}

/**
 * This method returns the length of the file in bytes.
 *
 * @return  The length of the file
 */
public long length() throws IOException
{
  return(File.getLengthNative(fd));
}

/**
 * This method reads a single byte from the file and returns it as an
 * int.  If EOF is reached, then -1 is returned.
 *
 * @return  The byte that was read in int format
 */
public int read() throws IOException
{
  // Locks the shared scratch buffer for the whole read-and-decode step.
  synchronized (buffer)
  {
    if (File.readBytesNative(fd, buffer, 0, 1) != 1)
    {
      return(-1);
    }
    else
    {
      // Masking keeps the result in 0..255. A stored byte of 0xFF returns 255, not -1, so it
      // cannot be mistaken for end of file.
      return(0xff & buffer[0]);
    }
  }
}

/**
 * This method attemps to read in enough bytes from the file to fill up
 * the passed in byte array.
 *
 * @param b   The byte array to read data into.
 *
 * @return The actual number of bytes that were read.
 */
public int read(byte[] b) throws IOException
{
  // An empty array returns 0 without a native call, so a 0 result here never means end of file.
  if (b.length == 0)
  {
    return 0;
  }

  // Returns whatever count the native read gives, which may be less than b.length.
  return(File.readBytesNative(fd, b, 0, b.length));
}

/**
 * This method attemps to read in the specified number of bytes from 
 * the file to the specified position in the passed in byte array.
 *
 * @param b   The byte array into which the data is to be read
 * @param off The offset into the buffer array to start storing data
 * @param len The maximum number of bytes to read.
 *
 * @return The actual number of bytes that were read.
 */
public int read(byte[] b, int off, int len) throws IOException
{
  // Bounds are checked before the len test, so every call reaches checkBounds, including len 0 or
  // negative.
  File.checkBounds(b, off, len);

  // A len of 0 or less reads nothing and returns 0.
  if (len > 0)
  {
    return(File.readBytesNative(fd, b, off, len));
  }
  else
  {
    return(0);
  }
}

/**
 * This method reads a boolean from the file.
 *
 * @return  The boolean read
 */
public final boolean readBoolean() throws IOException
{
  synchronized (buffer)
  {
    if (File.readBytesNative(fd, buffer, 0, 1) != 1)
    {
      throw new EOFException();
    }
    else
    {
      // Any nonzero byte counts as true, not only 1.
      return(buffer[0] != 0);
    }
  }
}

/**
 * This method reads a byte from the file.
 *
 * @return  The byte read
 */
public final byte readByte() throws IOException
{
  synchronized (buffer)
  {
    if (File.readBytesNative(fd, buffer, 0, 1) != 1)
    {
      throw new EOFException();
    }
    else
    {
      return(buffer[0]);
    }
  }
}

/**
 * This method reads a character from the file.
 *
 * @return  The char read
 */
public final char readChar() throws IOException
{
  synchronized (buffer)
  {
    // Two bytes go into the scratch buffer and are combined by ArrayUtils.getShort.
    readFully(buffer, 0, 2);

    // Casting to char makes the value unsigned, so the bits of short -1 come back as 65535.
    return((char) ArrayUtils.getShort(buffer, 0));
  }
}

/**
 * This method reads a double value from the file 
 *
 * @return  The double read
 */
public final double readDouble() throws IOException
{
  // Reads 8 bytes through readLong and reinterprets the bits as a double.
  return(Double.longBitsToDouble(readLong()));
}

/**
 * This method reads a float value from the file 
 *
 * @return  The float read
 */
public final float readFloat() throws IOException
{
  // Reads 4 bytes through readInt and reinterprets the bits as a float.
  return(Float.intBitsToFloat(readInt()));
}

/**
 * This method attemps to read in enough bytes from the file to fill up
 * the passed in byte array.  If it cannot do this, an EOFException is
 * thrown.  Otherwise it behaves the same as read(byte[]).
 *
 * @param b   The byte array to read data into.
 */
public final void readFully(byte[] b) throws IOException
{
  readFully(b, 0, b.length);
}

/**
 * This method attemps to read in the specified number of bytes from
 * the file to the specified position in the passed in byte array.
 *
 * @param b   The byte array into which the data is to be read
 * @param off The offset into the buffer array to start storing data
 * @param len The exact number of bytes to read.
 */
public final void readFully(byte[] b, int off, int len) throws IOException
{
  // Reads until len bytes have arrived; end of file before that throws EOFException. A len of
  // 0 reads 0 and passes.
  int numRead = read(b, off, len);

  while (numRead != len)
  {
    if (numRead <= 0)
    {
      throw new EOFException();
    }
    off += numRead;
    len -= numRead;
    numRead = read(b, off, len);
  }
}

/**
 * This method reads an int value from the file 
 *
 * @return  The int read
 */
public final int readInt() throws IOException
{
  synchronized (buffer)
  {
    readFully(buffer, 0, 4);

    return(ArrayUtils.getInt(buffer, 0));
  }
}

/**
 * This method reads a line of text from the file
 *
 */
public final String readLine() throws IOException
{
// Bytes are widened to chars one for one, so no character decoding takes place.
int     ch, count, oldOff;
StringBuffer buff = new StringBuffer();

  ch = read();
  count = 0;

  // A line ends at '\n', at '\r', or at end of file. The terminator itself is never appended.
  while ((ch != -1) && (ch != '\n') && (ch != '\r'))
  {
    count++;
    buff.append((char) ch);

    ch = read();
  }

  // After '\r', one more byte is read so that "\r\n" counts as a single terminator. A lone '\r'
  // still ends the line.
  if (ch == '\r')
  {
    // Offset just past the '\r', so the seek below can return to the byte that follows it.
    oldOff = (int) File.getOffsetNative(fd);
    ch = read();
    if (ch != '\n')
    {
      // Puts back the byte after '\r' so the next read sees it. At end of file this seeks to the
      // same offset.
      File.seek(fd, oldOff);
    }
  }
  else if ((ch == -1) && (count == 0))
  {
    // null is returned only when end of file comes before any byte. An empty line ending in '\n'
    // returns "".
    return(null);
  }

  return(buff.toString());
}

/**
 * This method reads a long value from the file 
 *
 * @return  The long read
 */
public final long readLong() throws IOException
{
  synchronized (buffer)
  {
    readFully(buffer, 0, 8);

    return(ArrayUtils.getLong(buffer, 0));
  }
}

/**
 * This method reads a short value from the file 
 *
 * @return  The short read
 */
public final short readShort() throws IOException
{
  synchronized (buffer)
  {
    readFully(buffer, 0, 2);

    return(ArrayUtils.getShort(buffer, 0));
  }
}

/**
 * This method reads a UTF string from the file.
 *
 * @return  The String read
 */
public final String readUTF() throws IOException
{
  // The UTF string is read through this object's DataInput methods.
  return(DataInputStream.readUTF(this));
}

/**
 * This method reads an unsigned byte from the file. 
 *
 * @return  The unsigned byte as an int read
 */
public final int readUnsignedByte() throws IOException
{
  synchronized (buffer)
  {
    if (File.readBytesNative(fd, buffer, 0, 1) != 1)
    {
      throw new EOFException();
    }
    else
    {
      // Masking maps the signed byte to 0..255, so 0x80 returns 128.
      return(0xff & buffer[0]);
    }
  }
}

/**
 * This method reads an unsigned short from the file. 
 *
 * @return  The unsigned short as an int read
 */
public final int readUnsignedShort() throws IOException
{
  synchronized (buffer)
  {
    readFully(buffer, 0, 2);

    // Masking maps the signed short to 0..65535, so -1 returns 65535.
    return(0xffff & ArrayUtils.getShort(buffer, 0));
  }
}

/**
 * This method sets the current file byte offset in the file at which the
 * next read or write will occur.  The offset is set from the beginning of
 * the file.
 *
 * @param pos   The new position in the file
 */
public void seek(long pos) throws IOException
{
  File.seek(fd, (int) pos);
}

/**
 * This method attempts to skip the specified number of bytes in the
 * file.  For this class, this means to move the current file 
 * position the specified number of bytes from the current location.
 *
 * @return The actual number of bytes skipped.  
 */
public int skipBytes(int n) throws IOException
{
  // Returns the count reported by the native skip, which may be fewer than n.
  return(File.skipBytesNative(fd, n) );
}

/**
 *  This method writes a single byte to the file at the current position.
 *
 *  @param b  The int value of the byte to write.
 */
public void write(int b) throws IOException
{
  synchronized (buffer)
  {
    // Only the low 8 bits of b are kept, so 0x1FF writes 0xFF.
    buffer[0] = (byte) b;
    File.writeBytesNative(fd, buffer, 0, 1);
  }
}

/**
 *  This method writes all the bytes in the specified array to the file
 *  at the current file position.
 *
 *  @param b The array containing the bytes to write to the file
 */
public void write(byte b[]) throws IOException
{
  // An empty array makes no native call.
  if (b.length != 0)
  {
    File.writeBytesNative(fd, b, 0, b.length);
  }
}

/**
 *  This method writes the specified number of bytes from the passed in 
 *  array to the file starting at the specified offset into the array.
 *  The current file position is updated.
 *
 *
 *  @param b   The array of bytes to write to the file
 *  @param off The index into the array from which to start writing data
 *  @param len The number of bytes to write.
 */
public void write(byte[] b, int off, int len) throws IOException
{
  File.checkBounds(b, off, len);

  if (len > 0)
  {
    File.writeBytesNative(fd, b, off, len);
  }
}

/**
 *  This method writes a Java boolean to the underlying output stream
 *  as a 1-byte value.  The value true is written as the value 1, 
 *  and the value false is written as the value 0.
 *
 *  @param v The boolean value to write to the stream
 */
public final void writeBoolean(boolean v) throws IOException
{
  synchronized (buffer)
  {
    // true is stored as 1 and false as 0, matching readBoolean's nonzero test.
    buffer[0] = (v == true) ? (byte) 1 : 0;
    File.writeBytesNative(fd, buffer, 0, 1);
  }
}

/**
 *  This method writes a Java byte to the underlying output stream as 
 *  a 1-byte value.
 *
 *  @param v The int value of the byte to write
 */
public final void writeByte(int v) throws IOException
{
  synchronized (buffer)
  {
    buffer[0] = (byte) v;
    File.writeBytesNative(fd, buffer, 0, 1);
  }
}

/**
 *  This method writes all the bytes in a String to the file at the
 *  current file position.
 *  <p>
 *  It should be noted that this method does not actually write correct
 *  UTF-8 format.  To write Strings in UTF-8 format, use the method
 *  writeUTF(String str).
 *
 *
 *  @param s The String to write to the file
 */
public final void writeBytes(String s) throws IOException
{
byte[] b;

  // The bytes come from String.getBytes(), so the amount written is b.length, not s.length().
  b = s.getBytes();
  File.writeBytesNative(fd, b, 0, b.length);
}

/**
 *  This method writes a Java char to the underlying output stream as
 *  a two byte value.  The high byte is written first.
 *
 *  @param v The char to write to the stream as an int.
 */
public final void writeChar(int v) throws IOException
{
  synchronized (buffer)
  {
    // The cast keeps the low 16 bits of v.
    ArrayUtils.setShort(buffer, 0, (short) v);
    File.writeBytesNative(fd, buffer, 0, 2);
  }
}

/**
 *  This method writes the characters in a String to the file at the
 *  current file position.
 *
 *
 *  @param s The String to write to the file
 */
public final void writeChars(String s) throws IOException
{
int    bLength;
byte[] b;

  // Two output bytes per char.
  bLength = s.length() * 2;
  b = new byte[bLength];

  // The deprecated getBytes copies the low 8 bits of each char into the first half of b.
  s.getBytes(0, s.length(), b, 0);

  // Spreads the bytes in place, working from the end so no low byte is overwritten before it
  // moves. Each char becomes its high byte followed by its low byte. For "AB": {'A','B',0,0}
  // becomes {0,'A',0,'B'}.
  for (int i=(bLength / 2) - 1; i >= 0; i--)
  {
    b[(i << 1) + 1] = b[i];
    b[i << 1]       = (byte) (s.charAt(i) >> 8);
  }

  File.writeBytesNative(fd, b, 0, bLength);
}

/**
 *  This method writes a Java double to the file as an eight byte 
 *  quantity, high byte first.  The double argument is first converted 
 *  to a long value in exactly the manner of the doubleToLongBits() 
 *  method from the Double class.  The resulting long value is then 
 *  written as if by the writeLong() method.
 *
 *  @param v The double value to write to the stream
 */
public final void writeDouble(double v) throws IOException
{
  writeLong(Double.doubleToLongBits(v));
}

/**
 *  This method writes a Java float to the stream as a four byte 
 *  quantity, high byte first.  It first converts the float to an int 
 *  value in exactly the manner of the floatToIntBits() method of the
 *  Float class and then writes that int value using the method
 *  writeInt().  
 *
 *  @param v The float value to write to the stream
 */
public final void writeFloat(float v) throws IOException
{
  writeInt(Float.floatToIntBits(v));
}

/**
 *  This method writes the specified integer value to the stream.  The
 *  int is written high byte first.
 *
 *  @param v The int value to write to the stream
 */
public final void writeInt(int v) throws IOException
{
  synchronized (buffer)
  {
    // The first 4 scratch bytes hold the int. The rest of the buffer is ignored.
    ArrayUtils.setInt(buffer, 0, v);
    File.writeBytesNative(fd, buffer, 0, 4);
  }
}

/**
 *  This method writes the 8 bytes of the specified long value to the
 *  stream.  This is done by writing the high order byte of the long
 *  value first and the lowest order byte last. 
 *
 *  @param v The long value to write to the stream
 */
public final void writeLong(long v) throws IOException
{
  synchronized (buffer)
  {
    ArrayUtils.setLong(buffer, 0, v);
    File.writeBytesNative(fd, buffer, 0, 8);
  }
}

/**
 *  This method writes a Java short specified as an int value to the
 *  underlying output stream as a two byte quantity.
 *
 *  @param v The short value to write to the stream
 */
public final void writeShort(int v) throws IOException
{
  synchronized (buffer)
  {
    ArrayUtils.setShort(buffer, 0, (short) v);
    File.writeBytesNative(fd, buffer, 0, 2);
  }
}

/**
 *  This method writes the specified string to the stream in UTF-8 format.
 *
 *  @param str The String to write
 */
public final void writeUTF(String str) throws IOException
{
  // Encoding is delegated to CharToByteUTF8, which is handed this object as the DataOutput to
  // write to.
  CharToByteUTF8.write(str, this);
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // RandomAccessFile
