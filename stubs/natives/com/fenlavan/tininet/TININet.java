/*
 * Stand-in for the board: the firmware's network configuration store. It keeps the interface table
 * (eth0 and the loopback "lo" to start with; IP, subnet mask, gateway, flags, type, driver index, MTU
 * and TCP timeout of each; one of them the default), the general options (DNS servers, DHCP server,
 * proxy server and port, mail host, DNS timeout in ms, starting at 2000), a fixed Ethernet address
 * and the commit state (uncommitted, committed, restore disabled; a change after a commit makes it
 * uncommitted again). The ARP cache, connection table and Ethernet activity come from the
 * in-process network (natives.java.net.Network), whose link is always up.
 * Natives of com.fenlavan.tininet.TININet route here.
 */
package natives.com.fenlavan.tininet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import natives.java.net.Network;

public class TININet
{
    private static final int ETHERNET = 0, DNS_TIMEOUT = 6;
    private static final int COMMITTED = 0x55, UNCOMMITTED = 0xFF, RESTORE_DISABLED = 0;
    private static final byte[] MAC = {0x02, 0x00, 0x5e, 0x0a, (byte) 0xb3, (byte) 0xc4};

    private static final class Interface
    {
        final String name;
        /** By the native's option code: gateway, IP address, subnet mask. */
        final byte[][] options = new byte[3][4];
        byte flags, type;
        int driver, mtu, timeout;

        Interface(String name, int mtu)
        {
            this.name = name;
            this.mtu = mtu;
            this.timeout = 0x80;
        }
    }

    private static final ArrayList<Interface> interfaces = new ArrayList<>();
    private static Interface defaultInterface;
    /** General options 1 to 7, 4 bytes each. */
    private static final byte[][] general = new byte[8][4];
    private static int commitState = UNCOMMITTED;

    static
    {
        defaultInterface = new Interface("eth0", 1460);
        interfaces.add(defaultInterface);
        Interface lo = new Interface("lo", 1460);
        lo.options[1] = new byte[] {127, 0, 0, 1};
        lo.options[2] = new byte[] {(byte) 255, 0, 0, 0};
        interfaces.add(lo);
        general[DNS_TIMEOUT] = new byte[] {0, 0, 2000 >> 8, (byte) 2000};
    }

    /** The name in a byte array, up to a NUL if there is one. */
    private static String name(byte[] name)
    {
        int n = 0;
        while (n < name.length && name[n] != 0)
            n++;
        return new String(name, 0, n, StandardCharsets.ISO_8859_1);
    }

    private static Interface find(byte[] name)
    {
        if (name == null)
            return defaultInterface;
        String n = name(name);
        for (Interface i : interfaces)
            if (i.name.equals(n))
                return i;
        return null;
    }

    private static void changed()
    {
        if (commitState == COMMITTED)
            commitState = UNCOMMITTED;
    }

    /** Option 0 gateway, 1 IP address, 2 subnet mask, of the named interface (null: the default). */
    public static synchronized void getSetNetworkOptionNative(byte[] interfaceName, byte[] value, int option, boolean set)
    {
        Interface i = find(interfaceName);
        if (set)
        {
            if (i == null)
                throw new IllegalArgumentException("No interface " + name(interfaceName));
            System.arraycopy(value, 0, i.options[option], 0, 4);
            changed();
        }
        else if (i != null)
            System.arraycopy(i.options[option], 0, value, 0, 4);
    }

    /** Option 0 is the Ethernet address (6 bytes, read only); 1 to 7 are 4 bytes each. */
    public static synchronized void getSetGeneralNetworkOptionNative(byte[] value, int option, boolean set)
    {
        if (option == ETHERNET)
        {
            if (set)
                throw new IllegalArgumentException("The Ethernet address is read only");
            System.arraycopy(MAC, 0, value, 0, 6);
        }
        else if (set)
        {
            System.arraycopy(value, 0, general[option], 0, 4);
            changed();
        }
        else
            System.arraycopy(general[option], 0, value, 0, 4);
    }

    /** 0x55 commits (status 0; 1 when restore is disabled, 2 when already committed), 0 disables restore. */
    public static synchronized int commitNetState(int flag)
    {
        if (flag == 0)
            commitState = RESTORE_DISABLED;
        else if (flag != COMMITTED)
            return 3;
        else if (commitState == RESTORE_DISABLED)
            return 1;
        else if (commitState == COMMITTED)
            return 2;
        else
            commitState = COMMITTED;
        return 0;
    }

    public static synchronized int getNetCommitState()
    {
        return commitState;
    }

    public static synchronized void addInterfaceNative(byte[] name, byte[] localIPAddr, byte[] subnet, byte[] gateway,
            byte flags, byte type, int driverIndex, int mtu, int timeout)
    {
        if (find(name) != null)
            throw new IllegalArgumentException("Interface " + name(name) + " exists");
        Interface i = new Interface(name(name), mtu);
        System.arraycopy(localIPAddr, 0, i.options[1], 0, 4);
        System.arraycopy(subnet, 0, i.options[2], 0, 4);
        System.arraycopy(gateway, 0, i.options[0], 0, 4);
        i.flags = flags;
        i.type = type;
        i.driver = driverIndex;
        i.timeout = timeout;
        interfaces.add(i);
        changed();
    }

    /** Removing the default interface makes eth0 the default. */
    public static synchronized void removeInterfaceEntry(byte[] name)
    {
        Interface i = find(name);
        if (i == null)
            return;
        interfaces.remove(i);
        if (i == defaultInterface)
            defaultInterface = interfaces.get(0);
        changed();
    }

    public static synchronized boolean setDefaultInterface(byte[] name)
    {
        Interface i = find(name);
        if (i == null)
            return false;
        defaultInterface = i;
        return true;
    }

    /**
     * Interface number index, into info: name (8 bytes, NUL padded), IP address, subnet mask, gateway
     * (4 bytes each), flags, type, driver index, MTU (2 bytes, high first), TCP timeout, 1 if it is the
     * default interface; as much of it as info holds.
     */
    public static synchronized boolean getInterfaceInfo(int index, byte[] info)
    {
        if (index < 0 || index >= interfaces.size())
            return false;
        Interface i = interfaces.get(index);
        byte[] all = new byte[27];
        byte[] name = i.name.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(name, 0, all, 0, Math.min(name.length, 8));
        System.arraycopy(i.options[1], 0, all, 8, 4);
        System.arraycopy(i.options[2], 0, all, 12, 4);
        System.arraycopy(i.options[0], 0, all, 16, 4);
        all[20] = i.flags;
        all[21] = i.type;
        all[22] = (byte) i.driver;
        all[23] = (byte) (i.mtu >> 8);
        all[24] = (byte) i.mtu;
        all[25] = (byte) i.timeout;
        all[26] = (byte) (i == defaultInterface ? 1 : 0);
        System.arraycopy(all, 0, info, 0, Math.min(all.length, info.length));
        return true;
    }

    public static int getARPCacheSizeNative()
    {
        return Network.arpCache().length;
    }

    public static void getARPCacheTableNative(byte[] table)
    {
        byte[] arp = Network.arpCache();
        System.arraycopy(arp, 0, table, 0, Math.min(arp.length, table.length));
    }

    public static byte[] getConnectionTableNative()
    {
        return Network.connectionTable();
    }

    /** Link (1) always; TX (2) and RX (4) when there was such traffic since the last call. */
    public static int getEthernetStatus()
    {
        return 1 | Network.takeActivity();
    }

    // ---- for the in-process network

    /** Whether a non-zero address is an interface's IP. */
    public static synchronized boolean isInterfaceAddress(int address)
    {
        for (Interface i : interfaces)
            if (address != 0 && address == ip(i))
                return true;
        return false;
    }

    /** eth0's IP address, 0 while it has none. */
    public static synchronized int eth0Address()
    {
        Interface eth0 = find("eth0".getBytes(StandardCharsets.ISO_8859_1));
        return eth0 == null ? 0 : ip(eth0);
    }

    private static int ip(Interface i)
    {
        byte[] b = i.options[1];
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }
}
