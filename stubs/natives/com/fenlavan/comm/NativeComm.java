/*
 * Stand-in for the board: the firmware's handle-based stream driver. Handles are opened on the serial
 * ports 0-3 (the SerialDevice UARTs) and on the LCD (port 4, the LCDPort display memory). Natives of
 * com.fenlavan.comm.NativeComm route here.
 */
package natives.com.fenlavan.comm;

import java.util.HashMap;
import java.util.Map;

public class NativeComm
{
    private static final int WRITE = 0, READ = 1, LCD = 4, STREAM_COMMAND = 0;

    /** Open handles: handle to {port, stream}. */
    private static final Map<Integer, int[]> handles = new HashMap<>();
    private static int nextHandle = 1;
    private static int defaultHandle = -1;

    public static synchronized int io_openNative(int port, int stream)
    {
        if (port < 0 || port > LCD || stream < 0 || stream > 4)
            return -1;
        handles.put(nextHandle, new int[] { port, stream });
        return nextHandle++;
    }

    public static int io_closeNative(int handle)
    {
        int[] h;
        synchronized (NativeComm.class)
        {
            h = handles.remove(handle);
        }
        if (h == null)
            return -1;
        if (h[0] < LCD)
        {
            // wake a read or write blocked on the handle
            SerialDevice device = SerialDevice.port(h[0]);
            synchronized (device)
            {
                device.notifyAll();
            }
        }
        return 0;
    }

    public static synchronized boolean io_isHandleOpen(int handle)
    {
        return handles.containsKey(handle);
    }

    private static synchronized int[] handle(int handle)
    {
        return handles.get(handle);
    }

    public static int io_availableNative(int handle)
    {
        int[] h = handle(handle);
        if (h == null)
            return -1;
        return (h[0] == LCD) ? 0 : SerialDevice.port(h[0]).available();
    }

    /**
     * WRITE or READ len bytes at off. A READ with flag false waits at most timeout ms for the count
     * and returns what came; with flag true it waits until the whole count came.
     */
    public static int io_ioctlNative(int command, int handle, byte[] barr, int offset, int len,
            int timeout, boolean flag)
    {
        int[] h = handle(handle);
        if (h == null || barr == null || offset < 0 || len < 0 || offset + len > barr.length)
            return -1;
        if (command == WRITE && h[0] == LCD)
        {
            LCDPort.write(barr, offset, len, h[1] == STREAM_COMMAND);
            return len;
        }
        if (command == WRITE)
            return SerialDevice.port(h[0]).write(handle, barr, offset, len);
        if (command == READ && h[0] != LCD)
            return SerialDevice.port(h[0]).read(handle, barr, offset, len, timeout, !flag);
        return -1;
    }

    public static synchronized void setHandleNative(int handle)
    {
        defaultHandle = handle;
    }
}
