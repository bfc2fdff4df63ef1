/*
 * Carries one serial event to a SerialPortEventListener; getSource returns the SerialPort given to
 * the constructor.
 */
package javax.comm;

import java.util.EventObject;

/**
 * A serial port event: data available, output buffer empty, a modem line
 * change, a line error or a break.
 */
public class SerialPortEvent extends EventObject
{
    /**
     * The event codes run from 1 to 10, one for each notifyOn method of SerialPort.
     */
    public static final int DATA_AVAILABLE = 1;
    public static final int OUTPUT_BUFFER_EMPTY = 2;
    public static final int CTS = 3;
    public static final int DSR = 4;
    public static final int RI = 5;
    public static final int CD = 6;
    public static final int OE = 7;
    public static final int PE = 8;
    public static final int FE = 9;
    public static final int BI = 10;

    private int eventType;
    /**
     * The line state before and after the event.
     */
    private boolean oldValue;
    private boolean newValue;

    public SerialPortEvent(SerialPort srcport, int eventtype,
        boolean oldvalue, boolean newvalue)
    {
        super(srcport);
        eventType = eventtype;
        oldValue = oldvalue;
        newValue = newvalue;
    }

    public int getEventType()
    {
        return eventType;
    }

    public boolean getOldValue()
    {
        return oldValue;
    }

    public boolean getNewValue()
    {
        return newValue;
    }
}
