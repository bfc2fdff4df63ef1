package com.fenlavan.comm;

import java.io.IOException;
import java.io.InputStream;

import javax.comm.UnsupportedCommOperationException;

/**
 *  This is the public class for an input stream
 *  to a serial port.
 *
 */

public class SerialInputStream extends InputStream
{

  /** Input stream handle. */
  private int inputHandle;

  /** Port number. */
  private int portNum;

  /** Serial port object. */
  private TINISerialPort tsp;

  /** Serial threshhold. */
  private int threshold;

  /** Has native threshhold been enabled? */
  private boolean thresholdEnabled;

  /** Serial timeout. */
  private int timeout;

  /** Has native timeout been enabled? */
  private boolean timeoutEnabled;

  /** Store values just read. */
  private byte[] readInt;

  /**
   * Constructor for reading.
   */

  @SuppressWarnings("unused")
  private SerialInputStream()
  {
    this.readInt = new byte[1];
    this.threshold = 1;
    this.thresholdEnabled = false;
    // 0x3fffffff is the "no timeout" value. disableReceiveTimeout restores it and
    // getReceiveTimeout reports it.
    this.timeout = TINISerialPort.DEFAULT_SERIAL_READ_TIMEOUT;
    this.timeoutEnabled = false;
  }

  /**
   * Constructor for reading.
   * @param tsp  The assigned serial port this input stream has control over.
   */

  SerialInputStream(TINISerialPort tsp)
  {
    this.readInt = new byte[1];
    this.threshold = 1;
    this.thresholdEnabled = false;
    this.timeout = TINISerialPort.DEFAULT_SERIAL_READ_TIMEOUT;
    this.timeoutEnabled = false;
    // -1 stands for "not opened yet". open() tests io_isHandleOpen before replacing it.
    this.inputHandle = -1;

    this.portNum = tsp.portNum;
    this.tsp = tsp;
  }

  /** Method used to retrieve the number of bytes available to read in
   *  the input stream.
   *
   * @return int
   *
   * @exception  IOException  thrown if i/o error occurs on check
   */

  public int available() throws IOException
  {
    // There is no open check here, unlike read(), so the native call gets whatever handle is
    // stored.
    return NativeComm.io_availableNative(inputHandle);
  }

  /**
   * Method used to close the input stream.
   *
   * @exception  IOException  thrown if i/o error occurs on close
   */

  public void close() throws IOException
  {

    if (NativeComm.io_isHandleOpen(inputHandle))
    {
      // Closing an unopened or already closed stream does nothing. The old handle value stays
      // stored.
      NativeComm.io_closeNative(inputHandle);
    }
  }

  /**
   * Disable the use of receive threshold.
   */

  protected void disableReceiveThreshold()
  {
    this.threshold = 1;
    this.thresholdEnabled = false;
  }

  /**
   * Disable the use of receive timeout
   */

  protected void disableReceiveTimeout()
  {
    this.timeout = TINISerialPort.DEFAULT_SERIAL_READ_TIMEOUT;
    timeoutEnabled = false;
  }

  /**
   * Enable the use of receive threshold. A threshold of 0 is interpreted as
   * instantaneously returning 0 or rather instantaneously returning -1 if the EOF
   * has been reached.
   *
   * @param thresh The number of bytes of receive threshold.
   *
   * @exception  UnsupportedCommOperationException
   */
  protected void enableReceiveThreshold(int thresh)
    throws UnsupportedCommOperationException
  {

    // Only the basic range is checked.
    if (thresh >= 0)
    {
      this.threshold = thresh;
      thresholdEnabled = true;
    }
    else
    {
      throw new UnsupportedCommOperationException("Threshold < 0");
    }
  }

  /**
   * Enable the use of receive timeout. A timeout of 0 leaves the timeout
   * disabled.
   *
   * @param rcvTimeout The receive timeout.
   *
   * @exception  UnsupportedCommOperationException
   */

  protected void enableReceiveTimeout(int rcvTimeout)
    throws UnsupportedCommOperationException
  {

    if (rcvTimeout >= 0)
    {
      this.timeout = rcvTimeout;
      // A timeout of 0 is stored but leaves timeoutEnabled false. Reads then pass 0 as the timeout
      // with the flag set to true.
      timeoutEnabled = (timeout != 0);
    }
    else
    {
      throw new UnsupportedCommOperationException("Timeout < 0");
    }
  }

  /**
   * Retrieve the currently configured receive threshold.
   *
   * @return The currently configured receive threshold, or 1 if no receive threshold
   *         was configured.
   */
  protected int getReceiveThreshold()
  {
    return this.threshold;
  }

  /**
   * Retrieve the currently configured receive timeout.
   *
   * @return The currently configured receive timeout, or 0x3fffffff if no receive
   *         timeout was configured.
   */

  protected int getReceiveTimeout()
  {
    return this.timeout;
  }

  /**
   * Checks to see if receive threshold is enabled.
   *
   * @return True if receive threshold is enabled, false if not enabled.
   */

  protected boolean isReceiveThresholdEnabled()
  {
    return this.thresholdEnabled;
  }

  /**
   * Checks to see if receive timeout is enabled.
   *
   * @return True if receive timeout is enabled, false if not enabled.
   */

  protected boolean isReceiveTimeoutEnabled()
  {
    return this.timeoutEnabled;
  }

  /**
   * Method used to open the input stream. Does nothing if it is already open.
   *
   * @exception  IOException  thrown if i/o error occurs on open
   */

  protected void open() throws IOException
  {

    // A second open is a no-op here, whereas SerialOutputStream.open throws.
    if (NativeComm.io_isHandleOpen(inputHandle))
    {


      // OK, already open.

      return;
    }

    inputHandle = NativeComm.open(portNum, NativeComm.STREAM_STDIN);
    // SerialOutputStream.open also sets the default handle, to its own handle.
    NativeComm.setHandle(inputHandle);
  }

  /**
   * Reads a single byte from the input stream.
   *
   * @exception  IOException  thrown if error on read
   * @return value of input stream, -1 if the end of the stream is reached.
   *
   */

  public synchronized int read() throws IOException
  {
    int retval = 0;

    if (!NativeComm.io_isHandleOpen(inputHandle))
    {
      throw new IOException("Stream is closed.");
    }

    // With threshold 0 enabled, a single-byte read returns -1 at once, while the array read
    // returns 0.
    if ((thresholdEnabled == true) && (threshold == 0))
    {
      return -1;
    }

    // The flag is !timeoutEnabled, the same mapping as NativeComm.read's !suspend with suspend
    // equal to timeoutEnabled.
    retval = NativeComm.io_ioctlNative(NativeComm.READ, inputHandle, readInt,
        0, 1, timeout, !timeoutEnabled);

    // A native result of 0 (no byte) or -1 (failure) maps to -1. Masking keeps bytes in 0..255, so
    // 0xFF is not mistaken for end of stream.
    return (retval <= 0) ? -1 // hit eof
        : (readInt[0] & 0xff); // return it
  }

  /**
   * Reads bytes from the input stream into a byte array.
   *
   * @param    barr   the buffer used to retrieve the bytes
   * @param    offset the offset of 'barr' to start reading into
   * @param    len    the number of bytes to attempt to read.
   *
   * @exception  IOException          thrown if error has occurred on read
   * @exception  ArrayIndexOutOfBoundsException if 'offset + len' is outside the bounds of barr
   * @exception  NullPointerException if 'barr' is null
   * @return the number of bytes read from the stream, or -1 if the EOF has been reached
   *
   */

  public synchronized int read(byte barr[], int offset, int len) throws IOException
  {
    int retval = 0;
    int singleBytesRead = 0; // stays 0 unless a single-byte read is made

    if (!NativeComm.io_isHandleOpen(inputHandle))
    {
      throw new IOException("Stream is closed.");
    }

    // A null barr throws NullPointerException here. This check comes after the closed check, so a
    // closed stream reports IOException first.
    if ((len < 0) || (offset < 0) || (offset + len > barr.length))
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    if (len == 0)
    {
      return 0;
    }

    int available = NativeComm.io_availableNative(inputHandle);

    /**
     * SPECIAL BEHAVIOR: if the first term in the below expression
     * evaluates to true (meaning that the user set the receive threshold to 0),
     * it is interpreted as an instantaneous '0' return.
     */
    if ((threshold == 0) && thresholdEnabled)
    {
      return 0;
    }

    if (thresholdEnabled)
    {
      // Threshold reads bypass the one-byte priming read below.
      return tread(barr, offset, len);
    }

    /**
     * If there is no data left to read, read in one byte first.
     */
    if (available == 0)
    {
      // Flag false asks for a blocking read of one byte, whatever timeoutEnabled says.
      singleBytesRead = NativeComm.io_ioctlNative(NativeComm.READ, inputHandle,
          barr, offset, 1, timeout, false);

      // The position moves past the primed byte only if one came.
      if (singleBytesRead == 1)
      {
        offset++;
        len--;
      }

      available = NativeComm.io_availableNative(inputHandle);

      // The single result is returned if the read failed, nothing more is buffered, or the request
      // was just one byte.
      if ((singleBytesRead == -1) || (available == 0) || (len == 0))
      {
        return singleBytesRead;
      }
    }

    // available was read after any primed byte was taken, so it counts only the bytes still to
    // come; at most len of them are read.
    if (available > len)
    {
      available = len;
    }

    if (barr.length != 0)
    {
      // This reads the buffered bytes starting after the primed byte.
      retval = NativeComm.io_ioctlNative(NativeComm.READ, inputHandle, barr,
          offset, available, timeout, !timeoutEnabled);
    }

    // The primed byte is added to the count. For example, 1 primed plus 4 read returns 5, and a -1
    // from the second read becomes 1.
    if (singleBytesRead == 1)
    {
      if (retval == -1)
      {
        retval = 1;
      }
      else
      {
        retval++;
      }
    }

    return retval;
  }

  //**********************************************************************
  /**
   * Used to perform a threshold read.
   * Makes one read call aiming for the threshold and returns
   * the number of bytes read
   *
   * @param    barr   the buffer used to retrieve the bytes
   * @param    offset the offset of 'barr' to start reading into
   * @param    len    the maximum number of bytes to read
   * @return the number of bytes read from the stream, potentially below threshold.
   *
   */

  private int tread(byte barr[], int offset, int len) throws IOException
  {
    int bytesRead = 0;
    int available = 0;
    int localThreshold = this.threshold;
    
    // The target never exceeds len. For example, threshold 10 with len 4 asks for 4.
    if (len < localThreshold)
    {
      localThreshold = len;
    }

    // First calculate how many bytes are readable
    available = NativeComm.io_availableNative(inputHandle);

    // If more than the threshold is buffered and it fits, everything buffered is requested.
    // Threshold 2, len 8, available 5 asks for 5; available 9 still asks for 2.
    if ((available > localThreshold) && (available <= len))
    {
      localThreshold = available;
    }

    // make ONE read call to shoot for the threshold (or all required)
    bytesRead += NativeComm.io_ioctlNative(NativeComm.READ, inputHandle, barr,
        offset, localThreshold, timeout, !timeoutEnabled);

    // A single native call is made, so the count may be below the threshold.
    return bytesRead;
  }
}
