package com.fenlavan.comm;

import java.io.IOException;
import java.io.OutputStream;

/**
* This class is for the LCD port, LCDDRIVE
*
*  LCDPort lcd = new LCDPort(2, 2);
*/

public class LCDPort
{
    //===========================
    //       PRIVATE DATA
    //===========================
    /**
     * Handle for LCD port.
     */
    private int LCDHandle;

    /**
     * The type of LCD we should open.
     */
    private int PortType;

    /**
     * The type of stream we want to open.
     */
    private int StreamType;

    /**
     * Open or closed
     */
    private boolean IsOpen = false;

    /**
     * LCD ReadTimeout
     * @see #LCD_DEFAULT_READ_TIMEOUT
     */
    private int LCDReadTimeout = LCD_DEFAULT_READ_TIMEOUT;

    /**
     * Set by the constructor to 2 for STDOUT or 3 for STDERR.
     */
    private int streamType;
    /**
     * One-byte scratch buffer for write(int). Only index 0 is used, and the array is also that
     * method's lock.
     */
    private byte[] LCDPortWriteArray;

    //===========================
    //       CONSTRUCTORS
    //===========================

    /**
     * This should never be called by the user directly, so it is private.
     */
    private LCDPort()
    {
    }

    /**
     * LCDPort constructor. This should never be called by the user
     * directly, so it is private.
     *
     * @param portNum The type of LCD you want.
     */
    private LCDPort( int portNum )
    {
    }

    /**
     * LCDPort constructor. This should be called by the user.
     *
     * @param portNum The type of LCD you want. Specifically,
     *                LCD_DRIVER.
     * @param stream The type of stream you want to open. Specifically,
     *                STDOUT or STDERR
     *
     * @exception IOException Thrown if it has detected an invalid stream.
     */
    public LCDPort( int portNum, int stream) throws IOException
    {
       // Only LCD_DRIVER (2) sets a port type, namely 4. Any other number leaves PortType at 0
       // without an error.
       switch(portNum)
       {
          case LCD_DRIVER:
             PortType = NativeComm.PORT_LCD;
             break;
          default:
             break;
       }

       // Rejects any stream other than STDOUT or STDERR. The port type has already been set by the
       // time this throws.
       if(stream == STDOUT)
          streamType = NativeComm.STREAM_STDOUT;
       else if(stream == STDERR)
          streamType = NativeComm.STREAM_STDERR;
       else
          throw new IOException("Invalid LCD Stream Type");

       // Allocated here, so every instance built by this constructor has the lock used by
       // write(int).
       LCDPortWriteArray = new byte[LCD_PORT_ARRAY_LENGTH];
    }

    //===========================
    //       NATIVE CODE
    //===========================

    /**
     * Sets the LCD parameters with the given array and length.
     * @param paramNum The number of the parameter to set.
     * @param params Array of param info.
     * @param length Size of <code>params</code>.
     */
    private static native void SetLCDParams(int paramNum,
                                        byte[] params,
                                        int length);

    //===========================
    //       METHODS
    //===========================
    /**
     * Closes this LCD port.
     */
    public void close() throws IOException
    {
        // Unlike open(), this throws when the port is already closed.
        if(IsOpen)
        {
            NativeComm.close(LCDHandle);

            IsOpen = false;
        }
        else
        {
            throw new IOException("Could not close LCD port");
        }
    }

    /**
     * Since there is no data buffering, this method will always return 1.
     * @return the default buffer size.
     */
    public int getOutputBufferSize()
    {
        return 1;
    }

    /**
     * Opens the LCD port and returns an LCDOutputStream.
     * @return The LCDOutputStream.
     * @see com.fenlavan.comm.LCDOutputStream
     */
    public OutputStream getOutputStream() throws IOException
    {
        // Opening is a no-op if the port is already open. Each call returns a new stream over the
        // same port.
        open();
        return new LCDOutputStream(this);
    }

    /**
     * Opens the LCD port. If the port is already open, then the method
     * returns without exception.
     */
    public void open()
    {
        if(!IsOpen)
        {
            // The handle is used by every later write and close. IsOpen is set without checking
            // the handle value.
            LCDHandle = NativeComm.open(PortType, streamType);

            IsOpen = true;
        }
    }

    /**
     * Send a control byte.
     * @param value the control to send.
     * @see #sendControlNative
     */
    public static void sendControl(int value)
    {
        // Static, so it neither checks nor needs an open LCDPort instance. The other static
        // setters behave the same way.
        sendControlNative(value);
    }

    /**
     * Native method for sending a control byte.
     * @see #sendControl
     * @param value the control to send.
     */
    private static native void sendControlNative(int value);

    /**
     * Send a data byte.
     * @param value the data to send.
     * @see #sendDataNative
     */
    public static void sendData(int value)
    {
       sendDataNative(value);
    }

    /**
     * Native method for sending a data byte.
     * @see #sendData
     * @param value the data to send.
     */
    private static native void sendDataNative(int value);

    /**
     * Sets the address on the LCD module
     */
    public static void setAddress(int address)
    {
       setAddressNative(address);
    }

    /**
     * Native method for setting the address on LCD module
     */
    private static native void setAddressNative(int address);

    /**
     * Sets the LCD parameters with the given array and length.
     * @param paramNum The number of the parameter to set.
     * @param params Array of param info.
     * @param length Size of <code>params</code>.
     */
    public static void setLCDParams(int paramNum,
                                    byte[] params,
                                    int length)
    {
        SetLCDParams(paramNum, params, length);
    }

    /**
     * Sets the number of lines on the LCD.
     *
     * @param num Number of lines.
     */
    public static void setNumberOfLines(int num)
    {
        byte[] param = new byte[1];
        // The cast keeps only the low 8 bits: 260 lines would be sent as 4.
        param[0] = (byte)num;

        // Parameter number 1 selects the line count; one byte is passed.
        SetLCDParams(1, param, 1);
    }

    /**
     * Sets the shift direction
     * @param dir  direction
     * @see #setShiftDirectionNative
     */
    public static void setShiftDirection(boolean dir)
    {
       setShiftDirectionNative(dir);
    }

    /**
     * Native method for setting the shift direction.
     */
    private static native void setShiftDirectionNative(boolean dir);

    /**
     * Sets the shift interval
     * @param num_ms  interval (8ms resolution)
     * @see #setShiftIntervalNative
     */
    public static void setShiftInterval(int num_ms)
    {
       // set the shift interval
       // to number of 8ms intervals.
       int count = (num_ms/8);

       // Integer division truncates: 20 ms becomes 2 units (16 ms), and anything under 8 ms
       // becomes 0.
       setShiftIntervalNative(count);
    }

    /**
     * Native method for setting the shift interval in 8ms units.
     */
    private static native void setShiftIntervalNative(int count);

    /**
     * Enter shift mode or exit shift mode
     * @param on  enter - true; exit - false
     * @see #shiftModeNative
     */
    public static void setShiftMode(boolean on)
    {
       shiftModeNative(on);
    }

    /**
     * Native method for entering or exiting shift mode.
     */
    private static native void shiftModeNative(boolean on);

    /**
     * Send a data byte.
     * @param ch The data byte to send.
     */
    public void write(int ch) throws IOException
    {
        if(IsOpen)
        {
            // Locks the shared buffer, so a concurrent write(int) cannot replace the byte before
            // the native write has sent it.
            synchronized(LCDPortWriteArray)
            {
               // Only the low 8 bits of ch are sent.
               LCDPortWriteArray[0] = (byte)ch;

               NativeComm.write(LCDHandle, LCDPortWriteArray, 0, 1);
            }
        }
        else
            throw new IOException("Could not write to LCD port");
    }

    /**
     * Sends the byte array data to the LCD.
     * @param arr The array of data to send.
     */
    public void write(byte[] arr) throws IOException
    {
        if(IsOpen)
        {
            NativeComm.write(LCDHandle, arr);
        }
        else
            throw new IOException("Could not write to LCD port");
    }

    /**
     * Sends the byte array data to the LCD.
     * @param arr The array of data to send.
     * @param offset The offset in <code>arr</code> to start sending data from.
     * @param len The number of bytes to send.
     */
    public void write(byte[] arr, int offset, int len) throws IOException
    {
        if(IsOpen)
        {
            // Offset and len are passed to the native write without being checked here.
            NativeComm.write(LCDHandle, arr, offset, len);
        }
        else
            throw new IOException("Could not write to LCD port");
    }

    //===========================
    //       CONSTANTS
    //===========================
    /**
     * Constant for the LCDDRIVE port.
     */
    private static final int LCD_DRIVER = 2;

    /**
     * The program's standard output stream.
     */
    private static final int STDOUT     = 2;

    /**
     * The program's standard error stream.
     */
    private static final int STDERR     = 3;

    /**
     * Default read timeout duration in miliseconds. Currently, the equivalent
     * to the lack of a timeout.
     */
    private static final int LCD_DEFAULT_READ_TIMEOUT = 0;

    /**
     * Length of the byte array used for writing over LCD port.
     */
    private static final int LCD_PORT_ARRAY_LENGTH = 32;
}
