/*
 * Stand-in for the board: the firmware's serial port control (line settings, flow control, modem
 * lines, break, buffers, notification and the per-port ownership flag), working on the SerialDevice
 * UARTs. Natives of com.fenlavan.comm.TINISerialPort route here.
 */
package natives.com.fenlavan.comm;

public class TINISerialPort
{
    /**
     * Device I/O control: args[0] is the port, further bytes the arguments, multi-byte values low
     * byte first. Even commands read a setting (returned), odd ones write it (0 returned).
     */
    public static int SerExt_deviceIOControlNative(int command, byte[] args)
    {
        if (args == null || args.length < 1 || args[0] < 0 || args[0] > 3)
            return -1;
        SerialDevice d = SerialDevice.port(args[0]);
        int value = (args.length > 1) ? (args[1] & 0xFF) : 0;
        if (args.length > 2)
            value |= (args[2] & 0xFF) << 8;
        synchronized (d)
        {
            switch (command)
            {
            case 0x00: return d.divisor;
            case 0x01: d.divisor = value; return 0;
            case 0x04: return d.inputBufferSize();
            case 0x05: d.setInputBufferSize(value); return 0;
            case 0x06: return d.getDTR() ? 1 : 0;
            case 0x07: d.setDTR(value != 0); return 0;
            case 0x08: return d.getRTS() ? 1 : 0;
            case 0x09: d.setRTS(value != 0); return 0;
            case 0x0A: return d.line(SerialDevice.CTS) ? 1 : 0;
            case 0x0B: return d.line(SerialDevice.DSR) ? 1 : 0;
            case 0x0C: return d.line(SerialDevice.RI) ? 1 : 0;
            case 0x0D: return d.line(SerialDevice.CD) ? 1 : 0;
            case 0x10: return d.bits;
            case 0x11: d.bits = value; return 0;
            case 0x12: d.enableNotify(args[1] != 0, args[2] & 0xFF); return 0;
            case 0x13: d.fifoTrigger = value; return 0;
            default: return -1;
            }
        }
    }

    /** Internal ports 0 and 1: the speed index (0 = 300 ... 9 = 115200). */
    public static void SetSerBaud(int port, int speedIndex)
    {
        SerialDevice d = SerialDevice.port(port);
        synchronized (d)
        {
            d.speedIndex = speedIndex;
        }
    }

    public static int getFlowControlNative(int port)
    {
        SerialDevice d = SerialDevice.port(port);
        synchronized (d)
        {
            return d.flowControl;
        }
    }

    public static void setFlowControlNative(int port, int flowControl)
    {
        SerialDevice.port(port).setFlowControl(flowControl);
    }

    public static int getOwned(int port)
    {
        SerialDevice d = SerialDevice.port(port);
        synchronized (d)
        {
            return d.owned ? 1 : 0;
        }
    }

    /** Taking or releasing the port; a released port forgets its owner's name. */
    public static void setOwned(int port, boolean value)
    {
        SerialDevice.port(port).setOwned(value);
    }

    public static void sendBreakNative(byte port, int millis)
    {
        SerialDevice.port(port).sendBreak(millis);
    }
}
