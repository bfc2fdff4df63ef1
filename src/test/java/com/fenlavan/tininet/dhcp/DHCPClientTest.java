/*
 * Runs DHCPClient threads against a local DHCPServer that is rebuilt before each test, collecting
 * the listener's callbacks in a queue that tests wait on with await. Some tests close the server
 * and listen on port 67 at another address to catch the client's raw messages, which the option
 * helper picks apart. Leases rewrite the domain name, so the host file is recorded once for the
 * class and restored after the last test. After each test the client is stopped before the server
 * is closed.
 */
package com.fenlavan.tininet.dhcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenlavan.tininet.HostFile;
import com.fenlavan.tininet.TININet;

import servers.DHCPServer;

/** DHCPClient's leases from the stand-in DHCP server (short leases; each start waits 0-6 s first). */
public class DHCPClientTest
{
    static final String SERVER = "10.77.0.1", FIRST = "10.77.0.10", SECOND = "10.77.0.11";

    /**
     * This is static because the snapshot is taken before the first test and restored after the
     * last.
     */
    private static HostFile file;
    private DHCPServer server;
    private DHCPClient client;
    /** The listener's notices, each with eth0's address and mask at that moment. */
    private final LinkedBlockingQueue<String> notices = new LinkedBlockingQueue<>();
    private final DHCPListener listener = new DHCPListener()
    {
        public void ipError(String message)
        {
            notices.add("error " + message);
        }

        public void ipLeased()
        {
            // The address and mask are read inside the callback, so each notice shows eth0 as the
            // client left it at that moment.
            notices.add("leased " + TININet.getIPAddress("eth0") + "/" + TININet.getSubnetMask("eth0"));
        }

        public void ipLost()
        {
            // After a release both values are empty, which gives the "lost /" notices expected
            // below.
            notices.add("lost " + TININet.getIPAddress("eth0") + "/" + TININet.getSubnetMask("eth0"));
        }

        public void ipRenewed()
        {
            notices.add("renewed");
        }
    };

    @BeforeClass
    public static void hostFile() throws Exception
    {
        file = new HostFile();
    }

    @AfterClass
    public static void restore() throws Exception
    {
        file.restore();
    }

    @Before
    public void serve() throws Exception
    {
        server = new DHCPServer(SERVER, FIRST, 2);
        server.mask = "255.255.255.0";
        server.router = "10.77.0.1";
        server.dns = new String[] {"10.77.0.2", "10.77.0.3"};
        server.domain = "dhcp.test";
        server.lease = 10;
    }

    @After
    public void stop()
    {
        // The client is stopped first, so it does not run on against a closed server. Tests that
        // already stopped it set the field to null.
        if (client != null)
            client.stopDHCPThread();
        server.close();
    }

    private DHCPClient start(byte[] serverIP, byte[] localIP)
    {
        // A null server and local address make the client start from discovery. Given both, it
        // asks for that address again.
        client = new DHCPClient(listener, serverIP, localIP);
        client.start();
        return client;
    }

    /** The next notice that starts with the word, passing others by. */
    private String await(String word) throws InterruptedException
    {
        // Each poll waits up to 20 s, and notices that do not match are dropped. A 20 s gap with
        // no notice fails the test.
        for (String notice; (notice = notices.poll(20, TimeUnit.SECONDS)) != null;)
            if (notice.startsWith(word))
                return notice;
        fail("no " + word + " notice");
        return null;
    }

    static byte[] ip(String dotted)
    {
        return TININet.createIPFromString(dotted);
    }

    /** An option's value in a message's options field, null if it comes after the end or not at all. */
    static byte[] option(byte[] m, int code)
    {
        // Options begin at byte 240, after the 236-byte fixed header and the 4-byte magic cookie.
        // A pad byte 0 is skipped alone, and other options take code, length and value bytes: code
        // 53 with length 1 at 240 moves the scan to 243.
        for (int i = 240; i < m.length; i += m[i] == 0 ? 1 : 2 + (m[i + 1] & 0xFF))
        {
            if ((m[i] & 0xFF) == code)
                return code == 255 ? new byte[0] : Arrays.copyOfRange(m, i + 2, i + 2 + (m[i + 1] & 0xFF));
            // Reaching the end option before the code means the code is not there.
            if (m[i] == (byte) 0xFF)
                return null;
        }
        return null;
    }

    private static void assertLeaseConfigured()
    {
        assertEquals("10.77.0.1", TININet.getGatewayIP("eth0"));
        assertEquals("10.77.0.2", TININet.getPrimaryDNS());
        assertEquals("10.77.0.3", TININet.getSecondaryDNS());
        assertEquals("dhcp.test", TININet.getDomainname());
        assertEquals(SERVER, TININet.getDHCPServerIP());
    }

    @Test
    public void leaseSeenInTININetAndReleasedOnStop() throws Exception
    {
        start(null, null);
        assertEquals("leased " + FIRST + "/255.255.255.0", await("leased"));
        assertLeaseConfigured();
        // getLeaseTimeout is in epoch seconds, so it is compared with the current time in seconds.
        long left = client.getLeaseTimeout() - System.currentTimeMillis() / 1000;
        assertTrue(left > 5 && left <= 10);

        client.stopDHCPThread();
        client = null;
        assertEquals("lost /", await("lost"));
        // The release may reach the server after the notice, so the check waits up to 50 × 20 ms,
        // about 1 s.
        for (int i = 0; i < 50 && server.leased(FIRST); i++)
            Thread.sleep(20);
        assertFalse(server.leased(FIRST));
    }

    @Test
    public void renewalRequestWellFormedAndANakEndsTheLease() throws Exception
    {
        // A one-second T1 brings the first renewal soon after the lease is granted.
        server.t1 = 1;
        server.t2 = 8;
        start(null, null);
        await("leased");
        await("renewed");
        // The second message the server recorded is taken as the renewal.
        byte[] renewal = server.requests().get(1);
        // Bytes 12-15 are ciaddr, which a renewal fills with the address it holds.
        assertArrayEquals(ip(FIRST), Arrays.copyOfRange(renewal, 12, 16));
        // The parameter request list asks for subnet mask, router, SMTP server, DNS servers and
        // domain name, in that order.
        assertArrayEquals(new byte[] {1, 3, 69, 6, 15}, option(renewal, 55));
        assertNotNull(option(renewal, 255));
        // While renewing, the client sends neither a requested address (50) nor a server
        // identifier (54).
        assertNull(option(renewal, 50));
        assertNull(option(renewal, 54));

        // a restarted server holds no lease: the next renewal gets a NAK
        server.close();
        serve();
        assertEquals("lost /", await("lost"));
    }

    @Test
    public void initRebootAsksForTheLastAddressAgainWhenRetried() throws Exception
    {
        server.close();
        // With the server closed, this socket takes the client's messages on port 67.
        DatagramSocket other = new DatagramSocket(67, InetAddress.getByName("10.77.0.9"));
        try
        {
            other.setSoTimeout(15000);
            // Given a server and SECOND, the client starts by asking for SECOND through option 50.
            start(ip(SERVER), ip(SECOND));
            // 548 bytes is the largest DHCP message the client's packets are expected to need.
            byte[] request = new byte[548];
            DatagramPacket p = new DatagramPacket(request, request.length);
            other.receive(p);
            assertArrayEquals(ip(SECOND), option(request, 50));

            // the server comes up, and a reply for another client makes this one ask again
            serve();
            // Op 2 turns the captured request into a reply, and changing byte 4 alters the
            // transaction id, so the reply is for another client.
            request[0] = 2;
            request[4]++;
            other.send(new DatagramPacket(request, request.length, InetAddress.getByName("255.255.255.255"), 68));
            // The client answers that reply by asking for SECOND again, now also heard by the
            // restarted server, which grants it.
            other.receive(p);
            assertArrayEquals(ip(SECOND), option(request, 50));
            assertEquals("leased " + SECOND + "/255.255.255.0", await("leased"));
        }
        finally
        {
            other.close();
        }
    }

    @Test
    public void noErrorAfterStopWhileSelecting() throws Exception
    {
        server.close();
        DatagramSocket other = new DatagramSocket(67, InetAddress.getByName("10.77.0.9"));
        try
        {
            other.setSoTimeout(15000);
            start(null, null);
            // Once the first message arrives, the client is known to be waiting for offers when it
            // is stopped.
            other.receive(new DatagramPacket(new byte[548], 548));
            client.stopDHCPThread();
            client = null;
            // The 200 ms pause gives the thread time to wind down and report any error before the
            // queue is checked.
            Thread.sleep(200);
            assertFalse(notices.toString(), notices.toString().contains("error"));
        }
        finally
        {
            other.close();
        }
    }

    @Test
    public void portInUseReportedAndTheThreadEnds() throws Exception
    {
        // Holding port 68 makes the client's socket fail to bind.
        DatagramSocket other = new DatagramSocket(68);
        try
        {
            DHCPClient c = new DHCPClient(listener);
            // The failure is reported from the constructor, so the notice is already queued and
            // poll needs no wait.
            assertEquals("error I/O Exception", notices.poll());
            c.start();
            // start on a client that failed to bind runs a thread that ends within 2 s.
            c.join(2000);
            assertFalse(c.isAlive());
        }
        finally
        {
            other.close();
        }
    }

    @Test
    public void infiniteLeaseAccepted() throws Exception
    {
        // A lease of -1 is taken as infinite, and the timeout ends up at least 0xFFFFFFFF - 1 s
        // away.
        server.lease = -1;
        start(null, null);
        await("leased");
        assertTrue(client.getLeaseTimeout() - System.currentTimeMillis() / 1000 >= 0xFFFFFFFFL - 1);
    }

    @Test
    public void optionsInTheFileFieldUnderOverload() throws Exception
    {
        // With overload set, the server puts options into the file field, and the client must
        // still apply all of them.
        server.overload = true;
        start(null, null);
        assertEquals("leased " + FIRST + "/255.255.255.0", await("leased"));
        assertLeaseConfigured();
    }
}
