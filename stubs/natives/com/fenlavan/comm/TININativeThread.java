/*
 * Stand-in for the board: the firmware's serial event wait, on the SerialDevice UARTs' event queues.
 * Natives of com.fenlavan.comm.TININativeThread route here.
 */
package natives.com.fenlavan.comm;

public class TININativeThread
{
    public static int waitOnSerialNative(int port)
    {
        return SerialDevice.port(port).waitEvent();
    }

    public static void stopEventThread(int port)
    {
        SerialDevice.port(port).stopEvents();
    }
}
