package libtest.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenlavan.tininet.HostFile;
import com.fenlavan.tininet.TININet;

import servers.DNSServer;

/** InetAddress: dotted text, localhost, and names through DNSClient against the stand-in DNS server. */
public class InetAddressTest
{
    /** The primary DNS server does not answer; the secondary one does. */
    static final String ETH0 = "10.20.30.40", DNS1 = "10.20.30.52", DNS2 = "10.20.30.53";
    /**
     * Shared by all tests in the class: opened in network() and closed in stop().
     */
    static DNSServer dns;

    @BeforeClass
    public static void network() throws Exception
    {
        assertTrue(TININet.setIPAddress("eth0", ETH0));
        dns = new DNSServer(DNS2);
        dns.add("printer.example.test", "10.20.30.99");
    }

    @AfterClass
    public static void stop()
    {
        dns.close();
    }

    /** The DNS settings the lookups are made with; another test class may have changed them. */
    private static void dnsSettings()
    {
        assertTrue(TININet.setPrimaryDNS(DNS1));
        assertTrue(TININet.setSecondaryDNS(DNS2));
        // The timeout bounds each wait for an answer, so a lookup that the silent primary ignores
        // moves on to DNS2 within the test.
        assertTrue(TININet.setDNSTimeout(200));
    }

    @Test
    public void byDottedText() throws Exception
    {
        InetAddress a = InetAddress.getByName("192.168.1.200");
        assertEquals("192.168.1.200", a.getHostAddress());
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, (byte) 200}, a.getAddress());
        assertEquals(a, InetAddress.getByName("192.168.1.200"));
        // The hash is the four address bytes read as one big-endian int: 192, 168, 1 and 200 are
        // C0, A8, 01 and C8.
        assertEquals(0xC0A801C8, a.hashCode());
        assertFalse(a.isMulticastAddress());
        assertTrue(InetAddress.getByName("239.255.0.1").isMulticastAddress());
        assertEquals(1, InetAddress.getAllByName("10.0.0.1").length);
    }

    @Test
    public void localhost() throws Exception
    {
        InetAddress l = InetAddress.getByName("localhost");
        assertEquals("127.0.0.1", l.getHostAddress());
        assertEquals("localhost", l.getHostName());
        // The empty name gives back the very same localhost object, not just an equal one.
        assertSame(l, InetAddress.getByName(""));
        // The loopback address names itself localhost; this test sets no DNS servers for it.
        assertEquals("localhost", InetAddress.getByName("127.0.0.1").getHostName());
    }

    @Test
    public void getLocalHost() throws Exception
    {
        // The HostFile is made before the hostname and domain change, and its restore() in finally
        // runs even when an assert fails.
        HostFile file = new HostFile();
        try
        {
            assertTrue(TININet.setHostname("board7"));
            assertTrue(TININet.setDomainname(""));
            InetAddress local = InetAddress.getLocalHost();
            assertEquals(ETH0, local.getHostAddress());
            assertEquals("board7", local.getHostName());
            // With an empty domain the name is the bare hostname; once a domain is set the two are
            // joined with a dot, giving board7.example.test.
            assertTrue(TININet.setDomainname("example.test"));
            assertEquals("board7.example.test", InetAddress.getLocalHost().getHostName());
        }
        finally
        {
            file.restore();
        }
    }

    @Test
    public void nameAndReverseLookupThroughTheSecondaryDNS() throws Exception
    {
        dnsSettings();
        // takes the questions to the primary DNS server and answers none
        DatagramSocket primary = new DatagramSocket(53, InetAddress.getByName(DNS1));
        try
        {
            primary.setSoTimeout(100);
            InetAddress printer = InetAddress.getByName("printer.example.test");
            assertEquals("10.20.30.99", printer.getHostAddress());
            assertEquals("printer.example.test", printer.getHostName());
            // Each receive proves that the lookup before it asked the primary first; if no query
            // arrived, the 100 timeout makes receive throw and the test fail.
            primary.receive(new DatagramPacket(new byte[512], 512));
            // The reverse lookup also goes to the primary first, then DNS2 answers with the
            // record's name.
            assertEquals("printer.example.test", InetAddress.getByName("10.20.30.99").getHostName());
            primary.receive(new DatagramPacket(new byte[512], 512));
            // no name: the dotted text stands
            assertEquals("10.20.30.98", InetAddress.getByName("10.20.30.98").getHostName());
        }
        finally
        {
            primary.close();
        }
    }

    @Test
    public void unknownName() throws Exception
    {
        dnsSettings();
        try
        {
            InetAddress.getByName("nothing.example.test");
            fail("resolved an unknown name");
        }
        catch (UnknownHostException expected)
        {
        }
    }
}
