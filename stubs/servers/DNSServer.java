/*
 * Stand-in for the board's network: a DNS server on the stand-in network (natives.java.net.Network),
 * written with the board's own DatagramSocket. It listens on UDP port 53 of the address it is given
 * and answers A and PTR questions from the names added to it (each name also answers the reverse
 * question for its address); any other question gets "no such name".
 */
package servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DNSServer implements Runnable
{
    private static final int TYPE_A = 1, TYPE_PTR = 12;

    private final DatagramSocket socket;
    /** Lower-case question name to the answers: dotted addresses for A, names for PTR. */
    private final HashMap<String, List<String>> a = new HashMap<>(), ptr = new HashMap<>();

    /** Starts the server on port 53 of the address (dotted). */
    public DNSServer(String address) throws IOException
    {
        socket = new DatagramSocket(53, InetAddress.getByName(address));
        Thread t = new Thread(this, "DNS server " + address);
        t.setDaemon(true);
        t.start();
    }

    /** name has the address (dotted), and the address has the name. */
    public synchronized void add(String name, String address)
    {
        a.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>()).add(address);
        String[] f = address.split("\\.");
        ptr.computeIfAbsent(f[3] + "." + f[2] + "." + f[1] + "." + f[0] + ".in-addr.arpa", k -> new ArrayList<>()).add(name);
    }

    public void close()
    {
        socket.close();
    }

    public void run()
    {
        byte[] buffer = new byte[512];
        DatagramPacket p = new DatagramPacket(buffer, buffer.length);
        try
        {
            while (true)
            {
                p.setLength(buffer.length);
                socket.receive(p);
                byte[] reply = answer(buffer);
                socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
            }
        }
        catch (IOException closed)
        {
            // the server was closed
        }
    }

    /** The answer to the first question of a query. */
    private synchronized byte[] answer(byte[] query)
    {
        StringBuilder name = new StringBuilder();
        int pos = 12;
        for (int n; (n = query[pos]) != 0; pos += n + 1)
            name.append(name.length() == 0 ? "" : ".").append(new String(query, pos + 1, n, java.nio.charset.StandardCharsets.ISO_8859_1));
        pos++;
        int type = (query[pos] & 0xFF) << 8 | query[pos + 1] & 0xFF;
        pos += 4;
        List<String> answers = (type == TYPE_A ? a : type == TYPE_PTR ? ptr : new HashMap<String, List<String>>())
                .getOrDefault(name.toString().toLowerCase(), new ArrayList<>());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(query, 0, 2);                            // id
        out.write(0x84 | (query[2] & 0x01));               // answer, authoritative, recursion desired as asked
        out.write(answers.isEmpty() ? 0x83 : 0x80);        // recursion available; "no such name" if none
        byte[] counts = {0, 1, 0, (byte) answers.size(), 0, 0, 0, 0};
        out.write(counts, 0, counts.length);
        out.write(query, 12, pos - 12);                    // the question
        for (String answer : answers)
        {
            byte[] data = type == TYPE_A ? address(answer) : labels(answer);
            byte[] record = {(byte) 0xC0, 12, 0, (byte) type, 0, 1, 0, 0, 0, 60, 0, (byte) data.length};
            out.write(record, 0, record.length);           // the question's name, type, IN, TTL 60 s, length
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private static byte[] address(String dotted)
    {
        String[] f = dotted.split("\\.");
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++)
            b[i] = (byte) Integer.parseInt(f[i]);
        return b;
    }

    private static byte[] labels(String name)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String label : name.split("\\."))
        {
            out.write(label.length());
            out.write(label.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, label.length());
        }
        out.write(0);
        return out.toByteArray();
    }
}
