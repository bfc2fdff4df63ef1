package libtest.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenlavan.tininet.TININet;

/** TCP between the board's sockets on the stand-in network. */
public class SocketTest
{
    static final String ETH0 = "10.20.30.40";

    @BeforeClass
    public static void eth0()
    {
        assertTrue(TININet.setIPAddress("eth0", ETH0));
    }

    @Test
    public void acceptAndConnectWithDataBothWays() throws Exception
    {
        // Port 0 lets the server take a free port, read back from getLocalPort().
        ServerSocket server = new ServerSocket(0);
        int port = server.getLocalPort();
        assertTrue(port > 0);
        // The connect completes before accept() is called, so the connection waits in the server's
        // backlog until it is accepted.
        Socket client = new Socket(ETH0, port);
        Socket accepted = server.accept();
        try
        {
            client.getOutputStream().write("hello".getBytes());
            InputStream in = accepted.getInputStream();
            // All five bytes must be readable as soon as write returns, before any read.
            assertEquals(5, in.available());
            byte[] b = new byte[10];
            // read fills only the five bytes there are out of the ten-byte buffer and returns
            // their count, not the buffer length.
            assertEquals(5, in.read(b));
            assertEquals("hello", new String(b, 0, 5));
            assertEquals(0, in.available());
            accepted.getOutputStream().write('!');
            assertEquals('!', client.getInputStream().read());
            // Closing the client ends the accepted side's stream, so its next read returns -1
            // rather than waiting.
            client.close();
            assertEquals(-1, in.read());
        }
        finally
        {
            // client is closed here as well, for the case where an assert failed before the close
            // above.
            client.close();
            accepted.close();
            server.close();
        }
        try
        {
            // With the server closed nothing listens on the port any more, so connecting to it
            // must throw IOException.
            new Socket(ETH0, port);
            fail("connected to a closed server socket");
        }
        catch (IOException expected)
        {
        }
    }

    @Test
    public void acceptAndReadTimeouts() throws Exception
    {
        ServerSocket server = new ServerSocket(0);
        try
        {
            server.setSoTimeout(100);
            assertEquals(100, server.getSoTimeout());
            try
            {
                // With the 100 timeout set and no client, accept gives up with
                // InterruptedIOException instead of blocking for good.
                server.accept();
                fail("nobody connected");
            }
            catch (InterruptedIOException expected)
            {
            }
            // This connection is never accepted; it is still made through the backlog and is
            // enough to test a read timeout on the client.
            Socket client = new Socket("127.0.0.1", server.getLocalPort());
            client.setSoTimeout(100);
            assertEquals(100, client.getSoTimeout());
            try
            {
                // The other side never writes, so the read times out after 100 with
                // InterruptedIOException.
                client.getInputStream().read();
                fail("nothing was sent");
            }
            catch (InterruptedIOException expected)
            {
            }
            client.close();
        }
        finally
        {
            server.close();
        }
    }

    @Test
    public void tcpNoDelayAndLinger() throws Exception
    {
        ServerSocket server = new ServerSocket(0);
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        try
        {
            // Setting false and then true checks that the option round-trips both ways, not just
            // that a default is reported.
            client.setTcpNoDelay(false);
            assertFalse(client.getTcpNoDelay());
            client.setTcpNoDelay(true);
            assertTrue(client.getTcpNoDelay());
            // PlainSocketImpl ignores SO_LINGER and reports it off
            client.setSoLinger(true, 5);
            assertEquals(-1, client.getSoLinger());
        }
        finally
        {
            client.close();
            server.close();
        }
    }

    @Test
    public void serverSocketWithNullAddressListensOnAllAddresses() throws Exception
    {
        ServerSocket server = new ServerSocket(0, 8, null);
        try
        {
            assertEquals("0.0.0.0", server.getInetAddress().getHostAddress());
            String[] to = {"127.0.0.1", ETH0};
            for (int i = 0; i < to.length; i++)
            {
                Socket client = new Socket(to[i], server.getLocalPort());
                Socket accepted = server.accept();
                // Each round writes its own index, so reading it back shows the accepted socket
                // belongs to that round's client.
                client.getOutputStream().write(i);
                assertEquals(i, accepted.getInputStream().read());
                client.close();
                accepted.close();
            }
        }
        finally
        {
            server.close();
        }
    }
}
