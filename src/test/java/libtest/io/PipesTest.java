/*
 * Checks byte and char pipes between two threads. A writer that overfills the pipe must block
 * until the reader drains it. A reader waiting on an empty pipe must wake and see the end of input
 * when the writer closes. A writer waiting on a full pipe must wake and fail when the reader
 * closes. awaitWaiting makes sure the other thread is really parked before the close is issued.
 */
package libtest.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;

import org.junit.Test;

/** The board's byte and char pipes between two threads, patched into the stand-in VM. */
public class PipesTest
{
    /** waits until t blocks in wait() */
    private static void awaitWaiting(Thread t) throws InterruptedException
    {
        // Polls every 10 ms for up to about five seconds. A thread in a timed wait reports
        // TIMED_WAITING, which never ends the loop and then fails the assert.
        for (int i = 0; i < 500 && t.getState() != Thread.State.WAITING; i++)
            Thread.sleep(10);
        assertEquals(Thread.State.WAITING, t.getState());
    }

    @Test
    public void bytesPassBetweenThreads() throws Exception
    {
        final PipedInputStream in = new PipedInputStream();
        final PipedOutputStream out = new PipedOutputStream(in);
        final IOException[] failed = new IOException[1];
        Thread writer = new Thread()
        {
            public void run()
            {
                try
                {
                    for (int i = 0; i < 3000; i++) // more than the pipe holds
                        out.write(i);
                    out.close();
                }
                catch (IOException e)
                {
                    failed[0] = e;
                }
            }
        };
        writer.start();
        int n = 0;
        int b;
        while ((b = in.read()) != -1)
            assertEquals(n++ & 0xff, b);
        assertEquals(3000, n);
        // read returned -1 only after close, so the writer has finished. The join just collects it
        // before failed is checked.
        writer.join(5000);
        assertNull(failed[0]);
    }

    @Test
    public void closingTheWriterWakesAWaitingReader() throws Exception
    {
        final PipedReader in = new PipedReader();
        PipedWriter out = new PipedWriter(in);
        final StringBuffer got = new StringBuffer();
        Thread reader = new Thread()
        {
            public void run()
            {
                try
                {
                    int c;
                    while ((c = in.read()) != -1)
                        got.append((char) c);
                    got.append("|end");
                }
                catch (IOException e)
                {
                    got.append(e);
                }
            }
        };
        reader.start();
        out.write("hi");
        out.flush();
        // Once "hi" is consumed the reader blocks on the empty pipe, so the close below must wake
        // it.
        awaitWaiting(reader); // the pipe is empty again
        out.close();
        reader.join(5000);
        assertFalse(reader.isAlive());
        // The end marker shows that read returned -1 rather than throwing.
        assertEquals("hi|end", got.toString());
    }

    @Test
    public void closingTheReaderWakesAWaitingWriter() throws Exception
    {
        PipedReader in = new PipedReader();
        final PipedWriter out = new PipedWriter(in);
        final IOException[] failed = new IOException[1];
        Thread writer = new Thread()
        {
            public void run()
            {
                try
                {
                    // The writer fills the pipe and then blocks on the last char, with no reader
                    // draining it.
                    out.write(new char[1025]); // one more than the pipe holds
                }
                catch (IOException e)
                {
                    failed[0] = e;
                }
            }
        };
        writer.start();
        awaitWaiting(writer);
        in.close();
        writer.join(5000);
        assertFalse(writer.isAlive());
        // Closing the reader must make the blocked write throw instead of waiting forever.
        assertTrue(failed[0] != null);
    }
}
