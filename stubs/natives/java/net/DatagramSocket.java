/*
 * Stand-in for the board: the firmware's UDP sockets, on the in-process network of Network.java.
 * Natives of java.net.DatagramSocket (and so TINIDatagramSocket) route here.
 */
package natives.java.net;

import java.io.IOException;
import java.net.SocketException;

public class DatagramSocket
{
    public static int socketCreateNative(int family, boolean useTCP) throws SocketException
    {
        return Network.create(family, useTCP);
    }

    public static int socketBindNative(int socket, int port, int address) throws SocketException
    {
        return Network.bind(socket, port, address);
    }

    public static void socketCloseNative(int socket)
    {
        Network.close(socket);
    }

    public static int socketOptionNative(int socket, int option, boolean set, int value) throws SocketException
    {
        return Network.option(socket, option, set, value);
    }

    /** header[0] gets the sender's address, header[1] its port. */
    public static int socketReceiveNative(int socket, int[] header, byte[] data, int length) throws IOException
    {
        return Network.receive(socket, header, data, length);
    }

    public static void socketSendNative(int socket, byte[] data, int length, int address, int port) throws IOException
    {
        Network.send(socket, data, length, address, port);
    }
}
