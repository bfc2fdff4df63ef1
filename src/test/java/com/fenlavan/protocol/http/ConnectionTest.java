package com.fenlavan.protocol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenlavan.protocol.HeaderManager;
import com.fenlavan.tininet.TININet;

import servers.WebServer;

/** The HTTP client, through java.net.URL and directly, against the stand-in web server. */
public class ConnectionTest
{
    static final String ETH0 = "10.20.30.40", WEB = "10.20.30.80";
    static final int PORT = 8080;
    static final String SITE = "http://" + WEB + ":" + PORT;
    WebServer web;

    @BeforeClass
    public static void eth0()
    {
        assertTrue(TININet.setIPAddress("eth0", ETH0));
    }

    @Before
    public void start() throws Exception
    {
        web = new WebServer(WEB, PORT);
        web.answer("/a.txt", "200 OK", "hello", "Content-Type: text/plain");
        web.answer("/p", "200 OK", "done");
        web.redirect("/old", SITE + "/a.txt");
    }

    @After
    public void stop() throws Exception
    {
        web.close();
    }

    private static String read(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0; c = in.read())
            sb.append((char) c);
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException
    {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Test
    public void getThroughUrl() throws Exception
    {
        HttpURLConnection c = open(SITE + "/a.txt");
        assertTrue(c instanceof Connection);
        assertEquals(200, c.getResponseCode());
        assertEquals("OK", c.getResponseMessage());
        assertEquals("text/plain", c.getContentType());
        assertEquals(5, c.getContentLength());
        assertEquals("hello", read(c.getInputStream()));
        assertEquals("GET /a.txt HTTP/1.0", web.next().line);
    }

    /** Request properties reach the server (the first value of a key wins); none is taken once connected. */
    @Test
    public void requestSettingsBeforeConnectingOnly() throws Exception
    {
        HttpURLConnection c = open(SITE + "/a.txt");
        c.setRequestProperty("Accept", "text/plain");
        c.setRequestProperty("accept", "text/html");
        c.connect();
        try
        {
            c.setRequestProperty("X-Late", "1");
            fail("request property set after connecting");
        }
        catch (IllegalAccessError expected)
        {
        }
        try
        {
            c.setDoOutput(true);
            fail("doOutput set after connecting");
        }
        catch (IllegalStateException expected)
        {
        }
        try
        {
            c.setRequestMethod("POST");
            fail("method set after connecting");
        }
        catch (ProtocolException expected)
        {
        }
        assertEquals("hello", read(c.getInputStream()));
        WebServer.Request r = web.next();
        assertEquals("GET /a.txt HTTP/1.0", r.line);
        assertEquals("text/plain", r.header("Accept"));
        assertNull(r.header("X-Late"));
    }

    @Test
    public void redirectIsFollowed() throws Exception
    {
        HttpURLConnection c = open(SITE + "/old");
        assertEquals("hello", read(c.getInputStream()));
        assertEquals(200, c.getResponseCode());
        assertEquals(SITE + "/a.txt", c.getURL().toString());
        assertEquals("GET /old HTTP/1.0", web.next().line);
        assertEquals("GET /a.txt HTTP/1.0", web.next().line);

        // a redirect to itself fails after a bounded number of requests
        web.redirect("/loop", SITE + "/loop");
        try
        {
            open(SITE + "/loop").getInputStream();
            fail("a looping redirect ended");
        }
        catch (IOException expected)
        {
        }
    }

    /** The body arrives with its length and the Host header: closed, with a header read first, not closed. */
    @Test(timeout = 10000)
    public void postSendsBodyLengthAndHost() throws Exception
    {
        for (int way = 0; way < 3; way++)
        {
            HttpURLConnection c = open(SITE + "/p");
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write("abc".getBytes());
            if (way < 2)
                out.close();
            if (way == 1)
                assertEquals("HTTP/1.0 200 OK", c.getHeaderField(0));
            assertEquals("done", read(c.getInputStream()));
            WebServer.Request r = web.next();
            assertEquals("POST /p HTTP/1.0", r.line);
            assertEquals("3", r.header("Content-length"));
            assertEquals(WEB + ":" + PORT, r.header("Host"));
            assertEquals("abc", r.bodyText());
        }
    }

    @Test
    public void notFoundIsAStatus() throws Exception
    {
        HttpURLConnection c = open(SITE + "/missing");
        assertEquals(404, c.getResponseCode());
        assertEquals("Not Found", c.getResponseMessage());
        assertEquals("not found", read(c.getInputStream()));
    }

    @Test
    public void httpClientDirectly() throws Exception
    {
        HTTPClient h = new HTTPClient(WEB, PORT);
        HeaderManager req = new HeaderManager();
        req.add("X-Board", "7");
        h.setRequestHeaderManager(req);
        assertEquals("hello", read(h.issueCommand("GET /a.txt HTTP/1.0\r\n")));
        HeaderManager hm = h.getHeaderManager();
        assertEquals("HTTP/1.0 200 OK", hm.get(0));
        assertNull(hm.getKey(0));
        assertEquals("text/plain", hm.get("content-type"));
        assertNull(hm.get(hm.count()));
        WebServer.Request r = web.next();
        assertEquals("GET /a.txt HTTP/1.0", r.line);
        assertEquals("7", r.header("X-Board"));

        assertTrue(h.reConnect());
        h.clearHeaderManagers();
        h.setRequestHeaderManager(null);
        assertEquals("not found", read(h.issueCommand("GET /missing HTTP/1.0\r\n")));
        assertEquals("HTTP/1.0 404 Not Found", h.getHeaderManager().get(0));
        assertEquals("GET /missing HTTP/1.0", web.next().line);

        // no command: the response to a request sent by hand is read
        h = new HTTPClient(WEB, PORT);
        h.command("GET /a.txt HTTP/1.0\r\n\r\n");
        assertEquals("hello", read(h.issueCommand(null)));
        assertEquals("HTTP/1.0 200 OK", h.getHeaderManager().get(0));
    }

    @Test
    public void proxyReceivesTheAbsoluteUrl() throws Exception
    {
        System.getProperties().put("http.proxyHost", WEB);
        System.getProperties().put("http.proxyPort", Integer.toString(PORT));
        try
        {
            HttpURLConnection c = open("http://www.example.test/a.txt");
            assertTrue(c.usingProxy());
            assertEquals("hello", read(c.getInputStream()));
            WebServer.Request r = web.next();
            assertEquals("GET http://www.example.test/a.txt HTTP/1.0", r.line);
            assertEquals("www.example.test", r.header("Host"));
        }
        finally
        {
            System.getProperties().remove("http.proxyHost");
            System.getProperties().remove("http.proxyPort");
        }
    }
}
