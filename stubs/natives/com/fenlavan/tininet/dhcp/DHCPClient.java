/*
 * Stand-in for the board: the firmware's flag that a DHCP client runs on the device (one at most).
 * Natives of com.fenlavan.tininet.dhcp.DHCPClient route here.
 */
package natives.com.fenlavan.tininet.dhcp;

public class DHCPClient
{
    private static boolean running;

    public static synchronized boolean isDHCPRunning()
    {
        return running;
    }

    public static synchronized void setDHCPRunning(boolean value)
    {
        running = value;
    }
}
