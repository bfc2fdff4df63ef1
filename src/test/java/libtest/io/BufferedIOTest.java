/*
 * Checks the buffered, line-numbering and printing streams with tiny buffers, so that refills fall
 * at awkward places. The cases cover a mark kept across refills and across a skip past the
 * buffered bytes, a "\r\n" split between two refills for readers and counters, CRLF line endings
 * from writers and print streams, the error flag of PrintStream, close still reaching the wrapped
 * stream when the flush fails, and OutputStream refusing non-empty array writes after close.
 */
package libtest.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.LineNumberInputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

/** The board's buffered, line-numbering and printing streams, patched into the stand-in VM. */
public class BufferedIOTest
{
    @Test
    public void bufferedInputStreamMarkResetSkip() throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(
            new ByteArrayInputStream(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}), 4);
        assertEquals(0, in.read());
        // A read limit of 8 on a 4-byte buffer means the refills must keep the marked bytes rather
        // than drop them.
        in.mark(8);
        for (int i = 1; i <= 5; i++)
            assertEquals(i, in.read()); // past the first refill: the marked bytes are kept
        in.reset();
        assertEquals(1, in.read());
        // From position 2, skipping 6 lands on 8. After reading it, 8 bytes have passed the mark
        // at 1, which still fits the limit of 8, so the reset below is valid.
        assertEquals(6, in.skip(6));
        assertEquals(8, in.read());
        in.reset();
        assertEquals(1, in.read());
    }

    @Test
    public void markedSkipPastTheBufferCanBeReset() throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(
            new ByteArrayInputStream(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}), 4);
        assertEquals(0, in.read());
        in.mark(100);
        // With the mark set, the skip must keep the skipped bytes buffered rather than skip the
        // underlying stream, or the reset could not return to 1.
        in.skip(5); // more than the 3 bytes buffered
        in.reset();
        for (int i = 1; i <= 6; i++)
            assertEquals(i, in.read());

        // The same check on a char reader with a 4-char buffer.
        BufferedReader r = new BufferedReader(new StringReader("0123456789"), 4);
        assertEquals('0', r.read());
        r.mark(100);
        r.skip(5);
        r.reset();
        char[] c = new char[6];
        for (int i = 0; i < 6; i++)
            c[i] = (char) r.read();
        assertEquals("123456", new String(c));
    }

    @Test
    public void bufferedReaderLineEndings() throws IOException
    {
        // with a 2-char buffer the "\r\n" after c is split by a refill
        BufferedReader r = new BufferedReader(new StringReader("a\nb\rc\r\nd"), 2);
        assertEquals("a", r.readLine());
        assertEquals("b", r.readLine());
        // The fills are "a\n", "b\r", "c\r", "\nd". The '\n' that comes with the fill after "c\r"
        // must be dropped rather than give an empty line.
        assertEquals("c", r.readLine());
        assertEquals("d", r.readLine());
        assertNull(r.readLine());
    }

    @Test
    public void readsAfterReadLineDropTheSplitCrlfsLf() throws IOException
    {
        // the 7-char buffer ends right after the '\r'
        BufferedReader r = new BufferedReader(new StringReader("OK 200\r\nbody"), 7);
        assertEquals("OK 200", r.readLine());
        // readLine stopped on a '\r' at the end of the buffer, so the next single read must skip
        // the '\n' that comes with the refill.
        assertEquals('b', r.read());
        r = new BufferedReader(new StringReader("OK 200\r\nbody"), 7);
        r.readLine();
        char[] buf = new char[4];
        // The bulk read must skip it too, and returns all four chars of "body".
        assertEquals(4, r.read(buf, 0, 4));
        assertEquals("body", new String(buf));
    }

    @Test
    public void linesEndInCrlf() throws IOException
    {
        StringWriter sw = new StringWriter();
        BufferedWriter bw = new BufferedWriter(sw, 1);
        bw.write("ab");
        bw.newLine(); // the one-char buffer is full here
        bw.write('c');
        bw.newLine();
        bw.flush();
        // Both newLine calls write "\r\n", whatever the buffer holds when they are called.
        assertEquals("ab\r\nc\r\n", sw.toString());

        sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("x");
        pw.println(5);
        pw.flush();
        // println writes "\r\n" for an int just as for a String.
        assertEquals("x\r\n5\r\n", sw.toString());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytes);
        ps.println("x");
        ps.print('y');
        ps.println();
        ps.flush();
        assertEquals("x\r\ny\r\n", bytes.toString());
    }

    @Test
    public void printStreamFlagsAFailingStream()
    {
        PrintStream ps = new PrintStream(new OutputStream()
        {
            public void write(int b) throws IOException
            {
                throw new IOException("full");
            }
        });
        assertFalse(ps.checkError());
        ps.print("x");
        // The exception thrown by write never reaches the caller. print sets the flag instead, and
        // it stays false until the first failure.
        assertTrue(ps.checkError());
    }

    @Test
    public void closeClosesTheStreamWhenTheFlushFails()
    {
        final int[] closed = new int[1];
        OutputStream broken = new OutputStream()
        {
            public void write(int b) throws IOException
            {
                throw new IOException("broken pipe");
            }

            public void flush() throws IOException
            {
                throw new IOException("broken pipe");
            }

            public void close()
            {
                closed[0]++;
            }
        };
        // Both wrappers must still call close on the stream after their own flush throws. Each
        // adds one to closed.
        new PrintWriter(broken).close(); // through an OutputStreamWriter
        new PrintStream(broken).close();
        assertEquals(2, closed[0]);
        PrintWriter pw = new PrintWriter(new BufferedWriter(new Writer()
        {
            public void write(char[] c, int off, int len) throws IOException
            {
                throw new IOException("broken pipe");
            }

            public void flush()
            {
            }

            public void close()
            {
                closed[0]++;
            }
        }));
        // The 'x' sits in the BufferedWriter, so close has to flush it into a write that throws,
        // and must still close the inner Writer.
        pw.print('x');
        pw.close();
        assertEquals(3, closed[0]);
    }

    @Test
    public void outputStreamRefusesArrayWriteAfterClose() throws IOException
    {
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        OutputStream out = new OutputStream()
        {
            public void write(int b)
            {
                got.write(b);
            }
        };
        out.write(new byte[] {1, 2});
        out.close();
        // An empty array is accepted after close, while a non-empty one throws.
        out.write(new byte[0]);
        try
        {
            out.write(new byte[] {3});
            fail("array write after close");
        }
        catch (IOException expected)
        {
        }
        // Only the two bytes written before close reach write(int).
        assertEquals(2, got.size());
    }

    @Test
    public void lineNumberReaderCountsCrlfSplitByRefill() throws IOException
    {
        // buffer fills: "abc\r" "\nxyz" "\r\nq\r" "\nend"
        LineNumberReader r = new LineNumberReader(new StringReader("abc\r\nxyz\r\nq\r\nend"), 4);
        assertEquals("abc", r.readLine());
        assertEquals(1, r.getLineNumber());
        // Reading the 'x' of "\nxyz" drops the '\n' of the split pair, and the line count stays 1.
        assertEquals('x', r.read()); // the '\n' of the split "\r\n" is dropped
        assertEquals(1, r.getLineNumber());
        assertEquals("yz", r.readLine());
        assertEquals('q', r.read());
        assertEquals('\n', r.read()); // a '\r' read alone
        // Lines so far are abc, yz, and the one ended by the '\r' after q, which read returns as
        // '\n'.
        assertEquals(3, r.getLineNumber());
        // The final line, ended by the end of input rather than by a terminator, still moves the
        // count to 4.
        assertEquals("end", r.readLine()); // its '\n' is not another line
        assertEquals(4, r.getLineNumber());
        assertNull(r.readLine());
    }

    @Test
    public void lineNumberInputStreamCountsCrlfSplitByRefill() throws IOException
    {
        // With a 3-byte buffer the fills are "ab\r", "\ncd", "\ref", "\n". A "\r\n", a lone '\r'
        // and a lone '\n' each come back as one '\n' and count one line.
        LineNumberInputStream in = new LineNumberInputStream(new BufferedInputStream(
            new ByteArrayInputStream("ab\r\ncd\ref\n".getBytes()), 3));
        StringBuffer s = new StringBuffer();
        int c;
        while ((c = in.read()) != -1)
            s.append((char) c);
        assertEquals("ab\ncd\nef\n", s.toString());
        assertEquals(3, in.getLineNumber());
    }
}
