/*
 * Opens serial1 through NativeComm handles, checks that written bytes reach the natives
 * SerialDevice and that a reply comes back in two partial reads, then checks a read on a closed
 * handle; a second test checks that NullOutputStream drops bytes but still checks its arguments.
 */
package com.fenlavan.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import natives.com.fenlavan.comm.SerialDevice;

/** NativeComm's handle I/O on serial1, and NullOutputStream. */
public class NativeCommTest
{
    @Test(timeout = 5000)
    public void rawHandleIO()
    {
        int out = NativeComm.open(NativeComm.PORT_SERIAL1, NativeComm.STREAM_STDOUT);
        int in = NativeComm.open(NativeComm.PORT_SERIAL1, NativeComm.STREAM_STDIN);
        NativeComm.write(out, "raw".getBytes());
        assertEquals("raw", SerialDevice.port(1).sent());
        SerialDevice.port(1).send("reply".getBytes());
        assertEquals(5, NativeComm.available(in));
        byte[] b = new byte[8];
        // Reading 2 of the 5 waiting bytes leaves 3, so the next read asks for 6 at offset 2 and
        // gets only those 3.
        assertEquals(2, NativeComm.read(in, b, 0, 2, 100, true));
        assertEquals(3, NativeComm.read(in, b, 2, 6, 100, true));
        assertEquals("reply", new String(b, 0, 5));
        assertEquals(0, NativeComm.close(in));
        // After close the same handle reads -1.
        assertEquals(-1, NativeComm.read(in, b, 100, true));
        NativeComm.close(out);
    }

    @Test
    public void nullOutputStreamDiscardsButChecks()
    {
        NullOutputStream s = new NullOutputStream();
        s.write(1);
        s.write(new byte[4], 1, 3);
        try
        {
            // Offset 2 plus length 3 is 5, past the end of the 4-byte array.
            s.write(new byte[4], 2, 3);
            fail();
        }
        catch (ArrayIndexOutOfBoundsException expected)
        {
        }
        try
        {
            // A null array throws even though the length is 0.
            s.write(null, 0, 0);
            fail();
        }
        catch (NullPointerException expected)
        {
        }
    }
}
