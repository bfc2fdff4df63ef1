/*
 * Checks pushback, sequence, string and file reader streams. For the pushback streams that means
 * order, overrun and skip and read over pushed-back data. Sequence streams are tried over two
 * streams, over several that include an empty one, and over none. The string reader is checked for
 * mark, reset and read after close, the string writer for offset writes, and the file reader for
 * reading bytes back unchanged.
 */
package libtest.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.PushbackReader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/** The board's pushback, sequence, string and file reader streams, patched into the stand-in VM. */
public class StreamsTest
{
    /**
     * Encodes with the platform default charset, which is fine for the ASCII text used here.
     */
    private static InputStream bytes(String s)
    {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void pushbackUnread() throws IOException
    {
        PushbackInputStream in = new PushbackInputStream(bytes("ab"), 2);
        assertEquals('a', in.read());
        in.unread(new byte[] {'x', 'y'});
        assertEquals('x', in.read());
        assertEquals('y', in.read());
        assertEquals('b', in.read());
        // Two single bytes fill the 2-byte pushback buffer, so the third unread overruns it.
        in.unread('z');
        in.unread('w');
        try
        {
            in.unread('v');
            fail("pushback buffer overrun");
        }
        catch (IOException expected)
        {
        }
        // Pushed-back bytes come back last in, first out.
        assertEquals('w', in.read());
        assertEquals('z', in.read());
        assertEquals(-1, in.read());
        in = new PushbackInputStream(bytes("cdef"), 2);
        assertEquals('c', in.read());
        in.unread(new byte[] {'a', 'b'});
        // The skip takes a and b from the pushback buffer and then d from the stream.
        assertEquals(3, in.skip(3)); // the pushed-back bytes first
        assertEquals('e', in.read());

        PushbackReader r = new PushbackReader(new StringReader("cd"), 2);
        assertEquals('c', r.read());
        r.unread(new char[] {'a', 'b'});
        char[] c = new char[4];
        // The read returns a and b from the pushback buffer and then d, the last char of the
        // stream, so it gives 3 of the 4 asked for.
        assertEquals(3, r.read(c, 0, 4));
        assertEquals("abd", new String(c, 0, 3));

        r = new PushbackReader(new StringReader("cdef"), 2);
        assertEquals('c', r.read());
        r.unread(new char[] {'a', 'b'});
        assertEquals(3, r.skip(3)); // the pushed-back chars first
        assertEquals('e', r.read());
    }

    @Test
    public void sequenceOverSeveralStreamsAndOverNone() throws IOException
    {
        SequenceInputStream two = new SequenceInputStream(bytes("ab"), bytes("c"));
        byte[] b = new byte[4];
        // Only the first stream's two bytes come back: this read does not cross into the next
        // stream.
        assertEquals(2, two.read(b, 0, 4));
        assertEquals('c', two.read());
        assertEquals(-1, two.read());

        Vector v = new Vector();
        v.addElement(bytes("x"));
        // The empty middle stream is passed over, and its end does not end the sequence.
        v.addElement(bytes(""));
        v.addElement(bytes("yz"));
        SequenceInputStream three = new SequenceInputStream(v.elements());
        StringBuffer s = new StringBuffer();
        int c;
        while ((c = three.read()) != -1)
            s.append((char) c);
        assertEquals("xyz", s.toString());

        SequenceInputStream none = new SequenceInputStream(new Vector().elements());
        assertEquals(-1, none.read());
        assertEquals(-1, none.read(b, 0, 4));
        assertEquals(0, none.available());
        // Closing a sequence over no streams must not throw.
        none.close();
    }

    @Test
    public void stringReaderAndWriter() throws IOException
    {
        StringReader r = new StringReader("hello");
        char[] c = new char[3];
        assertEquals(3, r.read(c, 0, 3));
        assertEquals("hel", new String(c));
        // The mark is at 3, and reset returns there even after the end of input was reached.
        r.mark(0);
        assertEquals(1, r.skip(1));
        assertEquals('o', r.read());
        assertEquals(-1, r.read());
        r.reset();
        assertEquals('l', r.read());
        r.close();
        try
        {
            r.read();
            fail("read after close");
        }
        catch (IOException expected)
        {
        }

        StringWriter w = new StringWriter();
        w.write("ab");
        w.write('c');
        // Offset 1 and length 1 write only 'e', and ("xfg", 1, 2) writes "fg".
        w.write(new char[] {'d', 'e'}, 1, 1);
        w.write("xfg", 1, 2);
        assertEquals("abcefg", w.toString());
        assertEquals(6, w.getBuffer().length());
    }

    @Test
    public void fileReaderReadsAWrittenFile() throws IOException
    {
        File f = File.createTempFile("board", ".txt");
        try
        {
            Files.write(f.toPath(), "line 1\r\nline 2".getBytes());
            FileReader r = new FileReader(f.getPath());
            char[] c = new char[32];
            int n = 0;
            int k;
            // Reads until read returns -1. The 32-char buffer holds the whole 14-char file.
            while ((k = r.read(c, n, c.length - n)) > 0)
                n += k;
            r.close();
            // The "\r\n" is returned as written, with no line-ending translation.
            assertEquals("line 1\r\nline 2", new String(c, 0, n));
        }
        finally
        {
            f.delete();
        }
    }
}
