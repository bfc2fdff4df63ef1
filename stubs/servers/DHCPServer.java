/*
 * Stand-in for the board's network: a DHCP server (RFC 2131) on the stand-in network
 * (natives.java.net.Network), written with the board's own DatagramSocket. It listens on UDP port 67
 * of the address it is given and leases the addresses of the pool it is given:
 * - DISCOVER gets an OFFER: the client's own leased address, else the address it asks for if free,
 *   else the first free one (none if the pool is used up);
 * - REQUEST gets an ACK that leases the address, or a NAK when the address is not the client's to
 *   have: after an offer (server identifier present; a REQUEST naming another server is ignored), in
 *   INIT-REBOOT (requested address, no ciaddr), or renewing or rebinding a lease (ciaddr) that this
 *   server does not hold for the client;
 * - RELEASE ends the client's lease of its address.
 * OFFER and ACK carry the lease time and T1/T2 as set, and the subnet mask, router, DNS servers and
 * domain name as set, each only if the client asks for it in its parameter request list. Time values
 * are word aligned with pad options (RFC 2132 3.1). With overload set, every option but the message
 * type goes into the file field (option 52 = 1). A reply goes to the client's address (ciaddr) when
 * it has one, else (and a NAK always) to 255.255.255.255. Every REQUEST received is kept for a test.
 */
package servers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DHCPServer implements Runnable
{
    private static final int DISCOVER = 1, OFFER = 2, REQUEST = 3, ACK = 5, NAK = 6, RELEASE = 7;

    /** What a lease carries: dotted addresses and a name; null leaves it out. */
    public volatile String mask, router, domain;
    public volatile String[] dns;
    /** Lease, T1 and T2 in seconds; a T1 or T2 of 0 is left out; a lease of -1 (0xFFFFFFFF) is infinite. */
    public volatile int lease = 60, t1, t2;
    /** Whether the options go into the file field. */
    public volatile boolean overload;

    private final DatagramSocket socket;
    private final int address, first, count;
    /** The leases by address. */
    private final HashMap<Integer, Lease> leases = new HashMap<>();
    private final List<byte[]> requests = new ArrayList<>();

    private static final class Lease
    {
        final String client;
        /** ms of the clock; 0 = never. */
        final long expires;

        Lease(String client, long expires)
        {
            this.client = client;
            this.expires = expires;
        }
    }

    /** Starts the server on port 67 of the address, leasing count addresses from first on (dotted). */
    public DHCPServer(String address, String first, int count) throws IOException
    {
        this.address = ip(address);
        this.first = ip(first);
        this.count = count;
        socket = new DatagramSocket(67, InetAddress.getByName(address));
        Thread t = new Thread(this, "DHCP server " + address);
        t.setDaemon(true);
        t.start();
    }

    public void close()
    {
        socket.close();
    }

    /** Whether the address is leased now. */
    public synchronized boolean leased(String address)
    {
        return holder(ip(address)) != null;
    }

    /** The REQUEST messages received so far, in order. */
    public synchronized List<byte[]> requests()
    {
        return new ArrayList<>(requests);
    }

    public void run()
    {
        byte[] buffer = new byte[548];
        DatagramPacket p = new DatagramPacket(buffer, buffer.length);
        try
        {
            while (true)
            {
                p.setLength(buffer.length);
                socket.receive(p);
                if (p.getLength() > 240 && buffer[0] == 1 && ip(buffer, 236) == 0x63825363)
                    handle(Arrays.copyOf(buffer, p.getLength()));
            }
        }
        catch (IOException closed)
        {
            // the server was closed
        }
    }

    private synchronized void handle(byte[] m) throws IOException
    {
        byte[][] options = options(m);
        if (options[53] == null)
            return;
        String client = hex(m, 28, m[2] & 0xFF);
        int ciaddr = ip(m, 12);
        int requested = options[50] == null ? 0 : ip(options[50], 0);
        switch (options[53][0])
        {
            case DISCOVER:
                int offer = holding(client);
                if (offer == 0)
                    offer = mayHave(client, requested) ? requested : free();
                if (offer != 0)
                    reply(OFFER, m, offer, options[55]);
                break;
            case REQUEST:
                requests.add(m);
                if (options[54] != null && ip(options[54], 0) != address)
                    break;
                boolean renewal = options[54] == null && ciaddr != 0;
                int wanted = renewal ? ciaddr : requested;
                if (renewal ? client.equals(holder(wanted)) : mayHave(client, wanted))
                {
                    leases.put(wanted, new Lease(client, lease == -1 ? 0 : System.currentTimeMillis() + lease * 1000L));
                    reply(ACK, m, wanted, options[55]);
                }
                else
                    reply(NAK, m, 0, null);
                break;
            case RELEASE:
                if (client.equals(holder(ciaddr)))
                    leases.remove(ciaddr);
                break;
        }
    }

    /** Who holds the address now, or null. */
    private String holder(int a)
    {
        Lease l = leases.get(a);
        return l == null || l.expires != 0 && l.expires < System.currentTimeMillis() ? null : l.client;
    }

    private boolean inPool(int a)
    {
        return a - first >= 0 && a - first < count;
    }

    private boolean mayHave(String client, int a)
    {
        return inPool(a) && (holder(a) == null || client.equals(holder(a)));
    }

    /** The address the client holds, or 0. */
    private int holding(String client)
    {
        for (int a = first; a < first + count; a++)
            if (client.equals(holder(a)))
                return a;
        return 0;
    }

    private int free()
    {
        for (int a = first; a < first + count; a++)
            if (holder(a) == null)
                return a;
        return 0;
    }

    /** The options field's options by code (the pad and end options skipped), null where absent. */
    private static byte[][] options(byte[] m)
    {
        byte[][] o = new byte[256][];
        int i = 240;
        while (i + 1 < m.length && m[i] != (byte) 0xFF)
        {
            if (m[i] == 0)
            {
                i++;
                continue;
            }
            int n = m[i + 1] & 0xFF;
            o[m[i] & 0xFF] = Arrays.copyOfRange(m, i + 2, Math.min(i + 2 + n, m.length));
            i += 2 + n;
        }
        return o;
    }

    private void reply(int type, byte[] m, int yiaddr, byte[] asked) throws IOException
    {
        byte[] r = new byte[548];
        r[0] = 2;
        System.arraycopy(m, 1, r, 1, 2);                  // htype, hlen
        System.arraycopy(m, 4, r, 4, 4);                  // xid
        System.arraycopy(m, 10, r, 10, 6);                // flags, ciaddr
        put(r, 16, yiaddr);
        System.arraycopy(m, 28, r, 28, 16);               // chaddr
        put(r, 236, 0x63825363);                          // magic cookie
        int i = 240;
        r[i++] = 53;
        r[i++] = 1;
        r[i++] = (byte) type;
        if (overload)
        {
            r[i++] = 52;
            r[i++] = 1;
            r[i++] = 1;
            r[i] = (byte) 0xFF;
            i = 108;
        }
        i = option(r, i, 54, 4, address);
        if (type != NAK)
        {
            i = option(r, i + (6 - i % 4) % 4, 51, 4, lease);
            if (t1 != 0)
                i = option(r, i + (6 - i % 4) % 4, 58, 4, t1);
            if (t2 != 0)
                i = option(r, i + (6 - i % 4) % 4, 59, 4, t2);
            for (int k = 0; asked != null && k < asked.length; k++)
            {
                int code = asked[k];
                String[] values = code == 1 && mask != null ? new String[] {mask}
                        : code == 3 && router != null ? new String[] {router} : code == 6 ? dns : null;
                if (code == 15 && domain != null)
                {
                    r[i++] = 15;
                    r[i++] = (byte) domain.length();
                    for (int c = 0; c < domain.length(); c++)
                        r[i++] = (byte) domain.charAt(c);
                }
                else if (values != null)
                {
                    r[i++] = (byte) code;
                    r[i++] = (byte) (4 * values.length);
                    for (int v = 0; v < values.length; v++)
                        i = put(r, i, ip(values[v]));
                }
            }
        }
        r[i] = (byte) 0xFF;
        int ciaddr = ip(m, 12);
        String to = type != NAK && ciaddr != 0 ? dotted(ciaddr) : "255.255.255.255";
        socket.send(new DatagramPacket(r, r.length, InetAddress.getByName(to), 68));
    }

    /** Writes an option with a value of size bytes (high first) at i; the index after it. */
    private static int option(byte[] r, int i, int code, int size, int value)
    {
        r[i] = (byte) code;
        r[i + 1] = (byte) size;
        return put(r, i + 2, value);
    }

    private static int put(byte[] b, int i, int value)
    {
        for (int k = 0; k < 4; k++)
            b[i + k] = (byte) (value >> (24 - 8 * k));
        return i + 4;
    }

    private static int ip(byte[] b, int i)
    {
        return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
    }

    private static int ip(String dotted)
    {
        String[] f = dotted.split("\\.");
        byte[] b = new byte[4];
        for (int k = 0; k < 4; k++)
            b[k] = (byte) Integer.parseInt(f[k]);
        return ip(b, 0);
    }

    private static String dotted(int a)
    {
        return (a >>> 24) + "." + (a >> 16 & 0xFF) + "." + (a >> 8 & 0xFF) + "." + (a & 0xFF);
    }

    private static String hex(byte[] b, int off, int len)
    {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < len; k++)
            s.append(Integer.toHexString(0x100 | (b[off + k] & 0xFF)).substring(1));
        return s.toString();
    }
}
