/*
 * Stand-in for the board: the firmware's reads from a TCP socket, on the in-process network of
 * Network.java. Natives of java.net.SocketInputStream route here.
 */
package natives.java.net;

import java.io.IOException;

public class SocketInputStream
{
    /** Blocks until a byte is there; -1 once the peer closed and all was read. */
    public static int socketReadNative(int socket, byte[] data, int offset, int length) throws IOException
    {
        return Network.read(socket, data, offset, length);
    }
}
