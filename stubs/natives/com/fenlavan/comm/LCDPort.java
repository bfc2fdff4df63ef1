/*
 * Stand-in for the board: the firmware's LCD driver, a character LCD controller with its display
 * memory (two lines of 40 characters at addresses 0x00 and 0x40, as on the board's display).
 * Natives of com.fenlavan.comm.LCDPort route here through the stand-in VM's agent, and so do
 * NativeComm writes to port 4.
 */
package natives.com.fenlavan.comm;

public class LCDPort
{
    /** Display memory: 128 addresses, of which 0x00-0x27 and 0x40-0x67 are shown. */
    private static final byte[] ddram = new byte[128];
    private static int address;
    private static boolean increment = true;
    private static boolean shiftMode;
    private static boolean shiftLeft;
    private static int shiftInterval;
    private static int lines = 2;

    static
    {
        clear();
    }

    private static void clear()
    {
        java.util.Arrays.fill(ddram, (byte) ' ');
        address = 0;
    }

    /** A controller command: clear, home, entry mode, or set display address (bit 7). */
    public static synchronized void sendControlNative(int value)
    {
        value &= 0xFF;
        if ((value & 0x80) != 0)
            address = value & 0x7F;
        else if (value == 0x01)
            clear();
        else if ((value & 0xFE) == 0x02)
            address = 0;
        else if ((value & 0xFC) == 0x04)
            increment = (value & 0x02) != 0;
    }

    /** A data byte: a character into display memory at the address, which then moves on. */
    public static synchronized void sendDataNative(int value)
    {
        ddram[address] = (byte) value;
        address = (address + (increment ? 1 : -1)) & 0x7F;
    }

    public static synchronized void setAddressNative(int value)
    {
        address = value & 0x7F;
    }

    /** Parameter 1 is the number of lines shown. */
    public static synchronized void SetLCDParams(int paramNum, byte[] params, int length)
    {
        if (paramNum == 1 && length > 0)
            lines = params[0];
    }

    public static synchronized void setShiftDirectionNative(boolean dir)
    {
        shiftLeft = dir;
    }

    public static synchronized void setShiftIntervalNative(int count)
    {
        shiftInterval = count;
    }

    public static synchronized void shiftModeNative(boolean on)
    {
        shiftMode = on;
    }

    /**
     * A stream write on port 4: on a command stream each byte is a controller command; on the other
     * streams each byte is a character, where LF moves to the start of the other line and CR to the
     * start of the line.
     */
    static synchronized void write(byte[] b, int off, int len, boolean command)
    {
        for (int i = off; i < off + len; i++)
        {
            if (command)
                sendControlNative(b[i]);
            else if (b[i] == '\n')
                address = (address & 0x40) ^ 0x40;
            else if (b[i] == '\r')
                address &= 0x40;
            else
                sendDataNative(b[i]);
        }
    }

    /** Stand-in access: the text on display line 0 or 1 (40 characters). */
    public static synchronized String line(int line)
    {
        char[] text = new char[40];
        for (int i = 0; i < 40; i++)
            text[i] = (char) (ddram[line * 0x40 + i] & 0xFF);
        return new String(text);
    }

    /** Stand-in access: the number of lines set through parameter 1. */
    public static synchronized int lines()
    {
        return lines;
    }
}
