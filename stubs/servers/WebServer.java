/*
 * Stand-in for the board's network: a web server on the stand-in network (natives.java.net.Network),
 * written with the board's own ServerSocket and Socket. HTTP/1.0, on the address and port it is
 * given: it answers each request from the paths a test or example gave it (status, headers, body,
 * or a redirect), "404 Not Found" for any other path, and keeps each request it received.
 */
package servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WebServer
{
    /** A request as received: its request line, header lines and body. */
    public static class Request
    {
        public final String line;
        public final List<String> headers;
        public final byte[] body;

        Request(String line, List<String> headers, byte[] body)
        {
            this.line = line;
            this.headers = headers;
            this.body = body;
        }

        /** The value of the first header with this name (in any case), or null. */
        public String header(String name)
        {
            for (String h : headers) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase(name))
                    return h.substring(colon + 1).trim();
            }
            return null;
        }

        public String bodyText()
        {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private final ServerSocket server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final LinkedBlockingQueue<Request> received = new LinkedBlockingQueue<>();

    /** Listens on the port of the address (dotted) until close. */
    public WebServer(String address, int port) throws IOException
    {
        server = new ServerSocket(port, 10, InetAddress.getByName(address));
        Thread t = new Thread(this::acceptAll, "web server " + address);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Answers requests for the path with the status (as "200 OK") and header lines ("Name: value");
     * the server adds Content-Length from the body.
     */
    public void answer(String path, String status, String body, String... headers)
    {
        StringBuilder head = new StringBuilder("HTTP/1.0 ").append(status).append("\r\n");
        for (String h : headers)
            head.append(h).append("\r\n");
        byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
        head.append("Content-Length: ").append(b.length).append("\r\n\r\n");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.writeBytes(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        all.writeBytes(b);
        answers.put(path, all.toByteArray());
    }

    /** Answers requests for the path with a redirect to the location. */
    public void redirect(String path, String location)
    {
        answer(path, "302 Found", "", "Location: " + location);
    }

    /** The next request received, waiting up to 10 seconds for it; null if none came. */
    public Request next() throws InterruptedException
    {
        return received.poll(10, TimeUnit.SECONDS);
    }

    public void close() throws IOException
    {
        server.close();
    }

    private void acceptAll()
    {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "web server connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Socket s)
    {
        try {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line != null) {
                List<String> headers = new ArrayList<>();
                int length = 0;
                for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in)) {
                    headers.add(h);
                    if (h.toLowerCase().startsWith("content-length:"))
                        length = Integer.parseInt(h.substring(15).trim());
                }
                byte[] body = new byte[length];
                for (int n = 0, r = 0; n < length && r >= 0; n += r)
                    r = in.read(body, n, length - n);
                received.add(new Request(line, headers, body));
                OutputStream out = s.getOutputStream();
                out.write(answerFor(line));
                out.flush();
            }
            s.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The answer for a request line's path; a proxy request's absolute URL is reduced to its path. */
    private byte[] answerFor(String line)
    {
        String[] parts = line.split(" ");
        String target = parts.length > 1 ? parts[1] : "";
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        byte[] answer = answers.get(target);
        if (answer == null)
            return ("HTTP/1.0 404 Not Found\r\nContent-Length: 9\r\n\r\nnot found").getBytes(StandardCharsets.ISO_8859_1);
        return answer;
    }

    /** A line without its CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0)
                return sb.length() > 0 ? sb.toString() : null;
            if (c != '\r')
                sb.append((char) c);
        }
        return sb.toString();
    }
}
