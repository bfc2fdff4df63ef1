/*
 * Stand-in for the board: the firmware's writes to a TCP socket, on the in-process network of
 * Network.java. Natives of java.net.SocketOutputStream route here.
 */
package natives.java.net;

import java.io.IOException;

public class SocketOutputStream
{
    public static void socketWriteNative(int socket, byte[] data, int offset, int length) throws IOException
    {
        Network.write(socket, data, offset, length);
    }
}
