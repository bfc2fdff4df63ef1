/*
 * Drives TININet's network configuration on the eth0 interface that is set up once per class,
 * checking each setter through its getters. It also covers the raw tables: interface, ARP and
 * connection entries, which are scanned at fixed entry sizes by the helpers index and find. Tests
 * that touch the host or domain name take a HostFile snapshot first and restore it in finally.
 * Tests that change the shell put a default shell back afterwards. Real sockets on eth0 and the
 * neighbouring host produce the traffic behind the link-status bits and the ARP and connection
 * tables.
 */
package com.fenlavan.tininet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenlavan.shell.DefaultTINIShell;
import com.fenlavan.system.CommitException;
import com.fenlavan.system.TINIOS;

/** TININet's configuration jobs on the stand-in's configuration store and network. */
public class TININetTest
{
    /** The stand-in network of these tests: eth0 and a host beside it. */
    static final String ETH0 = "10.20.30.40", HOST = "10.20.30.7";

    /**
     * The address and mask are set once for the class, and the other tests assume eth0 holds them.
     */
    @BeforeClass
    public static void eth0()
    {
        assertTrue(TININet.setIPAddress("eth0", ETH0));
        assertTrue(TININet.setSubnetMask("eth0", "255.255.255.0"));
    }

    /** A shell whose current user stops being an admin when told. */
    static class Shell extends DefaultTINIShell
    {
        boolean admin = true;

        /**
         * TININet's setters ask the installed shell whether the current user is an admin, so
         * flipping this field is enough to make them refuse.
         */
        public boolean isCurrentUserAdmin()
        {
            return admin;
        }
    }

    @Test
    public void interfaceAddressesSetReadBackAndRefusedToNonAdmin()
    {
        // The gateway is given as four bytes, and the byte-array getter below reads it back
        // through the default interface.
        assertTrue(TININet.setGatewayIP("eth0", new byte[] {10, 20, 30, 1}));
        assertEquals(ETH0, TININet.getIPAddress("eth0"));
        assertEquals("255.255.255.0", TININet.getSubnetMask("eth0"));
        byte[] gateway = new byte[4];
        TININet.getGatewayIP(gateway);                       // the default interface, eth0
        assertArrayEquals(new byte[] {10, 20, 30, 1}, gateway);
        // Without an interface name, the mask is set and read on the default interface, eth0. It
        // is set back to /24 straight away.
        assertTrue(TININet.setSubnetMask("255.255.0.0"));
        assertEquals("255.255.0.0", TININet.getSubnetMask());
        assertTrue(TININet.setSubnetMask("255.255.255.0"));
        // An unknown interface makes the setter return false and the getter return "".
        assertFalse(TININet.setIPAddress("eth9", "10.1.1.1"));
        assertEquals("", TININet.getIPAddress("eth9"));

        Shell shell = new Shell();
        TINIOS.setShell(shell);
        try
        {
            shell.admin = false;
            assertFalse(TININet.setIPAddress("eth0", "10.9.9.9"));
            assertFalse(TININet.setPrimaryDNS("10.9.9.9"));
            assertEquals(ETH0, TININet.getIPAddress());
        }
        finally
        {
            // Admin rights are given back before the shell is replaced, since TINIOS.setShell
            // throws SecurityException for a non-admin.
            shell.admin = true;
            TINIOS.setShell(new DefaultTINIShell());
        }
    }

    @Test
    public void systemOptions()
    {
        assertTrue(TININet.setPrimaryDNS("10.20.30.2"));
        assertTrue(TININet.setSecondaryDNS("10.20.30.3"));
        assertTrue(TININet.setDHCPServerIP("10.20.30.4"));
        assertTrue(TININet.setMailhost("10.20.30.5"));
        assertTrue(TININet.setProxyServer("10.20.30.6"));
        // Each setter returns true on success, and each getter below returns exactly the value
        // that was set.
        assertTrue(TININet.setProxyPort(8080));
        assertTrue(TININet.setDNSTimeout(1500));
        assertEquals("10.20.30.2", TININet.getPrimaryDNS());
        assertEquals("10.20.30.3", TININet.getSecondaryDNS());
        assertEquals("10.20.30.4", TININet.getDHCPServerIP());
        assertEquals("10.20.30.5", TININet.getMailhost());
        assertEquals("10.20.30.6", TININet.getProxyServer());
        assertEquals(8080, TININet.getProxyPort());
        assertEquals(1500, TININet.getDNSTimeout());
        byte[] dhcp = new byte[4];
        // The byte form of the getter fills the caller's four-byte array.
        TININet.getDHCPServerIP(dhcp);
        assertArrayEquals(new byte[] {10, 20, 30, 4}, dhcp);
        // "" clears a server, which then reads as not set
        assertTrue(TININet.setMailhost(""));
        assertTrue(TININet.setProxyServer(""));
        assertEquals("", TININet.getMailhost());
        assertEquals("", TININet.getProxyServer());
    }

    @Test
    public void setOptionsAppliesALease() throws Exception
    {
        // setOptions writes the domain name, so the host file and names are recorded first and
        // restored in finally.
        HostFile file = new HostFile();
        try
        {
            byte[] dhcp = {10, 20, 30, 4}, ip = {10, 20, 30, 40}, gateway = {10, 20, 30, 1};
            byte[] mask = {(byte) 255, (byte) 255, (byte) 255, 0}, dns1 = {10, 20, 30, 2}, dns2 = {10, 20, 30, 3};
            assertTrue(TININet.setOptions(dhcp, ip, gateway, mask, dns1, dns2, "lease.test".getBytes(),
                                          new byte[] {10, 20, 30, 5}));
            assertEquals("10.20.30.4", TININet.getDHCPServerIP());
            // The leased address equals ETH0, so eth0 keeps the address the other tests rely on.
            assertEquals(ETH0, TININet.getIPAddress("eth0"));
            assertEquals("10.20.30.1", TININet.getGatewayIP("eth0"));
            assertEquals("255.255.255.0", TININet.getSubnetMask("eth0"));
            assertEquals("10.20.30.2", TININet.getPrimaryDNS());
            assertEquals("10.20.30.3", TININet.getSecondaryDNS());
            assertEquals("10.20.30.5", TININet.getMailhost());
            assertEquals("lease.test", TININet.getDomainname());
        }
        finally
        {
            file.restore();
        }
    }

    @Test
    public void ethernetAddressText()
    {
        byte[] mac = new byte[6];
        TININet.getEthernetAddress(mac);
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 6; i++)
            expected.append(i == 0 ? "" : ":").append(Integer.toHexString(0x100 | (mac[i] & 0xFF)).substring(1));
        assertEquals(expected.toString(), TININet.getEthernetAddress());
        assertEquals(17, TININet.getEthernetAddress().length());
    }

    @Test
    public void linkStatusBits() throws Exception
    {
        // The host socket sits on HOST so that traffic from the board leaves through eth0.
        DatagramSocket host = new DatagramSocket(9, InetAddress.getByName(HOST));
        DatagramSocket board = new DatagramSocket();
        try
        {
            TININet.getEthernetStatus();
            assertEquals(TININet.ETH_STATUS_LINK, TININet.getEthernetStatus());
            board.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(HOST), 9));
            // A datagram sent to the host sets TX alongside LINK.
            assertEquals(TININet.ETH_STATUS_LINK | TININet.ETH_STATUS_TX, TININet.getEthernetStatus());
            host.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(ETH0), board.getLocalPort()));
            board.receive(new DatagramPacket(new byte[1], 1));
            assertEquals(TININet.ETH_STATUS_LINK | TININet.ETH_STATUS_RX, TININet.getEthernetStatus());
        }
        finally
        {
            host.close();
            board.close();
        }
    }

    @Test
    public void hostAndDomainNamesKeptInTheFile() throws Exception
    {
        HostFile file = new HostFile();
        try
        {
            assertTrue(TININet.setHostname("board7"));
            assertTrue(TININet.setDomainname("example.test"));
            assertEquals("board7", TININet.getHostname());
            assertEquals("example.test", TININet.getDomainname());
            String text = new String(Files.readAllBytes(HostFile.PATH));
            assertTrue(text, text.contains("HostName:board7") && text.contains("DomainName:example.test"));
            // the getters read the file
            Files.write(HostFile.PATH, "DomainName:other.test\nHostName:board8\n".getBytes());
            assertEquals("board8", TININet.getHostname());
            assertEquals("other.test", TININet.getDomainname());
        }
        finally
        {
            file.restore();
        }
    }

    @Test
    public void commitState() throws Exception
    {
        // Any successful change makes the network state UNCOMMITTED.
        assertTrue(TININet.setGatewayIP("eth0", "10.20.30.1"));
        assertEquals(TININet.UNCOMMITTED, TININet.getNetworkCommitState());
        TININet.commitNetworkState();
        assertEquals(TININet.COMMITTED, TININet.getNetworkCommitState());
        try
        {
            // A second commit throws CommitException with the message below, and the state stays
            // COMMITTED.
            TININet.commitNetworkState();
            fail("committed twice");
        }
        catch (CommitException e)
        {
            assertEquals("Network configuration has already been committed", e.getMessage());
        }
        // Once restore is disabled, the state reads RESTORE_DISABLED and every commit is refused
        // with "Restore disabled".
        TININet.disableNetworkRestore();
        assertEquals(TININet.RESTORE_DISABLED, TININet.getNetworkCommitState());
        try
        {
            TININet.commitNetworkState();
            fail("committed with restore disabled");
        }
        catch (CommitException e)
        {
            assertEquals("Restore disabled", e.getMessage());
        }
    }

    /** Index of the interface with this name in the table, or -1. */
    private static int index(String name)
    {
        byte[] info = new byte[8];
        // getInterfaceInfo fills the name into the 8-byte buffer and returns false past the last
        // entry. trim drops the padding, including NUL characters.
        for (int i = 0; TININet.getInterfaceInfo(i, info); i++)
            if (new String(info).trim().equals(name))
                return i;
        return -1;
    }

    @Test
    public void interfaceTable()
    {
        byte[] ppp = "ppp0".getBytes();
        // The new entry's name, address, mask and gateway are the only fields this test depends
        // on.
        TININet.addInterfaceEntry(ppp, new byte[] {10, 50, 0, 2}, new byte[] {(byte) 255, 0, 0, 0},
                                  new byte[] {10, 50, 0, 1}, (byte) 67, (byte) 2, 1);
        try
        {
            assertTrue(index("ppp0") >= 0);
            // The default interface is chosen by its name bytes, and the no-argument getters then
            // report ppp0's address and gateway.
            assertTrue(TININet.setDefaultInterface(ppp));
            assertEquals("10.50.0.2", TININet.getIPAddress());
            assertEquals("10.50.0.1", TININet.getGatewayIP());
            // eth0 is made the default again before ppp0 is removed, so later tests find eth0 as
            // the default.
            assertTrue(TININet.setDefaultInterface("eth0".getBytes()));
            assertEquals(ETH0, TININet.getIPAddress());
        }
        finally
        {
            TININet.removeInterfaceEntry(ppp);
        }
        assertEquals(-1, index("ppp0"));
        // A removed interface can no longer be made the default.
        assertFalse(TININet.setDefaultInterface(ppp));
        int[][] bad = {{0, TININet.TCP_TIMEOUT_8}, {1461, TININet.TCP_TIMEOUT_8}, {1460, 60}};
        for (int[] b : bad)
        {
            try
            {
                TININet.addInterfaceEntry("ppp1".getBytes(), new byte[4], new byte[4], new byte[4],
                                          (byte) 0, (byte) 2, 1, b[0], b[1]);
                fail("MTU " + b[0] + ", timeout " + b[1]);
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
        assertEquals(-1, index("ppp1"));
    }

    /** Where the bytes of part start in table, at a multiple of size, or -1. */
    private static int find(byte[] table, byte[] part, int size)
    {
        // Only offsets that are multiples of size are tried. With size 12 that is 0, 12, 24 and so
        // on, so a match must begin an entry.
        for (int i = 0; i + part.length <= table.length; i += size)
        {
            int j = 0;
            while (j < part.length && table[i + j] == part[j])
                j++;
            if (j == part.length)
                return i;
        }
        return -1;
    }

    @Test
    public void arpCacheAndConnectionTableAfterTraffic() throws Exception
    {
        InetAddress host = InetAddress.getByName(HOST);
        DatagramSocket hostUdp = new DatagramSocket(10, host);
        DatagramSocket boardUdp = new DatagramSocket();
        ServerSocket server = new ServerSocket(2345);
        Socket client = new Socket(ETH0, 2345);
        Socket accepted = server.accept();
        try
        {
            boardUdp.send(new DatagramPacket(new byte[1], 1, host, 10));
            // ARP entries are 10 bytes, starting with the IP address, which the datagram sent just
            // before put in the cache.
            assertTrue(find(TININet.getARPCacheTable(), host.getAddress(), 10) >= 0);
            // listening on any:2345; the accepted end at eth0:2345, whose remote end is the client's
            byte[] table = TININet.getConnectionTable();
            assertTrue(find(table, new byte[] {0, 0, 0, 0, 2345 >> 8, (byte) 2345}, 12) >= 0);
            int at = find(table, LOCAL, 12);
            assertTrue(at >= 0);
            byte[] remote = new byte[6];
            // The remote six bytes of the accepted end are the client's local end, so they must
            // also start an entry of their own.
            System.arraycopy(table, at + 6, remote, 0, 6);
            assertTrue(find(table, remote, 12) >= 0);
        }
        finally
        {
            hostUdp.close();
            boardUdp.close();
            accepted.close();
            client.close();
            server.close();
        }
        // Once the sockets are closed, no entry has eth0:2345 as its local end.
        assertEquals(-1, find(TININet.getConnectionTable(), LOCAL, 12));
    }

    /**
     * This is eth0's address and port 2345, the local end of the accepted connection.
     */
    private static final byte[] LOCAL = {10, 20, 30, 40, 2345 >> 8, (byte) 2345};

    @Test
    public void dottedQuadConversion()
    {
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, 10}, TININet.createIPFromString("192.168.1.10"));
        // An empty string gives four zero bytes, not null.
        assertArrayEquals(new byte[4], TININet.createIPFromString(""));
        // a field that is not a number: no address, and setters given it fail
        assertNull(TININet.createIPFromString("10.x.0.1"));
        String gateway = TININet.getGatewayIP("eth0");
        assertFalse(TININet.setGatewayIP("eth0", "10.x.0.1"));
        assertFalse(TININet.setPrimaryDNS("10.x.0.1"));
        assertEquals(gateway, TININet.getGatewayIP("eth0"));
        assertEquals("192.168.1.255", TININet.createIPString(new byte[] {(byte) 192, (byte) 168, 1, (byte) 255}));
        // Any number of bytes is joined with dots, not only four.
        assertEquals("1.2.3.4.5.6", TININet.createIPString(new byte[] {1, 2, 3, 4, 5, 6}));
    }
}
