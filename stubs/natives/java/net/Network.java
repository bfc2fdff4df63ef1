/*
 * Stand-in for the board: the board's TCP/IP stack and the Ethernet it sits on, as one network inside
 * this VM. Nothing leaves the VM. The natives of the board's DatagramSocket, MulticastSocket,
 * PlainSocketImpl, SocketInputStream and SocketOutputStream route to this class (through the
 * natives.java.net classes named after them); TININet's stand-in reads its ARP cache, connection
 * table and Ethernet status from here.
 *
 * The board's own addresses are 0 (any), 127.x.x.x (loopback) and the IP of each interface in the
 * TININet stand-in's table (eth0 as configured). A socket bound to any other address is a socket of
 * another host on the network with that address: a stand-in server (stubs/servers) simply binds a
 * board ServerSocket or DatagramSocket to the address it serves, and the board reaches it there.
 * - UDP: a datagram to a unicast address goes to the socket bound to that address and port (else to
 *   the board's socket bound to any address on that port, when the address is the board's); one to
 *   255.255.255.255 goes to every socket bound on the port; one to a multicast group goes to every
 *   socket on the port that joined the group. A socket's multicast TTL is kept, not used.
 * - TCP: connect reaches a listening socket as UDP does; the connection waits in its backlog until
 *   accepted, and bytes written at one end are read at the other.
 * - SO_TIMEOUT (ms, 0 = none) bounds receive, accept and read: InterruptedIOException. Closing a
 *   socket wakes whoever waits on it (SocketException); the peer of a closed connection reads the end.
 * - A datagram or connection from a socket bound to any address has the board's address as its source:
 *   127.0.0.1 towards loopback, eth0's IP otherwise (0.0.0.0 while eth0 has none).
 * - Hosts the board exchanged traffic with go into its ARP cache (IP, then a MAC 02:01:<IP>).
 */
package natives.java.net;

import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import natives.com.fenlavan.tininet.TININet;

public class Network
{
    /** Option codes of the board's socket natives. */
    static final int TCP_NODELAY = 0, SO_LINGER = 1, SO_TIMEOUT = 2, SO_BINDADDR = 3;

    private static final int BROADCAST = 0xFFFFFFFF;

    /** The board's sockets and those of the other hosts, by id. */
    private static final LinkedHashMap<Integer, Sock> sockets = new LinkedHashMap<>();
    private static int nextId = 1;
    private static int nextPort = 49152;

    /** The hosts the board exchanged traffic with, in order. */
    private static final LinkedHashMap<Integer, byte[]> arp = new LinkedHashMap<>();
    /** Ethernet TX and RX activity since the status was last read. */
    private static int activity;

    private static final class Datagram
    {
        final byte[] data;
        final int address, port;

        Datagram(byte[] data, int address, int port)
        {
            this.data = data;
            this.address = address;
            this.port = port;
        }
    }

    private static final class Sock
    {
        final int id;
        final boolean tcp;
        boolean bound, closed;
        int address, port;
        final int[] options = new int[3];
        int ttl = 1;
        final HashSet<Integer> groups = new HashSet<>();
        final LinkedList<Datagram> datagrams = new LinkedList<>();
        // TCP
        boolean listening;
        int backlog;
        final LinkedList<Sock> pending = new LinkedList<>();
        Sock peer;
        int remoteAddress, remotePort;
        byte[] inbound = new byte[256];
        int count;
        boolean end;

        Sock(int id, boolean tcp)
        {
            this.id = id;
            this.tcp = tcp;
        }
    }

    private static boolean loopback(int address)
    {
        return (address >>> 24) == 127;
    }

    private static boolean multicast(int address)
    {
        return (address & 0xF0000000) == 0xE0000000;
    }

    /** Whether the address is the board's own: any, loopback, or an interface's IP. */
    private static boolean board(int address)
    {
        return address == 0 || loopback(address) || TININet.isInterfaceAddress(address);
    }

    private static Sock sock(int id) throws SocketException
    {
        Sock s = sockets.get(id);
        if (s == null)
            throw new SocketException("Socket closed");
        return s;
    }

    /** The source address of what a socket sends to an address. */
    private static int source(Sock s, int to)
    {
        if (s.address != 0)
            return s.address;
        return loopback(to) ? 0x7F000001 : TININet.eth0Address();
    }

    /** Notes traffic between the board and another host: ARP cache and Ethernet activity. */
    private static void seen(int from, int to)
    {
        boolean out = board(from);
        if (out == board(to))
            return;
        activity |= out ? 2 : 4;
        int host = out ? to : from;
        if (host != BROADCAST && !multicast(host) && !arp.containsKey(host) && hostExists(host))
            arp.put(host, new byte[] {2, 1, (byte) (host >> 24), (byte) (host >> 16), (byte) (host >> 8), (byte) host});
    }

    private static boolean hostExists(int address)
    {
        for (Sock s : sockets.values())
            if (s.bound && s.address == address)
                return true;
        return false;
    }

    /** The socket bound to the port that a unicast to the address reaches, or null. */
    private static Sock reach(boolean tcp, int address, int port)
    {
        Sock any = null;
        for (Sock s : sockets.values())
        {
            if (s.tcp != tcp || !s.bound || s.port != port || (tcp && !s.listening))
                continue;
            if (s.address == address)
                return s;
            if (s.address == 0 && board(address))
                any = s;
        }
        return any;
    }

    private static void await(long deadline, String what) throws InterruptedIOException
    {
        long left = deadline == 0 ? 0 : deadline - System.currentTimeMillis();
        if (deadline != 0 && left <= 0)
            throw new InterruptedIOException(what + " timed out");
        try
        {
            Network.class.wait(left);
        }
        catch (InterruptedException e)
        {
            throw new InterruptedIOException(what + " interrupted");
        }
    }

    private static long deadline(Sock s)
    {
        return s.options[SO_TIMEOUT] == 0 ? 0 : System.currentTimeMillis() + s.options[SO_TIMEOUT];
    }

    // ---- sockets, both kinds

    static synchronized int create(int family, boolean tcp) throws SocketException
    {
        if (family != 2)
            throw new SocketException("Address family not supported");
        Sock s = new Sock(nextId++, tcp);
        sockets.put(s.id, s);
        return s.id;
    }

    static synchronized int bind(int id, int port, int address) throws SocketException
    {
        Sock s = sock(id);
        if (s.bound)
            throw new SocketException("Already bound");
        if (port < 0 || port > 0xFFFF)
            throw new SocketException("Port out of range: " + port);
        if (port == 0)
        {
            do
                port = nextPort = nextPort == 0xFFFF ? 49152 : nextPort + 1;
            while (inUse(s.tcp, port, address));
        }
        else if (inUse(s.tcp, port, address))
            throw new BindException("Address already in use");
        s.address = address;
        s.port = port;
        s.bound = true;
        return port;
    }

    private static boolean inUse(boolean tcp, int port, int address)
    {
        for (Sock o : sockets.values())
            if (o.tcp == tcp && o.bound && o.port == port
                    && (o.address == address || board(o.address) && board(address) && (o.address == 0 || address == 0)))
                return true;
        return false;
    }

    static synchronized void close(int id)
    {
        Sock s = sockets.remove(id);
        if (s == null)
            return;
        s.closed = true;
        if (s.peer != null)
            s.peer.end = true;
        for (Sock p : s.pending)
            close(p.id);
        Network.class.notifyAll();
    }

    static synchronized int option(int id, int option, boolean set, int value) throws SocketException
    {
        Sock s = sock(id);
        if (option == SO_BINDADDR)
        {
            if (set)
                throw new SocketException("Socket already bound");
            return s.address;
        }
        if (option < 0 || option > SO_BINDADDR)
            throw new SocketException("bad option");
        if (set)
            s.options[option] = value;
        return s.options[option];
    }

    // ---- UDP

    static synchronized void send(int id, byte[] data, int length, int address, int port) throws SocketException
    {
        Sock s = sock(id);
        int from = source(s, address);
        Datagram d = new Datagram(java.util.Arrays.copyOf(data, length), from, s.port);
        seen(from, address);
        if (address == BROADCAST || multicast(address))
        {
            for (Sock o : sockets.values())
                if (!o.tcp && o.bound && o.port == port && (address == BROADCAST || o.groups.contains(address)))
                    o.datagrams.add(d);
        }
        else
        {
            Sock o = reach(false, address, port);
            if (o != null)
                o.datagrams.add(d);
        }
        Network.class.notifyAll();
    }

    static synchronized int receive(int id, int[] header, byte[] data, int length) throws java.io.IOException
    {
        Sock s = sock(id);
        long deadline = deadline(s);
        while (s.datagrams.isEmpty())
        {
            await(deadline, "Receive");
            if (s.closed)
                throw new SocketException("Socket closed");
        }
        Datagram d = s.datagrams.removeFirst();
        seen(d.address, s.address);
        int n = Math.min(length, d.data.length);
        System.arraycopy(d.data, 0, data, 0, n);
        header[0] = d.address;
        header[1] = d.port;
        return n;
    }

    static synchronized void group(int id, int address, boolean join) throws java.io.IOException
    {
        if (!multicast(address))
            throw new java.io.IOException("Not a multicast address");
        if (join)
            sock(id).groups.add(address);
        else
            sock(id).groups.remove(address);
    }

    static synchronized void ttl(int id, int ttl) throws SocketException
    {
        sock(id).ttl = ttl & 0xFF;
    }

    static synchronized int ttl(int id) throws SocketException
    {
        return sock(id).ttl;
    }

    // ---- TCP

    static synchronized void listen(int id, int backlog) throws SocketException
    {
        Sock s = sock(id);
        s.listening = true;
        s.backlog = Math.max(backlog, 1);
    }

    static synchronized int accept(int id) throws java.io.IOException
    {
        Sock s = sock(id);
        if (!s.listening)
            throw new SocketException("Socket is not listening");
        long deadline = deadline(s);
        while (s.pending.isEmpty())
        {
            await(deadline, "Accept");
            if (s.closed)
                throw new SocketException("Socket closed");
        }
        return s.pending.removeFirst().id;
    }

    static synchronized void connect(int id, int port, int address) throws SocketException
    {
        Sock s = sock(id);
        if (s.peer != null)
            throw new SocketException("Already connected");
        Sock listener = reach(true, address, port);
        if (listener == null || listener.pending.size() >= listener.backlog)
            throw new SocketException("Connection refused");
        if (!s.bound)
            bind(id, 0, 0);
        int from = source(s, address);
        seen(from, address);
        Sock accepted = new Sock(nextId++, true);
        accepted.address = address;
        accepted.port = port;
        accepted.peer = s;
        accepted.remoteAddress = from;
        accepted.remotePort = s.port;
        sockets.put(accepted.id, accepted);
        s.peer = accepted;
        s.address = from;
        s.remoteAddress = address;
        s.remotePort = port;
        listener.pending.add(accepted);
        Network.class.notifyAll();
    }

    private static Sock connected(int id) throws SocketException
    {
        Sock s = sock(id);
        if (s.peer == null)
            throw new SocketException("Socket is not connected");
        return s;
    }

    static synchronized int read(int id, byte[] data, int offset, int length) throws java.io.IOException
    {
        Sock s = connected(id);
        long deadline = deadline(s);
        while (s.count == 0)
        {
            if (s.end)
                return -1;
            await(deadline, "Read");
            if (s.closed)
                throw new SocketException("Socket closed");
        }
        int n = Math.min(length, s.count);
        System.arraycopy(s.inbound, 0, data, offset, n);
        System.arraycopy(s.inbound, n, s.inbound, 0, s.count - n);
        s.count -= n;
        seen(s.remoteAddress, s.address);
        return n;
    }

    static synchronized void write(int id, byte[] data, int offset, int length) throws SocketException
    {
        Sock s = connected(id);
        Sock p = s.peer;
        if (p.closed)
            throw new SocketException("Connection reset by peer");
        if (p.count + length > p.inbound.length)
            p.inbound = java.util.Arrays.copyOf(p.inbound, Math.max(2 * p.inbound.length, p.count + length));
        System.arraycopy(data, offset, p.inbound, p.count, length);
        p.count += length;
        seen(s.address, s.remoteAddress);
        Network.class.notifyAll();
    }

    static synchronized int available(int id) throws SocketException
    {
        return sock(id).count;
    }

    // ---- what TININet's stand-in reports

    /** The ARP cache: 10 bytes a host, its IP then its MAC. */
    public static synchronized byte[] arpCache()
    {
        byte[] table = new byte[arp.size() * 10];
        int i = 0;
        for (java.util.Map.Entry<Integer, byte[]> e : arp.entrySet())
        {
            int ip = e.getKey();
            table[i] = (byte) (ip >> 24);
            table[i + 1] = (byte) (ip >> 16);
            table[i + 2] = (byte) (ip >> 8);
            table[i + 3] = (byte) ip;
            System.arraycopy(e.getValue(), 0, table, i + 4, 6);
            i += 10;
        }
        return table;
    }

    /**
     * The board's TCP connection table: 12 bytes an open socket, listening or connected: local IP,
     * local port (2 bytes), remote IP, remote port (2 bytes), high byte first (remote 0 while listening).
     */
    public static synchronized byte[] connectionTable()
    {
        ArrayList<Sock> open = new ArrayList<>();
        for (Sock s : sockets.values())
            if (s.tcp && (s.listening || s.peer != null) && board(s.address))
                open.add(s);
        byte[] table = new byte[open.size() * 12];
        int i = 0;
        for (Sock s : open)
        {
            int[] fields = {s.address, s.port, s.remoteAddress, s.remotePort};
            for (int f = 0; f < 4; f++)
            {
                int size = (f & 1) == 0 ? 4 : 2;
                for (int b = size - 1; b >= 0; b--)
                    table[i++] = (byte) (fields[f] >> (8 * b));
            }
        }
        return table;
    }

    /** Ethernet TX (2) and RX (4) activity since the last call. */
    public static synchronized int takeActivity()
    {
        int a = activity;
        activity = 0;
        return a;
    }
}
