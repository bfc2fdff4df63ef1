/*
 * Stand-in for the board: the firmware's per-port ownership flag, the one TINISerialPort's getOwned
 * and setOwned natives use. Natives of javax.comm.CommPortIdentifier route here.
 */
package natives.javax.comm;

public class CommPortIdentifier
{
    public static int getOwned(int port)
    {
        return natives.com.fenlavan.comm.TINISerialPort.getOwned(port);
    }
}
