package com.fenlavan.comm;

/**
 * <p>
 * Defines constants and methods for native calls to the
 * lower-level comm driver. This class is used by the
 * com.fenlavan.comm.SerialOutputStream
 * and com.fenlavan.comm.SerialInputStream
 * classes.
 *
 */

public class NativeComm
{

  /** Write constant for read/write call. */
  static final int WRITE = 0;
  /** Read constant for read/write call. */
  static final int READ = 1;
  /** Ioctl constant for read/write call. */
  static final int IOCTL = 2;

  /**
   * Serial 0 (local serial port)
   */
  public static final int PORT_SERIAL0 = 0;

  /**
   * Serial 1 (local serial port)
   */
  public static final int PORT_SERIAL1 = 1;

  /**
   * LCD
   */
  public static final int PORT_LCD = 4;

  /**
   * Serial 2
   */
  public static final int PORT_SERIAL2 = 2;

  /**
   * Serial 3
   */
  public static final int PORT_SERIAL3 = 3;

  /** Specifies the command stream */
  public static final int STREAM_COMMAND = 0x0;

  /** Specifies the stdin stream */
  public static final int STREAM_STDIN = 0x1;

  /** Specifies the stdout stream */
  public static final int STREAM_STDOUT = 0x2;

  /** Specifies the stderr stream */
  public static final int STREAM_STDERR = 0x3;

  /** Specifies a generic stream */
  public static final int STREAM_GENERIC = 0x4;

  /**
   * Returns the number of bytes available to read
   * on specified i/o stream.
   *
   * @param handle  handle to the I/O
   *
   * @return number of bytes available to read
   */
  public static int available(int handle)
  {
    // Thin wrapper over the native call; the handle is one returned by open().
    return io_availableNative(handle);
  }

  /**
   * Closes the I/O stream.
   *
   * @param handle  handle to the I/O
   *
   * @return status returned by the native driver
   */
  public static int close(int handle)
  {
    return io_closeNative(handle);
  }

  /**
   * Returns the number of bytes available to read
   * on specified i/o stream.
   *
   *
   * @param handle  handle to the I/O
   *
   * @return number of bytes available to read
   *
   * @see #available
   */
  static native int io_availableNative(int handle);

  /**
   * Closes the I/O stream.
   *
   * @param handle  handle to the I/O
   *
   * @return status returned by the native driver
   *
   * @see #close
   */
  static native int io_closeNative(int handle);

  /**
   * Performs a write, read or ioctl operation on the
   * specified I/O stream.
   *
   * @param command WRITE, READ or IOCTL
   *
   * @param handle  handle to the I/O
   *
   * @param barr    byte array
   *
   * @param offset  offset into the buffer
   *
   * @param len     number of bytes at the given offset
   *
   * @param timeout timeout for the operation
   *
   * @param flag    native mode flag; read() passes the inverse of its
   *                'suspend' argument
   *
   * @return result of the native operation
   *
   * @see #ioctl
   */
  static native int io_ioctlNative(int command, int handle, byte[] barr, int offset,
    int len, int timeout, boolean flag);

  /**
   * Returns true if the given handle is to a stream which is open.
   *
   * @param handle  handle to the I/O
   *
   * @return true if open
   */
  static native boolean io_isHandleOpen(int handle);

  /**
   * Opens up a specified port for serial I/O.
   *
   * @param port            ordinal number of serial interface
   *
   * @param stream  STREAM_STDIN, STREAM_STDOUT, or STREAM_STDERR
   *
   * @return handle to the I/O
   */
  static native int io_openNative(int port, int stream);

  /**
   * Sends an 'ioctl' command to the specified I/O stream.
   *
   * @param handle  handle to the I/O
   *
   * @param arr             byte array
   *
   * @param offset          offset into the buffer
   *
   * @param len     number of bytes at the given offset
   *
   * @param timeout         timeout for the operation
   *
   * @return result of the native operation
   */
  public static int ioctl(int handle, byte[] arr, int offset, int len,
    int timeout)
  {
    // The native flag is always true for ioctl calls.
    return io_ioctlNative(IOCTL, handle, arr, offset, len, timeout, true);
  }

  /**
   * Opens up a specified port for serial I/O.<p>
   *
   * Listed by number, port names are:<br>
   * (0) PORT_SERIAL0 - local serial port 0<br>
   * (1) PORT_SERIAL1 - local serial port 1<br>
   * (2) PORT_SERIAL2 - serial port 2<br>
   * (3) PORT_SERIAL3 - serial port 3<br>
   * (4) PORT_LCD - LCD device<br>
   *
   * <br>
   *
   * @param port            desired port number
   *
   * @param stream  STREAM_COMMAND, STREAM_STDIN, STREAM_STDOUT, or STREAM_STDERR
   *
   * @return  handle to the operand
   */
  public static int open(int port, int stream)
  {

    // The returned handle is what the read, write, ioctl, available and close calls take.
    return io_openNative(port, stream);
  }

  /**
   * Reads up to 'len' bytes into the given array, with a specified timeout.
   *
   * @param handle  handle to the operand, obtained from open()
   * @param arr             buffer to store read bytes
   * @param offset  index into the buffer to start reading
   * @param len             maximum number of bytes to read
   *
   * @param timeout maximum time to spend on this read
   *
   * @param suspend if true, block until at least one byte is read, or until
   *                the timeout expires.
   *
   * @return result of the native read; 0 if 'len' is 0.
   *
   * @see #read(int,byte[],int,boolean)
   */
  public static int read(int handle, byte[] arr, int offset, int len,
    int timeout, boolean suspend)
  {
    int result = 0;

    // A zero-length request returns 0 without reaching the native driver.
    if (len != 0)
    {
      // The flag is the inverse of suspend, so suspend=true passes false. SerialInputStream uses
      // false when it needs a blocking one-byte read.
      result = io_ioctlNative(READ, handle, arr, offset, len, timeout,
          !suspend);
    }

    return result;
  }

  /**
   * Reads bytes into the whole given array.
   *
   * @param handle  handle to the operand
   *
   * @param arr     cell to store read bytes
   *
   * @param timeout wait at most this long for the read call.
   *
   * @param suspend if true, block until at least one byte is read, or until
   *                the timeout expires.
   *
   * @return result of the native read; 0 if 'arr' is empty.
   *
   * @see #read(int,byte[],int,int,int,boolean)
   */
  public static int read(int handle, byte[] arr, int timeout,
    boolean suspend)
  {
    int result = 0;

    // An empty array returns 0 without a native call. A null array throws NullPointerException
    // here, when its length is read.
    if (arr.length != 0)
    {
      result = io_ioctlNative(READ, handle, arr, 0, arr.length, timeout,
          !suspend);
    }

    return result;
  }

  /**
   * Sets the default handle for native stream IO.
   * @param handle  handle to set
   */
  public static void setHandle(int handle)
  {

    // Both serial streams call setHandleNative directly when they open, so calling this changes
    // the same default.
    setHandleNative(handle);
  }

  static native void setHandleNative(int handle);

  /**
   * Writes bytes to the given stream.
   * @param handle  The handle.
   * @param x  The byte array used to write from.
   */
  public static void write(int handle, byte[] x)
  {
    // 0x3fffffff is the same value SerialInputStream uses when no receive timeout is set. The
    // native result is dropped, and a null array throws NullPointerException on x.length.
    io_ioctlNative(WRITE, handle, x, 0, x.length, 0x3fffffff, true);
  }

  /**
   * Writes bytes to the given stream.
   * @param handle  The handle.
   * @param x  The byte array used to write from.
   * @param offset  The byte array offset to start reading from.
   * @param len  The number of bytes to write.
   */
  public static void write(int handle, byte[] x, int offset, int len)
  {
    // Offset and len are passed on as given. SerialOutputStream.write checks its own bounds before
    // making the same native call.
    io_ioctlNative(WRITE, handle, x, offset, len, 0x3fffffff, true);
  }
}
