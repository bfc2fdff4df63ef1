/*
 * Checks UDP sockets on the board's network. eth0 is given ETH0 once before the tests, and sockets
 * bound to HOST act as a second machine sending to it. The cases are a ping and pong over loopback
 * with a second bind on a busy port refused, a receive timeout, TINIDatagramSocket writing the
 * sender into the packet's existing InetAddress while a plain socket replaces it, and multicast
 * join, leave, TTL and interface rules.
 */
package libtest.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenlavan.tininet.TINIDatagramSocket;
import com.fenlavan.tininet.TININet;

/** UDP between the board's sockets on the stand-in network. */
public class DatagramSocketTest
{
    static final String ETH0 = "10.20.30.40", HOST = "10.20.30.7";

    @BeforeClass
    public static void eth0()
    {
        assertTrue(TININet.setIPAddress("eth0", ETH0));
    }

    private static String text(DatagramPacket p)
    {
        return new String(p.getData(), 0, p.getLength());
    }

    @Test
    public void twoSocketsExchangeDatagrams() throws Exception
    {
        DatagramSocket a = new DatagramSocket();
        DatagramSocket b = new DatagramSocket(4000);
        try
        {
            // Bound by port alone, b has the wildcard address.
            assertEquals("0.0.0.0", b.getLocalAddress().getHostAddress());
            a.send(new DatagramPacket("ping".getBytes(), 4, InetAddress.getByName("127.0.0.1"), 4000));
            DatagramPacket p = new DatagramPacket(new byte[100], 100);
            b.receive(p);
            assertEquals("ping", text(p));
            assertEquals("127.0.0.1", p.getAddress().getHostAddress());
            // a was bound to no chosen port, so the reply goes to the port it was given.
            assertEquals(a.getLocalPort(), p.getPort());
            b.send(new DatagramPacket("pong".getBytes(), 4, p.getAddress(), p.getPort()));
            p = new DatagramPacket(new byte[100], 100);
            a.receive(p);
            assertEquals("pong", text(p));
            assertEquals(4000, p.getPort());
            try
            {
                // Port 4000 is still held by b, so a second bind must fail.
                new DatagramSocket(4000);
                fail("port 4000 bound twice");
            }
            catch (SocketException expected)
            {
            }
        }
        finally
        {
            a.close();
            b.close();
        }
    }

    @Test
    public void receiveTimeout() throws Exception
    {
        DatagramSocket s = new DatagramSocket();
        try
        {
            s.setSoTimeout(100);
            assertEquals(100, s.getSoTimeout());
            // With nothing sent, receive must give up after 100 ms with InterruptedIOException.
            s.receive(new DatagramPacket(new byte[1], 1));
            fail("nothing was sent");
        }
        catch (InterruptedIOException expected)
        {
        }
        finally
        {
            s.close();
        }
    }

    @Test
    public void tiniDatagramSocketReusesThePacketsAddress() throws Exception
    {
        DatagramSocket host = new DatagramSocket(0, InetAddress.getByName(HOST));
        TINIDatagramSocket fast = new TINIDatagramSocket(4001);
        DatagramSocket plain = new DatagramSocket(4002);
        try
        {
            InetAddress reused = InetAddress.getByName("10.1.1.1");
            DatagramPacket p = new DatagramPacket(new byte[8], 8, reused, 1);
            host.send(new DatagramPacket(new byte[3], 3, InetAddress.getByName(ETH0), 4001));
            fast.receive(p);
            // The packet keeps the same InetAddress object, whose value is overwritten with the
            // sender's address, so anything else holding reused now sees HOST too.
            assertSame(reused, p.getAddress());
            assertEquals(HOST, reused.getHostAddress());
            assertEquals(host.getLocalPort(), p.getPort());
            assertEquals(3, p.getLength());

            InetAddress other = InetAddress.getByName("10.1.1.2");
            p = new DatagramPacket(new byte[8], 8, other, 1);
            host.send(new DatagramPacket(new byte[3], 3, InetAddress.getByName(ETH0), 4002));
            plain.receive(p);
            // A plain socket puts a new address object into the packet and leaves other unchanged.
            assertNotSame(other, p.getAddress());
            assertEquals(HOST, p.getAddress().getHostAddress());
            assertEquals("10.1.1.2", other.getHostAddress());
        }
        finally
        {
            host.close();
            fast.close();
            plain.close();
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void multicastGroup() throws Exception
    {
        MulticastSocket m = new MulticastSocket(4003);
        DatagramSocket sender = new DatagramSocket(0, InetAddress.getByName(HOST));
        InetAddress group = InetAddress.getByName("230.0.0.1");
        try
        {
            // An unbound MulticastSocket defaults to the eth0 address and a TTL of 1.
            assertEquals(ETH0, m.getInterface().getHostAddress());
            assertEquals(1, m.getTTL());
            m.setTTL((byte) 4);
            m.joinGroup(group);
            sender.send(new DatagramPacket("to all".getBytes(), 6, group, 4003));
            DatagramPacket p = new DatagramPacket(new byte[10], 10);
            m.receive(p);
            assertEquals("to all", text(p));
            m.send(new DatagramPacket(new byte[1], 1, group, 4004), (byte) 9);
            // The TTL passed to this send applies to this packet only and leaves the socket's TTL
            // at 4.
            assertEquals(4, m.getTTL());

            m.leaveGroup(group);
            sender.send(new DatagramPacket("to all".getBytes(), 6, group, 4003));
            m.setSoTimeout(100);
            try
            {
                // After leaving the group the datagram must not arrive, so receive times out.
                m.receive(p);
                fail("received after leaving the group");
            }
            catch (InterruptedIOException expected)
            {
            }
            try
            {
                // HOST is not the eth0 address, so the socket must refuse it as its interface.
                m.setInterface(InetAddress.getByName(HOST));
                fail("not eth0");
            }
            catch (SocketException expected)
            {
            }
        }
        finally
        {
            m.close();
            sender.close();
        }
    }
}
