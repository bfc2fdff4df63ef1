package com.fenlavan.comm;

/**
 * Thrown when a CAN controller command fails. The reason code tells why:
 * 0 other error, 3 no acknowledge, 4 bit one error, 5 bit zero error,
 * 8 bus off or controller disabled, 9 controller not open, 10 cannot open,
 * 11 cannot close, 12 cannot allocate queue.
 */
public class CanBusException extends Exception
{
    private int reason;

    public CanBusException(String message, int reason)
    {
        super(message);
        this.reason = reason;
    }

    /**
     * Returns the reason code.
     * @return the reason code
     */
    public int getReason()
    {
        return reason;
    }
}
