/*
 * Stand-in for the board: the firmware's multicast group membership and TTL of a UDP socket, on the
 * in-process network of Network.java. Natives of java.net.MulticastSocket route here.
 */
package natives.java.net;

import java.io.IOException;

public class MulticastSocket
{
    public static void socketJoinNative(int socket, int address) throws IOException
    {
        Network.group(socket, address, true);
    }

    public static void socketLeaveNative(int socket, int address) throws IOException
    {
        Network.group(socket, address, false);
    }

    public static void socketSetTTLNative(int socket, byte ttl) throws IOException
    {
        Network.ttl(socket, ttl);
    }

    public static byte socketGetTTLNative(int socket) throws IOException
    {
        return (byte) Network.ttl(socket);
    }
}
