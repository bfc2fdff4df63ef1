package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A communications port, handed out by CommPortIdentifier.open. Closing it
 * releases the port's owner.
 */
public abstract class CommPort
{
    /** The port's name, such as "serial0". */
    protected String name;

    /**
     * Returns the port's name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Closes the port. The identifier that opened it forgets its owner and
     * tells the ownership listeners that the port is unowned. A port that no
     * identifier holds is closed without an event.
     */
    public void close()
    {
        try
        {
            CommPortIdentifier.getPortIdentifier(this).internalClosePort();
        }
        catch (NoSuchPortException e)
        {
            // not opened through an identifier
        }
    }

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void enableReceiveThreshold(int thresh)
        throws UnsupportedCommOperationException;

    public abstract void disableReceiveThreshold();

    public abstract boolean isReceiveThresholdEnabled();

    public abstract int getReceiveThreshold();

    public abstract void enableReceiveTimeout(int rcvTimeout)
        throws UnsupportedCommOperationException;

    public abstract void disableReceiveTimeout();

    public abstract boolean isReceiveTimeoutEnabled();

    public abstract int getReceiveTimeout();

    public abstract void enableReceiveFraming(int framingByte)
        throws UnsupportedCommOperationException;

    public abstract void disableReceiveFraming();

    public abstract boolean isReceiveFramingEnabled();

    public abstract int getReceiveFramingByte();

    public abstract void setInputBufferSize(int size);

    public abstract int getInputBufferSize();

    public abstract void setOutputBufferSize(int size);

    public abstract int getOutputBufferSize();
}
