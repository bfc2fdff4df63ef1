/*
 * Stand-in for the board: the firmware's TCP sockets, on the in-process network of Network.java.
 * Natives of java.net.PlainSocketImpl route here.
 */
package natives.java.net;

import java.io.IOException;
import java.net.SocketException;

public class PlainSocketImpl
{
    /** The new connection's socket id. */
    public static int socketAcceptNative(int socket, java.net.SocketImpl newImpl) throws IOException
    {
        return Network.accept(socket);
    }

    public static int socketAvailableNative(int socket) throws SocketException
    {
        return Network.available(socket);
    }

    public static int socketBindNative(int socket, int port, int address) throws SocketException
    {
        return Network.bind(socket, port, address);
    }

    public static void socketCloseNative(int socket)
    {
        Network.close(socket);
    }

    public static void socketConnectNative(int socket, int port, int address) throws SocketException
    {
        Network.connect(socket, port, address);
    }

    public static int socketCreateNative(int family, boolean useTCP) throws SocketException
    {
        return Network.create(family, useTCP);
    }

    public static void socketListenNative(int socket, int count) throws SocketException
    {
        Network.listen(socket, count);
    }

    public static int socketOptionNative(int socket, int option, boolean set, int value) throws SocketException
    {
        return Network.option(socket, option, set, value);
    }
}
