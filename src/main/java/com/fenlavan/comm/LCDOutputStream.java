package com.fenlavan.comm;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * The OutputStream for the LCD port. <code>LCDPort</code> Output is not
 * normally buffered.
 *
 *
 * @see com.fenlavan.comm.LCDPort
 */
public class LCDOutputStream extends OutputStream
{

    /**
     * Private constructor to prevent instantiation without giving a valid
     * LCDPort.
     */
    private LCDOutputStream()
    {}

    /**
     * Instantiates a new LCD output stream
     * @param lcd An instance of LCDPort
     */
    public LCDOutputStream(LCDPort lcd) 
    { 
        // Every call is delegated to this port. The stream never opens it; LCDPort.getOutputStream
        // opens the port before creating the stream.
        LCDPortObject = lcd; 
    }

    /**
     * The associated LCDPort.
     * @see com.fenlavan.comm.LCDPort
     */
    LCDPort LCDPortObject;

    /**
     * Closes this LCD port.
     */
    public void close() throws IOException 
    {
	// Closes the shared port itself. A second close, through this stream or the port, throws
	// because LCDPort.close rejects a closed port.
	LCDPortObject.close();
    }

    /**
     * Opens the LCD port for output if it is not already open.
     * @exception IOException Thrown is there are problems opening the port.
     */
    private void open() throws IOException 
    {
        LCDPortObject.open();
    }

    /**
     * Writes the specified byte to the LCD's output port.
     *
     * @param ch 8 bits of data in the low order 8 bits
     * 
     */
    public synchronized void write(int ch) throws IOException
    {
        // Throws IOException once the port has been closed.
        LCDPortObject.write(ch);
    }

    /**
     * Writes the specified bytes to the LCD's output port.
     *
     * @param barr array of data
     * @param offset offset in array
     * @param len number to write
     * 
     */
    public synchronized void write(byte[] barr, int offset, int len) 
	throws IOException 
    {
        LCDPortObject.write(barr, offset, len);
    }

};
