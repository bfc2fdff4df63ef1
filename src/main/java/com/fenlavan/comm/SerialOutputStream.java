package com.fenlavan.comm;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  This is the public class for an output stream to
 *  a serial port.
 *
 */

public class SerialOutputStream extends OutputStream
{

  /** Length of the write buffer */
  private int SERIAL_PORT_ARRAY_LENGTH = 1024;

  /** Length of a read buffer (unused) */
  private int SERIAL_PORT_READ_ARRAY_LENGTH = 1024;

  /**
   * Byte buffer used for writing serial data.
   */
  private byte[] writeArray;

  /**
   * Output stream handle.
   */
  private int outputHandle;

  /**
   * Serial port number.
   */
  private int portNum;

  /**
   * Serial port object.
   */
  private TINISerialPort tsp;

  /**
   * Private no-argument constructor.
   */
  @SuppressWarnings("unused")
  private SerialOutputStream()
  {
  }

  /**
   * Constructor for writing.
   * @param tsp  The assigned serial port this output stream has control over.
   */
  public SerialOutputStream(TINISerialPort tsp)
  {
    // Only writeArray[0] is ever filled, by write(int). flush passes it with length 0.
    this.writeArray = new byte[SERIAL_PORT_ARRAY_LENGTH];
    // -1 means not opened yet. open() and the write methods check io_isHandleOpen.
    this.outputHandle = -1;

    this.portNum = tsp.portNum;
    this.tsp = tsp;
  }

  /**
   * Method used to close the output stream.
   *
   * @exception  IOException  thrown on i/o error on close.
   */

  public void close() throws IOException
  {

    if (NativeComm.io_isHandleOpen(outputHandle))
    {
      NativeComm.io_closeNative(outputHandle);
    }
  }

  /**
   * Empties the output stream.
   *
   * @exception  IOException  thrown if i/o error when flushing.
   */

  public void flush() throws IOException
  {

    if (NativeComm.io_isHandleOpen(outputHandle))
    {
      // This is a zero-length native write, so no bytes from writeArray are sent. A closed stream
      // is skipped silently.
      NativeComm.io_ioctlNative(NativeComm.WRITE, outputHandle, writeArray, 0,
          0, 0x3fffffff, true);
    }
  }

  /**
   * Opens this port for writing.
   *
   * @exception  IOException  thrown if already open
   */

  protected void open() throws IOException
  {

    if (!NativeComm.io_isHandleOpen(outputHandle))
    {
      // Unlike SerialInputStream.open, a second open throws instead of returning.
      outputHandle = NativeComm.io_openNative(portNum, NativeComm.STREAM_STDOUT);
      // This replaces the default native handle, which SerialInputStream.open also sets.
      NativeComm.setHandleNative(outputHandle);

      return;
    }

    throw new IOException("Port Already Open");
  }

  /**
   * Writes a single byte.
   * @param  ch Byte to write
   * @exception  IOException  thrown if there's an I/O error.
   */

  public synchronized void write(int ch) throws IOException
  {

    if (!NativeComm.io_isHandleOpen(outputHandle))
    {
      throw new IOException("Could not write to serial port");
    }

    // Only the low 8 bits of ch are sent.
    writeArray[0] = (byte) ch;

    NativeComm.io_ioctlNative(NativeComm.WRITE, outputHandle, writeArray, 0,
        1, 0x3fffffff, true);
  }

  /**
   * Writes the specified byte array to a serial port device.
   * @param  barr  Byte array to write
   * @param offset the offset of barr to start writing from
   * @param len the number of bytes to write
   *
   * @exception  IOException  on I/O error
   * @exception  NullPointerException if barr is null
   * @exception  ArrayIndexOutOfBoundsException if the offset and len would exceed the boundaries of barr
   */

  public synchronized void write(byte[] barr, int offset, int len)
    throws IOException
  {

    if (!NativeComm.io_isHandleOpen(outputHandle))
    {
      throw new IOException("Could not write to serial port");
    }

    // A null barr throws NullPointerException here. The closed check above runs first.
    if ((len < 0) || (offset < 0) || (offset + len > barr.length))
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    // Nothing to write
    if (len == 0)
    {
      return;
    }

    // Perform the write
    NativeComm.io_ioctlNative(NativeComm.WRITE, outputHandle, barr, offset, len,
        0x3fffffff, true);
  }
}
